package messageserver;

import com.tibco.security.CertUtils;
import com.tibco.security.Identity;
import com.tibco.security.IdentityFactory;
import com.tibco.security.TIBCOSecurity;
import com.tibco.security.TrustedCerts;
import com.tibco.security.TrustedCertsFactory;
import com.tibco.security.ssl.CertificateVerifier;
import com.tibco.security.ssl.NullCertificateVerifier;
import com.tibco.security.ssl.SSLFactory;
import com.tibco.tibjms.TibjmsDestination;
import com.tibco.tibjms.TibjmsMapMessage;
import com.tibco.tibjms.TibjmsMessage;
import com.tibco.tibjms.Tibjmsx;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.jms.IllegalStateException;
import javax.jms.InvalidDestinationException;
import javax.jms.JMSException;
import javax.jms.JMSSecurityException;

/**
 * Stand-in for the message server that the JMS client (com.tibco.tibjms) connects to. It keeps
 * everything in memory: it authenticates users (user "admin" with an empty password exists at
 * start; a connection without a user name is let in anonymously), routes messages (a queue
 * message goes to one consumer or waits; a topic message goes to every subscriber, also those on
 * wildcard topics that match it (see AdminHandler.matches); a durable
 * subscription keeps messages while its subscriber is away; temporary destinations live as long
 * as their connection) and hands requests on queue $sys.admin to AdminHandler.
 * <p>
 * This class holds the routing state; every method that reads or changes it is synchronized on
 * the server. ServerConnection speaks the protocol on one socket. Start it with main(port), or
 * in-process with new MessageServer(0).start() and getPort(); for SSL, give main an identity,
 * or in-process new MessageServer(sslServerSocket(...)).
 */
public class MessageServer implements Runnable
{
    public static final String ADMIN_QUEUE = "$sys.admin";
    static final String TEMPORARY_PREFIX = "$TMP$.";

    /** A queue or topic, temporary when it has an owner. */
    static class Destination
    {
        final String name;
        final boolean queue;
        final ServerConnection owner;
        /** Queue messages that wait for a consumer. */
        final Deque<TibjmsMessage> pending = new ArrayDeque<>();
        /** Queue receivers and non-durable topic subscribers. */
        final List<Consumer> consumers = new ArrayList<>();
        int next;
        /** The settings of a destination made or changed through the admin API, else null. */
        TibjmsMapMessage config;
        long inMessages, inBytes, outMessages, outBytes;

        Destination(String name, boolean queue, ServerConnection owner)
        {
            this.name = name;
            this.queue = queue;
            this.owner = owner;
        }
    }

    /** A durable subscription; active is its subscriber while one is connected. */
    static class Durable
    {
        final String name, clientID, topic;
        final Deque<TibjmsMessage> pending = new ArrayDeque<>();
        Consumer active;
        String selector;
        boolean noLocal;

        Durable(String name, String clientID, String topic)
        {
            this.name = name;
            this.clientID = clientID;
            this.topic = topic;
        }
    }

    /** A consumer of a connection. Unacknowledged messages go back when it closes. */
    static class Consumer
    {
        final ServerConnection connection;
        final long id, session;
        final Destination destination;
        final Durable durable;
        final boolean acknowledge, noLocal;
        final Map<Long, TibjmsMessage> unacknowledged = new LinkedHashMap<>();
        final long created = System.currentTimeMillis();
        long messages, bytes;

        Consumer(ServerConnection connection, long id, long session, Destination destination,
                 Durable durable, boolean acknowledge, boolean noLocal)
        {
            this.connection = connection;
            this.id = id;
            this.session = session;
            this.destination = destination;
            this.durable = durable;
            this.acknowledge = acknowledge && (destination.queue || durable != null);
            this.noLocal = noLocal;
        }
    }

    /**
     * A producer of a connection, known from its first message; its destination is null if it
     * names one at each send.
     */
    static class Producer
    {
        final long id, session, created = System.currentTimeMillis();
        final Destination destination;
        long messages, bytes;

        Producer(long id, long session, Destination destination)
        {
            this.id = id;
            this.session = session;
            this.destination = destination;
        }
    }

    final ServerSocket serverSocket;
    final AdminHandler admin = new AdminHandler(this);
    final Transactions transactions = new Transactions(this);
    /** User name to password, in the protocol form Tibjmsx.manglePassword gives. */
    final Map<String, byte[]> users = new HashMap<>();
    final Map<Long, ServerConnection> connections = new LinkedHashMap<>();
    final Map<String, Destination> queues = new TreeMap<>();
    final Map<String, Destination> topics = new TreeMap<>();
    /** Durable subscriptions by client ID and name. */
    final Map<String, Durable> durables = new TreeMap<>();
    /** Server settings, users' descriptions, groups, permissions, routes, transports, bridges. */
    final ConfigAdminHandler config = new ConfigAdminHandler(this);
    private long lastConnectionId, lastSequence;
    /** Messages that reached a destination and that went to consumers, since the start. */
    long inMessages, outMessages;

