/*
 * Elects a master among hosts through the first row of T_HADATA: the master writes its host ID to
 * MASTERHOST and bumps BEATHEART each cycle, while other hosts watch BEATHEART and claim the role
 * once it stops changing. Other threads only set request flags through synchronized setters; each
 * loop pass applies them, updates the row, fires the listener, polls the row once and sleeps.
 * initHAInfo must succeed before start, since run uses the statement it creates.
 */
package zennovik.cti.jcom.ha;

import java.util.Vector;

import zennovik.cti.jcom.object.SCPMANAGER;

public class DBHAThread extends Thread{
    private DBHASink theHA=null;
    private boolean masterRequest=false;
    private boolean slaveRequest=false;
    private HADBConnection dbconn=null;
    private HADBAdo dbado=null;
    private String hostID="";
    private int beatInterval=1000;
    private boolean isMaster=false;
    /**
     * BEATHEART text last seen while another host holds MASTERHOST; lastBeatFreezeCount counts
     * consecutive polls where it stayed equal.
     */
    private String lastBeatStr="";
    private int lastBeatFreezeCount=0;
    private int lastBeatNumber=0;
    public volatile boolean terminated=false;

    public DBHAThread(DBHASink haSink){
    	theHA=haSink;
    }
    public void switchToMaster(){
    	setMasterRequest();
    }
    public void switchToSlave(){
    	setSlaveRequest();
    }

    /**
     * Returns true once the connection and statement exist, even if the probe query finds no row,
     * which is only logged. isMasterFlag just queues a request that the first loop pass applies.
     */
    public boolean initHAInfo(String dbDrvName,String dbUrl,String hostID,boolean isMasterFlag,int beatInterval){
    	boolean retVal=false;
    	this.hostID=hostID;
    	this.beatInterval=beatInterval;
    	dbconn=new HADBConnection(dbDrvName,dbUrl);
    	if (dbconn.open()){
    		dbado=new HADBAdo(dbconn);
    		if (dbado.stmt!=null){
                Vector data=dbado.openQuery("select MASTERHOST, BEATHEART from T_HADATA");
                if (data==null){
                    SCPMANAGER.ctiLog.debug("HADB","数据库表未建立？错误： select MASTERHOST, BEATHEART from T_HADATA");
                }
                if (isMasterFlag) setMasterRequest();
                retVal=true;
    		}
    	}
    	return retVal;
    }

    public void run(){
        while (!terminated){
        	// Requests are handled in this order, so if both were set within one interval the host
        	// ends as slave.
        	if (getMasterRequest()){
                clearMasterRequest();
                setMasterFlag();
                lastBeatNumber=0;
                dbado.execSQL("update T_HADATA set MASTERHOST='"+this.hostID+"'");
            	if (this.theHA.haEventListener!=null) theHA.haEventListener.onSwitchToMaster();
                SCPMANAGER.ctiLog.debug("HADB","主动切换成主服务, HOSTID="+hostID);
        	}
            if (getSlaveRequest()){
                clearSlaveRequest();
                clearMasterFlag();
                lastBeatStr="";
                lastBeatFreezeCount=0;
                // While MASTERHOST keeps this '-' form, the poll below neither beats nor counts a
                // frozen heartbeat.
                dbado.execSQL("update T_HADATA set MASTERHOST='-"+this.hostID+"'");
                if (this.theHA.haEventListener!=null) theHA.haEventListener.onSwitchToSlave();
                SCPMANAGER.ctiLog.debug("HADB","强制切换成从服务, HOSTID="+hostID);
            }
            Vector data=dbado.openQuery("select MASTERHOST, BEATHEART from T_HADATA");
            if (data!=null){
                String masterHost=((String)data.elementAt(0)).trim();
                if (masterHost.equals(this.hostID)) {
                    lastBeatNumber++;
                    dbado.execSQL("update T_HADATA set BEATHEART="+lastBeatNumber);
                }
                else if (!masterHost.equals("-"+this.hostID)){
                    if (isMaster){
                        lastBeatStr="";
                        lastBeatFreezeCount=0;
                        if (this.theHA.haEventListener!=null) theHA.haEventListener.onSwitchToSlave();
                        clearMasterFlag();
                        SCPMANAGER.ctiLog.debug("HADB","被动强制切换成从服务, HOSTID="+hostID);
                    }
                    String beat=((String)data.elementAt(1)).trim();
                    if (beat.equals(lastBeatStr)) {
                        lastBeatFreezeCount++;
                        SCPMANAGER.ctiLog.debug("HADB","检测主服务心跳停止, 心跳停止计数="+lastBeatFreezeCount);
                    } else {
                        lastBeatStr=beat;
                        lastBeatFreezeCount=0;
                    }
                    // Takeover needs six unchanged polls in a row: with beatInterval 2 each sleep
                    // is 2000 ms, so about 12 s of frozen heartbeat; the request is applied on the
                    // next pass.
                    if (lastBeatFreezeCount>5) {
                        SCPMANAGER.ctiLog.debug("HADB","检测主服务心跳停止, 心跳停止计数超过最大值="+5+", 准备切换为主服务...");
                        setMasterRequest();
                    }
                }
            }
            try{
                int sleepInterval;
                // beatInterval is in seconds; zero or negative falls back to one second.
                if (beatInterval<=0) sleepInterval=1000;
                else sleepInterval=beatInterval*1000;
                this.sleep(sleepInterval);
            }catch (InterruptedException ie){
            }
        }
        try{
            this.dbconn.conn.close();
        }catch (Exception e){
        }
    }
    private synchronized boolean getMasterRequest(){
    	return masterRequest;
    }
    private synchronized void setMasterRequest(){
    	masterRequest=true;
    }
    private synchronized void clearMasterRequest(){
    	masterRequest=false;
    }
    private synchronized boolean getSlaveRequest(){
    	return this.slaveRequest;
    }
    private synchronized void setSlaveRequest(){
    	slaveRequest=true;
    }
    private synchronized void clearSlaveRequest(){
    	slaveRequest=false;
    }
    public synchronized boolean getMasterFlag(){
    	return this.isMaster;
    }
    private synchronized void setMasterFlag(){
    	isMaster=true;
    }
    private synchronized void clearMasterFlag(){
    	isMaster=false;
    }
}
