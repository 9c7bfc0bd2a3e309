package zennovik.cti.jcom.engine;

import zennovik.cti.jcom.msg.CTIBaseMessage;
import zennovik.cti.jcom.object.CALL;
import zennovik.cti.jcom.object.CONF;

public abstract interface CTIEventListener
{
  public abstract void asyncFinished(int pid, CALL call, int optype, int taskid, int ret);

  public abstract void callRouted(int pid, CALL callFrom, CALL callTo);

  public abstract void callUnrouted(int pid, CALL call, CALL parentCall);

  public abstract void callIncome(int pid, CALL call, String ano, String bno, String uud);

  public abstract void callEnd(int pid, CALL call);

  public abstract void confCreated(int pid, CONF conf, CALL orgCall, int attr);

  public abstract void addedToConf(int pid, CONF conf, CALL addedCall, int attr);
  
  public abstract void leaveFromConf(int pid, CONF conf, CALL leftCall, boolean isKicked);

  public abstract void confDeleted(int pid, CONF conf);

  public abstract void confMasterChanged(int pid, CONF conf, CALL newOPCall);

  public abstract void agentServiceOver(int pid, CALL call);

  public abstract void fskData(int pid, CALL call, String fskData, int fskFormat, int taskid);

  public abstract void acdRouted(int pid, CALL call, String acdDN, int agentID, String agentDN);

  public abstract void agentMessage(int pid, int agentID, String agentDN, String text);
  
  public abstract void ctiMasterChanged(int nodetype, String masterIP, int masterPort, String slaveIP, int slavePort);
  
  public abstract void responseReceived(int reqid,int funcCode, int errorType, int errCode, CTIBaseMessage msg);
}