    /** A server listening on a loopback port; port 0 takes a free one. */
    public MessageServer(int port) throws IOException
    {
        this(new ServerSocket(port, 50, InetAddress.getLoopbackAddress()));
    }

    /** A server accepting connections from the given server socket. */
    public MessageServer(ServerSocket serverSocket)
    {
        this.serverSocket = serverSocket;
        users.put("admin", Tibjmsx.manglePassword(""));
    }

    /**
     * Arguments: [port [identity password [trusted certificates]]]. With an identity (a PKCS12
     * file) the server listens for SSL; with trusted certificates it requires client certificates.
     */
    public static void main(String[] args) throws Exception
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 7222;
        MessageServer server = args.length < 2 ? new MessageServer(port)
            : new MessageServer(sslServerSocket(port, args[1], args[2], args.length > 3 ? args[3] : null));
        System.out.println("Message server stand-in listening on port " + server.getPort());
        server.run();
    }

    /**
     * An SSL server socket on a loopback port, made with the security library (vendor j2se) for
     * the identity in a PKCS12 file. With a file of trusted certificates (PEM, DER or PKCS#7) a
     * client must present a certificate chain that leads to one of them; without, none is asked.
     */
    public static ServerSocket sslServerSocket(int port, String identityFile, String password,
                                               String trustedFile) throws Exception
    {
        TIBCOSecurity.init("j2se");
        Identity identity;
        try (InputStream in = new FileInputStream(identityFile)) {
            identity = IdentityFactory.createIdentity(in, IdentityFactory.PKCS12, password.toCharArray());
        }
        CertificateVerifier verifier = null;
        if (trustedFile != null) {
            try (InputStream in = new FileInputStream(trustedFile)) {
                TrustedCerts trusted = TrustedCertsFactory.createTrustedCerts(CertUtils.streamToCerts(in));
                verifier = new NullCertificateVerifier() {
                    public TrustedCerts getTrustedCerts() { return trusted; }
                };
            }
        }
        return SSLFactory.getInstance().createSSLServer(identity, verifier, trustedFile != null, null, null)
            .createServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    /** Accepts connections in a thread of its own and returns this server. */
    public MessageServer start()
    {
        Thread t = new Thread(this, "MessageServer " + getPort());
        t.setDaemon(true);
        t.start();
        return this;
    }

    public int getPort()
    {
        return serverSocket.getLocalPort();
    }

    /** Accepts connections until the server stops. */
    public void run()
    {
        try {
            for (;;) {
                Socket socket = serverSocket.accept();
                Thread t = new Thread(new ServerConnection(this, socket), "MessageServer connection");
                t.setDaemon(true);
                t.start();
            }
        } catch (IOException e) {
            // the server socket was closed by stop
        }
    }

    /** Stops accepting and closes every connection. */
    public void stop() throws IOException
    {
        serverSocket.close();
        List<ServerConnection> open;
        synchronized (this) {
            open = new ArrayList<>(connections.values());
        }
        for (ServerConnection c : open) {
            c.socket.close();
        }
    }

    // called by ServerConnection

    synchronized long login(ServerConnection c, String user, byte[] password) throws JMSException
    {
        if (user != null && !Arrays.equals(users.get(user), password)) {
            throw new JMSSecurityException("invalid name or password");
        }
        c.id = ++lastConnectionId;
        connections.put(c.id, c);
        return c.id;
    }

    synchronized void disconnect(ServerConnection c)
    {
        connections.remove(c.id);
        for (Long id : new ArrayList<>(c.consumers.keySet())) {
            closeConsumer(c, id);
        }
        queues.values().removeIf(d -> d.owner == c);
        topics.values().removeIf(d -> d.owner == c);
    }

    /** The destination of this name, made when first used unless it is a temporary one. */
    Destination destination(String name, boolean queue)
    {
        Map<String, Destination> all = queue ? queues : topics;
        Destination d = all.get(name);
        if (d == null && !name.startsWith(TEMPORARY_PREFIX)) {
            all.put(name, d = new Destination(name, queue, null));
        }
        return d;
    }

    synchronized void createTemporary(ServerConnection owner, String name, boolean queue)
    {
        (queue ? queues : topics).put(name, new Destination(name, queue, owner));
    }

    synchronized void deleteTemporary(ServerConnection owner, String name, boolean queue)
    {
        (queue ? queues : topics).values().removeIf(d -> d.owner == owner && d.name.equals(name));
    }

    /** Routes a message of a connection's producer and counts it (not those to $sys.admin). */
    synchronized void send(ServerConnection from, long producer, long session, boolean anonymous,
                           TibjmsMessage m)
        throws JMSException
    {
        send(from, m);
        TibjmsDestination to = (TibjmsDestination)m.getJMSDestination();
        Destination d = (to.isQueue() ? queues : topics).get(to.getName());
        if (d != null || anonymous) {
            Producer p = from.producers.computeIfAbsent(
                producer, id -> new Producer(id, session, anonymous ? null : d));
            p.messages++;
            p.bytes += size(m);
        }
    }

    static int size(TibjmsMessage m)
    {
        return m.toBytes().length;
    }

    /** Routes a message that a connection sent (null: the server itself) to its destination. */
    synchronized void send(ServerConnection from, TibjmsMessage m) throws JMSException
    {
        TibjmsDestination to = (TibjmsDestination)m.getJMSDestination();
        if (to.isQueue() && ADMIN_QUEUE.equals(to.getName())) {
            TibjmsMessage reply = admin.handle(from, m);
            if (m.getJMSReplyTo() != null) {
                reply.setJMSDestination(m.getJMSReplyTo());
                reply.setJMSTimestamp(System.currentTimeMillis());
                send(null, reply);
            }
            return;
        }
        Destination d = destination(to.getName(), to.isQueue());
        if (d == null) {
            return;   // a temporary destination that is gone
        }
        d.inMessages++;
        d.inBytes += size(m);
        inMessages++;
        if (d.queue) {
            d.pending.add(m);
            dispatch(d);
            return;
        }
        for (Destination t : topics.values()) {   // the topic and wildcard topics that match it
            if (AdminHandler.matches(t.name, d.name)) {
                for (Consumer c : t.consumers) {
                    if (!(c.noLocal && c.connection == from)) {
                        deliver(c, m);
                    }
                }
            }
        }
        for (Durable u : durables.values()) {
            if (AdminHandler.matches(u.topic, d.name)
                && !(u.noLocal && u.active != null && u.active.connection == from)) {
                if (u.active != null) {
                    deliver(u.active, m);
                } else {
                    u.pending.add(m);
                }
            }
        }
    }

    /** Hands a queue's waiting messages to its consumers in turn. */
    private void dispatch(Destination queue)
    {
        while (!queue.pending.isEmpty() && !queue.consumers.isEmpty()) {
            Consumer c = queue.consumers.get(queue.next++ % queue.consumers.size());
            deliver(c, queue.pending.poll());
        }
    }

    private void deliver(Consumer c, TibjmsMessage m)
    {
        if (m.getJMSExpiration() != 0 && m.getJMSExpiration() <= System.currentTimeMillis()) {
            return;
        }
        long sequence = ++lastSequence;
        c.messages++;
        c.bytes += size(m);
        c.destination.outMessages++;
        outMessages++;
        c.destination.outBytes += size(m);
        if (c.acknowledge) {
            c.unacknowledged.put(sequence, m);
        }
        c.connection.deliver(c.id, sequence, m);
    }

    synchronized void createConsumer(ServerConnection connection, long id, long session, String name,
                                     boolean queue, String durableName, String clientID,
                                     boolean acknowledge, boolean noLocal) throws JMSException
    {
        Destination d = destination(name, queue);
        if (d == null) {
            throw new InvalidDestinationException("Temporary destination " + name + " does not exist");
        }
        Durable u = null;
        if (durableName != null) {
            String key = clientID + ":" + durableName;
            u = durables.get(key);
            if (u != null && u.active != null) {
                throw new IllegalStateException("Durable subscription " + durableName + " is in use");
            }
            if (u == null || !u.topic.equals(name)) {
                durables.put(key, u = new Durable(durableName, clientID, name));
                u.noLocal = noLocal;
            }
        }
        Consumer c = new Consumer(connection, id, session, d, u, acknowledge, noLocal);
        connection.consumers.put(id, c);
        if (u != null) {
            u.active = c;
            while (!u.pending.isEmpty()) {
                deliver(c, u.pending.poll());
            }
        } else {
            d.consumers.add(c);
            dispatch(d);
        }
    }

    synchronized void closeConsumer(ServerConnection connection, long id)
    {
        Consumer c = connection.consumers.remove(id);
        if (c == null) {
            return;
        }
        List<TibjmsMessage> back = new ArrayList<>(c.unacknowledged.values());
        Deque<TibjmsMessage> pending = c.durable != null ? c.durable.pending : c.destination.pending;
        for (int i = back.size(); i-- > 0; ) {
            pending.addFirst(back.get(i));
        }
        if (c.durable != null) {
            c.durable.active = null;
        } else {
            c.destination.consumers.remove(c);
            dispatch(c.destination);
        }
    }

    synchronized void acknowledge(ServerConnection connection, long id, long sequence)
    {
        Consumer c = connection.consumers.get(id);
        if (c != null) {
            c.unacknowledged.remove(sequence);
        }
    }

    synchronized void unsubscribe(String clientID, String name) throws JMSException
    {
        Durable u = durables.get(clientID + ":" + name);
        if (u == null) {
            throw new InvalidDestinationException("Durable subscription " + name + " not found");
        }
        if (u.active != null) {
            throw new IllegalStateException("Durable subscription " + name + " is in use");
        }
        durables.remove(clientID + ":" + name);
    }
}
