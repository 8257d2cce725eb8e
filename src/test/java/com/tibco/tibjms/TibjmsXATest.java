/*
 * Exercises XA topic sessions, the Borland app-server XA factory and the admin API's view of
 * prepared transactions, with a new server on a free port for each test. open stores a connection,
 * an XA session, its XAResource, a publisher on the XA side and a subscriber on a plain session of
 * the same connection; publish and received use these fields, so open must come first. stopServer
 * closes the stored connection before stopping the server. xid builds branches with format 7 and
 * branch qualifier {1}, so only the global ID differs between transactions.
 */
package com.tibco.tibjms;

import static org.junit.Assert.*;

import com.tibco.tibjms.admin.TibjmsAdmin;
import com.tibco.tibjms.admin.TransactionInfo;
import com.tibco.tibjms.appserver.borland.TibjmsBorlandXATopicConnectionFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

import javax.jms.JMSException;
import javax.jms.JMSSecurityException;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.XATopicConnection;
import javax.jms.XATopicSession;
import javax.naming.spi.NamingManager;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import messageserver.MessageServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The app-server XA factory, XA sessions and the admin API's transactions against the server
 * stand-in, started for each test on a free loopback port.
 */
public class TibjmsXATest
{
    MessageServer server;
    String url;
    /**
     * Set by open and closed in stopServer; stays null in tests that never call open.
     */
    XATopicConnection connection;
    XATopicSession session;
    XAResource resource;
    TopicPublisher publisher;
    MessageConsumer subscriber;

    @Before
    public void startServer() throws Exception
    {
        // Port 0 makes the server pick a free port, read back to build url.
        server = new MessageServer(0).start();
        url = "tcp://localhost:" + server.getPort();
    }

    @After
    public void stopServer() throws Exception
    {
        if (connection != null) {
            connection.close();
        }
        server.stop();
    }

    /** An XA session publishing to a topic that a plain session of the same connection reads. */
    void open(XATopicConnection c) throws JMSException
    {
        connection = c;
        session = c.createXATopicSession();
        resource = session.getXAResource();
        // The subscriber's session is non-transacted, so it sees a publication only once the XA
        // branch commits.
        TopicSession plain = c.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
        Topic topic = plain.createTopic("xa.topic");
        subscriber = plain.createConsumer(topic);
        // The publisher comes from the XA session, so its sends join whichever branch is started
        // on resource.
        publisher = session.getTopicSession().createPublisher(topic);
        c.start();
    }

    static Xid xid(String global)
    {
        // Each call makes a new object; commit and rollback below are found by these bytes, since
        // the xid passed to them is not the one passed to start.
        return new TibjmsXASession.TibjmsXid(7, global.getBytes(), new byte[] {1});
    }

    void publish(Xid xid, String text, boolean prepare) throws Exception
    {
        // start with TMNOFLAGS and end with TMSUCCESS bracket the single publish; when prepare is
        // asked for it must vote XA_OK.
        resource.start(xid, XAResource.TMNOFLAGS);
        publisher.publish(session.createTextMessage(text));
        resource.end(xid, XAResource.TMSUCCESS);
        if (prepare) {
            assertEquals(XAResource.XA_OK, resource.prepare(xid));
        }
    }

    String received(long timeout) throws JMSException
    {
        TextMessage m = (TextMessage)subscriber.receive(timeout);
        return m == null ? null : m.getText();
    }

    @Test
    public void appServerBindsRebuildsSerializesAndPublishesInTransactions() throws Exception
    {
        TibjmsBorlandXATopicConnectionFactory f = new TibjmsBorlandXATopicConnectionFactory();
        f.setServerUrl(url);
        f.setClientID("appserver");
        f.setUserName("admin");
        f.setUserPassword("");
        f.setSSLVendor("j2se");
        f.setSSLEnableVerifyHost(Boolean.FALSE);
        f.setSSLRenegotiateSize(1024);
        f.setSSLTrustedCertificate("root.pem");

        // getReference yields a JNDI Reference, and NamingManager rebuilds a factory from it with
        // no name, context or environment; URL, client ID and properties must match the original.
        Object found = NamingManager.getObjectInstance(f.getReference(), null, null, null);
        TibjmsBorlandXATopicConnectionFactory rebuilt = (TibjmsBorlandXATopicConnectionFactory)found;
        assertEquals(url, rebuilt._url);
        assertEquals("appserver", rebuilt._clientID);
        assertEquals(f._properties, rebuilt._properties);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A Java serialization round trip must keep the same three fields.
        new ObjectOutputStream(bytes).writeObject(rebuilt);
        TibjmsBorlandXATopicConnectionFactory copy = (TibjmsBorlandXATopicConnectionFactory)
            new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(url, copy._url);
        assertEquals("appserver", copy._clientID);
        assertEquals(f._properties, copy._properties);

        open(copy.createXATopicConnection());
        publish(xid("committed"), "one", true);
        // The prepared but uncommitted publication is not visible within 300 ms.
        assertNull(received(300));
        resource.commit(xid("committed"), false);
        assertEquals("one", received(5000));

        publish(xid("rolled back"), "two", true);
        resource.rollback(xid("rolled back"));
        // "two" was rolled back, so the next receive gets "three", committed in one phase without
        // prepare.
        publish(xid("one phase"), "three", false);
        resource.commit(xid("one phase"), true);
        assertEquals("three", received(5000));
    }

