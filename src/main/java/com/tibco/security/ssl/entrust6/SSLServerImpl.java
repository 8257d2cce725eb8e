package com.tibco.security.ssl.entrust6;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Cert;
import com.tibco.security.CertUtils;
import com.tibco.security.Identity;
import com.tibco.security.PK;
import com.tibco.security.ssl.CertificateVerifier;
import com.tibco.security.ssl.SSLInfo;
import com.tibco.security.ssl.SSLServer;

import iaik.security.ssl.KeyAndCert;
import iaik.security.ssl.SSLServerContext;
import iaik.security.ssl.SSLServerSocket;

import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/** Implementation of SSLServer for Entrust.
 */
public class SSLServerImpl implements SSLServer
{
    SSLServerContext sc;        // context (needed to create any sockets)
    Identity identity;          // initial identity

    //*****************************************************************************
    // any ciphers which require signing capability are used only if a signing
    // identity is supplied. Values are SSLInfo codes.
 
    // RSA key exchange suites, without the EXPORT ciphers
    protected static int[] rsaCipherSuites = 
        { 5, 4, 9, 8 };

    protected static int[] rsaCipherSuitesWithSigning =
        { 5, 4, 9, 8,

          // DHE_RSA suites
          212, 211 };

    protected static int[] dsaCipherSuites = 
        { 102, 101 };

    //*****************************************************************************

    protected SSLServerImpl()
    {
    }

    /** Initialization; constructs SSLServerContext.
     */
    public void init(Identity identity, CertificateVerifier cv, boolean requireClientAuth,
            int ciphers[], PrintStream tracer)
      throws AXSecurityException
    {
        KeyAndCert kac;
        this.identity = identity;

        sc = new SSLServerContext();

        // get cert/keys
        Cert[] encryptionChain = null;
        Cert[] signingChain = null;

        PK encryptionKey = null;
        PK signingKey = null;

        try
        {
            encryptionChain = identity.getEncryptionCertChain();
            encryptionKey   = identity.getEncryptionKey();
        }
        catch (AXSecurityException ignore)
        {
        }

        try
        {
            signingChain  = identity.getSigningCertChain();
            signingKey = identity.getSigningKey();
        }
        catch (AXSecurityException ignore)
        {
        }

        // set when the signing key is a DSA key
        boolean isDSA = false;

        if (encryptionKey != null)
        {
            if (tracer != null)
            {
                tracer.println("setting encryption key");
            }

            kac = new KeyAndCert(CertUtils.convertCertificateList(encryptionChain),
                    encryptionKey.getPrivateKey());

            // enable this key for encryption
            sc.addServerCredentials(kac, 257);
        }

        if (signingKey != null)
        {
            if (tracer != null)
            {
                tracer.println("setting signing key");
            }

            // the key algorithm of the signing cert decides between DSA and RSA keying
            String alg = signingChain[0].getCertificate().getPublicKey().getAlgorithm();
            isDSA = (alg.toUpperCase().indexOf("DSA") != -1);

            if (isDSA)
            {
                // implied DSS keying only
                sc.addServerCredentials(
                    CertUtils.convertCertificateList(signingChain),
                    signingKey.getPrivateKey());
            }
            else
            {
                // implied RSA keying only
                kac = new KeyAndCert(CertUtils.convertCertificateList(signingChain),
                        signingKey.getPrivateKey());

                // enable this key for signing
                sc.addServerCredentials(kac, 1);
            }
        }

        // set client auth flag
        sc.setRequestClientCertificate(requireClientAuth);

        if (ciphers == null)
        {
            if (isDSA)
            {
                // must use DSA ciphers while we have DSA key

                ciphers = dsaCipherSuites;

                if (tracer != null)
                {
                    tracer.println("selecting DSA cipher suites");
                }
            }
            else if (signingKey != null)
            {
                // the signing key is an RSA key, so the DHE_RSA suites can be added

                ciphers = rsaCipherSuitesWithSigning;

                if (tracer != null)
                {
                    tracer.println("selecting RSA cipher suites (incl. DHE)");
                }
            }
            else
            {
                ciphers = rsaCipherSuites; // just the RSA which can be enabled

                if (tracer != null)
                {
                    tracer.println("selecting RSA cipher suites");
                }
            }
        }

        // set cipher suites; throws AXSecurityException if invalid
        sc.setEnabledCipherSuites(EntrustUtil.convertCiphers(ciphers));

        if (requireClientAuth)
        {
            sc.setChainVerifier(new EntrustVerifier(cv, tracer, false));
        }

        if (tracer != null)
        {
            sc.setDebugStream(tracer);
        }
    }

    public ServerSocket createServerSocket(int port)
      throws AXSecurityException, IOException
    {
        return new SSLServerSocket(port, sc);
    }

    public ServerSocket createServerSocket(int port, int backlog)
      throws AXSecurityException, IOException
    {
        return new SSLServerSocket(port, backlog, sc);
    }

    public ServerSocket createServerSocket(int port, int backlog, InetAddress bindAddr)
      throws AXSecurityException, IOException
    {
        return new SSLServerSocket(port, backlog, bindAddr, sc);
    }

    public Socket accept(ServerSocket ssocket)
      throws AXSecurityException, IOException
    {
        return ssocket.accept();
    }

    /** Does nothing for the Entrust SSLServerSocket.
     */
    public void postAccept(Socket socket)
      throws AXSecurityException, IOException
    {
        return;
    }

    /** Obtains client SSL authentication information.
     *  @param socket assumes an Entrust SSLSocket
     *  @exception AXSecurityException security exception
     */
    public SSLInfo getSSLInfo(Socket socket)
      throws AXSecurityException
    {
        return EntrustUtil.getSSLInfo(socket);
    }



}
