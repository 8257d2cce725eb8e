package messageserver;

import com.tibco.tibjms.TibjmsMapMessage;
import com.tibco.tibjms.TibjmsMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.net.ssl.SSLSocket;

import messageserver.MessageServer.Consumer;
import messageserver.MessageServer.Destination;
import messageserver.MessageServer.Durable;
import messageserver.MessageServer.Producer;

/**
 * Part of the message server stand-in: answers the admin API's requests, which arrive on queue
 * $sys.admin. A request carries its command number in the int property "code" and its number
 * in "arseq"; the answer repeats "arseq" and gives "status" (0 = success) and, on failure, the
 * text "err". It is called with the server locked.
 * <p>
 * It answers from the server's own state, in the layouts that the admin classes read: a
 * destination's flags, sent as booleans, come back as bits of "props"; statistics travel as
 * "mct" (messages) and "bct" (bytes), prefixed "in" or "out" for a destination's inbound and
 * outbound figures. JNDI names and connection factories live here; the message store is the
 * server's memory, so compacting has nothing to do.
 */
class AdminHandler
{
    /** The status of a request this stand-in does not serve. */
    static final int STATUS_NOT_SUPPORTED = 4;
    static final int STATUS_FAILED = 2, STATUS_INVALID_NAME = 30, STATUS_NOT_FOUND = 35,
        STATUS_NAME_EXISTS = 91;

    /** Destination settings sent as booleans, and their bits in "props". */
    private static final String[] FLAGS = {"export", "import", "exclusive", "failsafe", "global",
        "secure", "cmexport", "cmimport", "sname", "snameenf"};
    private static final int[] FLAG_BITS = {3, 5, 7, 9, 11, 13, 20, 22, 24, 26};
    /** Destination settings that come back as they were sent. */
    private static final String[] SETTINGS = {"desc", "mb", "fcs", "mtr", "pf", "mrd", "implist",
        "explist"};

    /** A request that fails with a status. */
    static class Failure extends Exception
    {
        final int status;

        Failure(int status, String text)
        {
            super(text);
            this.status = status;
        }
    }

    final MessageServer server;
    /** JNDI names bound to a destination or another name (the bind request) by name. */
    final Map<String, TibjmsMapMessage> names = new TreeMap<>();
    /** Connection factories (the create or update request) by JNDI name. */
    final Map<String, TibjmsMapMessage> factories = new TreeMap<>();

    AdminHandler(MessageServer server)
    {
        this.server = server;
    }

    TibjmsMessage handle(ServerConnection from, TibjmsMessage request) throws JMSException
    {
        TibjmsMapMessage reply = new TibjmsMapMessage();
        reply.setBooleanProperty("JMS_TIBCO_MSG_EXT", true);
        if (request.propertyExists("arseq")) {
            reply.setIntProperty("arseq", request.getIntProperty("arseq"));
        }
        int code = request.getIntProperty("code");
        int status = 0;
        try {
            if (!(request instanceof TibjmsMapMessage)
                || !serve(code, (TibjmsMapMessage)request, reply)
                   && !server.config.serve(code, (TibjmsMapMessage)request, reply)) {
                throw new Failure(STATUS_NOT_SUPPORTED, "Admin request " + code + " is not supported");
            }
        } catch (Failure e) {
            status = e.status;
            reply.setStringProperty("err", e.getMessage());
        } catch (JMSException | RuntimeException e) {
            status = STATUS_FAILED;
            reply.setStringProperty("err", e.toString());
        }
        reply.setIntProperty("status", status);
        return reply;
    }

