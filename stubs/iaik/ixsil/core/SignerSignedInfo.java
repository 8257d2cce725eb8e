package iaik.ixsil.core;

import iaik.ixsil.algorithms.CanonicalizationAlgorithmImplCanonicalXML;
import iaik.ixsil.algorithms.SignatureAlgorithm;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;

/**
 * Stand-in for the IXSIL toolkit's SignerSignedInfo: the canonicalization method, signature
 * method and references of a signature being made.
 */
public class SignerSignedInfo {
    private CanonicalizationAlgorithmImplCanonicalXML canonicalization;
    SignatureAlgorithm signatureAlgorithm;
    private final List<SignerReference> references = new ArrayList<SignerReference>();

    public void setCanonicalizationAlgorithm(CanonicalizationAlgorithmImplCanonicalXML algorithm) {
        canonicalization = algorithm;
    }

    public void setSignatureAlgorithm(SignatureAlgorithm algorithm) {
        signatureAlgorithm = algorithm;
    }

    public SignerReference createReference() {
        return new SignerReference();
    }

    public void addReference(SignerReference reference) {
        references.add(reference);
    }

    SignedInfo toSignedInfo(XMLSignatureFactory factory, Dereferencer data)
        throws GeneralSecurityException {
        List<Reference> list = new ArrayList<Reference>();
        for (SignerReference reference : references)
            list.add(reference.toReference(factory, data));
        return factory.newSignedInfo(
            factory.newCanonicalizationMethod(canonicalization.getURI(), (C14NMethodParameterSpec)null),
            factory.newSignatureMethod(signatureAlgorithm.getURI(), null), list);
    }
}
