package iaik.cms;

import iaik.asn1.structures.AlgorithmID;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.PrivateKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.KeyTransRecipientId;
import org.bouncycastle.cms.RecipientId;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;

/**
 * Stand-in for the IAIK toolkit's EnvelopedDataStream, on BouncyCastle's CMSEnvelopedData:
 * encrypts content for RSA recipients with a content cipher and key length (0 or less: the
 * cipher's default), or reads an EnvelopedData and decrypts it with a recipient's key.
 */
public class EnvelopedDataStream {
    private InputStream content;
    private ASN1ObjectIdentifier cipher;
    private int keyLength;
    protected final List<X509Certificate> recipients = new ArrayList<X509Certificate>();
    private CMSEnvelopedData enveloped;
    private InputStream plain;

    public EnvelopedDataStream(InputStream content, AlgorithmID cipher, int keyLength) {
        this.content = content;
        this.cipher = new ASN1ObjectIdentifier(cipher.getAlgorithm().getID());
        this.keyLength = keyLength;
    }

    /** Reads an EnvelopedData ContentInfo. */
    public EnvelopedDataStream(InputStream in) throws IOException {
        try {
            enveloped = new CMSEnvelopedData(in);
        } catch (org.bouncycastle.cms.CMSException e) {
            throw new IOException("bad EnvelopedData: " + e.getMessage());
        }
    }

    public void writeTo(OutputStream out) throws IOException {
        try {
            CMSEnvelopedDataGenerator generator = new CMSEnvelopedDataGenerator();
            for (X509Certificate c : recipients)
                generator.addRecipientInfoGenerator(
                    new JceKeyTransRecipientInfoGenerator(c).setProvider(ContentInfoStream.BC));
            // All of the content is read into memory and written in DER with definite lengths,
            // unlike IAIK's stream classes, which stream the content and encode it in BER.
            out.write(generator.generate(new CMSProcessableByteArray(content.readAllBytes()),
                (keyLength > 0 ? new JceCMSContentEncryptorBuilder(cipher, keyLength)
                    : new JceCMSContentEncryptorBuilder(cipher)).setProvider(ContentInfoStream.BC).build())
                .toASN1Structure().getEncoded(ASN1Encoding.DER));
        } catch (CertificateEncodingException | org.bouncycastle.cms.CMSException e) {
            throw new IOException("cannot encrypt: " + e.getMessage());
        }
    }

    public RecipientInfo[] getRecipientInfos() {
        List<RecipientInfo> result = new ArrayList<RecipientInfo>();
        for (RecipientInformation r : enveloped.getRecipientInfos().getRecipients()) {
            RecipientId id = r.getRID();
            result.add(new RecipientInfo(id instanceof KeyTransRecipientId
                ? new IssuerAndSerialNumber(((KeyTransRecipientId)id).getIssuer(), ((KeyTransRecipientId)id).getSerialNumber())
                : new IssuerAndSerialNumber(null, null)));
        }
        return result.toArray(new RecipientInfo[0]);
    }

    /** Decrypts the content key of recipient index with its private key. */
    public void setupCipher(PrivateKey key, int index) throws CMSException {
        RecipientInformation r = new ArrayList<RecipientInformation>(
            enveloped.getRecipientInfos().getRecipients()).get(index);
        try {
            plain = new ByteArrayInputStream(
                r.getContent(new JceKeyTransEnvelopedRecipient(key).setProvider(ContentInfoStream.BC)));
        } catch (org.bouncycastle.cms.CMSException | org.bouncycastle.crypto.DataLengthException e) {
            throw new CMSException("cannot decrypt: " + e.getMessage());
        }
    }

    /** The decrypted content. */
    public InputStream getInputStream() {
        return plain;
    }
}
