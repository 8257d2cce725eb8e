/*
 * Holds a session's consumers and producers and buffers the messages the connection's reader
 * delivers for each consumer. A blocking take hands those messages out, or a single dispatcher
 * thread passes them to listeners. The buffers, consumer list, closed flag and dispatcher share
 * the session's monitor: deliver, wake, startDispatcher and shutdown notify it, while take and
 * dispatch wait on it and recheck connection.started, the buffers and closed. Close stops the
 * dispatcher first, then closes consumers, drops the session from the connection and calls
 * sendState. Transactions, selectors, browsers and several message types are rejected with
 * exceptions.
 */
package com.tibco.tibjms;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.jms.BytesMessage;
import javax.jms.Destination;
import javax.jms.IllegalStateException;
import javax.jms.InvalidDestinationException;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.StreamMessage;
import javax.jms.TemporaryQueue;
import javax.jms.TemporaryTopic;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;

/**
 * A session. Acknowledge modes: AUTO_ACKNOWLEDGE and DUPS_OK_ACKNOWLEDGE acknowledge each
 * message once receive returns it or its listener returns; 22 ("no acknowledge") lets the server
 * forget a message once it is sent to the client. Messages for listeners are handed over one at a
 * time by the session's own thread.
 */
public class TibjmsSession implements QueueSession, TopicSession
{
    final TibjmsConnection connection;
    final int acknowledgeMode;
    /** The id the server reports for this session's consumers and producers. */
    final long id;
    /**
     * Changed under the session's monitor in this class; ready() scans it in list order, so
     * earlier consumers are served first.
     */
    final List<TibjmsMessageConsumer> consumers = new ArrayList<>();
    /**
     * Used here only to close the producers when the session closes.
     */
    private final List<TibjmsMessageProducer> producers = new ArrayList<>();
    /**
     * Set by shutdown; once true, take returns null and the dispatcher exits.
     */
    boolean closed;
    /** The XA transaction (in the server's byte form) that this session's sends belong to, or null. */
    volatile byte[] transaction;
    /**
     * Created lazily by startDispatcher and joined by stopDispatcher.
     */
    private Thread dispatcher;

    TibjmsSession(TibjmsConnection connection, int acknowledgeMode)
    {
        this.connection = connection;
        this.acknowledgeMode = acknowledgeMode;
        id = connection.nextId();
    }

    // delivery

    /** Called by the connection's reader with a message for one of this session's consumers. */
    synchronized void deliver(TibjmsMessageConsumer c, TibjmsMessage m)
    {
        // Adding and notifying under the same monitor means a thread already in wait() cannot miss
        // the new message.
        c.buffer.add(m);
        notifyAll();
    }

