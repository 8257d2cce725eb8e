package iaik.asn1;

/**
 * Stand-in for the IAIK toolkit's ObjectID: an ASN.1 object identifier in dotted form,
 * equal to another by its value.
 */
public class ObjectID {
    public static final ObjectID commonName = new ObjectID("2.5.4.3");
    public static final ObjectID country = new ObjectID("2.5.4.6");
    public static final ObjectID stateOrProvince = new ObjectID("2.5.4.8");
    public static final ObjectID locality = new ObjectID("2.5.4.7");
    public static final ObjectID organization = new ObjectID("2.5.4.10");
    public static final ObjectID organizationalUnit = new ObjectID("2.5.4.11");
    public static final ObjectID emailAddress = new ObjectID("1.2.840.113549.1.9.1");

    private final String id;

    public ObjectID(String id) {
        this.id = id;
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
