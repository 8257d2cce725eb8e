/*
 * Stamps a message with destination, delivery mode, priority, expiry, timestamp and ID, wraps its
 * bytes in a "send" frame carrying the producer, session and transaction ids, and hands it to the
 * session's connection. Every send and publish overload ends in the five-argument send. Overloads
 * without those arguments fill them from the producer's current settings and, where no destination
 * is given, from its fixed destination. Persistent messages go through connection.request and the
 * other modes through connection.send. Closing only sets a flag that the next send checks.
 */
package com.tibco.tibjms;

import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.IllegalStateException;
import javax.jms.InvalidDestinationException;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueSender;
import javax.jms.Topic;
import javax.jms.TopicPublisher;

/**
 * A producer, with a destination or (created with null) for any destination named at each send.
 * Delivery modes: NON_PERSISTENT, PERSISTENT (a send returns once the server has the message)
 * and 22 ("reliable", sent like NON_PERSISTENT).
 */
public class TibjmsMessageProducer implements QueueSender, TopicPublisher
{
    final TibjmsSession session;
    final TibjmsDestination destination;
    /**
     * Drawn from the connection's id counter at construction and sent in every frame under
     * "producer".
     */
    final long id;
    /**
     * PERSISTENT by default, so a plain send waits on connection.request unless the mode is
     * changed.
     */
    int deliveryMode = DeliveryMode.PERSISTENT;
    int priority = Message.DEFAULT_PRIORITY;
    /**
     * In milliseconds; the default 0 stamps no expiration.
     */
    long timeToLive;
    boolean disableMessageID, disableMessageTimestamp, closed;

    TibjmsMessageProducer(TibjmsSession session, TibjmsDestination destination)
    {
        this.session = session;
        this.destination = destination;
        id = session.connection.nextId();
    }

    public void send(Destination d, Message message, int deliveryMode, int priority, long timeToLive)
        throws JMSException
    {
        // The checks run before the message is touched, so a rejected send leaves the caller's
        // message unchanged.
        if (closed) {
            throw new IllegalStateException("Producer is closed");
        }
        if (d == null) {
            throw new InvalidDestinationException("No destination given");
        }
        if (!(message instanceof TibjmsMessage)) {
            throw new JMSException("Only messages of this client can be sent");
        }
        TibjmsMessage m = (TibjmsMessage)message;
        // One clock read serves both expiration and timestamp: with now 1000 and a time to live of
        // 5000, expiration is 6000 and timestamp 1000.
        long now = System.currentTimeMillis();
        // The caller's own message object is stamped, so it keeps these header values after the
        // call.
        m.destination = (TibjmsDestination)d;
        m.deliveryMode = deliveryMode;
        m.priority = priority;
        // A time to live of zero or less gives expiration 0.
        m.expiration = timeToLive > 0 ? now + timeToLive : 0;
        m.timestamp = disableMessageTimestamp ? 0 : now;
        // A disabled ID leaves messageID null; otherwise each send takes a fresh ID from the
        // connection.
        m.messageID = disableMessageID ? null : session.connection.nextMessageID();
        TibjmsMapMessage f = TibjmsConnection.frame("send");
        f.setBytes("msg", m.toBytes());
        f.setLong("producer", id);
        // True when the producer was created with a null destination, even though this send names
        // one.
        f.setBoolean("anonymous", destination == null);
        // Read from the session's volatile field at send time; null outside an XA transaction.
        f.setBytes("xid", session.transaction);
        f.setLong("sid", session.id);
        // NON_PERSISTENT and mode 22 both take the else branch.
        if (deliveryMode == DeliveryMode.PERSISTENT) {
            session.connection.request(f);   // returns once the server has the message
        } else {
            session.connection.send(f);
        }
    }

    public void send(Destination d, Message message) throws JMSException
    {
        send(d, message, deliveryMode, priority, timeToLive);
    }

    public void send(Message message) throws JMSException
    {
        // For an anonymous producer destination is null, so this throws
        // InvalidDestinationException; such a producer must name a destination per send.
        send(destination, message, deliveryMode, priority, timeToLive);
    }

    public void send(Message message, int deliveryMode, int priority, long timeToLive)
        throws JMSException
    {
        send(destination, message, deliveryMode, priority, timeToLive);
    }

    public void send(Queue queue, Message message) throws JMSException
    {
        send(queue, message, deliveryMode, priority, timeToLive);
    }

    public void send(Queue queue, Message message, int deliveryMode, int priority, long timeToLive)
        throws JMSException
    {
        // The cast selects the Destination overload; without it the call would resolve to this
        // method again and recurse.
        send((Destination)queue, message, deliveryMode, priority, timeToLive);
    }

    public void publish(Message message) throws JMSException
    {
        send(destination, message, deliveryMode, priority, timeToLive);
    }

    public void publish(Message message, int deliveryMode, int priority, long timeToLive)
        throws JMSException
    {
        send(destination, message, deliveryMode, priority, timeToLive);
    }

    public void publish(Topic topic, Message message) throws JMSException
    {
        send(topic, message, deliveryMode, priority, timeToLive);
    }

    public void publish(Topic topic, Message message, int deliveryMode, int priority, long timeToLive)
        throws JMSException
    {
        // There is no send taking a Topic, so this resolves to the Destination form.
        send(topic, message, deliveryMode, priority, timeToLive);
    }

    public void setDeliveryMode(int mode) throws JMSException
    {
        // 22: reliable
        if (mode != DeliveryMode.NON_PERSISTENT && mode != DeliveryMode.PERSISTENT && mode != 22) {
            throw new JMSException("Invalid delivery mode " + mode);
        }
        // Reached only for the three accepted modes; a rejected mode keeps the previous one.
        deliveryMode = mode;
    }

    public int getDeliveryMode()
    {
        return deliveryMode;
    }

    public void setDisableMessageID(boolean value)
    {
        disableMessageID = value;
    }

    public boolean getDisableMessageID()
    {
        return disableMessageID;
    }

    public void setDisableMessageTimestamp(boolean value)
    {
        disableMessageTimestamp = value;
    }

    public boolean getDisableMessageTimestamp()
    {
        return disableMessageTimestamp;
    }

    public void setPriority(int priority)
    {
        // No range check here; the value is stamped on messages as given.
        this.priority = priority;
    }

    public int getPriority()
    {
        return priority;
    }

    public void setTimeToLive(long timeToLive)
    {
        this.timeToLive = timeToLive;
    }

    public long getTimeToLive()
    {
        return timeToLive;
    }

    public Destination getDestination()
    {
        return destination;
    }

    public Queue getQueue()
    {
        // Null for a producer created without a destination.
        return (Queue)destination;
    }

    public Topic getTopic()
    {
        return (Topic)destination;
    }

    public void close()
    {
        // Marks only this producer; no frame is sent.
        closed = true;
    }
}
