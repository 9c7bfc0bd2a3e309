/*
 * Declares the callbacks a CTI client receives for call routing, call arrival and end, conference
 * changes, agent events, FSK data, master node changes and request responses.
 */
package zennovik.cti.jcom.engine;

import zennovik.cti.jcom.msg.CTIBaseMessage;
import zennovik.cti.jcom.object.CALL;
import zennovik.cti.jcom.object.CONF;

public interface CTIEventListener
{
  /**
   * A class implementing this interface directly must supply all sixteen methods; CTIEventAdapter
   * supplies empty ones.
   */
  public void asyncFinished(int pid, CALL call, int optype, int taskid, int ret);

  public void callRouted(int pid, CALL callFrom, CALL callTo);

  public void callUnrouted(int pid, CALL call, CALL parentCall);

  public void callIncome(int pid, CALL call, String ano, String bno, String uud);

  public void callEnd(int pid, CALL call);

  public void confCreated(int pid, CONF conf, CALL orgCall, int attr);

  public void addedToConf(int pid, CONF conf, CALL addedCall, int attr);
  
  public void leaveFromConf(int pid, CONF conf, CALL leftCall, boolean isKicked);

  public void confDeleted(int pid, CONF conf);

  public void confMasterChanged(int pid, CONF conf, CALL newOPCall);

  public void agentServiceOver(int pid, CALL call);

  public void fskData(int pid, CALL call, String fskData, int fskFormat, int taskid);

  public void acdRouted(int pid, CALL call, String acdDN, int agentID, String agentDN);

  public void agentMessage(int pid, int agentID, String agentDN, String text);
  
  public void ctiMasterChanged(int nodetype, String masterIP, int masterPort, String slaveIP, int slavePort);
  
  /**
   * Only this method and ctiMasterChanged lack pid as their first argument; here the first value
   * is the request id.
   */
  public void responseReceived(int reqid,int funcCode, int errorType, int errCode, CTIBaseMessage msg);
}
