/*
 * Builds a small CA with Bouncy Castle: a self-signed root, three certificates it issues, and a
 * forged root with the same name but its own key. An OCSPResponder signing with the CA key reports
 * serial 4 as revoked. Each test gives `OCSPImpl` the responder URL and runs `CertChainVerifier`
 * over a two-certificate chain. `getLastValidationResult` shows whether the responder was actually
 * asked.
 */
package com.tibco.security.ocsp.valicert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Cert;
import com.tibco.security.CertChainVerifier;
import com.tibco.security.CertFactory;
import com.tibco.security.TIBCOSecurity;
import com.tibco.security.TrustedCerts;
import com.tibco.security.TrustedCertsFactory;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Date;

import ocspresponder.OCSPResponder;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Chain verification with vendor entrust61 and OCSPImpl asking the responder stand-in. */
public class OCSPImplTest {
    /**
     * This name is both the subject and the issuer of the root, so `issue` marks that root as a
     * CA.
     */
    static final String CA = "CN=Test CA,O=Acme";
    static Cert ca;
    static Cert good;
    static Cert other;
    static Cert revoked;
    static Cert forged;
    static OCSPResponder responder;
    /**
     * The trust store holds only the real CA, so the forged root is never trusted.
     */
    static TrustedCerts trusted;

    @BeforeClass
    public static void startResponder() throws Exception {
        TIBCOSecurity.init("entrust61", false, true, false);
        KeyPair caKeys = keys();
        // The CA gets serial 1 and the issued certificates get 2, 3 and 4. Serial 4, "Revoked", is
        // the one the responder revokes.
        ca = issue(CA, caKeys.getPublic(), CA, caKeys.getPrivate(), 1);
        good = issue("CN=Good", keys().getPublic(), CA, caKeys.getPrivate(), 2);
        other = issue("CN=Other", keys().getPublic(), CA, caKeys.getPrivate(), 3);
        revoked = issue("CN=Revoked", keys().getPublic(), CA, caKeys.getPrivate(), 4);
        KeyPair forger = keys();
        // Same DN and serial as the CA, but signed with a different key, so the certificates the
        // real CA issued do not verify under it.
        forged = issue(CA, forger.getPublic(), CA, forger.getPrivate(), 1);
        trusted = TrustedCertsFactory.createTrustedCerts(new Cert[] { ca });
        responder = new OCSPResponder(ca.getCertificate(), caKeys.getPrivate());
        responder.revoke(BigInteger.valueOf(4));
    }

    @AfterClass
    public static void stopResponder() {
        responder.stop();
    }

    static KeyPair keys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        return generator.generateKeyPair();
    }

    /**
     * The certificate is valid for one hour on either side of now. The basic-constraints extension
     * is critical, and CA is true exactly when subject equals issuer.
     */
    static Cert issue(String subject, PublicKey key, String issuer, PrivateKey signer, long serial)
        throws Exception {
        long now = System.currentTimeMillis();
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name(issuer),
            BigInteger.valueOf(serial), new Date(now - 3600000L), new Date(now + 3600000L), new X500Name(subject), key);
        // a self-signed certificate is a CA
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(subject.equals(issuer)));
        return CertFactory.createCert(new JcaX509CertificateConverter().getCertificate(
            builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(signer))));
    }

    static OCSPImpl ocsp() throws Exception {
        OCSPImpl ocsp = new OCSPImpl();
        // The CA certificate and the responder URL are the only settings given. Each call makes a
        // new instance, so cache state never carries over between tests.
        ocsp.initializeOCSP(null, null, null, new Cert[] { ca }, null, responder.getURL(), null);
        return ocsp;
    }

    static void validate(Cert cert, OCSPImpl ocsp) throws AXSecurityException {
        // The chain is always the given certificate followed by the real CA, checked against the
        // trust store that holds that CA.
        CertChainVerifier.validateAndCompleteChain(null, new Cert[] { cert, ca }, trusted, null, false, ocsp);
    }

    @Test
    public void goodChainPassesAndRevokedCertificateFails() throws Exception {
        OCSPImpl ocsp = ocsp();
        validate(good, ocsp);
        // A response object is present and its status is SUCCESSFUL, which shows the responder was
        // really queried for "good".
        assertEquals(OCSPResp.SUCCESSFUL, new OCSPResp(ocsp.getLastValidationResult()).getStatus());
        try {
            validate(revoked, ocsp);
            fail("a revoked certificate passed");
        } catch (AXSecurityException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("revoked"));
        }
    }

    @Test
    public void brokenChainFails() throws Exception {
        try {
            // The forged root did not sign "good", so the signature check between the two fails
            // even though their names link up.
            CertChainVerifier.verify(null, new Cert[] { good, forged }, null);
            fail("a chain whose root did not sign its certificate passed");
        } catch (AXSecurityException expected) {
        }
    }

    @Test
    public void responseCacheHonoursItsSettings() throws Exception {
        OCSPImpl ocsp = ocsp();
        ocsp.enableResponseCaching(true);
        // With room for one entry, the sequence below is good (queried), good (cached), other
        // (evicts good), good (queried again).
        ocsp.setResponseCacheSize(1);
        validate(good, ocsp);
        assertNotNull(ocsp.getLastValidationResult());
        validate(good, ocsp);
        // A null result is how a cache hit shows up: no new responder answer was recorded.
        assertNull("answered from the cache", ocsp.getLastValidationResult());
        validate(other, ocsp);
        validate(good, ocsp);
        assertNotNull("one entry only, so asked again", ocsp.getLastValidationResult());
        // A refresh period of 0 makes the cached entry stale at once, so the next validation asks
        // the responder again.
        ocsp.setResponseCacheRefreshPeriod(0);
        validate(good, ocsp);
        assertNotNull("expired at once, so asked again", ocsp.getLastValidationResult());
    }
}
