/*
 * Runs the j2se vendor's SSL client and server against each other on loopback. It also holds the
 * helpers Entrust6SSLTest imports. Verifier trusts one root or none and records the chain the SSL
 * layer hands it. background runs a server task on a daemon thread. serveOnce, exchange and get
 * build on it to serve one connection while the calling thread acts as client. setUp must run
 * before any test, because it sets the vendor and fills the static identities, root and factory.
 */
package com.tibco.security.ssl;

import static org.junit.Assert.*;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Cert;
import com.tibco.security.CertFactory;
import com.tibco.security.Identity;
import com.tibco.security.IdentityFactory;
import com.tibco.security.TIBCOSecurity;
import com.tibco.security.TestPki;
import com.tibco.security.TrustedCerts;
import com.tibco.security.TrustedCertsFactory;

import java.io.*;
import java.net.*;
import java.util.concurrent.*;

import org.junit.*;

/** The SSL jobs of vendor j2se on loopback, with the certificates of TestPki. */
public class SSLTest {
    /**
     * Both the server sockets and the client connections use this address, so no test touches a
     * network interface beyond the host.
     */
    static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();
    static Identity leaf, other;   // leaf: localhost, chained to root; other: a self-signed root
    static Cert root;
    static SSLFactory factory;

    /** Trusts root (or nothing) and records what the SSL layer hands it. */
    static class Verifier implements CertificateVerifier {
        /**
         * Null when the Verifier is built without a root, which leaves nothing trusted.
         */
        final TrustedCerts trusted;
        final boolean defaultAuthentication;
        /**
         * Stays null until the SSL layer calls authenticateClient or authenticateServer. Tests
         * assert null to show the Verifier was never reached, and reset it before reusing a
         * Verifier.
         */
        Cert[] authenticated;

        Verifier(Cert trustedRoot, boolean defaultAuthentication) throws AXSecurityException {
            // Wraps the single root in a one-element TrustedCerts.
            trusted = trustedRoot == null ? null : TrustedCertsFactory.createTrustedCerts(new Cert[] {trustedRoot});
            this.defaultAuthentication = defaultAuthentication;
        }
        public TrustedCerts getTrustedCerts() { return trusted; }
        public boolean performDefaultAuthentication() { return defaultAuthentication; }
        /**
         * Ignores traced chains; only the authenticate calls record anything.
         */
        public void trace(Cert[] chain) { }
        public void authenticateClient(Cert[] chain) { authenticated = chain; }
        public void authenticateServer(Cert[] chain) throws AXSecurityException { authenticated = chain; }
    }

    /**
     * Opens the named PKCS12 file from TestPki with the shared password and closes the stream once
     * the identity is built.
     */
    static Identity identity(String name) throws Exception {
        try (InputStream in = TestPki.open(name)) {
            return IdentityFactory.createIdentity(in, IdentityFactory.PKCS12, TestPki.PASSWORD.toCharArray());
        }
    }

    @BeforeClass
    public static void setUp() throws Exception {
        TIBCOSecurity.init("j2se");
        factory = SSLFactory.getInstance();
        leaf = identity("leaf");
        other = identity("other");
        root = CertFactory.createCert(TestPki.chain("root")[0]);
    }

    /**
     * A FutureTask on its own thread lets the test read the task's result or exception later
     * through get. The daemon flag keeps a task stuck in accept from holding the JVM open.
     */
    static <T> Future<T> background(Callable<T> task) {
        FutureTask<T> future = new FutureTask<>(task);
        Thread thread = new Thread(future);
        thread.setDaemon(true);
        thread.start();
        return future;
    }

