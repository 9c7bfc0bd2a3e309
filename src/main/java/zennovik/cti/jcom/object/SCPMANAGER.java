/*
 * Turns each public method into one request to a CTI server and, in synchronous mode, waits for
 * the reply and copies its fields into objects the caller passes in. Static fields hold one log,
 * config, connection, engine and event thread for the whole process, so every instance shares
 * them. Every request method follows the same path: build a CTIRemoteReq with a command code, add
 * string fields, send it through ctiEngine, return req.msgID at once when CTIConst.ASYNC_MODE is
 * set, otherwise wait, check the reply's error type and parse the reply. List queries read several
 * reply chunks from the inherited ctiMultiRspList and reload ctiRspMsg from each chunk in turn.
 */
package zennovik.cti.jcom.object;

import java.util.Vector;

import zennovik.cti.jcom.CTIConst;
import zennovik.cti.jcom.CTIMsgConst;
import zennovik.cti.jcom.engine.CTIEngine;
import zennovik.cti.jcom.engine.CTIEventListener;
import zennovik.cti.jcom.engine.CTIEventThread;
import zennovik.cti.jcom.engine.CTIThreadEventListener;
import zennovik.cti.jcom.msg.CTIRemoteReq;
import zennovik.cti.jcom.network.CTIConnection;
import zennovik.cti.jcom.utils.CTIConfig;
import zennovik.cti.jcom.utils.CTIError;
import zennovik.cti.jcom.utils.CTILog;

public class SCPMANAGER extends SCPObject {
	/**
	 * Every catch block in this class writes the exception text here, tagged with the class name
	 * and the method name.
	 */
	public static CTILog ctiLog = new CTILog("jcom.log");
	/**
	 * Loaded when the class is initialised. Static fields initialise in textual order, so this
	 * config already exists when ctiConn on the next line reads its address and port.
	 */
	public static CTIConfig ctiConfig = new CTIConfig("jcom.ini");
	/**
	 * This single connection serves every instance. setCTIAddress rewrites its address fields and
	 * closes it.
	 */
	public static CTIConnection ctiConn = new CTIConnection(ctiConfig.ctiIPAddr, ctiConfig.ctiPort);
	/**
	 * Every request method sends through this engine. The failure paths also call its
	 * removeReqMsgIDObjectMap to drop a request's msgID entry.
	 */
	public static CTIEngine ctiEngine = new CTIEngine();
	/**
	 * Started only by the boolean constructor, together with the engine.
	 */
	public static CTIEventThread ctiEventThread = new CTIEventThread();
	public static CTIError ctiError = new CTIError();
	/**
	 * The boolean constructor sets this to itself, so when several instances are built that way,
	 * the last one built is the one stored.
	 */
	public static SCPMANAGER mainSCPManager = null;

	/**
	 * Starts as null, and nothing in this class assigns or reads it, nor the thread listener
	 * below.
	 */
	public CTIEventListener ctiEventListener = null;
	public CTIThreadEventListener thdEventListener = null;
	/**
	 * Stays -1 unless the int constructor sets it. No method here reads it; getOriginalCall sends
	 * its own processid parameter instead.
	 */
	public int processID = -1;

	/**
	 * Stores the id and nothing else. It does not change the async flag, does not set
	 * mainSCPManager and does not start the engine or the event thread.
	 */
	public SCPMANAGER(int pid) {
		this.processID = pid;
	}

	/**
	 * jcom是否异步模式.
	 * 
	 * @param asyncMode
	 *            是否jcom异步模式
	 */
	public SCPMANAGER(boolean asyncMode) {
		// ASYNC_MODE is a static flag in CTIConst, so this switches the mode for every instance at
		// once. When it is true, each request method returns right after sending and leaves its
		// output parameters untouched.
		CTIConst.ASYNC_MODE = asyncMode;
		mainSCPManager = this;
		// The engine and the event thread are started only here. An instance built with the int
		// constructor relies on some other instance having started them.
		ctiEngine.start();
		ctiEventThread.start();
	}

	/**
	 * 公开方法四：设置CTI Server的地址信息,ip+port.
	 * 
	 * @param addr
	 *            CTI Server的IP Server IP地址.
	 * @param port
	 *            CTI Server的port Server Port
	 */
	public void setCTIAddress(String addr, int port) {
		// The new address and port are stored before the old connection is closed, so the engine's
		// reconnect after the close goes to the new server, never back to the previous one.
		ctiConn.ctiIPAddr = addr;
		ctiConn.ctiPort = port;
		// ctiConn is static, so closing it changes the address for every SCPMANAGER instance, not
		// only this one.
		ctiConn.closeConn();
	}

