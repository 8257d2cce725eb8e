/*
 * Runs the JMS client end to end against a message server reached through ServerFixture's connect
 * and url. It covers queue delivery and redelivery, topic fan-out with a wildcard subscription,
 * request/reply over temporary destinations, durable subscriptions, the map message format and its
 * byte encoding, a refused login, closing while a receive waits, connection loss and URL lists.
 * The static helpers session, send and text keep each test short. Each test uses its own
 * destination names.
 */
package com.tibco.tibjms;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.jms.Connection;
import javax.jms.IllegalStateException;
import javax.jms.InvalidDestinationException;
import javax.jms.JMSException;
import javax.jms.JMSSecurityException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageFormatException;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.Session;
import javax.jms.TemporaryQueue;
import javax.jms.TemporaryTopic;
import javax.jms.TextMessage;
import javax.jms.Topic;

import messageserver.MessageServer;
import messageserver.ServerFixture;

import org.junit.Test;

/** The JMS client against the server stand-in, started here on a free loopback port. */
public class TibjmsClientTest extends ServerFixture
{
    /**
     * Non-transacted with AUTO_ACKNOWLEDGE, so a message counts as acknowledged once receive
     * returns it or its listener finishes; a test that needs redelivery must close the consumer
     * before it receives anything.
     */
    static Session session(Connection c) throws JMSException
    {
        return c.createSession(false, Session.AUTO_ACKNOWLEDGE);
    }

    /**
     * Creates a new producer for every send and leaves it open; the message goes out with that
     * producer's default delivery mode, priority and time to live.
     */
    static void send(Session s, javax.jms.Destination d, String text) throws JMSException
    {
        s.createProducer(d).send(s.createTextMessage(text));
    }

    static String text(Message m) throws JMSException
    {
        // A timed-out receive gives null, which passes through so tests can assertNull it; any
        // non-text message fails with ClassCastException.
        return m == null ? null : ((TextMessage)m).getText();
    }

    @Test
    public void queueMessageWaitsForItsReceiver() throws Exception
    {
        // one connection, so the server sees the message before the receiver
        Connection c = connect(null);
        Session producer = session(c);
        send(producer, producer.createQueue("p2p"), "hello");
        Session consumer = session(c);
        MessageConsumer receiver = consumer.createConsumer(consumer.createQueue("p2p"));
        // The consumer is created only after the send, so this shows the queue held the message
        // until a receiver appeared; the short second receive shows it was handed out once.
        assertEquals("hello", text(receiver.receive(5000)));
        assertNull(receiver.receive(100));
    }

    @Test
    public void eachQueueMessageGoesToOneReceiver() throws Exception
    {
        // Two separate connections compete for the same queue.
        Session s1 = session(connect(null)), s2 = session(connect(null));
        MessageConsumer r1 = s1.createConsumer(s1.createQueue("shared"));
        MessageConsumer r2 = s2.createConsumer(s2.createQueue("shared"));
        send(s1, s1.createQueue("shared"), "a");
        send(s1, s1.createQueue("shared"), "b");
        // Each receiver gets one of the two messages, but which one is not fixed, so the texts are
        // sorted before comparing; receiveNoWait then confirms neither receiver got a second copy.
        List<String> got = new ArrayList<>(List.of(text(r1.receive(5000)), text(r2.receive(5000))));
        Collections.sort(got);
        assertEquals(List.of("a", "b"), got);
        assertNull(r1.receiveNoWait());
        assertNull(r2.receiveNoWait());
    }

    @Test
    public void unacknowledgedQueueMessageGoesBackWhenItsReceiverCloses() throws Exception
    {
        Connection c1 = connect(null);
        // Stopping the connection halts delivery, so the consumer created next is registered on
        // the queue but never takes the message; closing it leaves "again" unacknowledged on the
        // queue for the second connection.
        c1.stop();
        Session s1 = session(c1);
        MessageConsumer idle = s1.createConsumer(s1.createQueue("back"));
        send(s1, s1.createQueue("back"), "again");
        idle.close();
        Session s2 = session(connect(null));
        assertEquals("again", text(s2.createConsumer(s2.createQueue("back")).receive(5000)));
    }

