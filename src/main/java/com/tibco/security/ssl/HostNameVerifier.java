package com.tibco.security.ssl;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Cert;

import java.net.InetAddress;

/**
 * Decides whether a server's certificate chain may be accepted for the host name
 * that was connected to. A name is refused by throwing.
 */
public interface HostNameVerifier {
    public void verify(Cert[] peerChain, InetAddress peerAddress, String hostName)
        throws AXSecurityException;
}
