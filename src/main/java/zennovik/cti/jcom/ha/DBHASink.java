/*
 * Starts, stops and steers one database heartbeat thread, and holds the listener that thread
 * notifies on role changes.
 */
package zennovik.cti.jcom.ha;

public class DBHASink {
    public DBHAEventListener haEventListener=null;

    private DBHAThread haDBThread=new DBHAThread(this);
    private boolean beatHeartStarted=false;

    public DBHASink() {
    }

    public boolean startBeatHeartDB(String dbDrvName,String dbUrl,String hostID,boolean isMasterFlag,int beatInterval){
    	if (beatHeartStarted) return true;
    	// A Thread can run only once, so after a stop a fresh one is built before restarting.
    	if (haDBThread.getState()!=Thread.State.NEW) haDBThread=new DBHAThread(this);
        if (!haDBThread.initHAInfo(dbDrvName,dbUrl,hostID,isMasterFlag,beatInterval)) return false;
        haDBThread.start();
        beatHeartStarted=true;
    	return true;
    }
    public void stopBeatHeartDB(){
    	if (beatHeartStarted){
    		// Only sets the flag; the thread exits after its current sleep and then closes its
    		// connection.
    		haDBThread.terminated=true;
    		beatHeartStarted=false;
    	}
    }
    public void switchToMaster(){
        haDBThread.switchToMaster();
    }
    public void switchToSlave(){
    	haDBThread.switchToSlave();
    }
    public synchronized boolean isMaster(){
    	return haDBThread.getMasterFlag();
    }
    public void setHAEventListener(DBHAEventListener haListener){
    	haEventListener=haListener;
    }
}
