/*
 * Exercises the admin API end to end against a message server, alongside plain JMS sessions from
 * the inherited fixture. Each test opens an admin connection in connect and closes it in close.
 * Tests that need the server to finish something a client sent poll with await instead of checking
 * once. Helpers such as connection and getQueue return null for a missing object, so tests can
 * assert that it was removed. All tests share one server, so checks on server-wide counts
 * (durables, factories, stores) rely on other tests leaving none of their own behind.
 */
package com.tibco.tibjms.admin;

import static org.junit.Assert.*;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.jms.JMSException;
import javax.jms.JMSSecurityException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;

import messageserver.MessageServer;
import messageserver.ServerFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The admin API against the server stand-in, started here on a free loopback port. Each test
 * names its own destinations, since they share the server.
 */
public class TibjmsAdminTest extends ServerFixture
{
    /**
     * A new one is opened before each test and closed after it; adminConnection closes it early,
     * so close then runs a second time on the same instance.
     */
    TibjmsAdmin admin;

    @Before
    public void connect() throws TibjmsAdminException
    {
        // Logs in as admin with an empty password against the fixture's url; adminConnection shows
        // that the server refuses a wrong password for the same user.
        admin = new TibjmsAdmin(url, "admin", "");
    }

    @After
    public void close() throws Exception
    {
        admin.close();
    }

    Session session(String clientID) throws JMSException
    {
        // Makes a non-transacted, auto-acknowledged session on a new fixture connection; a client
        // ID given here lets admin queries find the connection, as durables does with c2.
        return connect(clientID).createSession(false, Session.AUTO_ACKNOWLEDGE);
    }

    static TextMessage text(Session s, String text, String correlationID) throws JMSException
    {
        TextMessage m = s.createTextMessage(text);
        // getMessages in the messages test searches by this correlation ID.
        m.setJMSCorrelationID(correlationID);
        return m;
    }

