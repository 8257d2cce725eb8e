package iaik.pkcs;

import iaik.x509.X509Certificate;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the IAIK toolkit's PKCS7CertList: a certificate list as a PKCS#7 SignedData
 * with no content and no signers, read and written through the JDK's PKCS7 cert path encoding.
 */
public class PKCS7CertList {
    private X509Certificate[] certs;

    public PKCS7CertList() {
    }

    /** Reads a list; fails for anything but PKCS#7. */
    public PKCS7CertList(InputStream in) throws CertificateException {
        List<? extends Certificate> list =
            CertificateFactory.getInstance("X.509").generateCertPath(in, "PKCS7").getCertificates();
        certs = toIAIK(list.toArray(new Certificate[0]));
    }

    /** Returns the certificates, or null if there are none. */
    public X509Certificate[] getCertificateList() {
        return certs;
    }

    public void setCertificateList(X509Certificate[] certs) {
        this.certs = certs;
    }

    public void writeTo(OutputStream out) throws IOException {
        try {
            out.write(CertificateFactory.getInstance("X.509")
                .generateCertPath(Arrays.asList(certs)).getEncoded("PKCS7"));
        } catch (CertificateException e) {
            throw new IOException(e);
        }
    }

    private static X509Certificate[] toIAIK(Certificate[] list) throws CertificateException {
        if (list.length == 0)
            return null;
        X509Certificate[] result = new X509Certificate[list.length];
        for (int i = 0; i < list.length; i++)
            result[i] = new X509Certificate(list[i].getEncoded());
        return result;
    }
}
