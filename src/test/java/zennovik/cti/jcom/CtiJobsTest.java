/*
 * Runs the library's main jobs end to end against the CtiServer from CtiFixture: switching servers
 * and reading system info and config, making calls and reading their data, lists and find lookups,
 * agent login and messages, answer, forward and ACD queueing, media, fax, FSK and ASR,
 * conferences, SIP registration, and event delivery to the main and per-thread listeners. Every
 * test works through the shared manager, so each uses its own range of DNs, agent ids and groups,
 * and list checks use containment where other tests' objects may also appear. Asynchronous results
 * are checked through CtiFixture.await, which polls the recorded event strings of the form 'method
 * pid args...' in which a CALL or CONF appears as its id. A test's steps depend on the server
 * state left by the steps before it, so their order matters.
 */
package zennovik.cti.jcom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static zennovik.cti.jcom.CtiFixture.await;
import static zennovik.cti.jcom.CtiFixture.call;
import static zennovik.cti.jcom.CtiFixture.manager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

import stubs.cti.CtiServer;
import zennovik.cti.jcom.engine.CTITeleThread;
import zennovik.cti.jcom.engine.CTIThreadEventListener;
import zennovik.cti.jcom.object.AGENT;
import zennovik.cti.jcom.object.CALL;
import zennovik.cti.jcom.object.CONF;
import zennovik.cti.jcom.object.CTBoolean;
import zennovik.cti.jcom.object.CTInteger;
import zennovik.cti.jcom.object.SCPMANAGER;

/** The library's jobs through SCPMANAGER, CALL, AGENT and CONF against the stand-in CTI server. */
public class CtiJobsTest {

    /**
     * Maps a vector of CALL, AGENT or CONF objects to their ids so that lists can be compared by
     * value; an element of any other type fails the cast to CONF.
     */
    private static List<Integer> ids(Vector<?> v) {
        List<Integer> l = new ArrayList<>();
        for (Object o : v)
            l.add(o instanceof CALL ? ((CALL) o).callID : o instanceof AGENT ? ((AGENT) o).agentID : ((CONF) o).confID);
        return l;
    }

    @Test
    public void connectSwitchServerSysInfoAndConfig() throws Exception {
        SCPMANAGER mgr = manager();
        StringBuffer info = new StringBuffer();
        // querySysInfo answers with 'ID=<id>;Port=<port>;...', so the Port shows which server
        // replied.
        assertEquals(0, mgr.querySysInfo(7, info));
        assertTrue(info.toString(), info.toString().startsWith("ID=7;Port=" + CtiFixture.port() + ";"));

        // A second server on another free loopback port.
        CtiServer other = new CtiServer(0);
        for (int port : new int[] {other.port(), CtiFixture.port(), other.port(), CtiFixture.port(), other.port()}) {
            // several switches in a row: each reply must come from the server just switched to
            mgr.setCTIAddress("127.0.0.1", port);
            // querySysInfo is only sent once ctiConn shows the new port as connected.
            CtiFixture.waitConnected(port);
            info.setLength(0);
            assertEquals(0, mgr.querySysInfo(8, info));
            // The ID echoes the 8 that was sent, and the Port must be the one chosen in this
            // round.
            assertTrue(info.toString(), info.toString().startsWith("ID=8;Port=" + port + ";"));
        }
        // The loop ends on the other server's port, so this Route value is stored there.
        assertEquals(0, mgr.setCTIConfig("Route", "Default", "8001"));
        // Back to the fixture's server before the other is closed, so later tests find the manager
        // connected where they expect.
        mgr.setCTIAddress("127.0.0.1", CtiFixture.port());
        CtiFixture.waitConnected(CtiFixture.port());
        other.close();

        StringBuffer data = new StringBuffer();
        assertEquals(-1, mgr.getCTIConfig("Route", "Default", data));   // that value lives on the other server
        // 13 is the same code that a call unknown to the server produces.
        assertEquals(13, mgr.lastErrNo);
        // Setting the value on this server first makes the next read succeed, so each server keeps
        // its own config.
        assertEquals(0, mgr.setCTIConfig("Route", "Default", "8002"));
        assertEquals(0, mgr.getCTIConfig("Route", "Default", data));
        assertEquals("8002", data.toString());
    }

