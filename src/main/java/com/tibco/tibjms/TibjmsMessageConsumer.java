package com.tibco.tibjms;

import java.util.ArrayDeque;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Queue;
import javax.jms.QueueReceiver;
import javax.jms.Topic;
import javax.jms.TopicSubscriber;

/**
 * A consumer of a queue or topic. The server pushes its messages, which wait here until receive
 * or the listener takes them.
 */
public class TibjmsMessageConsumer implements QueueReceiver, TopicSubscriber
{
    final TibjmsSession session;
    final TibjmsDestination destination;
    final boolean noLocal;
    final long id;
    final ArrayDeque<TibjmsMessage> buffer = new ArrayDeque<>();
    volatile MessageListener listener;
    boolean closed;

    TibjmsMessageConsumer(TibjmsSession session, TibjmsDestination destination, boolean noLocal)
    {
        this.session = session;
        this.destination = destination;
        this.noLocal = noLocal;
        id = session.connection.nextId();
    }

    void acknowledge(TibjmsMessage m) throws JMSException
    {
        if (m != null && session.acknowledgeMode != 22) {
            session.connection.acknowledge(this, m);
        }
    }

    private Message next(long timeout) throws JMSException
    {
        TibjmsMessage m = session.take(this, timeout);
        acknowledge(m);
        return m;
    }

    public Message receive() throws JMSException
    {
        return next(0);
    }

    /** The next message, or null when none comes within the timeout or the connection closes. */
    public Message receive(long timeout) throws JMSException
    {
        return next(timeout <= 0 ? 0 : timeout);
    }

    public Message receiveNoWait() throws JMSException
    {
        return next(-1);
    }

    public MessageListener getMessageListener()
    {
        return listener;
    }

    public void setMessageListener(MessageListener listener)
    {
        this.listener = listener;
        if (listener != null) {
            session.startDispatcher();
        }
    }

    public String getMessageSelector()
    {
        return null;
    }

    public boolean getNoLocal()
    {
        return noLocal;
    }

    public Queue getQueue()
    {
        return (Queue)destination;
    }

    public Topic getTopic()
    {
        return (Topic)destination;
    }

    /**
     * Closes the consumer. Messages it was sent but did not hand over (and, with acknowledgement,
     * did not acknowledge) go back to their queue or durable subscription.
     */
    public void close() throws JMSException
    {
        synchronized (session) {
            if (closed) {
                return;
            }
            closed = true;
            session.consumers.remove(this);
            session.notifyAll();
        }
        if (!session.connection.closed) {
            session.connection.unregister(this);
        }
    }
}
