package iaik.ixsil.keyinfo.x509;

import iaik.ixsil.keyinfo.KeyProviderInterface;

import java.security.Key;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;

import org.w3c.dom.Document;

/**
 * Stand-in for the IXSIL toolkit's KeyProviderImplX509Data: the X509Data elements of a KeyInfo.
 * On verification it keeps the certificates it reads, and its key is the end entity's: the
 * certificate that issued none of the others.
 */
public class KeyProviderImplX509Data implements KeyProviderInterface {
    private final List<X509Data> data = new ArrayList<X509Data>();

    /**
     * The document is ignored here, while IXSIL's provider builds its X509Data elements in it; in
     * this stub the JDK factory makes them.
     */
    public KeyProviderImplX509Data(Document document) {
    }

    public void insertX509DataAt(X509Data x509Data, int index) {
        data.add(index, x509Data);
    }

    public int getX509DataNumber() {
        return data.size();
    }

    public X509Data getX509DataAt(int index) {
        return data.get(index);
    }

    public void addTo(List<XMLStructure> content, KeyInfoFactory factory) {
        for (X509Data x509Data : data)
            content.add(factory.newX509Data(x509Data.hints));
    }

    public Key read(KeyInfo keyInfo) {
        data.clear();
        List<X509Certificate> certs = new ArrayList<X509Certificate>();
        for (Object o : keyInfo.getContent()) {
            if (o instanceof javax.xml.crypto.dsig.keyinfo.X509Data) {
                X509Data x509Data = new X509Data();
                for (Object c : ((javax.xml.crypto.dsig.keyinfo.X509Data)o).getContent()) {
                    if (c instanceof X509Certificate) {
                        x509Data.hints.add(c);
                        certs.add((X509Certificate)c);
                    }
                }
                data.add(x509Data);
            }
        }
        for (X509Certificate cert : certs) {
            boolean issuer = false;
            for (X509Certificate other : certs)
                issuer |= other != cert && other.getIssuerX500Principal().equals(cert.getSubjectX500Principal());
            if (!issuer)
                return cert.getPublicKey();
        }
        return null;
    }
}
