package com.tibco.security;

import com.tibco.security.impl.SecurityVendor;

/**
 * This class implements verification of certificate chains.
 */
public abstract class X509Verifier {
  /**
   * Verify a certificate chain.
   * @param certificates the certificate chain to be validated
   * @throws AXSecurityException if certificate validation fails
   */
  public abstract void verifyChain(Cert[] certificates)
    throws AXSecurityException;

  /**
   * Gets an <code>X509Verifier</code> from the security vendor.
   * @return an <code>X509Verifier</code> instance
   * @throws com.tibco.security.AXSecurityException if the verifier cannot be obtained
   */
  
  public static X509Verifier getInstance()
    throws AXSecurityException {
    // Nothing is cached in this class; each call goes back to the vendor.
    return SecurityVendor.getInstance().getX509Verifier();
  }
}
