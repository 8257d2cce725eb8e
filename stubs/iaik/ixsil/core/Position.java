package iaik.ixsil.core;

import java.security.Key;
import java.util.Iterator;

import javax.xml.namespace.NamespaceContext;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Stand-in for the IXSIL toolkit's Position: where an enveloped signature goes. The XPath
 * selects the parent element; the signature is inserted before the parent's child element of
 * the given index (counting from 0), or appended when there is none. Prefixes in the XPath are
 * those the document element knows, and "ds" for the signature namespace; the declarations
 * string is not read.
 */
public class Position {
    private final String xpath;
    private final int index;

    public Position(String xpath, String nsDeclarations, int index) {
        this.xpath = xpath;
        this.index = index;
    }

    DOMSignContext context(Document document, Key key) throws XPathExpressionException {
        Node parent = select(document, xpath);
        int n = 0;
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE && n++ == index)
                return new DOMSignContext(key, parent, child);
        }
        return new DOMSignContext(key, parent);
    }

    /** The first node the XPath selects in the document; throws if there is none. */
    static Node select(final Document document, String xpath) throws XPathExpressionException {
        XPath path = XPathFactory.newInstance().newXPath();
        path.setNamespaceContext(new NamespaceContext() {
            public String getNamespaceURI(String prefix) {
                return "ds".equals(prefix) ? XMLSignature.XMLNS
                    : document.getDocumentElement().lookupNamespaceURI(prefix);
            }

            public String getPrefix(String namespaceURI) {
                return null;
            }

            public Iterator<String> getPrefixes(String namespaceURI) {
                return null;
            }
        });
        Node node = (Node)path.evaluate(xpath, document, XPathConstants.NODE);
        if (node == null)
            throw new XPathExpressionException("no node at " + xpath);
        return node;
    }
}
