package iaik.cms;

import iaik.asn1.structures.AlgorithmID;

import java.security.PrivateKey;
import java.security.cert.CertificateEncodingException;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.cms.SignerId;
import org.bouncycastle.cms.SignerInfoGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * Stand-in for the IAIK toolkit's CMS SignerInfo: one to sign with (signer, digest and
 * signature algorithms and key; it signs the content directly, with no signed attributes) or
 * one read from a SignedData (a BouncyCastle SignerInformation).
 */
public class SignerInfo {
    protected final SignerInformation info;
    private IssuerAndSerialNumber signer;
    private AlgorithmID digestAlgorithm;
    private AlgorithmID signatureAlgorithm;
    private PrivateKey key;

    public SignerInfo(IssuerAndSerialNumber signer, AlgorithmID digestAlgorithm,
                      AlgorithmID signatureAlgorithm, PrivateKey key) {
        this.info = null;
        this.signer = signer;
        this.digestAlgorithm = digestAlgorithm;
        this.signatureAlgorithm = signatureAlgorithm;
        this.key = key;
    }

    protected SignerInfo(SignerInfo read) {
        this(read.info);
    }

    SignerInfo(SignerInformation info) {
        this.info = info;
    }

    /**
     * This works only on a SignerInfo read from a SignedData; on one made for signing, info is
     * null, so this throws NullPointerException in this stub, while IAIK's SignerInfo returns the
     * identifier it was made with.
     */
    public IssuerAndSerialNumber getSignerIdentifier() {
        SignerId id = info.getSID();
        return new IssuerAndSerialNumber(id.getIssuer(), id.getSerialNumber());
    }

    /** The messageDigest signed attribute. */
    public byte[] getSignedDigest() throws CMSException {
        AttributeTable attributes = info.getSignedAttributes();
        Attribute digest = attributes == null ? null : attributes.get(CMSAttributes.messageDigest);
        if (digest == null)
            throw new CMSException("no signed message digest");
        return ASN1OctetString.getInstance(digest.getAttrValues().getObjectAt(0)).getOctets();
    }

    public byte[] getSignatureValue() {
        return info.getSignature();
    }

    public AlgorithmID getSignatureAlgorithm() {
        return new AlgorithmID(info.getEncryptionAlgOID(), null);
    }

    SignerInfoGenerator generator() throws OperatorCreationException, CertificateEncodingException {
        return new JcaSignerInfoGeneratorBuilder(
                new JcaDigestCalculatorProviderBuilder().setProvider(ContentInfoStream.BC).build())
            .setDirectSignature(true)
            .build(new JcaContentSignerBuilder(digestAlgorithm.getName() + "with" + signatureAlgorithm.getName())
                       .setProvider(ContentInfoStream.BC).build(key), signer.cert);
    }
}
