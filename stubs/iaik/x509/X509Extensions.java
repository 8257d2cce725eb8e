/*
 * Keeps extensions in order, rejecting one whose identifier is already present.
 */
package iaik.x509;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Stand-in for the IAIK toolkit's X509Extensions: an ordered set of v3 extensions.
 */
public class X509Extensions {
    private final Vector<V3Extension> extensions = new Vector<V3Extension>();

    public void addExtension(V3Extension extension) throws X509ExtensionException {
        for (V3Extension e : extensions)
            if (e.getObjectID().equals(extension.getObjectID()))
                throw new X509ExtensionException("extension " + e.getObjectID() + " already present");
        extensions.add(extension);
    }

    public Enumeration<V3Extension> listExtensions() {
        return extensions.elements();
    }
}
