/*
 * Wraps one call, identified by callID, as a client that sends remote commands to a CTI engine and
 * turns the replies into int results. Every operation runs the same sequence. It builds a
 * CTIRemoteReq for this object and a command code, adds string fields starting with CallID, and
 * sends it through SCPMANAGER.ctiEngine. It then either returns the request's msgID when
 * CTIConst.ASYNC_MODE is set, or blocks in WaitIt and reads the reply from the inherited
 * ctiRspMsg. Failures are recorded with setLastError, and caught exceptions are logged through
 * SCPMANAGER.ctiLog instead of propagating. Output arguments are written only in synchronous mode,
 * mostly after an error-free reply, while forwardEx fills its counters from an error reply.
 */
package zennovik.cti.jcom.object;

import java.text.SimpleDateFormat;
import java.util.Date;

import zennovik.cti.jcom.CTIConst;
import zennovik.cti.jcom.CTIMsgConst;
import zennovik.cti.jcom.msg.CTIRemoteReq;

/**
 * 提供通话类型CALL的基本业务操作。
 * 
 */

public class CALL extends SCPObject {

	/**
	 * 本次通话的数字标识。
	 */
	public int callID;

	/**
	 * Sets callID to -1. The public field is read afresh by each command, so it can be assigned
	 * after construction and before the first request.
	 */
	public CALL() {
		callID = -1;
	}

	/**
	 * Stores the given identifier without checks; any int, including a negative one, is later sent
	 * as the decimal CallID text.
	 */
	public CALL(int callid) {
		callID = callid;
	}