    @Test
    public void adminListsCommitsAndRollsBackPreparedTransactions() throws Exception
    {
        open(new TibjmsXATopicConnectionFactory(url, null, null).createXATopicConnection("admin", ""));
        publish(xid("commit"), "by admin", true);
        publish(xid("rollback"), "never", true);
        TibjmsAdmin admin = new TibjmsAdmin(url, "admin", "");
        try {
            TransactionInfo[] open = admin.getTransactions();
            // getTransactions lists both prepared branches, in the order they were prepared, with
            // format, global ID and branch qualifier intact.
            assertEquals(2, open.length);
            assertEquals(TransactionInfo.TRANSACTION_PREPARED, open[0].getState());
            assertEquals(7, open[0].getFormatId());
            assertArrayEquals("commit".getBytes(), open[0].getGlobalTransactionId());
            assertArrayEquals(new byte[] {1}, open[0].getBranchQualifier());
            assertArrayEquals("rollback".getBytes(), open[1].getGlobalTransactionId());

            admin.commitTransaction(open[0]);
            assertEquals("by admin", received(5000));
            admin.rollbackTransaction(open[1]);
            // After the admin commit and rollback nothing is left open, and the rolled-back
            // "never" is not delivered.
            assertEquals(0, admin.getTransactions().length);
            assertNull(received(300));
        } finally {
            admin.close();
        }
    }

    @Test
    public void settersRefuseASecondUrlOrClientIDAndAccumulateTrustedCertificates() throws Exception
    {
        TibjmsBorlandXATopicConnectionFactory f = new TibjmsBorlandXATopicConnectionFactory();
        f.setServerUrl("tcp://localhost:7222");
        f.setServerUrl(url);
        try {
            f.setServerUrl("tcp://elsewhere:7222");
            fail("a second server URL was taken");
        } catch (JMSException e) {
            assertEquals(url, f._url);
        }
        // The client ID is likewise accepted once and keeps its first value.
        f.setClientID("first");
        try {
            f.setClientID("second");
            fail("a second client ID was taken");
        } catch (JMSException e) {
            assertEquals("first", f._clientID);
        }
        // Trusted certificates accumulate in order as a list under the SSL trusted_certs key.
        f.setSSLTrustedCertificate("a.pem");
        f.setSSLTrustedCertificate("b.pem");
        assertEquals(Arrays.asList("a.pem", "b.pem"),
                     f._properties.get("com.tibco.tibjms.ssl.trusted_certs"));

        f.setUserName("admin");
        f.setUserPassword("wrong");
        try {
            // The no-argument createXATopicConnection takes the user and password set on the
            // factory, so "wrong" must be refused.
            f.createXATopicConnection().close();
            fail("the factory's user and password were not used");
        } catch (JMSSecurityException e) {
            // refused with the password set on the factory
        }
    }

    @Test
    public void xaResourceKeepsTheTransactionProtocol() throws Exception
    {
        open(new TibjmsXATopicConnectionFactory(url, null, null).createXATopicConnection("admin", ""));
        Xid x = xid("rules");
        resource.start(x, XAResource.TMNOFLAGS);
        // A second start on an active xid gives XAER_DUPID, and prepare before end gives
        // XAER_PROTO.
        assertXAError(XAException.XAER_DUPID, () -> resource.start(x, XAResource.TMNOFLAGS));
        assertXAError(XAException.XAER_PROTO, () -> resource.prepare(x));
        // End with TMFAIL marks the branch rollback-only, so prepare stays refused; after rollback
        // the xid is unknown and commit gives XAER_NOTA.
        resource.end(x, XAResource.TMFAIL);
        assertXAError(XAException.XAER_PROTO, () -> resource.prepare(x));
        resource.rollback(x);
        assertXAError(XAException.XAER_NOTA, () -> resource.commit(x, true));

        publish(xid("ended"), "not prepared", false);
        // A two-phase commit of a branch that was ended but never prepared is a protocol error.
        assertXAError(XAException.XAER_PROTO, () -> resource.commit(xid("ended"), false));
        publish(xid("prepared"), "recovered", true);
        // The scan started with TMSTARTRSCAN lists only the prepared branch, not the ended one;
        // the following TMNOFLAGS call continues the scan and finds nothing more.
        Xid[] recovered = resource.recover(XAResource.TMSTARTRSCAN);
        assertEquals(1, recovered.length);
        assertArrayEquals("prepared".getBytes(), recovered[0].getGlobalTransactionId());
        assertEquals(0, resource.recover(XAResource.TMNOFLAGS).length);
        resource.commit(recovered[0], false);
        assertEquals("recovered", received(5000));
    }

    /**
     * Lets the lambdas above throw the checked XAException, which Runnable cannot.
     */
    interface XACall
    {
        void run() throws XAException;
    }

    /**
     * Passes only if call throws XAException with exactly errorCode; a normal return fails with
     * "not refused".
     */
    static void assertXAError(int errorCode, XACall call)
    {
        try {
            call.run();
            fail("not refused");
        } catch (XAException e) {
            assertEquals(errorCode, e.errorCode);
        }
    }
}
