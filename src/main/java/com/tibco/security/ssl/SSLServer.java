package com.tibco.security.ssl;

import com.tibco.security.AXSecurityException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/** Interface representing generalized SSL server functionality. 
 */
public interface SSLServer 
{
    /** Creates an SSL server socket with specified port and a default
     *  backlog.
     *  @param port server port
     *  @return configured server socket
     *  @exception AXSecurityException security exception
     *  @exception IOException IO exception
     */
    public ServerSocket createServerSocket(int port)
      throws AXSecurityException, IOException;

    /** Creates an SSL server socket with specified port and backlog.
     *  @param port server port
     *  @param backlog maximum length of the queue of incoming connections
     *  @return configured server socket
     *  @exception AXSecurityException security exception
     * @exception IOException IO exception
     */
    public ServerSocket createServerSocket(int port, int backlog)
      throws AXSecurityException, IOException;

    /** Creates an SSL server socket with specified port, backlog, and local address.
     *  @param port server port
     *  @param backlog maximum length of the queue of incoming connections
     *  @param bindAddr local address
     *  @return configured server socket
     *  @exception AXSecurityException security exception
     * @exception IOException IO exception
     */
    public ServerSocket createServerSocket(int port, int backlog,
                                    InetAddress bindAddr)
      throws AXSecurityException, IOException;

    /** The method to accept a socket on behalf of an AxIS2 HttpServerImpl.
     *  This method may need to perform special SSL preprocessing.
     *  @param ssocket server socket returned by createServerSocket()
     *  @return socket accepted socket
     *  @exception AXSecurityException security exception
     * @exception IOException IO exception
     */
    public Socket accept(ServerSocket ssocket)
      throws AXSecurityException, IOException;

    /** Performs post-accept() processing. This method exists for classes where
     *  authentication and TLS negotiation do not actually take place upon accept().
     *  @param socket socket returned by accept()
     *  @exception AXSecurityException security exception
     * @exception IOException IO exception
     */
    public void postAccept(Socket socket)
      throws AXSecurityException, IOException;

    /** Obtains client SSL authentication information.
     *  @param socket socket over which SSL auth is performed. This is a socket
     *  returned from the accept() of the corresponding SSLServerSocket which is
     *  in the same state of handshake. I.e. the method will return SSLInfo
     *  if the handshake has ended, and returns null if it has not yet started. In
     *  between is undefined.
     *  @return SSLInfo
     * @exception AXSecurityException security exception
     */
    public SSLInfo getSSLInfo(Socket socket)
      throws AXSecurityException;

}