    @Test
    public void makeCallAndCallInformation() {
        SCPMANAGER mgr = manager();
        // Agent 201 on DN 7201 is the party the call below is placed to.
        assertEquals(0, mgr.login("7201", 201, "8201", "1", false, false, "dom", "pw"));
        CALL c = new CALL();
        CTInteger task = new CTInteger();
        // The group 3, user data 'order=9' and the task and call holders go with the request; the
        // called number 7201 is agent 201's DN.
        assertEquals(0, mgr.makeCall("6201", "7201", 3, false, "order=9", task, c));
        // Both the call id and the task id are assigned by the server and are positive.
        assertTrue(c.callID > 0 && task.getValue() > 0);
        StringBuffer ano = new StringBuffer(), bno = new StringBuffer(), dn = new StringBuffer(), v = new StringBuffer();
        assertEquals(0, c.getAno(ano) + c.getBno(bno) + c.getDN(dn));
        // For this call the DN equals the called number.
        assertEquals("6201 7201 7201", ano + " " + bno + " " + dn);
        // 1 is the status of a call just made; the same number reads 4 after answer.
        assertEquals(1, c.getStatus());
        Date at = new Date(0);
        assertEquals(0, c.getOccurTime(at));
        // The occur time comes from the server's clock, so it must lie within a minute of now.
        assertTrue(at.toString(), Math.abs(at.getTime() - System.currentTimeMillis()) < 60_000);
        assertEquals(0, c.setParam("Order", "A17"));
        assertEquals(0, c.getParam("Order", v));
        assertEquals("A17", v.toString());
        // The call is bound to agent 201 because it was placed to that agent's DN.
        assertEquals(201, c.getAgentID());
        assertEquals(1, c.getCallType());   // to an agent's DN
        // record returns a positive task id on success, not 0.
        assertTrue(c.record(false, "greet.wav", 5, '#') > 0);
        v.setLength(0);
        assertEquals(0, c.getRecordFile(v));
        assertEquals("greet.wav", v.toString());
        CTInteger group = new CTInteger(), dnType = new CTInteger();
        StringBuffer anoSrc = new StringBuffer(), bnoSrc = new StringBuffer();
        assertEquals(0, c.getExtCallInfo(group, anoSrc, bnoSrc, dnType));
        // Extended info: group 3 from makeCall, the source ano and bno, and DN type 1.
        assertEquals("3 6201 7201 1", group.getValue() + " " + anoSrc + " " + bnoSrc + " " + dnType.getValue());
        // The attached process id is stored on the call; getProcessID reads it back, and
        // getOriginalCall looks calls up by it.
        assertEquals(0, c.attachProcessID(4242));
        assertEquals(4242, c.getProcessID());
    }

