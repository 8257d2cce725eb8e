package iaik.asn1;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DERTaggedObject;

/**
 * Stand-in for the IAIK toolkit's CON_SPEC: a context-specific tagged value; an explicit one
 * has the tagged value as its one component.
 */
public class CON_SPEC extends ConstructedType {
    private final int tag;
    private final boolean implicit;

    public CON_SPEC(int tag, ASN1Object value, boolean implicit) {
        this.tag = tag;
        this.implicit = implicit;
        addComponent(value);
    }

    ASN1Encodable toBC() {
        return new DERTaggedObject(!implicit, tag, getComponentAt(0).toBC());
    }
}
