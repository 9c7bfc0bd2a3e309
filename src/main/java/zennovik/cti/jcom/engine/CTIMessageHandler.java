/*
 * Decodes text messages from the CTI server and hands them to listeners or to waiting requests.
 * handleInformMessage turns master/slave node notices and inform events into listener callbacks.
 * Each event is routed by its process ID to the matching CTITeleThread's own SCPMANAGER, or to the
 * main SCPMANAGER when no thread matches. handleIncomingMessage matches responses to pending
 * requests in the engine's request map, gathers multi-package list replies and answers pooling
 * messages. Both methods dereference the static SCPMANAGER.mainSCPManager or SCPMANAGER.ctiEngine
 * on some paths, so these must be set before messages are handled.
 */
package zennovik.cti.jcom.engine;

import zennovik.cti.jcom.CTIConst;
import zennovik.cti.jcom.CTIMsgConst;
import zennovik.cti.jcom.msg.CTIBaseMessage;
import zennovik.cti.jcom.object.CALL;
import zennovik.cti.jcom.object.CONF;
import zennovik.cti.jcom.object.SCPMANAGER;

/**
 * Has only static methods and keeps no state of its own; every lookup goes through the CTIEngine
 * maps and the SCPMANAGER statics.
 */
public class CTIMessageHandler{
	/**
	 * The ctiEngine parameter is not read here; the thread map is reached through
	 * SCPMANAGER.ctiEngine instead. A numeric field that does not parse makes Integer.valueOf
	 * throw NumberFormatException, which is not caught and reaches the caller.
	 */
	public static void handleInformMessage(String msgStr,CTIEngine ctiEngine){
		// A string starting with <NODE> is stored directly as paramString rather than parsed with
		// putCTIMessageStr. Only the main listener is told of the master/slave change, whatever
		// process it came from.
		if (msgStr.startsWith("<NODE>")){
			int nodetype;
			String masterip,slaveip;
			int masterport,slaveport;
			CTIBaseMessage hamsg=new CTIBaseMessage();
			hamsg.paramString=msgStr;
			nodetype=Integer.valueOf(hamsg.getParamField("NODE"));
			masterip=hamsg.getParamField("MIP");
			masterport=Integer.valueOf(hamsg.getParamField("MPT"));
			slaveip=hamsg.getParamField("SIP");
			slaveport=Integer.valueOf(hamsg.getParamField("SPT"));
			if (SCPMANAGER.mainSCPManager.ctiEventListener!=null) SCPMANAGER.mainSCPManager.ctiEventListener.ctiMasterChanged(nodetype,masterip,masterport,slaveip,slaveport);
		}else{
			CTIBaseMessage baseMsg=new CTIBaseMessage();
			baseMsg.putCTIMessageStr(msgStr);
			// Only CLS_INFORM is handled; any other class, and any inform command without a case
			// below, is ignored without a trace.
			switch(baseMsg.msgClass){
			// event messages
			case CTIMsgConst.CLS_INFORM:
				int callid,cmdid,optype,taskid;
				// Each CTITeleThread puts itself in thdIDObjectMap under its processID when it is
				// built, so a hit means the event belongs to that thread. On a hit, both listeners
				// of that thread's manager are called; otherwise only the main manager's
				// ctiEventListener is called.
				CTITeleThread thd=(CTITeleThread)SCPMANAGER.ctiEngine.thdIDObjectMap.get(new Integer(baseMsg.processID));
				switch(baseMsg.cmdID){
				case CTIMsgConst.INF_SYS_ASYNCFINISHED:
					String item;
					item=baseMsg.getParamField("CallID");
					callid=Integer.valueOf(item);
					cmdid=Integer.valueOf(baseMsg.getParamField("SrcReqCmdID"));
					// The operation type given to listeners is the command ID of the request that
					// started the async operation.
					optype=cmdid;
					// A nonzero error type with a zero cause is reported as EC_OPFAIL, so a failure never
					// reaches the listener as cause 0.
					taskid=Integer.valueOf(baseMsg.getParamField("IntParam"));
					// With ErrorType 0, listeners get RET_SUCC even if ErrorCause is nonzero,
					// while setLastError still receives that raw cause.
					int errtype=Integer.valueOf(baseMsg.getParamField("ErrorType"));
					int errcause=Integer.valueOf(baseMsg.getParamField("ErrorCause"));
					if (thd!=null){
						// The else on the next line binds to the inner errtype test, so when the
						// listener is null both branches are skipped.
						if (thd.thdSCPManager.ctiEventListener!=null) if(errtype==0) thd.thdSCPManager.ctiEventListener.asyncFinished(baseMsg.processID, new CALL(callid), optype,taskid,CTIConst.RET_SUCC);
						else thd.thdSCPManager.ctiEventListener.asyncFinished(baseMsg.processID, new CALL(callid), optype,taskid,errcause==0?CTIMsgConst.EC_OPFAIL:errcause);
						if (thd.thdSCPManager.thdEventListener!=null) if (errtype==0) thd.thdSCPManager.thdEventListener.asyncFinished(thd,new CALL(callid),optype,taskid,CTIConst.RET_SUCC);
						else thd.thdSCPManager.thdEventListener.asyncFinished(thd,new CALL(callid),optype,taskid,errcause==0?CTIMsgConst.EC_OPFAIL:errcause);
						// The last error is recorded even on success, so a success clears it.
						thd.thdSCPManager.setLastError(errtype!=0&&errcause==0?CTIMsgConst.EC_OPFAIL:errcause, "CALL","AsyncFinished");
					}else{
						// With no matching thread, the last error is set on the main manager, and
						// only inside this listener check.
						if (SCPMANAGER.mainSCPManager.ctiEventListener!=null) {
							if (errtype==0) SCPMANAGER.mainSCPManager.ctiEventListener.asyncFinished(baseMsg.processID, new CALL(callid), optype,taskid,CTIConst.RET_SUCC);
							else SCPMANAGER.mainSCPManager.ctiEventListener.asyncFinished(baseMsg.processID, new CALL(callid), optype,taskid,errcause==0?CTIMsgConst.EC_OPFAIL:errcause);
							SCPMANAGER.mainSCPManager.setLastError(errtype!=0&&errcause==0?CTIMsgConst.EC_OPFAIL:errcause, "CALL","AsyncFinished");
						}
					}
					break;
				// CallID1 and CallID2 are each wrapped in a new CALL for every listener call, so
				// the two listeners never share CALL instances.
				case CTIMsgConst.INF_CTI_ROUTED:
					int callid1,callid2;
					callid1=Integer.valueOf(baseMsg.getParamField("CallID1"));
					callid2=Integer.valueOf(baseMsg.getParamField("CallID2"));
					if (thd!=null){
						if (thd.thdSCPManager.ctiEventListener!=null) thd.thdSCPManager.ctiEventListener.callRouted(baseMsg.processID, new CALL(callid1), new CALL(callid2));
						if (thd.thdSCPManager.thdEventListener!=null) thd.thdSCPManager.thdEventListener.callRouted(thd, new CALL(callid1),new CALL(callid2));
					}else{
						if (SCPMANAGER.mainSCPManager.ctiEventListener!=null) SCPMANAGER.mainSCPManager.ctiEventListener.callRouted(baseMsg.processID, new CALL(callid1), new CALL(callid2));
					}
					break;
				case CTIMsgConst.INF_CTI_UNROUTED:
					callid1=Integer.valueOf(baseMsg.getParamField("CallID1"));
					callid2=Integer.valueOf(baseMsg.getParamField("CallID2"));
					if (thd!=null){
						if (thd.thdSCPManager.ctiEventListener!=null) thd.thdSCPManager.ctiEventListener.callUnrouted(baseMsg.processID, new CALL(callid1),new CALL(callid2));
						if (thd.thdSCPManager.thdEventListener!=null) thd.thdSCPManager.thdEventListener.callUnrouted(thd, new CALL(callid1), new CALL(callid2));
					}else{
						if (SCPMANAGER.mainSCPManager.ctiEventListener!=null) SCPMANAGER.mainSCPManager.ctiEventListener.callUnrouted(baseMsg.processID, new CALL(callid1), new CALL(callid2));
					}
					break;
				// Ano, Bno and UUD are passed on as the raw field strings, without any checks.
				case CTIMsgConst.INF_CTI_CALLINCOME:
					callid1=Integer.valueOf(baseMsg.getParamField("CallID"));
					String ano,bno,uud;
					ano=baseMsg.getParamField("Ano");
					bno=baseMsg.getParamField("Bno");
					uud=baseMsg.getParamField("UUD");
					if (thd!=null){
						if (thd.thdSCPManager.ctiEventListener!=null) thd.thdSCPManager.ctiEventListener.callIncome(baseMsg.processID, new CALL(callid1), ano,bno,uud);
						if (thd.thdSCPManager.thdEventListener!=null) thd.thdSCPManager.thdEventListener.callIncome(thd, new CALL(callid1), ano,bno,uud);
					}else{
						if (SCPMANAGER.mainSCPManager.ctiEventListener!=null) SCPMANAGER.mainSCPManager.ctiEventListener.callIncome(baseMsg.processID, new CALL(callid1), ano,bno,uud);
					}
					break;
				case CTIMsgConst.INF_CTI_ONHOOK:
					callid1=Integer.valueOf(baseMsg.getParamField("CallID"));
					if (thd!=null){
						if (thd.thdSCPManager.ctiEventListener!=null) thd.thdSCPManager.ctiEventListener.callEnd(baseMsg.processID, new CALL(callid1));
						if (thd.thdSCPManager.thdEventListener!=null) thd.thdSCPManager.thdEventListener.callEnd(thd, new CALL(callid1));
					}else{
						if (SCPMANAGER.mainSCPManager.ctiEventListener!=null) SCPMANAGER.mainSCPManager.ctiEventListener.callEnd(baseMsg.processID, new CALL(callid1));
					}
					break;
				// PartyAttr is passed on unchanged as the listener's attributes argument.
				case CTIMsgConst.INF_CTI_CREATECONF:
					int confid=Integer.valueOf(baseMsg.getParamField("ConfID"));
					callid1=Integer.valueOf(baseMsg.getParamField("CallID"));
					int partyAttr=Integer.valueOf(baseMsg.getParamField("PartyAttr"));
					if (thd!=null){
						if (thd.thdSCPManager.ctiEventListener!=null) thd.thdSCPManager.ctiEventListener.confCreated(baseMsg.processID,new CONF(confid),new CALL(callid1),partyAttr);
						if (thd.thdSCPManager.thdEventListener!=null) thd.thdSCPManager.thdEventListener.confCreated(thd, new CONF(confid), new CALL(callid1), partyAttr);
					}else{
						if (SCPMANAGER.mainSCPManager.ctiEventListener!=null) SCPMANAGER.mainSCPManager.ctiEventListener.confCreated(baseMsg.processID, new CONF(confid), new CALL(callid1), partyAttr);
					}
					break;
				case CTIMsgConst.INF_CTI_ADDEDTOCONF:
					confid=Integer.valueOf(baseMsg.getParamField("ConfID"));
					int addedcallid=Integer.valueOf(baseMsg.getParamField("AddedCallID"));
					partyAttr=Integer.valueOf(baseMsg.getParamField("PartyAttr"));
					if (thd!=null){
						if (thd.thdSCPManager.ctiEventListener!=null) thd.thdSCPManager.ctiEventListener.addedToConf(baseMsg.processID, new CONF(confid), new CALL(addedcallid),partyAttr);
						if (thd.thdSCPManager.thdEventListener!=null) thd.thdSCPManager.thdEventListener.addedToConf(thd, new CONF(confid), new CALL(addedcallid), partyAttr);
					}else{
						if (SCPMANAGER.mainSCPManager.ctiEventListener!=null) SCPMANAGER.mainSCPManager.ctiEventListener.addedToConf(baseMsg.processID, new CONF(confid), new CALL(addedcallid), partyAttr);
					}
					break;
				case CTIMsgConst.INF_CTI_LEAVEFROMCONF:
					confid=Integer.valueOf(baseMsg.getParamField("ConfID"));
					int leftcallid=Integer.valueOf(baseMsg.getParamField("LeftCallID"));
					item=baseMsg.getParamField("IsKicked");
					// Only the exact string "1" counts as kicked; "0", "true" or any other value
					// gives false.
					boolean isKicked=item.equals("1");
					if (thd!=null){
						if (thd.thdSCPManager.ctiEventListener!=null) thd.thdSCPManager.ctiEventListener.leaveFromConf(baseMsg.processID, new CONF(confid), new CALL(leftcallid),isKicked);
						if (thd.thdSCPManager.thdEventListener!=null) thd.thdSCPManager.thdEventListener.leaveFromConf(thd, new CONF(confid), new CALL(leftcallid), isKicked);
					}else{
						if (SCPMANAGER.mainSCPManager.ctiEventListener!=null) SCPMANAGER.mainSCPManager.ctiEventListener.leaveFromConf(baseMsg.processID, new CONF(confid), new CALL(leftcallid), isKicked);
					}
					break;
				case CTIMsgConst.INF_CTI_DELETECONF:
					confid=Integer.valueOf(baseMsg.getParamField("ConfID"));
					if (thd!=null){
						if (thd.thdSCPManager.ctiEventListener!=null) thd.thdSCPManager.ctiEventListener.confDeleted(baseMsg.processID, new CONF(confid));
						if (thd.thdSCPManager.thdEventListener!=null) thd.thdSCPManager.thdEventListener.confDeleted(thd, new CONF(confid));
					}else{
						if (SCPMANAGER.mainSCPManager.ctiEventListener!=null) SCPMANAGER.mainSCPManager.ctiEventListener.confDeleted(baseMsg.processID, new CONF(confid));
					}
					break;
				case CTIMsgConst.INF_CTI_CONFMASTERCHANGED:
					int newOpCallid;
					confid=Integer.valueOf(baseMsg.getParamField("ConfID"));
					newOpCallid=Integer.valueOf(baseMsg.getParamField("MasterCallID"));
					if (thd!=null){
						if (thd.thdSCPManager.ctiEventListener!=null) thd.thdSCPManager.ctiEventListener.confMasterChanged(baseMsg.processID, new CONF(confid), new CALL(newOpCallid));
						if (thd.thdSCPManager.thdEventListener!=null) thd.thdSCPManager.thdEventListener.confMasterChanged(thd, new CONF(confid), new CALL(newOpCallid));
					}else{
						if (SCPMANAGER.mainSCPManager.ctiEventListener!=null) SCPMANAGER.mainSCPManager.ctiEventListener.confMasterChanged(baseMsg.processID, new CONF(confid), new CALL(newOpCallid));
					}
					break;
				case CTIMsgConst.INF_CTI_AGENTSERVICEOVER:
					callid=Integer.valueOf(baseMsg.getParamField("CallID"));
					if (thd!=null){
						if (thd.thdSCPManager.ctiEventListener!=null) thd.thdSCPManager.ctiEventListener.agentServiceOver(baseMsg.processID, new CALL(callid));
						if (thd.thdSCPManager.thdEventListener!=null) thd.thdSCPManager.thdEventListener.agentServiceOver(thd, new CALL(callid));
					}else{
						if (SCPMANAGER.mainSCPManager.ctiEventListener!=null) SCPMANAGER.mainSCPManager.ctiEventListener.agentServiceOver(baseMsg.processID, new CALL(callid));
					}
					break;
				case CTIMsgConst.INF_CTI_FSKDATA:
					callid1=Integer.valueOf(baseMsg.getParamField("CallID"));
					String fskdata=baseMsg.getParamField("FskData");
					int fskformat=Integer.valueOf(baseMsg.getParamField("FskFormat"));
					// Here TaskID has its own field, unlike asyncFinished, which takes its task ID
					// from IntParam.
					taskid=Integer.valueOf(baseMsg.getParamField("TaskID"));
					if (thd!=null){
						if (thd.thdSCPManager.ctiEventListener!=null) thd.thdSCPManager.ctiEventListener.fskData(baseMsg.processID, new CALL(callid1), fskdata,fskformat,taskid);
						if (thd.thdSCPManager.thdEventListener!=null) thd.thdSCPManager.thdEventListener.fskData(thd, new CALL(callid1), fskdata,fskformat,taskid);
					}else{
						if (SCPMANAGER.mainSCPManager.ctiEventListener!=null) SCPMANAGER.mainSCPManager.ctiEventListener.fskData(baseMsg.processID, new CALL(callid1), fskdata,fskformat,taskid);
					}
					break;
				case CTIMsgConst.INF_CTI_ACDROUTED:
					String acdDN,agentDN;
					int agentID;
					callid1=Integer.valueOf(baseMsg.getParamField("CallID"));
					acdDN=baseMsg.getParamField("AcdDN");
					// AgentID is parsed as an int, while AcdDN and AgentDN stay strings.
					agentID=Integer.valueOf(baseMsg.getParamField("AgentID"));
					agentDN=baseMsg.getParamField("AgentDN");
					if (thd!=null){
						if (thd.thdSCPManager.ctiEventListener!=null) thd.thdSCPManager.ctiEventListener.acdRouted(baseMsg.processID, new CALL(callid1), acdDN,agentID,agentDN);
						if (thd.thdSCPManager.thdEventListener!=null) thd.thdSCPManager.thdEventListener.acdRouted(thd, new CALL(callid1), acdDN,agentID,agentDN);
					}else{
						if (SCPMANAGER.mainSCPManager.ctiEventListener!=null) SCPMANAGER.mainSCPManager.ctiEventListener.acdRouted(baseMsg.processID, new CALL(callid1), acdDN,agentID,agentDN);
					}
					break;
				case CTIMsgConst.INF_CTI_AGENTMESSAGE:
					String text;
					int agentNO;
					agentNO=Integer.valueOf(baseMsg.getParamField("AgentID"));
					agentDN=baseMsg.getParamField("AgentDN");
					text=baseMsg.getParamField("Text");
					// CTIThreadEventListener has no callback for agent messages, so they go only
					// to the main manager's ctiEventListener, even when the process ID matches a
					// thread.
					if (SCPMANAGER.mainSCPManager.ctiEventListener!=null) SCPMANAGER.mainSCPManager.ctiEventListener.agentMessage(baseMsg.processID, agentNO, agentDN,text);
					break;
				}
			}
		}
	}

