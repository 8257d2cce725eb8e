/*
 * Tests Identity objects built by IdentityFactory with the j2se vendor: from a PKCS#12 stream of
 * TestPki's "leaf", from a JKS written in memory, from a KeyStore holding two key entries and from
 * a PK plus a certificate chain, along with export formats, a wrong password and PKFactory inputs.
 * Each identity is checked by assertLeafIdentity against the leaf chain loaded once in init. The
 * single TestPki password opens every store and key entry.
 */
package com.tibco.security;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import org.junit.BeforeClass;
import org.junit.Test;

/** Identities and private keys (vendor j2se). */
public class IdentityTest {
    static final char[] PW = TestPki.PASSWORD.toCharArray();
    static X509Certificate[] chain;

    @BeforeClass
    public static void init() throws Exception {
        TIBCOSecurity.init("j2se", false, true, false);
        chain = TestPki.chain("leaf");
    }

    /**
     * Both the signing and the encryption side must carry the three-certificate leaf chain, with
     * the root last, and the signing key must be RSA.
     */
    static void assertLeafIdentity(Identity id) throws Exception {
        assertEquals(3, id.getSigningCertChain().length);
        assertEquals(chain[0], id.getSigningCertificate().getCertificate());
        assertEquals(chain[2], id.getEncryptionCertChain()[2].getCertificate());
        assertEquals("RSA", id.getSigningKey().getPrivateKey().getAlgorithm());
        assertNotNull(id.getEncryptionKey());
    }

    @Test
    public void pkcs12AndJksStreams() throws Exception {
        Identity p12;
        try (InputStream in = TestPki.open("leaf")) {
            p12 = IdentityFactory.createIdentity(in, IdentityFactory.PKCS12, PW);
        }
        assertLeafIdentity(p12);
        assertEquals(IdentityFactory.PKCS12, p12.getType());

        // load with a null stream makes an empty keystore; the leaf key and chain are stored under
        // "key" and written to bytes, so the JKS path reads a real stream.
        KeyStore jks = KeyStore.getInstance("JKS");
        jks.load(null, PW);
        jks.setKeyEntry("key", p12.getSigningKey().getPrivateKey(), PW, chain);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        jks.store(out, PW);
        Identity fromJks = IdentityFactory.createIdentity(
            new ByteArrayInputStream(out.toByteArray()), IdentityFactory.JKS, PW);
        assertLeafIdentity(fromJks);
        assertEquals(IdentityFactory.JKS, fromJks.getType());
    }

    @Test
    public void keyStoreWithTwoKeyEntriesKeepsEachKeyWithItsCertificate() throws Exception {
        // Two PKCS#12 files are merged into one store under the aliases "leaf" and "other", each
        // key with its own chain.
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(null, PW);
        for (String name : new String[] { "leaf", "other" }) {
            KeyStore one = KeyStore.getInstance("PKCS12");
            try (InputStream in = TestPki.open(name)) {
                one.load(in, PW);
            }
            String alias = one.aliases().nextElement();
            ks.setKeyEntry(name, one.getKey(alias, PW), PW, one.getCertificateChain(alias));
        }
        Identity id = IdentityFactory.createIdentity(ks, PW);
        assertLeafIdentity(id);
        // Both keys of the identity must be the leaf entry's key, and the chain must be the leaf
        // chain, so each key stays with its own certificates.
        assertEquals(ks.getKey("leaf", PW), id.getSigningKey().getPrivateKey());
        assertEquals(ks.getKey("leaf", PW), id.getEncryptionKey().getPrivateKey());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        try (InputStream in = TestPki.open("leaf")) {
            // "wrong" is not the store password, so creation must fail with AXSecurityException
            // rather than return an identity.
            IdentityFactory.createIdentity(in, IdentityFactory.PKCS12, "wrong".toCharArray());
            fail();
        } catch (AXSecurityException expected) {
        }
    }

    @Test
    public void fromKeyAndChainAndExport() throws Exception {
        Identity p12;
        try (InputStream in = TestPki.open("leaf")) {
            p12 = IdentityFactory.createIdentity(in, IdentityFactory.PKCS12, PW);
        }
        PK pk = PKFactory.createPK(p12.getSigningKey().getPrivateKey());
        // The key is wrapped again by PKFactory and joined to the converted chain under the alias
        // "key"; the result must match the PKCS#12 identity.
        Identity id = IdentityFactory.createIdentity(pk, PW, CertUtils.convertCertificateList(chain), "key");
        assertLeafIdentity(id);

        // DER export must give the leaf certificate's bytes alone, without the rest of the chain.
        assertArrayEquals(chain[0].getEncoded(),
                          id.export(Identity.EXPORT_FORMAT_DER_ENCODED_BINARY_X_509, PW));
        // Base64 export must be PEM text that streamToCerts reads back to the leaf.
        String pem = new String(id.export(Identity.EXPORT_FORMAT_BASE64_ENCODED_X_509, PW));
        assertTrue(pem.startsWith("-----BEGIN CERTIFICATE-----"));
        assertEquals(chain[0], CertUtils.streamToCerts(
            new ByteArrayInputStream(pem.getBytes()))[0].getCertificate());
        // The exported bytes are loaded with a JCEKS KeyStore and must hold the three-certificate
        // chain under "key".
        byte[] ks = id.export(Identity.EXPORT_FORMAT_PKCS_12, PW);
        KeyStore back = KeyStore.getInstance("JCEKS");
        back.load(new ByteArrayInputStream(ks), PW);
        assertEquals(3, back.getCertificateChain("key").length);
        try {
            // Export as an Entrust profile is refused.
            id.export(Identity.EXPORT_FORMAT_ENTRUST_PROFILE, PW);
            fail();
        } catch (AXSecurityException expected) {
        }
    }

    @Test
    public void privateKeyForms() throws Exception {
        java.security.PrivateKey key = java.security.KeyPairGenerator.getInstance("RSA")
            .generateKeyPair().getPrivate();
        // createPK wraps the key itself: the same object comes back from getPrivateKey and from
        // getContents.
        assertSame(key, PKFactory.createPK(key).getPrivateKey());
        assertSame(key, PKFactory.createPK((Object)key).getContents());
        try {
            // A String is not accepted as a key.
            PKFactory.createPK("not a key");
            fail();
        } catch (AXSecurityException expected) {
        }
        try {
            // Shrouding a key is refused with a "not supported" message.
            PKFactory.createShroudedPK(PKFactory.createPK(key), PW, 0);
            fail();
        } catch (AXSecurityException expected) {
            assertTrue(expected.getMessage().contains("not supported"));
        }
    }
}