    /**
     * The next message for a consumer once the connection is started, or null when the wait runs
     * out or the consumer, session or connection closes. A timeout of 0 waits for ever, a
     * negative one not at all.
     */
    synchronized TibjmsMessage take(TibjmsMessageConsumer c, long timeout)
    {
        // A timeout of 0 gives end Long.MAX_VALUE, so left stays positive; a timeout of -5 gives
        // end now, so left is at most 0 at the first check and null returns unless a message is
        // already available.
        long end = timeout == 0 ? Long.MAX_VALUE : System.currentTimeMillis() + Math.max(timeout, 0);
        // Keeps waiting while open and either delivery is stopped or nothing is buffered; an early
        // wakeup just recomputes left.
        while (!closed && !c.closed && (!connection.started || c.buffer.isEmpty())) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            try {
                wait(left);
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller and gives up with null.
                Thread.currentThread().interrupt();
                return null;
            }
        }
        // A close during the wait yields null even if messages are still buffered.
        return closed || c.closed ? null : c.buffer.poll();
    }

    synchronized void wake()
    {
        // Wakes every thread in take or dispatch so it rechecks its condition.
        notifyAll();
    }

    synchronized void shutdown()
    {
        closed = true;
        // Wakes all waiters so each take returns null and the dispatcher leaves its loop.
        notifyAll();
    }

    /**
     * Stops delivery and waits until a listener that is running returns and its message is
     * acknowledged, unless the listener itself is closing.
     */
    void stopDispatcher()
    {
        Thread running;
        // The thread is read under the monitor but joined outside it, because the dispatcher needs
        // the monitor to see closed and exit.
        synchronized (this) {
            shutdown();
            running = dispatcher;
        }
        // A listener that closes its own session runs on the dispatcher thread, and joining itself
        // would never return.
        if (running != null && running != Thread.currentThread()) {
            try {
                running.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    synchronized void startDispatcher()
    {
        // At most one dispatcher per session; later calls only wake it.
        if (dispatcher == null) {
            dispatcher = new Thread(this::dispatch, "TibjmsSession dispatcher");
            // A daemon thread does not keep the JVM running.
            dispatcher.setDaemon(true);
            dispatcher.start();
        }
        // Notifies even when the thread already exists, so it rechecks ready() against the current
        // started flag and buffers.
        notifyAll();
    }

    private void dispatch()
    {
        for (;;) {
            TibjmsMessageConsumer c = null;
            TibjmsMessage m;
            MessageListener listener;
            synchronized (this) {
                // Sleeps until some consumer with a listener has buffered messages or the session
                // closes.
                while (!closed && (c = ready()) == null) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (closed) {
                    return;
                }
                // The message and listener are taken under the lock; the listener then runs
                // outside it, so deliver and take are not blocked while it works.
                m = c.buffer.poll();
                listener = c.listener;
            }
            try {
                listener.onMessage(m);
                // Acknowledged only when onMessage returns normally; if it throws, this message is
                // not acknowledged and the loop moves on.
                c.acknowledge(m);
            } catch (RuntimeException | JMSException e) {
                // Exceptions that arrive after close are dropped without printing.
                if (!closed) {
                    System.err.println("Exception in a message listener:");
                    e.printStackTrace();
                }
            }
        }
    }

    private TibjmsMessageConsumer ready()
    {
        // While the connection is stopped no consumer is ready, so buffered messages wait. Called
        // with the monitor held.
        if (connection.started) {
            for (TibjmsMessageConsumer c : consumers) {
                if (c.listener != null && !c.buffer.isEmpty()) {
                    return c;
                }
            }
        }
        return null;
    }

    private TibjmsMessageConsumer consumer(Destination d, String selector, boolean noLocal,
                                           String durableName) throws JMSException
    {
        if (closed) {
            throw new IllegalStateException("Session is closed");
        }
        if (d == null) {
            throw new InvalidDestinationException("No destination given");
        }
        // A null or empty selector means none; any other is rejected before a consumer is built.
        if (selector != null && !selector.isEmpty()) {
            throw new JMSException("Message selectors are not supported");
        }
        TibjmsMessageConsumer c = new TibjmsMessageConsumer(this, (TibjmsDestination)d, noLocal);
        // Listed before registering and removed again if register throws, so a failed create
        // leaves no entry.
        synchronized (this) {
            consumers.add(c);
        }
        try {
            // durableName is null for every consumer except durable subscribers.
            connection.register(c, durableName);
        } catch (JMSException e) {
            synchronized (this) {
                consumers.remove(c);
            }
            throw e;
        }
        return c;
    }

    private TibjmsMessageProducer producer(Destination d) throws JMSException
    {
        if (closed) {
            throw new IllegalStateException("Session is closed");
        }
        // A null destination is allowed and gives an anonymous producer that names a destination
        // at each send.
        TibjmsMessageProducer p = new TibjmsMessageProducer(this, (TibjmsDestination)d);
        synchronized (this) {
            producers.add(p);
        }
        return p;
    }

    // javax.jms.Session

    public Message createMessage()
    {
        return new TibjmsMessage();
    }

    public MapMessage createMapMessage()
    {
        return new TibjmsMapMessage();
    }

    public TextMessage createTextMessage()
    {
        return new TibjmsTextMessage();
    }

    public TextMessage createTextMessage(String text)
    {
        return new TibjmsTextMessage(text);
    }

    public BytesMessage createBytesMessage() throws JMSException
    {
        throw new JMSException("BytesMessage is not supported");
    }

    public StreamMessage createStreamMessage() throws JMSException
    {
        throw new JMSException("StreamMessage is not supported");
    }

    public ObjectMessage createObjectMessage() throws JMSException
    {
        throw new JMSException("ObjectMessage is not supported");
    }

    public ObjectMessage createObjectMessage(Serializable object) throws JMSException
    {
        throw new JMSException("ObjectMessage is not supported");
    }

    public boolean getTransacted()
    {
        // Never transacted, so commit and rollback below always throw IllegalStateException.
        return false;
    }

    public int getAcknowledgeMode()
    {
        return acknowledgeMode;
    }

    public void commit() throws JMSException
    {
        throw new IllegalStateException("Session is not transacted");
    }

    public void rollback() throws JMSException
    {
        throw new IllegalStateException("Session is not transacted");
    }

    public void recover() throws JMSException
    {
        throw new JMSException("recover is not supported");
    }

    public MessageListener getMessageListener() throws JMSException
    {
        throw new JMSException("Session message listeners are not supported");
    }

    public void setMessageListener(MessageListener listener) throws JMSException
    {
        throw new JMSException("Session message listeners are not supported");
    }

    public void run()
    {
        throw new UnsupportedOperationException("Session message listeners are not supported");
    }

    /**
     * Closes the session's consumers and producers once a running listener has returned; a
     * waiting receive returns null.
     */
    public void close() throws JMSException
    {
        List<TibjmsMessageConsumer> open;
        synchronized (this) {
            // A second close returns here; closed is set inside stopDispatcher.
            if (closed) {
                return;
            }
            // A copy taken under the lock, so the consumers can be closed later without holding
            // it.
            open = new ArrayList<>(consumers);
            for (TibjmsMessageProducer p : producers) {
                p.close();
            }
        }
        // Stopping delivery first lets a running listener return and be acknowledged before its
        // consumer closes.
        stopDispatcher();
        for (TibjmsMessageConsumer c : open) {
            c.close();
        }
        // The connection's sessions list is guarded by its own monitor, as where sessions are
        // added.
        synchronized (connection.sessions) {
            connection.sessions.remove(this);
        }
        // sendState is skipped once the connection itself is closed.
        if (!connection.closed) {
            connection.sendState();
        }
    }

    public MessageProducer createProducer(Destination destination) throws JMSException
    {
        return producer(destination);
    }

    public QueueSender createSender(Queue queue) throws JMSException
    {
        return producer(queue);
    }

    public TopicPublisher createPublisher(Topic topic) throws JMSException
    {
        return producer(topic);
    }

    public MessageConsumer createConsumer(Destination destination) throws JMSException
    {
        return consumer(destination, null, false, null);
    }

    public MessageConsumer createConsumer(Destination destination, String selector)
        throws JMSException
    {
        return consumer(destination, selector, false, null);
    }

    public MessageConsumer createConsumer(Destination destination, String selector, boolean noLocal)
        throws JMSException
    {
        return consumer(destination, selector, noLocal, null);
    }

    public QueueReceiver createReceiver(Queue queue) throws JMSException
    {
        return consumer(queue, null, false, null);
    }

    public QueueReceiver createReceiver(Queue queue, String selector) throws JMSException
    {
        return consumer(queue, selector, false, null);
    }

    public TopicSubscriber createSubscriber(Topic topic) throws JMSException
    {
        return consumer(topic, null, false, null);
    }

    public TopicSubscriber createSubscriber(Topic topic, String selector, boolean noLocal)
        throws JMSException
    {
        return consumer(topic, selector, noLocal, null);
    }

    /**
     * A subscriber whose subscription keeps messages while it is closed, named by this name and
     * the connection's client ID (which may be null).
     */
    public TopicSubscriber createDurableSubscriber(Topic topic, String name) throws JMSException
    {
        // No selector and noLocal false; the name makes the subscription durable.
        return consumer(topic, null, false, name);
    }

    public TopicSubscriber createDurableSubscriber(Topic topic, String name, String selector,
                                                   boolean noLocal) throws JMSException
    {
        return consumer(topic, selector, noLocal, name);
    }

    public void unsubscribe(String name) throws JMSException
    {
        connection.unsubscribe(name);
    }

    public Queue createQueue(String name)
    {
        return new TibjmsQueue(name);
    }

    public Topic createTopic(String name)
    {
        return new TibjmsTopic(name);
    }

    public TemporaryQueue createTemporaryQueue() throws JMSException
    {
        // true asks the connection for a temporary queue and false for a topic; each cast relies
        // on that choice.
        return (TemporaryQueue)connection.createTemporary(true);
    }

    public TemporaryTopic createTemporaryTopic() throws JMSException
    {
        return (TemporaryTopic)connection.createTemporary(false);
    }

    public QueueBrowser createBrowser(Queue queue) throws JMSException
    {
        throw new JMSException("Queue browsers are not supported");
    }

    public QueueBrowser createBrowser(Queue queue, String selector) throws JMSException
    {
        throw new JMSException("Queue browsers are not supported");
    }
}
