package iaik.asn1.structures;

/**
 * Stand-in for the IAIK toolkit's GeneralNames, a sequence of GeneralName.
 */
public class GeneralNames {
    private final org.bouncycastle.asn1.x509.GeneralNames names;

    public GeneralNames(GeneralName name) {
        names = new org.bouncycastle.asn1.x509.GeneralNames(name.toASN1Object());
    }

    public org.bouncycastle.asn1.x509.GeneralNames toASN1Object() {
        return names;
    }
}
