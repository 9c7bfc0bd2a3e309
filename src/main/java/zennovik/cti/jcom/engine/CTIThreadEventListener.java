/*
 * Callbacks that CTIMessageHandler calls on a CTITeleThread's own manager for inform events whose
 * process ID matches that thread. Each callback receives the thread object where the main listener
 * receives the process ID. There is no callback for agent messages.
 */
package zennovik.cti.jcom.engine;

import zennovik.cti.jcom.object.CALL;
import zennovik.cti.jcom.object.CONF;

public interface CTIThreadEventListener {
	/**
	 * taskid comes from the IntParam field, and optype is the command ID of the request that
	 * started the operation.
	 */
	public void asyncFinished(CTITeleThread thd,CALL call,int optype,int taskid,int ret);
	
	public void callRouted(CTITeleThread thd,CALL call1,CALL call2);
	
	public void callUnrouted(CTITeleThread thd,CALL call1,CALL call2);
	
	public void callIncome(CTITeleThread thd,CALL call,String ano,String bno,String uud);
	
	public void callEnd(CTITeleThread thd,CALL call);
	
	public void confCreated(CTITeleThread thd,CONF conf,CALL orgCall,int attributes);
	
	public void addedToConf(CTITeleThread thd,CONF conf,CALL addedcall,int attributes);
	
	public void leaveFromConf(CTITeleThread thd,CONF conf,CALL leftCall,boolean isKicked);
	
	public void confDeleted(CTITeleThread thd,CONF conf);
	
	public void confMasterChanged(CTITeleThread thd,CONF conf,CALL newOPCall);
	
	public void agentServiceOver(CTITeleThread thd,CALL call);
	
	/**
	 * taskID comes from the TaskID field of the FSK event.
	 */
	public void fskData(CTITeleThread thd,CALL call,String fsk,int fskFormat,int taskID);
	
	public void acdRouted(CTITeleThread thd,CALL call,String acdDN,int agentID,String agentDN);
}
