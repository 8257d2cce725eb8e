package iaik.ixsil.algorithms;

import iaik.ixsil.util.URI;

import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.spec.XPathFilterParameterSpec;

/**
 * Stand-in for the IXSIL toolkit's TransformImplXPath: the XPath filtering transform with its
 * expression and the namespace prefixes the expression uses.
 */
public class TransformImplXPath extends Transform {
    private String xpath;
    private final Map<String, String> namespaces = new HashMap<String, String>();

    public void setXPath(String xpath) {
        this.xpath = xpath;
    }

    public void addNSDeclaration(String prefix, URI namespace) {
        namespaces.put(prefix, namespace.toString());
    }

    public javax.xml.crypto.dsig.Transform toTransform(XMLSignatureFactory factory)
        throws GeneralSecurityException {
        return factory.newTransform(uri, new XPathFilterParameterSpec(xpath, namespaces));
    }
}
