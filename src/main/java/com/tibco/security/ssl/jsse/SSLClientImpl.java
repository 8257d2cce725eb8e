/*
 * Builds TLS client sockets and HTTPS connections from one JSSE SSLContext that init configures.
 * The identity's key store feeds the key managers, and a TrustManagerImpl wraps the certificate
 * verifier. The resulting socket factory and the cipher-suite names are kept in fields, so init
 * must run before any socket or connection is made. Sockets get the stored suites enabled. URL
 * connections get the factory plus a JSSEHostNameVerifierImpl bound to the connection. doHandshake
 * and getSSLInfo work on sockets already created.
 */
package com.tibco.security.ssl.jsse;

import com.sun.net.ssl.HttpsURLConnection;
import com.sun.net.ssl.KeyManager;
import com.sun.net.ssl.KeyManagerFactory;
import com.sun.net.ssl.SSLContext;
import com.sun.net.ssl.TrustManager;
import com.sun.net.ssl.X509KeyManager;
import com.tibco.security.AXSecurityException;
import com.tibco.security.Identity;
import com.tibco.security.impl.SecurityVendor;
import com.tibco.security.impl.j2se.IdentityImpl;
import com.tibco.security.ssl.CertificateVerifier;
import com.tibco.security.ssl.HostNameVerifier;
import com.tibco.security.ssl.SSLClient;
import com.tibco.security.ssl.SSLInfo;
import com.tibco.security.ssl.util.JSSEUtil;

