package com.tibco.security.xml;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Cert;

/**
 * Verifies one XML signature; made by {@link XMLDSig#createVerifierEnveloped} or
 * {@link XMLDSig#createVerifierDetached}.
 */
public interface XMLDSigVerifier {
	/** Checks the signature and, when a trust manager was given, the signer's certificates. */
	public void verify() throws AXSecurityException;

	/** The certificates the signature carries in its KeyInfo, or null if none were read. */
	public Cert[] getSigningCertificates() throws AXSecurityException;
}
