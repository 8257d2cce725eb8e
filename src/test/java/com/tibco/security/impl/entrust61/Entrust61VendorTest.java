/*
 * Runs the entrust61 vendor through the library's public factories. A self-signed certificate and
 * its private key are made once and shared by every test. The tests cover CSR generation,
 * certificate extensions, password-protected keys, symmetric crypto, identity import and export,
 * trusted-certificate files and chain refusal. Bouncy Castle and the JDK check the library's
 * output independently, and `encodings` compares certificate sets without regard to order.
 */
package com.tibco.security.impl.entrust61;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tibco.security.AXSecurityException;
import com.tibco.security.CSR;
import com.tibco.security.Cert;
import com.tibco.security.CertUtils;
import com.tibco.security.Crypto;
import com.tibco.security.DN;
import com.tibco.security.Identity;
import com.tibco.security.IdentityFactory;
import com.tibco.security.PK;
import com.tibco.security.PKFactory;
import com.tibco.security.ShroudedPK;
import com.tibco.security.TestPki;
import com.tibco.security.TIBCOSecurity;
import com.tibco.security.TrustedCerts;
import com.tibco.security.TrustedCertsFactory;
import com.tibco.security.X509Verifier;
import com.tibco.security.impl.CryptoVendor;
import com.tibco.security.impl.SecurityVendor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;
import org.junit.BeforeClass;
import org.junit.Test;

/** The jobs of vendor entrust61, run through the library's factories. */
public class Entrust61VendorTest {
    /**
     * One password serves as the CSR key password, the keystore and key-entry password, and the
     * shrouded-key password throughout the class.
     */
    static final char[] PASSWORD = "secret".toCharArray();
    static Cert cert;
    static PK key;

    @BeforeClass
    public static void initAndMakeSelfSignedCertificate() throws Exception {
        // Must run before any factory call, since `CSR.getInstance` and the other factories below
        // rely on the installed vendor.
        TIBCOSecurity.init("entrust61", false, true, false);
        CSR csr = CSR.getInstance();
        long now = System.currentTimeMillis();
        // The certificate is valid from one day before now to one day after now, so clock skew
        // does not make it not-yet-valid. Its serial number is 7.
        cert = csr.generateSelfSignedCert(PASSWORD, 1024, "RSA", dn("Alice"),
            new Date(now - 86400000L), new Date(now + 86400000L), BigInteger.valueOf(7));
        // The key comes from the same CSR object that made the certificate, so `key` and `cert`
        // form a pair that the identity and keystore tests depend on.
        key = csr.getPrivateKey().getPrivateKey(PASSWORD);
    }

    static DN dn(String cn) {
        Map<String, String> map = new HashMap<String, String>();
        map.put(DN.CN, cn);
        map.put(DN.O, "Acme");
        map.put(DN.EMAIL, cn.toLowerCase() + "@example.com");
        return new DN(map);
    }

    @Test
    public void initInstallsTheToolkitVendor() throws Exception {
        assertEquals("entrust61", TIBCOSecurity.getVendor());
        assertTrue(SecurityVendor.getInstance() instanceof SecurityVendorImpl);
        assertTrue(CryptoVendor.getInstance() instanceof CryptoVendorImpl);
        // The key-management JCE provider name is reported as "Entrust".
        assertEquals("Entrust", SecurityVendor.getInstance().getJCEProvider(SecurityVendor.KEY_MANAGEMENT));
    }

    @Test
    public void generatesSignedRequestsForRsaAndDsa() throws Exception {
        // Each pass builds a fresh CSR because a CSR instance keeps the key pair it generated. Its
        // public and private keys are checked against the request afterwards.
        for (String alg : new String[] { "RSA", "DSA" }) {
            CSR csr = CSR.getInstance();
            byte[] der = csr.generateCSR(PASSWORD, 1024, alg, dn("Bob"));
            JcaPKCS10CertificationRequest request = new JcaPKCS10CertificationRequest(der);
            assertTrue(request.isSignatureValid(
                new JcaContentVerifierProviderBuilder().build(request.getSubjectPublicKeyInfo())));
            // The expected signature algorithm OID depends on the key algorithm: one OID for RSA
            // requests and another for DSA requests.
            assertEquals(alg.equals("RSA") ? "1.2.840.113549.1.1.11" : "1.2.840.10040.4.3",
                request.getSignatureAlgorithm().getAlgorithm().getId());
            assertEquals("CN=Bob,O=Acme,E=bob@example.com", request.getSubject().toString());
            assertEquals(request.getPublicKey(), csr.getPublicKey());
            assertEquals(alg, csr.getPrivateKey().getPrivateKey(PASSWORD).getPrivateKey().getAlgorithm());
            // The PEM is decoded twice, once by the library's own `pem2der` and once by Bouncy
            // Castle's PemReader. Both must give back the exact DER bytes.
            byte[] pem = csr.CSRtoPEM(der, null);
            assertArrayEquals(der, CertUtils.pem2der(new ByteArrayInputStream(pem), null)[0]);
            assertArrayEquals(der, new org.bouncycastle.util.io.pem.PemReader(
                new java.io.StringReader(new String(pem))).readPemObject().getContent());
        }
    }

