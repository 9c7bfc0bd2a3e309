package zennovik.cti.jcom.ha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;

import zennovik.cti.jcom.CTIConst;
import zennovik.cti.jcom.CtiFixture;
import zennovik.cti.jcom.engine.CTIEventAdapter;
import zennovik.cti.jcom.engine.CTIEventListener;
import zennovik.cti.jcom.object.SCPMANAGER;

public class UDPHASinkTest {
    static final String LO = "127.0.0.1";

    static int freeUdpPort() throws Exception {
        try (DatagramSocket s = new DatagramSocket(0, InetAddress.getByName(LO))) {
            return s.getLocalPort();
        }
    }

    static void await(String what, long ms, BooleanSupplier cond) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!cond.getAsBoolean()) {
            assertTrue(what, System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    @Test
    public void peerTakesOverAndInformMovesCtiConnection() throws Exception {
        SCPMANAGER mgr = CtiFixture.manager();
        CTIEventListener old = mgr.ctiEventListener;
        List<String> heard = new CopyOnWriteArrayList<>();
        mgr.ctiEventListener = new CTIEventAdapter() {
            public void ctiMasterChanged(int type, String mip, int mport, String sip, int sport) {
                heard.add(type + " " + mip + ":" + mport + " " + sip + ":" + sport);
            }
        };
        int pa = freeUdpPort(), pb = freeUdpPort();
        UDPHASink a = new UDPHASink(CTIConst.NT_CTINODE, LO, pa, LO, pb);
        UDPHASink b = new UDPHASink(CTIConst.NT_CTINODE, LO, pb, LO, pa);
        try (ServerSocket cti = new ServerSocket(0, 5, InetAddress.getByName(LO))) {
            int pr = cti.getLocalPort();
            a.addRemoteNode(LO, pr, CTIConst.NT_CTINODE);
            b.addRemoteNode(LO, pr, CTIConst.NT_CTINODE);
            a.start();
            await("a master", 2000, () -> a.isMaster);
            b.start();
            BooleanSupplier settled = () -> a.heartbeatOk && b.heartbeatOk && a.isMaster != b.isMaster
                    && SCPMANAGER.ctiConn.ctiPort == (a.isMaster ? pa : pb);
            await("one master, heartbeats", 5000, settled);
            Thread.sleep(300);
            assertTrue(settled.getAsBoolean());

            UDPHASink m = a.isMaster ? a : b, s = a.isMaster ? b : a;
            m.stop();
            await("peer takes over", 25000, () -> s.isMaster && SCPMANAGER.ctiConn.ctiPort == s.localPort);

            String hi = "HI\t2\t" + LO + "\t" + pr + "\t" + LO + "\t" + m.localPort;
            try (DatagramSocket u = new DatagramSocket()) {
                u.send(new DatagramPacket(hi.getBytes(), hi.length(), InetAddress.getByName(LO), s.localPort));
            }
            String expect = "2 " + LO + ":" + pr + " " + LO + ":" + m.localPort;
            await("ctiMasterChanged", 2000, () -> heard.contains(expect));
            assertEquals(pr, SCPMANAGER.ctiConn.ctiPort);
            cti.setSoTimeout(5000);
            try (Socket moved = cti.accept()) {
                s.stop();
            }
        } finally {
            if (a.theHAThread != null) a.stop();
            if (b.theHAThread != null) b.stop();
            mgr.ctiEventListener = old;
            mgr.setCTIAddress(LO, CtiFixture.port());
            await("back on fixture", 5000, () -> SCPMANAGER.ctiConn.connected && SCPMANAGER.ctiConn.ctiPort == CtiFixture.port());
        }
    }
}
