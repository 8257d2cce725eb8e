package iaik.ixsil.keyinfo;

import iaik.ixsil.exceptions.KeyProviderException;

import java.security.Key;
import java.util.ArrayList;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Stand-in for the IXSIL toolkit's KeyManagerImpl: the KeyInfo of a signature, made of what its
 * key providers write, and on verification the first key that one of them reads.
 */
public class KeyManagerImpl implements VerifierKeyManager {
    private final List<KeyProviderInterface> providers = new ArrayList<KeyProviderInterface>();
    private KeyInfo keyInfo;

    /** The document is the one the signature belongs to; the JDK's API does not need it. */
    public KeyManagerImpl(Document document) {
    }

    public void addKeyProvider(KeyProviderInterface provider) {
        providers.add(provider);
    }

    /** The KeyInfo for a signature being made, or null if the providers write nothing. */
    public KeyInfo toKeyInfo(KeyInfoFactory factory) throws KeyProviderException {
        List<XMLStructure> content = new ArrayList<XMLStructure>();
        for (KeyProviderInterface provider : providers)
            provider.addTo(content, factory);
        return content.isEmpty() ? null : factory.newKeyInfo(content);
    }

    public void setKeyInfo(Element element) throws KeyProviderException {
        try {
            keyInfo = element == null ? null
                : KeyInfoFactory.getInstance("DOM").unmarshalKeyInfo(new DOMStructure(element));
        } catch (MarshalException e) {
            throw new KeyProviderException("cannot read the KeyInfo", e);
        }
    }

    public Key getVerifierKey() throws KeyProviderException {
        Key key = null;
        for (KeyProviderInterface provider : providers) {
            Key read = keyInfo == null ? null : provider.read(keyInfo);
            if (key == null)
                key = read;
        }
        return key;
    }
}
