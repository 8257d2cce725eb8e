package iaik.ixsil.algorithms;

/**
 * Stand-in for the IXSIL toolkit's TransformImplCanonicalXMLWithComments: the canonical XML with comments transform, by the URI it is given.
 */
public class TransformImplCanonicalXMLWithComments extends Transform {
}