    @Test
    public void topicMessageReachesEveryListener() throws Exception
    {
        // Counts one delivery per subscriber; the await is what guarantees both listeners ran
        // before the list is read.
        CountDownLatch latch = new CountDownLatch(2);
        List<String> got = Collections.synchronizedList(new ArrayList<>());
        for (int i = 0; i < 2; i++) {
            Session s = session(connect(null));
            // The first subscriber names the topic exactly and the second uses a wildcard matching
            // it, so one publication to news.today must reach both.
            s.createConsumer(s.createTopic(i == 0 ? "news.today" : "news.*")).setMessageListener(m -> {
                try {
                    got.add(text(m));
                } catch (JMSException e) {
                    throw new RuntimeException(e);
                }
                latch.countDown();
            });
        }
        Session publisher = session(connect(null));
        send(publisher, publisher.createTopic("news.today"), "extra");
        assertTrue(latch.await(5, TimeUnit.SECONDS));
        // Both entries are the same text, so the order in which the listener threads added them
        // does not matter.
        assertEquals(List.of("extra", "extra"), got);
    }

    @Test
    public void requestReplyThroughTemporaryQueueAndTemporaryTopicByName() throws Exception
    {
        Session service = session(connect(null));
        // No fixed destination, so each reply names its target when it is sent.
        MessageProducer replier = service.createProducer(null);
        service.createConsumer(service.createQueue("service")).setMessageListener(m -> {
            try {
                // A request carrying JMSReplyTo is answered there; otherwise the reply goes to the
                // topic named by the "inbox" string property.
                javax.jms.Destination to = m.getJMSReplyTo() != null ? m.getJMSReplyTo()
                    : service.createTopic(m.getStringProperty("inbox"));
                replier.send(to, service.createTextMessage("re: " + text(m)));
            } catch (JMSException e) {
                throw new RuntimeException(e);
            }
        });
        Session client = session(connect(null));
        MessageProducer requester = client.createProducer(client.createQueue("service"));

        TemporaryQueue replyQueue = client.createTemporaryQueue();
        Message request = client.createTextMessage("q");
        request.setJMSReplyTo(replyQueue);
        requester.send(request);
        // The reply consumer is created after the request is sent; the reply goes to a queue, so
        // it waits there until the consumer exists.
        assertEquals("re: q", text(client.createConsumer(replyQueue).receive(5000)));

        TemporaryTopic inbox = client.createTemporaryTopic();
        // Subscribes through createTopic with the temporary topic's name rather than the
        // TemporaryTopic object, and before sending, because a topic reply published before any
        // subscriber exists would be lost.
        MessageConsumer inboxConsumer = client.createConsumer(client.createTopic(inbox.getTopicName()));
        request = client.createTextMessage("t");
        request.setStringProperty("inbox", inbox.getTopicName());
        requester.send(request);
        assertEquals("re: t", text(inboxConsumer.receive(5000)));
    }

    @Test
    public void deletedTemporaryQueueCannotBeConsumed() throws Exception
    {
        Session s = session(connect(null));
        TemporaryQueue temp = s.createTemporaryQueue();
        // After delete, a plain Queue with the same name must not be consumable, and
        // createConsumer has to fail with InvalidDestinationException.
        temp.delete();
        try {
            s.createConsumer(s.createQueue(temp.getQueueName()));
            fail();
        } catch (InvalidDestinationException expected) {
        }
    }

    @Test
    public void durableSubscriptionKeepsMessagesUntilUnsubscribed() throws Exception
    {
        // one connection, so the server sees each publication before the next subscribe
        Connection c = connect("durable-client");
        Session subscriber = session(c), publisher = session(c);
        Topic topic = subscriber.createTopic("events");
        // Creating d1 and closing it at once leaves an inactive durable subscription that must
        // keep what is published meanwhile.
        subscriber.createDurableSubscriber(topic, "d1").close();
        // d2 has no selector and noLocal true; the publisher shares this connection, so the
        // publication must never reach d2.
        MessageConsumer noLocal = subscriber.createDurableSubscriber(topic, "d2", null, true);
        send(publisher, topic, "while away");
        MessageConsumer back = subscriber.createDurableSubscriber(topic, "d1");
        assertEquals("while away", text(back.receive(5000)));
        assertNull(noLocal.receiveNoWait());
        try {
            subscriber.unsubscribe("d1");
            fail();
        } catch (IllegalStateException expected) {
            // still in use
        }
        back.close();
        subscriber.unsubscribe("d1");
        send(publisher, topic, "after unsubscribe");
        // After unsubscribe, "after unsubscribe" was published while no d1 existed; the recreated
        // d1 starts empty and receives nothing within 300 ms.
        assertNull(subscriber.createDurableSubscriber(topic, "d1").receive(300));
        try {
            // A name that never existed gives InvalidDestinationException, unlike the
            // IllegalStateException for a subscription still in use.
            subscriber.unsubscribe("unknown");
            fail();
        } catch (InvalidDestinationException expected) {
        }
    }

