package iaik.ixsil.core;

import iaik.ixsil.util.URI;

import java.security.Key;

import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;

/**
 * Stand-in for the IXSIL toolkit's Signer: makes one signature with the JDK's XML signature
 * API, enveloped in a document at a {@link Position}, or detached as the root element of a new
 * document.
 */
public class Signer {
    private final Document document;
    private final Position position;
    private final SignerSignature signature;

    public Signer(Document document, URI base, Position position) {
        this.document = document;
        this.position = position;
        this.signature = new SignerSignature(this, base);
    }

    public Signer(URI base) throws ParserConfigurationException {
        this(newDocument(), base, null);
    }

    private static Document newDocument() throws ParserConfigurationException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().newDocument();
    }

    public SignerSignature getSignature() {
        return signature;
    }

    /** The document that holds the signature once it is made. */
    public Document toDocument() {
        return document;
    }

    DOMSignContext context(Key key) throws XPathExpressionException {
        return position == null ? new DOMSignContext(key, document) : position.context(document, key);
    }
}
