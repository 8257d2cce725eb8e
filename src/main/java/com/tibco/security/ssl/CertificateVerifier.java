package com.tibco.security.ssl;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Cert;
import com.tibco.security.TrustedCerts;

/** The application's hook into the checking of an SSL peer's certificate chain.
 */
public interface CertificateVerifier
{
    /** Returns the trusted certificates used for the default authentication.
     *  @return trusted certificates, or null
     *  @exception AXSecurityException security exception
     */
    public TrustedCerts getTrustedCerts()
      throws AXSecurityException;

    /** Tells whether the provider's standard chain validation runs before this verifier.
     *  @return true if it runs
     *  @exception AXSecurityException security exception
     */
    public boolean performDefaultAuthentication()
      throws AXSecurityException;

    /** Called with the peer's chain before it is checked.
     *  @param chain peer certificate chain
     *  @exception AXSecurityException security exception
     */
    public void trace(Cert[] chain)
      throws AXSecurityException;

    /** Checks a client's certificate chain.
     *  @param chain client certificate chain
     *  @exception AXSecurityException if the chain is refused
     */
    public void authenticateClient(Cert[] chain)
      throws AXSecurityException;

    /** Checks a server's certificate chain.
     *  @param chain server certificate chain
     *  @exception AXSecurityException if the chain is refused
     */
    public void authenticateServer(Cert[] chain)
      throws AXSecurityException;
}