    /** Carries out one request; false if this class does not serve its code. */
    private boolean serve(int code, TibjmsMapMessage in, TibjmsMapMessage out)
        throws Failure, JMSException
    {
        switch (code) {
        case 10:    // get destination
            Destination d = destinations(in).get(name(in, "dn"));
            if (d != null) {
                describe(d, false, out);
                out.setBooleanProperty("found", true);
            }
            break;
        case 12:    // get destinations
        case 162:   // the same with statistics
            for (Destination each : destinations(in).values()) {
                if (matches(in.getString("pattern"), each.name)) {
                    out.setObject(each.name, describe(each, code == 162, new TibjmsMapMessage()));
                }
            }
            break;
        case 18:    // create destination
        case 13:    // update destination
            configure(in, code == 18);
            break;
        case 15:    // purge destinations
            for (Destination each : destinations(in).values()) {
                if (matches(in.getString("pattern"), each.name)) {
                    each.pending.clear();
                    for (Durable u : durables(each)) {
                        u.pending.clear();
                    }
                }
            }
            break;
        case 16:    // delete destination
            if (destinations(in).remove(name(in, "dn")) == null) {
                throw notFound("Destination", in.getString("dn"));
            }
            break;
        case 30:    // get durables
            int n = 0;
            for (Durable u : server.durables.values()) {
                String topic = in.getString("tn");
                if (topic == null || topic.isEmpty() || topic.equals(u.topic)) {
                    out.setObject("d" + n++, describe(u, new TibjmsMapMessage()));
                }
            }
            out.setInt("n", n);
            break;
        case 31:    // get durable
            Durable u = server.durables.get(durableKey(in));
            if (u != null) {
                describe(u, out);
                out.setBooleanProperty("found", true);
            }
            break;
        case 32:    // purge durable
            durable(in).pending.clear();
            break;
        case 33:    // delete durable
            server.unsubscribe(in.getString("clientID"), durable(in).name);
            break;
        case 211:   // create durable
            if (server.durables.containsKey(durableKey(in))) {
                throw new Failure(STATUS_NAME_EXISTS, "Durable " + in.getString("name") + " exists");
            }
            Durable created = new Durable(in.getString("name"), in.getString("clientID"),
                                          name(in, "topic"));
            created.selector = in.getString("selector");
            created.noLocal = in.getBoolean("nolocal");
            server.durables.put(durableKey(in), created);
            server.destination(created.topic, false);
            break;
        case 100:   // get connections
            connections(in, out);
            break;
        case 101:   // delete connection
            ServerConnection c = server.connections.get(in.getLong("connID"));
            if (c == null) {
                throw notFound("Connection", in.getObject("connID"));
            }
            server.disconnect(c);
            try {
                c.socket.close();
            } catch (IOException e) {
                // closed already
            }
            break;
        case 110:   // get message
            for (TibjmsMessage m : pendingMessages()) {
                if (m.getJMSMessageID() != null && m.getJMSMessageID().equals(in.getString("mid"))) {
                    out.setBytes("mbytes", m.toBytes());
                    out.setBooleanProperty("found", true);
                    break;
                }
            }
            break;
        case 111:   // destroy message
            String id = in.getString("mid");
            for (Deque<TibjmsMessage> waiting : waiting()) {
                waiting.removeIf(m -> id.equals(m.getJMSMessageID()));
            }
            break;
        case 112:   // get messages by correlation ID
            n = 0;
            for (TibjmsMessage m : pendingMessages()) {
                if (in.getString("cor").equals(m.getJMSCorrelationID())) {
                    out.setBytes("m" + n++, m.toBytes());
                }
            }
            out.setInt("n", n);
            break;
        case 125:   // compact a store: nothing to do in memory
            out.setInt("timedOut", 0);
            break;
        case 126:   // store figures
            store(in.getInt("store"), out);
            break;
        case 140:   // bind a JNDI name
            if (names.containsKey(name(in, "alias")) || factories.containsKey(in.getString("alias"))) {
                throw new Failure(STATUS_NAME_EXISTS, "JNDI name " + in.getString("alias") + " exists");
            }
            names.put(in.getString("alias"), in);
            break;
        case 141:   // unbind a JNDI name
            if (names.remove(name(in, "alias")) == null
                && factories.remove(in.getString("alias")) == null) {
                throw notFound("JNDI name", in.getString("alias"));
            }
            break;
        case 142:   // look up a JNDI name
            lookup(name(in, "alias"), out);
            break;
        case 150:   // create factory
            if (factories.containsKey(name(in, "name")) || names.containsKey(in.getString("name"))) {
                throw new Failure(STATUS_NAME_EXISTS, "JNDI name " + in.getString("name") + " exists");
            }
            factories.put(in.getString("name"), in);
            break;
        case 154:   // update factory
            if (factories.replace(name(in, "name"), in) == null) {
                throw notFound("Factory", in.getString("name"));
            }
            break;
        case 151:   // delete factory
            if (factories.remove(name(in, "name")) == null) {
                throw notFound("Factory", in.getString("name"));
            }
            break;
        case 153:   // get factories
            n = 0;
            for (TibjmsMapMessage f : factories.values()) {
                out.setObject("f" + n++, f);
            }
            out.setInt("n", n);
            break;
        case 160:   // producer statistics
        case 161:   // consumer statistics
            clients(in, out, code == 161);
            break;
        case 199:   // save the configuration: it lives in memory only
            break;
        case 200:   // transactions
            server.transactions.list(out);
            break;
        case 201:   // commit a prepared transaction
        case 202:   // roll back a transaction
            if (!server.transactions.complete((byte[])in.getObjectProperty("xid0"), code == 201)) {
                throw notFound("Transaction", "");
            }
            break;
        default:
            return false;
        }
        return true;
    }

