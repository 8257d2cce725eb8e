package iaik.ixsil.algorithms;

/**
 * Stand-in for the IXSIL toolkit's DigestAlgorithmImplSHA1: the digest method of a reference.
 */
public class DigestAlgorithmImplSHA1 extends Algorithm {
}
