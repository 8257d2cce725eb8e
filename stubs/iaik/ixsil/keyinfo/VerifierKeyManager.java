package iaik.ixsil.keyinfo;

import iaik.ixsil.exceptions.KeyProviderException;

import java.security.Key;

import org.w3c.dom.Element;

/**
 * Stand-in for the IXSIL toolkit's VerifierKeyManager: gives the key that verifies a signature,
 * after being shown the signature's KeyInfo element (null when it has none).
 */
public interface VerifierKeyManager {
    void setKeyInfo(Element keyInfo) throws KeyProviderException;

    /** The verification key, or null if this manager has none. */
    Key getVerifierKey() throws KeyProviderException;
}
