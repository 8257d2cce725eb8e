package iaik.asn1.structures;

import iaik.asn1.ASN1Object;
import iaik.asn1.ObjectID;

/**
 * Stand-in for the IAIK toolkit's Attribute: an attribute type with its values.
 */
public class Attribute {
    private final ObjectID type;
    private final ASN1Object[] values;

    public Attribute(ObjectID type, ASN1Object[] values) {
        this.type = type;
        this.values = values;
    }

    public ASN1Object[] getValue() {
        return values;
    }
}
