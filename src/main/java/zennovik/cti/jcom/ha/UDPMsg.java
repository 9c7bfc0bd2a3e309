/*
 * Received datagram text with its sender IP and port, queued between the UDP threads.
 */
package zennovik.cti.jcom.ha;

public class UDPMsg {
	public String peerIP;
	public int peerPort;
	public String msg;
	public UDPMsg(String IP,int Port,String aMsg) {
		peerIP=IP;
		peerPort=Port;
		msg=aMsg;
	}
}
