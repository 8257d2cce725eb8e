package iaik.ixsil.core;

import iaik.ixsil.exceptions.KeyProviderException;
import iaik.ixsil.exceptions.SignatureException;
import iaik.ixsil.keyinfo.KeyManagerImpl;
import iaik.ixsil.keyinfo.KeyProviderImplKeyValue;
import iaik.ixsil.keyinfo.VerifierKeyManager;
import iaik.ixsil.keyinfo.x509.KeyProviderImplX509Data;
import iaik.ixsil.util.URI;

import java.security.Key;

import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for the IXSIL toolkit's VerifierSignature: checks a Signature element with the JDK's
 * XML signature API. The key comes from the key manager if one is set and has it, else from
 * the KeyInfo (the end entity of its certificates, or its KeyValue). The code signs with SHA-1
 * only, which the JDK refuses under secure validation, so that is turned off.
 */
public class VerifierSignature {
    private final Element element;
    private final DOMValidateContext context;
    private final XMLSignature signature;
    private final VerifierSignedInfo signedInfo;
    private VerifierKeyManager keyManager;

    VerifierSignature(Element element, URI base) throws MarshalException {
        this.element = element;
        context = new DOMValidateContext(new KeySelector() {
            public KeySelectorResult select(KeyInfo keyInfo, Purpose purpose, AlgorithmMethod method,
                XMLCryptoContext context) throws KeySelectorException {
                final Key key = verifierKey();
                return () -> key;
            }
        }, element);
        context.setProperty("org.jcp.xml.dsig.secureValidation", Boolean.FALSE);
        Dereferencer data = new Dereferencer();
        data.setUp(context, base);
        signature = XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(context);
        signedInfo = new VerifierSignedInfo(signature.getSignedInfo().getReferences(), data);
    }

    public void setKeyManager(VerifierKeyManager keyManager) {
        this.keyManager = keyManager;
    }

    public VerifierSignedInfo getVerifierSignedInfo() {
        return signedInfo;
    }

    public void verify() throws SignatureException, XMLSignatureException {
        if (signature.validate(context))
            return;
        String failed = signature.getSignatureValue().validate(context) ? "" : " signature value";
        for (Object reference : signature.getSignedInfo().getReferences()) {
            if (!((Reference)reference).validate(context))
                failed += " reference " + ((Reference)reference).getURI();
        }
        throw new SignatureException("XML signature does not verify:" + failed);
    }

    private Key verifierKey() throws KeySelectorException {
        Element keyInfo = null;
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if ("KeyInfo".equals(n.getLocalName()) && XMLSignature.XMLNS.equals(n.getNamespaceURI()))
                keyInfo = (Element)n;
        }
        try {
            Key key = null;
            if (keyManager != null) {
                keyManager.setKeyInfo(keyInfo);
                key = keyManager.getVerifierKey();
            }
            if (key == null) {
                KeyManagerImpl fromKeyInfo = new KeyManagerImpl(element.getOwnerDocument());
                fromKeyInfo.addKeyProvider(new KeyProviderImplX509Data(element.getOwnerDocument()));
                fromKeyInfo.addKeyProvider(new KeyProviderImplKeyValue(element.getOwnerDocument()));
                fromKeyInfo.setKeyInfo(keyInfo);
                key = fromKeyInfo.getVerifierKey();
            }
            if (key == null)
                throw new KeySelectorException("no key to verify the signature with");
            return key;
        } catch (KeyProviderException e) {
            throw new KeySelectorException(e);
        }
    }
}
