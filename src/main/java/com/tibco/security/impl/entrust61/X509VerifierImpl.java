package com.tibco.security.impl.entrust61;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Cert;
import com.tibco.security.X509Verifier;

import iaik.x509.SimpleChainVerifier;
import iaik.x509.X509Certificate;

public class X509VerifierImpl extends X509Verifier
	{
    SimpleChainVerifier verifier = new SimpleChainVerifier();

    /**
     *  The certificates in the chain should be ordered such that the end entity cert
     * is at the start of the array and the last element is the root cert.
     */
    public void verifyChain (Cert certs[]) throws AXSecurityException
    	{
		X509Certificate stdCerts[] = new X509Certificate[certs.length];
// the chain must end with a self-signed root certificate
		if (certs.length > 0 && 
				!certs[certs.length - 1].getSubjectDN().equals(certs[certs.length - 1].getIssuerDN()))
	    	{ throw new AXSecurityException("certificate chain is incomplete. It does not end with a self-signed certificate."); }
		try
		    {
		    for (int x = 0; x < certs.length; x++)
		    	{
				stdCerts[x] = (X509Certificate)certs[x].getCertificate();
				stdCerts[x].checkValidity();
		    	}
		    verifier.verifyChain(stdCerts);
		    }
		catch (Exception ex)
		    {
		    throw new AXSecurityException(ex);
		    }
    	}
	}
