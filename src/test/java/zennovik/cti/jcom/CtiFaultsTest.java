/*
 * Checks edge cases of the SCPMANAGER, AGENT and CALL API against the CtiServer that CtiFixture
 * starts on loopback: agent counts by status, login info read back, group and queue lists that
 * span packages, a reply that arrives before the caller waits, the hour of an occur time,
 * non-ASCII text, and an error reply. All tests share the one manager from CtiFixture.manager(),
 * so each uses its own DNs, agent ids and ACD group numbers to keep other tests' state out of its
 * counts. Calls come from CtiFixture.call, which fails the test if makeCall is refused.
 */
package zennovik.cti.jcom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static zennovik.cti.jcom.CtiFixture.call;
import static zennovik.cti.jcom.CtiFixture.manager;

import java.time.Clock;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import stubs.cti.CtiServer;
import zennovik.cti.jcom.msg.CTIRemoteReq;
import zennovik.cti.jcom.object.AGENT;
import zennovik.cti.jcom.object.CALL;
import zennovik.cti.jcom.object.CTBoolean;
import zennovik.cti.jcom.object.SCPMANAGER;

/** The mended slips and an error reply, against the stand-in CTI server. */
public class CtiFaultsTest {

    @Test
    public void agentCountCountsAgents() {
        SCPMANAGER mgr = manager();
        // Both logins are checked by one assert on the sum of their results.
        assertEquals(0, mgr.login("7111", 111, "8111", "", false, false, "d", "pw") + mgr.login("7112", 112, "8111", "", false, false, "d", "pw"));
        // Agent 112 is moved to status 1 while 111 keeps the status that login gave it.
        assertEquals(0, new AGENT(112).setParam("Status", "1"));
        // Status -1 counts every agent in group 8111, whatever its status: both, so 2.
        assertEquals(2, mgr.getAgentCount("8111", -1));
        // Status 0 counts only agents in that status: 111 alone, since 112 is now at 1.
        assertEquals(1, mgr.getAgentCount("8111", 0));
    }

    @Test
    public void loginInfoComesBack() {
        // Two ACD groups and two skills are passed as ';'-joined strings, with monitor true and
        // silent false.
        assertEquals(0, manager().login("7121", 121, "8121;8122", "3;4", true, false, "north", "pw"));
        StringBuffer acds = new StringBuffer(), skills = new StringBuffer(), domain = new StringBuffer();
        CTBoolean monitor = new CTBoolean(), silent = new CTBoolean();
        // getLoginInfo fills the caller's buffers and CTBoolean holders in place and returns 0.
        assertEquals(0, new AGENT(121).getLoginInfo(acds, skills, monitor, silent, domain));
        assertEquals("8121;8122 3;4 true false north", acds + " " + skills + " " + monitor.getValue() + " " + silent.getValue() + " " + domain);
    }

    @Test
    public void groupListAndQueueItemsReadEveryPackage() {
        SCPMANAGER mgr = manager();
        assertEquals(0, mgr.login("7131", 131, "8131", "", false, false, "d", "pw") + mgr.login("7132", 132, "8132", "", false, false, "d", "pw")
                + mgr.login("7133", 133, "8133", "", false, false, "d", "pw"));
        assertEquals(0, new AGENT(131).setParam("Status", "2"));   // not ready, so calls to 8131 wait
        // Three calls forwarded to 8131 wait behind the not-ready agent, each with its own user
        // data, 'u' plus its ano.
        for (String ano : new String[] {"6131", "6132", "6133"})
            assertEquals(0, call(ano, "4130").forward("8131", 0, "u" + ano));
        // Logging 7133 out leaves group 8133 with one agent counted as left, as the group list
        // shows below.
        assertEquals(0, mgr.logout("7133"));
        StringBuffer anos = new StringBuffer(), bnos = new StringBuffer(), uuds = new StringBuffer();
        // The queued callers come back as ';'-terminated lists of anos, bnos and user data, in the
        // order they were queued.
        assertEquals(0, mgr.getAcdQueItems("8131", anos, bnos, uuds));
        assertEquals("6131;6132;6133; 4130;4130;4130; u6131;u6132;u6133;", anos + " " + bnos + " " + uuds);

        StringBuffer gids = new StringBuffer(), idle = new StringBuffer(), work = new StringBuffer(), left = new StringBuffer();
        assertEquals(0, mgr.getGroupList(gids, idle, work, left));
        // The group list also holds groups from other tests, so each group is found by its index
        // in gids, and the idle, work and left lists are read at that same index.
        List<String> g = Arrays.asList(gids.toString().split(";"));
        int i = g.indexOf("8132"), k = g.indexOf("8133");
        assertTrue(gids.toString(), i >= 0 && k >= 0);
        // Group 8132: agent 132 is idle after login, none working, none left.
        assertEquals("1 0 0", idle.toString().split(";")[i] + " " + work.toString().split(";")[i] + " " + left.toString().split(";")[i]);
        // Group 8133: no idle agent and one logged out.
        assertEquals("0 1", idle.toString().split(";")[k] + " " + left.toString().split(";")[k]);
    }