    static Failure notFound(String what, Object name)
    {
        return new Failure(STATUS_NOT_FOUND, what + " " + name + " not found");
    }

    /** A name the request must carry. */
    static String name(TibjmsMapMessage in, String key) throws Failure, JMSException
    {
        String name = in.getString(key);
        if (name == null || name.isEmpty()) {
            throw new Failure(STATUS_INVALID_NAME, "Invalid name");
        }
        return name;
    }

    /** The queues (dt 1) or topics of the request. */
    private Map<String, Destination> destinations(TibjmsMapMessage in) throws JMSException
    {
        return in.getInt("dt") == 1 ? server.queues : server.topics;
    }

    private List<Destination> all()
    {
        List<Destination> all = new ArrayList<>(server.queues.values());
        all.addAll(server.topics.values());
        return all;
    }

    /** The durable subscriptions of a topic. */
    private List<Durable> durables(Destination topic)
    {
        List<Durable> list = new ArrayList<>();
        for (Durable u : server.durables.values()) {
            if (!topic.queue && u.topic.equals(topic.name)) {
                list.add(u);
            }
        }
        return list;
    }

    /** The messages waiting in a queue, or in the durable subscriptions of a topic. */
    private List<TibjmsMessage> pending(Destination d)
    {
        List<TibjmsMessage> list = new ArrayList<>(d.pending);
        for (Durable u : durables(d)) {
            list.addAll(u.pending);
        }
        return list;
    }

    /** The waiting messages of every queue and durable subscription. */
    private List<Deque<TibjmsMessage>> waiting()
    {
        List<Deque<TibjmsMessage>> list = new ArrayList<>();
        for (Destination d : server.queues.values()) {
            list.add(d.pending);
        }
        for (Durable u : server.durables.values()) {
            list.add(u.pending);
        }
        return list;
    }

    /** Every waiting message once, though several durable subscriptions may hold it. */
    private Set<TibjmsMessage> pendingMessages()
    {
        Set<TibjmsMessage> set = new LinkedHashSet<>();
        for (Deque<TibjmsMessage> waiting : waiting()) {
            set.addAll(waiting);
        }
        return set;
    }

    /**
     * Patterns: null, "" and ">" name everything; otherwise the dot-separated elements must
     * match, "*" matching any one element and a last ">" any rest.
     */
    static boolean matches(String pattern, String name)
    {
        if (pattern == null || pattern.isEmpty()) {
            return true;
        }
        String[] p = pattern.split("\\."), n = name.split("\\.");
        for (int i = 0; i < p.length; i++) {
            if (p[i].equals(">") && i == p.length - 1 && i < n.length) {
                return true;
            }
            if (i >= n.length || !(p[i].equals("*") || p[i].equals(n[i]))) {
                return false;
            }
        }
        return p.length == n.length;
    }

    private void configure(TibjmsMapMessage in, boolean create) throws Failure, JMSException
    {
        String name = name(in, "dn");
        Map<String, Destination> map = destinations(in);
        Destination d = map.get(name);
        if (create && d != null) {
            throw new Failure(STATUS_NAME_EXISTS, "Destination " + name + " exists");
        }
        if (create) {
            map.put(name, d = new Destination(name, in.getInt("dt") == 1, null));
        } else if (d == null) {
            throw notFound("Destination", name);
        }
        d.config = in;
    }

