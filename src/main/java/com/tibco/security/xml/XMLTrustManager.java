package com.tibco.security.xml;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Cert;
import com.tibco.security.TrustedCerts;

/**
 * Decides whether the certificates of an XML signature's signer are trusted.
 */
public interface XMLTrustManager {
	/** Throws if the chain, signer first, does not verify up to a trusted certificate. */
	public void checkCertChain(Cert certList[]) throws AXSecurityException;

	public TrustedCerts getTrustedCerts();
}
