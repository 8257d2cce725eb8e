package iaik.ixsil.algorithms;

import iaik.ixsil.util.URI;

/**
 * Part of the IXSIL toolkit stand-in: the common base of the algorithm classes below, an
 * algorithm named by its URI as the XML signature specification names it.
 */
public abstract class Algorithm {
    protected String uri;

    public void setURI(URI uri) {
        this.uri = uri.toString();
    }

    public String getURI() {
        return uri;
    }
}
