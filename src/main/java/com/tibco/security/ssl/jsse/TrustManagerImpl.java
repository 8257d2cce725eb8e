/*
 * Bridges JSSE trust decisions to a CertificateVerifier. The constructor builds a JSSE
 * X509TrustManager from the verifier's trusted certificates. Each isClientTrusted or
 * isServerTrusted call traces the chain, runs that standard check when the verifier asks for it,
 * then has the verifier authenticate the peer. Verifier rejections become false, with a message on
 * the tracer when one is given.
 */
package com.tibco.security.ssl.jsse;

import com.sun.net.ssl.TrustManager;
import com.sun.net.ssl.TrustManagerFactory;
import com.sun.net.ssl.X509TrustManager;
import com.tibco.security.AXSecurityException;
import com.tibco.security.Cert;
import com.tibco.security.CertUtils;
import com.tibco.security.TrustedCerts;
import com.tibco.security.TrustedCertsFactory;
import com.tibco.security.impl.j2se.CertImpl;
import com.tibco.security.ssl.CertificateVerifier;
import com.tibco.security.ssl.NullCertificateVerifier;

import java.io.PrintStream;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

public class TrustManagerImpl implements X509TrustManager {

    CertificateVerifier verifier;
    /**
     * Converted once in the constructor and returned unchanged by getAcceptedIssuers.
     */
    X509Certificate[] acceptedIssuers;
    /**
     * The first X509TrustManager the factory offers; set only by init.
     */
    X509TrustManager tm;
    PrintStream tracer;

    public TrustManagerImpl(CertificateVerifier verifier, PrintStream tracer)
            throws AXSecurityException {

        if (verifier == null) {
            // Replaced by NullCertificateVerifier so that later calls never have to handle a null
            // verifier.
            verifier = new NullCertificateVerifier();
        }
        this.verifier = verifier;
        this.tracer = tracer;
        
        TrustedCerts trustedCerts = verifier.getTrustedCerts();
        if (trustedCerts == null) {
            // With no trusted certificates, an empty list is used, so the trust manager is built
            // from an empty key store.
            trustedCerts = TrustedCertsFactory.createTrustedCerts(new CertImpl[0]);
        }

        acceptedIssuers = CertUtils.convertCertificateList(trustedCerts.getCertificateList());
        
        init(trustedCerts);
        
    }
    
    public void init(TrustedCerts trustedCerts) throws AXSecurityException {

        try {
            TrustManagerFactory tmf =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());

            // Loading with null arguments creates an empty key store; it must be loaded before
            // entries can be added.
            ks.load(null, null);

            Cert[] certs = trustedCerts.getCertificateList();

            for (int i = 0; i < certs.length; i++) {
                // This is string concatenation, not addition: i = 0 gives alias "01" and i = 2
                // gives "21". Appending "1" to distinct indexes keeps the aliases distinct.
                ks.setCertificateEntry("" + i + 1, certs[i].getCertificate());
            }

            tmf.init(ks);

            TrustManager[] tms = tmf.getTrustManagers();

            for (int i = 0; i < tms.length; i++) {
                if (tms[i] instanceof X509TrustManager) {
                    this.tm = (X509TrustManager)tms[i];
                    return;
                }
            }

            // Raised inside the try, so the catch below wraps it again in a second
            // AXSecurityException.
            throw new AXSecurityException("no suitable trust manager is available");
        }
        catch (Exception e) {
            throw new AXSecurityException(e);
        }

    }

    public boolean isClientTrusted(X509Certificate[] certs) {

        try {
            Cert[] ocerts = CertUtils.convertCertificateList(certs);
            verifier.trace(ocerts);
            
            // The JSSE chain check runs only when the verifier requests it. A failure returns
            // false before authenticateClient is called.
            if (verifier.performDefaultAuthentication()) {
                if (!tm.isClientTrusted(certs)) {
                    if (tracer != null) {
                        tracer.println("JSSE client chain validation failed");
                    }
                    return false;
                }
            }
            
            // A rejection must be thrown as AXSecurityException to turn into false; other
            // exception types are not caught here.
            verifier.authenticateClient(ocerts);
            return true;
        }
        catch (AXSecurityException e) {
            if (tracer != null) {
                tracer.println("client chain validation failed: " + e.getMessage());
            }
            return false;
        }
    }
    
    public boolean isServerTrusted(X509Certificate[] certs) {

        try {
            Cert[] ocerts = CertUtils.convertCertificateList(certs);
            verifier.trace(ocerts);

            // Mirrors isClientTrusted, using the server-side JSSE check and authenticateServer.
            if (verifier.performDefaultAuthentication()) {
                if (!tm.isServerTrusted(certs)) {
                    if (tracer != null) {
                        tracer.println("JSSE server chain validation failed");
                    }
                    return false;
                }
            }
            
            verifier.authenticateServer(ocerts);
            return true;
        }
        catch (AXSecurityException e) {
            if (tracer != null) {
                tracer.println("server chain validation failed: " + e.getMessage());
            }
            return false;
        }
    }


    public X509Certificate[] getAcceptedIssuers() {
        return acceptedIssuers;
    }
}
