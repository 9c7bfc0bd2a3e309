/*
 * Implements every CTIThreadEventListener callback with an empty body, so a subclass overrides
 * only the events it needs and the rest do nothing.
 */
package zennovik.cti.jcom.engine;

import zennovik.cti.jcom.object.CALL;
import zennovik.cti.jcom.object.CONF;

public class CTIThreadEventAdapter implements CTIThreadEventListener{
	/**
	 * ret is CTIConst.RET_SUCC on success; otherwise it is the error cause, or EC_OPFAIL when the
	 * error type is nonzero but the cause is zero.
	 */
	public void asyncFinished(CTITeleThread thd,CALL call,int optype,int taskid,int ret){};
	
	public void callRouted(CTITeleThread thd,CALL call1,CALL call2){};
	
	public void callUnrouted(CTITeleThread thd,CALL call1,CALL call2){};
	
	public void callIncome(CTITeleThread thd,CALL call,String ano,String bno,String uud){};
	
	public void callEnd(CTITeleThread thd,CALL call){};
	
	public void confCreated(CTITeleThread thd, CONF conf, CALL orgCall, int attr) {};
	
	public void addedToConf(CTITeleThread thd, CONF conf, CALL addedCall, int attributes) {};
	
	/**
	 * isKicked is true only when the server sent IsKicked as "1".
	 */
	public void leaveFromConf(CTITeleThread thd, CONF conf, CALL leftCall, boolean isKicked) {};
	
	public void confDeleted(CTITeleThread thd,CONF conf) {};
	
	public void confMasterChanged(CTITeleThread thd,CONF conf,CALL newOPCall) {};
	
	public void agentServiceOver(CTITeleThread thd,CALL call){};
	
	public void fskData(CTITeleThread thd,CALL call,String fskData,int fskFormat,int taskID){};
	
	public void acdRouted(CTITeleThread thd,CALL call,String acdDN,int agentID,String agentDN){};
}
