package iaik.x509.extensions;

import iaik.asn1.ObjectID;
import iaik.x509.V3Extension;

import org.bouncycastle.asn1.ASN1Encodable;

/**
 * Stand-in for the IAIK toolkit's BasicConstraints extension. The path length goes into the
 * encoding for a CA only.
 */
public class BasicConstraints extends V3Extension {
    private final boolean ca;
    private final int pathLen;

    public BasicConstraints(boolean ca, int pathLen) {
        this.ca = ca;
        this.pathLen = pathLen;
    }

    public ObjectID getObjectID() {
        return new ObjectID("2.5.29.19");
    }

    public ASN1Encodable toASN1Object() {
        return ca ? new org.bouncycastle.asn1.x509.BasicConstraints(pathLen)
            : new org.bouncycastle.asn1.x509.BasicConstraints(false);
    }
}
