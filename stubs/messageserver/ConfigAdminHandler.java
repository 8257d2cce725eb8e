package messageserver;

import com.tibco.tibjms.TibjmsMapMessage;
import com.tibco.tibjms.TibjmsMessage;
import com.tibco.tibjms.Tibjmsx;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.Enumeration;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.jms.JMSException;
import javax.net.ssl.SSLServerSocket;

import static messageserver.AdminHandler.*;

/**
 * Part of the message server stand-in: answers the admin requests on the server itself (its
 * information and settings, log, CRL, shutdown), users, groups, permissions, routes, CM
 * listeners and their ledger, transports and bridges. AdminHandler hands it the requests it
 * does not serve itself. It is called with the server locked.
 * <p>
 * Users log in with the passwords kept in MessageServer.users. The stand-in connects to no other
 * server and to no RV network: routes are kept but never connected, so nothing crosses them, and
 * the CM ledger lists the registered listeners with no message sent. Permissions are kept, not
 * enforced. Transports and bridges cannot be made through the admin API; they are read at start
 * from CONFIG_FILE.
 */
class ConfigAdminHandler
{
    /** Transports and bridges, a path relative to the working directory; see the file's comments. */
    static final String CONFIG_FILE = "stubs/messageserver/messageserver.conf";
    static final int STATUS_NO_STATISTICS = 1;
    /** The transport of a CM listener that names none. */
    static final String DEFAULT_CM_TRANSPORT = "$RVCM$";
    /** Server settings that an update sends under other names than the server information's. */
    private static final Map<String, String> RENAMED = Map.of("mm", "maxmsgmem", "stat", "statistics",
        "rate", "statrate", "cleanup", "statclean", "detail", "detstat", "statmax", "maxstat");
    /** ACL principal kinds (aclsrc) and targets (acltar) of grant and revoke. */
    private static final int USER = 1, GROUP = 2, TOPIC = 1, QUEUE = 2, ADMIN = 3;

    static class Group
    {
        String description;
        final Set<String> members = new TreeSet<>();
    }

    /** Permissions of a user or group on a queue or topic, or on administration (dest null). */
    static class Acl
    {
        final int target, source;
        final String dest, principal;
        long perms;

        Acl(int target, String dest, int source, String principal)
        {
            this.target = target;
            this.dest = dest;
            this.source = source;
            this.principal = principal;
        }
    }

    static class Route
    {
        /** The settings of the last create or update, without selectors and password. */
        final TibjmsMapMessage settings = map();
        /** Selectors by "IMPT:topic" (incoming) or "EXPT:topic" (outgoing). */
        final Map<String, String> selectors = new TreeMap<>();
    }

    final MessageServer server;
    final long started = System.currentTimeMillis();
    /** The settings that updateServer changes, under the names the server information uses. */
    final TibjmsMapMessage settings = map();
    final Map<String, String> descriptions = new TreeMap<>();
    final Map<String, Group> groups = new TreeMap<>();
    final List<Acl> acls = new ArrayList<>();
    final Map<String, Route> routes = new TreeMap<>();
    /** CM listeners: transport, name, subject. */
    final List<String[]> listeners = new ArrayList<>();
    final Map<String, TibjmsMapMessage> transports = new TreeMap<>();
    final List<TibjmsMapMessage> bridges = new ArrayList<>();

    ConfigAdminHandler(MessageServer server)
    {
        this.server = server;
        settings.setShort("clitrc", (short)0);   // the server supports client tracing, now off
        settings.setBoolean("statistics", true);
        try {
            readConfig(Paths.get(CONFIG_FILE));
        } catch (IOException | JMSException e) {
            throw new IllegalStateException("Cannot read " + CONFIG_FILE + ": " + e, e);
        }
    }

    /** A map that may hold maps and arrays. */
    static TibjmsMapMessage map()
    {
        TibjmsMapMessage m = new TibjmsMapMessage();
        m.setBooleanProperty("JMS_TIBCO_MSG_EXT", true);
        return m;
    }

