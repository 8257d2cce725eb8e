package com.tibco.security;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;

/**
 * These are trusted certificates, generally a container
 * for a list of other certificates
 *
 */

public interface TrustedCerts {
    /**
     * <p>Initializes the trusted certs from a stream.</p>
     *
     * @param stream the stream to initialize the trusted certs from
     * @param certFormat The format of the certificate file, e.g.
     * "PKCS7" or "NETSCAPE".
     *
     * @throws IOException if there is a problem reading from the stream
     * @throws AXSecurityException if there is a problem initializing
     *
     */
    public void init(InputStream stream, String certFormat)
        throws IOException, AXSecurityException;


    /**
     * <p>Initializes the trusted certs from a list.</p>
     *
     * @param list X509 certificates
     *
     * @throws AXSecurityException if there is a problem initializing
     */
    public void init(Cert[] list) throws AXSecurityException;


    /**
     * <p>Writes the trusted certs into a stream in the given format.</p>
     *
     * @param stream the stream to write the trusted certs to
     * @param certFormat the outputted cert file format
     *
     * @throws IOException if there is a problem writing the outputstream
     * @throws AXSecurityException if there is a problem writing the trusted
     *     certs into this vendor's proprietary format
     */
    public void write(OutputStream stream,
                      String certFormat)
        throws IOException, AXSecurityException;


    /**
     * <p>Writes the trusted certs into a stream as an
     * ASN1-encoded PKCS #7 blob.</p>
     *
     * @param  stream the stream to write the trusted certs to
     *
     * @throws IOException if there is a problem during writing
     *     certificates out
     * @throws AXSecurityException if there is a problem reading from
     *     this vendor's trusted certificate format
     */
    public void toPKCS7(OutputStream stream)
        throws IOException, AXSecurityException;


    /**
     * <p>Adds a certificate to the list of trusted certs.</p>
     *
     * @param cert the new certificate to add
     *
     * @throws AXSecurityException if there is a problem adding the
     *     cert
     */
    public void addCertificate(Cert cert)  throws AXSecurityException;

    /**
     * <p>Removes a certificate from the list of trusted certs.</p>
     *
     * @param cert the certificate to remove
     *
     * @throws AXSecurityException if there is a problem removing the
     *     cert
     */
    public void removeCertificate(Cert cert) throws AXSecurityException;

    /**
     * <p>Removes all certificates matching a key from the list of
     * trusted certs.</p>
     *
     * @param key the cert key indexing the subset of certs to be removed
     *
     * @throws AXSecurityException if there is a problem removing the certs
     */
    public void removeCertificate(String key) throws AXSecurityException;

    /**
     * <p>Returns the certificates within these trusted certs.</p>
     *
     * @return an array of Cert objects that are contained by
     *     these trusted certs
     */
    public Cert[] getCertificateList();


    /**
     * <p>Gets the certificate that may be associated to a private key.</p>
     *
     * @param key The key to select the certificate by.
     * @return The certificate that matches the key.
     *
     * @throws AXSecurityException if there is a problem dereferencing
     *     a cert
     */
    public Cert getUserCertificate(String key) throws AXSecurityException;


    /**
     * <p>An iterator call on a multiplicity of certificates
     * indexed by the key.</p>
     *
     * @param key a key retrieving for the certificates, or null
     *
     * @return an iterator of Cert objects
     *
     * @throws AXSecurityException if there is a problem enumerating
     *     the certificates
     */
    public Iterator getCertificates(String key)
        throws AXSecurityException;


    /**
     * Frees any allocated resources. Subsequent method calls on this
     * object will be invalid and can throw undefined exceptions.
     */
    public void dispose();
}
