/*
 * Builds client-side SSL connections on top of one iaik SSLClientContext. init must run first: it
 * creates the context, adds the client credentials when the identity has a usable key, enables the
 * cipher suites and installs an EntrustVerifier in client mode. Every createSocket and
 * createURLConnection call then passes that shared context. The URL variants go through
 * getURLConnection, which also attaches the caller's host name verifier, and doHandshake and
 * getSSLInfo act on sockets made this way.
 */
package com.tibco.security.ssl.entrust6;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Cert;
import com.tibco.security.CertUtils;
import com.tibco.security.Identity;
import com.tibco.security.PK;
import com.tibco.security.ssl.CertificateVerifier;
import com.tibco.security.ssl.HostNameVerifier;
import com.tibco.security.ssl.SSLClient;
import com.tibco.security.ssl.SSLInfo;
import com.tibco.security.ssl.jsse.JSSEHostNameVerifierImpl;

import iaik.protocol.https.HttpsURLConnection;
import iaik.security.ssl.SSLClientContext;
import iaik.security.ssl.SSLSocket;

import java.io.IOException;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.PrivateKey;

/** Entrust 6.0 client implementation.
 */
public class SSLClientImpl implements SSLClient
{
    /**
     * init creates this context and every socket and connection this object makes shares it; it is
     * null until init has run.
     */
    SSLClientContext sc;         // client SSL context, used to create sockets
    Identity identity = null;

    protected SSLClientImpl()
    {
    }

    /** Obtains URL Connection; set SSL context and host name verifier on connection.
     */
    protected HttpURLConnection getURLConnection(URL url, HostNameVerifier nameVerifier)
      throws IOException
    {
        // The cast needs the https handler to return an iaik HttpsURLConnection, such as the one
        // from the factory installed by SSLFactoryImpl's static block; a connection from another
        // handler fails the cast.
        HttpsURLConnection ret = (HttpsURLConnection) url.openConnection();
        ret.setSSLContext(sc);
        ret.setHostnameVerifier(new JSSEHostNameVerifierImpl(nameVerifier, ret));
        return ret;
    }

    /** Initialization; constructs SSLClientContext.
     */
    public void init(Identity myself, CertificateVerifier verifier,
            int ciphers[], PrintStream tracer)
      throws AXSecurityException
    {
        // save self identity
        identity = myself;

        sc = new SSLClientContext();

        // Credentials are added only when an identity is given, isEmpty finds a key and an SSL
        // signing identity exists; otherwise the context carries no client certificate.
        if (identity != null && !isEmpty(identity))
        {
            Cert[] signingChain = identity.getSigningCertChain();
            if (identity.getSSLSigningIdentity() != null)
            {
                // The signing chain is paired with the SSL signing identity, cast to PrivateKey.
                sc.addClientCredentials(
                    CertUtils.convertCertificateList(signingChain),
                    (PrivateKey) identity.getSSLSigningIdentity());
            }
        }

        // A null list enables all thirteen codes of SSLFactoryImpl.supportedCipherSuites.
        if (ciphers == null)
        {
            // default to all supported suites
            ciphers = SSLFactoryImpl.supportedCipherSuites;
        }

        // An unknown code throws here, so init stops before the verifier or the debug stream is
        // set.
        sc.setEnabledCipherSuites(EntrustUtil.convertCiphers(ciphers));

        // With isClient set to true, the verifier checks the server's chain whenever it does not
        // defer to the default verification.
        sc.setChainVerifier(new EntrustVerifier(verifier, tracer, true));

        if (tracer != null)
        {
            sc.setDebugStream(tracer);
        }
    }

    // true if there is no signing key and the encryption key cannot be obtained
    protected boolean isEmpty(Identity id)
    {
        PK p = null;
        try
        {
            p = id.getSigningKey();
        }
        catch (AXSecurityException ignore) {}

        // Returns true only when the signing key is null or unavailable and getEncryptionKey also
        // throws; for example, a present signing key returns false at once, and an encryption key
        // lookup that returns without throwing also gives false.
        if (p == null)
        {
            try
            {
                id.getEncryptionKey();
            }
            catch (AXSecurityException ignore)
            {
                return true;
            }
        }
        return false;
    }

    // Client socket calls; these calls are very direct
    public Socket createSocket(String host, int port)
      throws AXSecurityException, IOException, UnknownHostException
    {
        return new SSLSocket(host, port, sc);
    }

    public Socket createSocket(InetAddress address, int port)
      throws AXSecurityException, IOException
    {
        return new SSLSocket(address, port, sc);
    }

    public Socket createSocket(String host, int port,
            InetAddress clientAddress, int clientPort)
      throws AXSecurityException, IOException, UnknownHostException
    {
        return new SSLSocket(host, port, clientAddress, clientPort, sc);
    }

    public Socket createSocket(InetAddress host, int port,
            InetAddress clientAddress, int clientPort)
      throws AXSecurityException, IOException
    {
        return new SSLSocket(host, port, clientAddress, clientPort, sc);
    }

    public Socket createSocket(Socket socket)
      throws AXSecurityException, IOException
    {
        return new SSLSocket(socket, sc);
    }

    public HttpURLConnection createURLConnection(String host,
            HostNameVerifier nameVerifier)
      throws AXSecurityException, IOException
    {
        // Only a scheme and a host are built, so the connection uses the handler's default port.
        return getURLConnection(new URL("https://" + host), nameVerifier);
    }

    public HttpURLConnection createURLConnection(InetAddress host,
            HostNameVerifier nameVerifier)
      throws AXSecurityException, IOException
    {
        return getURLConnection(new URL("https://" + host.getHostAddress()), nameVerifier);
    }

    public HttpURLConnection createURLConnection(String host, int port,
            HostNameVerifier nameVerifier)
      throws AXSecurityException, IOException
    {
        return getURLConnection(new URL("https://" + host + ":" + port), nameVerifier);
    }

    public HttpURLConnection createURLConnection(InetAddress host, int port,
            HostNameVerifier nameVerifier)
      throws AXSecurityException, IOException
    {
        return getURLConnection(new URL("https://" +
            host.getHostAddress() + ":" + port), nameVerifier);
    }

    public HttpURLConnection createURLConnection(String host, int port, String file,
            HostNameVerifier nameVerifier)
      throws AXSecurityException, IOException
    {
        return getURLConnection(new URL("https://" + host + ":" + port + "/" + file), nameVerifier);
    }

    /** Acting on behalf of an Entrust socket, performs an SSL handshake. This is used
     *  to perform SSL renegotiations.
     * @param socket Entrust socket
     * @param newSession invalidate the current session before renegotiating
     */
    public void doHandshake(Socket socket, boolean newSession)
      throws AXSecurityException, IOException
    {
        if (!(socket instanceof SSLSocket))
        {
            throw new AXSecurityException("socket must be an Entrust SSL socket!");
        }

        SSLSocket esock = (SSLSocket) socket;

        // Invalidating the session first keeps the renegotiation from resuming the current
        // session.
        if (newSession)
        {
            // invalidate the session
            esock.getSession().invalidate();
        }

        // causes a re-negotiation
        esock.renegotiate();
    }

    /** Obtains client SSL authentication information.
     *  @param socket assumes an Entrust socket
     *  @exception AXSecurityException security exception
     */
    public SSLInfo getSSLInfo(Socket socket)
      throws AXSecurityException
    {
        return EntrustUtil.getSSLInfo(socket);
    }
}
