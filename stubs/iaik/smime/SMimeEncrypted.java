/*
 * Envelopes content for certificate recipients, or reads received enveloped data.
 */
package iaik.smime;

import iaik.asn1.structures.AlgorithmID;
import iaik.cms.EnvelopedDataStream;
import iaik.cms.IssuerAndSerialNumber;
import iaik.cms.RecipientInfo;
import iaik.x509.X509Certificate;

import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the IAIK toolkit's SMimeEncrypted: an EnvelopedData for RSA recipients.
 */
public class SMimeEncrypted extends EnvelopedDataStream {
    public SMimeEncrypted(InputStream content, AlgorithmID cipher, int keyLength)
        throws NoSuchAlgorithmException {
        super(content, cipher, keyLength);
    }

    public SMimeEncrypted(InputStream in) throws IOException {
        super(in);
    }

    /**
     * Ignores keyEncryption, which the IAIK class uses for this recipient.
     */
    public void addRecipient(X509Certificate cert, AlgorithmID keyEncryption) throws SMimeException {
        recipients.add(cert);
    }

    /** The index of the recipient info for the certificate, or -1. */
    public int getRecipientInfoIndex(X509Certificate cert) {
        IssuerAndSerialNumber id = new IssuerAndSerialNumber(cert);
        RecipientInfo[] infos = getRecipientInfos();
        for (int i = 0; i < infos.length; i++) {
            if (infos[i].isRecipientInfoFor(id))
                return i;
        }
        return -1;
    }
}
