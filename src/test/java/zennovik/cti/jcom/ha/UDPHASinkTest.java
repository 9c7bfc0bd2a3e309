/*
 * Exercises the UDP high-availability sink against the shared manager from CtiFixture. Each test
 * binds sinks on free loopback ports and swaps the manager's ctiEventListener for one that records
 * ctiMasterChanged calls. It then drives the sinks with hand-built tab-separated HI datagrams and
 * polls state or recorded events under timeouts. A sink that hears no peer takes over as master,
 * and an HI inform makes the manager report the master and slave it names; for CTI nodes this also
 * moves SCPMANAGER.ctiConn. Every test restores the listener, and where moved the CTI address, in
 * finally, because ctiConn is static and outlives the test.
 */
package zennovik.cti.jcom.ha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.lang.management.ManagementFactory;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;

import com.sun.management.UnixOperatingSystemMXBean;

import zennovik.cti.jcom.CTIConst;
import zennovik.cti.jcom.CtiFixture;
import zennovik.cti.jcom.engine.CTIEventAdapter;
import zennovik.cti.jcom.engine.CTIEventListener;
import zennovik.cti.jcom.object.SCPMANAGER;

public class UDPHASinkTest {
    static final String LO = "127.0.0.1";

    /**
     * Binds port 0 so the OS picks an unused port, then closes at once; the port is only free at
     * this moment and nothing reserves it for the sink that binds it later.
     */
    static int freeUdpPort() throws Exception {
        try (DatagramSocket s = new DatagramSocket(0, InetAddress.getByName(LO))) {
            return s.getLocalPort();
        }
    }

