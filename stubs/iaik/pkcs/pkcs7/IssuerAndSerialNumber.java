package iaik.pkcs.pkcs7;

import java.security.cert.X509Certificate;

/**
 * Stand-in for the IAIK toolkit's PKCS#7 IssuerAndSerialNumber: the CMS one.
 */
public class IssuerAndSerialNumber extends iaik.cms.IssuerAndSerialNumber {
    public IssuerAndSerialNumber(X509Certificate cert) {
        super(cert);
    }

    IssuerAndSerialNumber(iaik.cms.IssuerAndSerialNumber id) {
        super(id);
    }
}
