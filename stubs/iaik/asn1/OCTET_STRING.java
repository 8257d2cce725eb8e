package iaik.asn1;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DEROctetString;

/**
 * Stand-in for the IAIK toolkit's OCTET_STRING; a constructed (BER) one is read as the
 * concatenation of its parts.
 */
public class OCTET_STRING extends ASN1Object {
    private final byte[] octets;

    public OCTET_STRING(byte[] octets) {
        this.octets = octets;
    }

    public byte[] getWholeValue() {
        return octets;
    }

    public Object getValue() {
        return octets;
    }

    ASN1Encodable toBC() {
        return new DEROctetString(octets);
    }
}
