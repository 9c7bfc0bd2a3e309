/*
 * Client-side handle for one conference, identified by confID, whose methods each turn a
 * conference operation into a remote request sent through the shared CTI engine. Every method
 * follows the same path: build a CTIRemoteReq with a command code and named string fields, send
 * it, then either return the request's message ID at once in asynchronous mode or block in the
 * inherited WaitIt until the reply can be read from the inherited ctiRspMsg. Failures are recorded
 * with setLastError before RET_FAIL is returned, so callers read lastErrNo or getLastErrorString
 * afterwards. The reply slot, the multi-part list and the wait flag are per-instance fields used
 * by all these methods.
 */
package zennovik.cti.jcom.object;

import java.util.Vector;

import zennovik.cti.jcom.CTIConst;
import zennovik.cti.jcom.CTIMsgConst;
import zennovik.cti.jcom.msg.CTIRemoteReq;

public class CONF extends SCPObject{
	
	/**
	 * Conference identifier sent as the ConfID field of every request; the no-argument constructor
	 * leaves it at -1.
	 */
	public int confID;

	public CONF()
	{
		confID = -1;
	}
	public CONF(int confid)
	{
		confID = confid;
	}
	
	// Function Entry for Conference Object Member
	public int getOPCall(CALL call)
	{
		try
		{
			// The request is built with this object, and the synchronous branch reads its reply
			// from the inherited ctiRspMsg once WaitIt returns true.
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_CONF_GETOPCALL);
			req.putParamField("ConfID", String.valueOf(confID));
			if(!SCPMANAGER.ctiEngine.sendMessage(req))
			{
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "CONF", "getOPCall");
				// A failed send means no reply will come, so the engine's entry for this message
				// ID is dropped before returning.
				SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				return CTIConst.RET_FAIL;
			}
			else
			{
				// In asynchronous mode the message ID is returned instead of a result code, and
				// the caller's CALL is not updated here.
				if(CTIConst.ASYNC_MODE) return req.msgID;
				else
				{
					// WaitIt returns false on timeout or interrupt, which is reported as EC_TIMEOUT.
					if(!WaitIt(60))
					{
						setLastError(CTIMsgConst.EC_TIMEOUT, "CONF", "getOPCall");
						SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
						return CTIConst.RET_FAIL;
					}
					else
					{
						// A nonzero error type means the server rejected the request, and its
						// error cause becomes lastErrNo.
						int errType = ctiRspMsg.getErrorType();
						if(errType!=0)
						{
							setLastError(ctiRspMsg.getErrorCause(), "CONF", "getOPCall");
							return CTIConst.RET_FAIL;
						}
						else
						{
							// A missing or non-numeric CallID makes Integer.valueOf throw, which
							// the catch below turns into RET_FAIL with call left unchanged.
							int callid = Integer.valueOf(ctiRspMsg.getParamField("CallID"));
							call.callID = callid;
							return CTIConst.RET_SUCC;
						}   // else of errType!=0
					} // else of (!WaitIt(60))
				} // else of if(CTIConst.ASYNC_MODE)
			}  // else of if(!SCPMANAGER.ctiEngine.sendMessage(req))
		}
		catch(Exception ex)
		{
			SCPMANAGER.ctiLog.error("CONF", "getOPCall", ex.toString());
			ex.printStackTrace();
			return CTIConst.RET_FAIL;
		}   // end of try ... catch()
	}
	
	/**
	 * Sends the conference ID and opCall's call ID; a successful reply carries no fields that are
	 * read.
	 */
	public int setOPCall(CALL opCall)
	{
		try
		{
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_CONF_SETOPCALL);
			req.putParamField("ConfID", String.valueOf(confID));
			req.putParamField("CallID", String.valueOf(opCall.callID));
			if(!SCPMANAGER.ctiEngine.sendMessage(req))
			{
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "CONF", "setOPCall");
				SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				return CTIConst.RET_FAIL;
			}
			else
			{
				if(CTIConst.ASYNC_MODE) return req.msgID;
				else
				{
					if(!WaitIt(60))
					{
						setLastError(CTIMsgConst.EC_TIMEOUT, "CONF", "setOPCall");
						SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
						return CTIConst.RET_FAIL;
					}
					else
					{
						int errType = ctiRspMsg.getErrorType();
						if(errType!=0)
						{
							setLastError(ctiRspMsg.getErrorCause(), "CONF", "setOPCall");
							return CTIConst.RET_FAIL;
						}
						else
						{
							return CTIConst.RET_SUCC;
						}   // else of errType!=0
					} // else of (!WaitIt(60))
				} // else of (CTIConst.ASYNC_MODE)
			}  // else of if(!SCPMANAGER.ctiEngine.sendMessage(req))
		}
		catch(Exception ex)
		{
			SCPMANAGER.ctiLog.error("CONF", "setOPCall", ex.toString());
			ex.printStackTrace();
			return CTIConst.RET_FAIL;
		}   // end of try ... catch()
	}
	
	/**
	 * Both the call ID and attr travel as decimal strings, so attr 3 is sent as "3".
	 */
	public int setMemberAttr(CALL call, int attr)
	{
		try
		{
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_CONF_SETMEMBERATTR);
			req.putParamField("ConfID", String.valueOf(confID));
			req.putParamField("CallID", String.valueOf(call.callID));
			req.putParamField("Attr", String.valueOf(attr));
			if(!SCPMANAGER.ctiEngine.sendMessage(req))
			{
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "CONF", "setMemberAttr");
				SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				return CTIConst.RET_FAIL;
			}
			else
			{
				if(CTIConst.ASYNC_MODE) return req.msgID;
				else
				{
					if(!WaitIt(60))
					{
						setLastError(CTIMsgConst.EC_TIMEOUT, "CONF", "setMemberAttr");
						SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
						return CTIConst.RET_FAIL;
					}
					else
					{
						int errType = ctiRspMsg.getErrorType();
						if(errType!=0)
						{
							setLastError(ctiRspMsg.getErrorCause(), "CONF", "setMemberAttr");
							return CTIConst.RET_FAIL;
						}
						else
						{
							return CTIConst.RET_SUCC;
						}   // else of errType!=0
					} // else of (!WaitIt(60))
				} // else of (CTIConst.ASYNC_MODE)
			}  // else of if(!SCPMANAGER.ctiEngine.sendMessage(req))
		}
		catch(Exception ex)
		{
			SCPMANAGER.ctiLog.error("CONF", "setMemberAttr", ex.toString());
			ex.printStackTrace();
			return CTIConst.RET_FAIL;
		}   // end of try ... catch()
	}
	
	/**
	 * Unlike the other methods, the outcome is carried in result. It stays -1 after a send
	 * failure, a timeout or a server error. It becomes the message ID in asynchronous mode and the
	 * parsed Attr value on success. An exception returns RET_FAIL instead.
	 */
	public int getMemberAttr(CALL call)
	{
		int result = -1;
		try
		{
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_CONF_GETMEMBERATTR);
			req.putParamField("ConfID", String.valueOf(confID));
			req.putParamField("CallID", String.valueOf(call.callID));
			if(!SCPMANAGER.ctiEngine.sendMessage(req))
			{
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "CONF", "getMemberAttr");
				SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
			}
			else
			{
				if(CTIConst.ASYNC_MODE) result = req.msgID;
				else
				{
					if(!WaitIt(60))
					{
						setLastError(CTIMsgConst.EC_TIMEOUT, "CONF", "getMemberAttr");
						SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
					}
					else
					{
						int errType = ctiRspMsg.getErrorType();
						if(errType!=0)
						{
							setLastError(ctiRspMsg.getErrorCause(), "CONF", "getMemberAttr");
						}
						else
						{
							String attrStr = ctiRspMsg.getParamField("Attr");
							// A missing or non-numeric Attr throws here and is caught below.
							result = Integer.valueOf(attrStr);
						}   // else of errType!=0
					} // else of (!WaitIt(60))
				} // else of (CTIConst.ASYNC_MODE)
			}  // else of if(!SCPMANAGER.ctiEngine.sendMessage(req))
		}
		catch(Exception ex)
		{
			SCPMANAGER.ctiLog.error("CONF", "getMemberAttr", ex.toString());
			ex.printStackTrace();
			return CTIConst.RET_FAIL;
		}   // end of try ... catch()
		return result;
	}
	
	/**
	 * Appends one CALL per conference call ID to callList without clearing it first. The reply may
	 * span several messages, which are read from the inherited ctiMultiRspList.
	 */
	public int getCallList(Vector callList)
	{
		int index,k;
		String strLine,msgStr;
		
		// Cleared before sending so entries left from an earlier multi-part reply are not read as
		// part of this one.
		ctiMultiRspList.clear();
		try
		{
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_CONF_GETCALLLIST);
			req.putParamField("ConfID", String.valueOf(confID));
			if(!SCPMANAGER.ctiEngine.sendMessage(req))
			{
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "CONF", "getCallList");
				SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				return CTIConst.RET_FAIL;
			}
			else
			{
				if(CTIConst.ASYNC_MODE) return req.msgID;
				else
				{
					if(!WaitIt(60))
					{
						setLastError(CTIMsgConst.EC_TIMEOUT, "CONF", "getCallList");
						SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
						return CTIConst.RET_FAIL;
					}
					else
					{
						int errType = ctiRspMsg.getErrorType();
						if(errType!=0)
						{
							setLastError(ctiRspMsg.getErrorCause(), "CONF", "getCallList");
							return CTIConst.RET_FAIL;
						}
						else
						{
							for(index=0; index<ctiMultiRspList.size(); index++)
							{
								msgStr = (String)ctiMultiRspList.elementAt(index);
								// Each stored message string is reloaded into ctiRspMsg so its
								// fields can be read; after the loop, ctiRspMsg holds the last
								// part.
								ctiRspMsg.putCTIMessageStr(msgStr);
								String[] strArray;
								strLine = ctiRspMsg.getParamField("CallIDArray");
								// A blank CallIDArray adds nothing; otherwise split would give one
								// empty string that Integer.valueOf cannot parse.
								if(!strLine.trim().equals(""))
								{
									// IDs are separated by semicolons, so "12;15" adds CALL(12)
									// and then CALL(15).
									strArray = strLine.split(";");
									for(k=0; k<strArray.length; k++)
									{
										// A non-numeric entry throws and the method returns
										// RET_FAIL, but calls already added stay in callList.
										int callid = Integer.valueOf(strArray[k]);
										callList.add(new CALL(callid));
									}   // end of for (k)
								}
							}
							// Cleared again so the consumed parts are not kept until the next
							// request.
							ctiMultiRspList.clear();
							return CTIConst.RET_SUCC;
						}   // else of errType!=0
					} // else of (!WaitIt(60))
				} // else of if(CTIConst.ASYNC_MODE)
			}  // else of if(!SCPMANAGER.ctiEngine.sendMessage(req))
		}
		catch(Exception ex)
		{
			SCPMANAGER.ctiLog.error("CONF", "getCallList", ex.toString());
			ex.printStackTrace();
			return CTIConst.RET_FAIL;
		}   // end of try ... catch()
	}
	
	/**
	 * Sends one named parameter for the conference; success depends only on the reply's error
	 * type.
	 */
	public int setParam(String paramname, String paramvalue)
	{
		try
		{
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_CONF_SETPARAM);
			req.putParamField("ConfID", String.valueOf(confID));
			req.putParamField("ParamName", paramname);
			req.putParamField("ParamValue", paramvalue);
			if(!SCPMANAGER.ctiEngine.sendMessage(req))
			{
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "CONF", "setParam");
				SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				return CTIConst.RET_FAIL;
			}
			else
			{
				if(CTIConst.ASYNC_MODE) return req.msgID;
				else
				{
					if(!WaitIt(60))
					{
						setLastError(CTIMsgConst.EC_TIMEOUT, "CONF", "setParam");
						SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
						return CTIConst.RET_FAIL;
					}
					else
					{
						int errType = ctiRspMsg.getErrorType();
						if(errType!=0)
						{
							setLastError(ctiRspMsg.getErrorCause(), "CONF", "setParam");
							return CTIConst.RET_FAIL;
						}
						else
						{
							return CTIConst.RET_SUCC;
						}   // else of errType!=0
					} // else of (!WaitIt(60))
				} // else of (CTIConst.ASYNC_MODE)
			}  // else of if(!SCPMANAGER.ctiEngine.sendMessage(req))
		}
		catch(Exception ex)
		{
			SCPMANAGER.ctiLog.error("CONF", "setParam", ex.toString());
			ex.printStackTrace();
			return CTIConst.RET_FAIL;
		}   // end of try ... catch()
	}
	
	/**
	 * The value comes back through paramValue, the only output besides the result code.
	 */
	public int getParam(String paramName, StringBuffer paramValue)
	{
		try
		{
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_CONF_GETPARAM);
			req.putParamField("ConfID", String.valueOf(confID));
			req.putParamField("ParamName", paramName);
			if(!SCPMANAGER.ctiEngine.sendMessage(req))
			{
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "CONF", "getParam");
				SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				return CTIConst.RET_FAIL;
			}
			else
			{
				if(CTIConst.ASYNC_MODE) return req.msgID;
				else
				{
					if(!WaitIt(60))
					{
						setLastError(CTIMsgConst.EC_TIMEOUT, "CONF", "getParam");
						SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
						return CTIConst.RET_FAIL;
					}
					else
					{
						int errType = ctiRspMsg.getErrorType();
						if(errType!=0)
						{
							setLastError(ctiRspMsg.getErrorCause(), "CONF", "getParam");
							return CTIConst.RET_FAIL;
						}
						else
						{
							// The reply's ParamValue is appended, so anything already in the
							// buffer stays in front of it.
							paramValue.append(ctiRspMsg.getParamField("ParamValue"));
							return CTIConst.RET_SUCC;
						}   // else of errType!=0
					} // else of (!WaitIt(60))
				} // else of (CTIConst.ASYNC_MODE)
			}  // else of if(!SCPMANAGER.ctiEngine.sendMessage(req))
		}
		catch(Exception ex)
		{
			SCPMANAGER.ctiLog.error("CONF", "getParam", ex.toString());
			ex.printStackTrace();
			return CTIConst.RET_FAIL;
		}   // end of try ... catch()
	}
	

}   // end of class CONF
