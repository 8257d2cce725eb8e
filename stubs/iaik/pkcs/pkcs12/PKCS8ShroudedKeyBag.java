package iaik.pkcs.pkcs12;

import java.security.PrivateKey;

/**
 * Stand-in for the IAIK toolkit's PKCS8ShroudedKeyBag: a private key that was stored encrypted.
 * {@link PKCS12#decrypt} decrypts it, so it holds the plain key.
 */
public class PKCS8ShroudedKeyBag extends KeyBag {
    PKCS8ShroudedKeyBag(PrivateKey key, String friendlyName, byte[] localKeyID) {
        super(key, friendlyName, localKeyID);
    }
}
