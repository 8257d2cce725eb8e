package com.tibco.security.ocsp;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Cert;

import java.io.PrintStream;
import java.net.URL;

/**
 * Checks the revocation status of a certificate chain with OCSP.
 * Used by {@link com.tibco.security.CertChainVerifier} after a chain is verified.
 */
public interface OCSPProvider {
    public boolean isOCSPInitialized();

    /**
     * Sets up the responder and the certificates used to check its answers.
     */
    public void initializeOCSP(PrintStream out, Cert[] vaCerts, Cert[] intCaCerts,
                               Cert[] caCerts, Cert[] otherCerts,
                               URL respUrl, URL proxyUrl) throws AXSecurityException;

    public void enableResponseCaching(boolean enable);

    public void setResponseCacheSize(int entries) throws AXSecurityException;

    public void setResponseCacheRefreshPeriod(int seconds) throws AXSecurityException;

    /**
     * Checks every certificate of the chain; throws if one is revoked or unknown.
     */
    public void doOCSPValidation(PrintStream out, Cert[] chain) throws AXSecurityException;

    /**
     * Returns the result of the last validation, or null.
     */
    public byte[] getLastValidationResult();
}
