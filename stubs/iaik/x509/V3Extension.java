package iaik.x509;

import iaik.asn1.ObjectID;

import org.bouncycastle.asn1.ASN1Encodable;

/**
 * Stand-in for the IAIK toolkit's V3Extension: an X.509 v3 extension with its identifier,
 * critical flag and value.
 */
public abstract class V3Extension {
    private boolean critical;

    public void setCritical(boolean critical) {
        this.critical = critical;
    }

    public boolean isCritical() {
        return critical;
    }

    public abstract ObjectID getObjectID();

    /** The extension's value, as it goes into the extnValue octet string. */
    public abstract ASN1Encodable toASN1Object();
}