    /**
     * Checks the condition, then sleeps 50 ms between checks; a condition already true returns
     * without sleeping, and once ms milliseconds pass without it the assertion fails with what as
     * its message.
     */
    static void await(String what, long ms, BooleanSupplier cond) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!cond.getAsBoolean()) {
            assertTrue(what, System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    /** Gives the manager a listener that queues each ctiMasterChanged as "type mip:mport sip:sport" (put CtiFixture.RECORDER back after). */
    static BlockingQueue<String> masterChanges(SCPMANAGER mgr) {
        // A blocking queue lets hear() wait with a timeout for events recorded on another thread.
        BlockingQueue<String> q = new LinkedBlockingQueue<>();
        mgr.ctiEventListener = new CTIEventAdapter() {
            public void ctiMasterChanged(int type, String mip, int mport, String sip, int sport) {
                q.add(type + " " + mip + ":" + mport + " " + sip + ":" + sport);
            }
        };
        return q;
    }

    /** Takes events off the queue until this one comes; fails if none comes for 10 s. */
    static void hear(BlockingQueue<String> q, String event) throws InterruptedException {
        // Non-matching events are consumed and dropped, so an earlier takeover event cannot
        // satisfy a later wait; each poll restarts the 10 s wait, so the call can run longer while
        // other events keep arriving.
        for (String e; (e = q.poll(10, TimeUnit.SECONDS)) != null;)
            if (e.equals(event))
                return;
        fail("no ctiMasterChanged " + event);
    }

    /** Sends the datagrams, in order, from one socket to the port on loopback. */
    static void send(int port, String... msgs) throws Exception {
        try (DatagramSocket u = new DatagramSocket()) {
            // m.length() is used as the byte count, which matches getBytes() only because every
            // message here is ASCII.
            for (String m : msgs)
                u.send(new DatagramPacket(m.getBytes(), m.length(), InetAddress.getByName(LO), port));
        }
    }

    static String hi(int masterPort, int slavePort) {
        return "HI\t" + CTIConst.NT_IDENODE + "\t" + LO + "\t" + masterPort + "\t" + LO + "\t" + slavePort;
    }

    @Test
    public void sinkOfAnotherNodeTypeKeepsItsTypeAndOutlivesABadInform() throws Exception {
        SCPMANAGER mgr = CtiFixture.manager();
        int cti = SCPMANAGER.ctiConn.ctiPort;
        BlockingQueue<String> heard = masterChanges(mgr);
        int pa = freeUdpPort(), pb = freeUdpPort(), pr = freeUdpPort();
        UDPHASink a = new UDPHASink(CTIConst.NT_IDENODE, LO, pa, LO, pb);
        // Nothing listens on pr, so a hears no peer.
        a.addRemoteNode(LO, pr, CTIConst.NT_IDENODE);
        try {
            a.start();   // the peer is silent: a takes over, as a node of its own type
            // The first event names a itself as master (pa) with pb as slave, carrying the IDE
            // node type it was built with.
            assertEquals(CTIConst.NT_IDENODE + " " + LO + ":" + pa + " " + LO + ":" + pb, heard.poll(10, TimeUnit.SECONDS));
            // An IDE node's takeover leaves the CTI connection's port where it was.
            assertEquals(cti, SCPMANAGER.ctiConn.ctiPort);

            send(pa, "HI\t" + CTIConst.NT_IDENODE + "\t" + LO + "\tx\t" + LO + "\t" + pb, hi(pr, pb));   // a master port that is no number, then a good inform
            // This event can only come from the second, well-formed inform, showing the sink still
            // reads datagrams after the malformed one.
            hear(heard, CTIConst.NT_IDENODE + " " + LO + ":" + pr + " " + LO + ":" + pb);
        } finally {
            a.stop();
            mgr.ctiEventListener = CtiFixture.RECORDER;
        }
    }

    @Test
    public void sinkStartedOnAStoppedSinksPortHearsInforms() throws Exception {
        SCPMANAGER mgr = CtiFixture.manager();
        BlockingQueue<String> heard = masterChanges(mgr);
        int pa = freeUdpPort(), pb = freeUdpPort(), pr = freeUdpPort();
        // Both sinks share one configuration and port, so b stands for the same node started
        // again.
        UDPHASink a = new UDPHASink(CTIConst.NT_IDENODE, LO, pa, LO, pb), b = new UDPHASink(CTIConst.NT_IDENODE, LO, pa, LO, pb);
        a.addRemoteNode(LO, pr, CTIConst.NT_IDENODE);
        b.addRemoteNode(LO, pr, CTIConst.NT_IDENODE);
        String inform = CTIConst.NT_IDENODE + " " + LO + ":" + pr + " " + LO + ":" + pb;
        try {
            a.start();
            send(pa, hi(pr, pb));
            hear(heard, inform);
            a.stop();
            a.theSockThread.join(10000);   // its port is free once its socket thread has left the closed socket
            b.start();   // the node again, on the same port
            send(pa, hi(pr, pb));
            hear(heard, inform);
        } finally {
            a.stop();
            // b is stopped only if its HA thread exists, since an earlier failure may leave it
            // unstarted.
            if (b.theHAThread != null)
                b.stop();
            mgr.ctiEventListener = CtiFixture.RECORDER;
        }
    }

    @Test
    public void sendsCloseTheirSockets() throws Exception {
        // The cast needs a JVM whose OS bean is the com.sun.management Unix one; elsewhere it
        // throws ClassCastException.
        UnixOperatingSystemMXBean os = (UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        try (DatagramSocket peer = new DatagramSocket(0, InetAddress.getByName(LO))) {
            UDPSockClient client = new UDPSockClient();
            long before = os.getOpenFileDescriptorCount();
            // A descriptor leaked per send would add about 300; the bound of 100 leaves room for
            // descriptors other threads open meanwhile.
            for (int i = 0; i < 300; i++)
                assertTrue(client.sendUDPData(LO, peer.getLocalPort(), "HB"));
            long opened = os.getOpenFileDescriptorCount() - before;
            assertTrue(opened + " descriptors left open", opened < 100);
        }
    }

    @Test
    public void peerTakesOverAndInformMovesCtiConnection() throws Exception {
        SCPMANAGER mgr = CtiFixture.manager();
        // The previous listener is saved and put back, rather than assuming it was RECORDER.
        CTIEventListener old = mgr.ctiEventListener;
        List<String> heard = new CopyOnWriteArrayList<>();
        mgr.ctiEventListener = new CTIEventAdapter() {
            public void ctiMasterChanged(int type, String mip, int mport, String sip, int sport) {
                heard.add(type + " " + mip + ":" + mport + " " + sip + ":" + sport);
            }
        };
        int pa = freeUdpPort(), pb = freeUdpPort();
        UDPHASink a = new UDPHASink(CTIConst.NT_CTINODE, LO, pa, LO, pb);
        // The two sinks are cross-wired: each one's peer port is the other's local port.
        UDPHASink b = new UDPHASink(CTIConst.NT_CTINODE, LO, pb, LO, pa);
        // A real listening socket stands at pr so the manager has somewhere to connect when the
        // inform moves it.
        try (ServerSocket cti = new ServerSocket(0, 5, InetAddress.getByName(LO))) {
            int pr = cti.getLocalPort();
            a.addRemoteNode(LO, pr, CTIConst.NT_CTINODE);
            b.addRemoteNode(LO, pr, CTIConst.NT_CTINODE);
            a.start();
            // a starts alone so that it becomes master before b joins.
            await("a master", 2000, () -> a.isMaster);
            b.start();
            BooleanSupplier settled = () -> a.heartbeatOk && b.heartbeatOk && a.isMaster != b.isMaster
                    && SCPMANAGER.ctiConn.ctiPort == (a.isMaster ? pa : pb);
            await("one master, heartbeats", 5000, settled);
            // The second check after 300 ms shows the state holds, rather than matching for a
            // moment while the sinks still change roles.
            Thread.sleep(300);
            assertTrue(settled.getAsBoolean());

            UDPHASink m = a.isMaster ? a : b, s = a.isMaster ? b : a;
            m.stop();
            // The long wait leaves time for the slave to notice the master's heartbeats have
            // stopped.
            await("peer takes over", 25000, () -> s.isMaster && SCPMANAGER.ctiConn.ctiPort == s.localPort);

            String hi = "HI\t2\t" + LO + "\t" + pr + "\t" + LO + "\t" + m.localPort;
            try (DatagramSocket u = new DatagramSocket()) {
                u.send(new DatagramPacket(hi.getBytes(), hi.length(), InetAddress.getByName(LO), s.localPort));
            }
            String expect = "2 " + LO + ":" + pr + " " + LO + ":" + m.localPort;
            await("ctiMasterChanged", 2000, () -> heard.contains(expect));
            assertEquals(pr, SCPMANAGER.ctiConn.ctiPort);
            // With a timeout, accept() throws after 5 s instead of hanging if the manager never
            // connects to pr.
            cti.setSoTimeout(5000);
            try (Socket moved = cti.accept()) {
                s.stop();
            }
        } finally {
            if (a.theHAThread != null) a.stop();
            if (b.theHAThread != null) b.stop();
            mgr.ctiEventListener = old;
            // The manager is pointed back at the fixture's port and awaited until connected, so
            // later tests find ctiConn as they expect.
            mgr.setCTIAddress(LO, CtiFixture.port());
            await("back on fixture", 5000, () -> SCPMANAGER.ctiConn.connected && SCPMANAGER.ctiConn.ctiPort == CtiFixture.port());
        }
    }
}
