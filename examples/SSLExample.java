/*
 * Runs an SSL server and client in one process to show a TLS handshake using a PKCS12 identity.
 * main loads the identity and builds trusted certificates from the last certificate of its chain.
 * One verifier holding those trusted certificates is shared by the server and the client. A
 * background thread accepts a single connection on a loopback port, echoes one line and prints its
 * SSL info. The main thread connects, sends a line, reads the reply, waits for the thread and then
 * prints its own SSL info through `print`.
 */
import com.tibco.security.Cert;
import com.tibco.security.CertUtils;
import com.tibco.security.Identity;
import com.tibco.security.IdentityFactory;
import com.tibco.security.TIBCOSecurity;
import com.tibco.security.TrustedCerts;
import com.tibco.security.TrustedCertsFactory;
import com.tibco.security.ssl.CertificateVerifier;
import com.tibco.security.ssl.SSLClient;
import com.tibco.security.ssl.SSLFactory;
import com.tibco.security.ssl.SSLInfo;
import com.tibco.security.ssl.SSLServer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * SSL example (vendor j2se): an SSLServer with a PKCS12 identity on a free loopback port, and an
 * SSLClient that trusts the identity's root connects to it; both exchange a line and print the
 * SSL info of their end.
 * Arguments: identity.p12 password
 */
public class SSLExample {
    public static void main(String[] args) throws Exception {
        // The vendor is initialized before any identity or SSL factory is created.
        TIBCOSecurity.init("j2se");
        Identity id;
        try (InputStream in = new FileInputStream(args[0])) {
            id = IdentityFactory.createIdentity(in, IdentityFactory.PKCS12, args[1].toCharArray());
        }
        Cert[] chain = id.getSigningCertChain();
        // The chain is taken to run from signer to root, so the last element is the root, and it
        // is the only trusted certificate.
        TrustedCerts trusted = TrustedCertsFactory.createTrustedCerts(new Cert[] { chain[chain.length - 1] });
        // Default authentication is enabled, and the authenticate and trace hooks do nothing, so
        // the checks are only those done against `trusted`.
        CertificateVerifier verifier = new CertificateVerifier() {
            public TrustedCerts getTrustedCerts() { return trusted; }
            public boolean performDefaultAuthentication() { return true; }
            public void trace(Cert[] peerChain) { }
            public void authenticateClient(Cert[] peerChain) { }
            public void authenticateServer(Cert[] peerChain) { }
        };

        SSLFactory factory = SSLFactory.getInstance();
        SSLServer server = factory.createSSLServer(id, verifier, false, null, null);
        // Port 0 lets the system choose a free port with a backlog of 1 on loopback; the client
        // reads the chosen port through getLocalPort.
        ServerSocket ss = server.createServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread serving = new Thread(() -> {
            // Accepts exactly one connection; readLine blocks until the client's line arrives.
            try (Socket s = server.accept(ss)) {
                String line = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
                // Autoflush is on, so println sends the reply at once; without it the client's
                // readLine would wait forever.
                new PrintWriter(s.getOutputStream(), true).println("server got: " + line);
                print("server", server.getSSLInfo(s));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        serving.start();

        SSLClient client = factory.createSSLClient(null, verifier, null, null);
        try (Socket s = client.createSocket(InetAddress.getLoopbackAddress(), ss.getLocalPort())) {
            new PrintWriter(s.getOutputStream(), true).println("hello over SSL");
            System.out.println(new BufferedReader(new InputStreamReader(s.getInputStream())).readLine());
            // Joining first makes the server's lines print before the client's, and ensures the
            // server thread has finished.
            serving.join();
            print("client", client.getSSLInfo(s));
        }
        ss.close();
    }

    static void print(String end, SSLInfo info) throws Exception {
        System.out.println(end + ": cipher suite " + info.getCipherSuite());
        Cert[] peer = info.getPeerCertificateChain();
        // The null check keeps the loop from failing when the peer sent no certificates; that case
        // is reported below.
        for (int i = 0; peer != null && i < peer.length; i++) {
            System.out.println("  peer chain: " + CertUtils.getCertificateDescription(peer[i]));
        }
        if (peer == null) {
            System.out.println("  no peer certificates");
        }
    }
}
