package iaik.pkcs.pkcs7;

import iaik.asn1.structures.AlgorithmID;
import iaik.cms.CMSException;
import iaik.cms.CMSParsingException;
import iaik.pkcs.PKCSException;
import iaik.pkcs.PKCSParsingException;
import iaik.x509.X509Certificate;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the IAIK toolkit's PKCS#7 SignedDataStream, reading an explicit signature
 * through the CMS one.
 */
public class SignedDataStream {
    private final iaik.cms.SignedDataStream data;

    public SignedDataStream(InputStream content, AlgorithmID[] digestAlgorithms) {
        data = new iaik.cms.SignedDataStream(content, digestAlgorithms);
    }

    public InputStream getInputStream() throws IOException {
        return data.getInputStream();
    }

    public int getMode() {
        return data.getMode();
    }

    public void decode(InputStream in) throws PKCSParsingException, IOException {
        try {
            data.decode(in);
        } catch (CMSParsingException e) {
            throw new PKCSParsingException(e);
        }
    }

    public SignerInfo[] getSignerInfos() {
        iaik.cms.SignerInfo[] read = data.getSignerInfos();
        SignerInfo[] result = new SignerInfo[read.length];
        for (int i = 0; i < read.length; i++)
            result[i] = new SignerInfo(read[i]);
        return result;
    }

    public X509Certificate[] getCertificates() throws PKCSException {
        try {
            return (X509Certificate[])data.getCertificates();
        } catch (CMSException e) {
            throw new PKCSException(e);
        }
    }
}
