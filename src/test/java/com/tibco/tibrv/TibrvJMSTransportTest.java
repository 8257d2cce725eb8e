/*
 * Exercises the RV-over-JMS transport end to end against the message server that ServerFixture
 * starts once per class. Listeners hand each message to collect, which queues it in received, and
 * next() takes the head of that queue or fails the test. Each test opens the library in open() and
 * has it closed again in close(), so transports a test leaves open do not outlive it. code() runs
 * an RV call and turns its TibrvException into the error number, so the tests can compare failure
 * codes directly.
 */
package com.tibco.tibrv;

import static org.junit.Assert.*;

import com.tibco.tibjms.TibjmsConnectionFactory;
import com.tibco.tibjms.admin.TibjmsAdmin;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.Connection;
import javax.jms.Session;

import messageserver.MessageServer;
import messageserver.ServerFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The RV transport over JMS against the server stand-in, started here on a free loopback port. */
public class TibrvJMSTransportTest extends ServerFixture
{
    /**
     * JUnit 4 builds a fresh instance for each test method, so messages queued in one test never
     * show up in another.
     */
    final BlockingQueue<TibrvMsg> received = new LinkedBlockingQueue<>();
    final TibrvMsgCallback collect = (listener, msg) -> received.add(msg);

    @Before
    public void open()
    {
        Tibrv.open();
    }

    /** Closing the library destroys every transport still open. */
    @After
    public void close()
    {
        Tibrv.close();
        // This runs after the close, so an error callback that a test installed is replaced before
        // the next test starts.
        Tibrv.setErrorCallback(null);
    }

    static TibrvJMSTransport transport(String clientID) throws TibrvException
    {
        // The server URL comes from ServerFixture, and admin with an empty password is the account
        // the server accepts; a wrong password or user gives error 27 in
        // persistentDeliveryDestroyAndErrors.
        return new TibrvJMSTransport(url, clientID, "admin", "");
    }

    TibrvMsg next() throws InterruptedException
    {
        // Five seconds bounds the wait, so a lost message fails the test instead of hanging it.
        TibrvMsg m = received.poll(5, TimeUnit.SECONDS);
        assertNotNull("no message arrived", m);
        return m;
    }

    interface RvCall { void run() throws TibrvException; }

    /**
     * This returns the error number of the expected failure, and a call that succeeds fails the
     * test through the AssertionError below.
     */
    static int code(RvCall call)
    {
        try {
            call.run();
        } catch (TibrvException e) {
            return e.error;
        }
        throw new AssertionError("no TibrvException");
    }

