/*
 * Holds a private key as encoded encrypted PKCS#8 bytes. The bytes come from a stream, from an
 * EncryptedPrivateKeyInfo object, or by encrypting a PK under a passphrase. getPrivateKey parses
 * and decrypts them again on each call, and getBytes returns them as stored.
 */
package com.tibco.security.impl.entrust61;

import com.tibco.security.AXSecurityException;
import com.tibco.security.PK;
import com.tibco.security.PKFactory;
import com.tibco.security.ShroudedPK;
import com.tibco.security.impl.SecurityVendor;

import iaik.asn1.structures.AlgorithmID;
import iaik.pkcs.pkcs8.EncryptedPrivateKeyInfo;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.PrivateKey;

public class ShroudedPKImpl implements ShroudedPK
{
    // data members

    byte []  encodedKeyBytes = null;

    // ---------------------------------------------------------------------
    // class methods
    // ---------------------------------------------------------------------

    public void init(InputStream encodedKey)
        throws IOException, AXSecurityException
    {
        // Copies the stream byte by byte until end of stream; the bytes are stored without
        // parsing, so bad data only shows up in getPrivateKey.
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        BufferedInputStream is = new BufferedInputStream(encodedKey);
        
        int b;
        
        while ((b = is.read()) != -1)
            os.write(b);
            
        encodedKeyBytes = os.toByteArray();
    }

    // ---------------------------------------------------------------------

    public void init(PK key, char[] passphrase, int algorithm)
        throws AXSecurityException
    {
        EncryptedPrivateKeyInfo privateKeyInfo = new EncryptedPrivateKeyInfo(key.getPrivateKey());
        try
        {
            AlgorithmID algorithmID = null;
            
            // Algorithm codes 0, 1 and 2 select the three password-based schemes; any other code
            // throws, and the catch below wraps that exception again.
            if (algorithm == 0)
                algorithmID = AlgorithmID.pbeWithMD5AndDES_CBC;
            else if (algorithm == 1)
                algorithmID = AlgorithmID.pbeWithSHAAnd40BitRC2_CBC;
            else if (algorithm == 2)
                algorithmID = AlgorithmID.pbeWithSHAAnd3_KeyTripleDES_CBC;
            else
                throw new AXSecurityException("unsupported algorithm id: " + algorithm);
            
            // Uses the vendor's shared secure random source for the encryption.
            privateKeyInfo.encrypt(passphrase, algorithmID, SecurityVendor.getInstance().getSecureRandom(), 2000);
            encodedKeyBytes = privateKeyInfo.getEncoded();
        }
        catch (Exception e)
        {
            throw new AXSecurityException(e);
        }
    }

    // ---------------------------------------------------------------------

    public void init(Object key)
        throws AXSecurityException
    {
        if (key instanceof EncryptedPrivateKeyInfo)
        {
            EncryptedPrivateKeyInfo eKey = (EncryptedPrivateKeyInfo) key;
            // Keeps only the encoding; the object itself is not retained.
            encodedKeyBytes = eKey.getEncoded();
        }
        else
        {
            throw new AXSecurityException("Unsupported object type: "
                + key.getClass().getName());
        }
    }

    // ---------------------------------------------------------------------

    public PK getPrivateKey(char[] passphrase)
        throws AXSecurityException
    {
        try
        {
            // Parsing and decryption happen on every call, and any failure, such as a wrong
            // passphrase or no stored bytes, becomes an AXSecurityException.
            EncryptedPrivateKeyInfo eKey = new EncryptedPrivateKeyInfo(encodedKeyBytes);

            PrivateKey pk = eKey.decrypt(passphrase);
            
            return PKFactory.createPK(pk);
        }
        catch (Exception e)
        {
            throw new AXSecurityException(e);
        }
    }

    // ---------------------------------------------------------------------

    public byte[] getBytes()
        throws AXSecurityException
    {
        // Returns the stored array itself, or null before any init.
        return encodedKeyBytes;
    }
}
