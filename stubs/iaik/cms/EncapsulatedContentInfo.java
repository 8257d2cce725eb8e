package iaik.cms;

import iaik.asn1.ASN1Object;
import iaik.asn1.CON_SPEC;
import iaik.asn1.OCTET_STRING;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;

import java.io.IOException;
import java.io.InputStream;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.cms.ContentInfo;

/**
 * Stand-in for the IAIK toolkit's EncapsulatedContentInfo:
 * SEQUENCE { eContentType, [0] EXPLICIT OCTET STRING eContent OPTIONAL }.
 */
public class EncapsulatedContentInfo {
    private final ObjectID type;
    private final byte[] content;

    public EncapsulatedContentInfo(byte[] content, ObjectID type) {
        this.content = content;
        this.type = type;
    }

    public EncapsulatedContentInfo(InputStream in) throws CMSParsingException, IOException {
        ContentInfo info = ContentInfoStream.read(in);
        type = new ObjectID(info.getContentType().getId());
        content = info.getContent() == null ? null : ASN1OctetString.getInstance(info.getContent()).getOctets();
    }

    /** Reads SEQUENCE { eContentType, [0] EXPLICIT OCTET STRING eContent OPTIONAL }. */
    public EncapsulatedContentInfo(ASN1Object obj) {
        type = (ObjectID)obj.getComponentAt(0);
        content = obj.countComponents() < 2 ? null
            : ((OCTET_STRING)obj.getComponentAt(1).getComponentAt(0)).getWholeValue();
    }

    public ObjectID getContentType() {
        return type;
    }

    public byte[] getContent() {
        return content;
    }

    public ASN1Object toASN1Object() throws CMSException {
        SEQUENCE s = new SEQUENCE(false);
        s.addComponent(type);
        if (content != null)
            s.addComponent(new CON_SPEC(0, new OCTET_STRING(content), false));
        return s;
    }
}
