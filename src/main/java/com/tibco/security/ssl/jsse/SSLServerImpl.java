/*
 * Builds TLS server sockets from a JSSE SSLContext that init sets up from the server identity's
 * key store and a TrustManagerImpl wrapping the certificate verifier. Each createServerSocket
 * variant opens a socket through the stored factory, enables the configured cipher suites when
 * there are any, and applies the client-authentication flag. accept and postAccept add nothing
 * around ServerSocket.accept. init must run before any server socket is created.
 */
package com.tibco.security.ssl.jsse;

import com.sun.net.ssl.KeyManager;
import com.sun.net.ssl.KeyManagerFactory;
import com.sun.net.ssl.SSLContext;
import com.sun.net.ssl.TrustManager;
import com.tibco.security.AXSecurityException;
import com.tibco.security.Identity;
import com.tibco.security.impl.SecurityVendor;
import com.tibco.security.impl.j2se.IdentityImpl;
import com.tibco.security.ssl.CertificateVerifier;
import com.tibco.security.ssl.SSLInfo;
import com.tibco.security.ssl.SSLServer;
import com.tibco.security.ssl.util.JSSEUtil;

import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;

public class SSLServerImpl implements SSLServer {
    /**
     * Queue length used only by the one-argument createServerSocket.
     */
    static final int BACKLOG = 50;

    // the supported suites less the EXPORT ones, for a server given none
    static final int[] defaultCipherSuites = { 5, 4, 9, 8, 102, 101 };
    
    TrustManager[] trustManagers;
    SSLContext sc;
    Identity identity;
    SSLServerSocketFactory sf;
    /**
     * Suite codes as given to init. A null value is replaced by defaultCipherSuites on the first
     * one-argument createServerSocket call, and that replacement persists for later calls of every
     * variant.
     */
    int[] cipherSuites;
    boolean clientAuthentication;

    /**
     * Instances come from SSLFactoryImpl.createSSLServer, which calls init right away.
     */
    protected SSLServerImpl() {
        
    }

    /**
     * Unlike the client, the identity is required here: the cast and getPassword run
     * unconditionally. A null identity or a non-IdentityImpl identity ends in an exception,
     * rethrown as AXSecurityException.
     */
    public void init (Identity identity, 
            CertificateVerifier verifier,
            boolean clientAuthentication, 
            int[] cipherSuites, 
            PrintStream out) throws AXSecurityException {
        
        
        
        trustManagers = new TrustManager[1];
        trustManagers[0] = new TrustManagerImpl(verifier, out);
        this.identity = identity;
        this.cipherSuites = cipherSuites;
        this.clientAuthentication = clientAuthentication;
        
        try {
        	sc = SSLContext.getInstance("TLS");
        
            KeyManagerFactory kmf =
                KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(((IdentityImpl)this.identity).getKeyStore(), 
                    this.identity.getPassword());
            KeyManager[] keyManagers = kmf.getKeyManagers();

            sc.init(keyManagers, trustManagers, SecurityVendor.getInstance().getSecureRandom());
            
            sf = sc.getServerSocketFactory();
            
        }
        catch (Exception e) {
            throw new AXSecurityException(e);
        }

    }

    public ServerSocket createServerSocket(int port)
            throws AXSecurityException, IOException {
       SSLServerSocket ss = (SSLServerSocket)sf.createServerSocket(port, BACKLOG);
       
       if (cipherSuites == null) {
           // Writes the field rather than a local, so the defaults stay in effect for the other
           // variants afterwards.
           cipherSuites = defaultCipherSuites;
       } 

       ss.setEnabledCipherSuites(JSSEUtil.convertCiphers(cipherSuites));
       ss.setNeedClientAuth(clientAuthentication);
       return ss;
        
    }
    
    public ServerSocket createServerSocket(int port, int backlog)
        throws AXSecurityException, IOException {

        SSLServerSocket ss = (SSLServerSocket)sf.createServerSocket(port, backlog);
       
        // When no suites were configured, this variant and the next keep the provider's enabled
        // suites.
        if (cipherSuites != null) {
            ss.setEnabledCipherSuites(JSSEUtil.convertCiphers(cipherSuites));
        } 
        // Applied on every variant, so the clientAuthentication given to init decides for all
        // sockets.
        ss.setNeedClientAuth(clientAuthentication);
        return ss;
    }

    public ServerSocket createServerSocket(int port, int backlog, InetAddress inetAddress)
            throws AXSecurityException, IOException {
        SSLServerSocket ss = (SSLServerSocket)sf.createServerSocket(port, backlog, inetAddress);
        
        if (cipherSuites != null) {
            ss.setEnabledCipherSuites(JSSEUtil.convertCiphers(cipherSuites));
        } 
        ss.setNeedClientAuth(clientAuthentication);
        return ss;

    }
    
    public Socket accept(ServerSocket server) 
            throws AXSecurityException, IOException {

        // Returns the accepted socket as is; postAccept below is empty.
        return server.accept();
    }


    public void postAccept(Socket socket) 
            throws AXSecurityException, IOException {
    }


    public SSLInfo getSSLInfo(Socket socket) throws AXSecurityException {
        return JSSEUtil.getSSLInfo(socket);
    }


}
