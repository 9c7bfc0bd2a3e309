/*
 * Blocking UDP receiver on one port that returns each datagram as text and records its sender in
 * peerIP and peerPort for the caller to read next.
 */
package zennovik.cti.jcom.ha;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

public class UDPSockServer {
	
	private DatagramSocket udpSocket = null;
	private DatagramPacket pkt = null;
	public String peerIP;
	public int peerPort;
	private int listenPort=-1;
	private byte[] buf=new byte[8192];
	
	public UDPSockServer(int port) {
		listenPort=port;
	}
	public boolean open(){
		try{
	        udpSocket = new DatagramSocket (listenPort);
	        pkt = new DatagramPacket (buf, buf.length);
	        return true;
		}catch (Exception e){
			System.out.println(e.getMessage());
		}
        return false;
	}
	public void close(){
		if (udpSocket!=null) udpSocket.close();
	}
	/**
	 * Blocks until a datagram arrives and returns null on any error, including the socket being
	 * closed; text beyond the 8192-byte buffer is cut off.
	 */
	public String readUDP(){
		try{
			udpSocket.receive(pkt);
			peerIP=pkt.getAddress().getHostAddress();
			peerPort=pkt.getPort();
			return new String(buf,0,pkt.getLength());
		}catch (Exception e){
			System.out.println(e.getMessage());
		}
		return null;
	}
}