    /** Carries out one request; false if this class does not serve its code. */
    boolean serve(int code, TibjmsMapMessage in, TibjmsMapMessage out)
        throws Failure, JMSException
    {
        String name;
        switch (code) {
        case 120:   // server information
            info(out);
            break;
        case 123:   // update server settings
            update(in);
            break;
        case 124:   // reload the CRL: the stand-in has no SSL port, so it has no CRL to reload
        case 170:   // rotate the log: the stand-in logs to the console only, it has no log file
            break;
        case 198:   // shutdown: no new connections now; the open ones close after this reply
            try {
                server.serverSocket.close();
            } catch (IOException e) {
                throw new JMSException(e.toString());
            }
            new Thread(() -> {
                try {
                    server.stop();   // waits for the lock, that is for this reply to go out
                } catch (IOException e) {
                    // closed already
                }
            }, "MessageServer shutdown").start();
            break;
        case 40:    // create user
        case 42:    // update user
            name = name(in, "name");
            if (server.users.containsKey(name) == (code == 40)) {
                throw code == 40 ? exists("User", name) : notFound("User", name);
            }
            byte[] password = in.getBytes("password");
            if (password != null || code == 40) {
                server.users.put(name, password != null ? password : Tibjmsx.manglePassword(""));
            }
            descriptions.put(name, in.getString("desc"));
            break;
        case 41:    // get user
            if (server.users.containsKey(name = in.getString("name"))) {
                user(name, out).setBooleanProperty("found", true);
            }
            break;
        case 43:    // get users
            int n = 0;
            for (String each : new TreeSet<>(server.users.keySet())) {
                out.setObject("u" + n++, user(each, map()));
            }
            out.setInt("n", n);
            break;
        case 45:    // delete user
            if (server.users.remove(name = name(in, "name")) == null) {
                throw notFound("User", name);
            }
            descriptions.remove(name);
            for (Group g : groups.values()) {
                g.members.remove(name);
            }
            forget(USER, name);
            break;
        case 47:    // create group
        case 49:    // update group
            name = name(in, "name");
            if (groups.containsKey(name) == (code == 47)) {
                throw code == 47 ? exists("Group", name) : notFound("Group", name);
            }
            groups.computeIfAbsent(name, k -> new Group()).description = in.getString("desc");
            break;
        case 48:    // get group
            if (groups.containsKey(name = in.getString("name"))) {
                group(name, out).setBooleanProperty("found", true);
            }
            break;
        case 50:    // get groups
            n = 0;
            for (String each : groups.keySet()) {
                out.setObject("g" + n++, group(each, map()));
            }
            out.setInt("n", n);
            break;
        case 52:    // delete group
            if (groups.remove(name = name(in, "name")) == null) {
                throw notFound("Group", name);
            }
            forget(GROUP, name);
            break;
        case 54:    // add users to a group
        case 55:    // remove users from a group
            Group g = groups.get(name = name(in, "name"));
            if (g == null) {
                throw notFound("Group", name);
            }
            for (int i = 0; i < in.getInt("n"); i++) {
                String member = name(in, "u" + i);
                if (!server.users.containsKey(member)) {
                    throw notFound("User", member);
                }
                if (code == 54) {
                    g.members.add(member);
                } else {
                    g.members.remove(member);
                }
            }
            break;
        case 70:    // grant
        case 71:    // revoke
            permit(code == 70, in);
            break;
        case 74:    // get ACL entries
            acls(in, out);
            break;
        case 92:    // create route
            if (routes.containsKey(name = name(in, "name"))) {
                throw exists("Route", name);
            }
            configure(new Route(), in);
            break;
        case 94:    // update route
            describe(configure(route(in), in), out);
            break;
        case 96:    // remove route selectors
            Route r = route(in);
            for (Enumeration<?> e = in.getMapNames(); e.hasMoreElements(); ) {
                r.selectors.remove(e.nextElement());
            }
            break;
        case 93:    // delete route
            if (routes.remove(name = name(in, "name")) == null) {
                throw notFound("Route", name);
            }
            break;
        case 90:    // get route
            if ((r = routes.get(in.getString("name"))) != null) {
                describe(r, out).setBooleanProperty("found", true);
            }
            break;
        case 91:    // get routes
            n = 0;
            for (Route each : routes.values()) {
                out.setObject("r" + n++, describe(each, map()));
            }
            out.setInt("n", n);
            break;
        case 163:   // route statistics: nothing crosses a route of the stand-in
            if (!settings.getBoolean("statistics")) {
                throw new Failure(STATUS_NO_STATISTICS, "Statistics are disabled");
            }
            r = routes.get(in.getString("name"));
            out.setBooleanProperty("found", r != null);
            if (r != null) {
                TibjmsMapMessage m = describe(r, map());
                for (String figure : new String[] {"inmct", "inbct", "outmct", "outbct"}) {
                    m.setLong(figure, 0);
                }
                out.setObject("r0", m);
            }
            break;
        case 203:   // create CM listener
        case 204:   // delete CM listener
            String[] listener = {in.getString("tport"), name(in, "name"), name(in, "dest")};
            if (listener[0] == null) {
                listener[0] = DEFAULT_CM_TRANSPORT;
            }
            int at = 0;
            while (at < listeners.size() && !List.of(listeners.get(at)).equals(List.of(listener))) {
                at++;
            }
            if ((at < listeners.size()) == (code == 203)) {
                throw code == 203 ? exists("CM listener", listener[1]) : notFound("CM listener", listener[1]);
            }
            if (code == 203) {
                listeners.add(listener);
            } else {
                listeners.remove(at);
            }
            break;
        case 206:   // CM listeners
            for (int i = 0; i < listeners.size(); i++) {
                out.setString("tport" + i, listeners.get(i)[0]);
                out.setString("name" + i, listeners.get(i)[1]);
                out.setString("dest" + i, listeners.get(i)[2]);
            }
            break;
        case 205:   // CM ledger
            ledger(in.getStringProperty("tport"), in.getStringProperty("pattern"), out);
            break;
        case 207:   // transports
            n = 0;
            for (Map.Entry<String, TibjmsMapMessage> t : transports.entrySet()) {
                out.setString("tport_" + n++, t.getKey());
                out.setObject("tport_submsg_" + t.getKey(), t.getValue());
            }
            break;
        case 208:   // transport
            TibjmsMapMessage t = transports.get(in.getString("tport"));
            if (t != null) {
                copy(t, out).setBooleanProperty("found", true);
            }
            break;
        case 209:   // bridges
            int type = in.propertyExists("type") ? in.getIntProperty("type") : 0;
            n = 0;
            for (TibjmsMapMessage b : bridges) {
                if ((type == 0 || type == b.getInt("dt"))
                    && matches(in.getStringProperty("pattern"), b.getString("dn"))) {
                    out.setObject("bridge" + n++, b);
                }
            }
            break;
        case 210:   // bridge
            type = in.getIntProperty("type");
            for (TibjmsMapMessage b : bridges) {
                if ((type == 0 || type == b.getInt("dt"))
                    && b.getString("dn").equals(in.getStringProperty("pattern"))) {
                    copy(b, out).setBooleanProperty("found", true);
                    break;
                }
            }
            break;
        default:
            return false;
        }
        return true;
    }

