/*
 * Turns received datagrams into UDPMsg entries on the HA thread's queue. The constructor opens the
 * listening socket, and the loop blocks in readUDP until data arrives or stop closes the socket.
 */
package zennovik.cti.jcom.ha;

public class UDPSockThread extends java.lang.Thread{
	public UDPSockServer udpServer=null;
	public UDPSockClient udpClient=null;
	public volatile boolean terminated=false;
	public UDPHASink haSink=null;

	public UDPSockThread(UDPHASink haSink){
		this.haSink=haSink;
		udpServer=new UDPSockServer(haSink.localPort);
		udpServer.open();
		udpClient=new UDPSockClient();
	}
	public void run(){
		while (!terminated){
			String aMsg=udpServer.readUDP();
			if (aMsg!=null) haSink.theHAThread.udpMQ.appendObj(new UDPMsg(udpServer.peerIP,udpServer.peerPort,aMsg));
		}
	}
}
