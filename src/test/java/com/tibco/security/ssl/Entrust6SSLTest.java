/*
 * Runs the entrust61 vendor's SSL client and server against each other on loopback, reusing the
 * helpers, the Verifier and the LOOPBACK constant that SSLTest imports statically. setUp must run
 * first, since it fills the static leaf, other, root and factory that every test reads. Most tests
 * open a server socket on a free port and run the server side on a daemon thread through
 * background. A client then connects, and the test asserts on the SSLInfo, on the chain the
 * Verifier recorded, or on the IOException a refused handshake raises.
 */
package com.tibco.security.ssl;

import static com.tibco.security.ssl.SSLTest.*;
import static org.junit.Assert.*;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Cert;
import com.tibco.security.CertFactory;
import com.tibco.security.Identity;
import com.tibco.security.IdentityFactory;
import com.tibco.security.PKFactory;
import com.tibco.security.TIBCOSecurity;
import com.tibco.security.TestPki;

import java.io.*;
import java.math.BigInteger;
import java.net.*;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.*;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.*;

/** The SSL jobs of vendor entrust61 (package ssl.entrust6) on loopback, with the certificates of TestPki. */
public class Entrust6SSLTest {
    static Identity leaf, other;   // leaf: localhost, chained to root; other: a self-signed root
    static Cert root;
    static SSLFactory factory;

    @BeforeClass
    public static void setUp() throws Exception {
        // Vendor init comes before SSLFactory.getInstance so that the factory the tests share is
        // obtained after entrust61 has been set up.
        TIBCOSecurity.init("entrust61", true, true, false);
        factory = SSLFactory.getInstance();
        leaf = identity("leaf");
        other = identity("other");
        // The first certificate of TestPki's root chain; the tests expect it at index 2 of the
        // chain leaf presents, so that chain holds three certificates.
        root = CertFactory.createCert(TestPki.chain("root")[0]);
    }

