/*
 * Uses the TestPki "leaf" and "other" identities from PKCS12 files under vendor entrust61. Content
 * is signed, encrypted and compressed through the SMIME facade and PKCS7Util. Results are checked
 * by parsing them back and, where possible, with Bouncy Castle CMS classes. "leaf" is always the
 * signer or the intended recipient, and "other" is always the identity that must fail. The last
 * test nests compression, signing and encryption, and sends them through a JavaMail message.
 */
package com.tibco.security.smime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Cert;
import com.tibco.security.CertFactory;
import com.tibco.security.Identity;
import com.tibco.security.IdentityFactory;
import com.tibco.security.TIBCOSecurity;
import com.tibco.security.TestPki;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeMessage;

import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSCompressedData;
import org.bouncycastle.cms.CMSCompressedDataGenerator;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.jcajce.ZlibCompressor;
import org.bouncycastle.cms.jcajce.ZlibExpanderProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.BeforeClass;
import org.junit.Test;

/** The S/MIME and PKCS#7 jobs of vendor entrust61, through the SMIME facade. */
public class SMIMETest implements SMIMEConstants {
    /**
     * The leaf identity's chain is leaf, intermediate and root, which explains the certificate
     * counts of 3 below.
     */
    static Identity leaf;
    static Identity other;

    @BeforeClass
    public static void init() throws Exception {
        TIBCOSecurity.init("entrust61", false, true, true);
        leaf = IdentityFactory.createIdentity(TestPki.open("leaf"), IdentityFactory.PKCS12,
                                              TestPki.PASSWORD.toCharArray());
        other = IdentityFactory.createIdentity(TestPki.open("other"), IdentityFactory.PKCS12,
                                               TestPki.PASSWORD.toCharArray());
    }

