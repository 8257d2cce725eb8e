package iaik.pkcs.pkcs12;

import java.security.PrivateKey;

/**
 * Stand-in for the IAIK toolkit's PKCS#12 KeyBag: a private key.
 */
public class KeyBag extends SafeBag {
    private final PrivateKey key;

    public KeyBag(PrivateKey key, String friendlyName, byte[] localKeyID) {
        super(friendlyName, localKeyID);
        this.key = key;
    }

    public PrivateKey getPrivateKey() {
        return key;
    }
}