    @Test
    public void publishSubscribe() throws Exception
    {
        TibrvJMSTransport receiver = transport(null);
        TibrvJMSTransport sender = transport(null);
        // The listener is created before the send because a topic does not keep messages for
        // subscribers that arrive later.
        new TibrvListener(collect, receiver, "rv.pubsub");

        TibrvMsg inner = new TibrvMsg();
        inner.add("text", "inside");
        TibrvMsg m = new TibrvMsg();
        m.setSendSubject("rv.pubsub");
        m.add("bool", true);
        m.add("i8", (byte)-5);
        // The byte 0xff is -1 as a signed byte and comes back as 255.
        m.add("u8", (byte)0xff, TibrvMsg.U8);
        m.add("i16", (short)-300);
        // (short)-1 carries the bits 0xffff and is read back as 65535.
        m.add("u16", (short)-1, TibrvMsg.U16);
        m.add("i32", 70000);
        // The int -1 carries 32 set bits and is read back as the long 4294967295.
        m.add("u32", -1, TibrvMsg.U32);
        m.add("i64", 1L << 40);
        m.add("u64", 7L, TibrvMsg.U64);
        m.add("f32", 1.5f);
        m.add("f64", 2.25);
        m.add("string", "hello");
        m.add("opaque", new byte[] {1, 2});
        m.add("shorts", new short[] {1, -1});
        m.add("ints", new int[] {3});
        m.add("longs", new long[] {4L});
        m.add("floats", new float[] {0.5f});
        m.add("doubles", new double[] {0.25});
        m.add("nested", inner);
        sender.send(m);

        TibrvMsg r = next();
        assertEquals("rv.pubsub", r.getSendSubject());
        assertNull(r.getReplySubject());
        // There are 19 fields, one for each add above, the nested message included.
        assertEquals(19, r.getNumFields());
        assertEquals(true, r.get("bool"));
        assertEquals((byte)-5, r.get("i8"));
        // unsigned values are widened to the next signed type
        assertEquals((short)255, r.get("u8"));
        assertEquals(65535, r.get("u16"));
        assertEquals(4294967295L, r.get("u32"));
        assertEquals((short)-300, r.get("i16"));
        assertEquals(70000, r.get("i32"));
        assertEquals(1L << 40, r.get("i64"));
        // u64 has no wider signed primitive, so 7L comes back as a Long.
        assertEquals(7L, r.get("u64"));
        assertEquals(1.5f, r.get("f32"));
        assertEquals(2.25, r.get("f64"));
        assertEquals("hello", r.get("string"));
        assertArrayEquals(new byte[] {1, 2}, (byte[])r.get("opaque"));
        assertArrayEquals(new short[] {1, -1}, (short[])r.get("shorts"));
        assertArrayEquals(new int[] {3}, (int[])r.get("ints"));
        assertArrayEquals(new long[] {4L}, (long[])r.get("longs"));
        assertArrayEquals(new float[] {0.5f}, (float[])r.get("floats"), 0f);
        assertArrayEquals(new double[] {0.25}, (double[])r.get("doubles"), 0.0);
        // Fields keep the order they were added in: bool is index 0, floats is 16 and nested is
        // 18.
        assertEquals(TibrvMsg.F32ARRAY, r.getFieldByIndex(16).type);
        TibrvMsgField nested = r.getFieldByIndex(18);
        assertEquals(TibrvMsg.MSG, nested.type);
        assertEquals("inside", ((TibrvMsg)nested.data).get("text"));

        // a plain JMS client's text message on the subject
        Connection c = new TibjmsConnectionFactory(url, null, null).createConnection("admin", "");
        try {
            Session s = c.createSession(false, Session.AUTO_ACKNOWLEDGE);
            s.createProducer(s.createTopic("rv.pubsub")).send(s.createTextMessage("from JMS"));
        } finally {
            c.close();
        }
        r = next();
        assertEquals(1, r.getNumFields());
        // A JMS text message arrives as a single field named JMSText that holds its body.
        assertEquals("from JMS", r.get("JMSText"));
    }

    @Test
    public void fieldsMustMatchTheirType() throws Exception
    {
        TibrvMsg m = new TibrvMsg();
        // Error 42 covers both a value type the message does not accept (a char) and a value
        // outside the declared range (300 in U8, whose top is 255); neither failed add leaves a
        // field behind.
        assertEquals(42, code(() -> m.add("char", 'c')));
        assertEquals(42, code(() -> m.add("u8", 300, TibrvMsg.U8)));
        assertEquals(0, m.getNumFields());
    }

    @Test
    public void requestReply() throws Exception
    {
        TibrvJMSTransport responder = transport(null);
        TibrvJMSTransport requester = transport(null);
        new TibrvListener((listener, request) -> {
            try {
                TibrvMsg reply = new TibrvMsg();
                reply.add("answer", "re: " + request.get("question"));
                responder.sendReply(reply, request);
            } catch (TibrvException e) {
                throw new RuntimeException(e);
            }
        }, responder, "rv.service");

        TibrvMsg request = new TibrvMsg();
        request.setSendSubject("rv.service");
        request.add("question", "q1");
        // The call blocks up to 5 seconds, and sendRequest gives the request a reply subject that
        // is read back below as the temporary topic's name.
        TibrvMsg reply = requester.sendRequest(request, 5.0);
        assertNotNull(reply);
        assertEquals("re: q1", reply.get("answer"));
        // the request's temporary topic is gone once the reply is in
        TibjmsAdmin admin = new TibjmsAdmin(url, "admin", "");
        // This polls up to 50 times at 100 ms, about five seconds, because the topic may still
        // exist for a moment after the reply has been returned.
        for (int i = 0; i < 50 && admin.getTopic(request.getReplySubject()) != null; i++) {
            Thread.sleep(100);
        }
        assertNull(admin.getTopic(request.getReplySubject()));
        admin.close();

        request.setSendSubject("rv.nobody");
        long start = System.currentTimeMillis();
        // Nothing listens on rv.nobody, so the call returns null, and the elapsed-time check shows
        // it waited the full 200 ms rather than giving up early.
        assertNull(requester.sendRequest(request, 0.2));
        assertTrue(System.currentTimeMillis() - start >= 200);

        // an inbox of one transport is a subject that another can send to
        String inbox = responder.createInbox();
        new TibrvListener(collect, responder, inbox);
        TibrvMsg m = new TibrvMsg();
        m.setSendSubject(inbox);
        m.add("n", 1);
        requester.send(m);
        assertEquals(inbox, next().getSendSubject());
    }

