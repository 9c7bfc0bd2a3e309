/*
 * Holds one TCP socket to a fixed host and port, together with data streams over it. openConn must
 * run before sendBytes, which writes nothing while out is null, and a failed write closes the
 * connection. The connected flag becomes true only after both streams exist, and closeConn resets
 * it.
 */
package zennovik.cti.jcom.network;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

import zennovik.cti.jcom.object.SCPMANAGER;

public class CTIConnection {

	public Socket socket;
	public DataInputStream in;
	public DataOutputStream out;
	public boolean connected;

	public String ctiIPAddr;
	public int ctiPort;

	public CTIConnection(String ip, int port) {
		socket = null;
		in = null;
		out = null;
		connected = false;
		ctiIPAddr = ip;
		ctiPort = port;
	}

	/**
	 * Returns false both when no stream exists and when the write throws; in the second case
	 * closeConn has already run.
	 */
	public boolean sendBytes(byte[] msgBts) {
		boolean sent = false;
		if (out != null) {
			try {
				out.write(msgBts, 0, msgBts.length);
				sent = true;
			} catch (Exception e) {
				closeConn();

			}
		}
		return sent;

	}

	public boolean openConn() {
		boolean result = true;
		try {
			socket = new Socket(ctiIPAddr, ctiPort);
		} catch (IOException ex) {
			SCPMANAGER.ctiLog.error("CTIConnection", "openConn", "Connect failed: IP=" + ctiIPAddr + " Port=" + ctiPort + " - " + ex.getMessage());
			socket = null;
			return false;
		}
		SCPMANAGER.ctiLog.notify("CTIConnection", "Connected.");

		// Input is buffered in 2048-byte chunks, while output writes go straight to the socket
		// stream.
		try {
			in = new DataInputStream(new BufferedInputStream(socket.getInputStream(), 2048));
			out = new DataOutputStream(socket.getOutputStream());
		} catch (IOException ex) {
			SCPMANAGER.ctiLog.error("CTIConnection", "openConn", ex.getMessage());
			in = null;
			out = null;
			return false;
		}
		connected = true;
		return result;
	}

	public boolean closeConn() {
		// Closing the socket also closes its streams. Any exception here, including one from a
		// socket that was never opened, is logged and returns true with the fields left as they
		// were.
		try {
			socket.close();
			in.close();
			out.close();
		} catch (Exception ex) {
			SCPMANAGER.ctiLog.error("CTIConnection", "closeConn", ex.getMessage());
			return true;
		}
		socket = null;
		in = null;
		out = null;
		connected = false;
		return true;
	}

}
