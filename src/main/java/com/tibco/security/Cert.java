package com.tibco.security;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.security.Principal;
import java.security.cert.X509Certificate;

/**
 * This is an object that provides a convenient abstraction of an X.509
 * digital certificate.
 */

public interface Cert extends Serializable {
    /**
     * Initialize the certificate from an input stream.
     *
     * @param in the InputStream.
     * @exception AXSecurityException if the certificate could not be initialized
     * @exception IOException         if the data could not be read from the input stream.
     */

    public void init(InputStream in) throws IOException,
            AXSecurityException;

    /**
     * Initialize the certificate from an X509Certificate.
     *
     * @param cert the java.security.cert.X509Certificate.
     * @exception AXSecurityException if the certificate could not be initialized
     */

    public void init(X509Certificate cert) throws AXSecurityException;

    /**
     * Initialize the certificate using an object that represents a
     * certificate in OpenSSL DER format.
     *
     * <p>If you do not understand what this means, then you should never need
     * this method.
     *
     * @param derCert object that encapsulates the certificate.
     * @exception AXSecurityException
     *                if an error occurs.
     */

    public void init(Object derCert) throws AXSecurityException;

    /**
     * Retrieve the X509Certificate instance that represents this certificate.
     */

    public X509Certificate getCertificate() throws AXSecurityException;

    /**
     * Retrieves the certificate contents as an object that represents the
     * pointer to a structure in OpenSSL.
     *
     * <p>If you do not understand what this means, then you should never need
     * this method.
     *
     * @return an object that represents a pointer to a X509 structure.
     */

    public Object getContents() throws AXSecurityException;

    /**
     * Get the issuer distinguished name in the certificate.
     */

    public Principal getIssuerDN();

    /**
     * Get the subject distinguished name in the certificate.
     */

    public Principal getSubjectDN();

    /**
     * Compute a composite fingerprint from the certificate.
     */

    public byte[] getFingerprint();

    /**
     * Get the specified RDN from the subject DN of this certificate.
     *
     * @param rdn The RDN to get, e.g. OU, O, ST, C, L, CN.
     */

    public String getRDNFromSubject(String rdn)
            throws AXSecurityException;

    /**
     * Get the X509V3 encoding of the certificate.  This method can be used to
     * reliably compare if two com.tibco.security.Cert objects encapsulate the
     * same certificate.
     */

    public byte[] getEncoded()
            throws AXSecurityException;

    /**
     * Test if this certificate is equal to another object.
     *
     * <p> If the other object is not a com.tibco.security.Cert then return false.
     * Else, return true if the object's composite fingerprints match.
     *
     * @param other the other object.
     */

    public boolean equals(Object other);

}