    private static Failure exists(String what, String name)
    {
        return new Failure(STATUS_NAME_EXISTS, what + " " + name + " exists");
    }

    private static TibjmsMapMessage copy(TibjmsMapMessage from, TibjmsMapMessage to) throws JMSException
    {
        for (Enumeration<?> e = from.getMapNames(); e.hasMoreElements(); ) {
            String key = (String)e.nextElement();
            to.setObject(key, from.getObject(key));
        }
        return to;
    }

    private void info(TibjmsMapMessage out) throws JMSException
    {
        copy(settings, out);
        out.setString("server", "messageserver");
        out.setString("listen0", (server.serverSocket instanceof SSLServerSocket ? "ssl" : "tcp")
                                 + "://localhost:" + server.getPort());
        out.setInt("state", 4);   // active
        out.setInt("pid", (int)ProcessHandle.current().pid());
        out.setLong("stime", started);
        out.setLong("ctime", System.currentTimeMillis());
        // the release of the admin API this stand-in serves (tibjms_admin_id)
        out.setInt("vmajor", 4);
        out.setInt("vminor", 1);
        out.setInt("vupdate", 0);
        out.setInt("vbuild", 2);
        out.setInt("connnum", server.connections.size());
        out.setInt("queuenum", server.queues.size());
        out.setInt("topicnum", server.topics.size());
        out.setInt("durablenum", server.durables.size());
        out.setLong("inmct", server.inMessages);
        out.setLong("outmct", server.outMessages);
        // a message that several durable subscriptions hold counts once
        Set<TibjmsMessage> pending = Collections.newSetFromMap(new IdentityHashMap<>());
        List<Deque<TibjmsMessage>> waiting = new ArrayList<>();
        server.queues.values().forEach(d -> waiting.add(d.pending));
        server.durables.values().forEach(u -> waiting.add(u.pending));
        waiting.forEach(pending::addAll);
        long size = 0;
        for (TibjmsMessage m : pending) {
            size += m.toBytes().length;
        }
        out.setLong("pendcount", pending.size());
        out.setLong("pendsize", size);
    }

