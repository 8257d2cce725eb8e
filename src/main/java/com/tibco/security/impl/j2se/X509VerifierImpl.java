package com.tibco.security.impl.j2se;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Cert;
import com.tibco.security.X509Verifier;

import java.security.cert.X509Certificate;

/**
 * Simple X509 cert validation, not proper.
 */
public class X509VerifierImpl extends X509Verifier {
    
    /** Simple X509 cert validation code, not proper yet.
     */
    public void verifyChain(Cert[] certChain) throws AXSecurityException {
        try {
            for (int i = 0; i < certChain.length - 1; i++) {
                X509Certificate cert = certChain[i].getCertificate();
                cert.checkValidity();
                // If this is not the last cert, then it's supposedly a
                // CA or intermediate cert.
                if (cert.getIssuerDN().equals(cert.getSubjectDN())) {
                    throw new AXSecurityException("self-signed certificate in wrong position in chain");
                }
                // Check key usage; if null, key usage is not present, and can skip this check.
                boolean[] keyUsage = certChain[i+1].getCertificate().getKeyUsage();
                if (keyUsage != null && keyUsage[5] == false) {
                    throw new AXSecurityException("CA or intermediate certificate lacks keyCertSign KeyUsage");
                }
                // Make sure there is a link between this cert and the following one in the chain.
                if (!cert.getIssuerDN().equals(certChain[i+1].getSubjectDN())) {
                    throw new AXSecurityException("invalid chain: issuer DN of certificate at position " + i +
                                                  " does not match subject DN of following certificate");
                }
                cert.verify(certChain[i+1].getCertificate().getPublicKey());
                // Check basic constraints; every signer but the self-signed root must be a CA
                int bcl = certChain[i + 1].getCertificate().getBasicConstraints();
                if (bcl >= 0) {
                    if (i > bcl) {
                        throw new AXSecurityException("chain violates basic constraints limit");
                    }
                } else if (i + 1 < certChain.length - 1) {
                    throw new AXSecurityException("certificate at position " + (i + 1) + " is not a CA");
                }
            }
            // verify self-signed cert at end of chain.
            X509Certificate cert = certChain[certChain.length - 1].getCertificate();
            if (!cert.getIssuerDN().equals(cert.getSubjectDN())) {
                throw new AXSecurityException("chain does not terminate in a self-signed certificate");
            }
            cert.checkValidity(); // verify self-signed cert validity period
        } catch (Exception e) {
            if (e instanceof AXSecurityException) {
                throw (AXSecurityException)e;
            }
            throw new AXSecurityException(e);
        }
    }
}
