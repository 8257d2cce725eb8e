package iaik.pkcs;

import iaik.x509.X509Certificate;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.CertificateException;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.ContentInfo;

/**
 * Stand-in for the IAIK toolkit's NetscapeCertList: a Netscape certificate sequence, that is a
 * ContentInfo of type 2.16.840.1.113730.2.5 holding [0] EXPLICIT SEQUENCE OF Certificate,
 * read and written with BouncyCastle's ASN.1 classes.
 */
public class NetscapeCertList {
    static final ASN1ObjectIdentifier certSequence = new ASN1ObjectIdentifier("2.16.840.1.113730.2.5");

    private X509Certificate[] certs;

    public NetscapeCertList() {
    }

    /** Reads a sequence; fails for anything else. */
    public NetscapeCertList(InputStream in) throws IOException, CertificateException {
        ContentInfo info = ContentInfo.getInstance(new ASN1InputStream(in).readObject());
        if (!certSequence.equals(info.getContentType()))
            throw new CertificateException("not a Netscape certificate sequence: " + info.getContentType());
        ASN1Sequence seq = ASN1Sequence.getInstance(info.getContent());
        if (seq.size() > 0)
            certs = new X509Certificate[seq.size()];
        for (int i = 0; i < seq.size(); i++)
            certs[i] = new X509Certificate(seq.getObjectAt(i).toASN1Primitive().getEncoded(ASN1Encoding.DER));
    }

    /** Returns the certificates, or null if there are none. */
    public X509Certificate[] getCertificateList() {
        return certs;
    }

    public void setCertificateList(X509Certificate[] certs) {
        this.certs = certs;
    }

    public void writeTo(OutputStream out) throws IOException {
        ASN1EncodableVector v = new ASN1EncodableVector();
        try {
            for (X509Certificate c : certs)
                v.add(org.bouncycastle.asn1.x509.Certificate.getInstance(c.getEncoded()));
        } catch (CertificateException e) {
            throw new IOException(e);
        }
        out.write(new ContentInfo(certSequence, new DERSequence(v))
            .getEncoded(ASN1Encoding.DER));
    }
}
