/*
 * Signs a MIME entity or reads a received one, keeping the canonical bytes that were signed and
 * the DER SignedData, which verify feeds back into a SignedDataStream. To sign, call setContent
 * and setCertificates before addSigner, which builds the entity and signs it with the content
 * either inside the SignedData (implicit) or detached. For multipart/signed, addSigner also adds
 * the entity and signature parts and the protocol and micalg parameters. On reading, an implicit
 * entity is taken out of the SignedData; a multipart one comes from its first part, with the
 * second part as the signature.
 */
package iaik.smime;

import iaik.asn1.structures.AlgorithmID;
import iaik.cms.CMSException;
import iaik.cms.ContentInfoStream;
import iaik.cms.IssuerAndSerialNumber;
import iaik.cms.SignedDataStream;
import iaik.cms.SignerInfo;
import iaik.x509.X509Certificate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeBodyPart;
import javax.mail.util.ByteArrayDataSource;

import org.bouncycastle.mail.smime.CMSProcessableBodyPartInbound;

/**
 * Stand-in for the IAIK toolkit's S/MIME SignedContent: a signed MIME entity, either explicit
 * (multipart/signed: the entity and an application/pkcs7-signature part) or implicit
 * (application/pkcs7-mime; smime-type=signed-data, the SignedData holding the entity). The entity
 * is signed in its canonical form, as bcmail's CMSProcessableBodyPartInbound writes it; the
 * signature is made and checked with {@link SignedDataStream}.
 */
public class SignedContent extends SMimeMultipart {
    private final boolean implicit;
    private SMimeBodyPart content;
    private X509Certificate[] certificates;
    private MimeBodyPart entity;
    private byte[] signedBytes;
    private byte[] signature;

    public SignedContent(boolean implicit) {
        super("signed");
        this.implicit = implicit;
    }

    /** Reads a received multipart/signed or signed-data entity. */
    public SignedContent(DataSource ds) throws IOException, MessagingException {
        implicit = !ds.getContentType().toLowerCase().startsWith("multipart/");
        if (implicit) {
            signature = ds.getInputStream().readAllBytes();
            try {
                SignedDataStream data = (SignedDataStream)new ContentInfoStream(getSignatureInputStream()).getContent();
                if (data == null || data.getMode() != 1)
                    throw new MessagingException("no signed content");
                signedBytes = data.getInputStream().readAllBytes();
            } catch (CMSException e) {
                throw new MessagingException(e.getMessage(), e);
            }
            entity = new MimeBodyPart(getContentInputStream());
        } else {
            this.ds = ds;
            parsed = false;
            contentType = ds.getContentType();
            entity = (MimeBodyPart)getBodyPart(0);
            signedBytes = canonical(entity);
            signature = getBodyPart(1).getInputStream().readAllBytes();
        }
    }

    private static byte[] canonical(MimeBodyPart part) throws IOException, MessagingException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            new CMSProcessableBodyPartInbound(part).write(out);
        } catch (org.bouncycastle.cms.CMSException e) {
            throw new MessagingException(e.getMessage(), e);
        }
        return out.toByteArray();
    }

    public void setContent(Object content, String type) throws MessagingException {
        this.content = new SMimeBodyPart();
        this.content.setContent(content, type);
    }

    public void setContent(Multipart content) throws MessagingException {
        this.content = new SMimeBodyPart();
        this.content.setContent(content);
    }

    public void setCertificates(X509Certificate[] certificates) {
        this.certificates = certificates;
    }

    /** Signs the content set with the key of the certificate's owner (RSA or DSA). */
    public void addSigner(PrivateKey key, X509Certificate cert, AlgorithmID digestAlgorithm)
        throws IOException, MessagingException, CMSException, NoSuchAlgorithmException {
        entity = new MimeBodyPart(new ByteArrayInputStream(content.toByteArray()));
        signedBytes = canonical(entity);
        SignedDataStream data = new SignedDataStream(getContentInputStream(), implicit ? 1 : 2);
        data.setCertificates(certificates);
        data.addSignerInfo(new SignerInfo(new IssuerAndSerialNumber(cert), digestAlgorithm,
            key.getAlgorithm().equals("DSA") ? AlgorithmID.dsa : AlgorithmID.rsaEncryption, key));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new ContentInfoStream(data).writeTo(out);
        signature = out.toByteArray();
        if (!implicit) {
            MimeBodyPart sig = new MimeBodyPart();
            sig.setDataHandler(new DataHandler(new ByteArrayDataSource(signature,
                SMimeParameters.pkcs7("signature") + "; name=smime.p7s")));
            sig.setHeader("Content-Transfer-Encoding", "base64");
            sig.setDisposition("attachment; filename=smime.p7s");
            addBodyPart(entity);
            addBodyPart(sig);
            ContentType type = new ContentType(contentType);
            type.setParameter("protocol", SMimeParameters.pkcs7("signature"));
            type.setParameter("micalg", digestAlgorithm.getName().toLowerCase());
            contentType = type.toString();
        }
    }

    /** The entity in the form it was signed. */
    public InputStream getContentInputStream() {
        return new ByteArrayInputStream(signedBytes);
    }

    /** The SignedData ContentInfo, DER. */
    public InputStream getSignatureInputStream() {
        return new ByteArrayInputStream(signature);
    }

    /** Verifies the first signer with the certificate the signature holds for it and returns it. */
    public X509Certificate verify() throws SignatureException, CMSException, IOException {
        SignedDataStream data = signedData();
        data.verify(0);
        return data.getCertificate(data.getSignerInfos()[0].getSignerIdentifier());
    }

    public void verify(PublicKey key) throws SignatureException, CMSException, IOException {
        signedData().verify(key, 0);
    }

    private SignedDataStream signedData() throws CMSException, IOException {
        SignedDataStream data = new SignedDataStream(getContentInputStream(), new AlgorithmID[0]);
        data.decode(new ContentInfoStream(getSignatureInputStream()).getContentInputStream());
        return data;
    }

    /** The content of the signed entity. */
    public Object getContent() throws IOException, MessagingException {
        return entity.getContent();
    }

    public String getContentType() {
        return implicit ? SMimeParameters.pkcs7("mime") + "; smime-type=signed-data; name=smime.p7m"
            : super.getContentType();
    }

    /** Writes the multipart, or the SignedData of an implicit signature. */
    public void writeTo(OutputStream out) throws IOException, MessagingException {
        if (implicit) {
            out.write(signature);
        } else {
            updateHeaders();
            super.writeTo(out);
        }
    }
}
