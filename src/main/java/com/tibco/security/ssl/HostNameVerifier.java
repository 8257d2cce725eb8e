package com.tibco.security.ssl;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Cert;

import java.net.InetAddress;

/** Decides whether a server's certificate chain may be accepted for the host name
 *  that was connected to.
 */
public interface HostNameVerifier
{
    /** Verifies the server's certificate chain against the host name.
     *  @param peerChain server certificate chain
     *  @param peerAddress server address, or null
     *  @param hostName host name that was connected to
     *  @exception AXSecurityException if the name is refused
     */
    public void verify(Cert[] peerChain, InetAddress peerAddress, String hostName)
      throws AXSecurityException;
}
