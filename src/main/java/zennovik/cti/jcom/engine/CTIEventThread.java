/*
 * Polls the shared MessageQue every 10 ms and passes each queued message, one per pass, to
 * CTIMessageHandler.handleInformMessage until terminate is set.
 */
package zennovik.cti.jcom.engine;

import zennovik.cti.jcom.object.SCPMANAGER;

public class CTIEventThread extends Thread{

	public volatile boolean terminate = false;
	public MessageQue mq = new MessageQue();

	public void run() {
		while(true) {
			if(terminate) break;
			try {
				if(!mq.IsEmpty()){
					String msgStr = mq.fetch();
					CTIMessageHandler.handleInformMessage(msgStr, SCPMANAGER.ctiEngine);
				}
			} catch (Exception ex) {
				SCPMANAGER.ctiLog.error("CTIEventThread", "Exception", ex.toString());
				ex.printStackTrace();
			}
			try {
				sleep(10);
			} catch (InterruptedException e) {
			}
		}
	}

}
