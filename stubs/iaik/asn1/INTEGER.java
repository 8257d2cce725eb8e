package iaik.asn1;

import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;

/**
 * Stand-in for the IAIK toolkit's INTEGER; its value is a BigInteger.
 */
public class INTEGER extends ASN1Object {
    private final BigInteger value;

    public INTEGER(int value) {
        this(BigInteger.valueOf(value));
    }

    INTEGER(BigInteger value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    ASN1Encodable toBC() {
        return new ASN1Integer(value);
    }
}