    /**
     * Keeps the changed settings under the names the server information reads. The passwords
     * (pswd, sslpswd, ftsslpswd) are written only: the stand-in uses none of its own.
     */
    private void update(TibjmsMapMessage in) throws JMSException
    {
        for (Enumeration<?> e = in.getMapNames(); e.hasMoreElements(); ) {
            String key = (String)e.nextElement();
            if (key.equals("clitrace")) {
                // {e on, t "stdout" or "stderr", filter u user, c client ID or o connection ID}
                TibjmsMapMessage trace = (TibjmsMapMessage)in.getObject(key);
                settings.setShort("clitrc", (short)(!trace.getBoolean("e") ? 0
                                                    : "stdout".equals(trace.getString("t")) ? 1 : 2));
                settings.setObject("clitrcuser", trace.getObject("u"));
                settings.setObject("clitrcclientid", trace.getObject("c"));
                settings.setObject("clitrcconnid", trace.getObject("o"));
            } else if (!key.endsWith("pswd")) {
                settings.setObject(RENAMED.getOrDefault(key, key), in.getObject(key));
            }
        }
    }

    private TibjmsMapMessage user(String name, TibjmsMapMessage m)
    {
        m.setString("name", name);
        m.setString("desc", descriptions.get(name));
        m.setBoolean("ext", false);
        return m;
    }

    private TibjmsMapMessage group(String name, TibjmsMapMessage m) throws JMSException
    {
        Group g = groups.get(name);
        m.setString("name", name);
        m.setString("desc", g.description);
        m.setBoolean("ext", false);
        int n = 0;
        for (String member : g.members) {
            m.setObject("u" + n++, user(member, map()));
        }
        m.setInt("n", n);
        return m;
    }

    /** Grants or revokes the permission bits of a request; an entry left with none goes. */
    private void permit(boolean grant, TibjmsMapMessage in) throws Failure, JMSException
    {
        int target = in.getInt("acltar"), source = in.getInt("aclsrc");
        String principal = name(in, "name"), dest = target == ADMIN ? null : name(in, "dn");
        if (!(source == USER ? server.users : groups).containsKey(principal)) {
            throw notFound(source == USER ? "User" : "Group", principal);
        }
        Acl acl = null;
        for (Acl a : acls) {
            if (a.target == target && a.source == source && a.principal.equals(principal)
                && (dest == null || dest.equals(a.dest))) {
                acl = a;
            }
        }
        if (acl == null && grant) {
            acls.add(acl = new Acl(target, dest, source, principal));
        }
        if (acl != null) {
            acl.perms = grant ? acl.perms | in.getLong("perms") : acl.perms & ~in.getLong("perms");
            if (acl.perms == 0) {
                acls.remove(acl);
            }
        }
    }

    /** Drops the entries of a deleted user or group. */
    private void forget(int source, String principal)
    {
        acls.removeIf(a -> a.source == source && a.principal.equals(principal));
    }

    /**
     * The entries of a user (aclsrc 1) or group (2), of a destination (4: "dn", "dt" 1 queue or 2
     * topic) or all; "found" is false for an unknown user or group.
     */
    private void acls(TibjmsMapMessage in, TibjmsMapMessage out) throws JMSException
    {
        int source = in.itemExists("aclsrc") ? in.getInt("aclsrc") : 0;
        String name = in.getString("name");
        if ((source == USER || source == GROUP)
            && !(source == USER ? server.users : groups).containsKey(name)) {
            return;
        }
        int n = 0;
        for (Acl a : acls) {
            if (source == 4 ? a.target == 3 - in.getInt("dt") && a.dest.equals(in.getString("dn"))
                : source == 0 || a.source == source && a.principal.equals(name)) {
                out.setObject("a" + n++, acl(a));
            }
        }
        out.setInt("n", n);
        out.setBooleanProperty("found", true);
    }

    /** An entry as ACLEntry and AdminACLEntry read it: nested destination and principal. */
    private TibjmsMapMessage acl(Acl a) throws JMSException
    {
        TibjmsMapMessage m = map();
        m.setInt("acltar", a.target);
        m.setLong("perms", a.perms);
        TibjmsMapMessage p = a.source == USER ? user(a.principal, map()) : group(a.principal, map());
        p.setInt("pt", a.source == USER ? 3 : 4);
        m.setObject("principal", p);
        if (a.target != ADMIN) {
            TibjmsMapMessage d = map();
            d.setString("dn", a.dest);
            d.setInt("props", a.target == QUEUE ? 1 : 0);
            if (a.target == TOPIC) {
                int durables = 0, active = 0;
                for (MessageServer.Durable u : server.durables.values()) {
                    if (u.topic.equals(a.dest)) {
                        durables++;
                        active += u.active != null ? 1 : 0;
                    }
                }
                d.setInt("cd", durables);
                d.setInt("cad", active);
            }
            m.setObject("dest", d);
        }
        return m;
    }