import java.io.IOException;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class SSLClientImpl implements SSLClient {
    
    TrustManager[] trustManagers;
    SSLContext sc;
    Identity identity;
    /**
     * Suite names produced by JSSEUtil.convertCiphers during init; null until init reaches that
     * step.
     */
    String[] cipherSuites = null;
    /**
     * Null until init finishes, so creating sockets or connections before init fails on this
     * field.
     */
    SSLSocketFactory sf;
    
    // Wraps a vendor X509KeyManager; no client alias is chosen for a null key type.
    class KM implements X509KeyManager {
        /**
         * Receives every call unchanged except chooseClientAlias with a null key type.
         */
        X509KeyManager km = null;
        
        KM(X509KeyManager km) {
            this.km = km;
        }
        public String chooseClientAlias(String keyType, java.security.Principal[] principals) {
            if (keyType == null) {
                // Returning no alias means the handshake continues without offering a client
                // certificate.
                return null;
            }
            return km.chooseClientAlias(keyType, principals);
        }
        public String chooseServerAlias(String keyType, java.security.Principal[] principals) {
            return km.chooseServerAlias(keyType, principals);
        }
        public X509Certificate[] getCertificateChain(String alias) {
            return km.getCertificateChain(alias);
        }
        public String[] getClientAliases(String keyType, java.security.Principal[] issuers) {
            return km.getClientAliases(keyType, issuers);
        }
        public PrivateKey getPrivateKey(String alias) {
            return km.getPrivateKey(alias);
        }
        public String[] getServerAliases(String keyType, java.security.Principal[] issuers) {
            return km.getServerAliases(keyType, issuers);
        }
        
    }
    
    
    /**
     * Instances come from SSLFactoryImpl.createSSLClient, which calls init straight after
     * construction.
     */
    protected SSLClientImpl() {
    }

    protected HttpURLConnection getURLConnection(URL url, HostNameVerifier hostVerifier) 
    throws IOException {
    	
    	// The cast relies on the https handler returning a com.sun.net.ssl.HttpsURLConnection; any
    	// other handler makes it throw ClassCastException.
    	HttpsURLConnection conn = (HttpsURLConnection)url.openConnection();
    	conn.setSSLSocketFactory(sf);
    	// The verifier holds this connection so that its callback can fetch the server chain from
    	// it.
    	conn.setHostnameVerifier(new JSSEHostNameVerifierImpl(hostVerifier, conn));
    	
    	return conn;

    }   
    
    /**
     * Any failure in context, key-manager or cipher setup is rethrown as AXSecurityException. The
     * fields set before the try (identity and trustManagers) stay assigned even when init fails.
     */
    public void init (Identity identity, CertificateVerifier verifier,
            int[] cipherSuites, PrintStream out) throws AXSecurityException {
        
        this.identity = identity;
        
        trustManagers = new TrustManager[1];
        trustManagers[0] = new TrustManagerImpl(verifier, out);

        try {
            KeyManagerFactory kmf =
                KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            // The factory gets a key store only for a non-null identity, and the cast requires the
            // IdentityImpl implementation. With a null identity the factory is left uninitialized,
            // and whatever getKeyManagers then does is caught below.
            if (identity != null) {
                kmf.init(((IdentityImpl)identity).getKeyStore(), identity.getPassword());
            }
            
            KeyManager[] keyManagers = kmf.getKeyManagers();

            // Each X509KeyManager is wrapped in KM at the same index, and other managers are
            // copied as they are. A null or empty array is passed on unchanged.
            if (keyManagers != null && keyManagers.length != 0) {
                KeyManager[] myKeyManagers = new KeyManager[keyManagers.length];
                
                for (int i=0; i < keyManagers.length; i++) {
                    if (keyManagers[i] instanceof X509KeyManager) {
                        myKeyManagers[i] = new KM((X509KeyManager)keyManagers[i]);
                    }
                    else {
                        myKeyManagers[i] = keyManagers[i];
                    }
                }
                keyManagers = myKeyManagers;
            }
            
        	sc = SSLContext.getInstance("TLS");
            // The vendor's SecureRandom seeds the context, so all sockets and connections from
            // this client share it.
            sc.init(keyManagers, trustManagers, SecurityVendor.getInstance().getSecureRandom());
            
            if (cipherSuites == null) {
                // A null argument selects the factory's full supported list. After conversion,
                // this.cipherSuites therefore holds names even when the caller gave none.
                cipherSuites = SSLFactoryImpl.supportedCipherSuites;
            }
             
            this.cipherSuites = JSSEUtil.convertCiphers(cipherSuites);
            

            sf = sc.getSocketFactory();

        }
        catch (Exception e) {
            throw new AXSecurityException(e);
        }
    }
    

    public Socket createSocket(String peerHost, int peerPort) 
            throws AXSecurityException, IOException, UnknownHostException {
         
        // Connects through the stored factory, then narrows the enabled suites to the configured
        // names before the socket is returned.
        SSLSocket socket = (SSLSocket)sf.createSocket(peerHost, peerPort);
        if (cipherSuites != null) {
            socket.setEnabledCipherSuites(this.cipherSuites);
        }
        
        return socket;
        
    }
    
    public Socket createSocket(InetAddress peerAddress, 
            int port) throws AXSecurityException, IOException {
        SSLSocket socket = (SSLSocket)sf.createSocket(peerAddress, port);
        if (cipherSuites != null) {
            socket.setEnabledCipherSuites(this.cipherSuites);
        }
        
        return socket;
    }

    public Socket createSocket(String peerHost, int peerPort, 
            InetAddress localAddress, int localPort) 
                    throws AXSecurityException, IOException, UnknownHostException {
        // This variant and the next one, which bind a local address, always throw instead of
        // creating a socket.
        throw new AXSecurityException("not supported");
    }

    public Socket createSocket(InetAddress peerAddress, 
            int port, InetAddress localAddress, int localPort) 
                    throws AXSecurityException, IOException {
        throw new AXSecurityException("not supported");
    }
    
   public Socket createSocket (Socket socket) throws AXSecurityException, IOException {
       // Layers TLS over an already connected socket, naming the peer by the host name of its
       // address, which can trigger a reverse lookup. With autoClose true, closing the TLS socket
       // also closes the underlying one.
       SSLSocket sslSocket = (SSLSocket)sf.createSocket(socket, 
               socket.getInetAddress().getHostName(), 
               socket.getPort(),
               true);
           if (cipherSuites != null) {
               sslSocket.setEnabledCipherSuites(this.cipherSuites);
           }
           
           return sslSocket;
   }


   public HttpURLConnection createURLConnection(String host, HostNameVerifier hostVerifier)
    throws AXSecurityException, IOException {

	URL url = new URL("https://" + host);

    return getURLConnection(url, hostVerifier);
    
}


public HttpURLConnection createURLConnection(InetAddress host, HostNameVerifier hostVerifier)
    throws AXSecurityException, IOException {

	// Uses the literal address text, so the URL host is the IP address rather than a name.
	URL url = new URL("https://" + host.getHostAddress());
    return getURLConnection(url, hostVerifier);

}

public HttpURLConnection createURLConnection(String host, int port, HostNameVerifier hostVerifier)
    throws AXSecurityException, IOException {

	URL url = new URL("https://" + host + ":" + port);
    return getURLConnection(url, hostVerifier);

}

public HttpURLConnection createURLConnection(InetAddress host, int port, HostNameVerifier hostVerifier)
    throws AXSecurityException, IOException {

	URL url = new URL("https://" + host.getHostAddress()+":"+port);
    return getURLConnection(url, hostVerifier);

}
    
public HttpURLConnection createURLConnection(String host, int port, String path, HostNameVerifier hostVerifier)
throws AXSecurityException, IOException {

	URL url = new URL("https://" + host + ":" + port + "/" + path);
	return getURLConnection(url, hostVerifier);

}   
    public void doHandshake(Socket socket, boolean invalidateSession) throws AXSecurityException, IOException {
        
        // Only JSSE sockets such as those from createSocket can be handshaken here; any other
        // socket type is refused.
        if (!(socket instanceof SSLSocket)) {
            throw new AXSecurityException("socket must be a JSSE SSL socket!");
        }
        
        SSLSocket sslSocket = (SSLSocket)socket;
        if (invalidateSession) {
            // Invalidating the current session first means the handshake below negotiates a new
            // session instead of resuming it.
            sslSocket.getSession().invalidate();    
        }
        sslSocket.startHandshake();
    }


    public SSLInfo getSSLInfo(Socket socket) throws AXSecurityException {
        return JSSEUtil.getSSLInfo(socket);
	    }	 
}