    @Test
    public void selfSignedCertificateCarriesTheExtensionsTheJdkReads() throws Exception {
        // The certificate is re-parsed by the JDK from its encoding, so the assertions below test
        // the bytes the library wrote and not its own view of them.
        X509Certificate x509 = (X509Certificate)CertificateFactory.getInstance("X.509")
            .generateCertificate(new ByteArrayInputStream(cert.getEncoded()));
        x509.verify(x509.getPublicKey());
        assertEquals("SHA256withRSA", x509.getSigAlgName());
        // In the JDK's key-usage bit order, every bit is set except keyAgreement, encipherOnly and
        // decipherOnly.
        assertArrayEquals(new boolean[] { true, true, true, true, false, true, true, false, false },
            x509.getKeyUsage());
        assertTrue(x509.getCriticalExtensionOIDs().contains("2.5.29.15"));
        // A value of -1 means there is no CA basic constraint, so the certificate is an end
        // entity.
        assertEquals(-1, x509.getBasicConstraints());
        // The only subject alternative name is type 1, an RFC 822 email name, and it is taken from
        // the DN's EMAIL entry.
        assertEquals(Arrays.asList(Arrays.asList(1, "alice@example.com")),
            Arrays.asList(x509.getSubjectAlternativeNames().toArray()));
        assertEquals("Alice", cert.getRDNFromSubject("CN"));
        assertEquals("alice@example.com", cert.getRDNFromSubject("EMAIL"));
    }

    @Test
    public void shroudedKeysRoundTripWithEachAlgorithmAndRefuseAWrongPassword() throws Exception {
        // Uses algorithm codes 0 to 2. Each one is written to bytes, read back through the stream
        // factory, and must give the same encoded key.
        for (int alg = 0; alg < 3; alg++) {
            byte[] bytes = PKFactory.createShroudedPK(key, PASSWORD, alg).getBytes();
            ShroudedPK read = PKFactory.createShroudedPK(new ByteArrayInputStream(bytes));
            assertArrayEquals(key.getPrivateKey().getEncoded(),
                read.getPrivateKey(PASSWORD).getPrivateKey().getEncoded());
            // A wrong password must throw AXSecurityException and must not return a garbage key.
            try {
                read.getPrivateKey("wrong".toCharArray());
                fail("decrypted with a wrong password, algorithm " + alg);
            } catch (AXSecurityException expected) {
            }
        }
    }

    @Test
    public void cryptoRoundTripsNonAsciiTextWithEachAlgorithm() throws Exception {
        // The text has Latin-1, euro, CJK and Latin Extended characters, so any conversion that
        // goes through a narrow charset would change it.
        char[] text = "p\u00e2ss \u20ac \u6f22 \u0100".toCharArray();
        for (int alg = 0; alg < 4; alg++) {
            // The PBE algorithm takes a passphrase as its secret, while the other three take a
            // random key from `generateKey`.
            byte[] secret = alg == Crypto.PBE_DES3_CBC_SHA1_ALGORITHM
                ? "passphrase".getBytes("UTF-16") : Crypto.generateKey(alg);
            assertArrayEquals("algorithm " + alg, text, Crypto.undo(Crypto.rename(text, alg, secret), alg, secret));
        }
        // An AES-128 key is 16 bytes, which is 128 bits.
        assertEquals(16, Crypto.generateKey(Crypto.AES_128_CBC_ALGORITHM).length);
    }

