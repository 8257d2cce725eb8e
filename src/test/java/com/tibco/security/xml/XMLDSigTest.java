/*
 * Signs and verifies XML signatures with the entrust61 vendor, using a two-level PKI that init
 * builds in memory. An RSA root key signs both the root's own CA certificate and the end-entity
 * certificates of the identities made by issue. Signing goes through signEnveloped or
 * XMLDSig.signDetached with a SignedInfo of References and Transforms. Verification goes through
 * XMLDSigVerifier with a trust manager built on one certificate. expectFailure checks that verify
 * throws AXSecurityException with a given message substring. init must run first because every
 * helper that issues certificates reads rootKey and root.
 */
package com.tibco.security.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tibco.security.AXSecurityException;
import com.tibco.security.CSR;
import com.tibco.security.Cert;
import com.tibco.security.CertFactory;
import com.tibco.security.DN;
import com.tibco.security.Identity;
import com.tibco.security.IdentityFactory;
import com.tibco.security.PKFactory;
import com.tibco.security.TIBCOSecurity;
import com.tibco.security.TrustedCertsFactory;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import javax.security.auth.x500.X500Principal;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.parsers.DocumentBuilderFactory;

import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** XML signatures with vendor entrust61, signed by an identity whose chain is (signer, root). */
public class XMLDSigTest {
    /**
     * Namespaced sample with an element, a comment and a base64 text. The comment is there so the
     * comment-keeping and comment-dropping canonical forms treat it differently.
     */
    static final String XML = "<a:order xmlns:a='urn:test'><a:item>pen</a:item><!-- note -->"
        + "<a:data>aGVsbG8=</a:data></a:order>";
    /**
     * Protects every private key the tests create and the key of the CSR in selfSigned.
     */
    static final char[] PASSWORD = "secret".toCharArray();
    static Identity signer;
    static Cert root;
    /**
     * Signs every certificate that certificate() builds, the root's own included.
     */
    static PrivateKey rootKey;

    @BeforeClass
    public static void init() throws Exception {
        // The vendor must be set before any key, certificate or identity is built.
        TIBCOSecurity.init("entrust61", false, true, false);
        // The root key pair; its public half goes into the root certificate signed by its own
        // private half.
        KeyPair keys = keys("RSA", 1024);
        rootKey = keys.getPrivate();
        // entrust61 refuses an issuer without CA basic constraints, which CSR does not write
        root = certificate("Root", keys.getPublic(), true);
        signer = issue("Signer", "RSA", 1024);
    }

    /**
     * A self-signed RSA certificate of 1024 bits from a CSR, valid from one minute ago to one day
     * ahead, with serial 1.
     */
    static Cert selfSigned(CSR csr, String name) throws Exception {
        return csr.generateSelfSignedCert(PASSWORD, 1024, "RSA", new DN(Collections.singletonMap(DN.CN, name)),
            new Date(System.currentTimeMillis() - 60000), new Date(System.currentTimeMillis() + 86400000L),
            BigInteger.ONE);
    }

