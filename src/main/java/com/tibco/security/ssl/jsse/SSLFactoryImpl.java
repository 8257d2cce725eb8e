package com.tibco.security.ssl.jsse;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Identity;
import com.tibco.security.IdentityFactory;
import com.tibco.security.ssl.CertificateVerifier;
import com.tibco.security.ssl.SSLClient;
import com.tibco.security.ssl.SSLFactory;
import com.tibco.security.ssl.SSLServer;
import com.tibco.security.ssl.util.RegisterHandler;

import java.io.PrintStream;

public class SSLFactoryImpl extends SSLFactory 
{
	static boolean m_bIsInitialized = false;

    static {
		System.setProperty("com.sun.net.ssl.dhKeyExchangeFix", "true");      
		
		// The HTTPS URL protocol handler is registered by default; setting
		// this property to "false" turns that off.
		String handlerOption = System.getProperty("com.tibco.tibcrypt.httpshandler");
		if ((handlerOption==null) || !handlerOption.equalsIgnoreCase("false")) {
			init_ProtocolHandler();
		}
	}
    
	private static void init_ProtocolHandler()
	{
	    if (!m_bIsInitialized) {
	    	RegisterHandler.registerHandler("com.sun.net.ssl.internal.www.protocol");
		}
	}    
    
    static final int[] supportedCipherSuites = {
        5,
        4,
        9,
        8,
        3,
        102,
        101,
        100
    };
    
    /**
     * Creates a new <code>SSLFactory</code> object.
     *
     */
    public SSLFactoryImpl() 
    {
    }

    /**
     * This creates a new platform defined instance of the
     * <code>SSLServer</code> interface.
     *
     * @param identity Identity used for peer authentication.
     * @param verifier Certificate Verifier.
     * @param clientAuthentication If <code>true</code> the server will
     * require client authentication.
     * @param cipherSuites Cipher suites allowed the server.
     * If <code>null</code> default cipher suites will be used.
     * @param tracer where to print verbose trace. May be
     * <code>null</code> if no output is desired.
     *
     * @see SSLFactory
     * @see SSLServer
     * @see CertificateVerifier
     * @see com.tibco.security.IdentityFactory
     * @see Identity
     *
     * @return A new <code>SSLServer</code> instance.
     *
     * @throws AXSecurityException If an error occurs.
     */
    public SSLServer createSSLServer(Identity identity,
                                     CertificateVerifier verifier,
                                     boolean clientAuthentication,
                                     int[] cipherSuites,
                                     PrintStream tracer)
        throws AXSecurityException
    {
        
        SSLServerImpl server = new SSLServerImpl();

        server.init(identity, verifier, clientAuthentication, cipherSuites, tracer);

        return server;
    }

    /**
     * This creates a new platform defined instance of the
     * <code>SSLClient</code> interface.
     *
     * @param identity Identity used for peer authentication.
     * @param verifier Certificate Verifier.
     * @param cipherSuites Cipher suites allowed the client.
     * If <code>null</code> default cipher suites will be used.
     * @param tracer where to print verbose trace. May be
     * <code>null</code> if no output is desired.
     *
     * @see SSLFactory
     * @see SSLClient
     * @see CertificateVerifier
     * @see com.tibco.security.IdentityFactory
     * @see Identity
     *
     * @return A new <code>SSLClient</code> instance.
     *
     * @throws AXSecurityException If an error occurs.
     */
    public SSLClient createSSLClient(Identity identity,
                                     CertificateVerifier verifier,
                                     int[] cipherSuites,
                                     PrintStream tracer)
        throws AXSecurityException
    {
        
        SSLClientImpl client = new SSLClientImpl();
        if (identity == null) {
            identity = IdentityFactory.createIdentity();
        }
        client.init(identity, verifier, cipherSuites, tracer);

        return client;
    }

    /**
     * The cipher suites that are supported by this platform.
     * @return an array of supported cipher suites
     */
    public int[] getSupportedCipherSuites()
    {
        return supportedCipherSuites;
    }

    /**
     * Indicator of whether or not a particular cipher suite is supported
     * by this platform.
     * @param cipherSuite The ciphersuite to check for support
     * @return true if cipherSuite is supported, false otherwise
     */
    public boolean isCipherSuiteSupported(int cipherSuite)
    {
        for (int i=0; i < supportedCipherSuites.length; i++) {
            if (cipherSuite == supportedCipherSuites[i]) {
                return true;
            }
        }
        return false;
    }

}