    @Test
    public void listsAndLookups() throws Exception {
        SCPMANAGER mgr = manager();
        CALL a = call("6301", "4300"), b = call("6302", "4300"), c = call("6303", "4300");
        assertEquals(0, b.answer());
        Vector<CALL> calls = new Vector<>();
        // Type 8 also returns calls from other tests, so only containment of all three is checked.
        assertEquals(0, mgr.getCallList(8, calls));
        assertTrue(ids(calls).containsAll(Arrays.asList(a.callID, b.callID, c.callID)));
        calls.clear();
        assertEquals(0, mgr.getCallList(1, calls));   // ringing only
        assertTrue(ids(calls).containsAll(Arrays.asList(a.callID, c.callID)) && !ids(calls).contains(b.callID));

        assertEquals(0, mgr.login("7301", 301, "8301", "", false, false, "d", "pw") + mgr.login("7302", 302, "8301", "", false, false, "d", "pw"));
        Vector<AGENT> agents = new Vector<>();
        // Status -1 and group 8301 give both agents just logged in, in login order.
        assertEquals(0, mgr.getAgentList(-1, "8301", agents));
        assertEquals(Arrays.asList(301, 302), ids(agents));
        CONF conf = new CONF();
        // The new conference must appear in getConfList by its id.
        assertEquals(0, mgr.createConf(1, 0, conf));
        Vector<CONF> confs = new Vector<>();
        assertEquals(0, mgr.getConfList(confs));
        assertTrue(ids(confs).contains(conf.confID));

        StringBuffer dns = new StringBuffer(), stats = new StringBuffer();
        assertEquals(0, mgr.getDNList(-1, -1, dns, stats));   // more DNs than one package holds
        // The DN and status lists run in parallel, so a DN's status sits at the same index.
        List<String> dnList = Arrays.asList(dns.toString().split(";")), statList = Arrays.asList(stats.toString().split(";"));
        // Caller 6301 reads 1 and agent DN 7302 reads 0.
        assertEquals("1", statList.get(dnList.indexOf("6301")));
        assertEquals("0", statList.get(dnList.indexOf("7302")));
        CTInteger st = new CTInteger();
        // The answered call b's DN also reads 1.
        assertEquals(0, mgr.getDNStatus("6302", st));
        assertEquals(1, st.getValue());
        // getDNCount with status 1 must equal the number of 1s in the whole list, so it too counts
        // across packages.
        assertEquals(Collections.frequency(statList, "1"), mgr.getDNCount(-1, 1));

        assertEquals(0, new AGENT(302).setParam("Status", "2"));   // not ready: 8301 has one idle agent
        // Both calls go to 8301, which has only one idle agent, 301: one call is routed and one
        // waits, giving a queue length of 1.
        assertEquals(0, a.forward("8301", 0, "") + c.forward("8301", 0, ""));
        assertEquals(1, mgr.getAcdQueLen("8301"));

        CALL found = new CALL();
        assertEquals(0, b.setParam("Ticket", "T-31"));
        // The find methods fill the object passed in, so found and ag are reused for each lookup.
        assertEquals(0, mgr.findCallByParam("Ticket", "T-31", found));
        assertEquals(b.callID, found.callID);
        assertEquals(0, mgr.findCallByCallID(c.callID, found));
        AGENT ag = new AGENT();
        assertEquals(0, new AGENT(302).setParam("Team", "blue"));
        assertEquals(0, mgr.findAgentByParam("Team", "blue", ag));
        assertEquals(302, ag.agentID);
        assertEquals(0, mgr.findAgentByAgentID(301, ag));
        CONF cf = new CONF();
        assertEquals(0, conf.setParam("Topic", "q3"));
        assertEquals(0, mgr.findConfByParam("Topic", "q3", cf));
        assertEquals(conf.confID, cf.confID);
        assertEquals(0, mgr.findConfByConfID(conf.confID, cf));
        assertEquals(0, a.attachProcessID(3131));
        // getOriginalCall finds a, the call that carries process id 3131.
        assertEquals(0, mgr.getOriginalCall(3131, found));
        assertEquals(a.callID, found.callID);
    }

    @Test
    public void agentLoginStatusParamsAndMessage() throws Exception {
        SCPMANAGER mgr = manager();
        assertEquals(0, mgr.login("7401", 401, "8401", "1;2", true, false, "sales", "pw"));
        // A second login for agent 401 on another DN is refused.
        assertEquals(-1, mgr.login("7409", 401, "8401", "", false, false, "sales", "pw"));
        assertEquals(12, mgr.lastErrNo);   // already logged in
        AGENT ag = new AGENT(401);
        StringBuffer dn = new StringBuffer(), v = new StringBuffer();
        // 0 is the status right after login.
        assertEquals(0, ag.getStatus());
        assertEquals(0, ag.getDN(dn));
        assertEquals("7401", dn.toString());
        assertEquals(0, ag.setParam("Lang", "fr"));
        assertEquals(0, ag.getParam("Lang", v));
        assertEquals("fr", v.toString());
        assertEquals(0, mgr.sendAgentMessage(401, "hello"));
        // The message reaches the default listener as an agentMessage event with agent 401 and its
        // DN 7401.
        await("agentMessage -1 401 7401 hello");

        CALL ivr = call("6401", "4400");
        // A call can log an agent in and out by itself, not only the manager.
        assertEquals(0, ivr.login(402, "7402", "8401", "", false, true, "support", "pw"));
        assertEquals(0, new AGENT(402).getStatus());
        assertEquals(0, ivr.logout(402));
        AGENT gone = new AGENT(402);
        assertEquals(-1, gone.getStatus());
        assertEquals(20, gone.lastErrNo);   // not logged in
        assertEquals(0, mgr.logout("7401"));
        // Logging out by DN ends agent 401's session, so the old AGENT object now fails too.
        assertEquals(-1, ag.getStatus());
    }

