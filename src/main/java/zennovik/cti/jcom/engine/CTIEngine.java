/*
 * Runs the reader thread for a CTI server connection. It reconnects when needed, reads raw bytes
 * into a text buffer, cuts out each <CTMSG>…</CTMSG> frame and decodes its body with the same XOR
 * codec used for sending. Each decoded message goes first to
 * CTIMessageHandler.handleIncomingMessage; only when that returns false is it queued for the event
 * thread. sendMessage records any request object waiting for a reply in reqMsgIDObjectMap before
 * writing the encoded frame.
 */
package zennovik.cti.jcom.engine;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import zennovik.cti.jcom.msg.CTIBaseMessage;
import zennovik.cti.jcom.object.SCPMANAGER;

public class CTIEngine extends Thread {
	private final String strBeg = "<CTMSG>";
	private final String strEnd = "</CTMSG>";

	private final int beglen = strBeg.length();
	private final int endlen = strEnd.length();

	/**
	 * Holds received text not yet cut into frames, so a frame split across reads waits here for
	 * its closing tag; only the run loop touches it, through parseMessage.
	 */
	private String strReadBuffer = "";
	
	public volatile boolean terminate = false;

	/**
	 * Keyed by Integer msgID; writes go through the synchronized add and remove methods.
	 */
	public HashMap reqMsgIDObjectMap = new HashMap();
	public HashMap thdIDObjectMap = new HashMap();

	public void run() {
	SCPMANAGER.ctiLog.notify("CTIEngine", "CTEngine (C)Copyright 2006, Sample Soft Inc.");
	SCPMANAGER.ctiLog.notify("CTIEngine", new StringBuffer("Version=").append(CTIVer.VerNo).append(" Build=").append(CTIVer.BDStr).append(" VersionType=").append(CTIVer.getVersionType()).toString());
	SCPMANAGER.ctiLog.notify("CTIEngine", "Started.");
	// A frame longer than this buffer spans several reads and is rejoined in strReadBuffer.
	byte[] input = new byte[20480];
	while (true) {
		if (this.terminate)
			break;
		int n = 0;
		try {
			if (!SCPMANAGER.ctiConn.connected) {
				// A failed connect waits 3 seconds and loops, so terminate is checked before each
				// retry.
				if (!SCPMANAGER.ctiConn.openConn()) {
					try {
						sleep(3000L);
					} catch (Exception ex) {
					}
					continue;
				}
			}
			n = SCPMANAGER.ctiConn.in.read(input);
			// End of stream means the peer closed; closing marks the link down so the next pass
			// reconnects.
			if (n == -1) {
				SCPMANAGER.ctiLog.notify("CTIEngine", "Remote disconnected。");
				SCPMANAGER.ctiConn.closeConn();
				continue;
			}
		} catch (Exception ex) {
			SCPMANAGER.ctiLog.error("CTIEngine", "Network Exception", ex.toString());
			SCPMANAGER.ctiConn.closeConn();
			ex.printStackTrace();
		}		
		try {
			strReadBuffer+= new String(input,0,n,StandardCharsets.ISO_8859_1);   // one char a byte, so a character split across reads stays whole
			String msgStr;
			// One read may carry several frames, so parse until no complete frame is left.
			do {
				msgStr = parseMessage();			
				if (msgStr != null) {
					try {
						// A false result means the message was not consumed here, so it goes to
						// the event thread's queue.
						if (!CTIMessageHandler.handleIncomingMessage(msgStr, this)) {
							SCPMANAGER.ctiEventThread.mq.append(msgStr);
						}
					} catch (Exception e) {					
						SCPMANAGER.ctiLog.error("CTIEngine", "Msg Handle Exception", e.toString());
						e.printStackTrace();
					}
				}
			}while(msgStr != null) ;
		} catch (Exception ex) {
			SCPMANAGER.ctiLog.error("CTIEngine", "Msg Parse Exception", ex.toString());	
			ex.printStackTrace();
			continue;
		}
	}
	SCPMANAGER.ctiLog.notify("CTIEngine","Exit");
	}
	
