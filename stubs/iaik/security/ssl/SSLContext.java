package iaik.security.ssl;

import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509ExtendedTrustManager;
import javax.net.ssl.X509KeyManager;

/**
 * Stand-in for the IAIK toolkit's SSL context, the settings SSLClientContext and
 * SSLServerContext share: credentials, enabled cipher suites, the chain verifier and a debug
 * stream. It hands the work to a JSSE (javax.net.ssl) context whose key and trust managers
 * read these settings at each handshake: keys are chosen by key type, and the chain verifier
 * decides on every peer chain. Suites that JSSE does not implement are left out.
 */
public class SSLContext {
    final List<KeyAndCert> credentials = new ArrayList<KeyAndCert>();
    private CipherSuite[] suites;
    private ChainVerifier verifier = new ChainVerifier();
    private PrintStream debug;
    private final SSLSocketFactory factory;

    SSLContext() {
        try {
            javax.net.ssl.SSLContext jsse = javax.net.ssl.SSLContext.getInstance("TLS");
            jsse.init(new KeyManager[] {new Keys()}, new TrustManager[] {new Trust()}, null);
            factory = new Factory(jsse.getSocketFactory());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setEnabledCipherSuites(CipherSuite[] suites) {
        this.suites = suites;
    }

    public void setChainVerifier(ChainVerifier verifier) {
        this.verifier = verifier;
    }

    public void setDebugStream(PrintStream debug) {
        this.debug = debug;
    }

    /** Makes JSSE sockets with these settings. */
    public SSLSocketFactory getSocketFactory() {
        return factory;
    }

    /** Applies the enabled suites and the handshake trace to a new JSSE socket. */
    javax.net.ssl.SSLSocket configure(Socket socket) {
        javax.net.ssl.SSLSocket ssl = (javax.net.ssl.SSLSocket) socket;
        if (suites != null) {
            List<String> supported = Arrays.asList(ssl.getSupportedCipherSuites());
            List<String> enabled = new ArrayList<String>();
            for (CipherSuite suite : suites) {
                if (supported.contains(suite.getName())) {
                    enabled.add(suite.getName());
                }
            }
            ssl.setEnabledCipherSuites(enabled.toArray(new String[0]));
        }
        // The debug stream gets just one line per completed handshake here, unlike the toolkit,
        // whose debug stream traces the handshake messages as they pass.
        PrintStream trace = debug;
        if (trace != null) {
            ssl.addHandshakeCompletedListener(event -> {
                String peer;
                try {
                    peer = event.getPeerPrincipal().getName();
                } catch (SSLPeerUnverifiedException e) {
                    peer = "none";
                }
                trace.println("SSL handshake completed: " + event.getSession().getProtocol() + " "
                    + event.getCipherSuite() + ", peer " + peer);
            });
        }
        return ssl;
    }

    /** The credentials whose key is of the given type, by index. */
    private String[] aliases(String keyType) {
        List<String> found = new ArrayList<String>();
        for (int i = 0; i < credentials.size(); i++) {
            if (credentials.get(i).key.getAlgorithm().equals(keyType)) {
                found.add(String.valueOf(i));
            }
        }
        return found.isEmpty() ? null : found.toArray(new String[0]);
    }

    private class Keys implements X509KeyManager {
        public String chooseClientAlias(String[] keyTypes, Principal[] issuers, Socket socket) {
            for (String keyType : keyTypes) {
                String[] aliases = aliases(keyType);
                if (aliases != null) {
                    return aliases[0];
                }
            }
            return null;
        }
        public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
            String[] aliases = aliases(keyType);
            return aliases == null ? null : aliases[0];
        }
        public String[] getClientAliases(String keyType, Principal[] issuers) {
            return aliases(keyType);
        }
        public String[] getServerAliases(String keyType, Principal[] issuers) {
            return aliases(keyType);
        }
        public X509Certificate[] getCertificateChain(String alias) {
            return credentials.get(Integer.parseInt(alias)).chain;
        }
        public PrivateKey getPrivateKey(String alias) {
            return credentials.get(Integer.parseInt(alias)).key;
        }
    }

    /** Asks the chain verifier; an extended trust manager, so JSSE adds no checks of its own. */
    private class Trust extends X509ExtendedTrustManager {
        private void check(X509Certificate[] chain, SSLTransport transport) throws CertificateException {
            if (!verifier.verifyChain(chain, transport)) {
                throw new CertificateException("certificate chain refused by the chain verifier");
            }
        }
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            check(chain, SSLTransport.SERVER);
        }
        public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket)
            throws CertificateException {
            check(chain, SSLTransport.SERVER);
        }
        public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine)
            throws CertificateException {
            check(chain, SSLTransport.SERVER);
        }
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            check(chain, SSLTransport.CLIENT);
        }
        public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket)
            throws CertificateException {
            check(chain, SSLTransport.CLIENT);
        }
        public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine)
            throws CertificateException {
            check(chain, SSLTransport.CLIENT);
        }
        public X509Certificate[] getAcceptedIssuers() {
            return verifier.trusted.toArray(new X509Certificate[0]);
        }
    }

    /** JSSE's socket factory, with each socket configured. */
    private class Factory extends SSLSocketFactory {
        private final SSLSocketFactory jsse;

        Factory(SSLSocketFactory jsse) {
            this.jsse = jsse;
        }
        public String[] getDefaultCipherSuites() {
            return jsse.getDefaultCipherSuites();
        }
        public String[] getSupportedCipherSuites() {
            return jsse.getSupportedCipherSuites();
        }
        public Socket createSocket() throws IOException {
            return configure(jsse.createSocket());
        }
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
            return configure(jsse.createSocket(socket, host, port, autoClose));
        }
        public Socket createSocket(String host, int port) throws IOException {
            return configure(jsse.createSocket(host, port));
        }
        public Socket createSocket(String host, int port, InetAddress localAddress, int localPort)
            throws IOException {
            return configure(jsse.createSocket(host, port, localAddress, localPort));
        }
        public Socket createSocket(InetAddress host, int port) throws IOException {
            return configure(jsse.createSocket(host, port));
        }
        public Socket createSocket(InetAddress host, int port, InetAddress localAddress, int localPort)
            throws IOException {
            return configure(jsse.createSocket(host, port, localAddress, localPort));
        }
    }
}