    @Test
    public void answerHookForwardConnectAndSend() throws Exception {
        SCPMANAGER mgr = manager();
        assertEquals(0, mgr.login("7501", 501, "8501", "1", false, false, "d", "pw"));
        CALL c1 = call("6501", "4500"), c2 = call("6502", "4500"), c3 = call("6503", "4500");
        // After answer the call's status reads 4.
        assertEquals(0, c1.answer());
        assertEquals(4, c1.getStatus());
        // Group 8501 has one agent, so c1 goes to 501; the acdRouted event names the group, the
        // agent id and the DN.
        assertEquals(0, c1.forward("8501", 1, "vip"));
        await("acdRouted -1 " + c1.callID + " 8501 501 7501");
        assertEquals(501, c1.getAgentID());

        CTInteger count = new CTInteger(), len = new CTInteger();
        // The request fails with lastErrNo 5, yet count is still filled with 1 and len with 0.
        assertEquals(-1, c2.forwardEx("8501", 0, "", 1, 501, true, "wait.wav", count, len));   // all busy: fail
        assertEquals(5, c2.lastErrNo);
        assertEquals("1 0", count.getValue() + " " + len.getValue());
        // With that flag false the same request queues the call instead, and null holders are
        // accepted.
        assertEquals(0, c2.forwardEx("8501", 0, "", 1, 501, false, "wait.wav", null, null));   // queues
        assertEquals(1, mgr.getAcdQueLen("8501"));
        // Hanging up c1 ends agent 501's service and the call; the agent then takes c2 from the
        // queue.
        assertEquals(0, c1.onHook());
        await("agentServiceOver -1 " + c1.callID);
        await("callEnd -1 " + c1.callID);
        await("acdRouted -1 " + c2.callID + " 8501 501 7501");   // the agent takes the waiting call

        // Connecting c2 to c3 is confirmed by a callRouted event naming both calls.
        assertEquals(0, c2.connectCall(c3));
        await("callRouted -1 " + c2.callID + " " + c3.callID);
        assertEquals(0, c2.sendDTMF("5#"));
        // The SIP INFO text is stored on the far end, c3, as its SipInfo param.
        assertEquals(0, c2.sipSendInfo("ring=2"));
        StringBuffer info = new StringBuffer();
        assertEquals(0, c3.getParam("SipInfo", info));
        assertEquals("ring=2", info.toString());
        assertEquals(0, c2.disconnectCall(c3));
        await("callUnrouted -1 " + c2.callID + " " + c3.callID);
        assertEquals(-1, c2.sendDTMF("1"));   // no far end any more
    }