    /**
     * Writes signed content with the given transfer encoding and returns the raw message bytes.
     */
    static byte[] output(SignedContent sc, String encoding) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        sc.output(out, encoding);
        return out.toByteArray();
    }

    /**
     * Uses ISO-8859-1 so that each byte maps to exactly one char, and edited text turns back into
     * the same bytes.
     */
    static String text(byte[] b) {
        return new String(b, StandardCharsets.ISO_8859_1);
    }

    @Test
    public void signsOpaqueAndDetachedAndVerifiesTheParsedMessage() throws Exception {
        // EXPLICIT is written as 7bit multipart/signed and IMPLICIT as base64 signed-data. This
        // covers both the readable-text path and the encoded-blob path.
        for (int type : new int[] { EXPLICIT, IMPLICIT }) {
            SignedContent sc = SMIME.createSignedContent(type);
            sc.setContent("hello S/MIME\r\n", "text/plain");
            // The digest differs by type so that the digest-length check below can tell SHA1 (20
            // bytes) from MD5 (16 bytes).
            sc.sign(leaf, type == EXPLICIT ? SHA1 : MD5);
            byte[] message = output(sc, type == EXPLICIT ? "7bit" : "base64");
            assertTrue(text(message).contains(type == EXPLICIT ? "multipart/signed" : "smime-type=signed-data"));

            SignedContent read = SMIME.createSignedContent(message);
            assertTrue(SMIME.isSigned(read));
            Cert signer = read.verify();
            assertArrayEquals(leaf.getSigningCertificate().getEncoded(), signer.getEncoded());
            read.verify(leaf.getSigningCertificate());
            assertEquals("hello S/MIME\r\n", read.getContent());
            // All three certificates of the leaf chain are carried in the signed message.
            assertEquals(3, read.getCertificates().length);
            assertEquals(type == EXPLICIT ? 20 : 16, read.getMessageDigest(signer).length);
            try {
                // Verifying against a certificate whose key did not sign the message must throw.
                read.verify(other.getSigningCertificate());
                fail("verified with another key");
            } catch (AXSecurityException expected) {
            }
        }
    }

    @Test
    public void aTamperedMessageFailsVerification() throws Exception {
        SignedContent sc = SMIME.createSignedContent(EXPLICIT);
        sc.setContent("pay 10 dollars\r\n", "text/plain");
        sc.sign(leaf, SHA1);
        // Only the readable 7bit form allows a text edit like this one. Changing the amount leaves
        // the signature intact but no longer matching the content.
        String tampered = text(output(sc, "7bit")).replace("pay 10", "pay 99");
        try {
            SMIME.createSignedContent(tampered).verify();
            fail("a tampered message verified");
        } catch (AXSecurityException expected) {
        }
        try {
            // 7 is not a known signature type, so the factory must refuse it.
            SMIME.createSignedContent(7);
            fail("accepted signature type 7");
        } catch (AXSecurityException expected) {
        }
    }

    @Test
    public void encryptsWithEachCipherForTheRecipientOnly() throws Exception {
        int[] ciphers = { RC2_40, RC2_128, DES_CBC, DES3_EDE_CBC, AES_128_CBC, AES_192_CBC, AES_256_CBC };
        // Each OID lines up by index with the cipher above it. Both RC2 strengths share one
        // algorithm OID, so only the OID is compared, not the key size.
        String[] oids = { "1.2.840.113549.3.2", "1.2.840.113549.3.2", "1.3.14.3.2.7", "1.2.840.113549.3.7",
                          "2.16.840.1.101.3.4.1.2", "2.16.840.1.101.3.4.1.22", "2.16.840.1.101.3.4.1.42" };
        for (int i = 0; i < ciphers.length; i++) {
            EncryptedContent ec = SMIME.createEncryptedContent();
            ec.setContent("secret " + i, "text/plain");
            Object encrypted = ec.encrypt(leaf.getEncryptionCertificate(), ciphers[i]);
            ByteArrayOutputStream der = new ByteArrayOutputStream();
            ec.output(der, "binary");
            // Bouncy Castle parses the binary output and reports which content-encryption
            // algorithm was actually used.
            assertEquals(oids[i], new CMSEnvelopedData(der.toByteArray()).getEncryptionAlgOID());
            try {
                // A non-recipient is tried first, so a failed attempt must not consume or change
                // the encrypted object before the leaf decrypts it.
                SMIME.decrypt(encrypted, other);
                fail("another identity decrypted");
            } catch (AXSecurityException expected) {
            }
            assertEquals("secret " + i, SMIME.decrypt(encrypted, leaf));
        }
    }

    @Test
    public void decryptsWithTheIdentityOfSeveralThatIsARecipient() throws Exception {
        EncryptedContent ec = SMIME.createEncryptedContent();
        ec.setContent("for other", "text/plain");
        Object encrypted = ec.encrypt(new Cert[] { leaf.getEncryptionCertificate(), other.getEncryptionCertificate() },
                                      AES_128_CBC);
        // "other" is the second recipient, so the identity array must match against a
        // RecipientInfo that is not the first one.
        assertEquals("for other", SMIME.createEncryptedContent(encrypted).decrypt(new Identity[] { other }));
        // each recipient's identity or key alone finds its RecipientInfo, whichever place it has
        for (Identity id : new Identity[] { leaf, other }) {
            assertEquals("for other", SMIME.createEncryptedContent(encrypted).decrypt(id));
            assertEquals("for other", SMIME.createEncryptedContent(encrypted).decrypt(id.getEncryptionKey()));
            assertEquals("for other", SMIME.decrypt(encrypted, id));
            assertEquals("for other", SMIME.decrypt(encrypted, id.getEncryptionKey()));
        }
    }

    @Test
    public void compressesAsRfc3274() throws Exception {
        byte[] data = "compress me, compress me, compress me".getBytes(StandardCharsets.US_ASCII);
        CompressedContent cc = SMIME.createCompressedContent();
        cc.setContent(data);
        ByteArrayOutputStream der = new ByteArrayOutputStream();
        // Bouncy Castle decodes the output as RFC 3274 compressed data with zlib, which checks the
        // format without relying on the library's own reader.
        cc.writeTo(der);
        assertArrayEquals(data, new CMSCompressedData(der.toByteArray()).getContent(new ZlibExpanderProvider()));
        // new content after the first encoding is what is written next
        byte[] changed = "changed content".getBytes(StandardCharsets.US_ASCII);
        // Setting content a second time must replace what an earlier `writeTo` already encoded.
        cc.setContent(changed);
        der.reset();
        cc.writeTo(der);
        assertArrayEquals(changed, new CMSCompressedData(der.toByteArray()).getContent(new ZlibExpanderProvider()));

        // and the other way: BouncyCastle's compressed data read back through the handler
        byte[] bc = new CMSCompressedDataGenerator().generate(new CMSProcessableByteArray(data), new ZlibCompressor())
            .getEncoded();
        // The body part is built from the handler's own content type and a binary transfer
        // encoding, so the BC bytes are read as compressed content.
        Object read = SMIME.createBodyPart(headers(cc.getContentType()), bc).getContent();
        assertTrue(SMIME.isCompressed(read));
        assertArrayEquals(data, (byte[])((CompressedContent)read).getContent());
    }

    static InternetHeaders headers(String contentType) {
        InternetHeaders headers = new InternetHeaders();
        headers.addHeader("Content-Type", contentType);
        // Binary means the body bytes are passed through as they are, with no base64 or
        // quoted-printable decoding.
        headers.addHeader("Content-Transfer-Encoding", "binary");
        return headers;
    }

    @Test
    public void pkcs7SignsVerifiesDigestsAndEncryptsRawData() throws Exception {
        PKCS7Util util = SMIME.getPKCS7Util();
        byte[] data = "raw data".getBytes(StandardCharsets.US_ASCII);
        // The whole three-certificate leaf chain goes into the signature, and `verify` returns it
        // with the leaf first.
        byte[] sig = util.signData(new ByteArrayInputStream(data), leaf.getSigningCertChain(), leaf.getSigningKey(),
                                   "RSA", "SHA1");
        Cert[] chain = util.verify(new ByteArrayInputStream(sig), new ByteArrayInputStream(data));
        assertEquals(3, chain.length);
        assertArrayEquals(leaf.getSigningCertificate().getEncoded(), chain[0].getEncoded());
        util.verify(new ByteArrayInputStream(sig), new ByteArrayInputStream(data), leaf.getSigningCertificate());
        // The digest of signer 0 must equal a plain SHA-1 of the data, which shows the named
        // digest was the one used.
        assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(data),
            util.getSignedMessageDigest(new ByteArrayInputStream(data), new ByteArrayInputStream(sig), 0,
                                        leaf.getSigningCertificate()));
        try {
            // The data differs by a single letter, so the detached signature must not match it.
            util.verify(new ByteArrayInputStream(sig), new ByteArrayInputStream("raw date".getBytes()));
            fail("verified other data");
        } catch (AXSecurityException expected) {
        }

        // Encrypts for the leaf alone with DES3_EDE_CBC. A non-recipient must then fail to decrypt
        // it.
        byte[] enc = util.encrypt(new ByteArrayInputStream(data), new Cert[] { leaf.getEncryptionCertificate() },
                                  null, DES3_EDE_CBC);
        assertArrayEquals(data, util.decrypt(new ByteArrayInputStream(enc), leaf));
        try {
            util.decrypt(new ByteArrayInputStream(enc), other);
            fail("decrypted for a non-recipient");
        } catch (AXSecurityException expected) {
        }
    }

    /**
     * The timeout turns an endless walk through the certificate cycle into a test failure instead
     * of a hang.
     */
    @Test(timeout = 20000)
    public void pkcs7VerifyStopsAtCertificatesThatIssueEachOther() throws Exception {
        // a certificate for the leaf's issuer that the leaf issues: the names form a cycle
        X509Certificate leafCert = TestPki.chain("leaf")[0];
        // This certificate names the leaf's issuer as its subject and the leaf as its issuer, and
        // it is signed with the leaf key. Following issuer names from the leaf therefore comes
        // back to the leaf.
        byte[] cross = new JcaX509v3CertificateBuilder(leafCert.getSubjectX500Principal(), BigInteger.TEN,
            leafCert.getNotBefore(), leafCert.getNotAfter(), leafCert.getIssuerX500Principal(), leafCert.getPublicKey())
            .build(new JcaContentSignerBuilder("SHA256withRSA").build(leaf.getSigningKey().getPrivateKey())).getEncoded();
        Cert[] certs = { leaf.getSigningCertificate(), CertFactory.createCert(new ByteArrayInputStream(cross)) };
        PKCS7Util util = SMIME.getPKCS7Util();
        byte[] data = "raw data".getBytes(StandardCharsets.US_ASCII);
        byte[] sig = util.signData(new ByteArrayInputStream(data), certs, leaf.getSigningKey(), "RSA", "SHA1");
        // Verification must stop after the two supplied certificates and not loop between them.
        assertEquals(2, util.verify(new ByteArrayInputStream(sig), new ByteArrayInputStream(data)).length);
    }

    @Test
    public void aCompressedSignedEncryptedMessageIsReadBackThroughTheHandlers() throws Exception {
        // Compression is the innermost layer, wrapped in a signature and then in encryption.
        // Decoding goes in the reverse order.
        CompressedContent cc = SMIME.createCompressedContent();
        cc.setContent("the message".getBytes(StandardCharsets.US_ASCII));
        SignedContent sc = SMIME.createSignedContent(EXPLICIT);
        sc.setContent(cc, cc.getContentType());
        sc.sign(leaf, SHA1);
        EncryptedContent ec = SMIME.createEncryptedContent();
        ec.setContent(sc);
        ec.encrypt(leaf.getEncryptionCertificate(), AES_256_CBC);

        Session session = Session.getInstance(new Properties());
        MimeMessage msg = new MimeMessage(session);
        // Writing through a MimeMessage with the encrypted content's data handler, then parsing it
        // again, tests the MIME handlers and not only direct object passing.
        msg.setDataHandler(ec.getDataHandler());
        msg.saveChanges();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        msg.writeTo(out);

        // A freshly parsed message must come back as encrypted content, which means the S/MIME
        // content handlers are registered with JavaMail.
        Object received = new MimeMessage(session, new ByteArrayInputStream(out.toByteArray())).getContent();
        assertTrue(SMIME.isEncrypted(received));
        // The decrypted result is handed to `createSignedContent`, and signature verification runs
        // before the compressed inner content is opened.
        SignedContent signed = SMIME.createSignedContent(SMIME.decrypt(received, leaf));
        signed.verify();
        Object inner = signed.getContent();
        assertTrue(SMIME.isCompressed(inner));
        assertEquals("the message", text((byte[])((CompressedContent)inner).getContent()));

        // The multipart subtype given here must show up in the content type.
        assertTrue(SMIME.createMultipart("related").getContentType().startsWith("multipart/related"));
    }
}
