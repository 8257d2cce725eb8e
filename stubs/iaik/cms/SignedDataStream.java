package iaik.cms;

import iaik.asn1.structures.AlgorithmID;
import iaik.x509.X509Certificate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerId;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.util.Selector;

/**
 * Stand-in for the IAIK toolkit's CMS SignedDataStream, on BouncyCastle's CMSSignedData. The
 * content is read into memory as it is passed on; mode 1 (implicit) carries it in the SignedData,
 * mode 2 (explicit) leaves it out.
 */
public class SignedDataStream {
    private InputStream in;
    private byte[] content;
    private final int mode;
    private Certificate[] certificates;
    private final List<SignerInfo> signers = new ArrayList<SignerInfo>();
    private CMSSignedData signed;

    /** Signs the content. */
    public SignedDataStream(InputStream content, int mode) {
        this.in = content;
        this.mode = mode;
    }

    /** Reads an explicit signature of the content; any digest algorithm is accepted. */
    public SignedDataStream(InputStream content, AlgorithmID[] digestAlgorithms) {
        this(content, 2);
    }

    SignedDataStream(ContentInfo info) throws org.bouncycastle.cms.CMSException {
        signed = new CMSSignedData(info);
        mode = signed.getSignedContent() == null ? 2 : 1;
        if (mode == 1)
            content = (byte[])signed.getSignedContent().getContent();
    }

    private byte[] content() throws IOException {
        if (content == null)
            content = in.readAllBytes();
        return content;
    }

    /**
     * Each call returns a new stream over content held in memory, and verify and encode work
     * whether or not that stream is read; IAIK's SignedDataStream instead digests the content only
     * while the caller reads the stream returned here.
     */
    public InputStream getInputStream() throws IOException {
        return new ByteArrayInputStream(content());
    }

    public int getMode() {
        return mode;
    }

    public void setCertificates(Certificate[] certificates) {
        this.certificates = certificates;
    }

    public void addSignerInfo(SignerInfo signerInfo) throws java.security.NoSuchAlgorithmException {
        signers.add(signerInfo);
    }

    /** Reads the SignedData of an explicit signature, whose content was given. */
    public void decode(InputStream in) throws CMSParsingException, IOException {
        try {
            signed = new CMSSignedData(new CMSProcessableByteArray(content()),
                new ContentInfo(CMSObjectIdentifiers.signedData, ASN1Primitive.fromByteArray(in.readAllBytes())));
        } catch (org.bouncycastle.cms.CMSException | IllegalArgumentException e) {
            throw new CMSParsingException("bad SignedData: " + e.getMessage());
        }
    }

    public SignerInfo[] getSignerInfos() {
        List<SignerInfo> result = new ArrayList<SignerInfo>();
        for (SignerInformation s : signed.getSignerInfos().getSigners())
            result.add(new SignerInfo(s));
        return result.toArray(new SignerInfo[0]);
    }

    /** Verifies signer index with the certificate the SignedData holds for it. */
    public void verify(int index) throws SignatureException {
        verify(null, index);
    }

    public void verify(PublicKey key, int index) throws SignatureException {
        SignerInformation signer = new ArrayList<SignerInformation>(signed.getSignerInfos().getSigners()).get(index);
        try {
            JcaSimpleSignerInfoVerifierBuilder builder = new JcaSimpleSignerInfoVerifierBuilder()
                .setProvider(ContentInfoStream.BC);
            X509Certificate[] certs = certificates(signer.getSID());
            if (key == null && certs.length == 0)
                throw new SignatureException("no certificate for the signer");
            if (!signer.verify(key != null ? builder.build(key) : builder.build(certs[0])))
                throw new SignatureException("signature does not verify");
        } catch (org.bouncycastle.cms.CMSException | OperatorCreationException | CMSException e) {
            throw new SignatureException("signature does not verify: " + e.getMessage());
        }
    }

    /** The certificates the SignedData holds (iaik.x509.X509Certificate objects). */
    public Certificate[] getCertificates() throws CMSException {
        return certificates(null);
    }

    public X509Certificate getCertificate(IssuerAndSerialNumber signer) throws CMSException {
        X509Certificate[] found = certificates(new SignerId(signer.issuer, signer.serial));
        if (found.length == 0)
            throw new CMSException("no certificate for the signer");
        return found[0];
    }

    private X509Certificate[] certificates(Selector<X509CertificateHolder> selector) throws CMSException {
        Collection<X509CertificateHolder> holders = signed.getCertificates().getMatches(selector);
        List<X509Certificate> result = new ArrayList<X509Certificate>();
        try {
            for (X509CertificateHolder h : holders)
                result.add(new X509Certificate(h.getEncoded()));
        } catch (IOException | CertificateException e) {
            throw new CMSException("bad certificate: " + e.getMessage());
        }
        return result.toArray(new X509Certificate[0]);
    }

    byte[] encode() throws IOException, CertificateException, OperatorCreationException,
        org.bouncycastle.cms.CMSException {
        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        for (SignerInfo s : signers)
            generator.addSignerInfoGenerator(s.generator());
        if (certificates != null)
            generator.addCertificates(new JcaCertStore(Arrays.asList(certificates)));
        return generator.generate(new CMSProcessableByteArray(content()), mode == 1)
            .toASN1Structure().getEncoded(ASN1Encoding.DER);
    }
}