	/**
	 * 公开方法五：查询系统负载信息(900).
	 * 
	 * @param requestID
	 *            自定义ID
	 * @param sysinfo
	 *            系统负载信息
	 * @return 操作的结果状态 RET_SUCC:操作成功 RET_FAIL :操作失败
	 */
	public int querySysInfo(int requestID, StringBuffer sysinfo) {
		try {
			// requestID goes out as the decimal text of field ID, for example 7 becomes "7". It is
			// separate from req.msgID, which async mode returns.
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_QUERYSYSINFO);
			req.putParamField("ID", String.valueOf(requestID));
			// Shared request pattern used by every method below. If the send fails, set EC_SOCKET_FAILED
			// and drop the msgID mapping so no reply is routed to this request.
			if (!ctiEngine.sendMessage(req)) {
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "SCPMANAGER", "querySysInfo");
				ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				return CTIConst.RET_FAIL;
			}
			// In async mode the method returns here with the msgID. sysinfo stays unfilled and
			// this method never checks the reply's error fields.
			if (CTIConst.ASYNC_MODE)
				return req.msgID;
			// If the wait fails, set EC_TIMEOUT and unmap the msgID, so a reply that arrives late is
			// not delivered to a request that has already given up.
			if (!WaitIt(60)) {
				setLastError(CTIMsgConst.EC_TIMEOUT, "SCPMANAGER", "querySysInfo");
				ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				return CTIConst.RET_FAIL;
			}
			// After a successful wait the reply is read from the inherited ctiRspMsg. A non-zero
			// error type stores the server's own cause code as the last error, in place of the
			// local EC_ codes.
			int errorType = ctiRspMsg.getErrorType();
			if (errorType != 0) {
				setLastError(ctiRspMsg.getErrorCause(), "SCPMANAGER", "querySysInfo");
				return CTIConst.RET_FAIL;
			}
			// The text is appended, not replaced, so anything already in the buffer stays in front
			// of SysInfo.
			sysinfo.append(ctiRspMsg.getParamField("SysInfo"));
			return CTIConst.RET_SUCC;
		} catch (Exception e) {
			// Any exception, including a failed parse, ends as RET_FAIL with only a log entry.
			// This path does not call setLastError.
			ctiLog.error("SCPMANAGER", "querySysInfo", e.toString());
			e.printStackTrace();
		}
		return CTIConst.RET_FAIL;
	}

	/**
	 * 公方方法七：获取Call列表(2010).
	 * 
	 * @param callState
	 *            通话状态 0x1：振铃的call,即8001关联的呼出call 0x2：已接的call,即非8001关联的呼入call 0x4：已接的call,即8001关联的呼出call 0x8:所有的通话
	 *            0x11：振铃和已接call的并集
	 * @param calllist
	 *            callid列表(CALL的列表)
	 * @return 操作的结果状态 RET_SUCC:操作成功 RET_FAIL :操作失败
	 */
	public int getCallList(int callState, Vector calllist) {
		// The shared chunk list is cleared before sending, so chunks left from an earlier list
		// request are not parsed together with this request's reply.
		ctiMultiRspList.clear();
		try {
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_MGR_GETCALLLIST);
			// callState is sent as decimal text without a range check. For example, the combined
			// state 0x11 is sent as "17".
			req.putParamField("CallStatus", String.valueOf(callState));
			if (!ctiEngine.sendMessage(req)) {
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "SCPMANAGER", "getCallList");
				ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				return CTIConst.RET_FAIL;
			}
			if (CTIConst.ASYNC_MODE)
				return req.msgID;
			if (!WaitIt(60)) {
				setLastError(CTIMsgConst.EC_TIMEOUT, "SCPMANAGER", "getCallList");
				ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				return CTIConst.RET_FAIL;
			}
			// The error type is read from the first reply before the loop below reloads ctiRspMsg
			// with each chunk, so this check must stay ahead of the loop.
			int errorType = ctiRspMsg.getErrorType();
			if (errorType != 0) {
				setLastError(ctiRspMsg.getErrorCause(), "SCPMANAGER", "getCallList");
				return CTIConst.RET_FAIL;
			}
			{
				String msgStr;
				String strLine, strArray[];
				int callid;
				for (int i = 0; i < ctiMultiRspList.size(); i++) {
					msgStr = (String) ctiMultiRspList.elementAt(i);
					// putCTIMessageStr loads this chunk into the shared ctiRspMsg. After the loop,
					// ctiRspMsg therefore holds the last chunk, not the reply that was waited for.
					ctiRspMsg.putCTIMessageStr(msgStr);
					strLine = ctiRspMsg.getParamField("CallIDArray");
					// A chunk whose CallIDArray is empty or only blanks adds nothing and is not
					// split.
					if (strLine.trim().isEmpty())
						continue;
					// For "101;102;", split drops the trailing empty token and gives two ids, so
					// two CALLs are added. For "101;;102", the empty middle token makes
					// Integer.valueOf throw, the method returns RET_FAIL, and the CALLs added
					// before the bad token stay in calllist.
					strArray = strLine.split(";");
					for (int k = 0; k < strArray.length; k++) {
						callid = Integer.valueOf(strArray[k]);
						// calllist is only appended to, so entries the caller put in before the
						// call are kept.
						calllist.add(new CALL(callid));
					}
				}
				// The list is cleared again after parsing, so these chunks are not left behind. On
				// the failure paths the clear at the start of the next list request takes care of
				// that instead.
				ctiMultiRspList.clear();
			}
			return CTIConst.RET_SUCC;
		} catch (Exception e) {
			ctiLog.error("SCPMANAGER", "getCallList", e.toString());
			e.printStackTrace();
		}
		return CTIConst.RET_FAIL;
	}

	/**
	 * 公方方法八：获取Agent列表(2011).
	 * 
	 * @param agentStatus
	 *            座席状态
	 * @param acdDN
	 *            acdDN列表，以“;”分割
	 * @param agentlist
	 *            agentid列表
	 * @return 操作的结果状态 RET_SUCC:操作成功 RET_FAIL :操作失败
	 */
	public int getAgentList(int agentStatus, String acdDN, Vector agentlist) {
		ctiMultiRspList.clear();
		try {
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_MGR_GETAGENTLIST);
			req.putParamField("AgentStatus", String.valueOf(agentStatus));
			// A null acdDN is sent as an empty string, not rejected. getAgentCount does the same.
			req.putParamField("AcdDN", acdDN == null ? "" : acdDN);
			if (!ctiEngine.sendMessage(req)) {
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "SCPMANAGER", "getAgentList");
				ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				return CTIConst.RET_FAIL;
			}
			if (CTIConst.ASYNC_MODE)
				return req.msgID;
			if (!WaitIt(60)) {
				setLastError(CTIMsgConst.EC_TIMEOUT, "SCPMANAGER", "getAgentList");
				ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				return CTIConst.RET_FAIL;
			}
			int errorType = ctiRspMsg.getErrorType();
			// The test is the reverse of the other methods: parsing happens inside the success
			// branch, and a non-zero error type falls through to setLastError after it.
			if (errorType == 0) {
				String msgStr;
				String strLine, strArray[];
				int agentid;
				for (int i = 0; i < ctiMultiRspList.size(); i++) {
					msgStr = (String) ctiMultiRspList.elementAt(i);
					ctiRspMsg.putCTIMessageStr(msgStr);
					// Parsed the same way as CallIDArray in getCallList. For example, "2001;2002"
					// adds AGENT(2001) and then AGENT(2002) to agentlist.
					strLine = ctiRspMsg.getParamField("AgentIDArray");
					if (strLine.trim().isEmpty())
						continue;
					strArray = strLine.split(";");
					for (int k = 0; k < strArray.length; k++) {
						agentid = Integer.valueOf(strArray[k]);
						agentlist.add(new AGENT(agentid));
					}
				}
				ctiMultiRspList.clear();
				return CTIConst.RET_SUCC;
			}
			setLastError(ctiRspMsg.getErrorCause(), "SCPMANAGER", "getAgentList");
			return CTIConst.RET_FAIL;
		} catch (Exception e) {
			ctiLog.error("SCPMANAGER", "getAgentList", e.toString());
			e.printStackTrace();
		}
		return CTIConst.RET_FAIL;
	}

	/**
	 * Asks for all conference ids without any filter field, reads ConfIDArray from each reply
	 * chunk and appends one CONF per id to conflist. As in getAgentList, the success branch does
	 * the parsing and an error falls through to setLastError.
	 */
	public int getConfList(Vector conflist) {
		ctiMultiRspList.clear();
		try {
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_MGR_GETCONFLIST);
			if (!ctiEngine.sendMessage(req)) {
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "SCPMANAGER", "getConfList");
				ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				return CTIConst.RET_FAIL;
			}
			if (CTIConst.ASYNC_MODE)
				return req.msgID;
			if (!WaitIt(60)) {
				setLastError(CTIMsgConst.EC_TIMEOUT, "SCPMANAGER", "getConfList");
				ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				return CTIConst.RET_FAIL;
			}

			int errorType = ctiRspMsg.getErrorType();
			if (errorType == 0) {
				String msgStr;
				String strLine, strArray[];
				int confid;
				for (int i = 0; i < ctiMultiRspList.size(); i++) {
					msgStr = (String) ctiMultiRspList.elementAt(i);
					ctiRspMsg.putCTIMessageStr(msgStr);
					// Blank chunks are skipped. A non-numeric token throws, and the CONFs added
					// before it stay in conflist.
					strLine = ctiRspMsg.getParamField("ConfIDArray");
					if (strLine.trim().isEmpty())
						continue;
					strArray = strLine.split(";");
					for (int k = 0; k < strArray.length; k++) {
						confid = Integer.valueOf(strArray[k]);
						conflist.add(new CONF(confid));
					}
				}
				ctiMultiRspList.clear();
				return CTIConst.RET_SUCC;
			}
			setLastError(ctiRspMsg.getErrorCause(), "SCPMANAGER", "getConfList");
			return CTIConst.RET_FAIL;
		} catch (Exception e) {
			ctiLog.error("SCPMANAGER", "getConfList", e.toString());
			e.printStackTrace();
		}
		return CTIConst.RET_FAIL;
	}

	/**
	 * 公方方法十三：外呼，生成一路新的call(2015).
	 * 
	 * @param caller
	 *            主叫号码
	 * @param called
	 *            被叫号码
	 * @param group
	 *            组ID
	 * @param asyncMode
	 *            是否异步模式 true:异步，注意：makecall_succ 和makecall_fail是异步消息 false：同步
	 * @param uud
	 *            用户数据
	 * @param taskID
	 *            存放返回的任务ID，可为null
	 * @param call
	 *            存放新生成的call
	 * @return 操作的结果状态 RET_SUCC:操作成功 RET_FAIL :操作失败
	 */
	public int makeCall(String caller, String called, int group, boolean asyncMode, String uud, CTInteger taskID, CALL call) {
		try {
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_MGR_MAKECALL);
			// OriginalDN is always sent as an empty string; the caller cannot set it.
			req.putParamField("OriginalDN", "");
			req.putParamField("CallingDN", caller);
			req.putParamField("CalledDN", called);
			req.putParamField("GroupID", String.valueOf(group));
			req.putParamField("UUD", uud);
			// This per-request IsAsync field is separate from CTIConst.ASYNC_MODE. Sending "1"
			// does not make this method return early; only the global flag does that.
			req.putParamField("IsAsync", asyncMode ? "1" : "0");
			if (!ctiEngine.sendMessage(req)) {
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "SCPMANAGER", "makeCall");
				ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				return CTIConst.RET_FAIL;
			}
			if (CTIConst.ASYNC_MODE)
				return req.msgID;
			if (!WaitIt(60)) {
				setLastError(CTIMsgConst.EC_TIMEOUT, "SCPMANAGER", "makeCall");
				ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				return CTIConst.RET_FAIL;
			}
			int errorType = ctiRspMsg.getErrorType();
			if (errorType != 0) {
				setLastError(ctiRspMsg.getErrorCause(), "SCPMANAGER", "makeCall");
				return CTIConst.RET_FAIL;
			}
			// CallID is parsed before TaskID. If the TaskID parse throws, call.callID is left
			// unchanged and the result is RET_FAIL, even though the CallID parse succeeded.
			int callid = Integer.valueOf(ctiRspMsg.getParamField("CallID"));
			// With a null taskID the TaskID field is never read, so a non-numeric TaskID cannot
			// fail the call.
			if (taskID != null)
				taskID.setValue(Integer.valueOf(ctiRspMsg.getParamField("TaskID")));
			// The id is written last, so call is changed only when every parse before it
			// succeeded.
			call.callID = callid;
			return CTIConst.RET_SUCC;
		} catch (Exception e) {
			ctiLog.error("SCPMANAGER", "makeCall", e.toString());
			e.printStackTrace();
		}
		return CTIConst.RET_FAIL;
	}

	/**
	 * @param processid
	 *            进程ID，即applysesionid
	 * @param call
	 *            call对象
	 * @return 操作的结果状态 RET_SUCC:操作成功 RET_FAIL :操作失败
	 */
	public int getOriginalCall(int processid, CALL call) {
		try {
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_MGR_GETORIGINALCALL);
			// The parameter processid is sent as ProcessID. It is not taken from this instance's
			// processID field.
			req.putParamField("ProcessID", String.valueOf(processid));
			if (!ctiEngine.sendMessage(req)) {
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "SCPMANAGER", "getOriginalCall");
				ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				return CTIConst.RET_FAIL;
			}
			if (CTIConst.ASYNC_MODE)
				return req.msgID;
			if (!WaitIt(60)) {
				setLastError(CTIMsgConst.EC_TIMEOUT, "SCPMANAGER", "getOriginalCall");
				ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				return CTIConst.RET_FAIL;
			}
			int errorType = ctiRspMsg.getErrorType();
			if (errorType != 0) {
				setLastError(ctiRspMsg.getErrorCause(), "SCPMANAGER", "getOriginalCall");
				return CTIConst.RET_FAIL;
			}
			// A CallID field that is not numeric throws here, and call.callID keeps its old value.
			int callid = Integer.valueOf(ctiRspMsg.getParamField("CallID"));
			call.callID = callid;
			return CTIConst.RET_SUCC;
		} catch (Exception e) {
			ctiLog.error("SCPMANAGER", "getOriginalCall", e.toString());
			e.printStackTrace();
		}
		return CTIConst.RET_FAIL;
	}

	/**
	 * 公方方法十六：按参数名称查找call(2017).
	 * 
	 * @param paramName
	 *            参数名称
	 * @param paramValue
	 *            参数值
	 * @param call
	 *            call对象
	 * @return 操作的结果状态 RET_SUCC:操作成功 RET_FAIL :操作失败
	 */
	public int findCallByParam(String paramName, String paramValue, CALL call) {
		try {
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_MGR_FINDCALLBYPARAM);
			// Both name and value are sent exactly as given, with no null or empty check.
			req.putParamField("ParamName", paramName);
			req.putParamField("ParamValue", paramValue);
			if (!ctiEngine.sendMessage(req)) {
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "SCPMANAGER", "findCallByParam");
				ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				return CTIConst.RET_FAIL;
			}
			if (CTIConst.ASYNC_MODE)
				return req.msgID;
			if (!WaitIt(60)) {
				setLastError(CTIMsgConst.EC_TIMEOUT, "SCPMANAGER", "findCallByParam");
				ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				return CTIConst.RET_FAIL;
			}
			int errorType = ctiRspMsg.getErrorType();
			if (errorType != 0) {
				setLastError(ctiRspMsg.getErrorCause(), "SCPMANAGER", "findCallByParam");
				return CTIConst.RET_FAIL;
			}
			// On success the server's CallID replaces whatever call.callID held before.
			int callid = Integer.valueOf(ctiRspMsg.getParamField("CallID"));
			call.callID = callid;
			return CTIConst.RET_SUCC;
		} catch (Exception e) {
			ctiLog.error("SCPMANAGER", "findCallByParam", e.toString());
			e.printStackTrace();
		}
		return CTIConst.RET_FAIL;
	}

	/**
	 * 公方方法十七：按callid查找call(2018).
	 * 
	 * @param callid
	 *            callid
	 * @param call
	 *            call对象
	 * @return 操作的结果状态 RET_SUCC:操作成功 RET_FAIL :操作失败
	 */
	public int findCallByCallID(int callid, CALL call) {
		try {
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_MGR_FINDCALLBYID);
			req.putParamField("CallID", String.valueOf(callid));
			if (!ctiEngine.sendMessage(req)) {
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "SCPMANAGER", "findCallByID");
				ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				return CTIConst.RET_FAIL;
			}
			if (CTIConst.ASYNC_MODE)
				return req.msgID;
			if (!WaitIt(60)) {
				setLastError(CTIMsgConst.EC_TIMEOUT, "SCPMANAGER", "findCallByID");
				ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				return CTIConst.RET_FAIL;
			}
			int errorType = ctiRspMsg.getErrorType();
			if (errorType != 0) {
				setLastError(ctiRspMsg.getErrorCause(), "SCPMANAGER", "findCallByID");
				return CTIConst.RET_FAIL;
			}
			// No reply field is read. A reply with error type 0 only confirms the id, and the
			// caller's own callid is copied into call.
			call.callID = callid;
			return CTIConst.RET_SUCC;
		} catch (Exception e) {
			ctiLog.error("SCPMANAGER", "findCallByCallID", e.toString());
			e.printStackTrace();
		}
		return CTIConst.RET_FAIL;
	}

	/**
	 * 公方方法十八：按参数名称查找Agent(2019).
	 * 
	 * @param paramName
	 *            参数名称
	 * @param paramValue
	 *            参数值
	 * @param agent
	 *            agent对象
	 * @return 操作的结果状态 RET_SUCC:操作成功 RET_FAIL :操作失败
	 */
	public int findAgentByParam(String paramName, String paramValue, AGENT agent) {
		try {
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_MGR_FINDAGENTBYPARAM);
			// Sent as given. The matching agent's id comes back in the AgentID reply field.
			req.putParamField("ParamName", paramName);
			req.putParamField("ParamValue", paramValue);
			if (!ctiEngine.sendMessage(req)) {
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "SCPMANAGER", "findAgentByParam");
				ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				return CTIConst.RET_FAIL;
			}
			if (CTIConst.ASYNC_MODE)
				return req.msgID;
			if (!WaitIt(60)) {
				setLastError(CTIMsgConst.EC_TIMEOUT, "SCPMANAGER", "findAgentByParam");
				ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				return CTIConst.RET_FAIL;
			}
			int errorType = ctiRspMsg.getErrorType();
			if (errorType != 0) {
				setLastError(ctiRspMsg.getErrorCause(), "SCPMANAGER", "findAgentByParam");
				return CTIConst.RET_FAIL;
			}
			// agent.agentID changes only after the AgentID field parses as an int.
			int agentid = Integer.valueOf(ctiRspMsg.getParamField("AgentID"));
			agent.agentID = agentid;
			return CTIConst.RET_SUCC;
		} catch (Exception e) {
			ctiLog.error("SCPMANAGER", "findAgentByParam", e.toString());
			e.printStackTrace();
		}
		return CTIConst.RET_FAIL;
	}

	/**
	 * 公方方法十九：按agentid查找Agent(2020).
	 * 
	 * @param agentid
	 *            座席ID
	 * @param agent
	 *            agent对象
	 * @return 操作的结果状态 RET_SUCC:操作成功 RET_FAIL :操作失败
	 */
	public int findAgentByAgentID(int agentid, AGENT agent) {
		try {
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_MGR_FINDAGENTBYID);
			req.putParamField("AgentID", String.valueOf(agentid));
			if (!ctiEngine.sendMessage(req)) {
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "SCPMANAGER", "findAgentByID");
				ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				return CTIConst.RET_FAIL;
			}
			if (CTIConst.ASYNC_MODE)
				return req.msgID;
			if (!WaitIt(60)) {
				setLastError(CTIMsgConst.EC_TIMEOUT, "SCPMANAGER", "findAgentByID");
				ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				return CTIConst.RET_FAIL;
			}
			int errorType = ctiRspMsg.getErrorType();
			if (errorType != 0) {
				setLastError(ctiRspMsg.getErrorCause(), "SCPMANAGER", "findAgentByID");
				return CTIConst.RET_FAIL;
			}
			// As in findCallByCallID, the reply carries nothing to parse. The caller's agentid is
			// copied into agent only when the server reports no error.
			agent.agentID = agentid;
			return CTIConst.RET_SUCC;
		} catch (Exception e) {
			ctiLog.error("SCPMANAGER", "findAgentByAgentID", e.toString());
			e.printStackTrace();
		}
		return CTIConst.RET_FAIL;
	}

	/**
	 * Looks up one conference by a named parameter and its value, and writes the server's ConfID
	 * reply field into conf.confID. It follows the same send, wait and error-check steps as
	 * findCallByParam.
	 */
	public int findConfByParam(String paramName, String paramValue, CONF conf) {
		try {
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_MGR_FINDCONFBYPARAM);
			req.putParamField("ParamName", paramName);
			req.putParamField("ParamValue", paramValue);
			if (!ctiEngine.sendMessage(req)) {
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "SCPMANAGER", "findConfByParam");
				ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				return CTIConst.RET_FAIL;
			}
			if (CTIConst.ASYNC_MODE)
				return req.msgID;
			if (!WaitIt(60)) {
				setLastError(CTIMsgConst.EC_TIMEOUT, "SCPMANAGER", "findConfByParam");
				ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				return CTIConst.RET_FAIL;
			}
			int errorType = ctiRspMsg.getErrorType();
			if (errorType != 0) {
				setLastError(ctiRspMsg.getErrorCause(), "SCPMANAGER", "findConfByParam");
				return CTIConst.RET_FAIL;
			}
			// A non-numeric ConfID throws, so conf keeps its old id and the result is RET_FAIL.
			int confid = Integer.valueOf(ctiRspMsg.getParamField("ConfID"));
			conf.confID = confid;
			return CTIConst.RET_SUCC;
		} catch (Exception e) {
			ctiLog.error("SCPMANAGER", "findConfByParam", e.toString());
			e.printStackTrace();
		}
		return CTIConst.RET_FAIL;
	}

	/**
	 * Checks that a conference id exists on the server. On success it copies the caller's confid
	 * into conf without reading any reply field.
	 */
	public int findConfByConfID(int confid, CONF conf) {
		try {
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_MGR_FINDCONFBYID);
			req.putParamField("ConfID", String.valueOf(confid));
			if (!ctiEngine.sendMessage(req)) {
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "SCPMANAGER", "findConfByConfID");
				ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				return CTIConst.RET_FAIL;
			}
			if (CTIConst.ASYNC_MODE)
				return req.msgID;
			if (!WaitIt(60)) {
				setLastError(CTIMsgConst.EC_TIMEOUT, "SCPMANAGER", "findConfByConfID");
				ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				return CTIConst.RET_FAIL;
			}
			int errorType = ctiRspMsg.getErrorType();
			if (errorType != 0) {
				setLastError(ctiRspMsg.getErrorCause(), "SCPMANAGER", "findConfByConfID");
				return CTIConst.RET_FAIL;
			}
			conf.confID = confid;
			return CTIConst.RET_SUCC;
		} catch (Exception e) {
			ctiLog.error("SCPMANAGER", "findConfByAgentID", e.toString());
			e.printStackTrace();
		}
		return CTIConst.RET_FAIL;
	}

	/**
	 * 公方方法二十六:获取DN列表(2037).
	 * 
	 * @param dnType
	 *            DN类型
	 * @param dnStat
	 *            DN状态
	 * @param dnArray
	 *            DN数组 ";"分割
	 * @param statArray
	 *            状态信息数组 ";"分割
	 * @return 操作的结果状态 RET_SUCC:操作成功 RET_FAIL :操作失败
	 */
	public int getDNList(int dnType, int dnStat, StringBuffer dnArray, StringBuffer statArray) {
		// The chunk list is cleared before sending, for the same reason as in getCallList.
		ctiMultiRspList.clear();
		try {
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_MGR_GETDNLIST);
			req.putParamField("DNType", String.valueOf(dnType));
			req.putParamField("DNStatus", String.valueOf(dnStat));
			if (!ctiEngine.sendMessage(req)) {
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "SCPMANAGER", "getDNList");
				ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				return CTIConst.RET_FAIL;
			}
			// The local strings gather every chunk. The caller's buffers receive them only after
			// the whole loop finishes, so an exception part-way through leaves dnArray and
			// statArray unchanged.
			String dnstr = "";
			String statstr = "";
			if (CTIConst.ASYNC_MODE)
				return req.msgID;
			if (!WaitIt(60)) {
				setLastError(CTIMsgConst.EC_TIMEOUT, "SCPMANAGER", "getDNList");
				ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				// On a timeout nothing is appended, so both buffers keep exactly what the caller
				// passed in.
				return CTIConst.RET_FAIL;
			}
			int errorType = ctiRspMsg.getErrorType();
			if (errorType != 0) {
				setLastError(ctiRspMsg.getErrorCause(), "SCPMANAGER", "getDNList");
				return CTIConst.RET_FAIL;
			}
			{
				String msgStr;
				String str;
				for (int i = 0; i < ctiMultiRspList.size(); i++) {
					msgStr = (String) ctiMultiRspList.elementAt(i);
					ctiRspMsg.putCTIMessageStr(msgStr);

					str = ctiRspMsg.getParamField("DNArray");
					// A missing trailing ';' is added so chunks join cleanly. For example,
					// "100;101" and then "102;" give "100;101;102;". An empty chunk adds nothing.
					if (str.length() > 0 && str.charAt(str.length() - 1) != ';')
						str += ";";
					dnstr += str;

					// Status entries use the same join rule, so the two buffers grow chunk by
					// chunk in step.
					str = ctiRspMsg.getParamField("DNStatusArray");
					if (str.length() > 0 && str.charAt(str.length() - 1) != ';')
						str += ";";
					statstr += str;
				}
				ctiMultiRspList.clear();
			}
			// Appended, not replaced. The caller should pass empty buffers if only this reply is
			// wanted.
			dnArray.append(dnstr);
			statArray.append(statstr);
			return CTIConst.RET_SUCC;
		} catch (Exception e) {
			ctiLog.error("SCPMANAGER", "getDNList", e.toString());
			e.printStackTrace();
		}
		return CTIConst.RET_FAIL;
	}

	/**
	 * 公方方法二十七:获取小号状态(2038).
	 * 
	 * @param dn
	 *            小号码
	 * @param status
	 *            存放DN状态，可为null
	 * @return 操作的结果状态 RET_SUCC:操作成功 RET_FAIL :操作失败
	 */
	public int getDNStatus(String dn, CTInteger status) {
		try {
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_MGR_GETDNSTATUS);
			req.putParamField("DN", dn);
			if (!ctiEngine.sendMessage(req)) {
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "SCPMANAGER", "getDNStatus");
				ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				return CTIConst.RET_FAIL;
			}
			if (CTIConst.ASYNC_MODE)
				return req.msgID;
			if (!WaitIt(60)) {
				setLastError(CTIMsgConst.EC_TIMEOUT, "SCPMANAGER", "getDNStatus");
				ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				return CTIConst.RET_FAIL;
			}
			int errorType = ctiRspMsg.getErrorType();
			if (errorType != 0) {
				setLastError(ctiRspMsg.getErrorCause(), "SCPMANAGER", "getDNStatus");
				return CTIConst.RET_FAIL;
			}
			String strDNStatus = ctiRspMsg.getParamField("DNStatus");
			// With a null status the DNStatus text is never parsed, so a non-numeric value cannot
			// turn the result into RET_FAIL.
			if (status != null)
				status.setValue(Integer.valueOf(strDNStatus));
			return CTIConst.RET_SUCC;
		} catch (Exception e) {
			ctiLog.error("SCPMANAGER", "DNStatus", e.toString());
			e.printStackTrace();
		}
		return CTIConst.RET_FAIL;
	}

	/**
	 * 公方方法二十八:向Agent发送消息(2039).
	 * 
	 * @param agentid
	 *            座席ID
	 * @param text
	 *            信息内容
	 * @return 操作的结果状态 RET_SUCC:操作成功 RET_FAIL :操作失败
	 */
	public int sendAgentMessage(int agentid, String text) {
		try {
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_MGR_SENDAGENTMESSAGE);
			// The target agent goes out as DestAgentID in decimal. The text is sent as given.
			req.putParamField("DestAgentID", String.valueOf(agentid));
			req.putParamField("Text", text);
			if (!ctiEngine.sendMessage(req)) {
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "SCPMANAGER", "sendAgentMessage");
				ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				return CTIConst.RET_FAIL;
			}
			if (CTIConst.ASYNC_MODE)
				return req.msgID;
			if (!WaitIt(60)) {
				setLastError(CTIMsgConst.EC_TIMEOUT, "SCPMANAGER", "sendAgentMessage");
				ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				return CTIConst.RET_FAIL;
			}
			int errorType = ctiRspMsg.getErrorType();
			if (errorType != 0) {
				setLastError(ctiRspMsg.getErrorCause(), "SCPMANAGER", "sendAgentMessage");
				return CTIConst.RET_FAIL;
			}
			// A successful reply carries no data to copy out. Only the error type is checked.
			return CTIConst.RET_SUCC;
		} catch (Exception e) {
			ctiLog.error("SCPMANAGER", "sendAgentMessage", e.toString());
			e.printStackTrace();
		}
		return CTIConst.RET_FAIL;
	}

	/**
	 * 公方方法二十九:agent签入(2040).
	 * 
	 * @param agentdn
	 *            Agent小号
	 * @param agentid
	 *            agentid
	 * @param acdArray
	 *            acd以; 分割的数组
	 * @param skillArray
	 *            技能以; 分割的数组
	 * @param isMonitor
	 *            是否监控模式
	 * @param isSilent
	 *            是否静默模式
	 * @param domain
	 *            座席域
	 * @param password
	 *            座席密码
	 * @return 操作的结果状态 RET_SUCC:操作成功 RET_FAIL :操作失败
	 */
	public int login(String agentdn, int agentid, String acdArray, String skillArray, boolean isMonitor, boolean isSilent, String domain, String password) {
		try {
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_MGR_LOGIN);
			req.putParamField("AgentDN", agentdn);
			req.putParamField("AgentID", String.valueOf(agentid));
			req.putParamField("AcdArray", acdArray);
			req.putParamField("SkillArray", skillArray);
			// Both booleans are sent as "1" or "0". The domain and password follow under the
			// fields Name and Passwd.
			req.putParamField("IsMonitor", isMonitor ? "1" : "0");
			req.putParamField("IsSilentMode", isSilent ? "1" : "0");
			req.putParamField("Name", domain);
			req.putParamField("Passwd", password);
			if (!ctiEngine.sendMessage(req)) {
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "SCPMANAGER", "login");
				ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				return CTIConst.RET_FAIL;
			}
			if (CTIConst.ASYNC_MODE)
				return req.msgID;
			if (!WaitIt(60)) {
				setLastError(CTIMsgConst.EC_TIMEOUT, "SCPMANAGER", "login");
				ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				return CTIConst.RET_FAIL;
			}
			int errorType = ctiRspMsg.getErrorType();
			if (errorType != 0) {
				setLastError(ctiRspMsg.getErrorCause(), "SCPMANAGER", "login");
				return CTIConst.RET_FAIL;
			}
			// Success here means only that the server's reply reported error type 0.
			return CTIConst.RET_SUCC;
		} catch (Exception e) {
			ctiLog.error("SCPMANAGER", "login", e.toString());
			e.printStackTrace();
		}
		return CTIConst.RET_FAIL;
	}

	/**
	 * 公方方法三十:agent签出(2041).
	 * 
	 * @param agentdn
	 *            Agent小号
	 * @return 操作的结果状态 RET_SUCC:操作成功 RET_FAIL :操作失败
	 */
	public int logout(String agentdn) {
		try {
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_MGR_LOGOUT);
			// String.valueOf on a String-typed null gives the text "null", so a null agentdn is
			// sent as "null" and not rejected.
			req.putParamField("AgentDN", String.valueOf(agentdn));
			if (!ctiEngine.sendMessage(req)) {
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "SCPMANAGER", "logout");
				ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				return CTIConst.RET_FAIL;
			}
			if (CTIConst.ASYNC_MODE)
				return req.msgID;
			if (!WaitIt(60)) {
				setLastError(CTIMsgConst.EC_TIMEOUT, "SCPMANAGER", "logout");
				ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				return CTIConst.RET_FAIL;
			}
			int errorType = ctiRspMsg.getErrorType();
			if (errorType != 0) {
				setLastError(ctiRspMsg.getErrorCause(), "SCPMANAGER", "logout");
				return CTIConst.RET_FAIL;
			}
			return CTIConst.RET_SUCC;
		} catch (Exception e) {
			ctiLog.error("SCPMANAGER", "logout", e.toString());
			e.printStackTrace();
		}
		return CTIConst.RET_FAIL;
	}

	/**
	 * Returns the server's AgentCount as an int, -1 on any failure, or the msgID in async mode.
	 * Because of that, the return value does not use RET_SUCC or RET_FAIL.
	 */
	public int getAgentCount(String acdDN, int agentStatus) {
		// count is reassigned only after AgentCount parses, so the send, timeout, server-error and
		// exception paths all return -1.
		int count = -1;
		try {
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_MGR_GETAGENTCOUNT);
			req.putParamField("AcdDN", acdDN == null ? "" : acdDN);
			req.putParamField("AgentStatus", String.valueOf(agentStatus));
			if (!ctiEngine.sendMessage(req)) {
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "SCPMANAGER", "getAgentCount");
				ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				return count;
			}
			if (CTIConst.ASYNC_MODE)
				return req.msgID;
			if (!WaitIt(60)) {
				setLastError(CTIMsgConst.EC_TIMEOUT, "SCPMANAGER", "getAgentCount");
				ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				return count;
			}
			int errorType = ctiRspMsg.getErrorType();
			if (errorType != 0) {
				setLastError(ctiRspMsg.getErrorCause(), "SCPMANAGER", "getAgentCount");
				return count;
			}
			String cnt = ctiRspMsg.getParamField("AgentCount");
			// For example, an AgentCount of "12" is parsed and returned as 12. Text that is not an
			// integer lands in the catch, and the method returns -1.
			count = Integer.valueOf(cnt);
		} catch (Exception e) {
			ctiLog.error("SCPMANAGER", "getAgentCount", e.toString());
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * Same contract as getAgentCount: a DNCount value, -1 on any failure, or the msgID in async
	 * mode. The type and status are sent as decimal text.
	 */
	public int getDNCount(int nType, int nStatus) {
		int count = -1;
		try {
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_MGR_GETDNCOUNT);
			req.putParamField("DNType", String.valueOf(nType));
			req.putParamField("DNStatus", String.valueOf(nStatus));
			if (!ctiEngine.sendMessage(req)) {
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "SCPMANAGER", "getDNCount");
				ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				return count;
			}
			if (CTIConst.ASYNC_MODE)
				return req.msgID;
			if (!WaitIt(60)) {
				setLastError(CTIMsgConst.EC_TIMEOUT, "SCPMANAGER", "getDNCount");
				ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				return count;
			}
			int errorType = ctiRspMsg.getErrorType();
			if (errorType != 0) {
				setLastError(ctiRspMsg.getErrorCause(), "SCPMANAGER", "getDNCount");
				return count;
			}
			String cnt = ctiRspMsg.getParamField("DNCount");
			// The reply's DNCount is parsed the same way. A non-numeric value leaves count at -1.
			count = Integer.valueOf(cnt);
		} catch (Exception e) {
			ctiLog.error("SCPMANAGER", "getDNCount", e.toString());
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * 获取队列长度.
	 * 
	 * @param acdDN
	 *            要查询的acddn
	 * @return 当前队列长度
	 */
	public int getAcdQueLen(String acdDN) {
		int count = -1;
		try {
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_MGR_GETACDQUELEN);
			// The check runs after the request object is built. A null or empty acdDN returns -1
			// without sending anything and without setting a last error.
			if (acdDN == null || acdDN.equals(""))
				return count;
			req.putParamField("AcdDN", acdDN);
			if (!ctiEngine.sendMessage(req)) {
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "SCPMANAGER", "getAcdQueLen");
				ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				return count;
			}
			if (CTIConst.ASYNC_MODE)
				return req.msgID;
			if (!WaitIt(60)) {
				setLastError(CTIMsgConst.EC_TIMEOUT, "SCPMANAGER", "getAcdQueLen");
				ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				return count;
			}
			int errorType = ctiRspMsg.getErrorType();
			if (errorType != 0) {
				setLastError(ctiRspMsg.getErrorCause(), "SCPMANAGER", "getAcdQueLen");
				return count;
			}
			String cnt = ctiRspMsg.getParamField("QueLen");
			// QueLen "3" returns 3. A queue length of 0 returns 0, which is distinct from the -1
			// failure value.
			count = Integer.valueOf(cnt);
		} catch (Exception e) {
			ctiLog.error("SCPMANAGER", "getAcdQueLen", e.toString());
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * 公方方法二十四:创建Conf(2047).
	 * 
	 * @param confattr
	 *            会议类型
	 * @param partyattr
	 *            参与者类型
	 * @param conf
	 *            conf对象
	 * @return 操作的结果状态 RET_SUCC:操作成功 RET_FAIL :操作失败
	 */
	public int createConf(int confattr, int partyattr, CONF conf) {
		try {
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_MGR_CREATECONF);
			// CallID is always sent as "-1", so the conference is created without an existing
			// call.
			req.putParamField("CallID", "-1");
			req.putParamField("ConfAttr", String.valueOf(confattr));
			req.putParamField("PartyAttr", String.valueOf(partyattr));
			if (!ctiEngine.sendMessage(req)) {
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "SCPMANAGER", "createConf");
				ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				return CTIConst.RET_FAIL;
			}
			if (CTIConst.ASYNC_MODE)
				return req.msgID;
			if (!WaitIt(60)) {
				setLastError(CTIMsgConst.EC_TIMEOUT, "SCPMANAGER", "createConf");
				ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				return CTIConst.RET_FAIL;
			}
			int errorType = ctiRspMsg.getErrorType();
			if (errorType != 0) {
				setLastError(ctiRspMsg.getErrorCause(), "SCPMANAGER", "createConf");
				return CTIConst.RET_FAIL;
			}
			String confID = ctiRspMsg.getParamField("ConfID");
			// The new id comes from the reply's ConfID. If that field is not numeric, conf keeps
			// its old id and the result is RET_FAIL.
			conf.confID = Integer.valueOf(confID);
			return CTIConst.RET_SUCC;
		} catch (Exception e) {
			ctiLog.error("SCPMANAGER", "createConf", e.toString());
			e.printStackTrace();
		}
		return CTIConst.RET_FAIL;
	}

	/**
	 * 公方方法二十五:删除Conf(2048).
	 * 
	 * @param conf
	 *            要删除的Conf
	 * @return 操作的结果状态 RET_SUCC:操作成功 RET_FAIL :操作失败
	 */
	public int deleteConf(CONF conf) {
		try {
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_MGR_DELETECONF);
			// conf.confID is read before anything is sent. A null conf throws here, the method
			// returns RET_FAIL and nothing reaches the server.
			req.putParamField("ConfID", String.valueOf(conf.confID));
			if (!ctiEngine.sendMessage(req)) {
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "SCPMANAGER", "deleteConf");
				ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				return CTIConst.RET_FAIL;
			}
			if (CTIConst.ASYNC_MODE)
				return req.msgID;
			if (!WaitIt(60)) {
				setLastError(CTIMsgConst.EC_TIMEOUT, "SCPMANAGER", "deleteConf");
				ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				return CTIConst.RET_FAIL;
			}
			int errorType = ctiRspMsg.getErrorType();
			if (errorType != 0) {
				setLastError(ctiRspMsg.getErrorCause(), "SCPMANAGER", "deleteConf");
				return CTIConst.RET_FAIL;
			}
			return CTIConst.RET_SUCC;
		} catch (Exception e) {
			ctiLog.error("SCPMANAGER", "deleteConf", e.toString());
			e.printStackTrace();
		}
		return CTIConst.RET_FAIL;
	}

	/**
	 * 公方方法三十二:sip注册(2049).
	 * 
     * @param dn dn号码
     * @param authName 验证名
     * @param authPasswd 验证密码
     * @param hostname 所在域
     * @param nMode 0：注册 1：心跳
     * @return 标识是否成功
	 */
	public int sipRegister(String dn, String authName, String authPasswd, String hostname, int nMode) {
		try {
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_MGR_SIPREGISTER);
			req.putParamField("DN", dn);
			req.putParamField("Name", authName);
			req.putParamField("Passwd", authPasswd);
			req.putParamField("HostName", hostname);
			// nMode is sent as OpMode in decimal without a range check, so values other than 0 and
			// 1 are passed through unchanged.
			req.putParamField("OpMode", String.valueOf(nMode));
			if (!ctiEngine.sendMessage(req)) {
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "SCPMANAGER", "sipRegister");
				ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				return CTIConst.RET_FAIL;
			}
			if (CTIConst.ASYNC_MODE)
				return req.msgID;
			if (!WaitIt(60)) {
				setLastError(CTIMsgConst.EC_TIMEOUT, "SCPMANAGER", "sipRegister");
				ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				return CTIConst.RET_FAIL;
			}
			int errorType = ctiRspMsg.getErrorType();
			if (errorType != 0) {
				setLastError(ctiRspMsg.getErrorCause(), "SCPMANAGER", "sipRegister");
				return CTIConst.RET_FAIL;
			}
			return CTIConst.RET_SUCC;
		} catch (Exception e) {
			ctiLog.error("SCPMANAGER", "sipRegister", e.toString());
			e.printStackTrace();
		}
		return CTIConst.RET_FAIL;
	}
	
	/**
	 * Asks whether a DN has a SIP registration. It appends the reply's Text field to contact and
	 * sets isExist from the IsExist field. It uses the same request steps as the other methods,
	 * plus an early exit for a missing DN.
	 */
	public int getSIPRegistInfo(String dn, StringBuffer contact, CTBoolean isExist) {
		try {
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_MGR_GETSIPREGISTINFO);
			// A null or empty dn returns RET_FAIL before anything is sent, and no last error is
			// set on this path.
			if (dn == null || dn.equals(""))
				return CTIConst.RET_FAIL;
			req.putParamField("DN", dn);
			if (!ctiEngine.sendMessage(req)) {
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "SCPMANAGER", "getSIPRegistInfo");
				ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				return CTIConst.RET_FAIL;
			}
			if (CTIConst.ASYNC_MODE)
				return req.msgID;
			if (!WaitIt(60)) {
				setLastError(CTIMsgConst.EC_TIMEOUT, "SCPMANAGER", "getSIPRegistInfo");
				ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				return CTIConst.RET_FAIL;
			}
			int errorType = ctiRspMsg.getErrorType();
			if (errorType != 0) {
				setLastError(ctiRspMsg.getErrorCause(), "SCPMANAGER", "getSIPRegistInfo");
				return CTIConst.RET_FAIL;
			}
			// contact is appended to and is never cleared first.
			contact.append(ctiRspMsg.getParamField("Text"));
			// isExist becomes true only when IsExist is exactly "1". Any other text, "0" included,
			// gives false.
			isExist.setValue(ctiRspMsg.getParamField("IsExist").equals("1"));
			return CTIConst.RET_SUCC;
		} catch (Exception e) {
			ctiLog.error("SCPMANAGER", "getSIPRegistInfo", e.toString());
			e.printStackTrace();
		}
		return CTIConst.RET_FAIL;
	}
	
	/**
	 * 公方方法四十四:获取组列表(2051).
	 * 
     * @param groupIDArray 组id列表 ";"分割
     * @param freeArray 组空闲座席数组 ";" 分割
     * @param busyArray 组忙碌座席数组 ";" 分割
     * @param badArray 组故障座席数组 ";" 分割
     * @return 标识是否成功
	 */
	public int getGroupList(StringBuffer groupIDArray, StringBuffer freeArray, StringBuffer busyArray, StringBuffer badArray) {
		// The chunk list is cleared before sending, as in the other list requests.
		ctiMultiRspList.clear();
		try {
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_MGR_GETGROUPLIST);
			if (!ctiEngine.sendMessage(req)) {
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "SCPMANAGER", "GetGroupList");
				ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				return CTIConst.RET_FAIL;
			}
			// Four strings gather the reply. Each chunk adds to all four in the same loop pass,
			// and the caller's buffers are filled only after every chunk has been read.
			String gidstr = "";
			String freestr = "";
			String busystr = "";
			String badstr = "";
			if (CTIConst.ASYNC_MODE)
				return req.msgID;
			if (!WaitIt(60)) {
				setLastError(CTIMsgConst.EC_TIMEOUT, "SCPMANAGER", "GetGroupList");
				ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				return CTIConst.RET_FAIL;
			}
			int errorType = ctiRspMsg.getErrorType();
			if (errorType != 0) {
				setLastError(ctiRspMsg.getErrorCause(), "SCPMANAGER", "GetGroupList");
				return CTIConst.RET_FAIL;
			}
			{
				String msgStr;
				String str;
				for (int i = 0; i < ctiMultiRspList.size(); i++) {
					msgStr = (String) ctiMultiRspList.elementAt(i);
					ctiRspMsg.putCTIMessageStr(msgStr);

					// The reply fields map to the parameters as follows: GIDArray to groupIDArray,
					// IdleArray to freeArray, WorkArray to busyArray and LeftArray to badArray.
					str = ctiRspMsg.getParamField("GIDArray");
					// The ';' join rule from getDNList applies to each field. For example,
					// GIDArray "1;2" and then "3" give "1;2;3;".
					if (str.length() > 0 && str.charAt(str.length() - 1) != ';')
						str += ";";
					gidstr += str;

					str = ctiRspMsg.getParamField("IdleArray");
					if (str.length() > 0 && str.charAt(str.length() - 1) != ';')
						str += ";";
					freestr += str;

					str = ctiRspMsg.getParamField("WorkArray");
					if (str.length() > 0 && str.charAt(str.length() - 1) != ';')
						str += ";";
					busystr += str;

					str = ctiRspMsg.getParamField("LeftArray");
					if (str.length() > 0 && str.charAt(str.length() - 1) != ';')
						str += ";";
					badstr += str;
				}
				ctiMultiRspList.clear();
			}
			// Appended only on success. A failure anywhere above leaves all four buffers as the
			// caller passed them.
			groupIDArray.append(gidstr);
			freeArray.append(freestr);
			busyArray.append(busystr);
			badArray.append(badstr);
			return CTIConst.RET_SUCC;
		} catch (Exception e) {
			ctiLog.error("SCPMANAGER", "GetGroupList", e.toString());
			e.printStackTrace();
		}
		return CTIConst.RET_FAIL;
	}
		
	/**
	 * 公方方法四十五:查询排队队列中的数据(2054).
	 * 
     * @param acdDN 要查询的acd号码
     * @param anoArray 主叫号码数组 ";"分割
     * @param bnoArray 被叫号码数组 ";"分割
     * @param uudArray 用户数据数组 ";"分割
     * @return 标识是否成功
	 */
	public int getAcdQueItems(String acdDN, StringBuffer anoArray, StringBuffer bnoArray, StringBuffer uudArray) {
		ctiMultiRspList.clear();
		try {
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_MGR_GETACDQUEITEMS);
			// Unlike getAcdQueLen, acdDN is not checked here; it goes to putParamField exactly as
			// given, null included.
			req.putParamField("AcdDN", acdDN);
			if (!ctiEngine.sendMessage(req)) {
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "SCPMANAGER", "getAcdQueItems");
				ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				return CTIConst.RET_FAIL;
			}
			// The three strings hold the calling numbers, called numbers and user data while the
			// chunks are read.
			String anostr = "";
			String bnostr = "";
			String uudstr = "";
			if (CTIConst.ASYNC_MODE)
				return req.msgID;
			if (!WaitIt(60)) {
				setLastError(CTIMsgConst.EC_TIMEOUT, "SCPMANAGER", "getAcdQueItems");
				ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				return CTIConst.RET_FAIL;
			}
			int errorType = ctiRspMsg.getErrorType();
			if (errorType != 0) {
				setLastError(ctiRspMsg.getErrorCause(), "SCPMANAGER", "getAcdQueItems");
				return CTIConst.RET_FAIL;
			}
			{
				String msgStr;
				String str;
				for (int i = 0; i < ctiMultiRspList.size(); i++) {
					msgStr = (String) ctiMultiRspList.elementAt(i);
					ctiRspMsg.putCTIMessageStr(msgStr);

					// AnoArray, BnoArray and UUDArray are each joined with the ';' rule, so every
					// chunk adds to the three strings in the same pass.
					str = ctiRspMsg.getParamField("AnoArray");
					if (str.length() > 0 && str.charAt(str.length() - 1) != ';')
						str += ";";
					anostr += str;

					str = ctiRspMsg.getParamField("BnoArray");
					if (str.length() > 0 && str.charAt(str.length() - 1) != ';')
						str += ";";
					bnostr += str;

					str = ctiRspMsg.getParamField("UUDArray");
					if (str.length() > 0 && str.charAt(str.length() - 1) != ';')
						str += ";";
					uudstr += str;
				}
				ctiMultiRspList.clear();
			}
			// The three buffers are appended together after the loop, so either all of them get
			// the reply or none of them do.
			anoArray.append(anostr);
			bnoArray.append(bnostr);
			uudArray.append(uudstr);
			return CTIConst.RET_SUCC;
		} catch (Exception e) {
			ctiLog.error("SCPMANAGER", "getAcdQueItems", e.toString());
			e.printStackTrace();
		}
		return CTIConst.RET_FAIL;
	}
	
	/**
	 * 公方方法四十六:获取一条CTI配置(2053).
	 * 
	 * @param name
	 *            配置名称
	 * @param funcName
	 *            配置模块名称
	 * @param data
	 *            存放获取的配置数据
	 * @return 操作的结果状态 RET_SUCC:操作成功 RET_FAIL :操作失败
	 */
	public int getCTIConfig(String name, String funcName, StringBuffer data) {
		try {
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_MGR_GETCTICONFIG);
			// The config name and the module name are sent as given, with no null check.
			req.putParamField("Name", name);
			req.putParamField("FuncName", funcName);
			if (!ctiEngine.sendMessage(req)) {
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "SCPMANAGER", "getCTIConfig");
				ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				return CTIConst.RET_FAIL;
			}
			if (CTIConst.ASYNC_MODE)
				return req.msgID;
			if (!WaitIt(60)) {
				setLastError(CTIMsgConst.EC_TIMEOUT, "SCPMANAGER", "getCTIConfig");
				ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				return CTIConst.RET_FAIL;
			}
			int errorType = ctiRspMsg.getErrorType();
			if (errorType != 0) {
				setLastError(ctiRspMsg.getErrorCause(), "SCPMANAGER", "getCTIConfig");
				return CTIConst.RET_FAIL;
			}
			// The value in the reply's Data field is appended to data.
			data.append(ctiRspMsg.getParamField("Data"));
			return CTIConst.RET_SUCC;
		} catch (Exception e) {
			ctiLog.error("SCPMANAGER", "getCTIConfig", e.toString());
			e.printStackTrace();
		}
		return CTIConst.RET_FAIL;
	}
	
	/**
	 * 公方方法四十七:设置CTI配置(2052).
	 * 
	 * @param name
	 *            配置名称
	 * @param key
	 *            配置模块名称
	 * @param val
	 *            配置数据
	 * @return 操作的结果状态 RET_SUCC:操作成功 RET_FAIL :操作失败
	 */
	public int setCTIConfig(String name, String key, String val) {
		try {
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_MGR_SETCTICONFIG);
			req.putParamField("Name", name);
			// key is sent under FuncName and val under Data. These are the same field names that
			// getCTIConfig sends and reads.
			req.putParamField("FuncName", key);
			req.putParamField("Data", val);
			if (!ctiEngine.sendMessage(req)) {
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "SCPMANAGER", "setCTIConfig");
				ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				return CTIConst.RET_FAIL;
			}
			if (CTIConst.ASYNC_MODE)
				return req.msgID;
			if (!WaitIt(60)) {
				setLastError(CTIMsgConst.EC_TIMEOUT, "SCPMANAGER", "setCTIConfig");
				ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				return CTIConst.RET_FAIL;
			}
			int errorType = ctiRspMsg.getErrorType();
			if (errorType != 0) {
				setLastError(ctiRspMsg.getErrorCause(), "SCPMANAGER", "setCTIConfig");
				return CTIConst.RET_FAIL;
			}
			// A successful set returns no data; only the reply's error type is checked.
			return CTIConst.RET_SUCC;
		} catch (Exception e) {
			ctiLog.error("SCPMANAGER", "setCTIConfig", e.toString());
			e.printStackTrace();
		}
		return CTIConst.RET_FAIL;
	}
}