    @Test
    public void clientAndServerExchangeDataRenegotiateAndReportTheirSSLInfo() throws Exception {
        // The true flag asks the client for a certificate, which this Verifier checks against
        // root; the two nulls leave the server's suites and trace at their defaults.
        SSLServer server = factory.createSSLServer(leaf, new Verifier(root, true), true, null, null);
        // Collects the client's trace output; the count of "server verification ok" in it shows
        // how many handshakes checked the server's chain.
        ByteArrayOutputStream trace = new ByteArrayOutputStream();
        // code 6 names a suite that JSSE lacks: it is left out
        SSLClient client = factory.createSSLClient(leaf, new Verifier(root, true), new int[] {6, 9},
                                                   new PrintStream(trace, true));
        // Port 0 lets the system pick a free port, which the client reads back through
        // ss.getLocalPort().
        ServerSocket ss = server.createServerSocket(0, 5, LOOPBACK);
        // The server echoes every line in upper case until the client closes, so the loop spans
        // the renegotiation. Only after that does it return its SSLInfo.
        Future<SSLInfo> served = background(() -> {
            // Try-with-resources closes both the listener and the accepted socket whether the task
            // returns or throws.
            try (ServerSocket listener = ss; Socket s = server.accept(ss)) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                for (String line; (line = in.readLine()) != null; ) {
                    s.getOutputStream().write((line.toUpperCase() + "\n").getBytes());
                }
                return server.getSSLInfo(s);
            }
        });
        // A free local port is found by binding a plain socket to port 0 and releasing it, so the
        // client can be asked to bind its own end to that port.
        int localPort;
        try (ServerSocket free = new ServerSocket(0, 1, LOOPBACK)) {
            localPort = free.getLocalPort();
        }
        // Binds the client's end to LOOPBACK and localPort; the next assertion checks that the
        // binding was honored.
        try (Socket s = client.createSocket("localhost", ss.getLocalPort(), LOOPBACK, localPort)) {
            assertEquals(localPort, s.getLocalPort());
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
            String[] lines = {"ping", "pong", "done"};   // a new session after the first
            for (int i = 0; i < lines.length; i++) {
                s.getOutputStream().write((lines[i] + "\n").getBytes());
                assertEquals(lines[i].toUpperCase(), in.readLine());
                // The handshake runs between the first and second line, so "pong" and "done"
                // travel after renegotiation and must still come back upper-cased.
                if (i == 0) {
                    client.doHandshake(s, true);
                }
            }

            SSLInfo info = client.getSSLInfo(s);
            // With code 6 dropped, 9 is the only suite the client offers, so both ends must agree
            // on it.
            assertEquals(9, info.getCipherSuite());
            // The server sends leaf's full chain: leaf's own certificate at index 0 and root at
            // index 2.
            assertEquals(3, info.getPeerCertificateChain().length);
            assertEquals(leaf.getSigningCertificate(), info.getPeerCertificateChain()[0]);
            assertEquals(root, info.getPeerCertificateChain()[2]);
        }
        // the new session's handshake verified the server's chain again
        assertEquals(2, trace.toString().split("server verification ok", -1).length - 1);
        // The server loop ends only when the client socket above is closed, so its SSLInfo can be
        // awaited here, for at most 10 seconds.
        SSLInfo serverInfo = served.get(10, TimeUnit.SECONDS);
        assertEquals(9, serverInfo.getCipherSuite());
        assertEquals(leaf.getSigningCertificate(), serverInfo.getPeerCertificateChain()[0]);
    }

    @Test
    public void serverKnowsAnRsaKeyByTheKeyNotByItsIssuersSignature() throws Exception {
        // The issuer's key is EC while the subject's key is RSA, so the certificate's signature
        // algorithm differs from its key's algorithm.
        KeyPair issuerKeys = KeyPairGenerator.getInstance("EC").generateKeyPair();
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // Serial 1, valid from one minute ago to one day (86400000 ms) ahead, issued by "CN=EC
        // Root" to "CN=localhost".
        byte[] cert = new JcaX509v3CertificateBuilder(new X500Principal("CN=EC Root"), BigInteger.ONE,
            new Date(System.currentTimeMillis() - 60000), new Date(System.currentTimeMillis() + 86400000L),
            new X500Principal("CN=localhost"), keys.getPublic())
            .build(new JcaContentSignerBuilder("SHA256withECDSA").build(issuerKeys.getPrivate())).getEncoded();
        // The identity carries only its own certificate, with no issuer after it, under the alias
        // "rsa".
        Identity rsa = IdentityFactory.createIdentity(PKFactory.createPK(keys.getPrivate()),
            TestPki.PASSWORD.toCharArray(), new Cert[] {CertFactory.createCert(new ByteArrayInputStream(cert))}, "rsa");
        // No trusted certificates and no default authentication, so the handshake succeeds only
        // because this Verifier accepts whatever it is handed.
        Verifier alone = new Verifier(null, false);
        exchange(factory.createSSLServer(rsa, null, false, null, null),
                 factory.createSSLClient(null, alone, null, null), null);
        // The RSA certificate reached the client's Verifier, so the server served it.
        assertEquals(rsa.getSigningCertificate(), alone.authenticated[0]);
    }

    @Test
    public void theUsersVerifierDecidesOnTheServersChain() throws Exception {
        Verifier verifier = new Verifier(root, true);
        exchange(factory.createSSLServer(leaf, null, false, null, null),
                 factory.createSSLClient(null, verifier, null, null), null);
        assertEquals(leaf.getSigningCertificate(), verifier.authenticated[0]);

        // A Verifier that throws rejects leaf even though leaf's chain leads to root.
        assertRefusalRejects(factory, leaf, root);

        // without the default authentication the verifier alone decides
        Verifier alone = new Verifier(null, false);
        // other is self-signed and not under root, yet the Verifier without trusted certificates
        // or default check accepts it.
        exchange(factory.createSSLServer(other, null, false, null, null),
                 factory.createSSLClient(null, alone, null, null), null);
        assertEquals(other.getSigningCertificate(), alone.authenticated[0]);
    }

    @Test
    public void chainsNotLeadingToATrustedRootAreRejected() throws Exception {
        Verifier verifier = new Verifier(root, true);
        try {
            exchange(factory.createSSLServer(other, null, false, null, null),
                     factory.createSSLClient(null, verifier, null, null), null);
            fail("a server not chained to the trusted root was accepted");
        } catch (IOException expected) {
        }
        // Still null because the chain failed the root check before the Verifier's
        // authenticateServer was reached.
        assertNull(verifier.authenticated);

        Verifier serverVerifier = new Verifier(root, true);
        try {
            exchange(factory.createSSLServer(leaf, serverVerifier, true, null, null),
                     factory.createSSLClient(other, new Verifier(root, true), null, null), null);
            fail("a client not chained to the trusted root was accepted");
        } catch (IOException expected) {
        }
        // The server's Verifier was never handed the untrusted client's chain.
        assertNull(serverVerifier.authenticated);

        try {
            // TestPki's "forged" identity has a chain whose issuer is an end-entity certificate,
            // which must not act as a CA.
            exchange(factory.createSSLServer(identity("forged"), null, false, null, null),
                     factory.createSSLClient(null, new Verifier(root, true), null, null), null);
            fail("a server certificate issued by an end entity was accepted");
        } catch (IOException expected) {
        }
    }

    @Test
    public void urlConnectionReachesAServerWhoseCertificateNamesTheHost() throws Exception {
        SSLClient client = factory.createSSLClient(null, new Verifier(root, true), null, null);
        // The server answers with "hello". The client opens the path "index" on host "localhost",
        // which leaf's certificate names, with no host name verifier.
        assertEquals("hello", get(factory.createSSLServer(leaf, null, false, null, null),
                                  port -> client.createURLConnection("localhost", port, "index", null)));

        // other's certificate is trusted here but names "Other Root", not 127.0.0.1
        Verifier trustsOther = new Verifier(other.getSigningCertificate(), true);
        SSLClient otherClient = factory.createSSLClient(null, trustsOther, null, null);
        try {
            get(factory.createSSLServer(other, null, false, null, null),
                port -> otherClient.createURLConnection(LOOPBACK, port, null));
            fail("a host name the certificate does not name was accepted");
        } catch (IOException expected) {
        }
        // Not null, so the chain itself passed and the failure came from the host name check.
        assertNotNull(trustsOther.authenticated);

        // a host name verifier that the caller passes decides on a name the certificate does not name
        String[] checked = new String[1];
        // The passed verifier throws nothing, so the connection goes through even though the
        // certificate does not name the address.
        assertEquals("hello", get(factory.createSSLServer(other, null, false, null, null),
                                  port -> otherClient.createURLConnection(LOOPBACK, port, (c, a, h) -> { checked[0] = h; })));
        // The verifier was handed the address in its textual form.
        assertEquals("127.0.0.1", checked[0]);
    }

    @Test
    public void factoryLoadsWhereAURLStreamHandlerFactoryIsAlreadyInstalled() throws Exception {
        // setUp's factory installed the JVM's one URL stream handler factory; load another copy
        List<URL> path = new ArrayList<>();
        // Each class path entry becomes a URL for the separate class loader.
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            path.add(new File(entry).toURI().toURL());
        }
        // With the platform loader as parent, classes on the class path are not delegated to the
        // application loader, so this loader defines its own copies.
        ClassLoader other = new URLClassLoader(path.toArray(new URL[0]), ClassLoader.getPlatformClassLoader());
        // Loading with initialize=true runs the static setup of the second copy, which must finish
        // while setUp's copy already holds the URL stream handler factory; a distinct Class object
        // proves it is a second copy.
        assertNotSame(factory.getClass(),
                      Class.forName("com.tibco.security.ssl.entrust6.SSLFactoryImpl", true, other));
    }
}
