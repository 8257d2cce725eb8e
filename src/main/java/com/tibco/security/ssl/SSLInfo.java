package com.tibco.security.ssl;

import com.tibco.security.Cert;

/** Information about an established SSL connection.
 */
public interface SSLInfo
{
    /** Returns the negotiated cipher suite.
     *  @return the library's cipher id, or -1 for a suite that has none
     */
    public int getCipherSuite();

    /** Returns the certificate chain of the peer.
     *  @return peer certificate chain, or null
     */
    public Cert[] getPeerCertificateChain();
}