	/**
	 * Returns true when the message is consumed here: a response that matches a pending request,
	 * or a pooling message. It returns false for inform messages, for unknown classes and for
	 * responses whose msgID has no pending request.
	 */
	public static boolean handleIncomingMessage(String msgStr, CTIEngine ctiEngine) {
		CTIBaseMessage baseMsg = new CTIBaseMessage();
		baseMsg.putCTIMessageStr(msgStr);
		boolean ret = false;
		switch (baseMsg.msgClass) {
		// response to a pending request
		case CTIMsgConst.CLS_RSP:
			int msgid = baseMsg.msgID;
			// reqMsgIDObjectMap maps a request's message ID to its request message; that message's
			// reqObject gathers the reply and is resumed in sync mode.
			CTIBaseMessage reqMsgObject = (CTIBaseMessage) ctiEngine.reqMsgIDObjectMap
					.get(new Integer(msgid));
			if (reqMsgObject != null) {
				// A single-package response is finished at once; only the list commands below can
				// keep the request open.
				boolean finished = true;
				// multi-package responses: collect each package until the last one arrives
				if (reqMsgObject.cmdID == CTIMsgConst.CMD_MGR_GETCALLLIST
						|| reqMsgObject.cmdID == CTIMsgConst.CMD_MGR_GETAGENTLIST
						|| reqMsgObject.cmdID == CTIMsgConst.CMD_MGR_GETCONFLIST
						|| reqMsgObject.cmdID == CTIMsgConst.CMD_MGR_GETDNLIST
						|| reqMsgObject.cmdID == CTIMsgConst.CMD_MGR_GETGROUPLIST
						|| reqMsgObject.cmdID == CTIMsgConst.CMD_MGR_GETACDQUEITEMS
						|| reqMsgObject.cmdID == CTIMsgConst.CMD_CONF_GETCALLLIST) {
					CTIBaseMessage packageMsg = new CTIBaseMessage();
					packageMsg.putCTIMessageStr(msgStr);
					// Every package, the last one included, is added to ctiMultiRspList as a raw
					// string before the last-package test.
					reqMsgObject.reqObject.ctiMultiRspList.add(msgStr);
					// IsLastPackage "0" means more packages follow; any other value ends the
					// collection. Example: three packages flagged 0, 0 and 1 leave three strings
					// in the list and finish on the third.
					if (!packageMsg.getParamField("IsLastPackage").equals("0"))
						finished = true;
					else
						finished = false;
				}
				if (finished) {
					// In async mode the finished response goes to the main listener with its
					// message ID, command ID, error type and error cause; this branch does not
					// touch the request map or wake a caller.
					if (CTIConst.ASYNC_MODE) {
						CTIBaseMessage rspMsg = new CTIBaseMessage();
						rspMsg.putCTIMessageStr(msgStr);
						if (SCPMANAGER.mainSCPManager.ctiEventListener != null)
							SCPMANAGER.mainSCPManager.ctiEventListener
									.responseReceived(rspMsg.msgID,
									rspMsg.cmdID, rspMsg.getErrorType(),
									rspMsg.getErrorCause(), rspMsg);
					} else {
						// The entry is removed before waking the caller, so a late duplicate with
						// the same msgID finds no pending request and returns false.
						ctiEngine.reqMsgIDObjectMap.remove(new Integer(msgid));
						// Only the response the caller is waiting for fills ctiRspMsg; for any
						// other ID the request is dropped from the map and nothing is woken.
						if (msgid == reqMsgObject.reqObject.ctiWaitedMsgID) {
							// reqObject's ctiRspMsg is only used in sync mode
							reqMsgObject.reqObject.ctiRspMsg
									.putCTIMessageStr(msgStr);
							// ResumeIt runs after ctiRspMsg is filled, so the response is in place
							// before the waiting side resumes.
							reqMsgObject.reqObject.ResumeIt();
						}
					}
				}

				// A matched response counts as consumed even while more packages are still
				// expected.
				ret = true;
			} else {
				ret = false;
			}
			break;
		case CTIMsgConst.CLS_INFORM:
			ret = false;
			break;
		// pooling request, answered right away
		case CTIMsgConst.CLS_POOLING:
			try {
				// A pooling message is answered with a pooling message of type MT_POOLING, sent
				// through SCPMANAGER.ctiEngine rather than the ctiEngine argument.
				CTIBaseMessage pooling = new CTIBaseMessage(null,
						CTIMsgConst.CLS_POOLING,
						CTIMsgConst.MT_POOLING, -1);
				SCPMANAGER.ctiEngine.sendMessage(pooling);
			} catch (Exception ex) {
				// A failed send is logged and its stack trace printed, but the method still
				// returns true, so the message counts as handled.
				SCPMANAGER.ctiLog.error("SYS", "pooling", ex.toString());
				ex.printStackTrace();
			}
			ret = true;
			break;

		default:
			ret = false;

		}
		return ret;
	}
	
}