    @Test
    public void identitiesFromEachFormatExportInEveryFormat() throws Exception {
        // The PKCS12 bytes are read twice: once as PKCS12 and once as the ENTRUST type.
        byte[] p12 = keyStore("PKCS12");
        Identity[] identities = {
            IdentityFactory.createIdentity(new ByteArrayInputStream(p12), IdentityFactory.PKCS12, PASSWORD),
            IdentityFactory.createIdentity(new ByteArrayInputStream(keyStore("JKS")), IdentityFactory.JKS, PASSWORD),
            // the profile stand-in is a PKCS#12 keystore
            IdentityFactory.createIdentity(new ByteArrayInputStream(p12), IdentityFactory.ENTRUST, PASSWORD),
        };
        assertEquals(IdentityFactory.JKS, identities[1].getType());
        for (Identity identity : identities) {
            assertEquals(cert, identity.getSigningCertificate());
            // Finding the certificate in a HashSet checks that Cert's hashCode agrees with equals.
            assertTrue(new HashSet<Cert>(Arrays.asList(cert)).contains(identity.getSigningCertificate()));
            assertEquals(cert, identity.getEncryptionCertificate());
            // Export formats 1 to 4 carry only certificates, so the certificate set read back must
            // be exactly the one certificate.
            for (int format = 1; format <= 4; format++) {
                Cert[] read = CertUtils.streamToCerts(new ByteArrayInputStream(identity.export(format, null)));
                assertEquals("format " + format, encodings(cert), encodings(read));
            }
            // Formats 5 and 6 produce a PKCS12 protected by the export password. Each format uses
            // its own password, for example "export5", so a mix-up between them would fail.
            for (int format = 5; format <= 6; format++) {
                char[] password = ("export" + format).toCharArray();
                Identity read = IdentityFactory.createIdentity(
                    new ByteArrayInputStream(identity.export(format, password)), IdentityFactory.PKCS12, password);
                assertEquals(cert, read.getSigningCertificate());
                assertArrayEquals(key.getPrivateKey().getEncoded(),
                    read.getSigningKey().getPrivateKey().getEncoded());
            }
        }
    }

    @Test
    public void trustedCertsAreWrittenAndReadAsPkcs7AndNetscape() throws Exception {
        // A second, DSA-keyed certificate with serial 1, so the trusted set holds two different
        // key types.
        Cert other = CSR.getInstance().generateSelfSignedCert(PASSWORD, 1024, "DSA", dn("Carol"),
            new Date(), new Date(System.currentTimeMillis() + 86400000L), BigInteger.ONE);
        TrustedCerts certs = TrustedCertsFactory.createTrustedCerts(new Cert[] { cert, other });
        for (String format : new String[] { TrustedCertsFactory.PKCS7, TrustedCertsFactory.NETSCAPE }) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            certs.write(out, format);
            TrustedCerts read = TrustedCertsFactory.createTrustedCerts(
                new ByteArrayInputStream(out.toByteArray()), format);
            // Comparing Base64 sets makes the check independent of the order the certificate list
            // comes back in.
            assertEquals(format, encodings(cert, other), encodings(read.getCertificateList()));
        }
    }

    @Test
    public void chainIssuedByAnEndEntityIsRefused() throws Exception {
        try {
            // In TestPki, "forged" is signed by the leaf, which carries no CA basic constraint.
            // Verification must reject it with a message saying the issuer is not a CA.
            X509Verifier.getInstance().verifyChain(CertUtils.convertCertificateList(TestPki.chain("forged")));
            fail("the leaf, not a CA, issued the forged certificate");
        } catch (AXSecurityException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("not a CA"));
        }
    }

    static byte[] keyStore(String type) throws Exception {
        KeyStore store = KeyStore.getInstance(type);
        // Loading from null creates an empty keystore of the requested type.
        store.load(null, null);
        // The key entry holds the one self-signed certificate as its chain, and its key password
        // is the same as the store password.
        store.setKeyEntry("alice", key.getPrivateKey(), PASSWORD, new Certificate[] { cert.getCertificate() });
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        store.store(out, PASSWORD);
        return out.toByteArray();
    }

    static Set<String> encodings(Cert... certs) throws Exception {
        // A TreeSet of Base64 strings drops duplicates and sorts the entries, so two certificate
        // arrays compare equal whenever they hold the same encodings.
        Set<String> result = new TreeSet<String>();
        for (Cert c : certs)
            result.add(Base64.getEncoder().encodeToString(c.getEncoded()));
        return result;
    }
}
