/*
 * Exercises the security library from the command line. main initializes the chosen vendor and
 * loads a PKCS12 identity. It prints and validates the identity's chain against its own root, then
 * hides and recovers a short secret with Crypto. Only for vendor entrust61 does it go on to
 * signXml and signMime, which sign content with the identity and verify it again, trusting the
 * root or the chain.
 */
import com.tibco.security.Cert;
import com.tibco.security.CertChainVerifier;
import com.tibco.security.CertUtils;
import com.tibco.security.Crypto;
import com.tibco.security.Identity;
import com.tibco.security.IdentityFactory;
import com.tibco.security.TIBCOSecurity;
import com.tibco.security.TrustedCerts;
import com.tibco.security.TrustedCertsFactory;
import com.tibco.security.ocsp.NullOCSPProvider;
import com.tibco.security.smime.SMIME;
import com.tibco.security.smime.SMIMEConstants;
import com.tibco.security.smime.SignedContent;
import com.tibco.security.xml.CanonicalXMLTransform;
import com.tibco.security.xml.DefaultXMLTrustManager;
import com.tibco.security.xml.EnvelopedSignatureTransform;
import com.tibco.security.xml.Reference;
import com.tibco.security.xml.SignedInfo;
import com.tibco.security.xml.XMLDSig;
import com.tibco.security.xml.XMLDSigVerifier;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Security library example: loads a PKCS12 identity, prints and verifies its certificate chain
 * and round-trips a secret with Crypto; with vendor entrust61 it also signs a small XML document
 * and a small S/MIME message.
 * Arguments: identity.p12 password [vendor, default j2se]
 */
public class SecurityExample {
    public static void main(String[] args) throws Exception {
        String vendor = args.length > 2 ? args[2] : "j2se";
        // The fourth argument is true only for the entrust61 vendor, the same condition that
        // enables the signing steps below.
        TIBCOSecurity.init(vendor, false, true, vendor.equals("entrust61"));
        System.out.println("security library " + TIBCOSecurity.getVersionString() +
                           ", vendor " + TIBCOSecurity.getVendor());

        Identity id;
        try (InputStream in = new FileInputStream(args[0])) {
            id = IdentityFactory.createIdentity(in, IdentityFactory.PKCS12, args[1].toCharArray());
        }
        Cert[] chain = id.getSigningCertChain();
        // The first element of the chain is the signer's own certificate.
        System.out.println("subject: " + chain[0].getSubjectDN());
        for (Cert c : chain) {
            System.out.println("  chain: " + CertUtils.getCertificateDescription(c));
        }

        // trust the chain's own root
        TrustedCerts trusted = TrustedCertsFactory.createTrustedCerts(new Cert[] { chain[chain.length - 1] });
        // The trust set holds only the last certificate of the chain. The returned array is the
        // validated chain, and its length is printed.
        Cert[] verified = CertChainVerifier.validateAndCompleteChain(null, chain, trusted, null, false,
                                                                     new NullOCSPProvider());
        System.out.println("chain verified, " + verified.length + " certificate(s)");

        int alg = Crypto.DES3_ECB_ALGORITHM;
        // A fresh key for every run. rename and undo must use the same algorithm and key, so the
        // printed "back" value should read "my secret".
        byte[] key = Crypto.generateKey(alg);
        String hidden = Crypto.rename("my secret".toCharArray(), alg, key);
        System.out.println("secret hidden as " + hidden + ", back: " + new String(Crypto.undo(hidden, alg, key)));

        if (vendor.equals("entrust61")) {
            // The root is passed so XML verification trusts only it, not the full chain.
            signXml(id, chain[chain.length - 1]);
            signMime(id);
        }
    }

    /** Signs a small message (multipart/signed), reads it back and verifies it. */
    static void signMime(Identity id) throws Exception {
        // EXPLICIT produces a multipart/signed message, with the content readable apart from the
        // signature.
        SignedContent signed = SMIME.createSignedContent(SMIMEConstants.EXPLICIT);
        // The text ends in CRLF, the canonical MIME line ending, so the signed bytes match what is
        // written out.
        signed.setContent("hello, S/MIME\r\n", "text/plain");
        signed.sign(id, SMIMEConstants.SHA1);
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        signed.output(message, "7bit");
        // The message is rebuilt from the written bytes, so verification sees exactly what a
        // receiver would.
        SignedContent read = SMIME.createSignedContent(message.toByteArray());
        // verify returns the signer's certificate. print is used, not println, because the content
        // already ends with a line break.
        System.out.print("S/MIME message signed by " + read.verify().getSubjectDN() + ": " + read.getContent());
    }

    /** Signs a small document with an enveloped signature and verifies it, trusting only the root. */
    static void signXml(Identity id, Cert root) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed so the signature elements and the //ds:Signature lookup
        // resolve in the XML-DSig namespace.
        factory.setNamespaceAware(true);
        Document doc = factory.newDocumentBuilder().parse(
            new ByteArrayInputStream("<order><item>pen</item></order>".getBytes("UTF-8")));
        SignedInfo signedInfo = new SignedInfo(CanonicalXMLTransform.DEFAULT_ALGORITHM);
        // An empty URI references the whole document. The enveloped transform leaves the signature
        // element out of its own digest, so inserting it does not break the hash.
        Reference whole = new Reference("");
        whole.addTransform(new EnvelopedSignatureTransform());
        signedInfo.addReference(whole);
        doc = XMLDSig.signEnveloped(id, doc, signedInfo, "sig", "/*", 1, XMLDSig.KEY_INFO_TYPE_X509_CHAIN, null);
        XMLDSigVerifier verifier = XMLDSig.createVerifierEnveloped(doc, "//ds:Signature", null,
            new DefaultXMLTrustManager(null, TrustedCertsFactory.createTrustedCerts(new Cert[] { root }), null), null);
        // verify runs before the count is printed, so the line appears only after verification.
        verifier.verify();
        System.out.println("enveloped XML signature verified, KeyInfo holds "
                           + verifier.getSigningCertificates().length + " certificate(s)");
    }
}
