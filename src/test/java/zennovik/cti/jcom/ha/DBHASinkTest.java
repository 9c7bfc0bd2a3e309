/*
 * Checks DBHASink's heartbeat in a database, using in-memory H2: one sink starting again after a
 * stop, and a waiting slave taking the master row over once the master stops. Both tests load
 * T_HADATA from a classpath script, then read its MASTERHOST and BEATHEART columns to see which
 * host leads and how far the beat has counted. Each sink reports role changes through a
 * DBHAEventListener, which the tests turn into a semaphore or a latch so they can wait on them
 * with a timeout.
 */
package zennovik.cti.jcom.ha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class DBHASinkTest {
    static final String DRV = "org.h2.Driver";
    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory database alive while no connection is open, so the
     * sinks' connections and the test's see the same data.
     */
    static final String URL = "jdbc:h2:mem:hadata;DB_CLOSE_DELAY=-1";

    /** MASTERHOST and BEATHEART of the one row. */
    static String[] row(Statement st) throws Exception {
        try (ResultSet rs = st.executeQuery("select MASTERHOST, BEATHEART from T_HADATA")) {
            // Only the first row is read; the script is expected to leave one.
            rs.next();
            return new String[] {rs.getString(1), rs.getString(2)};
        }
    }

    /**
     * Polls every 100 ms for up to 5 s until the row names master with a beat of at least minBeat,
     * then asserts on the last row read, so a timeout fails showing the values seen.
     */
    static void await(Statement st, String master, int minBeat) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        String[] r = row(st);
        while (!(r[0].equals(master) && Integer.parseInt(r[1]) >= minBeat) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            r = row(st);
        }
        assertEquals(master, r[0]);
        assertTrue("beat " + r[1], Integer.parseInt(r[1]) >= minBeat);
    }

    @Test
    public void heartbeatStartsAgainAfterStop() throws Exception {
        // A database name of its own, so this test does not share the row with the other test.
        String url = "jdbc:h2:mem:hadata2;DB_CLOSE_DELAY=-1";
        DBHASink a = new DBHASink();
        Semaphore toMaster = new Semaphore(0);
        a.setHAEventListener(new DBHAEventListener() {
            public void onSwitchToMaster() {
                toMaster.release();
            }
            public void onSwitchToSlave() {
            }
        });
        try (Connection c = DriverManager.getConnection(url); Statement st = c.createStatement()) {
            st.execute("RUNSCRIPT FROM 'classpath:/zennovik/cti/jcom/ha/t_hadata.sql'");
            assertTrue(a.startBeatHeartDB(DRV, url, "hostA", true, 1));
            // Waits up to 15 s for the first switch to master.
            assertTrue(toMaster.tryAcquire(15, TimeUnit.SECONDS));
            a.stopBeatHeartDB();
            // A start after stop must lead to a second switch to master, shown by a second permit.
            assertTrue(a.startBeatHeartDB(DRV, url, "hostA", true, 1));
            assertTrue(toMaster.tryAcquire(15, TimeUnit.SECONDS));   // the heartbeat runs again
            assertTrue(a.isMaster());
        } finally {
            a.stopBeatHeartDB();
        }
    }

    @Test
    public void slaveTakesOverWhenMasterStops() throws Exception {
        DBHASink a = new DBHASink(), b = new DBHASink();
        CountDownLatch toMaster = new CountDownLatch(1);
        b.setHAEventListener(new DBHAEventListener() {
            public void onSwitchToMaster() {
                toMaster.countDown();
            }
            public void onSwitchToSlave() {
            }
        });
        try (Connection c = DriverManager.getConnection(URL); Statement st = c.createStatement()) {
            st.execute("RUNSCRIPT FROM 'classpath:/zennovik/cti/jcom/ha/t_hadata.sql'");
            assertTrue(a.startBeatHeartDB(DRV, URL, "hostA", true, 1));
            // a must become master and beat at least once.
            await(st, "hostA", 1);
            assertTrue(a.isMaster());
            assertTrue(b.startBeatHeartDB(DRV, URL, "hostB", false, 1));
            // Waits for two more beats from a while b runs, so b has seen a live master and stayed
            // slave.
            await(st, "hostA", Integer.parseInt(row(st)[1]) + 2);
            assertFalse(b.isMaster());
            // b's listener has not fired.
            assertEquals(1, toMaster.getCount());

            a.stopBeatHeartDB();
            // Once a stops beating, b must take over within 15 s.
            assertTrue(toMaster.await(15, TimeUnit.SECONDS));
            assertTrue(b.isMaster());
            // b has written its own host into MASTERHOST.
            assertEquals("hostB", row(st)[0]);
        } finally {
            // a is stopped again in finally even though the test already stopped it, so a second
            // stop must not throw.
            a.stopBeatHeartDB();
            b.stopBeatHeartDB();
        }
    }
}
