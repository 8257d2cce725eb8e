package com.tibco.security;

import java.io.IOException;
import java.io.InputStream;

/**
 * A password-protected private key (a PKCS#8 EncryptedPrivateKeyInfo).
 * Instances are obtained from {@link PKFactory}.
 */
public interface ShroudedPK {
    /**
     * Initialize from the encoded EncryptedPrivateKeyInfo.
     */
    public void init(InputStream encodedKey) throws IOException, AXSecurityException;

    /**
     * Encrypt a private key with a password.
     *
     * @param algorithm 0 = pbeWithMD5AndDES_CBC, 1 = pbeWithSHAAnd40BitRC2_CBC,
     *                  2 = pbeWithSHAAnd3_KeyTripleDES_CBC
     */
    public void init(PK key, char[] password, int algorithm) throws AXSecurityException;

    /**
     * Initialize from a vendor key object.
     */
    public void init(Object vendorKey) throws AXSecurityException;

    /**
     * Decrypts the key with the password.
     */
    public PK getPrivateKey(char[] password) throws AXSecurityException;

    /**
     * Returns the encoded EncryptedPrivateKeyInfo.
     */
    public byte[] getBytes() throws AXSecurityException;
}
