package iaik.asn1.structures;

import iaik.asn1.ObjectID;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.security.Principal;
import java.util.Arrays;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;

/**
 * Stand-in for the IAIK toolkit's Name: an X.500 distinguished name, built RDN by RDN or
 * parsed from DER, backed by BouncyCastle's X500Name. Two names are equal when their DER
 * encodings are.
 */
public class Name implements Principal {
    private X500NameBuilder builder = new X500NameBuilder(BCStyle.INSTANCE);
    private X500Name name;

    public Name() {
    }

    /** Parses a DER-encoded name. */
    public Name(byte[] der) {
        name = X500Name.getInstance(der);
        for (RDN rdn : name.getRDNs())
            builder.addMultiValuedRDN(rdn.getTypesAndValues());
    }

    /** Appends an RDN; the first one added comes first in the encoding. */
    public void addRDN(ObjectID type, String value) {
        builder.addRDN(new ASN1ObjectIdentifier(type.getID()), value);
        name = null;
    }

    /** Returns the first value of the given type, or null. */
    public String getRDN(ObjectID type) {
        RDN[] rdns = toX500Name().getRDNs(new ASN1ObjectIdentifier(type.getID()));
        return rdns.length == 0 ? null : IETFUtils.valueToString(rdns[0].getFirst().getValue());
    }

    public X500Name toX500Name() {
        if (name == null)
            name = builder.build();
        return name;
    }

    public byte[] getEncoded() {
        try {
            return toX500Name().getEncoded(ASN1Encoding.DER);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String getName() {
        return toX500Name().toString();
    }

    public boolean equals(Object o) {
        return o instanceof Name && Arrays.equals(((Name)o).getEncoded(), getEncoded());
    }

    public int hashCode() {
        return Arrays.hashCode(getEncoded());
    }

    public String toString() {
        return getName();
    }
}