	public synchronized void addReqMsgIDObjectMap(int msgid, CTIBaseMessage ctiMsgObject) {
		try {
			reqMsgIDObjectMap.put(Integer.valueOf(ctiMsgObject.msgID), ctiMsgObject);
		} catch (Exception ex) {
			SCPMANAGER.ctiLog.error("CTIEngine", "addReqMsgIDObjectMap Exception", ex.toString());
			ex.printStackTrace();
		}
	}

	public synchronized void removeReqMsgIDObjectMap(int msgid) {
		try {
			reqMsgIDObjectMap.remove(Integer.valueOf(msgid));
		} catch (Exception ex) {
			SCPMANAGER.ctiLog.error("CTIEngine", "removeReqMsgIDObjectMap Exception", ex.toString());
			ex.printStackTrace();
		}
	}

	/**
	 * For a message with a reqObject, it is registered by msgID and its waiter is set and reset
	 * before the bytes go out. Returns false when the send fails or anything throws.
	 */
	public synchronized boolean sendMessage(CTIBaseMessage ctiMsgObject) {
		boolean ret = false;
		try {			
			String msgStr = ctiMsgObject.getCTIMessageStr();
			if ((ctiMsgObject != null) && (ctiMsgObject.reqObject != null)) {
				addReqMsgIDObjectMap(ctiMsgObject.msgID, ctiMsgObject);
				ctiMsgObject.reqObject.ctiWaitedMsgID = ctiMsgObject.msgID;
				ctiMsgObject.reqObject.ResetIt();
			}
			// The body is encoded in the platform default charset; the tags stay plain.
			byte[] bts = codecMessage(msgStr, Charset.defaultCharset());
			ret = SCPMANAGER.ctiConn.sendBytes(bts);
		} catch (Exception ex) {
			SCPMANAGER.ctiLog.error("CTIEngine", "sendMessage Exception", ex.toString());
			ex.printStackTrace();
		}
		return ret;
	}

	/**
	 * Returns the first complete frame with its body decoded, or null. Text before the start tag
	 * is dropped with the frame. Example: a buffer of "xx<CTMSG>ab</CTMSG><CT" yields
	 * "<CTMSG>ab</CTMSG>" with body decoded and keeps "<CT" for the next read.
	 */
	private String parseMessage() {
		int beg = strReadBuffer.indexOf(strBeg);
		int end = strReadBuffer.indexOf(strEnd);
		if ((beg > -1) && (end > -1) && (end > beg)) {
			String item = strReadBuffer.substring(beg, end + endlen);
			int totallen = strReadBuffer.length();
			if (totallen > end + endlen)
				strReadBuffer = strReadBuffer.substring(end + endlen, totallen);
			else
				strReadBuffer = "";
			// ISO-8859-1 maps each buffered char back to its original byte, so the XOR undoes the
			// sender's.
			byte[] bts = codecMessage(item, StandardCharsets.ISO_8859_1);
			return new String(bts);
		} else {
			return null;			
		}
	}

	/*
	 硬编码的异或
	*/
	private byte[] codecMessage(String msgStr, Charset cs) {
		// Only the body bytes are XORed; the tags are copied unchanged. The key is the decimal
		// digits of the total frame length times CTIVer.getXMLKey(), and body byte i uses digit
		// byte i mod the digit count. A 3-byte body gives a total of 7+3+8=18. Because the length
		// is the same both ways, applying this twice restores the body.
		int end = msgStr.indexOf(strEnd);
		String txtStr = msgStr.substring(beglen, end);
		byte[] txtBts = txtStr.getBytes(cs);
		int txtlen = txtBts.length;
		byte[] begBts = strBeg.getBytes();
		byte[] endBts = strEnd.getBytes();
		byte[] msgBts = new byte[beglen + txtlen + endlen];
		byte[] chs = String.valueOf((beglen + txtlen + endlen) * CTIVer.getXMLKey()).getBytes();
		int numlen = chs.length;
		int i = 0;
		for (i = 0; i < beglen; i++) {
			msgBts[i] = begBts[i];
		}
		for (i = 0; i < txtlen; i++) {
			msgBts[beglen + i] = (byte)(txtBts[i] ^ chs[i % numlen]);
		}
		for (i = 0; i < endlen; i++) {
			msgBts[beglen + txtlen + i] = endBts[i];
		}
		return msgBts;
	}
}