    @Test
    public void mediaFaxFskAndAsr() throws Exception {
        CALL a = call("6601", "4600"), b = call("6602", "4600");
        // Connecting a and b lets the DTMF and FSK that a sends reach b.
        assertEquals(0, a.connectCall(b));
        // play returns a task id, which the asyncFinished event repeats, followed by result 0.
        int t1 = b.play(false, true, "welcome.wav");
        await("asyncFinished -1 " + b.callID + " 2123 " + t1 + " 0");
        int t2 = b.ttsPlay(true, true, "please hold");   // looping: runs until stopped
        // Stopping the looping task reports it as finished with result 0; a second stop of the
        // same task then fails.
        assertEquals(0, b.stopOP(t2));
        await("asyncFinished -1 " + b.callID + " 2122 " + t2 + " 0");
        assertEquals(-1, b.stopOP(t2));

        assertEquals(0, a.sendDTMF("12#9"));
        StringBuffer last = new StringBuffer(), digits = new StringBuffer();
        // Reads up to 4 digits ending at '#': '12' comes back with '#' as the last key, and '9' is
        // left for the next read.
        assertEquals(0, b.receiveDTMF(4, "#", last, 5, digits));
        assertEquals("12 #", digits + " " + last);
        digits.setLength(0);
        assertEquals(0, b.playReceiveDTMF(false, "menu.wav", 1, "#", last, 5, digits));
        assertEquals("9", digits.toString());

        // After the voice dir is set to /rec, the record file read back carries it as a prefix.
        assertEquals(0, b.SetCurrentVoxDir("/rec", false));
        int t3 = b.record(true, "msg.wav", 30, '#');
        await("asyncFinished -1 " + b.callID + " 2127 " + t3 + " 0");
        assertTrue(b.recordEx(false, "msg2.wav", 30, '#', 1) > 0);
        StringBuffer file = new StringBuffer();
        assertEquals(0, b.getRecordFile(file));
        assertEquals("/rec/msg2.wav", file.toString());

        // Setting the fax dir, sending and receiving are checked by one assert on the sum of their
        // results.
        assertEquals(0, b.SetCurrentFaxDir("/fax", true) + b.sendFax("out.tif", 1) + b.receiveFax("in.tif"));
        // receiveFsk is started before a sends, and its task id ft closes the fskData event.
        int ft = b.receiveFsk(1, 10);
        assertEquals(0, a.sendFsk("CID123", 1));
        await("fskData -1 " + b.callID + " CID123 1 " + ft);

        assertEquals(0, a.sendDTMF("305"));
        StringBuffer text = new StringBuffer();
        CTInteger val = new CTInteger();
        // Given the digits a sent, ASR returns them as the text and the same number as the value.
        assertEquals(0, b.receiveASR(5, 1, t1, "numbers", text, val));
        assertEquals("305 305", text + " " + val.getValue());
    }

    @Test
    public void conferences() throws Exception {
        SCPMANAGER mgr = manager();
        CONF m = new CONF();
        assertEquals(0, mgr.createConf(1, 2, m));
        // Created by the manager, so the event's creator field is -1; a conference created by a
        // call names that call, as with n below.
        await("confCreated -1 " + m.confID + " -1 2");
        CALL a = call("6701", "4700"), b = call("6702", "4700"), c = call("6703", "4700");
        // a joins with attribute 1, and as the first member it becomes the leader.
        assertEquals(0, a.joinConf(m, 1));
        await("addedToConf -1 " + m.confID + " " + a.callID + " 1");
        await("confMasterChanged -1 " + m.confID + " " + a.callID);   // the first member leads
        // a invites b with attribute 2 and c joins by itself with 0; both checked as one sum.
        assertEquals(0, a.inviteCallToConf(m, b, 2) + c.joinConf(m, 0));
        await("addedToConf -1 " + m.confID + " " + b.callID + " 2");
        CALL op = new CALL();
        // Before the change the OP call is a, the first member.
        assertEquals(0, m.getOPCall(op));
        assertEquals(a.callID, op.callID);
        // Moving the OP to b raises confMasterChanged for b.
        assertEquals(0, m.setOPCall(b));
        await("confMasterChanged -1 " + m.confID + " " + b.callID);
        assertEquals(2, m.getMemberAttr(b));
        assertEquals(0, m.setMemberAttr(b, 3));
        assertEquals(3, m.getMemberAttr(b));
        Vector<CALL> members = new Vector<>();
        assertEquals(0, m.getCallList(members));   // two packages
        assertEquals(Arrays.asList(a.callID, b.callID, c.callID), ids(members));
        // A kicked member leaves with true and a member that leaves by itself with false.
        assertEquals(0, a.kickCallFromConf(m, c));
        await("leaveFromConf -1 " + m.confID + " " + c.callID + " true");
        assertEquals(0, a.leaveConf(m));
        await("leaveFromConf -1 " + m.confID + " " + a.callID + " false");
        StringBuffer topic = new StringBuffer();
        assertEquals(0, m.setParam("Topic", "q4") + m.getParam("Topic", topic));
        assertEquals("q4", topic.toString());
        // Deleting the conference removes the last member, b, as a forced leave, before
        // confDeleted arrives.
        assertEquals(0, mgr.deleteConf(m));
        await("leaveFromConf -1 " + m.confID + " " + b.callID + " true");
        await("confDeleted -1 " + m.confID);

        CONF n = new CONF();
        assertEquals(0, a.createConf(1, 1, n));
        await("confCreated -1 " + n.confID + " " + a.callID + " 1");
        assertEquals(0, a.deleteConf(n));
        await("confDeleted -1 " + n.confID);
        // Joining a deleted conference fails with 13, the code an unknown object gives.
        assertEquals(-1, a.joinConf(n, 0));
        assertEquals(13, a.lastErrNo);
    }

