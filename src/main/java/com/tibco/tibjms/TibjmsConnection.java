/*
 * Connects to the first URL that opens in a comma-separated list and starts a daemon reader
 * thread. It then logs in with a "connect" request, and the answer to that request gives the
 * connection id. A request takes a fresh rid, stores a future under it, and blocks until the
 * reader completes that future with the matching answer. Frames without a rid are deliveries,
 * which the reader sends to the session of the consumer they name. shutdown, reached through a
 * read failure or through close, marks the connection closed, shuts down its sessions, fails the
 * pending requests and closes the socket.
 */
package com.tibco.tibjms;

import com.tibco.security.AXSecurityException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicLong;

import javax.jms.ConnectionConsumer;
import javax.jms.ConnectionMetaData;
import javax.jms.Destination;
import javax.jms.ExceptionListener;
import javax.jms.IllegalStateException;
import javax.jms.InvalidDestinationException;
import javax.jms.JMSException;
import javax.jms.JMSSecurityException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueSession;
import javax.jms.ServerSessionPool;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicSession;

/**
 * A connection to the server over one socket. Every frame on it, both ways, is a
 * TibjmsMapMessage in its byte form: the client sends requests (field "op"; those that await an
 * answer carry "rid", which the answer repeats, with "err", "ex" and "code" on failure), and
 * the server sends answers and deliveries ("consumer", "seq", and the message's bytes in "msg").
 */
public class TibjmsConnection implements QueueConnection, TopicConnection
{
    /**
     * A URL beginning with this prefix marks an admin connection; the prefix is removed before
     * connecting.
     */
    static final String ADMIN_PREFIX = "<$admin>:";
    /**
     * This URL is used when the given URL is null or empty.
     */
    static final String DEFAULT_URL = "tcp://localhost:7222";
    static final String TEMPORARY_PREFIX = "$TMP$.";

    /**
     * These URLs are kept after the admin prefix has been removed.
     */
    final String urls;
    final boolean admin;
    String clientID;
    /**
     * The value is set from the login answer and used in message IDs and in temporary destination
     * names.
     */
    long connectionId;
    ExceptionListener exceptionListener;
    /**
     * The fields are volatile because the reader thread and application threads both read and
     * write them.
     */
    volatile boolean started, closed;

    /**
     * Access is guarded by synchronizing on the list; other code iterates over the copy that
     * sessions() returns.
     */
    final List<TibjmsSession> sessions = new ArrayList<>();
    /**
     * The map is keyed by consumer id and is concurrent because the reader thread looks consumers
     * up here while application threads register them.
     */
    final Map<Long, TibjmsMessageConsumer> consumers = new ConcurrentHashMap<>();
    /**
     * Pending requests are keyed by rid; each entry is removed once its request returns or fails.
     */
    private final Map<Long, CompletableFuture<TibjmsMapMessage>> answers = new ConcurrentHashMap<>();
    /**
     * One counter supplies request ids, message ids, temporary names and nextId, so no two of
     * these values repeat within one connection.
     */
    private final AtomicLong ids = new AtomicLong();
    private Socket socket;
    private DataOutputStream out;
    private Thread reader;

    /** The type is what the server reports for the connection: QUEUE, TOPIC or CONNECTION. */
    TibjmsConnection(String url, String clientID, String userName, String password, Map properties,
                     String type) throws JMSException
    {
        admin = url != null && url.startsWith(ADMIN_PREFIX);
        if (admin) {
            url = url.substring(ADMIN_PREFIX.length());
        }
        urls = url == null || url.isEmpty() ? DEFAULT_URL : url;
        this.clientID = clientID;
        Exception failure = null;
        // URLs are tried in order, each one trimmed; url is reassigned to the URL that opened, and
        // that URL is the one sent at login. Only the last failure is kept.
        for (String u : urls.split(",")) {
            try {
                socket = open(url = u.trim(), properties);
                break;
            } catch (IOException | AXSecurityException e) {
                failure = e;
            }
        }
        if (socket == null) {
            throw linked(new JMSException("Failed to connect to " + urls + ": " + failure), failure);
        }
        try {
            out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            // The reader has to run before the login request is sent, because only the reader
            // completes that request's future.
            reader = new Thread(() -> read(in), "TibjmsConnection reader");
            reader.setDaemon(true);
            reader.start();
        } catch (IOException e) {
            // This closes the socket that opened, so a failed constructor leaves nothing open.
            close();
            throw linked(new JMSException("Failed to connect to " + urls), e);
        }
        TibjmsMapMessage login = frame("connect");
        login.setString("user", userName);
        // The password is passed through Tibjmsx.manglePassword before it is put in the frame.
        login.setBytes("password", Tibjmsx.manglePassword(password));
        login.setString("clientID", clientID);
        login.setBoolean("admin", admin);
        login.setString("url", url);
        login.setString("connType", type);
        login.setString("clientType", "J");   // Java
        try {
            // A failure answer makes request throw; close then stops the reader and closes the
            // socket before the error is rethrown.
            connectionId = request(login).getLong("connID");
        } catch (JMSException e) {
            close();
            throw e;
        }
    }

