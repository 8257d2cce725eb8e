package iaik.ixsil.algorithms;

/**
 * Stand-in for the IXSIL toolkit's SignatureAlgorithmImplDSA: the DSA signature method.
 */
public class SignatureAlgorithmImplDSA extends SignatureAlgorithm {
}