	/**
	 * Asks the engine to associate pid with this call, sending CallID and ProcessID as decimal
	 * text; callID 7 and pid 42 become "7" and "42". In synchronous mode it returns RET_SUCC or
	 * RET_FAIL, and in asynchronous mode it returns the request's msgID.
	 */
	public int attachProcessID(int pid) {
		// Starts as RET_FAIL so that any branch that assigns nothing still reports failure.
		int ret = CTIConst.RET_FAIL;
		try {
			// Binds this object and the command code into a new request. Its msgID is both the
			// asynchronous return value and the key later passed to removeReqMsgIDObjectMap.
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_CALL_SETPROCESSID);
			req.putParamField("CallID", String.valueOf(callID));
			req.putParamField("ProcessID", String.valueOf(pid));
			// A false result from sendMessage means the request was not handed over.
			// EC_SOCKET_FAILED is recorded and the msgID entry is removed at once, since this
			// method will not wait for a reply.
			if (SCPMANAGER.ctiEngine.sendMessage(req) == false) {
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "CALL",
						"attachProcessID");
				SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				ret = CTIConst.RET_FAIL;
			} else {
				// CTIConst.ASYNC_MODE is checked on every call. When set, the method returns the
				// msgID immediately and never reads ctiRspMsg, so the outcome of the command is
				// not known to this call.
				if (CTIConst.ASYNC_MODE == true) {
					ret = req.msgID;
				} else {
					// Blocks through the inherited WaitIt with a limit of 60, and ctiRspMsg is
					// read only after a true return.
					if (WaitIt(60) == true) {
						// A nonzero error type marks a rejected command. setLastError stores the
						// reply's cause code, not the type.
						int result = ctiRspMsg.getErrorType();
						if (result != 0) {
							setLastError(ctiRspMsg.getErrorCause(), "CALL",
									"attachProcessID");
							ret = CTIConst.RET_FAIL;
						} else {
							ret = CTIConst.RET_SUCC;
						}
					} else {
						// On timeout the msgID entry is removed, the same cleanup as after a send
						// failure, but EC_TIMEOUT is recorded instead.
						setLastError(CTIMsgConst.EC_TIMEOUT, "CALL",
								"attachProcessID");
						SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
						ret = CTIConst.RET_FAIL;
					}
				}
			}
		} catch (Exception e) {
			// Any Exception thrown while building, sending or reading is logged with the class and
			// method labels, printed, and turned into RET_FAIL.
			SCPMANAGER.ctiLog.error("CALL", "attachProcessID", e.toString());
			e.printStackTrace();
			ret = CTIConst.RET_FAIL;
		}
		return ret;
	}

	/**
	 * Queries the process identifier attached to this call. Unlike most methods here it starts at
	 * -1 rather than RET_FAIL. It leaves -1 in place on send failure, error reply, timeout and
	 * exception, so -1 is its failure result in synchronous mode.
	 */
	public int getProcessID() {
		int ret = -1;
		try {
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_CALL_GETPROCESSID);
			req.putParamField("CallID", String.valueOf(callID));
			if (SCPMANAGER.ctiEngine.sendMessage(req) == false) {
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "CALL",
						"getProcessID");
				SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
			} else {
				if (CTIConst.ASYNC_MODE == true) {
					ret = req.msgID;
				} else {
					if (WaitIt(60) == true) {
						int result = ctiRspMsg.getErrorType();
						if (result != 0) {
							setLastError(ctiRspMsg.getErrorCause(), "CALL",
									"getProcessID");
						} else {
							// The ProcessID field is parsed as a decimal int. A missing or
							// non-numeric value makes Integer.valueOf throw NumberFormatException,
							// and the catch below then leaves the result at -1.
							String pid = ctiRspMsg.getParamField("ProcessID");
							ret = Integer.valueOf(pid);
						}
					} else {
						setLastError(CTIMsgConst.EC_TIMEOUT, "CALL",
								"getProcessID");
						SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
					}
				}
			}
		} catch (Exception e) {
			SCPMANAGER.ctiLog.error("CALL", "getProcessID", e.toString());
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 设置当前放音文件目录
	 * 
	 * @param voxdir
	 *            放音目录
	 * @param isplay
	 * @return int 见<code>CTIConst</code>
	 */
	public int SetCurrentVoxDir(String voxdir, boolean isplay) {
		// Sends voxdir unchanged as VoxDir, together with the IsPlay flag. The rest follows the
		// shared send-and-wait sequence with a limit of 60 and yields RET_SUCC, RET_FAIL or the
		// asynchronous msgID.
		int ret = CTIConst.RET_FAIL;
		try {
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_CALL_SETCURRENTVOXDIR);
			req.putParamField("CallID", String.valueOf(callID));
			req.putParamField("VoxDir", voxdir);
			// Booleans are sent as the text "1" for true and "0" for false. Every boolean field
			// built in this class uses this encoding.
			if (isplay == true) {
				req.putParamField("IsPlay", "1");
			} else {
				req.putParamField("IsPlay", "0");
			}

			if (SCPMANAGER.ctiEngine.sendMessage(req) == false) {
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "CALL",
						"SetCurrentVoxDir");
				SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				ret = CTIConst.RET_FAIL;
			} else {
				if (CTIConst.ASYNC_MODE == true) {
					ret = req.msgID;
				} else {
					if (WaitIt(60) == true) {
						int result = ctiRspMsg.getErrorType();
						if (result != 0) {
							setLastError(ctiRspMsg.getErrorCause(), "CALL",
									"SetCurrentVoxDir");
							ret = CTIConst.RET_FAIL;
						} else {
							ret = CTIConst.RET_SUCC;
						}
					} else {
						setLastError(CTIMsgConst.EC_TIMEOUT, "CALL",
								"SetCurrentVoxDir");
						SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
						ret = CTIConst.RET_FAIL;
					}
				}
			}
		} catch (Exception e) {
			SCPMANAGER.ctiLog.error("CALL", "SetCurrentVoxDir", e.toString());
			e.printStackTrace();
			ret = CTIConst.RET_FAIL;
		}
		return ret;
	}

	/**
	 * 设置当前Fax目录
	 * 
	 * @param faxdir
	 *            Fax目录
	 * @param issendfax
	 * @return int 见:<code>CTIConst</code>
	 */
	public int SetCurrentFaxDir(String faxdir, boolean issendfax) {
		// Same exchange as SetCurrentVoxDir but under the fax-directory command, carrying FaxDir
		// and the IsSendFax flag. faxdir is passed to putParamField exactly as received.
		int ret = CTIConst.RET_FAIL;
		try {
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_CALL_SETCURRENTFAXDIR);
			req.putParamField("CallID", String.valueOf(callID));
			req.putParamField("FaxDir", faxdir);
			if (issendfax == true) {
				req.putParamField("IsSendFax", "1");
			} else {
				req.putParamField("IsSendFax", "0");
			}
			if (SCPMANAGER.ctiEngine.sendMessage(req) == false) {
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "CALL",
						"SetCurrentFaxDir");
				SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				ret = CTIConst.RET_FAIL;
			} else {
				if (CTIConst.ASYNC_MODE == true) {
					ret = req.msgID;
				} else {
					if (WaitIt(60) == true) {
						int result = ctiRspMsg.getErrorType();
						if (result != 0) {
							setLastError(ctiRspMsg.getErrorCause(), "CALL",
									"SetCurrentFaxDir");
							ret = CTIConst.RET_FAIL;
						} else {
							ret = CTIConst.RET_SUCC;
						}
					} else {
						setLastError(CTIMsgConst.EC_TIMEOUT, "CALL",
								"SetCurrentFaxDir");
						SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
						ret = CTIConst.RET_FAIL;
					}
				}
			}
		} catch (Exception e) {
			SCPMANAGER.ctiLog.error("CALL", "SetCurrentFaxDir", e.toString());
			e.printStackTrace();
			ret = CTIConst.RET_FAIL;
		}
		return ret;
	}

	/**
	 * 获取A号码
	 * 
	 * @param ano
	 * @return ano 见:<code>CTIConst</code>
	 */
	public int getAno(StringBuffer ano) {
		// Fetches the A number into the caller's buffer. The value is appended, not assigned, so a
		// buffer that already holds text ends up with both; an empty buffer yields just the
		// number. In asynchronous mode the buffer is left untouched.
		int ret = CTIConst.RET_FAIL;
		try {
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_CALL_GETANO);
			req.putParamField("CallID", String.valueOf(callID));
			if (SCPMANAGER.ctiEngine.sendMessage(req) == false) {
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "CALL", "getAno");
				SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				ret = CTIConst.RET_FAIL;
			} else {
				if (CTIConst.ASYNC_MODE == true) {
					ret = req.msgID;
				} else {
					if (WaitIt(60) == true) {
						int result = ctiRspMsg.getErrorType();
						if (result != 0) {
							setLastError(ctiRspMsg.getErrorCause(), "CALL",
									"getAno");
							ret = CTIConst.RET_FAIL;
						} else {
							// The Ano field is read only after an error-free reply. A null buffer
							// throws at the append, after the engine has already answered, and the
							// catch turns that into RET_FAIL.
							String anoValue = ctiRspMsg.getParamField("Ano");
							ano.append(anoValue);
							ret = CTIConst.RET_SUCC;
						}
					} else {
						setLastError(CTIMsgConst.EC_TIMEOUT, "CALL",
								"getAno");
						SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
						ret = CTIConst.RET_FAIL;
					}
				}
			}
		} catch (Exception e) {
			SCPMANAGER.ctiLog.error("CALL", "getAno", e.toString());
			e.printStackTrace();
			ret = CTIConst.RET_FAIL;
		}
		return ret;
	}

	/**
	 * 获取B号码
	 * 
	 * @param bno
	 * @return bno 见:<code>CTIConst</code>
	 */
	public int getBno(StringBuffer bno) {
		// Same as getAno for the B number, read from the Bno field and appended to bno. Nothing is
		// appended on any failure path or in asynchronous mode.
		int ret = CTIConst.RET_FAIL;
		try {
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_CALL_GETBNO);
			req.putParamField("CallID", String.valueOf(callID));
			if (SCPMANAGER.ctiEngine.sendMessage(req) == false) {
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "CALL", "getBno");
				SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				ret = CTIConst.RET_FAIL;
			} else {
				if (CTIConst.ASYNC_MODE == true) {
					ret = req.msgID;
				} else {
					if (WaitIt(60) == true) {
						int result = ctiRspMsg.getErrorType();
						if (result != 0) {
							setLastError(ctiRspMsg.getErrorCause(), "CALL",
									"getBno");
							ret = CTIConst.RET_FAIL;
						} else {
							String bnoValue = ctiRspMsg.getParamField("Bno");
							bno.append(bnoValue);
							ret = CTIConst.RET_SUCC;
						}
					} else {
						setLastError(CTIMsgConst.EC_TIMEOUT, "CALL",
								"getBno");
						SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
						ret = CTIConst.RET_FAIL;
					}
				}
			}
		} catch (Exception e) {
			SCPMANAGER.ctiLog.error("CALL", "getBno", e.toString());
			e.printStackTrace();
			ret = CTIConst.RET_FAIL;
		}
		return ret;
	}

	/**
	 * 获取摘机号码
	 * 
	 * @param dn
	 * @return dn 见:<code>CTIConst</code>
	 */
	public int getDN(StringBuffer dn) {
		// Fetches the DN field of the call by appending it to dn. It follows the getAno rules: the
		// value is added to the buffer rather than replacing it, and the buffer is untouched in
		// asynchronous mode or on failure.
		int ret = CTIConst.RET_FAIL;
		try {
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_CALL_GETDN);
			req.putParamField("CallID", String.valueOf(callID));
			if (SCPMANAGER.ctiEngine.sendMessage(req) == false) {
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "CALL", "getDN");
				SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				ret = CTIConst.RET_FAIL;
			} else {
				if (CTIConst.ASYNC_MODE == true) {
					ret = req.msgID;
				} else {
					if (WaitIt(60) == true) {
						int result = ctiRspMsg.getErrorType();
						if (result != 0) {
							setLastError(ctiRspMsg.getErrorCause(), "CALL",
									"getDN");
							ret = CTIConst.RET_FAIL;
						} else {
							String dnValue = ctiRspMsg.getParamField("DN");
							dn.append(dnValue);
							ret = CTIConst.RET_SUCC;
						}
					} else {
						setLastError(CTIMsgConst.EC_TIMEOUT, "CALL",
								"getDN");
						SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
						ret = CTIConst.RET_FAIL;
					}
				}
			}
		} catch (Exception e) {
			SCPMANAGER.ctiLog.error("CALL", "getDN", e.toString());
			e.printStackTrace();
			ret = CTIConst.RET_FAIL;
		}
		return ret;
	}

	/**
	 * 获取通话状态
	 * 
	 * @return int 见<code>CTIConst</code>
	 */
	public int getStatus() {
		// The status is the return value itself, parsed from the CallStatus field; a field of "3"
		// returns 3. Send failure, error reply, timeout and exceptions return RET_FAIL.
		int ret = CTIConst.RET_FAIL;
		try {
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_CALL_GETSTATUS);
			req.putParamField("CallID", String.valueOf(callID));
			if (SCPMANAGER.ctiEngine.sendMessage(req) == false) {
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "CALL",
						"getStatus");
				SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				ret = CTIConst.RET_FAIL;
			} else {
				if (CTIConst.ASYNC_MODE == true) {
					ret = req.msgID;
				} else {
					if (WaitIt(60) == true) {
						int result = ctiRspMsg.getErrorType();
						if (result != 0) {
							setLastError(ctiRspMsg.getErrorCause(), "CALL",
									"getStatus");
							ret = CTIConst.RET_FAIL;
						} else {
							String status = ctiRspMsg.getParamField("CallStatus");
							// A non-numeric or missing CallStatus makes Integer.valueOf throw
							// NumberFormatException, which the catch below turns into RET_FAIL.
							ret = Integer.valueOf(status);
						}
					} else {
						setLastError(CTIMsgConst.EC_TIMEOUT, "CALL",
								"getStatus");
						SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
						ret = CTIConst.RET_FAIL;
					}
				}
			}
		} catch (Exception e) {
			SCPMANAGER.ctiLog.error("CALL", "getStatus", e.toString());
			e.printStackTrace();
			ret = CTIConst.RET_FAIL;
		}
		return ret;
	}

	/**
	 * 获取通话发生时间
	 * 
	 * @param occurtime
	 * @return int 见:<code>CTIConst</code>
	 */
	public int getOccurTime(Date occurtime) {
		// Writes the call's occurrence time into the caller's Date through setTime, so the same
		// Date object is changed in place rather than a new one being returned.
		int ret = CTIConst.RET_FAIL;
		try {
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_CALL_GETOCCURTIME);
			req.putParamField("CallID", String.valueOf(callID));
			if (SCPMANAGER.ctiEngine.sendMessage(req) == false) {
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "CALL",
						"getOccurTime");
				SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				ret = CTIConst.RET_FAIL;
			} else {
				if (CTIConst.ASYNC_MODE == true) {
					ret = req.msgID;
				} else {
					if (WaitIt(60) == true) {
						int result = ctiRspMsg.getErrorType();
						if (result != 0) {
							setLastError(ctiRspMsg.getErrorCause(), "CALL",
									"getOccurTime");
							ret = CTIConst.RET_FAIL;
						} else {
							String occurTimeStr = ctiRspMsg
									.getParamField("OccurTime");
							// The OccurTime text is parsed with the pattern of year-month-day
							// followed by 24-hour time with seconds. A new formatter is made on
							// every call, and it interprets the text in the JVM's default time
							// zone.
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							// A parse failure, a missing field or a null Date all throw inside
							// this inner try and are swallowed. The method still returns RET_SUCC
							// whether or not the Date was updated.
							try {
								occurtime.setTime(sdf.parse(occurTimeStr).getTime());
							} catch (Exception se) {
								// 解析失败时保留原值
							}
							ret = CTIConst.RET_SUCC;
						}
					} else {
						setLastError(CTIMsgConst.EC_TIMEOUT, "CALL",
								"getOccurTime");
						SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
						ret = CTIConst.RET_FAIL;
					}
				}
			}
		} catch (Exception e) {
			SCPMANAGER.ctiLog.error("CALL", "getOccurTime", e.toString());
			e.printStackTrace();
			ret = CTIConst.RET_FAIL;
		}

		return ret;

	}

	/**
	 * 设置通话的某个参数，参数名、参数值均为字符串
	 * 
	 * @param ParamName
	 *            参数名
	 * @param ParamValue
	 *            参数值
	 * @return int 见:<code>CTIConst</code>
	 */
	public int setParam(String ParamName, String ParamValue) {
		// Stores a named string parameter on the call at the engine. The name and value go out as
		// ParamName and ParamValue without any check here, and the result is RET_SUCC, RET_FAIL or
		// the asynchronous msgID.
		int ret = CTIConst.RET_FAIL;
		try {
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_CALL_SETPARAM);
			req.putParamField("CallID", String.valueOf(callID));
			req.putParamField("ParamName", ParamName);
			req.putParamField("ParamValue", ParamValue);
			if (SCPMANAGER.ctiEngine.sendMessage(req) == false) {
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "CALL",
						"setParam");
				SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				ret = CTIConst.RET_FAIL;
			} else {
				if (CTIConst.ASYNC_MODE == true) {
					ret = req.msgID;
				} else {
					if (WaitIt(60) == true) {
						int result = ctiRspMsg.getErrorType();
						if (result != 0) {
							setLastError(ctiRspMsg.getErrorCause(), "CALL",
									"setParam");
							ret = CTIConst.RET_FAIL;
						} else {
							ret = CTIConst.RET_SUCC;
						}
					} else {
						setLastError(CTIMsgConst.EC_TIMEOUT, "CALL",
								"setParam");
						SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
						ret = CTIConst.RET_FAIL;
					}
				}
			}
		} catch (Exception e) {
			SCPMANAGER.ctiLog.error("CALL", "setParam", e.toString());
			e.printStackTrace();
			ret = CTIConst.RET_FAIL;
		}
		return ret;
	}

	/**
	 * 获取通话的某个参数项的值，参数项名、参数值均为字符串.
	 * 
	 * @param ParamName
	 *            参数项名
	 * @param ParamValue
	 *            参数值
	 * @return int 见:<code>CTIConst</code>
	 */
	public int getParam(String ParamName, StringBuffer ParamValue) {
		// Reads the value of the named parameter from the reply's ParamValue field and appends it
		// to the caller's buffer. Here ParamValue is an output buffer, while in setParam the same
		// name is an input string.
		int ret = CTIConst.RET_FAIL;
		try {
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_CALL_GETPARAM);
			req.putParamField("CallID", String.valueOf(callID));
			req.putParamField("ParamName", ParamName);
			if (SCPMANAGER.ctiEngine.sendMessage(req) == false) {
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "CALL",
						"getParam");
				SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				ret = CTIConst.RET_FAIL;
			} else {
				if (CTIConst.ASYNC_MODE == true) {
					ret = req.msgID;
				} else {
					if (WaitIt(60) == true) {
						int result = ctiRspMsg.getErrorType();
						if (result != 0) {
							setLastError(ctiRspMsg.getErrorCause(), "CALL",
									"getParam");
							ret = CTIConst.RET_FAIL;
						} else {
							String value = ctiRspMsg.getParamField("ParamValue");
							ParamValue.append(value);
							ret = CTIConst.RET_SUCC;
						}
					} else {
						setLastError(CTIMsgConst.EC_TIMEOUT, "CALL",
								"getParam");
						SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
						ret = CTIConst.RET_FAIL;
					}
				}
			}
		} catch (Exception e) {
			SCPMANAGER.ctiLog.error("CALL", "getParam", e.toString());
			e.printStackTrace();
			ret = CTIConst.RET_FAIL;
		}
		return ret;
	}

	/**
	 * 停止某个当前正在进行播放、录音等语音操作，其一般工作流程为： 1 调用播放、录音接口，记录返回的TaskID
	 * 2 需要停止时，调用该接口
	 * 
	 * @param TaskID
	 *            任务标识
	 * @return int 见:<code>CTIConst</code>
	 */
	public int stopOP(int TaskID) {
		// Stops the operation identified by TaskID, sent as decimal text alongside CallID. play,
		// ttsPlay, record, recordEx and receiveFsk return such a TaskID in synchronous mode.
		int ret = CTIConst.RET_FAIL;
		try {
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_CALL_STOPOP);
			req.putParamField("CallID", String.valueOf(callID));
			req.putParamField("TaskID", String.valueOf(TaskID));
			if (SCPMANAGER.ctiEngine.sendMessage(req) == false) {
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "CALL", "stopOP");
				SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				ret = CTIConst.RET_FAIL;
			} else {
				if (CTIConst.ASYNC_MODE == true) {
					ret = req.msgID;
				} else {
					if (WaitIt(60) == true) {
						int result = ctiRspMsg.getErrorType();
						if (result != 0) {
							setLastError(ctiRspMsg.getErrorCause(), "CALL",
									"stopOP");
							ret = CTIConst.RET_FAIL;
						} else {
							ret = CTIConst.RET_SUCC;
						}
					} else {
						setLastError(CTIMsgConst.EC_TIMEOUT, "CALL",
								"stopOP");
						SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
						ret = CTIConst.RET_FAIL;
					}
				}
			}
		} catch (Exception e) {
			SCPMANAGER.ctiLog.error("CALL", "stopOP", e.toString());
			e.printStackTrace();
			ret = CTIConst.RET_FAIL;
		}
		return ret;
	}

	/**
	 * 将通话转接到某个地方或者技能
	 * 
	 * @param DN
	 *            转接Queueing/DN
	 * @param SkillIndex
	 *            技能索引号
	 * @param UUD
	 * @return int 异步模式返回任务标志; 同步模式返回:<code>CTIConst</code>
	 */
	public int forward(String DN, int SkillIndex, String UUD) {
		// Transfers the call. The target DN goes out as CalledDN, the skill index as decimal
		// ForwardSkillIndex, and UUD is passed through unchanged. Only the reply's error type is
		// checked; no reply field is read.
		int ret = CTIConst.RET_FAIL;
		try {
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_CALL_FORWARD);
			req.putParamField("CallID", String.valueOf(callID));
			req.putParamField("CalledDN", DN);
			req.putParamField("ForwardSkillIndex", String.valueOf(SkillIndex));
			req.putParamField("UUD", UUD);

			if (SCPMANAGER.ctiEngine.sendMessage(req) == false) {
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "CALL", "forward");
				SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				ret = CTIConst.RET_FAIL;
			} else {
				if (CTIConst.ASYNC_MODE == true) {
					ret = req.msgID;
				} else {
					if (WaitIt(60) == true) {
						int result = ctiRspMsg.getErrorType();
						if (result != 0) {
							setLastError(ctiRspMsg.getErrorCause(), "CALL",
									"forward");
							ret = CTIConst.RET_FAIL;
						} else {
							ret = CTIConst.RET_SUCC;
						}
					} else {
						setLastError(CTIMsgConst.EC_TIMEOUT, "CALL",
								"forward");
						SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
						ret = CTIConst.RET_FAIL;
					}
				}
			}
		} catch (Exception e) {
			SCPMANAGER.ctiLog.error("CALL", "forward", e.toString());
			e.printStackTrace();
			ret = CTIConst.RET_FAIL;
		}
		return ret;
	}

	/**
	 * 将通话转接到某个地方或者技能、可以增加优先级、可以播放放音文件、相关返回信息。
	 * 
	 * @param DN
	 *            转接Queueing/DN
	 * @param SkillIndex
	 *            技能索引号
	 * @param UUD
	 * @param priority
	 * @param preferredAgentID
	 * @param failOnAllBusy
	 * @param voxFileName
	 * @param agentCount
	 * @param queueLen
	 * @return int 异步模式返回任务标志; 同步模式返回:<code>CTIConst</code>
	 */
	public int forwardEx(String DN, int SkillIndex, String UUD, int priority,
			int preferredAgentID, boolean failOnAllBusy, String voxFileName,
			CTInteger agentCount, CTInteger queueLen) {
		// Extended transfer that adds to the fields forward sends: priority under the key Priorty,
		// the preferred agent, the FailOnAllBusy flag and a prompt file name. The two CTInteger
		// arguments are optional outputs.
		int ret = CTIConst.RET_FAIL;
		try {
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_CALL_FORWARDEX);
			req.putParamField("CallID", String.valueOf(callID));
			req.putParamField("CalledDN", DN);
			req.putParamField("ForwardSkillIndex", String.valueOf(SkillIndex));
			req.putParamField("UUD", UUD);
			req.putParamField("Priorty", String.valueOf(priority));
			req.putParamField("PreferredAgentID",
					String.valueOf(preferredAgentID));
			if (failOnAllBusy == true) {
				req.putParamField("FailOnAllBusy", "1");
			} else {
				req.putParamField("FailOnAllBusy", "0");
			}
			req.putParamField("VoxFileName", voxFileName);

			if (SCPMANAGER.ctiEngine.sendMessage(req) == false) {
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "CALL",
						"forwardEx");
				SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				ret = CTIConst.RET_FAIL;
			} else {
				if (CTIConst.ASYNC_MODE == true) {
					ret = req.msgID;
				} else {
					if (WaitIt(60) == true) {
						int result = ctiRspMsg.getErrorType();
						if (result != 0) {
							// AgentCount and QueueLen are read only when the reply carries an
							// error. An error-free reply returns RET_SUCC and leaves both counters
							// unchanged.
							setLastError(ctiRspMsg.getErrorCause(), "CALL",
									"forwardEx");
							String agcon = ctiRspMsg
									.getParamField("AgentCount");
							String qulen = ctiRspMsg.getParamField("QueueLen");
							// Each counter is skipped when null. If AgentCount is not numeric, the
							// exception is thrown before queueLen is set, and the catch still
							// yields RET_FAIL.
							if (agentCount != null) {
								agentCount.setValue(Integer.valueOf(agcon));
							}
							if (queueLen != null) {
								queueLen.setValue(Integer.valueOf(qulen));
							}
							ret = CTIConst.RET_FAIL;
						} else {
							ret = CTIConst.RET_SUCC;
						}
					} else {
						setLastError(CTIMsgConst.EC_TIMEOUT, "CALL",
								"forwardEx");
						SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
						ret = CTIConst.RET_FAIL;
					}
				}
			}
		} catch (Exception e) {
			SCPMANAGER.ctiLog.error("CALL", "forwardEx", e.toString());
			e.printStackTrace();
			ret = CTIConst.RET_FAIL;
		}
		return ret;
	}

	/**
	 * TTS合成放音接口
	 * 
	 * @param ifplayloop
	 *            是否循环放音
	 * @param asyncmode
	 *            是否异步放音
	 * @param text
	 *            需要合成放音的文本
	 * @return 异步模式返回任务标志; 同步模式返回:<code>CTIConst</code>
	 */
	public int ttsPlay(boolean ifplayloop, boolean asyncmode, String text) {
		// Asks the engine to synthesize and play text, marked by IsTTS "1". The asyncmode argument
		// only fills the request's AsyncMode field; whether this method itself waits is decided by
		// CTIConst.ASYNC_MODE.
		int ret = CTIConst.RET_FAIL;
		try {
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_CALL_TTSPLAY);
			req.putParamField("CallID", String.valueOf(callID));
			req.putParamField("IsTTS", "1");
			if (ifplayloop == true) {
				req.putParamField("IfPlayLoop", "1");
			} else {
				req.putParamField("IfPlayLoop", "0");
			}
			if (asyncmode == true) {
				req.putParamField("AsyncMode", "1");
			} else {
				req.putParamField("AsyncMode", "0");
			}
			// TimeOut and TrCount are fixed at "-1", TerminateChars is empty and MaxDigits is "0".
			// The play-and-receive methods send these same fields with caller-supplied values.
			req.putParamField("TimeOut", "-1");
			req.putParamField("PlayContent", text);
			req.putParamField("TrCount", "-1");
			req.putParamField("TerminateChars", "");
			req.putParamField("MaxDigits", "0");
			if (SCPMANAGER.ctiEngine.sendMessage(req) == false) {
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "CALL", "ttsPlay");
				SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				ret = CTIConst.RET_FAIL;
			} else {
				if (CTIConst.ASYNC_MODE == true) {
					ret = req.msgID;
				} else {
					// The wait limit is 600, ten times the 60 used by simple queries. On success
					// the reply's TaskID becomes the return value: a TaskID of "15" returns 15,
					// which can later be passed to stopOP.
					if (WaitIt(600) == true) {
						int result = ctiRspMsg.getErrorType();
						if (result != 0) {
							setLastError(ctiRspMsg.getErrorCause(), "CALL",
									"ttsPlay");
							ret = CTIConst.RET_FAIL;
						} else {
							String tid = ctiRspMsg.getParamField("TaskID");
							ret = Integer.valueOf(tid);
						}
					} else {
						setLastError(CTIMsgConst.EC_TIMEOUT, "CALL",
								"ttsPlay");
						SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
						ret = CTIConst.RET_FAIL;
					}
				}
			}
		} catch (Exception e) {
			SCPMANAGER.ctiLog.error("CALL", "ttsPlay", e.toString());
			e.printStackTrace();
			ret = CTIConst.RET_FAIL;
		}

		return ret;
	}

	/**
	 * 放音接口
	 * 
	 * @param ifplayloop
	 *            是否循环放音
	 * @param asyncmode
	 *            是否异步放音
	 * @param playfiles
	 *            需要放音的文件
	 * @return 异步模式返回任务标志; 同步模式返回:<code>CTIConst</code>
	 */
	public int play(boolean ifplayloop, boolean asyncmode, String playfiles) {
		// Plays prompt files instead of text. It sends the same request as ttsPlay, with IsTTS "0"
		// and playfiles as PlayContent.
		int ret = CTIConst.RET_FAIL;
		try {
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_CALL_PLAY);
			req.putParamField("CallID", String.valueOf(callID));
			req.putParamField("IsTTS", "0");
			if (ifplayloop == true) {
				req.putParamField("IfPlayLoop", "1");
			} else {
				req.putParamField("IfPlayLoop", "0");
			}
			if (asyncmode == true) {
				req.putParamField("AsyncMode", "1");
			} else {
				req.putParamField("AsyncMode", "0");
			}
			req.putParamField("TimeOut", "-1");
			req.putParamField("PlayContent", playfiles);
			req.putParamField("TrCount", "-1");
			req.putParamField("TerminateChars", "");
			req.putParamField("MaxDigits", "0");

			if (SCPMANAGER.ctiEngine.sendMessage(req) == false) {
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "CALL", "play");
				SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				ret = CTIConst.RET_FAIL;
			} else {
				if (CTIConst.ASYNC_MODE == true) {
					ret = req.msgID;
				} else {
					// Waits with a limit of 3600, the largest in this class and shared with
					// sendFax and receiveFax. The reply's TaskID is parsed and returned, and a
					// non-numeric value ends in RET_FAIL through the catch.
					if (WaitIt(3600) == true) {
						int result = ctiRspMsg.getErrorType();
						if (result != 0) {
							setLastError(ctiRspMsg.getErrorCause(), "CALL",
									"play");
							ret = CTIConst.RET_FAIL;
						} else {
							String tid = ctiRspMsg.getParamField("TaskID");
							ret = Integer.valueOf(tid);
						}
					} else {
						setLastError(CTIMsgConst.EC_TIMEOUT, "CALL", "play");
						SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
						ret = CTIConst.RET_FAIL;
					}
				}
			}
		} catch (Exception e) {
			SCPMANAGER.ctiLog.error("CALL", "play", e.toString());
			e.printStackTrace();
			ret = CTIConst.RET_FAIL;
		}

		return ret;
	}

	/**
	 * TTS合成放音并接收DTMF
	 * 
	 * @param ifplayloop
	 *            是否循环放音
	 * @param text
	 *            需要放音的文本
	 * @param maxdigits
	 *            最多接收的DTMF位数
	 * @param terminatedchars
	 *            终止dtmf输入
	 * @param lastterminatechar
	 *            出现的最后一个终止符
	 * @param timeout
	 *            超时
	 * @param digits
	 *            用户输入的DTMF字串
	 * @return 异步模式返回任务标志; 同步模式返回:<code>CTIConst</code>
	 */
	public int ttsPlayReceiveDTMF(boolean ifplayloop, String text,
			int maxdigits, String terminatedchars,
			StringBuffer lastterminatechar, int timeout, StringBuffer digits) {
		// Plays synthesized text and collects keypad digits in one request. AsyncMode is sent as
		// "0" in this method, unlike ttsPlay. The caller's timeout, terminate characters and digit
		// limit replace the fixed values ttsPlay sends.
		int ret = CTIConst.RET_FAIL;
		try {
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_CALL_TTSPLAYRECEIVEDTMF);
			req.putParamField("CallID", String.valueOf(callID));
			req.putParamField("IsTTS", "1");
			if (ifplayloop == true) {
				req.putParamField("IfPlayLoop", "1");
			} else {
				req.putParamField("IfPlayLoop", "0");
			}
			req.putParamField("AsyncMode", "0");
			req.putParamField("TimeOut", String.valueOf(timeout));
			req.putParamField("PlayContent", text);
			req.putParamField("TrCount", "-1");
			req.putParamField("TerminateChars", terminatedchars);
			req.putParamField("MaxDigits", String.valueOf(maxdigits));

			if (SCPMANAGER.ctiEngine.sendMessage(req) == false) {
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "CALL",
						"ttsPlayReceiveDTMF");
				SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				ret = CTIConst.RET_FAIL;
			} else {
				if (CTIConst.ASYNC_MODE == true) {
					ret = req.msgID;
				} else {
					if (WaitIt(600) == true) {
						int result = ctiRspMsg.getErrorType();
						if (result != 0) {
							setLastError(ctiRspMsg.getErrorCause(), "CALL",
									"ttsPlayReceiveDTMF");
							ret = CTIConst.RET_FAIL;
						} else {
							// Both outputs are appended: LastTerminateChar to lastterminatechar
							// and ReceivedDigits to digits. A reply with "1234" and "#" appends
							// those texts. The return is RET_SUCC, not a TaskID.
							String lstchar = ctiRspMsg
									.getParamField("LastTerminateChar");
							lastterminatechar.append(lstchar);
							String rcvdigits = ctiRspMsg
									.getParamField("ReceivedDigits");
							digits.append(rcvdigits);
							ret = CTIConst.RET_SUCC;
						}
					} else {
						setLastError(CTIMsgConst.EC_TIMEOUT, "CALL",
								"ttsPlayReceiveDTMF");
						SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
						ret = CTIConst.RET_FAIL;
					}
				}
			}
		} catch (Exception e) {
			SCPMANAGER.ctiLog.error("CALL", "ttsPlayReceiveDTMF", e.toString());
			e.printStackTrace();
			ret = CTIConst.RET_FAIL;
		}
		return ret;
	}

	/**
	 * 放音并接收DTMF
	 * 
	 * @param ifplayloop
	 *            是否循环放音
	 * @param playfiles
	 *            需要放音的文件
	 * @param maxdigits
	 *            最多接收的DTMF位数
	 * @param terminatedchars
	 *            终止dtmf输入
	 * @param lastterminatechar
	 *            出现的最后一个终止符
	 * @param timeout
	 *            超时
	 * @param digits
	 *            用户输入的DTMF字串
	 * @return 异步模式返回任务标志; 同步模式返回:<code>CTIConst</code>
	 */
	public int playReceiveDTMF(boolean ifplayloop, String playfiles,
			int maxdigits, String terminatedchars,
			StringBuffer lastterminatechar, int timeout, StringBuffer digits) {
		// File-based counterpart of ttsPlayReceiveDTMF. The fields are the same except IsTTS "0"
		// and playfiles as PlayContent, with the same wait limit of 600 and the same two appended
		// outputs.
		int ret = CTIConst.RET_FAIL;
		try {
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_CALL_PLAYRECEIVEDTMF);
			req.putParamField("CallID", String.valueOf(callID));
			req.putParamField("IsTTS", "0");
			if (ifplayloop == true) {
				req.putParamField("IfPlayLoop", "1");
			} else {
				req.putParamField("IfPlayLoop", "0");
			}
			req.putParamField("AsyncMode", "0");
			req.putParamField("TimeOut", String.valueOf(timeout));
			req.putParamField("PlayContent", playfiles);
			req.putParamField("TrCount", "-1");
			req.putParamField("TerminateChars", terminatedchars);
			req.putParamField("MaxDigits", String.valueOf(maxdigits));

			if (SCPMANAGER.ctiEngine.sendMessage(req) == false) {
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "CALL",
						"playReceiveDTMF");
				SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				ret = CTIConst.RET_FAIL;
			} else {
				if (CTIConst.ASYNC_MODE == true) {
					ret = req.msgID;
				} else {
					if (WaitIt(600) == true) {
						int result = ctiRspMsg.getErrorType();
						if (result != 0) {
							setLastError(ctiRspMsg.getErrorCause(), "CALL",
									"playReceiveDTMF");
							ret = CTIConst.RET_FAIL;
						} else {
							String lstchar = ctiRspMsg
									.getParamField("LastTerminateChar");
							// lastterminatechar is written before digits. If digits is null, the
							// first buffer has already changed by the time the exception turns the
							// result into RET_FAIL.
							lastterminatechar.append(lstchar);
							String rcvdigits = ctiRspMsg
									.getParamField("ReceivedDigits");
							digits.append(rcvdigits);
							ret = CTIConst.RET_SUCC;
						}
					} else {
						setLastError(CTIMsgConst.EC_TIMEOUT, "CALL",
								"playReceiveDTMF");
						SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
						ret = CTIConst.RET_FAIL;
					}
				}
			}
		} catch (Exception e) {
			SCPMANAGER.ctiLog.error("CALL", "playReceiveDTMF", e.toString());
			e.printStackTrace();
			ret = CTIConst.RET_FAIL;
		}
		return ret;
	}

	/**
	 * 接收DTMF
	 * 
	 * @param maxdigits
	 *            最多接收的DTMF位数
	 * @param terminatedchars
	 *            终止dtmf输入
	 * @param lastterminatechar
	 *            出现的最后一个终止符
	 * @param timeout
	 *            超时
	 * @param digits
	 *            用户输入的DTMF字串
	 * @return 异步模式返回任务标志; 同步模式返回:<code>CTIConst</code>
	 */
	public int receiveDTMF(int maxdigits, String terminatedchars,
			StringBuffer lastterminatechar, int timeout, StringBuffer digits) {
		// Collects digits without playing anything, sending only TerminateChars, MaxDigits and
		// TimeOut with CallID. The timeout argument is forwarded to the engine, while the local
		// wait limit stays at 600 whatever its value.
		int ret = CTIConst.RET_FAIL;
		try {
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_CALL_RECEIVEDTMF);
			req.putParamField("CallID", String.valueOf(callID));
			req.putParamField("TerminateChars", terminatedchars);
			req.putParamField("MaxDigits", String.valueOf(maxdigits));
			req.putParamField("TimeOut", String.valueOf(timeout));
			if (SCPMANAGER.ctiEngine.sendMessage(req) == false) {
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "CALL",
						"receiveDTMF");
				SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				ret = CTIConst.RET_FAIL;
			} else {
				if (CTIConst.ASYNC_MODE == true) {
					ret = req.msgID;
				} else {
					if (WaitIt(600) == true) {
						int result = ctiRspMsg.getErrorType();
						if (result != 0) {
							setLastError(ctiRspMsg.getErrorCause(), "CALL",
									"receiveDTMF");
							ret = CTIConst.RET_FAIL;
						} else {
							String lstchar = ctiRspMsg
									.getParamField("LastTerminateChar");
							lastterminatechar.append(lstchar);
							String rcvdigits = ctiRspMsg
									.getParamField("ReceivedDigits");
							digits.append(rcvdigits);
							ret = CTIConst.RET_SUCC;
						}
					} else {
						setLastError(CTIMsgConst.EC_TIMEOUT, "CALL",
								"receiveDTMF");
						SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
						ret = CTIConst.RET_FAIL;
					}
				}
			}
		} catch (Exception e) {
			SCPMANAGER.ctiLog.error("CALL", "receiveDTMF", e.toString());
			e.printStackTrace();
			ret = CTIConst.RET_FAIL;
		}
		return ret;
	}

	/**
	 * 录音接口
	 * 
	 * @param asynmode
	 *            是否异步录音
	 * @param filename
	 *            录音文件名
	 * @param maxrecordtime
	 *            最大录音时间
	 * @param terminatedchar
	 *            终止符
	 * @return 异步模式返回任务标志; 同步模式返回任务标识或:<code>CTIConst</code>
	 */
	public int record(boolean asynmode, String filename, int maxrecordtime,
			char terminatedchar) {
		// Records the call into filename. The local wait limit is derived from the recording limit
		// as maxrecordtime + 60, so 120 gives WaitIt(180).
		int ret = CTIConst.RET_FAIL;
		try {
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_CALL_RECORD);
			req.putParamField("CallID", String.valueOf(callID));
			req.putParamField("FileName", filename);
			req.putParamField("MaxRecordTime", String.valueOf(maxrecordtime));

			// 终止符以字符编码值发送
			int ch = terminatedchar;
			// The terminate character's code goes out in decimal, not the character itself: '#' is
			// sent as "35" and '0' as "48".
			req.putParamField("TerminateChar", String.valueOf(ch));
			if (asynmode == true) {
				req.putParamField("AsyncMode", "1");
			} else {
				req.putParamField("AsyncMode", "0");
			}
			// RecMode is fixed at "0"; recordEx sends the same request with the mode supplied by
			// the caller.
			req.putParamField("RecMode", "0");
			if (SCPMANAGER.ctiEngine.sendMessage(req) == false) {
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "CALL", "record");
				SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				ret = CTIConst.RET_FAIL;
			} else {
				if (CTIConst.ASYNC_MODE == true) {
					ret = req.msgID;
				} else {
					if (WaitIt(maxrecordtime + 60) == true) {
						int result = ctiRspMsg.getErrorType();
						if (result != 0) {
							setLastError(ctiRspMsg.getErrorCause(), "CALL",
									"record");
							ret = CTIConst.RET_FAIL;
						} else {
							String tid = ctiRspMsg.getParamField("TaskID");
							// A successful reply returns the TaskID, which is the identifier
							// stopOP expects.
							ret = Integer.valueOf(tid);
						}
					} else {
						setLastError(CTIMsgConst.EC_TIMEOUT, "CALL",
								"record");
						SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
						ret = CTIConst.RET_FAIL;
					}
				}
			}
		} catch (Exception e) {
			SCPMANAGER.ctiLog.error("CALL", "record", e.toString());
			e.printStackTrace();
			ret = CTIConst.RET_FAIL;
		}
		return ret;
	}

	/**
	 * 录音接口
	 * 
	 * @param asynmode
	 *            是否异步录音
	 * @param filename
	 *            录音文件名
	 * @param maxrecordtime
	 *            最大录音时间
	 * @param terminatedchar
	 *            终止符
	 * @param recMode
	 *            录音模式
	 * @return 异步模式返回任务标志; 同步模式返回任务标识或:<code>CTIConst</code>
	 */
	public int recordEx(boolean asynmode, String filename, int maxrecordtime,
			char terminatedchar, int recMode) {
		// Uses the same CMD_CALL_RECORD command as record and differs only in sending recMode as
		// decimal text. The wait limit, the TaskID return and the terminate-character encoding are
		// unchanged.
		int ret = CTIConst.RET_FAIL;
		try {
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_CALL_RECORD);
			req.putParamField("CallID", String.valueOf(callID));
			req.putParamField("FileName", filename);
			req.putParamField("MaxRecordTime", String.valueOf(maxrecordtime));

			// 终止符以字符编码值发送
			int ch = terminatedchar;
			req.putParamField("TerminateChar", String.valueOf(ch));
			if (asynmode == true) {
				req.putParamField("AsyncMode", "1");
			} else {
				req.putParamField("AsyncMode", "0");
			}
			req.putParamField("RecMode", String.valueOf(recMode));
			if (SCPMANAGER.ctiEngine.sendMessage(req) == false) {
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "CALL",
						"recordEx");
				SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				ret = CTIConst.RET_FAIL;
			} else {
				if (CTIConst.ASYNC_MODE == true) {
					ret = req.msgID;
				} else {
					if (WaitIt(maxrecordtime + 60) == true) {
						int result = ctiRspMsg.getErrorType();
						if (result != 0) {
							setLastError(ctiRspMsg.getErrorCause(), "CALL",
									"recordEx");
							ret = CTIConst.RET_FAIL;
						} else {
							String tid = ctiRspMsg.getParamField("TaskID");
							ret = Integer.valueOf(tid);
						}
					} else {
						setLastError(CTIMsgConst.EC_TIMEOUT, "CALL",
								"recordEx");
						SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
						ret = CTIConst.RET_FAIL;
					}
				}
			}
		} catch (Exception e) {
			SCPMANAGER.ctiLog.error("CALL", "recordEx", e.toString());
			e.printStackTrace();
			ret = CTIConst.RET_FAIL;
		}
		return ret;
	}

	/**
	 * 发送传真接口
	 * 
	 * @param filename
	 * @param faxfmt
	 * @return 异步模式返回任务标志; 同步模式返回:<code>CTIConst</code>
	 */
	public int sendFax(String filename, int faxfmt) {
		// Sends the file as a fax, with faxfmt as decimal FaxFormat. The wait limit of 3600
		// matches play, but success returns RET_SUCC rather than a task id.
		int ret = CTIConst.RET_FAIL;
		try {
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_CALL_SENDFAX);
			req.putParamField("CallID", String.valueOf(callID));
			req.putParamField("FileName", filename);
			req.putParamField("FaxFormat", String.valueOf(faxfmt));
			if (SCPMANAGER.ctiEngine.sendMessage(req) == false) {
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "CALL", "sendFax");
				SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				ret = CTIConst.RET_FAIL;
			} else {
				if (CTIConst.ASYNC_MODE == true) {
					ret = req.msgID;
				} else {
					if (WaitIt(3600) == true) {
						int result = ctiRspMsg.getErrorType();
						if (result != 0) {
							setLastError(ctiRspMsg.getErrorCause(), "CALL",
									"sendFax");
							ret = CTIConst.RET_FAIL;
						} else {
							ret = CTIConst.RET_SUCC;
						}
					} else {
						setLastError(CTIMsgConst.EC_TIMEOUT, "CALL",
								"sendFax");
						SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
						ret = CTIConst.RET_FAIL;
					}
				}
			}
		} catch (Exception e) {
			SCPMANAGER.ctiLog.error("CALL", "sendFax", e.toString());
			e.printStackTrace();
			ret = CTIConst.RET_FAIL;
		}
		return ret;
	}

	/**
	 * 接收传真接口
	 * 
	 * @param filename
	 * @return 异步模式返回任务标志; 同步模式返回:<code>CTIConst</code>
	 */
	public int receiveFax(String filename) {
		// Receives a fax into filename, sending only FileName with CallID. The result is RET_SUCC
		// or RET_FAIL after a wait of up to 3600, or the msgID in asynchronous mode.
		int ret = CTIConst.RET_FAIL;
		try {
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_CALL_RECEIVEFAX);
			req.putParamField("CallID", String.valueOf(callID));
			req.putParamField("FileName", filename);
			if (SCPMANAGER.ctiEngine.sendMessage(req) == false) {
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "CALL",
						"receiveFax");
				SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				ret = CTIConst.RET_FAIL;
			} else {
				if (CTIConst.ASYNC_MODE == true) {
					ret = req.msgID;
				} else {
					if (WaitIt(3600) == true) {
						int result = ctiRspMsg.getErrorType();
						if (result != 0) {
							setLastError(ctiRspMsg.getErrorCause(), "CALL",
									"receiveFax");
							ret = CTIConst.RET_FAIL;
						} else {
							ret = CTIConst.RET_SUCC;
						}
					} else {
						setLastError(CTIMsgConst.EC_TIMEOUT, "CALL",
								"receiveFax");
						SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
						ret = CTIConst.RET_FAIL;
					}
				}
			}
		} catch (Exception e) {
			SCPMANAGER.ctiLog.error("CALL", "receiveFax", e.toString());
			e.printStackTrace();
			ret = CTIConst.RET_FAIL;
		}

		return ret;
	}

	/**
	 * 应答接口
	 * 
	 * @return int 见:<code>CTIConst</code>
	 */
	public int answer() {
		// Answers the call. No field beyond CallID is sent and no reply field is read, so the
		// result only reports whether the engine accepted the command.
		int ret = CTIConst.RET_FAIL;
		try {
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_CALL_ANSWER);
			req.putParamField("CallID", String.valueOf(callID));
			if (SCPMANAGER.ctiEngine.sendMessage(req) == false) {
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "CALL", "answer");
				SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				ret = CTIConst.RET_FAIL;
			} else {
				if (CTIConst.ASYNC_MODE == true) {
					ret = req.msgID;
				} else {
					if (WaitIt(60) == true) {
						int result = ctiRspMsg.getErrorType();
						if (result != 0) {
							setLastError(ctiRspMsg.getErrorCause(), "CALL",
									"answer");
							ret = CTIConst.RET_FAIL;
						} else {
							ret = CTIConst.RET_SUCC;
						}
					} else {
						setLastError(CTIMsgConst.EC_TIMEOUT, "CALL",
								"answer");
						SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
						ret = CTIConst.RET_FAIL;
					}
				}
			}
		} catch (Exception e) {
			SCPMANAGER.ctiLog.error("CALL", "answer", e.toString());
			e.printStackTrace();
			ret = CTIConst.RET_FAIL;
		}
		return ret;
	}

	/**
	 * 挂机命令接口
	 * 
	 * @return int 见:<code>CTIConst</code>
	 */
	public int onHook() {
		// Hangs up the call. Like answer, it sends only CallID and checks only the reply's error
		// type. The CALL object and its callID stay unchanged afterwards, so a later command still
		// names the same identifier.
		int ret = CTIConst.RET_FAIL;
		try {
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_CALL_ONHOOK);
			req.putParamField("CallID", String.valueOf(callID));
			if (SCPMANAGER.ctiEngine.sendMessage(req) == false) {
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "CALL", "onHook");
				SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				ret = CTIConst.RET_FAIL;
			} else {
				if (CTIConst.ASYNC_MODE == true) {
					ret = req.msgID;
				} else {
					if (WaitIt(60) == true) {
						int result = ctiRspMsg.getErrorType();
						if (result != 0) {
							setLastError(ctiRspMsg.getErrorCause(), "CALL",
									"onHook");
							ret = CTIConst.RET_FAIL;
						} else {
							ret = CTIConst.RET_SUCC;
						}
					} else {
						setLastError(CTIMsgConst.EC_TIMEOUT, "CALL",
								"onHook");
						SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
						ret = CTIConst.RET_FAIL;
					}
				}
			}
		} catch (Exception e) {
			SCPMANAGER.ctiLog.error("CALL", "onHook", e.toString());
			e.printStackTrace();
			ret = CTIConst.RET_FAIL;
		}
		return ret;
	}

	/**
	 * 连接两个通话。
	 * 
	 * @param call
	 * @return int 见:<code>CTIConst</code>
	 */
	public int connectCall(CALL call) {
		// Joins this call with another, sending this call's id as CallID and the other's as
		// ConnectCallID, with Direction and Mode both fixed at "0". A null call throws when its
		// callID is read, before anything is sent, and yields RET_FAIL.
		int ret = CTIConst.RET_FAIL;
		try {
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_CALL_CONNECTCALL);
			req.putParamField("Direction", "0");
			req.putParamField("CallID", String.valueOf(callID));
			req.putParamField("Mode", "0");
			req.putParamField("ConnectCallID", String.valueOf(call.callID));
			if (SCPMANAGER.ctiEngine.sendMessage(req) == false) {
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "CALL",
						"connectCall");
				SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				ret = CTIConst.RET_FAIL;
			} else {
				if (CTIConst.ASYNC_MODE == true) {
					ret = req.msgID;
				} else {
					if (WaitIt(60) == true) {
						int result = ctiRspMsg.getErrorType();
						if (result != 0) {
							setLastError(ctiRspMsg.getErrorCause(), "CALL",
									"connectCall");
							ret = CTIConst.RET_FAIL;
						} else {
							ret = CTIConst.RET_SUCC;
						}
					} else {
						setLastError(CTIMsgConst.EC_TIMEOUT, "CALL",
								"connectCall");
						SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
						ret = CTIConst.RET_FAIL;
					}
				}
			}
		} catch (Exception e) {
			SCPMANAGER.ctiLog.error("CALL", "connectCall", e.toString());
			e.printStackTrace();
			ret = CTIConst.RET_FAIL;
		}
		return ret;
	}

	/**
	 * 断开与另一个通话的连接。
	 * @param call
	 * @return int 见: <code>CTIConst.RET_SUCC | CTIConst.RET_FAIL</code>
	 */
	public int disconnectCall(CALL call) {
		// Reverse of connectCall. It names the other call in DisconnectCallID, keeps Mode at "0"
		// and sends no Direction field. A null call fails before sending, as in connectCall.
		int ret = CTIConst.RET_FAIL;
		try {
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_CALL_DISCONNECTCALL);
			req.putParamField("CallID", String.valueOf(callID));
			req.putParamField("Mode", "0");
			req.putParamField("DisconnectCallID", String.valueOf(call.callID));
			if (SCPMANAGER.ctiEngine.sendMessage(req) == false) {
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "CALL",
						"disconnectCall");
				SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				ret = CTIConst.RET_FAIL;
			} else {
				if (CTIConst.ASYNC_MODE == true) {
					ret = req.msgID;
				} else {
					if (WaitIt(60) == true) {
						int result = ctiRspMsg.getErrorType();
						if (result != 0) {
							setLastError(ctiRspMsg.getErrorCause(), "CALL",
									"disconnectCall");
							ret = CTIConst.RET_FAIL;
						} else {
							ret = CTIConst.RET_SUCC;
						}
					} else {
						setLastError(CTIMsgConst.EC_TIMEOUT, "CALL",
								"disconnectCall");
						SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
						ret = CTIConst.RET_FAIL;
					}
				}
			}
		} catch (Exception e) {
			SCPMANAGER.ctiLog.error("CALL", "disconnectCall", e.toString());
			e.printStackTrace();
			ret = CTIConst.RET_FAIL;
		}
		return ret;
	}

	/**
	 * 建立一个预约会议。
	 * @param confattr	预约会议参数。
	 * @param partyattr	会议属性。
	 * @param conf: out param
	 * @return int 见: <code>CTIConst.RET_SUCC | CTIConst.RET_FAIL </code>
	 */
	public int createConf(int confattr, int partyattr, CONF conf) {
		// Creates a conference through this call, sending confattr and partyattr as decimal text.
		// The reply's ConfID is written into conf.confID, the only field of conf this method
		// touches.
		int ret = CTIConst.RET_FAIL;
		try {
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_CALL_CREATECONF);
			req.putParamField("CallID", String.valueOf(callID));
			req.putParamField("ConfAttr", String.valueOf(confattr));
			req.putParamField("PartyAttr", String.valueOf(partyattr));
			if (SCPMANAGER.ctiEngine.sendMessage(req) == false) {
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "CALL",
						"createConf");
				SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				ret = CTIConst.RET_FAIL;
			} else {
				if (CTIConst.ASYNC_MODE == true) {
					ret = req.msgID;
				} else {
					if (WaitIt(60) == true) {
						int result = ctiRspMsg.getErrorType();
						if (result != 0) {
							setLastError(ctiRspMsg.getErrorCause(), "CALL",
									"createConf");
							ret = CTIConst.RET_FAIL;
						} else {
							String cid = ctiRspMsg.getParamField("ConfID");
							// conf is dereferenced only here, after an error-free reply, so a null
							// conf yields RET_FAIL only at this point. A non-numeric ConfID also
							// fails here and leaves confID unchanged.
							conf.confID = Integer.valueOf(cid);
							ret = CTIConst.RET_SUCC;

						}
					} else {
						setLastError(CTIMsgConst.EC_TIMEOUT, "CALL",
								"createConf");
						SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
						ret = CTIConst.RET_FAIL;
					}
				}
			}
		} catch (Exception e) {
			SCPMANAGER.ctiLog.error("CALL", "createConf", e.toString());
			e.printStackTrace();
			ret = CTIConst.RET_FAIL;
		}
		return ret;
	}

	/**
	 * 加入一个预约会议。
	 * @param conf	预约会议。
	 * @param partyattr	会议属性。
	 * @return int 见: <code>CTIConst.RET_SUCC | CTIConst.RET_FAIL </code>
	 */
	public int joinConf(CONF conf, int partyattr) {
		// Adds this call to the conference numbered conf.confID with the given party attribute.
		// conf is read before sending, so a null conf fails without a request going out.
		int ret = CTIConst.RET_FAIL;
		try {
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_CALL_JOINCONF);
			req.putParamField("CallID", String.valueOf(callID));
			req.putParamField("ConfID", String.valueOf(conf.confID));
			req.putParamField("PartyAttr", String.valueOf(partyattr));
			if (SCPMANAGER.ctiEngine.sendMessage(req) == false) {
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "CALL",
						"joinConf");
				SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				ret = CTIConst.RET_FAIL;
			} else {
				if (CTIConst.ASYNC_MODE == true) {
					ret = req.msgID;
				} else {
					if (WaitIt(60) == true) {
						int result = ctiRspMsg.getErrorType();
						if (result != 0) {
							setLastError(ctiRspMsg.getErrorCause(), "CALL",
									"joinConf");
							ret = CTIConst.RET_FAIL;
						} else {
							ret = CTIConst.RET_SUCC;
						}
					} else {
						setLastError(CTIMsgConst.EC_TIMEOUT, "CALL",
								"joinConf");
						SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
						ret = CTIConst.RET_FAIL;
					}
				}
			}
		} catch (Exception e) {
			SCPMANAGER.ctiLog.error("CALL", "joinConf", e.toString());
			e.printStackTrace();
			ret = CTIConst.RET_FAIL;
		}
		return ret;
	}

	/**
	 * 退出预约会议。
	 * @param conf
	 * @return int 见: <code>CTIConst.RET_SUCC | CTIConst.RET_FAIL </code>
	 */
	public int leaveConf(CONF conf) {
		// Removes this call from conference conf.confID. Only CallID and ConfID are sent, and
		// nothing in the reply is read beyond its error type.
		int ret = CTIConst.RET_FAIL;
		try {
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_CALL_LEAVECONF);
			req.putParamField("CallID", String.valueOf(callID));
			req.putParamField("ConfID", String.valueOf(conf.confID));
			if (SCPMANAGER.ctiEngine.sendMessage(req) == false) {
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "CALL",
						"leaveConf");
				SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				ret = CTIConst.RET_FAIL;
			} else {
				if (CTIConst.ASYNC_MODE == true) {
					ret = req.msgID;
				} else {
					if (WaitIt(60) == true) {
						int result = ctiRspMsg.getErrorType();
						if (result != 0) {
							setLastError(ctiRspMsg.getErrorCause(), "CALL",
									"leaveConf");
							ret = CTIConst.RET_FAIL;
						} else {
							ret = CTIConst.RET_SUCC;
						}
					} else {
						setLastError(CTIMsgConst.EC_TIMEOUT, "CALL",
								"leaveConf");
						SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
						ret = CTIConst.RET_FAIL;
					}
				}
			}
		} catch (Exception e) {
			SCPMANAGER.ctiLog.error("CALL", "leaveConf", e.toString());
			e.printStackTrace();
			ret = CTIConst.RET_FAIL;
		}
		return ret;
	}

	/**
	 * 邀请一个通话加入预约会议。
	 * @param conf	预约会议。
	 * @param call	需要加入的通话。
	 * @param partyattr	会议属性。
	 * @return int 见: <code>CTIConst.RET_SUCC | CTIConst.RET_FAIL </code>
	 */
	public int inviteCallToConf(CONF conf, CALL call, int partyattr) {
		// Issued from this call to bring another call into a conference: CallID is this call,
		// InvitedCallID the other, plus ConfID and PartyAttr. Both conf and call are dereferenced
		// before sending.
		int ret = CTIConst.RET_FAIL;
		try {
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_CALL_INVITECALLTOCONF);
			req.putParamField("CallID", String.valueOf(callID));
			req.putParamField("ConfID", String.valueOf(conf.confID));
			req.putParamField("InvitedCallID", String.valueOf(call.callID));
			req.putParamField("PartyAttr", String.valueOf(partyattr));
			if (SCPMANAGER.ctiEngine.sendMessage(req) == false) {
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "CALL",
						"inviteCallToConf");
				SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				ret = CTIConst.RET_FAIL;
			} else {
				if (CTIConst.ASYNC_MODE == true) {
					ret = req.msgID;
				} else {
					if (WaitIt(60) == true) {
						int result = ctiRspMsg.getErrorType();
						if (result != 0) {
							setLastError(ctiRspMsg.getErrorCause(), "CALL",
									"inviteCallToConf");
							ret = CTIConst.RET_FAIL;
						} else {
							ret = CTIConst.RET_SUCC;
						}
					} else {
						setLastError(CTIMsgConst.EC_TIMEOUT, "CALL",
								"inviteCallToConf");
						SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
						ret = CTIConst.RET_FAIL;
					}
				}
			}
		} catch (Exception e) {
			SCPMANAGER.ctiLog.error("CALL", "inviteCallToConf", e.toString());
			e.printStackTrace();
			ret = CTIConst.RET_FAIL;
		}
		return ret;
	}

	/**
	 * 将一个通话从预约会议中踢出。
	 * @param conf	预约会议。
	 * @param call 需要踢出的通话。
	 * @return int 见: <code>CTIConst.RET_SUCC | CTIConst.RET_FAIL </code>
	 */
	public int kickCallFromConf(CONF conf, CALL call) {
		// Mirror of inviteCallToConf that names the removed call in KickedCallID and sends no
		// party attribute.
		int ret = CTIConst.RET_FAIL;
		try {
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_CALL_KICKCALLFROMCONF);
			req.putParamField("CallID", String.valueOf(callID));
			req.putParamField("ConfID", String.valueOf(conf.confID));
			req.putParamField("KickedCallID", String.valueOf(call.callID));
			if (SCPMANAGER.ctiEngine.sendMessage(req) == false) {
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "CALL",
						"kickCallFromConf");
				SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				ret = CTIConst.RET_FAIL;
			} else {
				if (CTIConst.ASYNC_MODE == true) {
					ret = req.msgID;
				} else {
					if (WaitIt(60) == true) {
						int result = ctiRspMsg.getErrorType();
						if (result != 0) {
							setLastError(ctiRspMsg.getErrorCause(), "CALL",
									"kickCallFromConf");
							ret = CTIConst.RET_FAIL;
						} else {
							ret = CTIConst.RET_SUCC;
						}
					} else {
						setLastError(CTIMsgConst.EC_TIMEOUT, "CALL",
								"kickCallFromConf");
						SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
						ret = CTIConst.RET_FAIL;
					}
				}
			}
		} catch (Exception e) {
			SCPMANAGER.ctiLog.error("CALL", "kickCallFromConf", e.toString());
			e.printStackTrace();
			ret = CTIConst.RET_FAIL;
		}
		return ret;
	}

	/**
	 * 删除一个预约会议。
	 * @param conf
	 * @return int 见: <code>CTIConst.RET_SUCC | CTIConst.RET_FAIL </code>
	 */
	public int deleteConf(CONF conf) {
		// Deletes conference conf.confID on behalf of this call. conf.confID is not reset here
		// after success, so the CONF object still holds the old number.
		int ret = CTIConst.RET_FAIL;
		try {
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_CALL_DELETECONF);
			req.putParamField("CallID", String.valueOf(callID));
			req.putParamField("ConfID", String.valueOf(conf.confID));
			if (SCPMANAGER.ctiEngine.sendMessage(req) == false) {
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "CALL",
						"deleteConf");
				SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				ret = CTIConst.RET_FAIL;
			} else {
				if (CTIConst.ASYNC_MODE == true) {
					ret = req.msgID;
				} else {
					if (WaitIt(60) == true) {
						int result = ctiRspMsg.getErrorType();
						if (result != 0) {
							setLastError(ctiRspMsg.getErrorCause(), "CALL",
									"deleteConf");
							ret = CTIConst.RET_FAIL;
						} else {
							ret = CTIConst.RET_SUCC;
						}
					} else {
						setLastError(CTIMsgConst.EC_TIMEOUT, "CALL",
								"deleteConf");
						SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
						ret = CTIConst.RET_FAIL;
					}
				}
			}
		} catch (Exception e) {
			SCPMANAGER.ctiLog.error("CALL", "deleteConf", e.toString());
			e.printStackTrace();
			ret = CTIConst.RET_FAIL;
		}
		return ret;
	}

	/**
	 * 发送FSK格式的数据。
	 * 
	 * @param fskData
	 * @param fskFormat
	 * @return 异步模式返回任务标志; 同步模式返回:<code>CTIConst</code>
	 */
	public int sendFsk(String fskData, int fskFormat) {
		// Sends FSK data, with fskFormat carried under the FaxFormat key and a wait limit of 600.
		// Errors from this method are recorded and logged under the label sendFax, so log searches
		// should use that label.
		int ret = CTIConst.RET_FAIL;
		try {
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_CALL_SENDFSK);
			req.putParamField("CallID", String.valueOf(callID));
			req.putParamField("FskData", fskData);
			req.putParamField("FaxFormat", String.valueOf(fskFormat));
			if (SCPMANAGER.ctiEngine.sendMessage(req) == false) {
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "CALL", "sendFsk");
				SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				ret = CTIConst.RET_FAIL;
			} else {
				if (CTIConst.ASYNC_MODE == true) {
					ret = req.msgID;
				} else {
					if (WaitIt(600) == true) {
						int result = ctiRspMsg.getErrorType();
						if (result != 0) {
							setLastError(ctiRspMsg.getErrorCause(), "CALL",
									"sendFax");
							ret = CTIConst.RET_FAIL;
						} else {
							ret = CTIConst.RET_SUCC;
						}
					} else {
						setLastError(CTIMsgConst.EC_TIMEOUT, "CALL",
								"sendFax");
						SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
						ret = CTIConst.RET_FAIL;
					}
				}
			}
		} catch (Exception e) {
			SCPMANAGER.ctiLog.error("CALL", "sendFax", e.toString());
			e.printStackTrace();
			ret = CTIConst.RET_FAIL;
		}
		return ret;
	}

	/**
	 * 接收FSK格式的数据。
	 * 
	 * @param preferredFskFormat
	 *            优先FSK编码格式
	 * @param timeOut
	 * 
	 * @return int 异步模式返回任务标志; 同步模式返回任务标识, 失败返回-1
	 */
	public int receiveFsk(int preferredFskFormat, int timeOut) {
		// Starts FSK reception, sending the preferred format under PreferredFaxFormat along with
		// the caller's timeout. Like getProcessID it keeps -1 as the result on every failure path,
		// and on success it returns the reply's TaskID.
		int ret = -1;
		try {
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_CALL_RECEIVEFSK);
			req.putParamField("CallID", String.valueOf(callID));
			req.putParamField("PreferredFaxFormat",
					String.valueOf(preferredFskFormat));
			req.putParamField("TimeOut", String.valueOf(timeOut));
			if (SCPMANAGER.ctiEngine.sendMessage(req) == false) {
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "CALL",
						"receiveFsk");
				SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
			} else {
				if (CTIConst.ASYNC_MODE == true) {
					ret = req.msgID;
				} else {
					if (WaitIt(600) == true) {
						int result = ctiRspMsg.getErrorType();
						if (result != 0) {
							setLastError(ctiRspMsg.getErrorCause(), "CALL",
									"receiveFsk");
						} else {
							ret = Integer
									.valueOf(ctiRspMsg.getParamField("TaskID"));
						}
					} else {
						setLastError(CTIMsgConst.EC_TIMEOUT, "CALL",
								"receiveFsk");
						SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
					}
				}
			}
		} catch (Exception e) {
			SCPMANAGER.ctiLog.error("CALL", "receiveFsk", e.toString());
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 座席登录
	 * @param AgentID
	 * @param AgentDN
	 * @param AcdArray
	 * @param SkillArray
	 * @param IsMonitor
	 * @param IsSilentMode
	 * @param name
	 * @param passwd
	 * @return int 见: <code>CTIConst.RET_SUCC | CTIConst.RET_FAIL </code>
	 */
	public int login(int AgentID, String AgentDN, String AcdArray,
			String SkillArray, boolean IsMonitor, boolean IsSilentMode,
			String name, String passwd) {
		// Logs an agent in through this call. It sends AgentID as decimal; AgentDN, AcdArray,
		// SkillArray, Name and Passwd as given; and the IsMonitor and IsSilentMode flags as "1" or
		// "0". Only the reply's error type is checked.
		int ret = CTIConst.RET_FAIL;
		try {
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_CALL_LOGIN);
			req.putParamField("CallID", String.valueOf(callID));
			req.putParamField("AgentID", String.valueOf(AgentID));
			req.putParamField("AgentDN", AgentDN);
			req.putParamField("AcdArray", AcdArray);
			req.putParamField("SkillArray", SkillArray);
			if (IsMonitor == true) {
				req.putParamField("IsMonitor", "1");
			} else {
				req.putParamField("IsMonitor", "0");
			}
			if (IsSilentMode == true) {
				req.putParamField("IsSilentMode", "1");
			} else {
				req.putParamField("IsSilentMode", "0");
			}
			req.putParamField("Name", name);
			req.putParamField("Passwd", passwd);
			if (SCPMANAGER.ctiEngine.sendMessage(req) == false) {
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "CALL", "login");
				SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				ret = CTIConst.RET_FAIL;
			} else {
				if (CTIConst.ASYNC_MODE == true) {
					ret = req.msgID;
				} else {
					if (WaitIt(60) == true) {
						int result = ctiRspMsg.getErrorType();
						if (result != 0) {
							setLastError(ctiRspMsg.getErrorCause(), "CALL",
									"login");
							ret = CTIConst.RET_FAIL;
						} else {
							ret = CTIConst.RET_SUCC;
						}
					} else {
						setLastError(CTIMsgConst.EC_TIMEOUT, "CALL",
								"login");
						SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
						ret = CTIConst.RET_FAIL;
					}
				}
			}
		} catch (Exception e) {
			SCPMANAGER.ctiLog.error("CALL", "login", e.toString());
			e.printStackTrace();
			ret = CTIConst.RET_FAIL;
		}
		return ret;
	}

	/**
	 * 座席登出
	 * @param AgentID
	 * @return int 见: <code>CTIConst.RET_SUCC | CTIConst.RET_FAIL </code>
	 */
	public int logout(int AgentID) {
		// Logs the given agent out, sending only CallID and AgentID. The result is RET_SUCC,
		// RET_FAIL or the asynchronous msgID.
		int ret = CTIConst.RET_FAIL;
		try {
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_CALL_LOGOUT);
			req.putParamField("CallID", String.valueOf(callID));
			req.putParamField("AgentID", String.valueOf(AgentID));
			if (SCPMANAGER.ctiEngine.sendMessage(req) == false) {
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "CALL", "logout");
				SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				ret = CTIConst.RET_FAIL;
			} else {
				if (CTIConst.ASYNC_MODE == true) {
					ret = req.msgID;
				} else {
					if (WaitIt(60) == true) {
						int result = ctiRspMsg.getErrorType();
						if (result != 0) {
							setLastError(ctiRspMsg.getErrorCause(), "CALL",
									"logout");
							ret = CTIConst.RET_FAIL;
						} else {
							ret = CTIConst.RET_SUCC;
						}
					} else {
						setLastError(CTIMsgConst.EC_TIMEOUT, "CALL",
								"logout");
						SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
						ret = CTIConst.RET_FAIL;
					}
				}
			}
		} catch (Exception e) {
			SCPMANAGER.ctiLog.error("CALL", "logout", e.toString());
			e.printStackTrace();
			ret = CTIConst.RET_FAIL;
		}

		return ret;
	}

	/**
	 * 语音识别接口
	 * 
	 * @param timeout	超时。
	 * @param opt	选项数。
	 * @param playTaskID	关联放音任务标识ID。
	 * @param grammar	语法的文件名称。
	 * @param text	(out param)对应于语法表中的标识文本
	 * @param val		(out param)对应于语法表中的具体数值。
	 * @return int 异步模式返回任务标志; 同步模式返回:<code>CTIConst</code>
	 */
	public int receiveASR(int timeout, int opt, int playTaskID, String grammar,
			StringBuffer text, CTInteger val) {
		// Runs speech recognition with the named grammar, linked to a playback through playTaskID,
		// such as a TaskID returned by play or ttsPlay. The timeout goes under the key Timeout,
		// not the TimeOut key the DTMF methods use.
		int ret = CTIConst.RET_FAIL;
		try {
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_CALL_RECEIVEASR);
			req.putParamField("CallID", String.valueOf(callID));
			req.putParamField("Timeout", String.valueOf(timeout));
			req.putParamField("Opt", String.valueOf(opt));
			req.putParamField("PlayTaskID", String.valueOf(playTaskID));
			req.putParamField("GrammarName", grammar);
			if (SCPMANAGER.ctiEngine.sendMessage(req) == false) {
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "CALL",
						"receiveASR");
				SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				ret = CTIConst.RET_FAIL;
			} else {
				if (CTIConst.ASYNC_MODE == true) {
					ret = req.msgID;
				} else {
					if (WaitIt(600) == true) {
						int result = ctiRspMsg.getErrorType();
						if (result != 0) {
							setLastError(ctiRspMsg.getErrorCause(), "CALL",
									"receiveASR");
							ret = CTIConst.RET_FAIL;
						} else {
							// TextBuf is appended to text, which must be non-null; val is optional
							// and, when given, receives the parsed Val field. text is appended
							// first, so a non-numeric Val leaves text changed while the method
							// returns RET_FAIL.
							String retText = ctiRspMsg
									.getParamField("TextBuf");
							text.append(retText);
							if (val != null) {
								val.setValue(Integer.valueOf(ctiRspMsg
										.getParamField("Val")));
							}
							ret = CTIConst.RET_SUCC;
						}
					} else {
						setLastError(CTIMsgConst.EC_TIMEOUT, "CALL",
								"receiveASR");
						SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
						ret = CTIConst.RET_FAIL;
					}
				}
			}
		} catch (Exception e) {
			SCPMANAGER.ctiLog.error("CALL", "receiveASR", e.toString());
			e.printStackTrace();
			ret = CTIConst.RET_FAIL;
		}
		return ret;
	}
	
	/**
	 * 获取通话目前所属的座席号。
	 * @return int 同步模式返回座席号, 失败返回-1
	 */
	public int getAgentID() {
		// Returns the agent number itself, parsed from AgentID. Send failure, error reply and
		// timeout leave the result at -1, while only the exception path assigns RET_FAIL instead.
		int ret = -1;
		try {
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_CALL_GETAGENTID);
			req.putParamField("CallID", String.valueOf(callID));
			if (SCPMANAGER.ctiEngine.sendMessage(req) == false) {
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "CALL",
						"getAgentID");
				SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
			} else {
				if (CTIConst.ASYNC_MODE == true) {
					ret = req.msgID;
				} else {
					if (WaitIt(60) == true) {
						int result = ctiRspMsg.getErrorType();
						if (result != 0) {
							setLastError(ctiRspMsg.getErrorCause(), "CALL",
									"getAgentID");
						} else {
							String agentId = ctiRspMsg.getParamField("AgentID");
							ret = Integer.valueOf(agentId);
						}
					} else {
						setLastError(CTIMsgConst.EC_TIMEOUT, "CALL",
								"getAgentID");
						SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
					}
				}
			}
		} catch (Exception e) {
			SCPMANAGER.ctiLog.error("CALL", "getAgentID", e.toString());
			e.printStackTrace();
			ret = CTIConst.RET_FAIL;
		}
		return ret;
	}

	/**
	 * 获取通话的类型。
	 * @return int 异步模式返回任务标志; 同步模式返回通话类型, 失败返回-1
	 */
	public int getCallType() {
		// Uses the same result scheme as getAgentID, parsed from the CallType field: the type on
		// success, -1 on send failure, error reply or timeout, and RET_FAIL after an exception.
		int ret = -1;
		try {
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_CALL_GETCALLTYPE);
			req.putParamField("CallID", String.valueOf(callID));
			if (SCPMANAGER.ctiEngine.sendMessage(req) == false) {
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "CALL",
						"getCallType");
				SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
			} else {
				if (CTIConst.ASYNC_MODE == true) {
					ret = req.msgID;
				} else {
					if (WaitIt(60) == true) {
						int result = ctiRspMsg.getErrorType();
						if (result != 0) {
							setLastError(ctiRspMsg.getErrorCause(), "CALL",
									"getCallType");
						} else {
							String callType = ctiRspMsg.getParamField("CallType");
							ret = Integer.valueOf(callType);
						}
					} else {
						setLastError(CTIMsgConst.EC_TIMEOUT, "CALL",
								"getCallType");
						SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
					}
				}
			}
		} catch (Exception e) {
			SCPMANAGER.ctiLog.error("CALL", "getCallType", e.toString());
			e.printStackTrace();
			ret = CTIConst.RET_FAIL;
		}
		return ret;
	}

	/**
	 * 获取录音文件名
	 * 
	 * @param recordfile
	 * @return int 见:<code>CTIConst</code>
	 */
	public int getRecordFile(StringBuffer recordfile) {
		// Appends the RecordFileName field to recordfile after an error-free reply. Like the other
		// buffer getters, it leaves the buffer untouched in asynchronous mode and on failure.
		int ret = CTIConst.RET_FAIL;
		try {
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_CALL_GETRECORDFILE);
			req.putParamField("CallID", String.valueOf(callID));
			if (SCPMANAGER.ctiEngine.sendMessage(req) == false) {
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "CALL",
						"getRecordFile");
				SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				ret = CTIConst.RET_FAIL;
			} else {
				if (CTIConst.ASYNC_MODE == true) {
					ret = req.msgID;
				} else {
					if (WaitIt(60) == true) {
						int result = ctiRspMsg.getErrorType();
						if (result != 0) {
							setLastError(ctiRspMsg.getErrorCause(), "CALL",
									"getRecordFile");
							ret = CTIConst.RET_FAIL;
						} else {
							String fileName = ctiRspMsg
									.getParamField("RecordFileName");
							recordfile.append(fileName);
							ret = CTIConst.RET_SUCC;
						}
					} else {
						setLastError(CTIMsgConst.EC_TIMEOUT, "CALL",
								"getRecordFile");
						SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
						ret = CTIConst.RET_FAIL;
					}
				}
			}
		} catch (Exception e) {
			SCPMANAGER.ctiLog.error("CALL", "getRecordFile", e.toString());
			e.printStackTrace();
			ret = CTIConst.RET_FAIL;
		}
		return ret;
	}

	/**
	 * 发送DTMF
	 * 
	 * @param dtmf
	 * @return int 见:<code>CTIConst</code>
	 */
	public int sendDTMF(String dtmf) {
		// Sends the dtmf string to the call under the DTMFs key with a wait limit of 600. Only the
		// reply's error type is checked.
		int ret = CTIConst.RET_FAIL;
		try {
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_CALL_SENDDTMF);
			req.putParamField("CallID", String.valueOf(callID));
			req.putParamField("DTMFs", dtmf);
			if (SCPMANAGER.ctiEngine.sendMessage(req) == false) {
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "CALL", "sendDTMF");
				SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				ret = CTIConst.RET_FAIL;
			} else {
				if (CTIConst.ASYNC_MODE == true) {
					ret = req.msgID;
				} else {
					if (WaitIt(600) == true) {
						int result = ctiRspMsg.getErrorType();
						if (result != 0) {
							setLastError(ctiRspMsg.getErrorCause(), "CALL",
									"sendDTMF");
							ret = CTIConst.RET_FAIL;
						} else {
							ret = CTIConst.RET_SUCC;
						}
					} else {
						setLastError(CTIMsgConst.EC_TIMEOUT, "CALL",
								"sendDTMF");
						SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
						ret = CTIConst.RET_FAIL;
					}
				}
			}
		} catch (Exception e) {
			SCPMANAGER.ctiLog.error("CALL", "sendDTMF", e.toString());
			e.printStackTrace();
			ret = CTIConst.RET_FAIL;
		}
		return ret;
	}

	/**
	 * 发送SIP通知
	 * 
	 * @param data
	 * @return int 见:<code>CTIConst</code>
	 */
	public int sipSendInfo(String data) {
		// Passes data as the Text field of the SIP send-info command on this call, waits up to
		// 600, and reports only success or failure.
		int ret = CTIConst.RET_FAIL;
		try {
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_CALL_SIPSENDINFO);
			req.putParamField("CallID", String.valueOf(callID));
			req.putParamField("Text", data);
			if (SCPMANAGER.ctiEngine.sendMessage(req) == false) {
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "CALL",
						"sipSendInfo");
				SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				ret = CTIConst.RET_FAIL;
			} else {
				if (CTIConst.ASYNC_MODE == true) {
					ret = req.msgID;
				} else {
					if (WaitIt(600) == true) {
						int result = ctiRspMsg.getErrorType();
						if (result != 0) {
							setLastError(ctiRspMsg.getErrorCause(), "CALL",
									"sipSendInfo");
							ret = CTIConst.RET_FAIL;
						} else {
							ret = CTIConst.RET_SUCC;
						}
					} else {
						setLastError(CTIMsgConst.EC_TIMEOUT, "CALL",
								"sipSendInfo");
						SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
						ret = CTIConst.RET_FAIL;
					}
				}
			}
		} catch (Exception e) {
			SCPMANAGER.ctiLog.error("CALL", "sipSendInfo", e.toString());
			e.printStackTrace();
			ret = CTIConst.RET_FAIL;
		}
		return ret;
	}

	/**
	 * 获得扩展信息
	 * 
	 * @param groupid
	 * @param anosrc
	 * @param bnosrc
	 * @param dntype
	 * @return int 见:<code>CTIConst</code>
	 */
	public int getExtCallInfo(CTInteger groupid, StringBuffer anosrc,
			StringBuffer bnosrc, CTInteger dntype) {
		// Fills four outputs from one reply: GroupID and DNType are parsed into the CTInteger
		// arguments, and AnoSrc and BnoSrc are appended to the buffers. None of the four may be
		// null, and the wait limit is 600.
		int ret = CTIConst.RET_FAIL;
		try {
			CTIRemoteReq req = new CTIRemoteReq(this, CTIMsgConst.CMD_CALL_GETEXTCALLINFO);
			req.putParamField("CallID", String.valueOf(callID));
			if (SCPMANAGER.ctiEngine.sendMessage(req) == false) {
				setLastError(CTIMsgConst.EC_SOCKET_FAILED, "CALL",
						"getExtCallInfo");
				SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
				ret = CTIConst.RET_FAIL;
			} else {
				if (CTIConst.ASYNC_MODE == true) {
					ret = req.msgID;
				} else {
					if (WaitIt(600) == true) {
						int result = ctiRspMsg.getErrorType();
						if (result != 0) {
							setLastError(ctiRspMsg.getErrorCause(), "CALL",
									"getExtCallInfo");
							ret = CTIConst.RET_FAIL;
						} else {
							// Outputs are written in the order groupid, anosrc, bnosrc, dntype. If
							// a later step throws, for example on a non-numeric DNType, the
							// earlier outputs have already changed while the method returns
							// RET_FAIL.
							groupid.setValue(Integer.valueOf(ctiRspMsg
									.getParamField("GroupID")));
							anosrc.append(ctiRspMsg.getParamField("AnoSrc"));
							bnosrc.append(ctiRspMsg.getParamField("BnoSrc"));
							dntype
									.setValue(Integer.valueOf(ctiRspMsg
											.getParamField("DNType")));
							ret = CTIConst.RET_SUCC;
						}
					} else {
						setLastError(CTIMsgConst.EC_TIMEOUT, "CALL",
								"getExtCallInfo");

						SCPMANAGER.ctiEngine.removeReqMsgIDObjectMap(req.msgID);
						ret = CTIConst.RET_FAIL;
					}
				}
			}
		} catch (Exception e) {
			SCPMANAGER.ctiLog.error("CALL", "getExtCallInfo", e.toString());
			e.printStackTrace();
			ret = CTIConst.RET_FAIL;
		}
		return ret;
	}
}
