package iaik.cms;

import iaik.asn1.ASN1Object;
import iaik.asn1.DerCoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Stand-in for the IAIK toolkit's DigestInfo: the digest of a PKCS#1 signature block, read
 * with BouncyCastle's DigestInfo.
 */
public class DigestInfo {
    private final byte[] digest;

    public DigestInfo(ASN1Object digestInfo) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DerCoder.encodeTo(digestInfo, out);
        digest = org.bouncycastle.asn1.x509.DigestInfo.getInstance(out.toByteArray()).getDigest();
    }

    public byte[] getDigest() {
        return digest;
    }
}