    /** Writes a destination in the layout DestinationInfo, QueueInfo and TopicInfo read. */
    private TibjmsMapMessage describe(Destination d, boolean statistics, TibjmsMapMessage m)
        throws JMSException
    {
        m.setBooleanProperty("JMS_TIBCO_MSG_EXT", true);
        int props = (d.queue ? 1 : 0) | (d.owner != null ? 2 : 0) | (d.config != null ? 4 : 0);
        if (d.config != null) {
            for (int i = 0; i < FLAGS.length; i++) {
                props |= d.config.getBoolean(FLAGS[i]) ? 1 << FLAG_BITS[i] : 0;
            }
            for (String key : SETTINGS) {
                if (d.config.itemExists(key)) {
                    m.setObject(key, d.config.getObject(key));
                }
            }
        }
        m.setString("dn", d.name);
        m.setInt("props", props);
        m.setInt("propsex", 0);
        List<TibjmsMessage> pending = pending(d);
        m.setLong("nm", pending.size());
        m.setLong("ps", size(pending));
        List<Durable> durables = durables(d);
        int active = 0;
        for (Durable u : durables) {
            active += u.active != null ? 1 : 0;
        }
        m.setInt("cc", d.consumers.size() + active);
        if (d.queue) {
            int inTransit = 0;
            for (Consumer c : d.consumers) {
                inTransit += c.unacknowledged.size();
            }
            m.setLong("npm", d.outMessages);
            m.setLong("nim", inTransit);
        } else {
            m.setInt("cd", durables.size());
            m.setInt("cad", active);
        }
        if (statistics) {
            m.setLong("inmct", d.inMessages);
            m.setLong("inbct", d.inBytes);
            m.setLong("outmct", d.outMessages);
            m.setLong("outbct", d.outBytes);
        }
        int n = 0;
        TibjmsMapMessage aliases = new TibjmsMapMessage();
        for (Map.Entry<String, TibjmsMapMessage> e : names.entrySet()) {
            TibjmsMapMessage b = e.getValue();
            if (b.getInt("at") == 3 && d.name.equals(b.getString("dn"))
                && (b.getInt("dt") == 1) == d.queue) {
                aliases.setString("a" + n++, e.getKey());
            }
        }
        if (n > 0) {
            aliases.setInt("n", n);
            m.setObject("aset", aliases);
        }
        return m;
    }

    private static long size(Collection<TibjmsMessage> messages)
    {
        long size = 0;
        for (TibjmsMessage m : messages) {
            size += MessageServer.size(m);
        }
        return size;
    }

    private static String durableKey(TibjmsMapMessage in) throws Failure, JMSException
    {
        return in.getString("clientID") + ":" + name(in, "name");
    }

    private Durable durable(TibjmsMapMessage in) throws Failure, JMSException
    {
        Durable u = server.durables.get(durableKey(in));
        if (u == null) {
            throw notFound("Durable", in.getString("name"));
        }
        return u;
    }

    /** Writes a durable subscription in the layout DurableInfo reads. */
    private static TibjmsMapMessage describe(Durable u, TibjmsMapMessage m) throws JMSException
    {
        m.setString("name", u.name);
        m.setString("tn", u.topic);
        m.setString("clientID", u.clientID);
        m.setBoolean("online", u.active != null);
        if (u.active != null) {
            m.setString("username", u.active.connection.user);
            m.setLong("ci", u.active.id);
        }
        m.setLong("nm", u.pending.size());
        m.setLong("ps", size(u.pending));
        m.setBoolean("nolocal", u.noLocal);
        m.setString("selector", u.selector);
        return m;
    }

    /** The connections, filtered by "host" (name or address) and "username". */
    private void connections(TibjmsMapMessage in, TibjmsMapMessage out) throws JMSException
    {
        int n = 0;
        for (ServerConnection c : server.connections.values()) {
            String host = c.socket.getInetAddress().getHostName();
            String address = c.socket.getInetAddress().getHostAddress();
            String wantedHost = in.getString("host"), wantedUser = in.getString("username");
            if (wantedHost != null && !wantedHost.equals(host) && !wantedHost.equals(address)
                || wantedUser != null && !wantedUser.equals(c.user)) {
                continue;
            }
            TibjmsMapMessage m = new TibjmsMapMessage();
            m.setLong("connID", c.id);
            m.setString("host", host);
            m.setString("ipaddr", address);
            m.setString("clientID", c.clientID);
            m.setString("userName", c.user);
            m.setInt("cc", c.consumers.size());
            m.setInt("cp", c.producers.size());
            m.setLong("stime", c.created);
            m.setLong("ctime", System.currentTimeMillis());
            m.setBoolean("admin", c.admin);
            m.setString("URL", c.url);
            m.setString("connType", c.connType);
            m.setString("cltype", c.clientType);
            m.setInt("cs", c.sessions);
            m.setBoolean("started", c.started);
            m.setByte("ssl", (byte)(c.socket instanceof SSLSocket ? 1 : 0));   // SSL_TYPE_SSL, _NONE
            out.setObject("c" + n++, m);
        }
        out.setInt("n", n);
    }

