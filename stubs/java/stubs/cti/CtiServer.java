// A stand-in for a CTI server (the telephony server the zennovik.cti.jcom library talks to), NOT the real
// thing: it drives no boards or switches. It listens on 127.0.0.1, speaks the library's framing and keeps
// calls, agents, DNs, conferences, config values, SIP registrations and ACD queues in memory; each reply
// and event is computed from the requests it got. Run: java -cp target/classes stubs.cti.CtiServer [port]
package stubs.cti;

import java.io.Closeable;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Accepts connections on a daemon thread and gives each socket its own reader thread, which
 * buffers the input, cuts out each complete CTMSG frame, XOR-decodes it and passes it to the
 * synchronized handle method, so requests from all connections change the shared call, agent,
 * conference, DN and queue maps one at a time. Handle parses the tag fields into a Req and looks
 * up the CMD in the ops table that table() fills in the constructor; the op reads fields, changes
 * state and adds reply fields, list packages and events. On success, each package goes back to the
 * sender with ErrorType 0 and the common reply fields. A Fail, or any other RuntimeException
 * (which becomes EC_PARAM), discards the queued events and sends one error reply. After the reply,
 * the events that remain are sent to every open connection.
 */
public class CtiServer implements Closeable {
    /** List items per package, so lists of more than this come in several packages. */
    static final int PKG = 2;
    /** Error causes, as in the library's error table. */
    static final int EC_BUSY = 5, EC_BADCMD = 6, EC_AUTH = 9, EC_LOGGED = 12, EC_NOTEXIST = 13, EC_TIMEOUT = 14,
            EC_PARAM = 19, EC_NOTLOGGED = 20;
    /** DN types and call states. */
    static final int DN_OTHER = 0, DN_AGENT = 1, DN_SIP = 2, DN_ACD = 3, RINGING = 1, ANSWERED = 4;
    static final Pattern FIELD = Pattern.compile("<(\\w+)>(.*?)</\\1>", Pattern.DOTALL);

    /** The clock that stamps new calls (OccurTime). */
    public volatile Clock clock = Clock.systemDefaultZone();
    final ServerSocket server;
    final List<OutputStream> conns = new CopyOnWriteArrayList<>();
    final Map<Integer, Op> ops = new HashMap<>();
    final Map<Integer, Call> calls = new TreeMap<>();
    final Map<Integer, Agent> agents = new TreeMap<>();
    final Map<Integer, Conf> confs = new TreeMap<>();
    final Map<String, Integer> dns = new TreeMap<>();          // DN -> type
    final Map<String, String> config = new HashMap<>();        // name|funcName -> data
    final Map<String, String[]> sip = new TreeMap<>();         // DN -> name, passwd, host, heartbeats
    final Map<String, List<Call>> queues = new TreeMap<>();    // ACD DN -> waiting calls
    final Map<String, Integer> left = new TreeMap<>();         // ACD DN -> agents logged out of it
    int nextCall = 1, nextConf = 1, nextTask = 1;

    static class Call {
        int id, group, agent = -1, pid = -1, peer = -1, type, fskTask = -1, priority;
        String ano, bno, dn, uud, occur, recFile = "", playDir = "", recDir = "", faxDir = "", queue, fsk[];
        int status = RINGING;
        final StringBuilder digits = new StringBuilder();
        final Map<String, String> params = new HashMap<>();
        final Map<Integer, Integer> tasks = new HashMap<>();   // running task -> request CMD
    }

    static class Agent {
        int id, status, call = -1;
        String dn, domain;
        List<String> acds, skills;
        boolean monitor, silent;
        final Map<String, String> params = new HashMap<>();
    }

    static class Conf {
        int id, attr, op = -1;
        final Map<Integer, Integer> members = new LinkedHashMap<>();   // call id -> party attr
        final Map<String, String> params = new HashMap<>();
    }

    /** An error reply: ErrorType 1, ErrorCause cause, plus any extra fields. */
    static class Fail extends RuntimeException {
        final int cause;
        final String extra;
        Fail(int cause) { this(cause, ""); }
        Fail(int cause, String extra) { super(null, null, false, false); this.cause = cause; this.extra = extra; }
    }

    /** One request being answered: its fields, the reply packages and the events it causes. */
    class Req {
        final Map<String, String> q = new HashMap<>();
        final StringBuilder r = new StringBuilder();
        final List<String> pkgs = new ArrayList<>(), events = new ArrayList<>();