    private Route route(TibjmsMapMessage in) throws Failure, JMSException
    {
        Route r = routes.get(name(in, "name"));
        if (r == null) {
            throw notFound("Route", in.getString("name"));
        }
        return r;
    }

    /** Takes a route's settings and selectors from a create or update request. */
    private Route configure(Route r, TibjmsMapMessage in) throws JMSException
    {
        r.settings.clearBody();
        for (Enumeration<?> e = in.getMapNames(); e.hasMoreElements(); ) {
            String key = (String)e.nextElement();
            if (key.startsWith("IMPT:") || key.startsWith("EXPT:")) {
                r.selectors.put(key, in.getString(key));
            } else if (!key.equals("sslpsw")) {   // the SSL password is written only
                r.settings.setObject(key, in.getObject(key));
            }
        }
        routes.put(r.settings.getString("name"), r);
        return r;
    }

    /** A route as RouteInfo reads it: configured, not connected, selectors as sel<i> maps. */
    private TibjmsMapMessage describe(Route r, TibjmsMapMessage m) throws JMSException
    {
        copy(r.settings, m);
        m.setBoolean("active", true);
        m.setLong("connid", 0);
        m.setBoolean("stalled", false);
        int n = 0;
        for (Map.Entry<String, String> s : r.selectors.entrySet()) {
            TibjmsMapMessage sel = map();
            sel.setString("topic", s.getKey().substring(5));
            sel.setString("sel", s.getValue());
            sel.setBoolean("out", s.getKey().startsWith("EXPT:"));
            m.setObject("sel" + n++, sel);
        }
        return m;
    }

    /**
     * The CM ledger of the listeners on a transport (null: all) whose subjects match a pattern:
     * one entry a subject, with its listeners. The stand-in sends nothing over RVCM, so the
     * figures of sent and confirmed messages are left out: they read 0.
     */
    private void ledger(String tport, String pattern, TibjmsMapMessage out) throws JMSException
    {
        Map<String, List<String>> subjects = new TreeMap<>();
        for (String[] l : listeners) {
            if ((tport == null || tport.equals(l[0])) && matches(pattern, l[2])) {
                subjects.computeIfAbsent(l[2], s -> new ArrayList<>()).add(l[1]);
            }
        }
        for (Map.Entry<String, List<String>> s : subjects.entrySet()) {
            TibjmsMapMessage m = map();
            m.setString("s", s.getKey());
            for (int i = 0; i < s.getValue().size(); i++) {
                m.setString("n_" + i, s.getValue().get(i));
            }
            out.setObject(s.getKey(), m);
        }
    }

    /**
     * Reads the transports and bridges of the configuration file, if there is one. "[transport
     * NAME]" starts a transport, whose lines are "key = value"; "[bridge topic|queue NAME]"
     * starts a bridge, whose lines are its targets, "topic|queue NAME [selector]".
     */
    private void readConfig(Path file) throws IOException, JMSException
    {
        if (!Files.exists(file)) {
            return;
        }
        TibjmsMapMessage section = null;
        boolean transport = false;
        int targets = 0;
        for (String line : Files.readAllLines(file)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("[")) {
                String[] p = line.substring(1, line.length() - 1).trim().split("\\s+");
                section = map();
                transport = p[0].equals("transport");
                if (transport) {
                    section.setString("tport", p[1]);
                    transports.put(p[1], section);
                } else {
                    section.setString("dn", p[2]);
                    section.setInt("dt", p[1].equals("queue") ? 1 : 2);
                    bridges.add(section);
                    targets = 0;
                }
            } else if (transport) {
                String[] kv = line.split("\\s*=\\s*", 2);
                section.setObject(kv[0], value(kv[1]));
            } else {
                String[] p = line.split("\\s+", 3);
                TibjmsMapMessage target = map();
                target.setString("dn", p[1]);
                target.setInt("dt", p[0].equals("queue") ? 1 : 2);
                if (p.length > 2) {
                    target.setString("sel", p[2]);
                }
                section.setObject("bridge" + targets++, target);
            }
        }
    }

    /** "text" in quotes, true or false, a whole or decimal number, else the text as it stands. */
    private static Object value(String v)
    {
        if (v.startsWith("\"")) {
            return v.substring(1, v.length() - 1);
        }
        if (v.equals("true") || v.equals("false")) {
            return Boolean.valueOf(v);
        }
        try {
            return v.contains(".") ? (Object)Double.valueOf(v) : (Object)Integer.valueOf(v);
        } catch (NumberFormatException e) {
            return v;
        }
    }
}
