package iaik.ixsil.algorithms;

/**
 * Stand-in for the IXSIL toolkit's CanonicalizationAlgorithmImplCanonicalXML: the
 * canonicalization method of a SignedInfo, by the URI it is given (with or without comments).
 */
public class CanonicalizationAlgorithmImplCanonicalXML extends Algorithm {
}
