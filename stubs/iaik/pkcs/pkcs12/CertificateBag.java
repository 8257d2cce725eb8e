package iaik.pkcs.pkcs12;

import iaik.x509.X509Certificate;

import java.security.cert.CertificateException;

/**
 * Stand-in for the IAIK toolkit's PKCS#12 CertificateBag: an X.509 certificate.
 */
public class CertificateBag extends SafeBag {
    private final X509Certificate cert;

    public CertificateBag(X509Certificate cert, String friendlyName, byte[] localKeyID)
        throws CertificateException {
        super(friendlyName, localKeyID);
        this.cert = new X509Certificate(cert.getEncoded());
    }

    public X509Certificate getCertificate() {
        return cert;
    }
}