        String s(String k) { String v = q.get(k); if (v == null) throw new Fail(EC_PARAM); return v; }
        int n(String k) { try { return Integer.parseInt(s(k)); } catch (NumberFormatException x) { throw new Fail(EC_PARAM); } }
        boolean b(String k) { return "1".equals(q.get(k)); }
        Req put(Object... kv) { for (int i = 0; i < kv.length; i += 2) r.append(f(kv[i], kv[i + 1])); return this; }
        Call call(String k) { Call c = calls.get(n(k)); if (c == null) throw new Fail(EC_NOTEXIST); return c; }
        Agent agent(String k) { Agent a = agents.get(n(k)); if (a == null) throw new Fail(EC_NOTLOGGED); return a; }
        Conf conf() { Conf c = confs.get(n("ConfID")); if (c == null) throw new Fail(EC_NOTEXIST); return c; }
        void ev(int cmd, int pid, Object... kv) {
            StringBuilder e = new StringBuilder("<CLASS>4</CLASS><TYPE>102</TYPE><MID>0</MID><CMD>" + cmd + "</CMD><PID>" + pid + "</PID>");
            for (int i = 0; i < kv.length; i += 2) e.append(f(kv[i], kv[i + 1]));
            events.add(e.toString());
        }
        /** Rows in packages of PKG, one ';'-joined field per column, each with IsLastPackage. */
        void list(List<String[]> rows, String... names) {
            for (int i = 0; i == 0 || i < rows.size(); i += PKG) {
                List<String[]> part = rows.subList(i, Math.min(rows.size(), i + PKG));
                StringBuilder p = new StringBuilder();
                for (int c = 0; c < names.length; c++) {
                    StringJoiner j = new StringJoiner(";");
                    for (String[] row : part) j.add(row[c]);
                    p.append(f(names[c], j));
                }
                pkgs.add(p + f("IsLastPackage", i + PKG >= rows.size() ? 1 : 0));
            }
        }
    }

    interface Op { void run(Req x); }

    static String f(Object name, Object value) { return "<" + name + ">" + value + "</" + name + ">"; }

