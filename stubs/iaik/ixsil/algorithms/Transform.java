package iaik.ixsil.algorithms;

import java.security.GeneralSecurityException;

import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;

/**
 * Stand-in for the IXSIL toolkit's Transform: a transform of a reference, made as the JDK's
 * XML signature API transform of the same URI.
 */
public abstract class Transform extends Algorithm {
    public javax.xml.crypto.dsig.Transform toTransform(XMLSignatureFactory factory)
        throws GeneralSecurityException {
        return factory.newTransform(uri, (TransformParameterSpec)null);
    }
}