    /**
     * Consumers or producers with their figures, filtered by connection ("connid"), user and
     * destination ("dt" and "dn").
     */
    private void clients(TibjmsMapMessage in, TibjmsMapMessage out, boolean consumers)
        throws JMSException
    {
        int n = 0;
        for (ServerConnection c : server.connections.values()) {
            if (in.itemExists("connid") && in.getLong("connid") != c.id
                || in.itemExists("user") && !in.getString("user").equals(c.user)) {
                continue;
            }
            for (Consumer k : consumers ? c.consumers.values() : new ArrayList<Consumer>()) {
                if (wanted(in, k.destination)) {
                    TibjmsMapMessage m = client(c, k.destination, k.created, k.messages, k.bytes);
                    m.setLong("cid", k.id);
                    m.setLong("sid", k.session);
                    m.setString("durn", k.durable != null ? k.durable.name : null);
                    out.setObject("c" + n++, m);
                }
            }
            for (Producer p : consumers ? new ArrayList<Producer>() : c.producers.values()) {
                if (wanted(in, p.destination)) {
                    TibjmsMapMessage m = client(c, p.destination, p.created, p.messages, p.bytes);
                    m.setLong("pid", p.id);
                    m.setLong("sid", p.session);
                    out.setObject("c" + n++, m);
                }
            }
        }
        out.setInt("n", n);
    }

    private static boolean wanted(TibjmsMapMessage in, Destination d) throws JMSException
    {
        return !in.itemExists("dn") || d != null && d.name.equals(in.getString("dn"))
            && d.queue == (in.getInt("dt") == 1);
    }

    private static TibjmsMapMessage client(ServerConnection c, Destination d, long created,
                                           long messages, long bytes)
    {
        TibjmsMapMessage m = new TibjmsMapMessage();
        m.setLong("connID", c.id);
        m.setString("un", c.user);
        if (d != null) {
            m.setInt("dt", d.queue ? 1 : 2);
            m.setString("dn", d.name);
        }
        m.setLong("crtm", created);
        m.setLong("mct", messages);
        m.setLong("bct", bytes);
        return m;
    }

    /**
     * The figures of a store: store 1 holds the persistent messages of failsafe destinations,
     * store 2 those of the others.
     */
    private void store(int store, TibjmsMapMessage out) throws JMSException
    {
        long count = 0, bytes = 0;
        for (Destination d : all()) {
            boolean failsafe = d.config != null && d.config.getBoolean("failsafe");
            for (TibjmsMessage m : pending(d)) {
                if (failsafe == (store == 1) && m.getJMSDeliveryMode() == DeliveryMode.PERSISTENT) {
                    count++;
                    bytes += MessageServer.size(m);
                }
            }
        }
        String suffix = store == 1 ? "S" : "A";
        out.setLong("msgcount" + suffix, count);
        out.setLong("msgbytes" + suffix, bytes);
        out.setLong("usedspace" + suffix, bytes);
        out.setLong("filesize" + suffix, bytes);
    }

    /**
     * Answers a lookup: a name bound to another name leads on to that one; a destination comes
     * back as a queue (at 2) or topic (at 1), a factory as at 4.
     */
    private void lookup(String name, TibjmsMapMessage out) throws JMSException
    {
        TibjmsMapMessage b = names.get(name);
        for (int i = 0; b != null && b.getInt("at") == 5 && i < names.size(); i++) {
            name = b.getString("name");
            b = names.get(name);
        }
        if (b != null && b.getInt("at") == 3) {
            boolean queue = b.getInt("dt") == 1;
            Destination d = (queue ? server.queues : server.topics).get(b.getString("dn"));
            d = d != null ? d : new Destination(b.getString("dn"), queue, null);
            out.setInt("at", queue ? 2 : 1);
            out.setObject("obj", describe(d, false, new TibjmsMapMessage()));
        } else if (b == null && factories.containsKey(name)) {
            out.setInt("at", 4);
            out.setObject("obj", factories.get(name));
        } else {
            return;
        }
        out.setBooleanProperty("found", true);
    }
}
