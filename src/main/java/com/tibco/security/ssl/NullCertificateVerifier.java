/*
 * Accepts every chain as far as this verifier goes: it supplies no trusted certificates, asks for
 * the standard validation, and its trace and authenticate methods do nothing.
 */
package com.tibco.security.ssl;

import com.tibco.security.Cert;
import com.tibco.security.TrustedCerts;

/**
 * A verifier that adds nothing to the default authentication.
 */
public class NullCertificateVerifier implements CertificateVerifier {
    public TrustedCerts getTrustedCerts() {
        return null;
    }

    public boolean performDefaultAuthentication() {
        return true;
    }

    public void trace(Cert[] chain) {
    }

    public void authenticateClient(Cert[] chain) {
    }

    public void authenticateServer(Cert[] chain) {
    }
}
