/*
 * Encodes its general names as the subjectAltName extension value.
 */
package iaik.x509.extensions;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.GeneralNames;
import iaik.x509.V3Extension;

import org.bouncycastle.asn1.ASN1Encodable;

/**
 * Stand-in for the IAIK toolkit's SubjectAltName extension.
 */
public class SubjectAltName extends V3Extension {
    private final GeneralNames names;

    public SubjectAltName(GeneralNames names) {
        this.names = names;
    }

    public ObjectID getObjectID() {
        return new ObjectID("2.5.29.17");
    }

    public ASN1Encodable toASN1Object() {
        return names.toASN1Object();
    }
}
