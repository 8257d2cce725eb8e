package iaik.cms;

import java.math.BigInteger;
import java.security.cert.X509Certificate;
import java.util.Objects;

import org.bouncycastle.asn1.x500.X500Name;

/**
 * Stand-in for the IAIK toolkit's IssuerAndSerialNumber: the issuer name and serial number
 * that identify a certificate as a signer's or a recipient's.
 */
public class IssuerAndSerialNumber {
    final X500Name issuer;
    final BigInteger serial;
    /** The certificate it was made from, if any: the one a new SignerInfo signs with. */
    final X509Certificate cert;

    public IssuerAndSerialNumber(X509Certificate cert) {
        issuer = X500Name.getInstance(cert.getIssuerX500Principal().getEncoded());
        serial = cert.getSerialNumber();
        this.cert = cert;
    }

    protected IssuerAndSerialNumber(IssuerAndSerialNumber other) {
        issuer = other.issuer;
        serial = other.serial;
        cert = other.cert;
    }

    IssuerAndSerialNumber(X500Name issuer, BigInteger serial) {
        this.issuer = issuer;
        this.serial = serial;
        cert = null;
    }

    public boolean identifiesCert(X509Certificate cert) {
        return equals(new IssuerAndSerialNumber(cert));
    }

    public boolean equals(Object o) {
        return o instanceof IssuerAndSerialNumber && Objects.equals(issuer, ((IssuerAndSerialNumber)o).issuer)
            && Objects.equals(serial, ((IssuerAndSerialNumber)o).serial);
    }

    public int hashCode() {
        return Objects.hashCode(serial);
    }
}
