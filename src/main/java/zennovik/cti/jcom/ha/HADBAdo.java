/*
 * JDBC helper over one reused Statement: updates run with errors logged, and queries return the
 * first row's column values as strings.
 */
package zennovik.cti.jcom.ha;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import zennovik.cti.jcom.object.SCPMANAGER;

class HADBAdo{
    HADBConnection dbConn=null;
    Statement stmt=null;
    ResultSet rs=null;
    public HADBAdo(HADBConnection dbconn) {
        this.dbConn=dbconn;
        try{
            if (dbconn.conn!=null) stmt=dbconn.conn.createStatement();
        }catch (SQLException e){
        	SCPMANAGER.ctiLog.debug("HADBADO",e.getMessage());
        }
    }
    /**
     * Needs a non-null stmt; SQL errors are logged and swallowed, so callers cannot detect a
     * failed update.
     */
    public void execSQL(String sql){
    	try{
            stmt.executeUpdate (sql);
        }catch (SQLException e){
        	SCPMANAGER.ctiLog.debug("HADBADO",e.getMessage());
        }
    }
    /**
     * Returns null both when no row comes back and when the query fails; extra rows are ignored.
     * Example: MASTERHOST 'h1' and BEATHEART 7 give ['h1','7'].
     */
    public Vector openQuery(String sql){
        Vector v=new Vector();

        try{
            rs = stmt.executeQuery (sql);
            if (rs.next()){
                ResultSetMetaData rm = rs.getMetaData();
                for (int i=1;i<=rm.getColumnCount();i++){
                    String value = rs.getString(i);
                    v.add(value);
                }
                return v;
            }
            else return null;
        }catch (SQLException e){
            SCPMANAGER.ctiLog.debug("HADBADO",e.getMessage());
            return null;
        }
    }
}
