package iaik.security.cipher;

import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the IAIK toolkit's SecretKey: raw key bytes labelled with an algorithm.
 */
public class SecretKey extends SecretKeySpec {
    public SecretKey(byte[] key, int offset, int length, String algorithm) {
        super(key, offset, length, algorithm);
    }
}
