package iaik.ixsil.keyinfo;

import iaik.ixsil.exceptions.KeyProviderException;

import java.security.Key;
import java.security.KeyException;
import java.security.PublicKey;
import java.util.List;

import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.keyinfo.KeyValue;

import org.w3c.dom.Document;

/**
 * Stand-in for the IXSIL toolkit's KeyProviderImplKeyValue: the public key itself (a KeyValue
 * element, RSA or DSA).
 */
public class KeyProviderImplKeyValue implements KeyProviderInterface {
    private PublicKey key;

    /**
     * The document is ignored here, while IXSIL's provider builds its KeyValue element in it; in
     * this stub the JDK factory makes the element.
     */
    public KeyProviderImplKeyValue(Document document) {
    }

    public void setVerifierKey(PublicKey key) {
        this.key = key;
    }

    public void addTo(List<XMLStructure> content, KeyInfoFactory factory) throws KeyProviderException {
        try {
            content.add(factory.newKeyValue(key));
        } catch (KeyException e) {
            throw new KeyProviderException("cannot write the key value", e);
        }
    }

    public Key read(KeyInfo keyInfo) throws KeyProviderException {
        for (Object o : keyInfo.getContent()) {
            if (o instanceof KeyValue) {
                try {
                    return ((KeyValue)o).getPublicKey();
                } catch (KeyException e) {
                    throw new KeyProviderException("cannot read the key value", e);
                }
            }
        }
        return null;
    }
}
