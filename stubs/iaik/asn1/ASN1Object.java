package iaik.asn1;

import org.bouncycastle.asn1.ASN1Encodable;

/**
 * Stand-in for the IAIK toolkit's ASN1Object: one node of an ASN.1 tree. {@link DerCoder}
 * reads and writes trees through BouncyCastle's ASN.1 classes.
 */
public abstract class ASN1Object {
    /** The number of components of a constructed value; 0 for any other. */
    public int countComponents() {
        return 0;
    }

    public ASN1Object getComponentAt(int index) {
        throw new IndexOutOfBoundsException("no component " + index);
    }

    /**
     * The value: a BigInteger for an INTEGER, the octets of an OCTET STRING, the dotted form of
     * an OBJECT IDENTIFIER, the components of a constructed value.
     */
    public abstract Object getValue();

    /** This node as a BouncyCastle object. */
    abstract ASN1Encodable toBC();
}