    @Test
    public void replyHandledBeforeWaitItIsKept() throws Exception {
        CALL c = call("6141", "4140");
        CTIRemoteReq req = new CTIRemoteReq(c, 2116);   // what getStatus sends
        // The request carries the call's id, so the server answers about this call.
        req.putParamField("CallID", String.valueOf(c.callID));
        assertTrue(SCPMANAGER.ctiEngine.sendMessage(req));
        // Polls for up to 5 s (500 × 10 ms) until the engine thread has stored a reply whose msgID
        // matches the request in c.ctiRspMsg.
        for (int i = 0; i < 500 && c.ctiRspMsg.msgID != req.msgID; i++)
            Thread.sleep(10);
        Thread.sleep(50);   // the engine thread has handed the reply over before the caller waits
        // WaitIt is called only after the reply is in, yet must still succeed within its limit of
        // 3, so a reply handled early is not lost.
        assertTrue(c.WaitIt(3));
        // The reply's CallStatus is 1, the status getStatus gives a freshly made call.
        assertEquals("1", c.ctiRspMsg.getParamField("CallStatus"));
    }

    @Test
    public void occurTimeKeepsTheNoonHour() {
        CtiServer server = CtiFixture.server();
        // A time at half past noon checks that an hour of 12 survives the trip from the server's
        // clock to getOccurTime.
        LocalDateTime noon = LocalDateTime.of(2020, 1, 1, 12, 30);
        // The server's clock is fixed to that time in the JVM's default zone, so the call it
        // creates gets that occur time.
        server.clock = Clock.fixed(noon.atZone(ZoneId.systemDefault()).toInstant(), ZoneId.systemDefault());
        CALL c;
        // The clock is put back in finally, so a failed makeCall does not leave later tests with a
        // fixed clock.
        try {
            c = call("6151", "4150");
        } finally {
            server.clock = Clock.systemDefaultZone();
        }
        // Date(0) is only a starting value; getOccurTime must overwrite it in place.
        Date at = new Date(0);
        assertEquals(0, c.getOccurTime(at));
        // Read in the same default zone that was used to fix the clock.
        assertEquals(noon, LocalDateTime.ofInstant(at.toInstant(), ZoneId.systemDefault()));
    }

    @Test
    public void nonAsciiTextComesBackWhole() throws Exception {
        // Umlauts and Chinese characters check that text outside ASCII reaches the server and
        // comes back unchanged in the event.
        String text = "Grüße 你好";
        SCPMANAGER mgr = manager();
        assertEquals(0, mgr.login("7161", 161, "8161", "", false, false, "d", "pw"));
        assertEquals(0, mgr.sendAgentMessage(161, text));
        // The recorder prints the callback as 'agentMessage', then -1 as the first field for the
        // manager's own listener, then the agent id, the DN and the text.
        CtiFixture.await("agentMessage -1 161 7161 " + text);
    }

    @Test
    public void unknownCallSetsLastErrorFromErrorCause() {
        // No call has id 999999, so the server answers with an error reply.
        CALL ghost = new CALL(999_999);
        StringBuffer ano = new StringBuffer();
        // On the error reply getAno returns -1 and writes nothing into the buffer.
        assertEquals(-1, ghost.getAno(ano));
        // lastErrNo and getLastErrorString both come from the error reply's cause: code 13 with
        // the text 'not exist'.
        assertEquals(13, ghost.lastErrNo);
        assertEquals("not exist", ghost.getLastErrorString());
        assertEquals("", ano.toString());
    }
}
