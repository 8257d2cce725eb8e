/*
 * Tests how certificates are read and compared with the j2se vendor: CertUtils.streamToCerts on
 * concatenated PEM, one DER certificate and a PKCS#7 path, then names, MD5 fingerprint, properties
 * and equality of a Cert from CertFactory, and the order sortIncompleteCertChain gives. The
 * fixture chain from TestPki runs leaf, intermediate, root.
 */
package com.tibco.security;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

/** Reading certificates (vendor j2se): PEM, DER and PKCS#7 input, DNs, fingerprints, ordering. */
public class CertificatesTest {
    static X509Certificate[] chain;

    @BeforeClass
    public static void init() throws Exception {
        // Selects the j2se vendor, as every test class here does before using the factories.
        TIBCOSecurity.init("j2se", false, true, false);
        chain = TestPki.chain("leaf");
    }

    static String pem(X509Certificate c) throws Exception {
        // Builds PEM by hand, MIME Base64 with 64-character lines between the standard header and
        // footer, so streamToCerts is fed text it did not produce.
        return "-----BEGIN CERTIFICATE-----\n"
            + java.util.Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(c.getEncoded())
            + "\n-----END CERTIFICATE-----\n";
    }

    @Test
    public void streamToCertsReadsPemDerAndPkcs7() throws Exception {
        // Three PEM blocks are joined; streamToCerts must split them and keep their order, so
        // fromPem[1] is the intermediate.
        String pems = "";
        for (X509Certificate c : chain) {
            pems += pem(c);
        }
        Cert[] fromPem = CertUtils.streamToCerts(new ByteArrayInputStream(pems.getBytes()));
        assertEquals(3, fromPem.length);
        assertEquals(chain[1], fromPem[1].getCertificate());

        // The raw DER of the leaf alone yields exactly one certificate.
        Cert[] fromDer = CertUtils.streamToCerts(new ByteArrayInputStream(chain[0].getEncoded()));
        assertEquals(1, fromDer.length);
        assertEquals(chain[0], fromDer[0].getCertificate());

        // A PKCS#7 encoding of the whole three-certificate path, made by the platform's
        // CertificateFactory.
        byte[] p7 = CertificateFactory.getInstance("X.509")
            .generateCertPath(Arrays.asList(chain)).getEncoded("PKCS7");
        assertEquals(3, CertUtils.streamToCerts(new ByteArrayInputStream(p7)).length);
    }

    @Test
    public void certificateNamesAndProperties() throws Exception {
        Cert leaf = CertFactory.createCert(new ByteArrayInputStream(chain[0].getEncoded()));
        // Both sides end in X500Principal's RFC 2253 form, so only the content of the DN is
        // compared, not its formatting.
        assertEquals(chain[0].getSubjectX500Principal().getName(),
                     new javax.security.auth.x500.X500Principal(leaf.getSubjectDN().getName()).getName());
        assertEquals("localhost", leaf.getRDNFromSubject("CN"));
        assertEquals("Test", leaf.getRDNFromSubject("O"));
        // A CN holding a comma must come back whole, as "End, Entity", not split at the comma.
        assertEquals("End, Entity", CertFactory.createCert(TestPki.chain("plain")[0]).getRDNFromSubject("CN"));
        assertTrue(leaf.getIssuerDN().getName().contains("Test Intermediate"));
        // The fingerprint must equal the MD5 digest of the DER encoding.
        byte[] md5 = java.security.MessageDigest.getInstance("MD5").digest(chain[0].getEncoded());
        assertArrayEquals(md5, leaf.getFingerprint());
        Properties p = CertUtils.getCertificateProperties(leaf);
        assertTrue(p.getProperty(CertUtils.SUBJECT).contains("localhost"));
        // Two Cert objects made from the same certificate are equal and, as the HashSet lookup
        // shows, hash alike.
        assertEquals(leaf, CertFactory.createCert(chain[0]));
        assertTrue(new java.util.HashSet<Cert>(Arrays.asList(leaf)).contains(CertFactory.createCert(chain[0])));
        assertFalse(leaf.equals(CertFactory.createCert(chain[1])));
    }

    @Test
    public void sortIncompleteCertChainPutsTheLeafFirst() throws Exception {
        // Given intermediate then leaf, the sort must put the leaf first and its issuer second.
        Cert[] certs = { CertFactory.createCert(chain[1]), CertFactory.createCert(chain[0]) };
        Cert[] sorted = CertUtils.sortIncompleteCertChain(certs);
        assertEquals(chain[0], sorted[0].getCertificate());
        assertEquals(chain[1], sorted[1].getCertificate());
        // two unrelated certificates stay as two runs
        Cert[] unrelated = { CertFactory.createCert(chain[0]),
                             CertFactory.createCert(TestPki.chain("other")[0]) };
        // A length of two shows that neither certificate is dropped when no issuer link joins
        // them.
        assertEquals(2, CertUtils.sortIncompleteCertChain(unrelated).length);
    }
}
