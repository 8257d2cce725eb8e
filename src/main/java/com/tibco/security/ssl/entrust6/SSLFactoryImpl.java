package com.tibco.security.ssl.entrust6;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Identity;
import com.tibco.security.ssl.CertificateVerifier;
import com.tibco.security.ssl.SSLClient;
import com.tibco.security.ssl.SSLFactory;
import com.tibco.security.ssl.SSLServer;
import com.tibco.security.ssl.util.RegisterHandler;

import iaik.protocol.https.HttpsURLStreamHandlerFactory;

import java.io.PrintStream;
import java.net.URL;

/** Entrust implementation class. 
 */
public class SSLFactoryImpl extends SSLFactory
{
    // ciphers supported, as SSLInfo codes
    protected static int[] supportedCipherSuites = 
        { 5, 4, 9, 8, 3, 6, 7,

          102, 101, 100,

          212, 211, 210 };

    /** Creates a server object.
     *  @param signer param to SSLServer
     *  @param v param to SSLServer
     *  @param rcc param to SSLServer
     *  @param ciphers param to SSLServer
     *  @param tracer param to SSLServer
     *  @exception AXSecurityException security exception
     *  @return server-side stub
     */
    public SSLServer createSSLServer(Identity signer, CertificateVerifier v, 
            boolean rcc, int[] ciphers, PrintStream tracer) 
      throws AXSecurityException
    {
        SSLServerImpl ret = new SSLServerImpl();
        ret.init(signer, v, rcc, ciphers, tracer);
        return ret;
    }

    /** Creates a client object.
     *  @param signer param to SSLClient
     *  @param v param to SSLClient
     *  @param ciphers param to SSLClient
     *  @param tracer param to SSLClient
     *  @exception AXSecurityException security exception
     *  @return client-side stub
     */
    public SSLClient createSSLClient(Identity signer, CertificateVerifier v, 
            int[] ciphers, PrintStream tracer) 
      throws AXSecurityException
    {
        SSLClientImpl ret = new SSLClientImpl();
        ret.init(signer, v, ciphers, tracer);
        return ret;
    }

    /** No dynamic iaik cipher suite handling at this time. */
    public int[] getSupportedCipherSuites()
    {
        return supportedCipherSuites;
    }

    /** Check to see if the specified cypher (see SSLInfo) is supported.
     * @param cypher cypher suite value 
     * @return true cypher supported
     */
    public boolean isCipherSuiteSupported(int cypher)
    {
        for (int i = 0; i < supportedCipherSuites.length; i++)
        {
            if (cypher == supportedCipherSuites[i])
            {
                return true;
            }
        }
        return false;
    }

    static boolean m_bIsInitialized = false;

    /**
      * Initializes the java.net.URL https protocol handling when this class
      * is loaded, unless the com.tibco.tibcrypt.httpshandler property is "false".
      */
    static
    {
        String handlerOption = System.getProperty("com.tibco.tibcrypt.httpshandler");

        // Start with a default of true and allow the property to override
        boolean enableHandler = true;

        if (handlerOption != null && handlerOption.equalsIgnoreCase("false"))
            enableHandler = false;

        if (enableHandler)
            init_ProtocolHandler();
    }

    private static void init_ProtocolHandler()
    {
        if (!m_bIsInitialized)
        {
            // register the Entrust https handler
            RegisterHandler.registerHandler(
                "iaik.protocol.https.HttpsURLStreamHandlerFactory");
            RegisterHandler.registerHandler("iaik.protocol");

            //So set the URL to the HttpsURLStreamHandlerFactory
            try
            {
                URL.setURLStreamHandlerFactory(new HttpsURLStreamHandlerFactory());
            }
            catch (Error alreadySet)
            {
                // another component installed the JVM's one factory: https is left
                // to it and to the handler packages registered above
            }

            m_bIsInitialized = true;
        }
    }

}
