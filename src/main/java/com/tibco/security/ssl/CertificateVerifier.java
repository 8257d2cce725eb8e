package com.tibco.security.ssl;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Cert;
import com.tibco.security.TrustedCerts;

/**
 * The application's hook into the checking of an SSL peer's certificate chain.
 * A chain is refused by throwing.
 */
public interface CertificateVerifier {
    /**
     * Returns the trusted certificates used for the default authentication, or null.
     */
    public TrustedCerts getTrustedCerts() throws AXSecurityException;

    /**
     * Whether the provider's standard chain validation runs before this verifier.
     */
    public boolean performDefaultAuthentication() throws AXSecurityException;

    /**
     * Called with the peer's chain before it is checked.
     */
    public void trace(Cert[] chain) throws AXSecurityException;

    public void authenticateClient(Cert[] chain) throws AXSecurityException;

    public void authenticateServer(Cert[] chain) throws AXSecurityException;
}
