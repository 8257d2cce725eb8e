package iaik.ixsil.core;

import iaik.ixsil.exceptions.URIException;
import iaik.ixsil.util.URI;

import java.io.InputStream;

import javax.xml.crypto.dsig.Reference;

/**
 * Stand-in for the IXSIL toolkit's VerifierReference: one reference of a signature being
 * verified, whose data may be given explicitly.
 */
public class VerifierReference {
    private final Reference reference;
    private final Dereferencer data;

    VerifierReference(Reference reference, Dereferencer data) {
        this.reference = reference;
        this.data = data;
    }

    /** The reference's URI, or null when it has none. */
    public URI getURI() throws URIException {
        return reference.getURI() == null ? null : new URI(reference.getURI());
    }

    /** The data is digested in place of what the URI names; the flag is not used here. */
    public void setExplicitData(InputStream in, boolean flag) {
        data.put(reference, in);
    }
}
