/*
 * Checks signer certificate chains against a fixed set of trusted certificates, with an optional
 * OCSP provider, and can write progress to an optional trace stream.
 */
package com.tibco.security.xml;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Cert;
import com.tibco.security.CertChainVerifier;
import com.tibco.security.TrustedCerts;
import com.tibco.security.ocsp.OCSPProvider;

import java.io.PrintStream;

public class DefaultXMLTrustManager implements XMLTrustManager {
	TrustedCerts trustedCerts;
	PrintStream tracer;
	OCSPProvider mOCSPProvider;
	
	public DefaultXMLTrustManager(PrintStream tracer, TrustedCerts xmlTrustedCerts, OCSPProvider ocspProvider)
	{
		trustedCerts = xmlTrustedCerts;
		this.tracer = tracer;
		mOCSPProvider = ocspProvider;
	}
	
	
	public void checkCertChain(Cert certList[])	throws AXSecurityException
	{
		// Any validation failure propagates as AXSecurityException, so the success message below
		// is printed only for a chain that passed.
		CertChainVerifier.validateAndCompleteChain(tracer, certList, 
				trustedCerts, null, false, mOCSPProvider);
		// A null tracer turns tracing off.
		if (tracer != null)
			tracer.println(" certificate verified ok");		
	}



	public TrustedCerts getTrustedCerts() {
		return trustedCerts;
	}

}
