/*
 * Command-line walk-through of the telephony library. A listener records three kinds of events
 * into a list, the program waits for the connection, and then it runs the calls in order and
 * prints each return value. The call and conference objects are created empty and passed to
 * makeCall and createConf, and their ids are printed afterwards. answer and joinConf then act on
 * those same objects.
 */
package zennovik.cti.jcom.example;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import zennovik.cti.jcom.engine.CTIEventAdapter;
import zennovik.cti.jcom.object.CALL;
import zennovik.cti.jcom.object.CONF;
import zennovik.cti.jcom.object.CTInteger;
import zennovik.cti.jcom.object.SCPMANAGER;

/**
 * The library as a caller uses it: connect to the CTI server named in ./jcom.ini, log an agent in,
 * make a call, list calls, answer, hold a conference, set and read a config value, print what it
 * heard, then leave.
 */
public class CtiExample {
	public static void main(String[] args) throws Exception {
		// Copy-on-write lets main iterate without ConcurrentModificationException while callbacks
		// may still be adding entries.
		List<String> heard = new CopyOnWriteArrayList<>();
		SCPMANAGER mgr = new SCPMANAGER(false);
		// Only the three overridden callbacks record anything; all other events keep the adapter's
		// behaviour.
		mgr.ctiEventListener = new CTIEventAdapter() {
			public void callIncome(int pid, CALL call, String ano, String bno, String uud) {
				heard.add("callIncome call=" + call.callID + " " + ano + "->" + bno + " uud=" + uud);
			}
			public void confCreated(int pid, CONF conf, CALL call, int attr) {
				heard.add("confCreated conf=" + conf.confID);
			}
			public void addedToConf(int pid, CONF conf, CALL call, int attr) {
				heard.add("addedToConf conf=" + conf.confID + " call=" + call.callID);
			}
		};
		// Polls up to 100 times, 100 ms apart, so the connection gets about 10 seconds.
		for (int i = 0; i < 100 && !SCPMANAGER.ctiConn.connected; i++)
			Thread.sleep(100);
		if (!SCPMANAGER.ctiConn.connected) {
			System.out.println("no CTI server at " + SCPMANAGER.ctiConn.ctiIPAddr + ":" + SCPMANAGER.ctiConn.ctiPort);
			// Exits with code 1 when there is no connection, and with code 0 at the end otherwise.
			System.exit(1);
		}
		System.out.println("login: " + mgr.login("7001", 1001, "8001", "1", false, false, "demo", "secret"));
		CALL call = new CALL();
		System.out.println("makeCall: " + mgr.makeCall("6001", "7001", 0, false, "hello", new CTInteger(), call) + " call=" + call.callID);
		// A raw Vector is passed to getCallList, and its size is printed afterwards.
		Vector calls = new Vector();
		System.out.println("getCallList: " + mgr.getCallList(8, calls) + " count=" + calls.size());
		System.out.println("answer: " + call.answer() + " status=" + call.getStatus());
		CONF conf = new CONF();
		System.out.println("createConf: " + mgr.createConf(1, 0, conf) + " conf=" + conf.confID);
		System.out.println("joinConf: " + call.joinConf(conf, 1));
		StringBuffer data = new StringBuffer();
		System.out.println("setCTIConfig: " + mgr.setCTIConfig("Demo", "Greeting", "welcome.wav"));
		System.out.println("getCTIConfig: " + mgr.getCTIConfig("Demo", "Greeting", data) + " data=" + data);
		Thread.sleep(300);   // events arrive on the event thread
		for (String e : heard)
			System.out.println("event: " + e);
		// System.exit ends the process even if library threads are still running.
		System.exit(0);
	}
}
