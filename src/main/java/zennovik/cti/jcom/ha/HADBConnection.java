/*
 * Loads a JDBC driver by class name and opens one connection from the URL, reporting success as a
 * boolean.
 */
package zennovik.cti.jcom.ha;

import java.sql.Connection;
import java.sql.DriverManager;

import zennovik.cti.jcom.object.SCPMANAGER;

class HADBConnection {
    String url="";
    String driverName="";
    public Connection conn=null;

    public HADBConnection(String driverName, String url) {
        this.driverName=driverName;
        this.url=url;
    }

    public boolean open(){
        try {
            // Loading the class runs its static initialiser, where JDBC drivers register with
            // DriverManager; a load failure is only logged and the connection is still attempted.
            Class.forName(driverName).newInstance ();
        }
        catch (Exception e){
            try{
            	SCPMANAGER.ctiLog.debug("HADBConnection","Load database driver fail."+e.getMessage());
            }catch (Exception ex){
            	SCPMANAGER.ctiLog.debug("HADBConnection",ex.getMessage());
            	return false;
            }
        }
        try{
            this.conn =
            DriverManager.getConnection (url);
        }
        catch (Exception e){
        	// Returning false leaves conn null.
        	SCPMANAGER.ctiLog.debug("HADBConnection",e.getMessage());
        	return false;
        }
        return true;
    }
}
