/*
 * Turns agent queries and settings into remote requests tagged with this agent's AgentID and sent
 * through SCPMANAGER.ctiEngine. Every method follows the same path: build a CTIRemoteReq, send it,
 * and on a send failure record EC_SOCKET_FAILED and remove the request's msgID mapping. In
 * ASYNC_MODE the msgID is returned at once. Otherwise the method calls WaitIt(60) and reads
 * ctiRspMsg, where a non-zero ErrorType becomes a last error taken from ErrorCause. On success it
 * copies response fields into the return value or into the caller's buffers.
 */
package zennovik.cti.jcom.object;

import zennovik.cti.jcom.CTIConst;
import zennovik.cti.jcom.CTIMsgConst;
import zennovik.cti.jcom.msg.CTIRemoteReq;

public class AGENT extends SCPObject {

	/**
	 * Sent as the AgentID field of every request; the no-argument constructor sets it to -1.
	 */
	public int agentID;

	public AGENT() {
		agentID = -1;
	}

	public AGENT(int agentid) {
		agentID = agentid;
	}

	public int getStatus() {
		// Every failure returns -1. That includes a missing or non-numeric Status, which makes
		// Integer.valueOf throw into the catch below.
		int result = -1;

		try {
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_AGENT_GETSTATUS);
			req.putParamField("AgentID", String.valueOf(agentID));
			if (!SCPMANAGER.ctiEngine.sendMessage(req)) {
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "AGENT", "getStatus");
				// The id mapping is removed on both send failure and timeout, the two paths where
				// no response is read.
				SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
			} else {
				if (CTIConst.ASYNC_MODE) {
					// The short msgID (1 to 31999, or 0) is returned in place of a status, so in
					// this mode the value is a request id, not an agent status.
					result = req.msgID;
				} else {
					// Blocks up to the given wait for the response to fill ctiRspMsg; on timeout
					// sets EC_TIMEOUT.
					if (!WaitIt(60)) {
						setLastError(CTIMsgConst.EC_TIMEOUT, "AGENT", "getStatus");
						SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
					} else {
						// ErrorType 0 means success. A missing or non-numeric ErrorType reads as
						// -1 and counts as an error, so its ErrorCause (also -1 if absent) becomes
						// the last error.
						int errType = ctiRspMsg.getErrorType();
						if (errType != 0) {
							setLastError(ctiRspMsg.getErrorCause(), "AGENT", "getStatus");
						} else {
							String status = ctiRspMsg.getParamField("Status");
							// Example: a Status of "3" gives the Integer 3, which is unboxed into
							// result.
							result = Integer.valueOf(status);
						}
					}
				}
			}
		} catch (Exception ex) {
			SCPMANAGER.ctiLog.error("AGENT", "getStatus", ex.toString());
			ex.printStackTrace();
		}
		return result;
	}

	public int setParam(String paramName, String paramValue) {
		// In sync mode the result is RET_SUCC or RET_FAIL; in async mode it is the request's
		// msgID.
		int result;
		try {
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_AGENT_SETPARAM);
			req.putParamField("AgentID", String.valueOf(agentID));
			req.putParamField("ParamName", paramName);
			req.putParamField("ParamValue", paramValue);
			if (!SCPMANAGER.ctiEngine.sendMessage(req)) {
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "AGENT", "setParam");
				SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				result = CTIConst.RET_FAIL;
			} else {
				if (CTIConst.ASYNC_MODE) {
					result = req.msgID;
				} else {
					if (!WaitIt(60)) {
						setLastError(CTIMsgConst.EC_TIMEOUT, "AGENT", "setParam");
						SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
						result = CTIConst.RET_FAIL;
					} else {
						int errType = ctiRspMsg.getErrorType();
						if (errType != 0) {
							setLastError(ctiRspMsg.getErrorCause(), "AGENT", "setParam");
							result = CTIConst.RET_FAIL;
						} else {
							// Success here means only that the response carried ErrorType 0; no
							// field is read back.
							result = CTIConst.RET_SUCC;
						}
					}
				}
			}
		} catch (Exception ex) {
			SCPMANAGER.ctiLog.error("AGENT", "setParam", ex.toString());
			ex.printStackTrace();
			result = CTIConst.RET_FAIL;
		}
		return result;
	}

	public int getParam(String paramName, StringBuffer paramValue) {
		// paramValue is appended to, never cleared, and only on success. If the response lacks
		// ParamValue, append receives null and adds the four characters "null".
		int result;
		try {
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_AGENT_GETPARAM);
			req.putParamField("AgentID", String.valueOf(agentID));
			req.putParamField("ParamName", paramName);
			if (!SCPMANAGER.ctiEngine.sendMessage(req)) {
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "AGENT", "getParam");
				SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				result = CTIConst.RET_FAIL;
			} else {
				if (CTIConst.ASYNC_MODE) {
					result = req.msgID;
				} else {
					if (!WaitIt(60)) {
						setLastError(CTIMsgConst.EC_TIMEOUT, "AGENT", "getParam");
						SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
						result = CTIConst.RET_FAIL;
					} else {
						int errType = ctiRspMsg.getErrorType();
						if (errType != 0) {
							setLastError(ctiRspMsg.getErrorCause(), "AGENT", "getParam");
							result = CTIConst.RET_FAIL;
						} else {
							paramValue.append(ctiRspMsg.getParamField("ParamValue"));
							result = CTIConst.RET_SUCC;
						}
					}
				}
			}
		} catch (Exception ex) {
			SCPMANAGER.ctiLog.error("AGENT", "getParam", ex.toString());
			ex.printStackTrace();
			result = CTIConst.RET_FAIL;
		}
		return result;
	}

	public int getDN(StringBuffer dn) {
		// dn is appended to only on success, and it keeps any text the caller already put in it.
		int result;
		try {
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_AGENT_GETDN);
			req.putParamField("AgentID", String.valueOf(agentID));
			if (!SCPMANAGER.ctiEngine.sendMessage(req)) {
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "AGENT", "getDN");
				SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				result = CTIConst.RET_FAIL;
			} else {
				if (CTIConst.ASYNC_MODE) {
					result = req.msgID;
				} else {
					if (!WaitIt(60)) {
						setLastError(CTIMsgConst.EC_TIMEOUT, "AGENT", "getDN");
						SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
						result = CTIConst.RET_FAIL;
					} else {
						int errType = ctiRspMsg.getErrorType();
						if (errType != 0) {
							setLastError(ctiRspMsg.getErrorCause(), "AGENT", "getDN");
							result = CTIConst.RET_FAIL;
						} else {
							// A missing AgentDN appends "null" rather than failing.
							dn.append(ctiRspMsg.getParamField("AgentDN"));
							result = CTIConst.RET_SUCC;
						}
					}
				}
			}
		} catch (Exception ex) {
			SCPMANAGER.ctiLog.error("AGENT", "getDN", ex.toString());
			ex.printStackTrace();
			result = CTIConst.RET_FAIL;
		}
		return result;
	}

	/**
	 * Sends command 0x8A5 (get login info). The buffers are appended to and must be non-null; the
	 * two flags may be null.
	 */
	public int getLoginInfo(StringBuffer acddns, StringBuffer skills, CTBoolean isMonitor, CTBoolean isSilent, StringBuffer domain) {
		// Returns RET_SUCC or RET_FAIL in sync mode and the msgID in async mode; the out
		// parameters are touched only after an ErrorType of 0.
		int result;
		try {
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_AGENT_GETLOGININFO);
			req.putParamField("AgentID", String.valueOf(agentID));
			if (!SCPMANAGER.ctiEngine.sendMessage(req)) {
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "AGENT", "getLoginInfo");
				SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				result = CTIConst.RET_FAIL;
			} else {
				if (CTIConst.ASYNC_MODE) {
					result = req.msgID;
				} else {
					if (!WaitIt(60)) {
						setLastError(CTIMsgConst.EC_TIMEOUT, "AGENT", "getLoginInfo");
						SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
						result = CTIConst.RET_FAIL;
					} else {
						int errType = ctiRspMsg.getErrorType();
						if (errType != 0) {
							setLastError(ctiRspMsg.getErrorCause(), "AGENT", "getLoginInfo");
							result = CTIConst.RET_FAIL;
						} else {
							// The buffers are filled before the flags. If IsSilentMode or
							// IsMonitor is absent, equals on null throws and the catch returns
							// RET_FAIL, while acddns and skills keep what was already appended.
							acddns.append(ctiRspMsg.getParamField("AcdDNs"));
							skills.append(ctiRspMsg.getParamField("Skills"));
							if (isSilent != null) {
								// Only the exact string "1" sets true; "0", "true" or an empty
								// field give false.
								isSilent.setValue(ctiRspMsg.getParamField("IsSilentMode").equals("1"));
							}
							if (isMonitor != null) {
								isMonitor.setValue(ctiRspMsg.getParamField("IsMonitor").equals("1"));
							}
							domain.append(ctiRspMsg.getParamField("Domain"));
							result = CTIConst.RET_SUCC;
						}
					}
				}
			}
		} catch (Exception ex) {
			SCPMANAGER.ctiLog.error("AGENT", "getLoginInfo", ex.toString());
			ex.printStackTrace();
			result = CTIConst.RET_FAIL;
		}
		return result;
	}
}
