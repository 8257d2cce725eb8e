package iaik.asn1.structures;

/**
 * Stand-in for the IAIK toolkit's GeneralName (RFC 5280), backed by BouncyCastle's GeneralName.
 */
public class GeneralName {
    public static final int rfc822Name = org.bouncycastle.asn1.x509.GeneralName.rfc822Name;

    private final org.bouncycastle.asn1.x509.GeneralName name;

    /** A name of the given type; the value is the name's string form. */
    public GeneralName(int type, Object value) {
        name = new org.bouncycastle.asn1.x509.GeneralName(type, value.toString());
    }

    public org.bouncycastle.asn1.x509.GeneralName toASN1Object() {
        return name;
    }
}
