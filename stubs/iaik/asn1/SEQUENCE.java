package iaik.asn1;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DERSequence;

/**
 * Stand-in for the IAIK toolkit's SEQUENCE. It is always written in DER (definite lengths),
 * which every reader accepts, whatever the constructor's flag says.
 */
public class SEQUENCE extends ConstructedType {
    public SEQUENCE(boolean indefiniteLength) {
    }

    ASN1Encodable toBC() {
        return new DERSequence(toVector());
    }
}
