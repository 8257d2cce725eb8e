package iaik.x509.extensions;

import iaik.asn1.ObjectID;
import iaik.x509.V3Extension;

import org.bouncycastle.asn1.ASN1Encodable;

/**
 * Stand-in for the IAIK toolkit's KeyUsage extension. Bit i of the usage value (1 &lt;&lt; i)
 * is bit i of RFC 5280's KeyUsage: 1 digitalSignature, 2 nonRepudiation, 4 keyEncipherment,
 * 8 dataEncipherment, 16 keyAgreement, 32 keyCertSign, 64 cRLSign, 128 encipherOnly,
 * 256 decipherOnly.
 */
public class KeyUsage extends V3Extension {
    private final int usage;

    public KeyUsage(int usage) {
        this.usage = usage;
    }

    public ObjectID getObjectID() {
        return new ObjectID("2.5.29.15");
    }

    public ASN1Encodable toASN1Object() {
        // BouncyCastle numbers the bits the other way round within the first octet
        int bits = (usage & 0x100) != 0 ? 0x8000 : 0;
        for (int i = 0; i < 8; i++)
            if ((usage & (1 << i)) != 0)
                bits |= 1 << (7 - i);
        return new org.bouncycastle.asn1.x509.KeyUsage(bits);
    }
}
