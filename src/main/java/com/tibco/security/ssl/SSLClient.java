package com.tibco.security.ssl;

import com.tibco.security.AXSecurityException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;

/** Interface representing generalized SSL client functionality.
 */
public interface SSLClient
{
    /** Creates an SSL socket connected to the specified host and port.
     *  @param host server host name
     *  @param port server port
     *  @return connected socket
     *  @exception AXSecurityException security exception
     *  @exception IOException IO exception
     */
    public Socket createSocket(String host, int port)
      throws AXSecurityException, IOException;

    /** Creates an SSL socket connected to the specified address and port.
     *  @param host server address
     *  @param port server port
     *  @return connected socket
     *  @exception AXSecurityException security exception
     *  @exception IOException IO exception
     */
    public Socket createSocket(InetAddress host, int port)
      throws AXSecurityException, IOException;

    /** Creates an SSL socket connected to the specified host and port, bound to
     *  the specified local address and port.
     *  @param host server host name
     *  @param port server port
     *  @param localAddress local address
     *  @param localPort local port
     *  @return connected socket
     *  @exception AXSecurityException security exception
     *  @exception IOException IO exception
     */
    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort)
      throws AXSecurityException, IOException;

    /** Creates an SSL socket connected to the specified address and port, bound to
     *  the specified local address and port.
     *  @param host server address
     *  @param port server port
     *  @param localAddress local address
     *  @param localPort local port
     *  @return connected socket
     *  @exception AXSecurityException security exception
     *  @exception IOException IO exception
     */
    public Socket createSocket(InetAddress host, int port, InetAddress localAddress, int localPort)
      throws AXSecurityException, IOException;

    /** Layers SSL over an existing socket.
     *  @param socket connected socket
     *  @return SSL socket over the given socket
     *  @exception AXSecurityException security exception
     *  @exception IOException IO exception
     */
    public Socket createSocket(Socket socket)
      throws AXSecurityException, IOException;

    /** Creates an https connection to the specified host.
     *  @param host server host name
     *  @param verifier host name verifier
     *  @return URL connection
     *  @exception AXSecurityException security exception
     *  @exception IOException IO exception
     */
    public HttpURLConnection createURLConnection(String host, HostNameVerifier verifier)
      throws AXSecurityException, IOException;

    /** Creates an https connection to the specified address.
     *  @param host server address
     *  @param verifier host name verifier
     *  @return URL connection
     *  @exception AXSecurityException security exception
     *  @exception IOException IO exception
     */
    public HttpURLConnection createURLConnection(InetAddress host, HostNameVerifier verifier)
      throws AXSecurityException, IOException;

    /** Creates an https connection to the specified host and port.
     *  @param host server host name
     *  @param port server port
     *  @param verifier host name verifier
     *  @return URL connection
     *  @exception AXSecurityException security exception
     *  @exception IOException IO exception
     */
    public HttpURLConnection createURLConnection(String host, int port, HostNameVerifier verifier)
      throws AXSecurityException, IOException;

    /** Creates an https connection to the specified address and port.
     *  @param host server address
     *  @param port server port
     *  @param verifier host name verifier
     *  @return URL connection
     *  @exception AXSecurityException security exception
     *  @exception IOException IO exception
     */
    public HttpURLConnection createURLConnection(InetAddress host, int port, HostNameVerifier verifier)
      throws AXSecurityException, IOException;

    /** Creates an https connection to the specified path on a host and port.
     *  @param host server host name
     *  @param port server port
     *  @param path path on the server
     *  @param verifier host name verifier
     *  @return URL connection
     *  @exception AXSecurityException security exception
     *  @exception IOException IO exception
     */
    public HttpURLConnection createURLConnection(String host, int port, String path,
                                                 HostNameVerifier verifier)
      throws AXSecurityException, IOException;

    /** Performs an SSL handshake on the socket.
     *  @param socket socket returned by createSocket()
     *  @param invalidateSession whether the current session is invalidated first
     *  @exception AXSecurityException security exception
     *  @exception IOException IO exception
     */
    public void doHandshake(Socket socket, boolean invalidateSession)
      throws AXSecurityException, IOException;

    /** Obtains server SSL authentication information.
     *  @param socket socket returned by createSocket()
     *  @return SSLInfo
     *  @exception AXSecurityException security exception
     */
    public SSLInfo getSSLInfo(Socket socket)
      throws AXSecurityException;
}
