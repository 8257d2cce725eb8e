package iaik.ixsil.core;

import iaik.ixsil.exceptions.KeyProviderException;
import iaik.ixsil.keyinfo.KeyManagerImpl;
import iaik.ixsil.util.URI;

import java.security.GeneralSecurityException;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.xpath.XPathExpressionException;

/**
 * Stand-in for the IXSIL toolkit's SignerSignature: the Signature element being made, with its
 * Id, SignedInfo and KeyInfo.
 */
public class SignerSignature {
    private final Signer signer;
    private final URI base;
    private final SignerSignedInfo signedInfo = new SignerSignedInfo();
    private String id;
    private KeyManagerImpl keyManager;

    SignerSignature(Signer signer, URI base) {
        this.signer = signer;
        this.base = base;
    }

    public void setId(String id) {
        this.id = id;
    }

    public SignerSignedInfo getSignerSignedInfo() {
        return signedInfo;
    }

    public void setKeyManager(KeyManagerImpl keyManager) {
        this.keyManager = keyManager;
    }

    public void sign() throws GeneralSecurityException, KeyProviderException, MarshalException,
        XMLSignatureException, XPathExpressionException {
        XMLSignatureFactory factory = XMLSignatureFactory.getInstance("DOM");
        Dereferencer data = new Dereferencer();
        DOMSignContext context = signer.context(signedInfo.signatureAlgorithm.getSignerKey());
        data.setUp(context, base);
        factory.newXMLSignature(signedInfo.toSignedInfo(factory, data),
            keyManager == null ? null : keyManager.toKeyInfo(factory.getKeyInfoFactory()),
            null, id, null).sign(context);
    }
}
