package iaik.ixsil.algorithms;

/**
 * Stand-in for the IXSIL toolkit's SignatureAlgorithmImplRSA: the RSA signature method.
 */
public class SignatureAlgorithmImplRSA extends SignatureAlgorithm {
}
