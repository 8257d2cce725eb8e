package iaik.ixsil.keyinfo;

import iaik.ixsil.exceptions.KeyProviderException;

import java.security.Key;
import java.util.List;

import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;

/**
 * Stand-in for the IXSIL toolkit's KeyProviderInterface: one kind of KeyInfo content, written
 * into a signature being made and read back from a signature being verified.
 */
public interface KeyProviderInterface {
    /** Adds this provider's content to the KeyInfo of a signature being made. */
    void addTo(List<XMLStructure> content, KeyInfoFactory factory) throws KeyProviderException;

    /** Reads this provider's content of a received KeyInfo; returns the key it gives, or null. */
    Key read(KeyInfo keyInfo) throws KeyProviderException;
}
