package com.tibco.security.ssl;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Identity;

import java.io.PrintStream;

/**
 * Creates SSL clients and servers for the vendor the library was initialized with.
 * The factory is obtained with {@link #getInstance()} after
 * {@link com.tibco.security.TIBCOSecurity#init(String)}.
 */
public abstract class SSLFactory
{
    private static SSLFactory singleton = null;

    /**
     * Selects the vendor's SSL implementation: vendor "j2se" uses package ssl.jsse,
     * vendor "entrust61" package ssl.entrust6, any other name the package of that name.
     *
     * @param vendorName the name of the security vendor
     * @exception AXSecurityException if the implementation could not be loaded
     */
    public static void init(String vendorName)
        throws AXSecurityException
    {
        if (vendorName == null) {
            throw new AXSecurityException("null vendor specified in init()");
        }
        String pkg = vendorName.equals("j2se") ? "jsse"
            : vendorName.equals("entrust61") ? "entrust6" : vendorName;
        try {
            singleton = (SSLFactory)Class.forName("com.tibco.security.ssl." +
                                                  pkg + ".SSLFactoryImpl").newInstance();
        } catch (Exception | LinkageError e) {
            throw new AXSecurityException("Cannot initialize SSL vendor " + vendorName +
                                          ": " + e);
        }
    }

    /**
     * Get the selected SSLFactory.
     *
     * @exception AXSecurityException if the SSL module has not been initialized yet
     */
    public static SSLFactory getInstance()
        throws AXSecurityException
    {
        if (singleton == null) {
            throw new AXSecurityException("error: SSL module of the security library " +
                                          "not initialized");
        }
        return singleton;
    }

    public abstract SSLServer createSSLServer(Identity identity,
                                              CertificateVerifier verifier,
                                              boolean clientAuthentication,
                                              int[] cipherSuites,
                                              PrintStream tracer)
        throws AXSecurityException;

    public abstract SSLClient createSSLClient(Identity identity,
                                              CertificateVerifier verifier,
                                              int[] cipherSuites,
                                              PrintStream tracer)
        throws AXSecurityException;

    /** Returns the cipher ids the implementation supports. */
    public abstract int[] getSupportedCipherSuites();

    public abstract boolean isCipherSuiteSupported(int cipherSuite);
}
