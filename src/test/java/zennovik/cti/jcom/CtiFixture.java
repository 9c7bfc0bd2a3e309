package zennovik.cti.jcom;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import zennovik.cti.jcom.object.SCPMANAGER;

/** Temporary test fixture of branch ha (replaced at merge): one manager, connected to a loopback port that only holds connections. */
public final class CtiFixture {
    private static SCPMANAGER mgr;
    private static ServerSocket server;
    private static final List<Socket> held = new ArrayList<>();

    private CtiFixture() {
    }

    /** The one SCPMANAGER(false) of the test JVM, connected to a stand-in CTI server on a free loopback port (waits until connected). */
    public static synchronized SCPMANAGER manager() {
        if (mgr == null) {
            try {
                server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
                Thread t = new Thread(() -> {
                    try {
                        while (true) held.add(server.accept());
                    } catch (Exception e) {
                    }
                });
                t.setDaemon(true);
                t.start();
                SCPMANAGER.ctiConn.ctiIPAddr = "127.0.0.1";
                SCPMANAGER.ctiConn.ctiPort = server.getLocalPort();
                mgr = new SCPMANAGER(false);
                for (int i = 0; i < 100 && !SCPMANAGER.ctiConn.connected; i++) Thread.sleep(50);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return mgr;
    }

    /** The port of that stand-in server. */
    public static int port() {
        manager();
        return server.getLocalPort();
    }
}
