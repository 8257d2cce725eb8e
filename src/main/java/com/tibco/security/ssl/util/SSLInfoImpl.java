/*
 * An immutable holder for a negotiated cipher suite id and the peer's certificate chain.
 */
package com.tibco.security.ssl.util;

import com.tibco.security.Cert;
import com.tibco.security.ssl.SSLInfo;

public class SSLInfoImpl implements SSLInfo {
    int m_cipherSuite;
    /**
     * This can be null when the peer was unverified; the getter returns this same array reference.
     */
    Cert m_peerCertChain[];
    
    public SSLInfoImpl(int cipherSuite, Cert peerCertChain[]) {
        m_cipherSuite = cipherSuite;
        m_peerCertChain = peerCertChain;
    }
    
    public int getCipherSuite()
    {
        return m_cipherSuite;
    }
    
    public Cert[] getPeerCertificateChain()
    {
        return m_peerCertChain;
    }
}