    @Test
    public void durableListeners() throws Exception
    {
        TibrvJMSTransport sender = transport(null);
        TibrvJMSTransport receiver = transport("rv-durable");
        try {
            // An empty prefix is rejected with IllegalArgumentException, not with a
            // TibrvException.
            receiver.setDurableListenerMode("");
            fail("an empty prefix was taken");
        } catch (IllegalArgumentException expected) {
        }
        receiver.setDurableListenerMode("app");
        assertEquals("app", receiver.getDurableListenerMode());
        // With durable mode and a fixed client ID, this subscription outlives the destroy below,
        // and messages sent in the meantime are kept for it.
        new TibrvListener(collect, receiver, "rv.durable");
        receiver.destroy();

        TibrvMsg m = new TibrvMsg();
        m.setSendSubject("rv.durable");
        m.add("while", "away");
        sender.send(m);

        // The same client ID and prefix reattach to the durable subscription, so the message sent
        // while no receiver was open still arrives.
        receiver = transport("rv-durable");
        receiver.setDurableListenerMode("app");
        TibrvListener listener = new TibrvListener(collect, receiver, "rv.durable");
        assertEquals("away", next().get("while"));

        listener.destroy();
        // The listener is destroyed before the unsubscribe, and a second unsubscribe of the same
        // name fails with error 900.
        receiver.unsubscribe("app", "rv.durable");
        // receiver was reassigned, so the lambda needs this effectively final copy to capture.
        TibrvJMSTransport again = receiver;
        assertEquals(900, code(() -> again.unsubscribe("app", "rv.durable")));
    }

    @Test
    public void persistentDeliveryDestroyAndErrors() throws Exception
    {
        TibrvJMSTransport t = transport(null);
        // Persistent delivery stays off until it is set.
        assertFalse(t.isPersistentDelivery());
        t.setPersistentDelivery(true);
        assertTrue(t.isPersistentDelivery());
        assertEquals("TibrvJMSTransport[server=" + url + "]", t.toString());

        TibrvMsg m = new TibrvMsg();
        m.add("n", 1);
        // m has no send subject yet and the empty request has no reply subject; both calls give
        // error 20.
        assertEquals(20, code(() -> t.send(m)));
        assertEquals(20, code(() -> t.sendReply(m, new TibrvMsg())));

        t.destroy();
        assertFalse(t.isValid());
        // After destroy, toString shows a null server, and any later send or new listener on the
        // transport gives error 907.
        assertEquals("TibrvJMSTransport[server=null]", t.toString());
        m.setSendSubject("rv.gone");
        assertEquals(907, code(() -> t.send(m)));
        assertEquals(907, code(() -> new TibrvListener(collect, t, "rv.gone")));

        assertEquals(27, code(() -> new TibrvJMSTransport(url, null, "admin", "wrong")));
        assertEquals(27, code(() -> new TibrvJMSTransport(url, null, "nobody", "")));

        TibrvJMSTransport open = transport(null);
        // Closing the library invalidates transports that are still open, and creating a new one
        // then fails with error 4.
        Tibrv.close();
        assertFalse(open.isValid());
        assertEquals(4, code(() -> transport(null)));
    }

    @Test
    public void lostServerGoesToTheErrorCallback() throws Exception
    {
        BlockingQueue<Integer> codes = new LinkedBlockingQueue<>();
        Tibrv.setErrorCallback((source, code, message, internal) -> codes.add(code));
        // A second server on its own free port, so stopping it leaves the shared server running.
        MessageServer other = new MessageServer(0).start();
        // The transport is not kept; losing its server after it connected is reported as 907
        // through the error callback, not to any caller.
        new TibrvJMSTransport("tcp://localhost:" + other.getPort(), null, null, null);
        other.stop();
        assertEquals(Integer.valueOf(907), codes.poll(5, TimeUnit.SECONDS));
    }
}
