/*
 * Serializes a message header and a list of tag-wrapped parameters into one string of the form
 * <CTMSG><CLASS>..</CLASS><TYPE>..</TYPE><MID>..</MID><CMD>..</CMD><PID>..</PID>params</CTMSG>,
 * and parses such a string back. The header fields are public and are set by the constructors or
 * by putCTIMessageStr. Parameters build up in paramString through putParamField and are read back
 * with getParamField. Both of those go through getMessageItem, which finds tags by plain
 * first-match substring search and does no escaping of values.
 */
package zennovik.cti.jcom.msg;

import zennovik.cti.jcom.object.SCPMANAGER;
import zennovik.cti.jcom.object.SCPObject;

public class CTIBaseMessage {

	/**
	 * Shared counter; each id-assigning constructor advances it under the class lock.
	 */
	private static short currMsgID = 0;

	public int msgType;
	public int msgClass;
	public short msgID;
	public int cmdID;
	public int processID;

	public SCPObject reqObject;

	public String paramString;

	/**
	 * Every header field is -1 and no parameters are held, so putCTIMessageStr can fill the
	 * message from received text.
	 */
	public CTIBaseMessage() {
		msgClass = -1;
		msgType = -1;
		msgID = -1;
		cmdID = -1;
		processID = -1;
		reqObject = null;
		paramString = "";
	}

	public CTIBaseMessage(SCPObject reqObj, int msgclass, int msgtype, int cmdid) {
		msgClass = msgclass;
		msgType = msgtype;
		cmdID = cmdid;
		processID = -1;
		reqObject = reqObj;
		paramString = "";

		// The test reads the value before the increment, so ids run 1, 2, ... 31999. The step that
		// would reach 32000 resets to 0, so 0 is issued once per cycle and the next id is 1 again.
		synchronized (CTIBaseMessage.class) {
			if (currMsgID++ < 0 || currMsgID >= 32000)
				currMsgID = 0;
			msgID = currMsgID;
		}
	}

	/**
	 * Uses the first occurrence of each mark. Example: "<A>12</A>" gives beg 0, end 5 and length
	 * 3, so 5-0-3 = 2 and the result is "12". "<A></A>" gives 3-0-3 = 0 and returns the empty
	 * string. Other cases are logged and return null, and the int-reading callers catch that null
	 * as a NumberFormatException.
	 */
	private String getMessageItem(String source, String begmark, String endmark) {
		String value;
		int beg = source.indexOf(begmark);
		int end = source.indexOf(endmark);
		int beglen = begmark.length();

		if (beg >= 0 && end >= 0 && end - beg - beglen > 0) {
			value = source.substring(beg + beglen, end);
		} else if (end - beg - beglen == 0) {
			value = "";
		} else {
			SCPMANAGER.ctiLog.error("CTIBaseMessage", "getMessageItem", "Element not found:" + begmark);
			value = null;
		}
		return value;
	}

	private String completeMessageHead(String paramStr) {
		// The header is always written in the order CLASS, TYPE, MID, CMD, PID, so the parameter
		// section follows </PID>, which is where parseMessageHead looks for it.
		String msgStr = "<CTMSG>" + "<CLASS>" + msgClass + "</CLASS>" + "<TYPE>" + msgType + "</TYPE>" + "<MID>" + msgID + "</MID>" + "<CMD>" + cmdID + "</CMD>" + "<PID>" + processID
				+ "</PID>" + paramStr + "</CTMSG>";
		return msgStr;
	}

	/**
	 * Sets the header fields one after another and returns the text between </PID> and </CTMSG>,
	 * which is the parameter section. MID is narrowed to short. If a value is missing or not
	 * numeric, the exception is logged. Fields parsed before it keep their new values, later ones
	 * keep their old values, and the string extracted last (possibly null) is returned.
	 */
	private String parseMessageHead(String msgStr) {
		String item = "";
		try {
			item = getMessageItem(msgStr, "<CLASS>", "</CLASS>");
			msgClass = Integer.valueOf(item).intValue();
			item = getMessageItem(msgStr, "<TYPE>", "</TYPE>");
			msgType = Integer.valueOf(item).intValue();
			item = getMessageItem(msgStr, "<MID>", "</MID>");
			msgID = (short) Integer.valueOf(item).intValue();
			item = getMessageItem(msgStr, "<CMD>", "</CMD>");
			cmdID = Integer.valueOf(item).intValue();
			item = getMessageItem(msgStr, "<PID>", "</PID>");
			processID = Integer.valueOf(item).intValue();
			item = getMessageItem(msgStr, "</PID>", "</CTMSG>");
		} catch (Exception e) {
			SCPMANAGER.ctiLog.error("CTIBaseMessage", "parseMessageHead", "Invalid head");
		}
		return item;
	}

	public String getCTIMessageStr() {
		String msgStr = completeMessageHead(paramString);
		return msgStr;
	}

	/**
	 * Returns true even when the head failed to parse.
	 */
	public boolean putCTIMessageStr(String msgStr) {
		paramString = parseMessageHead(msgStr);
		return true;
	}

	/**
	 * Appends without replacing an earlier field of the same name. getParamField returns the first
	 * match, so after repeated puts of one name the first value stays visible.
	 */
	public void putParamField(String name, String param) {
		String begstr = "<" + name + ">";
		String endstr = "</" + name + ">";
		paramString += begstr + param + endstr;
	}

	public String getParamField(String name) {
		String begstr = "<" + name + ">";
		String endstr = "</" + name + ">";
		String item = getMessageItem(paramString, begstr, endstr);
		return item;
	}

	/**
	 * Returns -1 when the field is absent (the null makes Integer.valueOf throw) or not numeric.
	 */
	public int getErrorType() {
		int et = -1;
		String etStr = getParamField("ErrorType");
		try {
			et = Integer.valueOf(etStr).intValue();
		} catch (Exception e) {
			SCPMANAGER.ctiLog.error("CTIBaseMessage", "getErrorType", "Invalid error type");
		}
		return et;
	}

	/**
	 * Same rule as getErrorType: an absent or non-numeric cause gives -1.
	 */
	public int getErrorCause() {
		int ec = -1;
		String ecStr = getParamField("ErrorCause");
		try {
			ec = Integer.valueOf(ecStr).intValue();
		} catch (Exception e) {
			SCPMANAGER.ctiLog.error("CTIBaseMessage", "getErrorCause", "Invalid error cause");
		}
		return ec;
	}

}
