/*
 * A thread that carries a process ID and its own SCPMANAGER, and registers itself in the engine's
 * thread map under that ID, so CTIMessageHandler can route events with that ID to its listeners.
 */
package zennovik.cti.jcom.engine;

import zennovik.cti.jcom.object.CALL;
import zennovik.cti.jcom.object.SCPMANAGER;

public class CTITeleThread extends Thread {
	private static int currPID=0;
	public int processID;
	public CALL originalCall=null;
	public SCPMANAGER thdSCPManager=null;
	public boolean terminate=false;
	
	public CTITeleThread(CALL call){
		init(call);
	}
	
	private void init(CALL call){
		synchronized (CTITeleThread.class){
			// IDs come from a counter locked on the class, and the first thread gets ID 1.
			if (currPID++<0) currPID=0;
			processID=currPID;
			thdSCPManager=new SCPMANAGER(processID);
			originalCall=call;
			SCPMANAGER.ctiEngine.thdIDObjectMap.put(new Integer(processID), this);
		}
	}
	
	synchronized public void finalize(){
		SCPMANAGER.ctiEngine.thdIDObjectMap.remove(new Integer(processID));
	}
	
}