    private static Socket open(String url, Map properties) throws IOException, AXSecurityException
    {
        // A malformed URL makes URI.create throw IllegalArgumentException, which the connect loop
        // does not catch.
        URI uri = URI.create(url);
        boolean ssl = "ssl".equals(uri.getScheme());
        if (!ssl && !"tcp".equals(uri.getScheme()) || uri.getHost() == null || uri.getPort() < 0) {
            throw new IOException("unsupported URL " + url);
        }
        return ssl ? TibjmsSSL.connect(uri.getHost(), uri.getPort(), properties)
                   : new Socket(uri.getHost(), uri.getPort());
    }

    static JMSException linked(JMSException x, Exception cause)
    {
        // Returning the same exception lets callers write throw linked(...) as a single
        // expression.
        x.setLinkedException(cause);
        return x;
    }

    /** The server URLs this connection was made with (a comma-separated list). */
    public String getUrls()
    {
        return urls;
    }

    // the protocol

    static TibjmsMapMessage frame(String op)
    {
        TibjmsMapMessage f = new TibjmsMapMessage();
        f.setString("op", op);
        return f;
    }

    /** Sends a frame that the server does not answer. */
    void send(TibjmsMapMessage frame) throws JMSException
    {
        // Once closed is set, from close or from shutdown, every later send fails here.
        if (closed) {
            throw new IllegalStateException("Connection is closed");
        }
        try {
            TibjmsMessage.writeFrame(out, frame);
        } catch (IOException e) {
            throw linked(new JMSException("Connection to the server lost"), e);
        }
    }

    /** Sends a frame and waits for the server's answer; a failure answer is thrown. */
    TibjmsMapMessage request(TibjmsMapMessage frame) throws JMSException
    {
        // The future is stored before the frame is sent, so an answer that arrives immediately
        // still finds it.
        long rid = ids.incrementAndGet();
        CompletableFuture<TibjmsMapMessage> answer = new CompletableFuture<>();
        answers.put(rid, answer);
        TibjmsMapMessage reply;
        try {
            frame.setLong("rid", rid);
            send(frame);
            // This waits with no timeout until the reader completes the future or shutdown fails
            // it, which shows up as ExecutionException.
            reply = answer.get();
        } catch (InterruptedException | ExecutionException e) {
            throw linked(new JMSException("Connection to the server lost"), e);
        } finally {
            answers.remove(rid);
        }
        String err = reply.getString("err");
        if (err == null) {
            return reply;
        }
        // An answer's "ex" value picks one of three specific exception types; any other value
        // gives a plain JMSException whose error code is taken from "code".
        switch (reply.getString("ex")) {
        case "JMSSecurityException": throw new JMSSecurityException(err);
        case "InvalidDestinationException": throw new InvalidDestinationException(err);
        case "IllegalStateException": throw new IllegalStateException(err);
        default: throw new JMSException(err, reply.getString("code"));
        }
    }

    private void read(DataInputStream in)
    {
        try {
            for (;;) {
                TibjmsMapMessage f = (TibjmsMapMessage)TibjmsMessage.readFrame(in);
                // An answer whose rid is no longer pending is dropped.
                if (f.itemExists("rid")) {
                    CompletableFuture<TibjmsMapMessage> answer = answers.get(f.getLong("rid"));
                    if (answer != null) {
                        answer.complete(f);
                    }
                } else {
                    // A delivery for a consumer that is no longer registered, for example after
                    // unregister, is ignored.
                    TibjmsMessageConsumer c = consumers.get(f.getLong("consumer"));
                    if (c != null) {
                        TibjmsMessage m = TibjmsMessage.createFromBytes(f.getBytes("msg"));
                        // The sequence number is kept on the message so that acknowledge can send
                        // it back.
                        m.sequence = f.getLong("seq");
                        c.session.deliver(c, m);
                    }
                }
            }
        } catch (IOException | JMSException e) {
            // lost has to be computed before shutdown sets closed, so the listener hears only of
            // an unexpected loss and never of a close() call.
            boolean lost = !closed;
            shutdown(e);
            if (lost && exceptionListener != null) {
                exceptionListener.onException(
                    linked(new JMSException("Connection to the server lost"), e));
            }
        }
    }

