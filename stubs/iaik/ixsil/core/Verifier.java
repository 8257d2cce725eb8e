package iaik.ixsil.core;

import iaik.ixsil.util.URI;

import javax.xml.crypto.MarshalException;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Stand-in for the IXSIL toolkit's Verifier: finds the Signature element that the XPath selects
 * (prefixes as in {@link Position}; the declarations argument is not read) and reads it with the
 * JDK's XML signature API.
 */
public class Verifier {
    private final VerifierSignature signature;

    public Verifier(Document document, URI base, String signatureXPath, String nsDeclarations)
        throws XPathExpressionException, MarshalException {
        signature = new VerifierSignature((Element)Position.select(document, signatureXPath), base);
    }

    public VerifierSignature getSignature() {
        return signature;
    }
}
