package com.tibco.security;

import com.tibco.security.impl.SecurityVendor;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.X509Certificate;

/**
 * CertFactory provides the function of obtaining a Cert object using APIs.
 *
 * @see com.tibco.security.Cert
 */
public final class CertFactory {
    /**
     * Set on the first createCert call and shared by all later calls.
     */
    private static SecurityVendor vendor = null;

    /**
     * Construct a Cert Object that represents the certificate contained in
     * the specified input stream.
     *
     * @param in
     *            an InputStream.
     * @return The Cert corresponding to this certificate data.
     * @exception AXSecurityException
     *                if the certificate could not be initialized.
     * @exception IOException
     *                if the data could not be read from the InputStream.
     */
    public static synchronized Cert createCert(InputStream in)
            throws IOException, AXSecurityException {
        // The class lock held by these synchronized methods also covers the lazy vendor lookup, so
        // the vendor is set once. Unlike CSR.getInstance, no initialization check is made.
        initVendor();
        // Each call allocates a new Cert. If init throws, that Cert is never returned.
        Cert cert = vendor.allocateCert();
        cert.init(in);
        return cert;
    }

    /**
     * Construct a Cert Object that represents an X.509 certificate.
     *
     * @param cert
     *            a java.security.cert.X509Certificate.
     * @return The Cert corresponding to this certificate data.
     * @exception AXSecurityException
     *                if the certificate could not be initialized.
     */
    public static synchronized Cert createCert(X509Certificate cert)
            throws AXSecurityException {
        initVendor();
        Cert c = vendor.allocateCert();
        c.init(cert);
        return c;
    }


    /**
     * Construct a Cert Object from OpenSSL's representation of a certificate.
     *
     * @param objDerCert
     *            an object that represents the OpenSSL representation of the
     *            certificate.
     * @return The Cert corresponding to this certificate data.
     * @exception AXSecurityException
     *                if an error occurs.
     */
    public static synchronized Cert createCert(Object objDerCert)
            throws AXSecurityException {
        initVendor();
        Cert c = vendor.allocateCert();
        c.init(objDerCert);
        return c;
    }

    /**
     * Called only from the synchronized createCert methods and relies on their lock.
     */
    private static void initVendor() {
        if (vendor == null) {
            vendor = SecurityVendor.getInstance();
        }
    }
}