    public CtiServer(int port) throws java.io.IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        table();
        Thread t = new Thread(this::accept, "cti-stand-in");
        t.setDaemon(true);
        t.start();
    }

    public int port() { return server.getLocalPort(); }

    public void close() {
        try { server.close(); for (OutputStream o : conns) o.close(); } catch (Exception x) { }
    }

    public static void main(String[] args) throws Exception {
        CtiServer s = new CtiServer(args.length > 0 ? Integer.parseInt(args[0]) : 10088);
        System.out.println("CTI stand-in listening on 127.0.0.1:" + s.port());
        synchronized (s) { s.wait(); }
    }

    void accept() {
        while (!server.isClosed()) {
            try {
                Socket so = server.accept();
                Thread t = new Thread(() -> serve(so), "cti-stand-in-conn");
                t.setDaemon(true);
                t.start();
            } catch (Exception x) { }
        }
    }

    /** XOR with the decimal digits of (frame length) * 8, the library's framing; the same call decodes. */
    static byte[] xor(byte[] body) {
        byte[] key = String.valueOf((7 + body.length + 8) * 8).getBytes(StandardCharsets.ISO_8859_1);
        byte[] out = new byte[body.length];
        for (int i = 0; i < body.length; i++) out[i] = (byte) (body[i] ^ key[i % key.length]);
        return out;
    }

    static void send(OutputStream out, String body) {
        try {
            String frame = "<CTMSG>" + new String(xor(body.getBytes(StandardCharsets.ISO_8859_1)), StandardCharsets.ISO_8859_1) + "</CTMSG>";
            synchronized (out) {
                out.write(frame.getBytes(StandardCharsets.ISO_8859_1));   // one write: no Nagle wait between pieces
            }
        } catch (Exception x) { }
    }

    void serve(Socket so) {
        OutputStream out = null;
        try (so) {
            so.setTcpNoDelay(true);
            InputStream in = so.getInputStream();
            conns.add(out = so.getOutputStream());
            StringBuilder buf = new StringBuilder();
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) {
                buf.append(new String(b, 0, n, StandardCharsets.ISO_8859_1));
                for (int s, e; (s = buf.indexOf("<CTMSG>")) >= 0 && (e = buf.indexOf("</CTMSG>", s)) > 0; buf.delete(0, e + 8))
                    handle(new String(xor(buf.substring(s + 7, e).getBytes(StandardCharsets.ISO_8859_1)), StandardCharsets.ISO_8859_1), out);
            }
        } catch (Exception x) {
        } finally {
            conns.remove(out);
        }
    }

    synchronized void handle(String body, OutputStream out) {
        Req x = new Req();
        for (Matcher m = FIELD.matcher(body); m.find(); ) x.q.putIfAbsent(m.group(1), m.group(2));
        if (!"1".equals(x.q.get("CLASS"))) return;   // only requests are answered (a pooling reply is dropped)
        String head = "<CLASS>2</CLASS><TYPE>101</TYPE><MID>" + x.q.get("MID") + "</MID><CMD>" + x.q.get("CMD") + "</CMD><PID>-1</PID>";
        try {
            Op op = ops.get(Integer.valueOf(x.q.get("CMD")));
            if (op == null) throw new Fail(EC_BADCMD);
            op.run(x);
            if (x.pkgs.isEmpty()) x.pkgs.add("");
            for (String p : x.pkgs) send(out, head + f("ErrorType", 0) + f("ErrorCause", 0) + x.r + p);
        } catch (RuntimeException e) {
            x.events.clear();
            Fail fail = e instanceof Fail ? (Fail) e : new Fail(EC_PARAM);
            send(out, head + f("ErrorType", 1) + f("ErrorCause", fail.cause) + fail.extra);
        }
        for (String e : x.events) for (OutputStream o : conns) send(o, e);
    }

    // ---- state helpers ----

    List<String[]> rows(Collection<?> ids) { List<String[]> l = new ArrayList<>(); for (Object o : ids) l.add(new String[] {String.valueOf(o)}); return l; }
    <T> List<T> where(Collection<T> c, Predicate<T> p) { List<T> l = new ArrayList<>(); for (T t : c) if (p.test(t)) l.add(t); return l; }
    int dnStatus(String dn) { return where(calls.values(), c -> dn.equals(c.dn) || dn.equals(c.ano)).isEmpty() ? 0 : 1; }
    boolean inAcd(Agent a, String acds) { return acds.isEmpty() || !Collections.disjoint(a.acds, Arrays.asList(acds.split(";"))); }
    List<Agent> agentsIn(String acds, int status) { return where(agents.values(), a -> inAcd(a, acds) && (status < 0 || a.status == status)); }
    Agent agentAt(String dn) { List<Agent> l = where(agents.values(), a -> a.dn.equals(dn)); return l.isEmpty() ? null : l.get(0); }
    List<Integer> ids(Collection<Call> l) { List<Integer> r = new ArrayList<>(); for (Call c : l) r.add(c.id); return r; }
    static List<String> split(String s) { return s.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(s.split(";"))); }

    /** The call reaches the agent: 4111. */
    void serveBy(Req x, Call c, Agent a, String acd) {
        c.agent = a.id; c.dn = a.dn; c.queue = null;
        a.status = 1; a.call = c.id;
        x.ev(4111, c.pid, "CallID", c.id, "AcdDN", acd, "AgentID", a.id, "AgentDN", a.dn);
    }

    /** The call rings at the agent's DN: 4102. */
    void ring(Req x, Call c, Agent a) {
        c.agent = a.id; a.status = 1; a.call = c.id;
        x.ev(4102, c.pid, "CallID", c.id, "Ano", c.ano, "Bno", c.bno, "UUD", c.uud);
    }

    /** Forward to a DN: an ACD DN routes to an idle agent or queues, an agent's DN rings the agent, else it moves. */
    void forward(Req x, Call c, String dn, int skill, int preferred, boolean failOnAllBusy) {
        if (!x.s("UUD").isEmpty()) c.uud = x.s("UUD");
        if (Integer.valueOf(DN_ACD).equals(dns.get(dn))) {
            List<Agent> idle = where(agentsIn(dn, 0), a -> skill <= 0 || a.skills.contains(String.valueOf(skill)));
            List<Agent> pref = where(idle, a -> a.id == preferred);
            List<Call> q = queues.computeIfAbsent(dn, k -> new ArrayList<>());
            if (failOnAllBusy && idle.isEmpty()) throw new Fail(EC_BUSY, f("AgentCount", agentsIn(dn, -1).size()) + f("QueueLen", q.size()));
            if (c.queue != null) queues.get(c.queue).remove(c);
            if (!idle.isEmpty()) serveBy(x, c, (pref.isEmpty() ? idle : pref).get(0), dn);
            else {
                int i = 0;
                while (i < q.size() && q.get(i).priority >= c.priority) i++;
                q.add(i, c);
                c.queue = dn;
            }
        } else {
            Agent a = agentAt(dn);
            if (c.queue != null) queues.get(c.queue).remove(c);
            c.dn = dn; c.queue = null;
            if (a != null) ring(x, c, a);
        }
    }

    /** An idle agent takes the first waiting call of its ACD DNs. */
    void dispatch(Req x, Agent a) {
        for (String acd : a.acds) {
            List<Call> q = queues.get(acd);
            if (a.status == 0 && q != null && !q.isEmpty()) serveBy(x, q.remove(0), a, acd);
        }
    }

    /** A new async task on the call: running until stopOP when looping, else finished at once (4006). */
    int task(Req x, Call c, boolean async, boolean loop) {
        int t = nextTask++;
        int cmd = Integer.parseInt(x.q.get("CMD"));
        if (loop) c.tasks.put(t, cmd);
        else if (async) x.ev(4006, c.pid, "CallID", c.id, "SrcReqCmdID", cmd, "IntParam", t, "ErrorType", 0, "ErrorCause", 0);
        return t;
    }

    /** Digits the far end sent (sendDTMF), up to max or a terminating char. */
    void dtmf(Req x, Call c, String term, int max) {
        StringBuilder got = new StringBuilder();
        String last = "";
        while (c.digits.length() > 0 && (max <= 0 || got.length() < max)) {
            char ch = c.digits.charAt(0);
            c.digits.deleteCharAt(0);
            if (term.indexOf(ch) >= 0) { last = String.valueOf(ch); break; }
            got.append(ch);
        }
        if (got.length() == 0 && last.isEmpty()) throw new Fail(EC_TIMEOUT);
        x.put("LastTerminateChar", last, "ReceivedDigits", got);
    }

    void login(Req x, String acds) {
        if (agents.containsKey(x.n("AgentID"))) throw new Fail(EC_LOGGED);
        if (agentAt(x.s("AgentDN")) != null) throw new Fail(21);
        if (x.s("Passwd").isEmpty()) throw new Fail(EC_AUTH);
        Agent a = new Agent();
        a.id = x.n("AgentID"); a.dn = x.s("AgentDN"); a.acds = split(acds); a.skills = split(x.s("SkillArray"));
        a.monitor = x.b("IsMonitor"); a.silent = x.b("IsSilentMode"); a.domain = x.s("Name");
        agents.put(a.id, a);
        dns.put(a.dn, DN_AGENT);
        for (String acd : a.acds) dns.put(acd, DN_ACD);
        dispatch(x, a);
    }

    void logout(Req x, Agent a) {
        if (a == null) throw new Fail(EC_NOTLOGGED);
        agents.remove(a.id);
        for (String acd : a.acds) left.merge(acd, 1, Integer::sum);
    }

    void join(Req x, Conf cf, Call c, int attr) {
        cf.members.put(c.id, attr);
        x.ev(4105, c.pid, "ConfID", cf.id, "AddedCallID", c.id, "PartyAttr", attr);
        if (cf.op < 0) setOp(x, cf, c.id);
    }

    void leave(Req x, Conf cf, int id, boolean kicked) {
        if (cf.members.remove(id) == null) throw new Fail(EC_NOTEXIST);
        Call c = calls.get(id);
        x.ev(4106, c == null ? -1 : c.pid, "ConfID", cf.id, "LeftCallID", id, "IsKicked", kicked ? 1 : 0);
        if (cf.op == id) setOp(x, cf, cf.members.isEmpty() ? -1 : cf.members.keySet().iterator().next());
    }

    void setOp(Req x, Conf cf, int id) {
        cf.op = id;
        if (id >= 0) x.ev(4108, calls.get(id).pid, "ConfID", cf.id, "MasterCallID", id);
    }

    Conf newConf(Req x, Call c) {
        Conf cf = new Conf();
        cf.id = nextConf++; cf.attr = x.n("ConfAttr");
        confs.put(cf.id, cf);
        x.put("ConfID", cf.id);
        x.ev(4104, c == null ? -1 : c.pid, "ConfID", cf.id, "CallID", c == null ? -1 : c.id, "PartyAttr", x.n("PartyAttr"));
        if (c != null) { cf.members.put(c.id, x.n("PartyAttr")); cf.op = c.id; }
        return cf;
    }

    void deleteConf(Req x, Conf cf) {
        for (Integer id : new ArrayList<>(cf.members.keySet())) leave(x, cf, id, true);
        confs.remove(cf.id);
        x.ev(4107, -1, "ConfID", cf.id);
    }

    void onHook(Req x, Call c) {
        for (Conf cf : new ArrayList<>(confs.values())) if (cf.members.containsKey(c.id)) leave(x, cf, c.id, false);
        Call p = calls.get(c.peer);
        if (p != null) { p.peer = -1; x.ev(4101, c.pid, "CallID1", c.id, "CallID2", p.id); }
        if (c.queue != null) queues.get(c.queue).remove(c);
        calls.remove(c.id);
        Agent a = agents.get(c.agent);
        if (a != null && a.call == c.id) { a.status = 0; a.call = -1; x.ev(4109, c.pid, "CallID", c.id); }
        x.ev(4103, c.pid, "CallID", c.id);
        if (a != null) dispatch(x, a);
    }

    void param(Req x, Map<String, String> params) {
        String v = params.get(x.s("ParamName"));
        if (v == null) throw new Fail(EC_NOTEXIST);
        x.put("ParamValue", v);
    }

    /** CMD -> what the server does and answers. */
    void table() {
        ops.put(900, x -> x.put("SysInfo", "ID=" + x.s("ID") + ";Port=" + port() + ";Calls=" + calls.size() + ";Agents="
                + agents.size() + ";Confs=" + confs.size()));
        // lists and lookups
        ops.put(2010, x -> {
            int m = x.n("CallStatus");
            x.list(rows(ids(where(calls.values(), c -> m == 8 || (c.status & m) != 0))), "CallIDArray");
        });
        ops.put(2011, x -> {
            List<String[]> l = new ArrayList<>();
            for (Agent a : agentsIn(x.s("AcdDN"), x.n("AgentStatus")))
                l.add(new String[] {"" + a.id});
            x.list(l, "AgentIDArray");
        });
        ops.put(2012, x -> x.list(rows(confs.keySet()), "ConfIDArray"));
        ops.put(2015, x -> {
            Call c = new Call();
            c.id = nextCall++;
            c.ano = x.s("CallingDN");
            c.bno = x.s("CalledDN");
            c.dn = c.bno;
            c.uud = x.s("UUD");
            c.group = x.n("GroupID");
            c.occur = LocalDateTime.now(clock).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
            c.type = agentAt(c.bno) != null ? 1 : 2;
            calls.put(c.id, c);
            dns.putIfAbsent(c.ano, DN_OTHER);
            dns.putIfAbsent(c.bno, DN_OTHER);
            x.put("CallID", c.id, "TaskID", task(x, c, x.b("IsAsync"), false));
            Agent a = agentAt(c.bno);
            if (a != null) ring(x, c, a);
        });
        ops.put(2016, x -> {
            int p = x.n("ProcessID");
            List<Call> l = where(calls.values(), c -> c.pid == p);
            if (l.isEmpty()) throw new Fail(EC_NOTEXIST);
            x.put("CallID", l.get(0).id);
        });
        ops.put(2017, x -> {
            List<Call> l = where(calls.values(), c -> x.s("ParamValue").equals(c.params.get(x.s("ParamName"))));
            if (l.isEmpty()) throw new Fail(EC_NOTEXIST);
            x.put("CallID", l.get(0).id);
        });
        ops.put(2018, x -> x.call("CallID"));
        ops.put(2019, x -> {
            List<Agent> l = where(agents.values(), a -> x.s("ParamValue").equals(a.params.get(x.s("ParamName"))));
            if (l.isEmpty()) throw new Fail(EC_NOTEXIST);
            x.put("AgentID", l.get(0).id);
        });
        ops.put(2020, x -> x.agent("AgentID"));
        ops.put(2021, x -> {
            List<Conf> l = where(confs.values(), c -> x.s("ParamValue").equals(c.params.get(x.s("ParamName"))));
            if (l.isEmpty()) throw new Fail(EC_NOTEXIST);
            x.put("ConfID", l.get(0).id);
        });
        ops.put(2022, x -> x.conf());
        ops.put(2037, x -> {
            int t = x.n("DNType"), s = x.n("DNStatus");
            List<String[]> l = new ArrayList<>();
            for (Map.Entry<String, Integer> d : dns.entrySet())
                if ((t < 0 || d.getValue() == t) && (s < 0 || dnStatus(d.getKey()) == s))
                    l.add(new String[] {d.getKey(), "" + dnStatus(d.getKey())});
            x.list(l, "DNArray", "DNStatusArray");
        });
        ops.put(2038, x -> {
            if (!dns.containsKey(x.s("DN"))) throw new Fail(EC_NOTEXIST);
            x.put("DNStatus", dnStatus(x.s("DN")));
        });
        ops.put(2044, x -> {
            int t = x.n("DNType"), s = x.n("DNStatus");
            x.put("DNCount", where(dns.keySet(), d -> (t < 0 || dns.get(d) == t) && (s < 0 || dnStatus(d) == s)).size());
        });
        ops.put(2045, x -> x.put("AgentCount", agentsIn(x.s("AcdDN"), x.n("AgentStatus")).size()));
        ops.put(2046, x -> x.put("QueLen", queues.getOrDefault(x.s("AcdDN"), List.of()).size()));
        ops.put(2051, x -> {
            Set<String> g = new TreeSet<>(queues.keySet());
            g.addAll(left.keySet());
            for (Agent a : agents.values())
                g.addAll(a.acds);
            List<String[]> l = new ArrayList<>();
            for (String d : g)
                l.add(new String[] {d, "" + agentsIn(d, 0).size(), "" + (agentsIn(d, -1).size() - agentsIn(d, 0).size()),
                        "" + left.getOrDefault(d, 0)});
            x.list(l, "GIDArray", "IdleArray", "WorkArray", "LeftArray");
        });
        ops.put(2054, x -> {
            List<String[]> l = new ArrayList<>();
            for (Call c : queues.getOrDefault(x.s("AcdDN"), List.of()))
                l.add(new String[] {c.ano, c.bno, c.uud});
            x.list(l, "AnoArray", "BnoArray", "UUDArray");
        });
        // agents
        ops.put(2039, x -> {
            Agent a = x.agent("DestAgentID");
            x.ev(4112, -1, "AgentID", a.id, "AgentDN", a.dn, "Text", x.s("Text"));
        });
        ops.put(2040, x -> login(x, x.s("AcdArray")));
        ops.put(2041, x -> logout(x, agentAt(x.s("AgentDN"))));
        ops.put(2142, x -> {
            x.call("CallID");
            login(x, x.s("AcdArray"));
        });
        ops.put(2143, x -> {
            x.call("CallID");
            logout(x, x.agent("AgentID"));
        });
        ops.put(2210, x -> x.put("Status", x.agent("AgentID").status));
        ops.put(2211, x -> {
            Agent a = x.agent("AgentID");
            if (x.s("ParamName").equals("Status")) {
                a.status = x.n("ParamValue");
                dispatch(x, a);
            } else {
                a.params.put(x.s("ParamName"), x.s("ParamValue"));
            }
        });
        ops.put(2212, x -> {
            Agent a = x.agent("AgentID");
            param(x, a.params);
        });
        ops.put(2213, x -> {
            Agent a = x.agent("AgentID");
            x.put("AcdDNs", String.join(";", a.acds), "Skills", String.join(";", a.skills),
                    "IsSilentMode", a.silent ? 1 : 0, "IsMonitor", a.monitor ? 1 : 0, "Domain", a.domain);
        });
        ops.put(2214, x -> x.put("AgentDN", x.agent("AgentID").dn));
        // conferences
        ops.put(2047, x -> newConf(x, null));
        ops.put(2048, x -> deleteConf(x, x.conf()));
        ops.put(2134, x -> newConf(x, x.call("CallID")));
        ops.put(2135, x -> join(x, x.conf(), x.call("CallID"), x.n("PartyAttr")));
        ops.put(2136, x -> leave(x, x.conf(), x.call("CallID").id, false));
        ops.put(2137, x -> {
            x.call("CallID");
            join(x, x.conf(), x.call("InvitedCallID"), x.n("PartyAttr"));
        });
        ops.put(2138, x -> {
            x.call("CallID");
            leave(x, x.conf(), x.n("KickedCallID"), true);
        });
        ops.put(2139, x -> {
            x.call("CallID");
            deleteConf(x, x.conf());
        });
        ops.put(2310, x -> {
            Conf cf = x.conf();
            if (cf.op < 0) throw new Fail(EC_NOTEXIST);
            x.put("CallID", cf.op);
        });
        ops.put(2311, x -> {
            Conf cf = x.conf();
            if (!cf.members.containsKey(x.n("CallID"))) throw new Fail(EC_NOTEXIST);
            setOp(x, cf, x.n("CallID"));
        });
        ops.put(2312, x -> {
            Integer a = x.conf().members.get(x.n("CallID"));
            if (a == null) throw new Fail(EC_NOTEXIST);
            x.put("Attr", a);
        });
        ops.put(2313, x -> {
            Conf cf = x.conf();
            if (!cf.members.containsKey(x.n("CallID"))) throw new Fail(EC_NOTEXIST);
            cf.members.put(x.n("CallID"), x.n("Attr"));
        });
        ops.put(2314, x -> x.list(rows(x.conf().members.keySet()), "CallIDArray"));
        ops.put(2315, x -> x.conf().params.put(x.s("ParamName"), x.s("ParamValue")));
        ops.put(2316, x -> param(x, x.conf().params));
        // SIP and config
        ops.put(2049, x -> {
            String[] r = sip.get(x.s("DN"));
            if (x.n("OpMode") == 1) {
                if (r == null) throw new Fail(EC_NOTEXIST);
                r[3] = "" + (Integer.parseInt(r[3]) + 1);
                return;
            }
            if (x.s("Passwd").isEmpty()) throw new Fail(EC_AUTH);
            sip.put(x.s("DN"), new String[] {x.s("Name"), x.s("Passwd"), x.s("HostName"), "0"});
            dns.putIfAbsent(x.s("DN"), DN_SIP);
        });
        ops.put(2050, x -> {
            String[] r = sip.get(x.s("DN"));
            x.put("Text", r == null ? "" : "sip:" + r[0] + "@" + r[2] + ";beats=" + r[3], "IsExist", r == null ? 0 : 1);
        });
        ops.put(2052, x -> config.put(x.s("Name") + "|" + x.s("FuncName"), x.s("Data")));
        ops.put(2053, x -> {
            String v = config.get(x.s("Name") + "|" + x.s("FuncName"));
            if (v == null) throw new Fail(EC_NOTEXIST);
            x.put("Data", v);
        });
        // call information
        ops.put(2110, x -> x.call("CallID").pid = x.n("ProcessID"));
        ops.put(2111, x -> x.put("ProcessID", x.call("CallID").pid));
        ops.put(2113, x -> x.put("Ano", x.call("CallID").ano));
        ops.put(2114, x -> x.put("Bno", x.call("CallID").bno));
        ops.put(2115, x -> x.put("DN", x.call("CallID").dn));
        ops.put(2116, x -> x.put("CallStatus", x.call("CallID").status));
        ops.put(2117, x -> x.put("OccurTime", x.call("CallID").occur));
        ops.put(2118, x -> x.call("CallID").params.put(x.s("ParamName"), x.s("ParamValue")));
        ops.put(2119, x -> param(x, x.call("CallID").params));
        ops.put(2147, x -> x.put("AgentID", x.call("CallID").agent));
        ops.put(2155, x -> x.put("CallType", x.call("CallID").type));
        ops.put(2156, x -> x.put("RecordFileName", x.call("CallID").recFile));
        ops.put(2158, x -> {
            Call c = x.call("CallID");
            x.put("GroupID", c.group, "AnoSrc", c.ano, "BnoSrc", c.bno, "DNType", dns.getOrDefault(c.dn, DN_OTHER));
        });
        // call control
        ops.put(2130, x -> x.call("CallID").status = ANSWERED);
        ops.put(2131, x -> onHook(x, x.call("CallID")));
        ops.put(2121, x -> forward(x, x.call("CallID"), x.s("CalledDN"), x.n("ForwardSkillIndex"), -1, false));
        ops.put(2141, x -> {
            Call c = x.call("CallID");
            c.priority = x.n("Priorty");
            forward(x, c, x.s("CalledDN"), x.n("ForwardSkillIndex"), x.n("PreferredAgentID"), x.b("FailOnAllBusy"));
        });
        ops.put(2132, x -> {
            Call a = x.call("CallID"), b = x.call("ConnectCallID");
            a.peer = b.id;
            b.peer = a.id;
            x.ev(4100, a.pid, "CallID1", a.id, "CallID2", b.id);
        });
        ops.put(2133, x -> {
            Call a = x.call("CallID"), b = x.call("DisconnectCallID");
            if (a.peer != b.id) throw new Fail(EC_NOTEXIST);
            a.peer = b.peer = -1;
            x.ev(4101, a.pid, "CallID1", a.id, "CallID2", b.id);
        });
        ops.put(2157, x -> {
            Call c = x.call("CallID");
            if (!calls.containsKey(c.peer)) throw new Fail(EC_NOTEXIST);
            calls.get(c.peer).digits.append(x.s("DTMFs"));
        });
        ops.put(2159, x -> {
            Call c = x.call("CallID");
            x.s("Text");
            if (calls.containsKey(c.peer)) calls.get(c.peer).params.put("SipInfo", x.s("Text"));
        });
        // media
        Op play = x -> {
            Call c = x.call("CallID");
            x.s("PlayContent");
            x.put("TaskID", task(x, c, x.b("AsyncMode"), x.b("IfPlayLoop")));
        };
        ops.put(2122, play);
        ops.put(2123, play);
        Op playDtmf = x -> {
            Call c = x.call("CallID");
            x.s("PlayContent");
            dtmf(x, c, x.s("TerminateChars"), x.n("MaxDigits"));
        };
        ops.put(2124, playDtmf);
        ops.put(2125, playDtmf);
        ops.put(2126, x -> dtmf(x, x.call("CallID"), x.s("TerminateChars"), x.n("MaxDigits")));
        ops.put(2127, x -> {
            Call c = x.call("CallID");
            c.recFile = (c.recDir.isEmpty() ? "" : c.recDir + "/") + x.s("FileName");
            x.put("TaskID", task(x, c, x.b("AsyncMode"), false));
        });
        ops.put(2120, x -> {
            Call c = x.call("CallID");
            Integer cmd = c.tasks.remove(x.n("TaskID"));
            if (cmd == null) throw new Fail(EC_NOTEXIST);
            x.ev(4006, c.pid, "CallID", c.id, "SrcReqCmdID", cmd, "IntParam", x.n("TaskID"), "ErrorType", 0, "ErrorCause", 0);
        });
        ops.put(2112, x -> {
            Call c = x.call("CallID");
            if (x.b("IsPlay")) c.playDir = x.s("VoxDir");
            else c.recDir = x.s("VoxDir");
        });
        ops.put(2140, x -> x.call("CallID").faxDir = x.s("FaxDir"));
        ops.put(2128, x -> {
            x.call("CallID");
            x.s("FileName");
            x.n("FaxFormat");
        });
        ops.put(2129, x -> {
            x.call("CallID");
            x.s("FileName");
        });
        ops.put(2144, x -> {
            Call c = x.call("CallID"), p = calls.get(c.peer);
            if (p == null) throw new Fail(EC_NOTEXIST);
            p.fsk = new String[] {x.s("FskData"), "" + x.n("FaxFormat")};
            if (p.fskTask >= 0) fskTo(x, p);
        });
        ops.put(2145, x -> {
            Call c = x.call("CallID");
            x.n("PreferredFaxFormat");
            x.put("TaskID", c.fskTask = nextTask++);
            if (c.fsk != null) fskTo(x, c);
        });
        ops.put(2146, x -> {
            Call c = x.call("CallID");
            x.s("GrammarName");
            String heard = c.digits.toString().replaceAll("[^0-9]", "");
            c.digits.setLength(0);
            if (heard.isEmpty()) throw new Fail(EC_TIMEOUT);
            x.put("TextBuf", heard, "Val", Integer.parseInt(heard));
        });
    }

    /** Received FSK data reaches the call's pending receiveFsk: 4110. */
    void fskTo(Req x, Call c) {
        x.ev(4110, c.pid, "CallID", c.id, "FskData", c.fsk[0], "FskFormat", c.fsk[1], "TaskID", c.fskTask);
        c.fsk = null;
        c.fskTask = -1;
    }
}