    /** Accepts one connection, answers a line in upper case and returns the server's SSLInfo. */
    static Future<SSLInfo> serveOnce(SSLServer server, ServerSocket ss) {
        // Handles exactly one line. If the client closes before sending one, readLine returns null
        // and the task fails, and that failure shows up only through the returned Future.
        return background(() -> {
            try (ServerSocket listener = ss; Socket s = server.accept(ss)) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                String line = in.readLine();
                s.getOutputStream().write((line.toUpperCase() + "\n").getBytes());
                return server.getSSLInfo(s);
            }
        });
    }

    /** Connects a client to a fresh server, exchanges a line and returns the client's SSLInfo. */
    static SSLInfo exchange(SSLServer server, SSLClient client, Future<SSLInfo>[] serverInfo) throws Exception {
        // Every call opens a new server socket, so one SSLServer can serve several exchanges in
        // turn.
        ServerSocket ss = server.createServerSocket(0, 5, LOOPBACK);
        Future<SSLInfo> served = serveOnce(server, ss);
        // serverInfo acts as an out-parameter for the server side's Future; callers that pass null
        // never wait on the server.
        if (serverInfo != null) {
            serverInfo[0] = served;
        }
        try (Socket s = client.createSocket(LOOPBACK, ss.getLocalPort())) {
            // An explicit handshake before any data makes a rejected chain fail the exchange; the
            // tests expect that failure as an IOException.
            client.doHandshake(s, false);
            s.getOutputStream().write("ping\n".getBytes());
            assertEquals("PING", new BufferedReader(new InputStreamReader(s.getInputStream())).readLine());
            return client.getSSLInfo(s);
        } finally {
            // Closing the listener in finally also ends a background accept that never got a
            // connection, for example when the client failed to connect.
            ss.close();
        }
    }

    @Test
    public void clientAndServerExchangeDataWithTheLibrarysCiphers() throws Exception {
        SSLServer server = factory.createSSLServer(leaf, null, false, null, null);
        ServerSocket ss = server.createServerSocket(0, 5, LOOPBACK);
        Future<SSLInfo> served = serveOnce(server, ss);
        SSLClient client = factory.createSSLClient(null, new Verifier(root, true), null, null);
        // No explicit handshake here; the first write starts it.
        try (Socket s = client.createSocket("localhost", ss.getLocalPort())) {
            s.getOutputStream().write("ping\n".getBytes());
            assertEquals("PING", new BufferedReader(new InputStreamReader(s.getInputStream())).readLine());
            // The j2se client hands back a JSSE SSLSocket, so its session names the negotiated
            // protocol.
            assertEquals("TLSv1.2", ((javax.net.ssl.SSLSocket) s).getSession().getProtocol());
        }
        assertNotNull(served.get(10, TimeUnit.SECONDS));

        // The factory lists 8 suite ids, and each one listed must also pass
        // isCipherSuiteSupported.
        int[] ids = factory.getSupportedCipherSuites();
        assertEquals(8, ids.length);
        for (int id : ids) {
            assertTrue(factory.isCipherSuiteSupported(id));
        }
        // Id 20 is not among the supported ones.
        assertFalse(factory.isCipherSuiteSupported(20));
    }

    @Test
    public void sslInfoOnBothEndsNamesTheSuiteAndThePeersChain() throws Exception {
        // The server allows suites 5 and 9 and the client offers only 9, so 9 is the one both ends
        // must report.
        SSLServer server = factory.createSSLServer(leaf, new Verifier(root, true), true, new int[] {5, 9}, null);
        SSLClient client = factory.createSSLClient(leaf, new Verifier(root, true), new int[] {9}, null);
        // A generic array cannot be created directly, so a raw Future array is used, with an
        // unchecked conversion.
        Future<SSLInfo>[] serverSide = new Future[1];
        SSLInfo info = exchange(server, client, serverSide);
        SSLInfo serverInfo = serverSide[0].get(10, TimeUnit.SECONDS);

        // Both ends report the suite id 9 negotiated.
        assertEquals(9, info.getCipherSuite());
        assertEquals(9, serverInfo.getCipherSuite());
        assertEquals(3, info.getPeerCertificateChain().length);
        assertEquals(leaf.getSigningCertificate(), info.getPeerCertificateChain()[0]);
        assertEquals(root, info.getPeerCertificateChain()[2]);
        assertEquals(leaf.getSigningCertificate(), serverInfo.getPeerCertificateChain()[0]);
    }

    @Test
    public void sslInfoOfASuiteWithoutALibraryIdHasNoId() throws Exception {
        SSLServer server = factory.createSSLServer(leaf, null, false, null, null);
        ServerSocket ss = server.createServerSocket(0, 5, LOOPBACK);
        Future<SSLInfo> served = serveOnce(server, ss);
        // a client of the JDK's own, with its default suites
        java.security.KeyStore trusted = java.security.KeyStore.getInstance("PKCS12");
        // load(null, null) starts an empty in-memory keystore, into which root is added as the one
        // trusted entry.
        trusted.load(null, null);
        trusted.setCertificateEntry("root", TestPki.chain("root")[0]);
        javax.net.ssl.TrustManagerFactory tmf = javax.net.ssl.TrustManagerFactory.getInstance("PKIX");
        tmf.init(trusted);
        javax.net.ssl.SSLContext jdk = javax.net.ssl.SSLContext.getInstance("TLS");
        // No key managers are given, since this server does not ask the client for a certificate.
        jdk.init(null, tmf.getTrustManagers(), null);
        try (Socket s = jdk.getSocketFactory().createSocket(LOOPBACK, ss.getLocalPort())) {
            s.getOutputStream().write("ping\n".getBytes());
            assertEquals("PING", new BufferedReader(new InputStreamReader(s.getInputStream())).readLine());
        }
        // The suite the JDK client negotiated maps to no library id, so the server reports -1.
        assertEquals(-1, served.get(10, TimeUnit.SECONDS).getCipherSuite());
    }

    @Test
    public void serverChainMustLeadToATrustedRoot() throws Exception {
        Verifier verifier = new Verifier(root, true);
        SSLClient client = factory.createSSLClient(null, verifier, null, null);
        exchange(factory.createSSLServer(leaf, null, false, null, null), client, null);
        assertEquals(leaf.getSigningCertificate(), verifier.authenticated[0]);

        // Reset so that the null check after the failed exchange shows the Verifier was not
        // reached.
        verifier.authenticated = null;
        try {
            exchange(factory.createSSLServer(other, null, false, null, null), client, null);
            fail("a server not chained to the trusted root was accepted");
        } catch (IOException expected) {
        }
        // The default check against root rejected other before the Verifier was called.
        assertNull(verifier.authenticated);

        // without the default authentication the verifier alone decides
        Verifier alone = new Verifier(null, false);
        // With no root and no default authentication, the self-signed other is accepted by the
        // Verifier alone.
        exchange(factory.createSSLServer(other, null, false, null, null),
                 factory.createSSLClient(null, alone, null, null), null);
        assertEquals(other.getSigningCertificate(), alone.authenticated[0]);
    }

    @Test
    public void verifierThatThrowsRejectsATrustedServer() throws Exception {
        assertRefusalRejects(factory, leaf, root);
    }

    /** A verifier that refuses the server rejects it, though its chain leads to the trusted root. */
    static void assertRefusalRejects(SSLFactory factory, Identity server, Cert root) throws Exception {
        // Keeps root trusted and the default check on but throws from authenticateServer, so any
        // rejection comes from the Verifier.
        Verifier refusing = new Verifier(root, true) {
            public void authenticateServer(Cert[] chain) throws AXSecurityException {
                throw new AXSecurityException("refused");
            }
        };
        try {
            exchange(factory.createSSLServer(server, null, false, null, null),
                     factory.createSSLClient(null, refusing, null, null), null);
            fail("the verifier's refusal was ignored");
        } catch (IOException expected) {
        }
    }

    @Test
    public void serverWithClientAuthenticationChecksTheClientsChain() throws Exception {
        Verifier serverVerifier = new Verifier(root, true);
        SSLServer server = factory.createSSLServer(leaf, serverVerifier, true, null, null);
        // The first exchange, with leaf as client, passes, and the server's Verifier receives
        // leaf's certificate first.
        exchange(server, factory.createSSLClient(leaf, new Verifier(root, true), null, null), null);
        assertEquals(leaf.getSigningCertificate(), serverVerifier.authenticated[0]);

        // Covers two failing cases on the same server: a client under the wrong root (other) and a
        // client with no identity (null). Both must be rejected because client authentication is
        // required.
        for (Identity client : new Identity[] {other, null}) {
            try {
                exchange(server, factory.createSSLClient(client, new Verifier(root, true), null, null), null);
                fail("client accepted without a certificate chained to the trusted root");
            } catch (IOException expected) {
            }
        }
    }

    @Test
    public void urlConnectionChecksTheHostName() throws Exception {
        String[] checked = new String[1];
        // Records the host name it is asked about and throws unless that name equals the
        // certificate's CN.
        HostNameVerifier sameName = (chain, address, hostName) -> {
            checked[0] = hostName;
            if (!hostName.equals(chain[0].getRDNFromSubject("CN"))) {
                throw new AXSecurityException("certificate is not for " + hostName);
            }
        };
        SSLClient client = factory.createSSLClient(null, new Verifier(root, true), null, null);
        assertEquals("hello", get(factory.createSSLServer(leaf, null, false, null, null),
                                  port -> client.createURLConnection("localhost", port, "index", sameName)));
        // leaf's certificate names "localhost", so the connection never asked the verifier, and
        // checked stays null.
        assertNull("the certificate's own name needs no verifier", checked[0]);

        // other's certificate names "Other Root": the verifier decides
        SSLServer otherServer = factory.createSSLServer(other, null, false, null, null);
        // This client trusts other's own certificate, so only the host name check can fail.
        SSLClient otherClient = factory.createSSLClient(null, new Verifier(other.getSigningCertificate(), true), null, null);
        try {
            get(otherServer, port -> otherClient.createURLConnection(LOOPBACK, port, sameName));
            fail("a host name the certificate does not name was accepted");
        } catch (IOException expected) {
        }
        // The verifier was asked about the address in textual form and threw, because it differs
        // from the CN "Other Root".
        assertEquals("127.0.0.1", checked[0]);
        try {
            get(otherServer, port -> otherClient.createURLConnection(LOOPBACK, port, null));
            fail("without a verifier a host name the certificate does not name was accepted");
        } catch (IOException expected) {
        }
        // A verifier that accepts every name lets the same connection succeed.
        assertEquals("hello", get(otherServer, port -> otherClient.createURLConnection(LOOPBACK, port, (c, a, h) -> { })));
    }

    /**
     * Opens the connection once get knows the server's port.
     */
    interface Connect {
        HttpURLConnection open(int port) throws Exception;
    }

    /** Serves one HTTP request with the body "hello" and returns what the connection reads. */
    static String get(SSLServer server, Connect connect) throws Exception {
        // The server thread is not awaited; the response the client reads shows whether it ran.
        ServerSocket ss = server.createServerSocket(0, 5, LOOPBACK);
        background(() -> {
            try (ServerSocket listener = ss; Socket s = server.accept(ss)) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                // Reads the request's header lines up to the empty line that ends them.
                while (!in.readLine().isEmpty()) {
                }
                // An HTTP/1.0 reply whose Content-Length of 5 matches the body "hello".
                s.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Length: 5\r\n\r\nhello".getBytes());
            }
            return null;
        });
        HttpURLConnection conn = connect.open(ss.getLocalPort());
        try {
            // Asking for the response code makes the connection send the request, so the TLS
            // handshake and any host name rejection happen here.
            assertEquals(200, conn.getResponseCode());
            return new String(conn.getInputStream().readAllBytes());
        } finally {
            // Closes the listener even when the connection failed before the server accepted.
            ss.close();
        }
    }
}
