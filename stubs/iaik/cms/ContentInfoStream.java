package iaik.cms;

import iaik.asn1.ObjectID;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.Provider;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.OperatorCreationException;

/**
 * Stand-in for the IAIK toolkit's CMS ContentInfoStream: reads a ContentInfo (BER or DER) with
 * BouncyCastle, and writes a SignedData as one.
 */
public class ContentInfoStream {
    /** The provider the CMS stand-ins sign, verify and encrypt with. */
    static final Provider BC = new BouncyCastleProvider();

    private final ObjectID type;
    private byte[] content;
    private SignedDataStream signedData;

    public ContentInfoStream(InputStream in) throws IOException, CMSParsingException {
        ContentInfo info = read(in);
        type = new ObjectID(info.getContentType().getId());
        if (info.getContent() != null)
            content = info.getContent().toASN1Primitive().getEncoded(ASN1Encoding.DER);
        try {
            // Only a SignedData is parsed into a content object, so getContent gives null for any
            // other content type, unlike IAIK's ContentInfoStream, which also gives content
            // objects for other types it knows, such as EnvelopedData.
            if (info.getContentType().equals(CMSObjectIdentifiers.signedData))
                signedData = new SignedDataStream(info);
        } catch (org.bouncycastle.cms.CMSException | IllegalArgumentException e) {
            throw new CMSParsingException("bad SignedData: " + e.getMessage());
        }
    }

    public ContentInfoStream(SignedDataStream signedData) {
        this.signedData = signedData;
        type = ObjectID.pkcs7_signedData;
    }

    static ContentInfo read(InputStream in) throws IOException, CMSParsingException {
        ASN1Primitive p = new ASN1InputStream(in).readObject();
        try {
            if (p != null)
                return ContentInfo.getInstance(p);
        } catch (IllegalArgumentException e) {
        }
        throw new CMSParsingException("not a ContentInfo");
    }

    public ObjectID getContentType() {
        return type;
    }

    /** The SignedData of a signedData ContentInfo. */
    public Object getContent() {
        return signedData;
    }

    /** The encoding of the content, or null if there is none. */
    public InputStream getContentInputStream() {
        return content == null ? null : new ByteArrayInputStream(content);
    }

    public void writeTo(OutputStream out) throws IOException, CMSException {
        try {
            out.write(signedData.encode());
        } catch (GeneralSecurityException | OperatorCreationException | org.bouncycastle.cms.CMSException e) {
            throw new CMSException("cannot sign: " + e.getMessage());
        }
    }
}
