package zennovik.cti.jcom.object;

import java.util.Vector;

import zennovik.cti.jcom.msg.CTIBaseMessage;

/**
 * Base for remote-request objects. One thread blocks in WaitIt while the reply handler fills
 * ctiRspMsg and calls ResumeIt.
 */
public class SCPObject
{
	/**
	 * Shared across all instances; advanced under the class lock.
	 */
	private static short currObjectID = 0;
	
	private boolean notified;
	
	public CTIBaseMessage ctiRspMsg;
	public short     objectID;
	public short     ctiWaitedMsgID;
	public int       lastErrNo;
	public Vector    ctiMultiRspList;
	
	public SCPObject()
	{
		notified = false;
		ctiRspMsg = new CTIBaseMessage();
		objectID = -1;
		ctiWaitedMsgID = -1;
		lastErrNo = 0;
		ctiMultiRspList = new Vector();
		
		synchronized(SCPObject.class)
		{
			// the negative check applies to the value before the increment
			if(currObjectID++<0 || currObjectID>=32000)  currObjectID = 0;
			objectID = currObjectID;
		}
	}  // end of SCPObject()
	
	public String getLastErrorString()
	{
        return SCPMANAGER.ctiError.getErrorString(this.lastErrNo);
	}
	
	/**
	 * Error 0 only records success; any other value is also logged at debug level.
	 */
	public void setLastError(int errno, String module, String func)
	{
		lastErrNo = errno;
		if(errno!=0)
		{
			String logMsg = new StringBuffer("JCOM RPC Error - ").append(module).append(":").append(func).toString();
			SCPMANAGER.ctiLog.debug(logMsg, getLastErrorString());
		}
	}
	
	public synchronized boolean WaitIt(long sec)
	{
		boolean result = false;
		try
		{
			// Cleared when the request is sent (ResetIt), not here, so a ResumeIt that comes before
			// WaitIt is kept.
			if(notified)  return true;
			// A sec of 0 or less waits with no time limit.
			if(sec>0)  wait(sec * 1000);
			else  wait();
		}
		catch(InterruptedException e)
		{
			Thread.currentThread().interrupt();
			return result;
		}
		// Distinguishes a real ResumeIt from a timeout or a spurious wakeup. Both of those return
		// false.
		result = notified;
		return result;
	}
	
	public synchronized void ResetIt()
	{
		notified = false;
	}
	
	public synchronized void ResumeIt()
	{
		notified = true;
		notify();
	}
	
}  // end of SCPObject
