-- Table of the DB high availability (DBHASink): load once into the shared database before any node starts.
-- It keeps exactly one row: MASTERHOST holds the master's hostID (or "-hostID"), BEATHEART the master's beat count.
CREATE TABLE T_HADATA (MASTERHOST VARCHAR(64) NOT NULL, BEATHEART INT NOT NULL);
INSERT INTO T_HADATA (MASTERHOST, BEATHEART) VALUES ('', 0);
