package iaik.smime;

import iaik.asn1.structures.AlgorithmID;
import iaik.cms.CMSException;
import iaik.cms.RecipientInfo;
import iaik.x509.X509Certificate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.List;

import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.internet.MimeBodyPart;

/**
 * Stand-in for the IAIK toolkit's S/MIME EncryptedContent: application/pkcs7-mime enveloped
 * data. The content is put in a MIME body part, which is encrypted with {@link SMimeEncrypted}
 * when the object is first written; a received one is decrypted into a body part again.
 */
public class EncryptedContent {
    private Object content;
    private String type;
    private final List<X509Certificate> recipients = new ArrayList<X509Certificate>();
    private AlgorithmID cipher = AlgorithmID.des_EDE3_CBC;
    private int keyLength;
    private boolean smimeType;
    private byte[] encoded;
    private MimeBodyPart decrypted;

    public EncryptedContent() {
    }

    /** Reads the EnvelopedData of a received message. */
    public EncryptedContent(InputStream in) throws IOException {
        encoded = in.readAllBytes();
        smimeType = true;
    }

    /** Names the smime-type (enveloped-data) in the content type. */
    public void setSMimeType() {
        smimeType = true;
    }

    public void addRecipient(X509Certificate cert, AlgorithmID keyEncryption) {
        recipients.add(cert);
    }

    public void setEncryptionAlgorithm(AlgorithmID cipher, int keyLength) {
        this.cipher = cipher;
        this.keyLength = keyLength;
    }

    public void setContent(Object content, String type) {
        this.content = content;
        this.type = type;
    }

    public void setContent(Multipart content) {
        this.content = content;
        this.type = null;
    }

    public String getContentType() {
        return SMimeParameters.pkcs7("mime") + (smimeType ? "; smime-type=enveloped-data" : "")
            + "; name=smime.p7m";
    }

    public void writeTo(OutputStream out) throws IOException, MessagingException {
        out.write(encoded());
    }

    private byte[] encoded() throws IOException, MessagingException {
        if (encoded == null) {
            SMimeBodyPart part = new SMimeBodyPart();
            if (type == null)
                part.setContent((Multipart)content);
            else
                part.setContent(content, type);
            try {
                SMimeEncrypted enveloped = new SMimeEncrypted(
                    new ByteArrayInputStream(part.toByteArray()), cipher, keyLength);
                for (X509Certificate c : recipients)
                    enveloped.addRecipient(c, AlgorithmID.rsaEncryption);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                enveloped.writeTo(out);
                encoded = out.toByteArray();
            } catch (GeneralSecurityException | SMimeException e) {
                throw new MessagingException("cannot encrypt: " + e.getMessage(), e);
            }
        }
        return encoded;
    }

    public RecipientInfo[] getRecipientInfos() {
        try {
            return new SMimeEncrypted(new ByteArrayInputStream(encoded())).getRecipientInfos();
        } catch (IOException | MessagingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The index of the recipient info for the certificate, or -1. */
    public int getRecipientInfoIndex(X509Certificate cert) {
        try {
            return new SMimeEncrypted(new ByteArrayInputStream(encoded())).getRecipientInfoIndex(cert);
        } catch (IOException | MessagingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Decrypts the content with the private key of recipient index. */
    public void decryptSymmetricKey(PrivateKey key, int index)
        throws IOException, MessagingException, CMSException {
        SMimeEncrypted enveloped = new SMimeEncrypted(new ByteArrayInputStream(encoded()));
        enveloped.setupCipher(key, index);
        decrypted = new MimeBodyPart(enveloped.getInputStream());
    }

    /** The decrypted content, or the content given to encrypt. */
    public Object getContent() throws IOException, MessagingException {
        return decrypted != null ? decrypted.getContent() : content;
    }
}
