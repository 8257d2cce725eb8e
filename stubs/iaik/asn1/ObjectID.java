package iaik.asn1;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * Stand-in for the IAIK toolkit's ObjectID: an ASN.1 object identifier in dotted form,
 * equal to another by its value.
 */
public class ObjectID extends ASN1Object {
    public static final ObjectID commonName = new ObjectID("2.5.4.3");
    public static final ObjectID country = new ObjectID("2.5.4.6");
    public static final ObjectID stateOrProvince = new ObjectID("2.5.4.8");
    public static final ObjectID locality = new ObjectID("2.5.4.7");
    public static final ObjectID organization = new ObjectID("2.5.4.10");
    public static final ObjectID organizationalUnit = new ObjectID("2.5.4.11");
    public static final ObjectID emailAddress = new ObjectID("1.2.840.113549.1.9.1");
    public static final ObjectID pkcs7_signedData =
        new ObjectID("1.2.840.113549.1.7.2", "signedData", "signedData");
    public static final ObjectID messageDigest =
        new ObjectID("1.2.840.113549.1.9.4", "messageDigest", "messageDigest");

    private final String id;
    private String name;

    public ObjectID(String id) {
        this.id = id;
    }

    public ObjectID(String id, String name, String shortName) {
        this(id);
        this.name = name;
    }

    /** Returns the name given at construction, else the dotted form. */
    public String getName() {
        return name != null ? name : id;
    }

    public Object getValue() {
        return id;
    }

    ASN1Encodable toBC() {
        return new ASN1ObjectIdentifier(id);
    }

    /** Returns the identifier in dotted form, for example "2.5.4.3". */
    public String getID() {
        return id;
    }

    public boolean equals(Object o) {
        return o instanceof ObjectID && ((ObjectID)o).id.equals(id);
    }

    public int hashCode() {
        return id.hashCode();
    }

    public String toString() {
        return id;
    }
}