    /** Closing the connection waits for a running listener and its acknowledgement. */
    @Test
    public void messageHandledByADurableListenerIsNotDeliveredAgain() throws Exception
    {
        Session publisher = session(connect(null));
        Topic topic = publisher.createTopic("handled");
        List<String> got = Collections.synchronizedList(new ArrayList<>());
        for (int i = 0; i < 3; i++) {
            // Every round opens a new connection with the same client ID and reattaches durable
            // subscription h, so the subscription outlives each connection.
            Connection c = connect("handled-client");
            CountDownLatch handled = new CountDownLatch(1);
            session(c).createDurableSubscriber(topic, "h").setMessageListener(m -> {
                try {
                    got.add(text(m));
                    // The latch is released before the 50 ms sleep, so close is called while the
                    // listener is still running; the final receive shows the message was
                    // acknowledged anyway.
                    handled.countDown();
                    Thread.sleep(50);
                } catch (JMSException | InterruptedException e) {
                    throw new RuntimeException(e);
                }
            });
            send(publisher, topic, "m" + i);
            assertTrue(handled.await(5, TimeUnit.SECONDS));
            c.close();
        }
        assertEquals(List.of("m0", "m1", "m2"), got);
        // A fourth attach gets nothing within 300 ms, so none of m0, m1 and m2 was kept for
        // redelivery.
        assertNull(session(connect("handled-client")).createDurableSubscriber(topic, "h").receive(300));
    }

    /**
     * Builds a map message with an entry of every primitive type, a non-ASCII string, a byte
     * array, a nested map, int and double arrays, and string, long and byte-array properties.
     * JMS_TIBCO_MSG_EXT is set first because setObject refuses a nested map without it, as
     * mapValuesFollowTheConversionRules shows.
     */
    static MapMessage everyType(Session s) throws JMSException
    {
        MapMessage m = s.createMapMessage();
        m.setBooleanProperty("JMS_TIBCO_MSG_EXT", true);
        m.setBoolean("z", true);
        m.setByte("b", (byte)-7);
        m.setShort("s", (short)300);
        m.setChar("c", 'x');
        m.setInt("i", 70000);
        // 1L << 40 is 1099511627776, beyond int range, so the long must survive with all its high
        // bits.
        m.setLong("l", 1L << 40);
        m.setFloat("f", 1.5f);
        m.setDouble("d", -2.25);
        m.setString("str", "text \u00e9");
        m.setBytes("bytes", new byte[] {1, 2, 3});
        MapMessage nested = s.createMapMessage();
        nested.setString("inner", "value");
        m.setObject("map", nested);
        m.setObject("ints", new int[] {1, -2});
        m.setObject("doubles", new double[] {0.5});
        m.setStringProperty("sp", "prop");
        m.setLongProperty("lp", 5L);
        ((TibjmsMessage)m).setBytesProperty("xid0", new byte[] {9, 8});
        return m;
    }

    /**
     * Reads every entry back with its typed getter; float and double use delta 0 because 1.5,
     * -2.25 and 0.5 are exact in binary.
     */
    static void assertEveryType(MapMessage m) throws JMSException
    {
        assertTrue(m.getBoolean("z"));
        assertEquals(-7, m.getByte("b"));
        assertEquals(300, m.getShort("s"));
        assertEquals('x', m.getChar("c"));
        assertEquals(70000, m.getInt("i"));
        assertEquals(1L << 40, m.getLong("l"));
        assertEquals(1.5f, m.getFloat("f"), 0);
        assertEquals(-2.25, m.getDouble("d"), 0);
        assertEquals("text \u00e9", m.getString("str"));
        assertArrayEquals(new byte[] {1, 2, 3}, m.getBytes("bytes"));
        assertEquals("value", ((MapMessage)m.getObject("map")).getString("inner"));
        assertArrayEquals(new int[] {1, -2}, (int[])m.getObject("ints"));
        assertArrayEquals(new double[] {0.5}, (double[])m.getObject("doubles"), 0);
        assertEquals("prop", m.getStringProperty("sp"));
        assertEquals(5L, m.getLongProperty("lp"));
        // The standard interface has no typed getter for a byte-array property, so it is read
        // through getObjectProperty and cast.
        assertArrayEquals(new byte[] {9, 8}, (byte[])m.getObjectProperty("xid0"));
        assertTrue(m.propertyExists("xid0"));
    }

