package com.tibco.security.ssl;

import com.tibco.security.AXSecurityException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;

/** Interface representing generalized SSL client functionality. */
public interface SSLClient {
    public Socket createSocket(String host, int port)
        throws AXSecurityException, IOException;

    public Socket createSocket(InetAddress host, int port)
        throws AXSecurityException, IOException;

    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort)
        throws AXSecurityException, IOException;

    public Socket createSocket(InetAddress host, int port, InetAddress localAddress, int localPort)
        throws AXSecurityException, IOException;

    /** Layers SSL over an existing socket. */
    public Socket createSocket(Socket socket)
        throws AXSecurityException, IOException;

    public HttpURLConnection createURLConnection(String host, HostNameVerifier verifier)
        throws AXSecurityException, IOException;

    public HttpURLConnection createURLConnection(InetAddress host, HostNameVerifier verifier)
        throws AXSecurityException, IOException;

    public HttpURLConnection createURLConnection(String host, int port, HostNameVerifier verifier)
        throws AXSecurityException, IOException;

    public HttpURLConnection createURLConnection(InetAddress host, int port, HostNameVerifier verifier)
        throws AXSecurityException, IOException;

    public HttpURLConnection createURLConnection(String host, int port, String path,
                                                 HostNameVerifier verifier)
        throws AXSecurityException, IOException;

    public void doHandshake(Socket socket, boolean invalidateSession)
        throws AXSecurityException, IOException;

    public SSLInfo getSSLInfo(Socket socket) throws AXSecurityException;
}