    static KeyPair keys(String algorithm, int bits) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm);
        generator.initialize(bits);
        return generator.generateKeyPair();
    }

    /** A certificate that the root's key signs, a CA or an end entity. */
    static Cert certificate(String name, PublicKey key, boolean ca) throws Exception {
        // Serial 1 marks the CA certificate and serial 2 every end entity. The critical basic
        // constraints extension records whether the subject may issue.
        X509CertificateHolder issued = new JcaX509v3CertificateBuilder(new X500Principal("CN=Root"),
            BigInteger.valueOf(ca ? 1 : 2), new Date(System.currentTimeMillis() - 60000),
            new Date(System.currentTimeMillis() + 86400000L), new X500Principal("CN=" + name), key)
            .addExtension(Extension.basicConstraints, true, new BasicConstraints(ca))
            .build(new JcaContentSignerBuilder("SHA256withRSA").build(rootKey));
        return CertFactory.createCert(new ByteArrayInputStream(issued.getEncoded()));
    }

    /** An identity whose certificate the root issues. */
    static Identity issue(String name, String keyAlgorithm, int bits) throws Exception {
        KeyPair keys = keys(keyAlgorithm, bits);
        // The chain runs signer first and root second.
        return IdentityFactory.createIdentity(PKFactory.createPK(keys.getPrivate()), PASSWORD,
            new Cert[] { certificate(name, keys.getPublic(), false), root }, name);
    }

    static Document parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed for the XPath prefixes and for getElementsByTagNameNS to
        // find the signature.
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
    }

    static XMLTrustManager trusting(Cert cert) throws Exception {
        // Trusts only the given certificate; the other arguments are left null.
        return new DefaultXMLTrustManager(null, TrustedCertsFactory.createTrustedCerts(new Cert[] { cert }), null);
    }

    /** References to the whole document, its item (XPath) and the base64 text of its data element. */
    static SignedInfo everyTransform(Document doc) {
        SignedInfo signedInfo = new SignedInfo(CanonicalXMLTransform.DEFAULT_ALGORITHM);
        // An empty URI refers to the whole document; the enveloped-signature transform leaves the
        // Signature element out of the digest.
        Reference whole = new Reference("");
        whole.addTransform(new EnvelopedSignatureTransform());
        whole.addTransform(new CanonicalXMLWithCommentsTransform());
        signedInfo.addReference(whole);
        // Canonicalizes only the item element, selected with ancestor-or-self.
        signedInfo.addReference(filtered(doc, "ancestor-or-self::t:item", new CanonicalXMLTransform()));
        // Selects the text inside the data element and base64-decodes it, so the digest covers the
        // decoded bytes.
        signedInfo.addReference(filtered(doc, "self::text()[parent::t:data]", new Base64DecodeTransform()));
        return signedInfo;
    }

    static Reference filtered(Document doc, String xpath, Transform then) {
        XPathTransform filter = new XPathTransform(doc, xpath);
        // The expressions use the prefix t for urn:test, which the document itself binds to a, so
        // the filter needs its own declaration.
        filter.addNSDeclaration("t", "urn:test");
        Reference reference = new Reference("");
        reference.addTransform(filter);
        reference.addTransform(then);
        return reference;
    }

    static Document signEnveloped(Identity id, int keyInfoType) throws Exception {
        Document doc = parse(XML);
        // A fresh parse gives each signing its own document, and the transforms' XPath runs
        // against that same document. The tests find the Signature with Id "sig" placed just
        // before a:data.
        return XMLDSig.signEnveloped(id, doc, everyTransform(doc), "sig", "/*", 1, keyInfoType, null);
    }

    @Test
    public void envelopedSignatureWithEachTransformAndKeyInfoTypeVerifiesWithTheRootTrusted() throws Exception {
        // Each key info type must verify against the trusted root.
        for (int type : new int[] { XMLDSig.KEY_INFO_TYPE_X509_CERT, XMLDSig.KEY_INFO_TYPE_X509_CHAIN,
                                    XMLDSig.KEY_INFO_TYPE_KEY_VALUE }) {
            Document signed = signEnveloped(signer, type);
            Element signature = (Element)signed.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature").item(0);
            assertEquals("sig", signature.getAttribute("Id"));
            // The signature was inserted directly before the data element.
            assertEquals("a:data", signature.getNextSibling().getNodeName());
            // a KeyValue names no certificate: the caller gives the signer's
            Cert given = type == XMLDSig.KEY_INFO_TYPE_KEY_VALUE ? signer.getSigningCertificate() : null;
            // For the certificate and chain types the verifier finds the signer's certificate in
            // the KeyInfo, so given is null.
            XMLDSigVerifier verifier = XMLDSig.createVerifierEnveloped(signed, "//ds:Signature", given,
                trusting(root), null);
            verifier.verify();
            // After a chain-based verify the signing certificates come back root first, then
            // signer.
            if (given == null)
                assertEquals(Arrays.asList(root, signer.getSigningCertificate()),
                             Arrays.asList(verifier.getSigningCertificates()));
        }
    }

    @Test
    public void detachedSignatureOverAReferencedDocumentVerifies() throws Exception {
        SignedInfo signedInfo = new SignedInfo(CanonicalXMLWithCommentsTransform.DEFAULT_ALGORITHM);
        // A null URI with the document's bytes as a stream: the Reference digests that content
        // rather than a node of the signature's document.
        Reference doc = new Reference(null, new ByteArrayInputStream(XML.getBytes("UTF-8")));
        doc.addTransform(new CanonicalXMLTransform());
        signedInfo.addReference(doc);
        Document signature = XMLDSig.signDetached(signer, null, signedInfo, "detached",
            XMLDSig.KEY_INFO_TYPE_X509_CHAIN, null);
        // A detached signature is its own document with Signature as the root element.
        assertEquals("Signature", signature.getDocumentElement().getLocalName());

        // the same document in another form canonicalizes the same
        String same = "<?xml version='1.0'?>\n" + XML.replace("'", "\"");
        XMLDSig.createVerifierDetached(signature, new ByteArrayInputStream(same.getBytes("UTF-8")), null,
            trusting(root), null).verify();
        // Changing "pen" to "ink" alters the digest of the null-URI reference, and the message
        // names that reference.
        expectFailure(XMLDSig.createVerifierDetached(signature,
            new ByteArrayInputStream(XML.replace("pen", "ink").getBytes("UTF-8")), null, trusting(root), null),
            "reference null");
    }

    @Test
    public void dsaSignerWithAKeyOver1024BitsSignsAndVerifies() throws Exception {
        // A DSA key of 2048 bits, issued by the same RSA root.
        Identity dsa = issue("Dave", "DSA", 2048);
        Document signed = signEnveloped(dsa, XMLDSig.KEY_INFO_TYPE_X509_CERT);
        // The SignatureMethod algorithm URI ends in "#dsa-sha1", chosen from the DSA key.
        assertTrue(signed.getElementsByTagNameNS("*", "SignatureMethod").item(0).getAttributes()
            .getNamedItem("Algorithm").getNodeValue().endsWith("#dsa-sha1"));
        XMLDSig.createVerifierEnveloped(signed, "//ds:Signature", null, trusting(root), null).verify();
    }

    @Test
    public void changedElementFailsVerification() throws Exception {
        Document signed = signEnveloped(signer, XMLDSig.KEY_INFO_TYPE_X509_CHAIN);
        // The first child of the root element is a:item, so "pen" becomes "ink" after signing.
        signed.getDocumentElement().getFirstChild().setTextContent("ink");
        // No trust manager is given, so the failure can only come from the changed element's
        // reference digest.
        expectFailure(XMLDSig.createVerifierEnveloped(signed, "//ds:Signature", null, null, null), "reference");
    }

    @Test
    public void signerNotTrustedByTheTrustManagerIsRejected() throws Exception {
        Cert otherRoot = selfSigned(CSR.getInstance(), "Other Root");
        Document signed = signEnveloped(signer, XMLDSig.KEY_INFO_TYPE_X509_CHAIN);
        // Without a trust manager the untouched signature verifies, so the failures below come
        // from trust.
        XMLDSig.createVerifierEnveloped(signed, "//ds:Signature", null, null, null).verify();
        // The chain in the KeyInfo does not lead to otherRoot, the only trusted certificate.
        expectFailure(XMLDSig.createVerifierEnveloped(signed, "//ds:Signature", null, trusting(otherRoot), null),
            "not a trusted certificate");
        // the signer's certificate given by the caller is checked too
        expectFailure(XMLDSig.createVerifierEnveloped(signed, "//ds:Signature", signer.getSigningCertificate(),
            trusting(otherRoot), null), "could not find trusted CA certificate");
    }

    @Test
    public void xsltTransformIsRefused() throws Exception {
        Document doc = parse(XML);
        SignedInfo signedInfo = new SignedInfo(CanonicalXMLTransform.DEFAULT_ALGORITHM);
        Reference reference = new Reference("");
        // The XSLT transform uses the document element as its stylesheet node.
        reference.addTransform(new XSLTTransform(doc.getDocumentElement()));
        signedInfo.addReference(reference);
        try {
            // Refused at signing time, before any signature is produced.
            XMLDSig.signEnveloped(signer, doc, signedInfo, null, "/*", 0, XMLDSig.KEY_INFO_TYPE_X509_CHAIN, null);
            fail();
        } catch (AXSecurityException expected) {
            // The message is passed first so that a mismatch shows the actual text.
            assertTrue(expected.getMessage(), expected.getMessage().contains("XSLT transform not supported"));
        }
    }

    /**
     * Passes only if verify throws AXSecurityException whose message contains the given substring;
     * a verify that succeeds fails the test.
     */
    static void expectFailure(XMLDSigVerifier verifier, String message) {
        try {
            verifier.verify();
            fail("verified");
        } catch (AXSecurityException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains(message));
        }
    }
}
