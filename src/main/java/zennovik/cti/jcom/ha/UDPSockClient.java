/*
 * Sends one text datagram per call through a throwaway socket; on failure it prints the error and
 * returns false.
 */
package zennovik.cti.jcom.ha;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class UDPSockClient {
	
	public UDPSockClient() {
	}
	public boolean sendUDPData(String peerip,int port,String aMsg){
		byte[] buf=aMsg.getBytes();
		DatagramSocket udpSocket=null;
		try{
			InetAddress ia=InetAddress.getByName(peerip);
			// An unbound socket takes an ephemeral port on send, so receivers see that port rather
			// than a listen port; finally closes it on every path.
			udpSocket=new DatagramSocket(null);
	        DatagramPacket pkt=new DatagramPacket (buf, buf.length, ia, port);
	        udpSocket.send(pkt);
	        return true;   		
		}catch (Exception e){
			System.out.println(e.getMessage());
		}finally{
			if (udpSocket!=null) udpSocket.close();
		}
		return false;
	}
}
