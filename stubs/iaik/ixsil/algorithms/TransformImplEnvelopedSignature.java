package iaik.ixsil.algorithms;

/**
 * Stand-in for the IXSIL toolkit's TransformImplEnvelopedSignature: the enveloped-signature transform, by the URI it is given.
 */
public class TransformImplEnvelopedSignature extends Transform {
}
