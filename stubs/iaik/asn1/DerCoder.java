package iaik.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.BERTags;

/**
 * Stand-in for the IAIK toolkit's DerCoder: reads BER or DER with BouncyCastle's ASN1InputStream
 * into a tree of SEQUENCE, CON_SPEC (explicit tags), OCTET_STRING, INTEGER and ObjectID nodes
 * (other values are kept as they are) and writes a tree back in DER.
 */
public class DerCoder {
    public static ASN1Object decode(InputStream in) throws CodingException, IOException {
        ASN1Primitive p = new ASN1InputStream(in).readObject();
        if (p == null)
            throw new CodingException("no ASN.1 data");
        return toTree(p);
    }

    public static ASN1Object decode(byte[] der) throws CodingException {
        try {
            return toTree(ASN1Primitive.fromByteArray(der));
        } catch (IOException e) {
            throw new CodingException(e.getMessage());
        }
    }

    public static void encodeTo(ASN1Object o, OutputStream out) throws IOException {
        out.write(o.toBC().toASN1Primitive().getEncoded(ASN1Encoding.DER));
    }

    private static ASN1Object toTree(ASN1Primitive p) {
        if (p instanceof ASN1Sequence) {
            SEQUENCE s = new SEQUENCE(false);
            for (ASN1Encodable e : ((ASN1Sequence)p).toArray())
                s.addComponent(toTree(e.toASN1Primitive()));
            return s;
        }
        if (p instanceof ASN1TaggedObject && ((ASN1TaggedObject)p).isExplicit()
            && ((ASN1TaggedObject)p).getTagClass() == BERTags.CONTEXT_SPECIFIC) {
            ASN1TaggedObject t = (ASN1TaggedObject)p;
            return new CON_SPEC(t.getTagNo(), toTree(t.getExplicitBaseObject().toASN1Primitive()), false);
        }
        if (p instanceof ASN1OctetString)
            return new OCTET_STRING(((ASN1OctetString)p).getOctets());
        if (p instanceof ASN1Integer)
            return new INTEGER(((ASN1Integer)p).getValue());
        if (p instanceof ASN1ObjectIdentifier)
            return new ObjectID(((ASN1ObjectIdentifier)p).getId());
        // Any other value, a SET among them, becomes an Other node with no components, so
        // getComponentAt cannot reach a SET's members here, unlike IAIK's DerCoder, which gives a
        // SET as a constructed node with components.
        return new Other(p);
    }

    /** Any other value, kept as BouncyCastle read it. */
    private static class Other extends ASN1Object {
        private final ASN1Primitive value;

        Other(ASN1Primitive value) {
            this.value = value;
        }

        public Object getValue() {
            return value;
        }

        ASN1Encodable toBC() {
            return value;
        }
    }
}
