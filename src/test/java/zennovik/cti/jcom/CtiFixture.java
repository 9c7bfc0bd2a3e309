package zennovik.cti.jcom;

import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.cti.CtiServer;
import zennovik.cti.jcom.engine.CTIEventListener;
import zennovik.cti.jcom.engine.CTITeleThread;
import zennovik.cti.jcom.msg.CTIBaseMessage;
import zennovik.cti.jcom.object.CALL;
import zennovik.cti.jcom.object.CONF;
import zennovik.cti.jcom.object.SCPMANAGER;

/** The test JVM's one SCPMANAGER(false), talking to a stand-in CTI server on a free loopback port. */
public final class CtiFixture {
    /**
     * Static, so every test class in the JVM shares one server and one manager.
     */
    private static CtiServer server;
    private static SCPMANAGER mgr;
    /** Events heard by the manager's default listener, as "method pid args..." (CALL/CONF as their ids). */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<>());
    /** The listener the manager gets; tests that replace mgr.ctiEventListener put this one back. */
    public static final CTIEventListener RECORDER = recorder(CTIEventListener.class, EVENTS);

    private CtiFixture() {
    }

    /** The one SCPMANAGER(false) of the test JVM, connected to a stand-in CTI server on a free loopback port (waits until connected). */
    public static synchronized SCPMANAGER manager() {
        try {
            if (server == null) {
                server = new CtiServer(0);
                // What setCTIAddress does, done before the engine starts so its first connect goes to the stand-in.
                SCPMANAGER.ctiConn.ctiIPAddr = "127.0.0.1";
                SCPMANAGER.ctiConn.ctiPort = server.port();
                mgr = new SCPMANAGER(false);
                // Set right after construction so events from the first call onward land in
                // EVENTS.
                mgr.ctiEventListener = RECORDER;
            } else if (SCPMANAGER.ctiConn.ctiPort != server.port()) {
                // Another test may have left the manager on a different server; point it back
                // here.
                mgr.setCTIAddress("127.0.0.1", server.port());
            }
            waitConnected(server.port());
            return mgr;
        } catch (Exception e) {
            // Wrapped so that callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /** The port of that stand-in server. */
    public static int port() {
        manager();
        return server.port();
    }

    /** The stand-in itself (same JVM), e.g. to set its clock. */
    public static CtiServer server() {
        manager();
        return server;
    }

    /** Waits (up to 10 s) until the library is connected to 127.0.0.1:port. */
    public static void waitConnected(int port) throws InterruptedException {
        // Poll up to 1000 × 10 ms = 10 s.
        for (int i = 0; i < 1000 && !connected(port); i++)
            Thread.sleep(10);
        if (!connected(port))
            fail("not connected to 127.0.0.1:" + port);
    }

    private static boolean connected(int port) {
        // The port must match too, so a connection still open to an earlier server does not count.
        return SCPMANAGER.ctiConn.connected && SCPMANAGER.ctiConn.out != null && SCPMANAGER.ctiConn.ctiPort == port;
    }

    /** A call made through the manager (sync makeCall), failing the test if it is refused. */
    public static CALL call(String ano, String bno) {
        CALL c = new CALL();
        // The UUD is "uud-" plus the A number, which callIncome events are matched against.
        if (manager().makeCall(ano, bno, 0, false, "uud-" + ano, null, c) != 0)
            fail("makeCall " + ano + " -> " + bno + ": " + manager().lastErrNo);
        return c;
    }

    /** Waits (up to 5 s) until the list holds the event; fails otherwise. */
    public static void await(List<String> events, String event) throws InterruptedException {
        for (int i = 0; i < 500 && !events.contains(event); i++)
            Thread.sleep(10);
        if (!events.contains(event))
            fail("no event [" + event + "] in " + events);
    }

    /** Waits for an event heard by the manager's default listener. */
    public static void await(String event) throws InterruptedException {
        await(EVENTS, event);
    }

    /** A listener of the given interface that adds each callback to the list as "method args...". */
    public static <T> T recorder(Class<T> type, List<String> into) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, args) -> {
            // Object methods are answered here and not recorded. A null return for hashCode or
            // equals would throw, since a proxy cannot unbox null to a primitive.
            if (m.getDeclaringClass() == Object.class)
                return m.getName().equals("equals") ? p == args[0] : m.getName().equals("hashCode") ? System.identityHashCode(p) : "recorder";
            StringBuilder b = new StringBuilder(m.getName());
            for (Object o : args)
                b.append(' ').append(o instanceof CALL ? ((CALL) o).callID : o instanceof CONF ? ((CONF) o).confID
                        : o instanceof CTITeleThread ? ((CTITeleThread) o).processID : o instanceof CTIBaseMessage ? ((CTIBaseMessage) o).cmdID : o);
            into.add(b.toString());
            return null;
        }));
    }
}