    @Test
    public void sipRegistration() {
        SCPMANAGER mgr = manager();
        // The last argument 0 registers the number; 1 sends a heartbeat.
        assertEquals(0, mgr.sipRegister("9801", "u9801", "pw", "sip.local", 0));
        assertEquals(0, mgr.sipRegister("9801", "u9801", "pw", "sip.local", 1));   // heartbeat
        StringBuffer text = new StringBuffer();
        CTBoolean exists = new CTBoolean();
        assertEquals(0, mgr.getSIPRegistInfo("9801", text, exists));
        // beats=1 counts the one heartbeat sent.
        assertEquals("sip:u9801@sip.local;beats=1", text.toString());
        assertTrue(exists.getValue());
        // A heartbeat for 9802, which was never registered, fails with 13.
        assertEquals(-1, mgr.sipRegister("9802", "u9802", "pw", "sip.local", 1));
        assertEquals(13, mgr.lastErrNo);
        text.setLength(0);
        // For an unknown number the read still returns 0 and reports the miss through exists being
        // false.
        assertEquals(0, mgr.getSIPRegistInfo("9802", text, exists));
        assertFalse(exists.getValue());
    }

    @Test
    public void eventsReachMainAndThreadListeners() throws Exception {
        SCPMANAGER mgr = manager();
        assertEquals(0, mgr.login("7901", 901, "8901", "", false, false, "d", "pw"));
        // A call to agent 901's DN raises callIncome on the default listener with ano, bno and the
        // fixture's user data 'uud-6901'.
        CALL in = call("6901", "7901");
        await("callIncome -1 " + in.callID + " 6901 7901 uud-6901");

        CALL c = call("6902", "4900");
        // The tele-thread has its own SCPMANAGER, thdSCPManager, with listeners of its own.
        CTITeleThread thd = new CTITeleThread(c);
        List<String> heard = Collections.synchronizedList(new ArrayList<>()), heardCti = Collections.synchronizedList(new ArrayList<>());
        // Both listeners of the thread's manager record into this test's own lists.
        thd.thdSCPManager.thdEventListener = CtiFixture.recorder(CTIThreadEventListener.class, heard);
        thd.thdSCPManager.ctiEventListener = CtiFixture.recorder(zennovik.cti.jcom.engine.CTIEventListener.class, heardCti);
        // Attaching the thread's process id to c sends c's events to that thread, with processID
        // as their first field.
        assertEquals(0, c.attachProcessID(thd.processID));
        int t = c.play(false, true, "x.wav");
        String done = "asyncFinished " + thd.processID + " " + c.callID + " 2123 " + t + " 0";
        await(heard, done);
        await(heardCti, done);
        // The main listener must not hear an event that went to the attached thread.
        assertFalse(CtiFixture.EVENTS.contains(done));
        assertEquals(0, c.onHook());
        await(heard, "callEnd " + thd.processID + " " + c.callID);
    }
}
