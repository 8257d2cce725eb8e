/*
 * Tests TrustedCerts stores and chain verification with the j2se vendor. Fixtures come from
 * TestPki: the "leaf" chain split into leaf, intermediate and root, plus the first certificate of
 * "other", which the intermediate did not sign. Stores are built from a PKCS#7 stream or a Cert
 * array and then changed; CertChainVerifier fills a partial chain from a trusted store before
 * verifying it, with a NullOCSPProvider in every call, and a broken chain must be refused by both
 * X509Verifier and CertChainVerifier.verify.
 */
package com.tibco.security;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Iterator;

import com.tibco.security.ocsp.NullOCSPProvider;

import org.junit.BeforeClass;
import org.junit.Test;

/** Trusted certificate stores and chain verification (vendor j2se). */
public class ChainVerificationTest {
    static Cert leaf, intermediate, root, other;

    @BeforeClass
    public static void init() throws Exception {
        TIBCOSecurity.init("j2se", false, true, false);
        // The indices follow TestPki's chain order, leaf first and root last.
        Cert[] c = CertUtils.convertCertificateList(TestPki.chain("leaf"));
        leaf = c[0];
        intermediate = c[1];
        root = c[2];
        other = CertFactory.createCert(TestPki.chain("other")[0]);
    }

    @Test
    public void trustedCertsStore() throws Exception {
        // A PKCS#7 path of root and intermediate, read as a stream, must give a store of both
        // certificates.
        byte[] p7 = CertificateFactory.getInstance("X.509").generateCertPath(Arrays.asList(
            root.getCertificate(), intermediate.getCertificate())).getEncoded("PKCS7");
        TrustedCerts fromStream = TrustedCertsFactory.createTrustedCerts(
            new ByteArrayInputStream(p7), TrustedCertsFactory.PKCS7);
        assertEquals(2, fromStream.getCertificateList().length);

        // The store starts with the root alone; adding other makes two entries.
        TrustedCerts store = TrustedCertsFactory.createTrustedCerts(new Cert[] { root });
        store.addCertificate(other);
        assertEquals(2, store.getCertificateList().length);
        String dn = other.getSubjectDN().getName();
        // getUserCertificate finds a certificate by its subject DN string.
        assertEquals(other, store.getUserCertificate(dn));
        // Looking up the root's DN yields the root and nothing else.
        Iterator it = store.getCertificates(root.getSubjectDN().getName());
        assertEquals(root, it.next());
        assertFalse(it.hasNext());
        // After removal by DN, a lookup throws AXSecurityException rather than returning null.
        store.removeCertificate(dn);
        try {
            store.getUserCertificate(dn);
            fail();
        } catch (AXSecurityException expected) {
        }
        // Removal by Cert takes out the root, leaving the store empty.
        store.removeCertificate(root);
        assertEquals(0, store.getCertificateList().length);

        // a store made without a list finds nothing and removes nothing
        TrustedCerts none = TrustedCertsFactory.createTrustedCerts((Cert[])null);
        // Even with a null subject, a store made from a null list gives an empty iterator rather
        // than an error, while both forms of removal throw.
        assertFalse(none.getCertificates(null).hasNext());
        try {
            none.removeCertificate(dn);
            fail();
        } catch (AXSecurityException expected) {
        }
        try {
            none.removeCertificate(root);
            fail();
        } catch (AXSecurityException expected) {
        }
    }

    @Test
    public void chainIsCompletedFromTheStoreAndVerified() throws Exception {
        // With root and intermediate trusted, a chain of the leaf alone is completed to three
        // certificates ending in the root.
        TrustedCerts trusted = TrustedCertsFactory.createTrustedCerts(new Cert[] { root, intermediate });
        Cert[] full = CertChainVerifier.validateAndCompleteChain(null, new Cert[] { leaf }, trusted,
                                                                 null, false, new NullOCSPProvider());
        assertEquals(3, full.length);
        assertEquals(root, full[2]);
        // Given leaf and intermediate, only the root is added, again giving three.
        assertEquals(3, CertChainVerifier.completeAndVerifyChain(null, new Cert[] { leaf, intermediate },
            trusted, null, false, new NullOCSPProvider()).length);
        // The completed chain must pass both verifiers, the converse of assertRejected.
        CertChainVerifier.verify(null, full, new NullOCSPProvider());
        X509Verifier.getInstance().verifyChain(full);
    }

    @Test
    public void brokenChainsAreRejected() throws Exception {
        // the intermediate did not sign "other"
        assertRejected(new Cert[] { other, intermediate, root });
        // a chain that does not end in a self-signed root
        assertRejected(new Cert[] { leaf, intermediate });
        // an end entity without basic constraints or key usage signed the first certificate
        assertRejected(CertUtils.convertCertificateList(TestPki.chain("byplain")));
        // the leaf's issuer is not trusted
        TrustedCerts onlyOther = TrustedCertsFactory.createTrustedCerts(new Cert[] { other });
        try {
            // The chain is complete and correctly signed; it fails only because the store trusts
            // neither its root nor its intermediate.
            CertChainVerifier.validateAndCompleteChain(null, new Cert[] { leaf, intermediate, root },
                onlyOther, null, false, new NullOCSPProvider());
            fail();
        } catch (AXSecurityException expected) {
        }
    }

    /**
     * Requires both X509Verifier and CertChainVerifier.verify to throw AXSecurityException for the
     * same chain.
     */
    static void assertRejected(Cert[] chain) throws Exception {
        try {
            X509Verifier.getInstance().verifyChain(chain);
            fail();
        } catch (AXSecurityException expected) {
        }
        try {
            CertChainVerifier.verify(null, chain, new NullOCSPProvider());
            fail();
        } catch (AXSecurityException expected) {
        }
    }
}