    /** Waits for the server to carry out what a client sent without awaiting an answer. */
    static void await(Callable<Boolean> condition) throws Exception
    {
        // Sets a deadline 5000 ms ahead and checks the condition before any sleep, so a condition
        // already true returns at once; otherwise it polls every 10 ms, about 500 times at most.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            // Fails the test, rather than looping on, once the deadline has passed with the
            // condition still false.
            assertTrue("condition not met within 5 s", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    ConnectionInfo connection(long id) throws TibjmsAdminException
    {
        // Scans the server's current connection list; returning null for a vanished ID is how
        // connectionsAndClients checks that destroyConnection took effect.
        for (ConnectionInfo c : admin.getConnections()) {
            if (c.getID() == id) {
                return c;
            }
        }
        return null;
    }

    static List<String> names(DestinationInfo[] destinations)
    {
        // Keeps the order the server returned, so queues can assert that order.
        List<String> names = new ArrayList<>();
        for (DestinationInfo d : destinations) {
            names.add(d.getName());
        }
        return names;
    }

    @Test
    public void adminConnection() throws Exception
    {
        // Only has to complete without throwing.
        admin.saveConfiguration();

        // The admin's own connection appears in the server's connection list and is flagged as
        // admin.
        ConnectionInfo self = connection(admin.getConnectionId());
        assertTrue(self.isAdmin());
        assertEquals("admin", self.getUserName());
        admin.close();
        // After close the connection ID reads 0.
        assertEquals(0, admin.getConnectionId());

        try {
            new TibjmsAdmin(url, "admin", "wrong");
            fail("a wrong password was let in");
        } catch (TibjmsAdminException e) {
            // The wrapped cause is held in the root field, and a failed login must show up there
            // as JMSSecurityException, not as just any admin error.
            assertTrue(e.root instanceof JMSSecurityException);
        }
    }

    @Test
    public void exceptionListenerHearsTheServerGo() throws Exception
    {
        // A separate server on a port the system picks, so stopping it leaves the shared fixture
        // server running for the other tests.
        MessageServer other = new MessageServer(0).start();
        TibjmsAdmin a = new TibjmsAdmin("tcp://localhost:" + other.getPort(), "admin", "");
        CountDownLatch lost = new CountDownLatch(1);
        a.setExceptionListener(e -> lost.countDown());
        other.stop();
        // The latch starts at 1, so the first exception the listener hears releases it; this must
        // happen within 5 seconds of the stop.
        assertTrue(lost.await(5, TimeUnit.SECONDS));
    }

    /** A reply to an earlier request that arrives as the wait runs out is no answer. */
    @Test
    public void replyToAnotherRequestIsNoAnswer() throws Exception
    {
        MessengerUtil messenger = new MessengerUtil(url, "admin", "", null);
        MapMessage request = messenger.getMapMessage();
        // Tags the request with arseq 77; sendRequestNoReply does not wait, so its reply may still
        // be pending.
        request.setIntProperty("arseq", 77);
        messenger.sendRequestNoReply(199, request);
        // With the wait cut to 10, thirty waits for arseq 78 give the pending reply to 77 chances
        // to arrive during one of them; each wait must still return null.
        messenger.TIMEOUT = 10;
        for (int i = 0; i < 30; i++) {
            assertNull(messenger.receiveReply(78));
        }
        messenger.disconnect();
    }

    @Test
    public void queues() throws Exception
    {
        QueueInfo q = new QueueInfo("q.jobs.b");
        q.setExclusive(true);
        q.setFailsafe(true);
        q.setSecure(true);
        q.setMaxBytes(1000);
        q.setDescription("orders");
        // The returned info echoes every flag set above; isStatic comes back true although it was
        // never set, and global stays false.
        QueueInfo created = admin.createQueue(q);
        assertTrue(created.isExclusive() && created.isFailsafe() && created.isSecure());
        assertFalse(created.isGlobal());
        assertTrue(created.isStatic());
        assertEquals(1000, created.getMaxBytes());
        assertEquals("orders", created.getDescription());
        admin.createQueue(new QueueInfo("q.jobs.a"));

        // A duplicate name raises the NameExists subclass and an empty name the InvalidName one,
        // so callers can tell the two apart.
        try {
            admin.createQueue(new QueueInfo("q.jobs.a"));
            fail("an existing queue was made again");
        } catch (TibjmsAdminNameExistsException e) {
            // expected
        }
        try {
            admin.createQueue(new QueueInfo(""));
            fail("a queue without a name was made");
        } catch (TibjmsAdminInvalidNameException e) {
            // expected
        }

        // The order is by name, not by creation: q.jobs.b was made first yet comes second, and the
        // q.jobs.* pattern matches both.
        assertEquals(Arrays.asList("q.jobs.a", "q.jobs.b"), names(admin.getQueues("q.jobs.*")));
        assertTrue(names(admin.getQueues()).contains("q.jobs.a"));

        // The update sends the whole info object: exclusive is switched off and maxRedelivery set
        // to 3, while failsafe, set at creation and left alone, must survive.
        created.setExclusive(false);
        created.setMaxRedelivery(3);
        admin.updateQueue(created);
        QueueInfo updated = admin.getQueue("q.jobs.b");
        assertFalse(updated.isExclusive());
        assertTrue(updated.isFailsafe());
        assertEquals(3, updated.getMaxRedelivery());

        Session s = session(null);
        MessageProducer p = s.createProducer(s.createQueue("q.jobs.b"));
        p.send(s.createTextMessage("one"));
        p.send(s.createTextMessage("two"));
        // Two sends leave two pending messages; the size is in bytes and only has to be positive.
        assertEquals(2, admin.getQueue("q.jobs.b").getPendingMessageCount());
        assertTrue(admin.getQueue("q.jobs.b").getPendingMessageSize() > 0);
        admin.purgeQueue("q.jobs.b");
        assertEquals(0, admin.getQueue("q.jobs.b").getPendingMessageCount());

        admin.destroyQueue("q.jobs.b");
        // A destroyed queue reads back as null, not as an error.
        assertNull(admin.getQueue("q.jobs.b"));
    }

    @Test
    public void topicsAndStatistics() throws Exception
    {
        TopicInfo t = new TopicInfo("t.stats");
        t.setExported(true);
        t.setGlobal(true);
        TopicInfo created = admin.createTopic(t);
        assertTrue(created.isExported() && created.isGlobal());
        try {
            admin.createTopic(new TopicInfo("t.stats"));
            fail("an existing topic was made again");
        } catch (TibjmsAdminNameExistsException e) {
            // expected
        }
        created.setExported(false);
        admin.updateTopic(created);
        assertFalse(admin.getTopic("t.stats").isExported());

        Session s = session(null);
        Topic topic = s.createTopic("t.stats");
        javax.jms.MessageConsumer subscriber = s.createConsumer(topic);
        s.createProducer(topic).send(s.createTextMessage("hello"));
        assertNotNull(subscriber.receive(5000));
        // One message published and delivered to the single subscriber gives inbound and outbound
        // totals of 1 each.
        TopicInfo[] stats = admin.getTopicsStatistics("t.stats");
        assertEquals(1, stats.length);
        assertEquals(1, stats[0].getSubscriberCount());
        assertEquals(1, stats[0].getInboundStatistics().getTotalMessages());
        assertEquals(1, stats[0].getOutboundStatistics().getTotalMessages());
        assertTrue(stats[0].getInboundStatistics().getTotalBytes() > 0);
        // A plain getTopic carries no statistics, so its inbound statistics are null.
        assertNull(admin.getTopic("t.stats").getInboundStatistics());

        // No admin call creates q.stats; the send makes it on the server, so the test waits until
        // getQueue stops returning null.
        s.createProducer(s.createQueue("q.stats")).send(s.createTextMessage("queued"));
        await(() -> admin.getQueue("q.stats") != null);
        QueueInfo queued = admin.getQueuesStatistics("q.stats")[0];
        assertEquals(1, queued.getInboundStatistics().getTotalMessages());
        // Nothing consumes from q.stats, so its outbound total stays 0.
        assertEquals(0, queued.getOutboundStatistics().getTotalMessages());

        admin.purgeTopic("t.stats");
        admin.destroyTopic("t.stats");
        assertNull(admin.getTopic("t.stats"));
    }

    @Test
    public void durables() throws Exception
    {
        // Durable byAdmin for client c1 on t.news, made with no subscriber attached, so it is
        // inactive; the fifth argument, true, comes back as noLocal enabled.
        admin.createDurable("t.news", "byAdmin", "c1", null, true, false);
        DurableInfo d = admin.getDurable("byAdmin", "c1");
        assertEquals("t.news", d.getTopicName());
        assertTrue(d.isNoLocalEnabled());
        assertFalse(d.isActive());
        try {
            admin.createDurable("t.news", "byAdmin", "c1", null, false, false);
            fail("an existing durable was made again");
        } catch (TibjmsAdminNameExistsException e) {
            // expected
        }

        Session s = session("c2");
        Topic news = s.createTopic("t.news");
        // The client makes a second durable and closes the subscriber at once, so the durable
        // stays and collects messages while inactive.
        s.createDurableSubscriber(news, "byClient").close();
        s.createProducer(news).send(s.createTextMessage("kept"));
        // One publish reaches both durables: the await covers the client's, and the admin-made one
        // must hold the same single message.
        await(() -> admin.getDurable("byClient", "c2").getPendingMessageCount() == 1);
        assertEquals(1, admin.getDurable("byAdmin", "c1").getPendingMessageCount());
        assertEquals(2, admin.getDurables("t.news").length);
        // A topic with no durables yields an empty array, not null.
        assertEquals(0, admin.getDurables("t.other").length);
        assertEquals(2, admin.getTopic("t.news").getDurableCount());

        admin.purgeDurable("byClient", "c2");
        assertEquals(0, admin.getDurable("byClient", "c2").getPendingMessageCount());
        admin.destroyDurable("byClient", "c2");
        assertNull(admin.getDurable("byClient", "c2"));
        // The unfiltered count covers the whole server, so it is 1 only because no other test
        // leaves a durable behind.
        assertEquals(1, admin.getDurables().length);
        admin.destroyDurable("byAdmin", "c1");
    }

    @Test
    public void messages() throws Exception
    {
        Session s = session(null);
        MessageProducer p = s.createProducer(s.createQueue("q.messages"));
        TextMessage first = text(s, "first", "order-7");
        p.send(first);
        p.send(text(s, "second", "order-7"));
        p.send(text(s, "other", "order-8"));
        // Three messages, two of them sharing order-7; the await makes sure both are stored before
        // the lookups.
        await(() -> admin.getMessages("order-7").length == 2);

        // Send assigns the message ID to the sent object, so it can be read back from first
        // afterwards.
        Message found = admin.getMessage(first.getJMSMessageID());
        assertEquals("first", ((TextMessage)found).getText());
        assertEquals("order-7", found.getJMSCorrelationID());
        // Destroying one message leaves the other with the same correlation ID, so getMessages
        // then returns only second.
        admin.destroyMessage(first.getJMSMessageID());
        assertNull(admin.getMessage(first.getJMSMessageID()));
        Message[] left = admin.getMessages("order-7");
        assertEquals(1, left.length);
        assertEquals("second", ((TextMessage)left[0]).getText());
    }

    @Test
    public void connectionsAndClients() throws Exception
    {
        javax.jms.Connection named = connect(null);
        // The client ID is set before any session exists, and the loop below finds this connection
        // by it in the admin list.
        named.setClientID("watched");
        Session s = named.createSession(false, Session.AUTO_ACKNOWLEDGE);
        javax.jms.MessageConsumer consumer = s.createConsumer(s.createQueue("q.clients"));
        s.createProducer(s.createQueue("q.clients")).send(s.createTextMessage("x"));
        assertNotNull(consumer.receive(5000));

        ConnectionInfo watched = null;
        for (ConnectionInfo c : admin.getConnections()) {
            if ("watched".equals(c.getClientID())) {
                watched = c;
            }
        }
        assertEquals("admin", watched.getUserName());
        // One consumer, one producer and one session were made above; the connection counts as
        // started because the consumer received its message.
        assertEquals(1, watched.getConsumerCount());
        assertEquals(1, watched.getProducerCount());
        assertEquals(1, watched.getSessionCount());
        assertTrue(watched.isStarted());
        assertEquals(url, watched.getURL());
        // A plain JMS connection reports the generic connection type and the Java client type,
        // while the admin's own connection reports the queue type.
        assertEquals(ConnectionInfo.CONNECTION_TYPE_GENERIC, watched.getType());
        assertEquals(ConnectionInfo.CLIENT_TYPE_JAVA, watched.getClientType());
        assertEquals(ConnectionInfo.CONNECTION_TYPE_QUEUE, connection(admin.getConnectionId()).getType());
        ServerInfo info = admin.getInfo();
        assertTrue(info.getInboundMessageCount() > 0 && info.getOutboundMessageCount() > 0);
        // Kept as Long because the statistics queries take null where they apply no filter, as in
        // the destination-only query below.
        Long id = watched.getID();

        ConsumerInfo[] consumers = admin.getConsumersStatistics(id, null, null);
        assertEquals(1, consumers.length);
        assertEquals("q.clients", consumers[0].getDestinationName());
        assertEquals(1, consumers[0].getStatistics().getTotalMessages());
        assertEquals(1, admin.getConsumersStatistics(null, null, admin.getQueue("q.clients")).length);
        // A user name that owns no consumers filters the result down to empty.
        assertEquals(0, admin.getConsumersStatistics(id, "nobody", null).length);
        ProducerInfo[] producers = admin.getProducersStatistics(id, "admin", null);
        assertEquals(1, producers.length);
        assertEquals(1, producers[0].getStatistics().getTotalMessages());
        assertTrue(producers[0].getSessionID() != 0);
        // The producer and the consumer were made on the same session, so both report the same
        // nonzero session ID.
        assertEquals(producers[0].getSessionID(), consumers[0].getSessionID());
        // A TopicInfo with the queue's name matches nothing, so the destination filter goes by
        // kind as well as by name.
        assertEquals(0, admin.getProducersStatistics(null, null, new TopicInfo("q.clients")).length);

        CountDownLatch closed = new CountDownLatch(1);
        // connections comes from the fixture; the test expects entry 0 to be the connection named
        // watched, whose listener must fire once destroyConnection drops it.
        connections.get(0).setExceptionListener(e -> closed.countDown());
        admin.destroyConnection(id);
        assertNull(connection(id));
        assertTrue(closed.await(5, TimeUnit.SECONDS));
        // Destroying an ID that is already gone must not throw.
        admin.destroyConnection(id);
    }

    @Test
    public void jndiAndFactories() throws Exception
    {
        admin.createQueue(new QueueInfo("q.jndi"));
        admin.bindQueue("jndi.queue", "q.jndi");
        // t.jndi is bound although this test never creates it.
        admin.bindTopic("jndi.topic", "t.jndi");
        // The alias points at another JNDI name rather than at a destination, and lookup follows
        // it through to the queue.
        admin.bind("jndi.alias", "jndi.queue");
        try {
            admin.bindQueue("jndi.queue", "q.other");
            fail("a bound name was bound again");
        } catch (TibjmsAdminNameExistsException e) {
            // expected
        }
        assertEquals("q.jndi", ((QueueInfo)admin.lookup("jndi.alias")).getName());
        assertEquals("t.jndi", ((TopicInfo)admin.lookup("jndi.topic")).getName());
        // Only the direct binding is listed on the queue; the alias, bound to a name, is not.
        assertEquals(Arrays.asList("jndi.queue"), Arrays.asList(admin.getQueue("q.jndi").getJNDINames()));
        admin.unbind("jndi.queue");
        // Unbinding the target breaks the alias, whose lookup now returns null.
        assertNull(admin.lookup("jndi.alias"));

        admin.createConnectionFactory("jndi.factory", new ConnectionFactoryInfo(url, null, null));
        // The update replaces the factory's info, so the client ID becomes client.
        admin.updateConnectionFactory("jndi.factory", new ConnectionFactoryInfo(url, "client", null));
        ConnectionFactoryInfo f = (ConnectionFactoryInfo)admin.lookup("jndi.factory");
        assertEquals(url, f.getURL());
        assertEquals("client", f.getClientID());
        assertEquals(1, admin.getConnectionFactories().length);
        try {
            // Factories and destinations share one JNDI namespace, so a name already bound to a
            // topic cannot also name a factory.
            admin.createConnectionFactory("jndi.topic", new ConnectionFactoryInfo(url, null, null));
            fail("a bound name was given to a factory");
        } catch (TibjmsAdminNameExistsException e) {
            // expected
        }
        admin.destroyConnectionFactory("jndi.factory");
        assertEquals(0, admin.getConnectionFactories().length);
    }

    @Test
    public void stores() throws Exception
    {
        QueueInfo q = new QueueInfo("q.failsafe");
        q.setFailsafe(true);
        admin.createQueue(q);
        // Reads the async count first because other tests on the shared server may leave
        // non-failsafe messages there; later checks compare against this baseline.
        long async = admin.getStoreInfo(TibjmsAdmin.STORE_ASYNC).getMsgCount();
        Session s = session(null);
        s.createProducer(s.createQueue("q.failsafe")).send(s.createTextMessage("safe"));
        // A failsafe queue's message lands in the sync store; exactly 1 is expected, which holds
        // only while other failsafe queues, such as the one in queues, have been purged or
        // destroyed.
        await(() -> admin.getStoreInfo(TibjmsAdmin.STORE_SYNC).getMsgCount() == 1);
        assertTrue(admin.getStoreInfo(TibjmsAdmin.STORE_SYNC).getMsgBytes() > 0);
        // The failsafe send leaves the async store untouched.
        assertEquals(async, admin.getStoreInfo(TibjmsAdmin.STORE_ASYNC).getMsgCount());
        // The send creates q.async without the failsafe flag, so its message raises the async
        // count from the baseline by 1.
        s.createProducer(s.createQueue("q.async")).send(s.createTextMessage("plain"));
        await(() -> admin.getStoreInfo(TibjmsAdmin.STORE_ASYNC).getMsgCount() == async + 1);
        // Both stores must return true from compact with the same argument of 1000.
        assertTrue(admin.compact(TibjmsAdmin.STORE_SYNC, 1000));
        assertTrue(admin.compact(TibjmsAdmin.STORE_ASYNC, 1000));
        try {
            admin.getStoreInfo(3);
            fail("store 3 was asked for");
        } catch (IllegalArgumentException e) {
            // expected
        }
        admin.purgeQueue("q.failsafe");
        // Purging the failsafe queue brings the sync store back to 0.
        assertEquals(0, admin.getStoreInfo(TibjmsAdmin.STORE_SYNC).getMsgCount());
    }
}
