package com.tibco.security.impl;

import com.tibco.security.AXSecurityException;

import java.security.SecureRandom;

/**
 * This class is used to initialize the cryptographic capabilities of the
 * library.
 */
public abstract class CryptoVendor
{
    /**
    * Selects the vendor to use and instantiates its implementation class.
    * @param vendorName the name of the security vendor
    * @exception AXSecurityException if the specified vendor could
    * not be initialized
    */
    public static void init(String vendorName)
        throws AXSecurityException
    {
        if (vendorName == null) {
            throw new AXSecurityException("null vendor specified in init()");
        }

        try {
            // The class name is built from vendorName; for example "foo" loads
            // com.tibco.security.impl.foo.CryptoVendorImpl. The class needs a public no-argument
            // constructor. Each call replaces the previous singleton.
            singleton =
                (CryptoVendor)Class.forName("com.tibco.security.impl." +
                                            vendorName + ".CryptoVendorImpl").newInstance();
        } catch (Exception e) {
            // Only the cause's message is kept, not the exception itself.
            throw new AXSecurityException
                ("Cannot initialize crypto vendor " + vendorName + ": " +
                    e.getMessage());
        }
    }

    /**
    * Get the selected CryptoVendor
    * @return the selected <code>CryptoVendor</code> 
    * @exception AXSecurityException if the CryptoVendor has not been initialized yet
    */
    public static CryptoVendor getInstance()
        throws AXSecurityException
    {
        // init must be called first; no default vendor is created here.
        if (singleton == null) {
            throw new AXSecurityException("error: security library " +
                                          "not initialized");
        }

        return singleton;
    }

    public abstract byte[] rename(char[] text, int algorithm, byte[] key)
        throws AXSecurityException;

    public abstract char[] undo(byte[] cipher, int algorithm, byte[] key)
        throws AXSecurityException;

    public abstract byte[] generateKey(int algorithm, SecureRandom random)
        throws AXSecurityException;

    /**
     * Assigned only by init.
     */
    protected static CryptoVendor singleton = null;
}