    @Test
    public void mapMessageWithEveryTypeSurvivesTheTripAndItsBytes() throws Exception
    {
        Session s = session(connect(null));
        Queue q = s.createQueue("maps");
        MessageConsumer receiver = s.createConsumer(q);
        MapMessage sent = everyType(s);
        s.createProducer(q).send(sent);
        MapMessage got = (MapMessage)receiver.receive(5000);
        assertEveryType(got);
        // The message ID assigned on send must match on the received copy, and the destination
        // must equal the queue used to send.
        assertEquals(sent.getJMSMessageID(), got.getJMSMessageID());
        assertEquals(q, got.getJMSDestination());
        // Also round-trips the sent message through toBytes and createFromBytes without the
        // server, checking the encoding apart from the network path.
        assertEveryType((MapMessage)TibjmsMessage.createFromBytes(((TibjmsMessage)sent).toBytes()));
    }

    @Test
    public void mapValuesFollowTheConversionRules() throws Exception
    {
        // Made directly, without a session and without JMS_TIBCO_MSG_EXT, so the nested map below
        // is refused.
        MapMessage m = new TibjmsMapMessage();
        try {
            m.setObject("map", new TibjmsMapMessage());
            fail("nested maps need JMS_TIBCO_MSG_EXT");
        } catch (MessageFormatException expected) {
        }
        m.setInt("i", 12);
        m.setLong("l", 3);
        m.setString("n", "44");
        // An int widens to long and reads as its decimal string; the string "44" parses as a
        // short.
        assertEquals(12L, m.getLong("i"));
        assertEquals("12", m.getString("i"));
        assertEquals(44, m.getShort("n"));
        try {
            // Reading a long as int is refused even though 3 would fit.
            m.getInt("l");
            fail("a long does not narrow to int");
        } catch (MessageFormatException expected) {
        }
        try {
            m.getIntProperty("status");
            fail("a missing int reads as Integer.valueOf(null)");
        } catch (NumberFormatException expected) {
        }
        // A missing boolean property reads as false, unlike the missing int above, because
        // Boolean.valueOf(null) gives false instead of throwing.
        assertFalse(m.getBooleanProperty("found"));
    }

    @Test
    public void wrongPasswordIsASecurityError() throws Exception
    {
        try {
            // User admin with a wrong password must be refused with JMSSecurityException, the
            // security subclass of JMSException.
            new TibjmsConnectionFactory(url, null, null).createConnection("admin", "wrong");
            fail();
        } catch (JMSSecurityException expected) {
        }
    }

    @Test
    public void closingTheConnectionWakesAWaitingReceive() throws Exception
    {
        Connection c = connect(null);
        Session s = session(c);
        MessageConsumer receiver = s.createConsumer(s.createQueue("never"));
        // The slot starts non-null, so the final assertNull proves receive really returned null
        // rather than the thread never writing.
        Message[] got = {new TibjmsMessage()};
        Thread waiting = new Thread(() -> {
            try {
                got[0] = receiver.receive();
            } catch (JMSException e) {
                throw new RuntimeException(e);
            }
        });
        waiting.start();
        // Gives the thread time to block in receive before close; a receive with no timeout would
        // otherwise never return.
        Thread.sleep(100);
        c.close();
        // The 2 s limit keeps the test from hanging if close does not wake the receiver; isAlive
        // then tells which happened.
        waiting.join(2000);
        assertFalse(waiting.isAlive());
        assertNull(got[0]);
    }

    @Test
    public void lostServerIsReportedToTheExceptionListener() throws Exception
    {
        // A separate server on a free port, so stopping it leaves the fixture's server running for
        // the other tests.
        MessageServer other = new MessageServer(0).start();
        Connection c = new TibjmsConnectionFactory("tcp://localhost:" + other.getPort(), null, null)
            .createConnection(null, null);
        // Registered in the fixture's connections list, like the connections it opens itself.
        connections.add(c);
        CountDownLatch lost = new CountDownLatch(1);
        // The listener only counts down; stopping the server must reach it within five seconds.
        c.setExceptionListener(e -> lost.countDown());
        other.stop();
        assertTrue(lost.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void urlListIsTriedInOrderAndAdminPrefixIsStripped() throws Exception
    {
        // localhost port 1 is listed first, so the connection succeeds only by moving on to the
        // fixture's url.
        String list = "tcp://localhost:1," + url;
        QueueConnection c = new TibjmsQueueConnectionFactory("<$admin>:" + list, null, null)
            .createQueueConnection("admin", null);
        connections.add(c);
        // getUrls returns the list in the given order, without the <$admin>: prefix.
        assertEquals(list, ((TibjmsConnection)c).getUrls());
        // A positive connection ID read through GoGetter shows the server accepted the connection.
        assertTrue(GoGetter.getConnectionId((TibjmsConnection)c) > 0);
    }
}
