package com.tibco.security;

import java.security.PrivateKey;

/**
 * A private key, held for the vendor implementation that created it.
 * Instances are obtained from {@link PKFactory}.
 */
public interface PK {
    /**
     * Initialize from a java.security.PrivateKey.
     */
    public void init(PrivateKey key) throws AXSecurityException;

    /**
     * Initialize from a vendor key object.
     */
    public void init(Object vendorKey) throws AXSecurityException;

    /**
     * Returns the key as a java.security.PrivateKey.
     */
    public PrivateKey getPrivateKey() throws AXSecurityException;

    /**
     * Returns the vendor's own key object.
     */
    public Object getContents() throws AXSecurityException;
}
