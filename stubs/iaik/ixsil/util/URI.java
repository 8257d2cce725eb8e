package iaik.ixsil.util;

import iaik.ixsil.exceptions.URIException;

/**
 * Stand-in for the IXSIL toolkit's URI: a URI reference, checked with java.net.URI and kept as
 * the string it was made from.
 */
public class URI {
    private final String uri;

    public URI(String uri) throws URIException {
        try {
            new java.net.URI(uri);
        } catch (java.net.URISyntaxException e) {
            throw new URIException(e.getMessage());
        }
        this.uri = uri;
    }

    public boolean equals(Object o) {
        return o instanceof URI && uri.equals(((URI)o).uri);
    }

    public int hashCode() {
        return uri.hashCode();
    }

    public String toString() {
        return uri;
    }
}
