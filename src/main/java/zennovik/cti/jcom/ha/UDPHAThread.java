/*
 * Each pass drains every queued datagram into onDataReceived, runs the timer check and sleeps 100
 * ms, so incoming messages and the timer are handled on this one thread.
 */
package zennovik.cti.jcom.ha;

import zennovik.cti.jcom.engine.MessageQue;

public class UDPHAThread extends java.lang.Thread {
	public MessageQue udpMQ=new MessageQue();
	public volatile boolean terminated=false;
	public UDPHASink haSink=null;
	public UDPHAThread(UDPHASink haSink){
		this.haSink=haSink;
	}
	public void run() {
		while (!terminated){
			while (true) {
				UDPMsg aMsg=(UDPMsg)udpMQ.fetchObj();
				if (aMsg==null) break;
				haSink.onDataReceived(aMsg.peerIP,aMsg.peerPort,aMsg.msg);
			}
			haSink.onCheckIt();
			try{
				super.sleep(100);
			}catch (InterruptedException e){
			}
		}
	}
}
