package iaik.ixsil.algorithms;

import java.security.PrivateKey;

/**
 * Stand-in for the IXSIL toolkit's SignatureAlgorithm: the signature method of a SignedInfo and
 * the key that signs with it.
 */
public abstract class SignatureAlgorithm extends Algorithm {
    private PrivateKey signerKey;

    public void setSignerKey(PrivateKey key) {
        signerKey = key;
    }

    public PrivateKey getSignerKey() {
        return signerKey;
    }
}