    /** Marks the connection closed, wakes every waiting receive and fails every waiting request. */
    private void shutdown(Exception cause)
    {
        // closed is set first so that sends from woken threads fail at once.
        closed = true;
        for (TibjmsSession s : sessions()) {
            s.shutdown();
        }
        for (CompletableFuture<TibjmsMapMessage> answer : answers.values()) {
            // Completing a future exceptionally wakes its request() with an ExecutionException.
            answer.completeExceptionally(cause);
        }
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    List<TibjmsSession> sessions()
    {
        synchronized (sessions) {
            // A copy lets callers iterate without holding the lock while sessions are added.
            return new ArrayList<>(sessions);
        }
    }

    String nextMessageID()
    {
        // For connectionId 42 and a counter that next yields 7, the result is "ID:42.7".
        return "ID:" + connectionId + "." + ids.incrementAndGet();
    }

    void register(TibjmsMessageConsumer c, String durableName) throws JMSException
    {
        TibjmsMapMessage f = frame("consumer");
        f.setLong("id", c.id);
        f.setLong("sid", c.session.id);
        f.setString("dest", c.destination.name);
        f.setBoolean("queue", c.destination.isQueue());
        f.setString("durable", durableName);
        f.setString("clientID", clientID);
        // Acknowledgements are expected for every mode except 22.
        f.setBoolean("ack", c.session.acknowledgeMode != 22);
        f.setBoolean("noLocal", c.noLocal);
        // The consumer is registered before the request so that deliveries arriving right after
        // the server accepts can be routed; it is removed again if the server refuses.
        consumers.put(c.id, c);
        try {
            request(f);
        } catch (JMSException e) {
            consumers.remove(c.id);
            throw e;
        }
    }

    void unregister(TibjmsMessageConsumer c) throws JMSException
    {
        TibjmsMapMessage f = frame("close");
        f.setLong("id", c.id);
        try {
            request(f);
        } finally {
            // The consumer is removed even when the server's answer is a failure.
            consumers.remove(c.id);
        }
    }

    void acknowledge(TibjmsMessageConsumer c, TibjmsMessage m) throws JMSException
    {
        TibjmsMapMessage f = frame("ack");
        f.setLong("id", c.id);
        f.setLong("seq", m.sequence);
        // An acknowledgement is sent one way, with no answer awaited.
        send(f);
    }

    void unsubscribe(String name) throws JMSException
    {
        TibjmsMapMessage f = frame("unsubscribe");
        f.setString("durable", name);
        f.setString("clientID", clientID);
        request(f);
    }

    TibjmsDestination createTemporary(boolean queue) throws JMSException
    {
        // For example, with connectionId 42 and counter value 9 the name is "$TMP$.42.9"; the
        // server is told without waiting for an answer.
        String name = TEMPORARY_PREFIX + connectionId + "." + ids.incrementAndGet();
        TibjmsDestination d = queue ? new TibjmsTemporaryQueue(name, this)
                                    : new TibjmsTemporaryTopic(name, this);
        send(temporaryFrame("temporary", d));
        return d;
    }

    static void deleteTemporary(TibjmsConnection owner, TibjmsDestination d) throws JMSException
    {
        // A null owner means this connection did not create the destination, so deletion is
        // refused.
        if (owner == null) {
            throw new IllegalStateException("Only the connection that created " + d + " can delete it");
        }
        owner.send(temporaryFrame("delete", d));
    }

    private static TibjmsMapMessage temporaryFrame(String op, TibjmsDestination d)
    {
        TibjmsMapMessage f = frame(op);
        f.setString("dest", d.name);
        f.setBoolean("queue", d.isQueue());
        return f;
    }

    long nextId()
    {
        return ids.incrementAndGet();
    }

    // javax.jms.Connection

    public Session createSession(boolean transacted, int acknowledgeMode) throws JMSException
    {
        if (closed) {
            throw new IllegalStateException("Connection is closed");
        }
        // 22: no acknowledge
        if (transacted || (acknowledgeMode != Session.AUTO_ACKNOWLEDGE
                           && acknowledgeMode != Session.DUPS_OK_ACKNOWLEDGE && acknowledgeMode != 22)) {
            // Only sessions that are not transacted, with mode AUTO, DUPS_OK or 22, are accepted.
            throw new JMSException("Session mode not supported: transacted=" + transacted
                                   + ", acknowledge mode " + acknowledgeMode);
        }
        TibjmsSession s = new TibjmsSession(this, acknowledgeMode);
        synchronized (sessions) {
            sessions.add(s);
        }
        // The state is sent after the session is added, so the server sees the new session count.
        sendState();
        return s;
    }

    public QueueSession createQueueSession(boolean transacted, int acknowledgeMode)
        throws JMSException
    {
        // The cast succeeds only because createSession returns a TibjmsSession, which has to
        // implement QueueSession.
        return (QueueSession)createSession(transacted, acknowledgeMode);
    }

    public TopicSession createTopicSession(boolean transacted, int acknowledgeMode)
        throws JMSException
    {
        return (TopicSession)createSession(transacted, acknowledgeMode);
    }

    public String getClientID()
    {
        return clientID;
    }

    public void setClientID(String clientID) throws JMSException
    {
        if (this.clientID != null) {
            // A client ID passed to the constructor also blocks this method.
            throw new IllegalStateException("Client ID is already set");
        }
        TibjmsMapMessage f = frame("clientID");
        f.setString("clientID", clientID);
        request(f);
        // The ID is stored only after the server has accepted it.
        this.clientID = clientID;
    }

    public ConnectionMetaData getMetaData() throws JMSException
    {
        throw new JMSException("getMetaData is not supported");
    }

    public ExceptionListener getExceptionListener()
    {
        return exceptionListener;
    }

    public void setExceptionListener(ExceptionListener listener)
    {
        exceptionListener = listener;
    }

    public void start() throws JMSException
    {
        // started is set before the sessions are woken so that they see it.
        started = true;
        for (TibjmsSession s : sessions()) {
            s.wake();
        }
        sendState();
    }

    public void stop() throws JMSException
    {
        // Stopping only clears the flag and reports it; no session is woken.
        started = false;
        sendState();
    }

    /** Tells the server how many sessions the connection has and whether it is started. */
    void sendState() throws JMSException
    {
        TibjmsMapMessage f = frame("state");
        f.setInt("sessions", sessions().size());
        f.setBoolean("started", started);
        send(f);
    }

    /**
     * Closes the connection once running listeners have returned and acknowledged their messages:
     * a receive waiting in another thread returns null at once. Frames already sent reach the
     * server before it sees the connection end.
     */
    public void close() throws JMSException
    {
        if (closed) {
            // Repeated calls do nothing.
            return;
        }
        for (TibjmsSession s : sessions()) {
            // Dispatchers are stopped before closed is set, because once closed is set send
            // refuses the acknowledgements of listeners that are still running.
            s.stopDispatcher();
        }
        closed = true;
        try {
            // Shutting down output ends the stream after the frames already written, and the
            // reader then sees the server end the connection.
            socket.shutdownOutput();
            // The join waits at most 2000 ms, and it is skipped on the reader thread because that
            // thread would otherwise wait on itself.
            if (reader != null && reader != Thread.currentThread()) {
                reader.join(2000);
            }
        } catch (IOException | InterruptedException e) {
            // the socket is closed below anyway
        }
        // Requests still pending fail with this "Connection is closed" exception.
        shutdown(new JMSException("Connection is closed"));
    }

    public ConnectionConsumer createConnectionConsumer(Destination destination, String selector,
        ServerSessionPool pool, int maxMessages) throws JMSException
    {
        throw new JMSException("Connection consumers are not supported");
    }

    public ConnectionConsumer createConnectionConsumer(Queue queue, String selector,
        ServerSessionPool pool, int maxMessages) throws JMSException
    {
        throw new JMSException("Connection consumers are not supported");
    }

    public ConnectionConsumer createConnectionConsumer(Topic topic, String selector,
        ServerSessionPool pool, int maxMessages) throws JMSException
    {
        throw new JMSException("Connection consumers are not supported");
    }

    public ConnectionConsumer createDurableConnectionConsumer(Topic topic, String name,
        String selector, ServerSessionPool pool, int maxMessages) throws JMSException
    {
        throw new JMSException("Connection consumers are not supported");
    }
}
