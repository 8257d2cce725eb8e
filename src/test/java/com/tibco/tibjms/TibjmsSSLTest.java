package com.tibco.tibjms;

import static org.junit.Assert.*;

import com.tibco.security.TestPki;
import com.tibco.tibjms.admin.QueueInfo;
import com.tibco.tibjms.admin.TibjmsAdmin;
import com.tibco.tibrv.Tibrv;
import com.tibco.tibrv.TibrvJMSTransport;
import com.tibco.tibrv.TibrvListener;
import com.tibco.tibrv.TibrvMsg;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.TextMessage;

import messageserver.MessageServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ssl:// connections against the server stand-in listening for SSL with the "localhost" identity
 * of TestPki: one server asks for no client certificate, the other requires one from root.
 */
public class TibjmsSSLTest
{
    /**
     * Prefix of every SSL property key built below.
     */
    static final String SSL = TibjmsSSL.PREFIX;
    static MessageServer server, clientAuthServer;
    /**
     * Paths of the DER files written by startServers, used as trusted certificates.
     */
    static String root, other;

    /** Writes the certificate of one of TestPki's files to a DER file and returns its name. */
    static String certificate(String name) throws Exception
    {
        File file = new File(TestPki.DIR, name + ".cer");
        // Takes the first certificate of the named chain; getEncoded yields its DER form, which is
        // written next to TestPki's own files.
        Files.write(file.toPath(), TestPki.chain(name)[0].getEncoded());
        return file.getPath();
    }

    @BeforeClass
    public static void startServers() throws Exception
    {
        String leaf = TestPki.file("leaf").getPath();
        root = certificate("root");
        other = certificate("other");
        // The last argument is the certificate trusted for client certificates: null for server,
        // root's file for clientAuthServer.
        server = new MessageServer(MessageServer.sslServerSocket(0, leaf, TestPki.PASSWORD, null)).start();
        clientAuthServer = new MessageServer(MessageServer.sslServerSocket(0, leaf, TestPki.PASSWORD, root)).start();
    }

    @AfterClass
    public static void stopServers() throws Exception
    {
        server.stop();
        clientAuthServer.stop();
    }

    static Map<String, Object> trusting(String certificate)
    {
        Map<String, Object> p = new HashMap<>();
        // The trusted_certs setting is a Vector of file paths, here holding one.
        p.put(SSL + "trusted_certs", new Vector<>(Arrays.asList(certificate)));
        return p;
    }

    static String url(MessageServer s)
    {
        return "ssl://localhost:" + s.getPort();
    }

    @Test
    public void adminListsQueuesOverSSL() throws Exception
    {
        Map<String, Object> p = trusting(root);
        // Host verification is on, so the admin connection must validate the server's chain
        // against root; the cipher suite list is narrowed to one suite.
        p.put(SSL + "enable_verify_host", Boolean.TRUE);
        p.put(SSL + "enable_verify_hostname", Boolean.TRUE);
        p.put(SSL + "cipher_suites", "SSL_RSA_WITH_3DES_EDE_CBC_SHA");
        TibjmsAdmin admin = new TibjmsAdmin(url(server), "admin", "", p);
        try {
            admin.createQueue(new QueueInfo("ssl.queue"));
            assertTrue(Arrays.stream(admin.getQueues()).anyMatch(q -> q.getName().equals("ssl.queue")));
        } finally {
            admin.close();
        }
    }

    @Test
    public void clientWithIdentitySendsAndReceives() throws Exception
    {
        Map<String, Object> p = trusting(root);
        // The leaf identity is issued under root, which clientAuthServer requires; the password
        // unlocks the identity file.
        p.put(SSL + "identity", TestPki.file("leaf").getPath());
        p.put(SSL + "password", TestPki.PASSWORD);
        Connection c = new TibjmsConnectionFactory(url(clientAuthServer), null, p).createConnection("admin", "");
        try {
            Session s = c.createSession(false, Session.AUTO_ACKNOWLEDGE);
            Queue q = s.createQueue("ssl.client");
            MessageConsumer consumer = s.createConsumer(q);
            // Delivery starts only after the consumer exists; the send follows.
            c.start();
            s.createProducer(q).send(s.createTextMessage("over SSL"));
            assertEquals("over SSL", ((TextMessage)consumer.receive(5000)).getText());
        } finally {
            c.close();
        }
    }

    @Test
    public void rvTransportWithSSLPropertiesSendsAndReceives() throws Exception
    {
        // The transport constructor takes a Hashtable, so the trusting map is copied into one.
        Hashtable<String, Object> p = new Hashtable<>(trusting(root));
        p.put(SSL + "identity", TestPki.file("leaf").getPath());
        p.put(SSL + "password", TestPki.PASSWORD);
        // Tibrv must be opened before a transport is built and is closed in the finally block
        // whatever happens.
        Tibrv.open();
        try {
            TibrvJMSTransport transport = new TibrvJMSTransport(url(clientAuthServer), null, "admin", "", p);
            BlockingQueue<TibrvMsg> received = new LinkedBlockingQueue<>();
            // Each message the listener gets is added to a blocking queue; poll waits up to five
            // seconds for it.
            new TibrvListener((listener, msg) -> received.add(msg), transport, "ssl.subject");
            TibrvMsg msg = new TibrvMsg();
            msg.setSendSubject("ssl.subject");
            msg.add("n", 7);
            transport.send(msg);
            assertEquals(7, received.poll(5, TimeUnit.SECONDS).get("n"));
        } finally {
            Tibrv.close();
        }
    }

    /**
     * Connects to the server that needs no client certificate and returns the JMSException's
     * message; a successful connect fails the test with AssertionError.
     */
    static String refusal(Map<String, Object> p)
    {
        try {
            new TibjmsConnectionFactory(url(server), null, p).createConnection("admin", "").close();
        } catch (JMSException e) {
            return e.getMessage();
        }
        throw new AssertionError("connected");
    }

    @Test
    public void refusesUntrustedServerAndWrongHostName() throws Exception
    {
        // other is not the root of the server's chain, so the chain check rejects it.
        String untrusted = refusal(trusting(other));
        assertTrue(untrusted, untrusted.contains("server certificate chain not trusted"));
        Map<String, Object> p = trusting(root);
        // expected_hostname replaces the name compared with the certificate; the error names both
        // the certificate's host and the expected one.
        p.put(SSL + "expected_hostname", "wronghost");
        String wrongHost = refusal(p);
        assertTrue(wrongHost, wrongHost.contains("server certificate is for host localhost, expected wronghost"));

        // with both checks off, the untrusted server is accepted
        p = trusting(other);
        // enable_verify_host is given as the string "false" and enable_verify_hostname as
        // Boolean.FALSE, so both forms must be accepted.
        p.put(SSL + "enable_verify_host", "false");
        p.put(SSL + "enable_verify_hostname", Boolean.FALSE);
        new TibjmsConnectionFactory(url(server), null, p).createConnection("admin", "").close();
    }
}
