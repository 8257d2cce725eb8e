package com.tibco.security;

import com.tibco.security.impl.SecurityVendor;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;

/**
 * <p>Factory class for generating identity objects.</p>
 *
 *
 */

public final class IdentityFactory {

    /**
     * The password-protected PKCS#12 file format.
     */
    public static final String PKCS12   = "PKCS12";

    /**
     * The Entrust keystore file format.
     */
    public static final String ENTRUST  = "Entrust";

    /**
     * The JKS keystore file format.
     */
    public static final String JKS = "JKS";

     /**
     * The extended JCEKS keystore file format.
     */
    public static final String JCEKS = "JCEKS";

    /*
     *  Reference to the vendor used in this TIBCOSecurity session
     */
    private static SecurityVendor vendor = null;

    /**
     * <p>Creates an <code>Identity</code> instance from
     * a key store (InputStream).<br>
     *
     * The <code>type</code> parameter is one of the following types:<ul>
     *     <li>{@link IdentityFactory#JKS}
     *     <li>{@link IdentityFactory#JCEKS}
     *     <li>{@link IdentityFactory#PKCS12}
     *     <li>{@link IdentityFactory#ENTRUST}</ul></p>
     *
     * @param stream the input stream from which the key store will be read
     * @param type the key store type.
     * @param password the password that protects the data
     *
     * @throws AXSecurityException if there is a problem creating the keypair
     * @throws IOException if there is a problem reading from the input "stream"
     *
     * @return an <code>Identity</code> instance
     */
    public synchronized static Identity createIdentity(
                                        InputStream stream,
                                        String type,
                                        char[] password)
        throws IOException, AXSecurityException {
            
        // Every factory method is synchronized on the class, and that lock also guards the lazily
        // set vendor field.
        initVendor();
        Identity identity = vendor.allocateIdentity();
        identity.init(stream, type, password);
        
        // The caller owns the returned identity and should dispose it when done.
        return identity;
    }


    /**
     * <p>Create an {@link Identity} from a keyStore.</p>
     * <p>One password is used for all contents of the keystore.
     * This is the value provided as "password".
     * </p>
     *
     * @param keyStore the keystore from which
     *                 the identity is to be created
     * @param password the password that protects the keystore
     *
     * @throws AXSecurityException if there is a problem creating the keypair
     *
     * @return an Identity instance
     */
    public synchronized static Identity createIdentity(
                                            KeyStore keyStore,
                                            char[] password)
        throws AXSecurityException {
            
        initVendor();
        Identity identity = vendor.allocateIdentity();
        identity.init(keyStore, password);
        
        return identity;
    }


    /**
     * <p>Create an <code>Identity</code> instance
     * from a signing key and its certificate chain.</p>
     *
     * @param signingPK private signing key.
     * @param password password for key pairs.
     * @param certs certificate chain of the signing key.
     * @param alias "id" for certs.
     *
     * @throws AXSecurityException if there is a problem creating the keypair
     *
     * @return a <code>Identity</code> instance
     */
    public synchronized static Identity createIdentity(
                                            PK signingPK,
                                            char[] password,
                                            Cert[] certs,
                                            String alias)

    throws AXSecurityException {
        
        initVendor();
        Identity identity = vendor.allocateIdentity();
        identity.init(signingPK, password, certs, alias);
        
        return identity;
    }


    /**
     * <p>Creates an empty <code>Identity</code> object.
     * Dispose should be called on this object to free resources.</p>
     *
     * @throws AXSecurityException if there is a problem creating the identity
     *
     * @return an <code>Identity</code> instance
     */
    public synchronized static Identity createIdentity() throws AXSecurityException
    {
        initVendor();
        // Returned uninitialized; one of the Identity.init forms must be called before use.
        return vendor.allocateIdentity();
    }

    /**
     * Called only from synchronized methods. The first SecurityVendor.getInstance() result is
     * cached for the life of the class and is not refreshed later; a null result is retried on the
     * next call.
     */
    private static void initVendor() {
        if (vendor == null) {
            vendor = SecurityVendor.getInstance();
        }
    }
}
