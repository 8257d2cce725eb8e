package iaik.ixsil.core;

import iaik.ixsil.algorithms.DigestAlgorithmImplSHA1;
import iaik.ixsil.algorithms.Transform;
import iaik.ixsil.util.URI;

import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLSignatureFactory;

/**
 * Stand-in for the IXSIL toolkit's SignerReference: one reference of a signature being made,
 * with its URI (none when not set), transforms, digest method and, when given, the data itself.
 */
public class SignerReference {
    private URI uri;
    private InputStream data;
    private final List<Transform> transforms = new ArrayList<Transform>();
    private DigestAlgorithmImplSHA1 digest;

    public void setURI(URI uri) {
        this.uri = uri;
    }

    /** The data is digested in place of what the URI names; the flag is not used here. */
    public void setExplicitData(InputStream data, boolean flag) {
        this.data = data;
    }

    public void insertTransformAt(Transform transform, int index) {
        transforms.add(index, transform);
    }

    public int getTransformsNumber() {
        return transforms.size();
    }

    public void setDigestAlgorithm(DigestAlgorithmImplSHA1 digest) {
        this.digest = digest;
    }

    Reference toReference(XMLSignatureFactory factory, Dereferencer dereferencer)
        throws GeneralSecurityException {
        List<javax.xml.crypto.dsig.Transform> list = new ArrayList<javax.xml.crypto.dsig.Transform>();
        for (Transform transform : transforms)
            list.add(transform.toTransform(factory));
        Reference reference = factory.newReference(uri == null ? null : uri.toString(),
            factory.newDigestMethod(digest.getURI(), null), list, null, null);
        if (data != null)
            dereferencer.put(reference, data);
        return reference;
    }
}
