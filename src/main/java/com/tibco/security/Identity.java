package com.tibco.security;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;

/**
 * This interface describes an identity. An <code>Identity</code> object
 * encapsulates the user ID and credentials. Currently, this consists of a
 * private key and corresponding certificate for both signing and encryption
 * key pairs.
 *
 */
public interface Identity {

    /**
     * <p>Alias signifying export as DER-encoded binary X509 certificate.</p>
     */
    public static final int EXPORT_FORMAT_DER_ENCODED_BINARY_X_509 = 1;


    /**
     * <p>Alias signifying the export as PEM-encoded X509 certificate.</p>
     */
    public static final int EXPORT_FORMAT_BASE64_ENCODED_X_509 = 2;


    /**
     * <p>Alias signifying export as PKCS#7 certificate chain.</p>
     */
    public static final int EXPORT_FORMAT_PKCS_7 = 3;


    /**
     * <p>Alias signifying the export as PKCS #7 certificate chain
     * with all certificates in the path.</p>
     */
    public static final int EXPORT_FORMAT_PKCS_7_WITH_ALL_CERTS_IN_PATH = 4;


    /**
     * <p>Alias signifying export as a password-protected PKCS #12 file.</p>
     */
    public static final int EXPORT_FORMAT_PKCS_12 = 5;


    /**
     * <p>Alias signifying export as a password-protected PKCS #12 file
     * with all certificates in the path.</p>
     */
    public static final int EXPORT_FORMAT_PKCS_12_WITH_ALL_CERTS_IN_PATH = 6;


    /**
     * <p>Alias signifying that the identity should be exported as
     * an entrust profile file. </p>
     */
    public static final int EXPORT_FORMAT_ENTRUST_PROFILE = 7;


    /**
     * <p>Initializes the identity from a stream.</p>
     * <p>Its a good idea to always call dispose() on your identity
     * when you are done using it.</p>
     *
     * @param stream the input stream from which the identity will be read
     * @param type a provider-known type of identity material being read
     * @param password the password to access the key
     *
     * @throws IOException if there is a problem reading from the stream
     * @throws AXSecurityException if there is a problem in the identity data
     */
    public void init(InputStream stream, String type, char[] password)
        throws IOException, AXSecurityException;


    /**
     * <p>Initializes the identity from a key store.</p>
     * <p>One password is used for all contents of the key store.
     * Its a good idea to always call dispose() on your identity
     * when you are done using it.</p>
     *
     * @param keyStore the key store to read the identity from.
     * @param password the password to be used to access the contents
     *                 of the keyStore
     *
     * @throws AXSecurityException if there is a problem reading from the key
     *                             store
     */
    public void init(KeyStore keyStore, char[] password)
        throws AXSecurityException;


    /**
     * <p>Initializes the Identity given the password-protected keys
     * and certificates.</p>
     *
     * @param signingPk the signing private key
     * @param password the password to protect the keys
     * @param chain certificate trust chain.
     * @param alias the key name used to adress the data
     *
     * @throws AXSecurityException if there is a problem initializing
     */
    public void init(PK signingPk, char[] password, Cert[] chain, String alias)
        throws AXSecurityException;


    /**
     * <p>Exports the identity and any attendent credentials.</p>
     *
     * @param format the outputted format of the data
     * @param password the password to protect the exported data
     *
     * @throws AXSecurityException if there is a problem exporting
     *
     * @return byte[] the data representing the identity
     */
    public byte[] export(int format, char[] password)
        throws AXSecurityException;


    /**
     * <p>Exports the identity and any attendent credentials
     * to a stream.</p>
     *
     * @param stream the outputted stream
     * @param format the outputted format of the data
     * @param password the password to protect the exported data
     *
     * @throws AXSecurityException if there is a problem exporting
     */
    public void export(OutputStream stream, int format, char[] password)
        throws AXSecurityException;


    /**
     * <p>Returns this identity's type. </p>
     * <p>The type is returned in the form
     * of a string, describing the identity type.</p>
     *
     * @return the identity type
     */
    public String getType();


    /**
     * <p>Returns the private signing key that backs this identity.</p>
     *
     * @throws AXSecurityException if there is a problem getting the PK
     *
     * @return this identity's private signing key
     */
    public PK getSigningKey()
        throws AXSecurityException;


    /**
     * <p>Returns the private encryption key that backs this identity.</p>
     *
     * @throws AXSecurityException if there is a problem getting the PK
     *
     * @return this identity's private encryption key
     */
    public PK getEncryptionKey()
        throws AXSecurityException;


    /**
     * <p>Returns the signing certificate that this identity is
     * bound to.</p>
     *
     * @throws AXSecurityException if there is a problem getting the cert
     *
     * @return this identity's signing certificate
     */
    public Cert getSigningCertificate()
        throws AXSecurityException;


    /**
     * <p>Returns the encryption certificate that this identity is
     * bound to.</p>
     *
     * @throws AXSecurityException if there is a problem getting the cert
     *
     * @return this identity's encryption certificate
     */
    public Cert getEncryptionCertificate()
        throws AXSecurityException;


    /**
     * <p>Returns the signing certificate trust chain.</p>
     *
     * @throws AXSecurityException if there is a problem getting the certs
     *
     * @return the signing certificate trust chain
     */
    public Cert[] getSigningCertChain()
        throws AXSecurityException;


    /**
     * <p>Returns the encryption certificate trust chain.</p>
     *
     * @throws AXSecurityException if there is a problem getting the certs
     *
     * @return the encryption certificate trust chain
     */
    public Cert[] getEncryptionCertChain()
        throws AXSecurityException;


    /**
     * <p>Gets the password to access the signing credentials
     * for this identity.</p>
     *
     * @return the signing password
     */
    public char[] getPassword();


    /**
     * <p>Returns the ssl credential associated with this identity.</p>
     *
     * @return the ssl credential object.
     */
    public Object getSSLIdentity();


    /**
     * <p>Returns the ssl credential associated with this identity used to
     * implement client side certificate based authentication to an ssl server.
     * </p>
     *
     * @return the ssl signing credential object.
     */
    public Object getSSLSigningIdentity();

    /**
     * <p>Frees any allocated resources. </p>
     * <p>Subsequent method calls on this <tt>Identity</tt> instance
     * will be invalid and can throw undefined exceptions.</p>
     */
    public void dispose();
}
