package iaik.ixsil.core;

import iaik.ixsil.util.URI;

import java.io.InputStream;
import java.util.IdentityHashMap;
import java.util.Map;

import javax.xml.crypto.Data;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.URIReference;
import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.XMLSignatureFactory;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Part of the IXSIL toolkit stand-in: gives the JDK the data that a reference was given
 * explicitly, and leaves the other references to the JDK's own dereferencer.
 */
class Dereferencer implements URIDereferencer {
    /** Signs and verifies with BouncyCastle, which takes SHA-1 with DSA keys over 1024 bits. */
    private static final BouncyCastleProvider PROVIDER = new BouncyCastleProvider();

    private final Map<URIReference, InputStream> data = new IdentityHashMap<URIReference, InputStream>();

    void put(URIReference reference, InputStream in) {
        data.put(reference, in);
    }

    public Data dereference(URIReference reference, XMLCryptoContext context)
        throws URIReferenceException {
        InputStream in = data.get(reference);
        return in != null ? new OctetStreamData(in)
            : XMLSignatureFactory.getInstance("DOM").getURIDereferencer().dereference(reference, context);
    }

    /** Sets up a signing or validating context to use this dereferencer. */
    void setUp(DOMCryptoContext context, URI base) {
        context.setBaseURI(base.toString());
        context.setURIDereferencer(this);
        context.setProperty("org.jcp.xml.dsig.internal.dom.SignatureProvider", PROVIDER);
    }
}
