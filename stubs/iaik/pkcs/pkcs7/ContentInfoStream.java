package iaik.pkcs.pkcs7;

import iaik.asn1.ObjectID;
import iaik.cms.CMSParsingException;
import iaik.pkcs.PKCSParsingException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the IAIK toolkit's PKCS#7 ContentInfoStream, reading through the CMS one.
 */
public class ContentInfoStream {
    private final iaik.cms.ContentInfoStream info;

    public ContentInfoStream(InputStream in) throws IOException, PKCSParsingException {
        try {
            info = new iaik.cms.ContentInfoStream(in);
        } catch (CMSParsingException e) {
            throw new PKCSParsingException(e);
        }
    }

    public boolean hasContent() {
        return info.getContentInputStream() != null;
    }

    public ObjectID getContentType() {
        return info.getContentType();
    }

    public InputStream getContentInputStream() {
        return info.getContentInputStream();
    }
}
