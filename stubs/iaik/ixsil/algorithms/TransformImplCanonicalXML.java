package iaik.ixsil.algorithms;

/**
 * Stand-in for the IXSIL toolkit's TransformImplCanonicalXML: the canonical XML transform, by the URI it is given.
 */
public class TransformImplCanonicalXML extends Transform {
}
