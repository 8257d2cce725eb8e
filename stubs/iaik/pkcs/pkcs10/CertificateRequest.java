package iaik.pkcs.pkcs10;

import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Name;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;

import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

/**
 * Stand-in for the IAIK toolkit's PKCS#10 CertificateRequest, without attributes, built and
 * parsed with BouncyCastle's PKCS#10 classes.
 */
public class CertificateRequest {
    private PublicKey publicKey;
    private Name subject;
    private JcaPKCS10CertificationRequest request;
    private byte[] encoded;

    public CertificateRequest(PublicKey publicKey, Name subject) {
        this.publicKey = publicKey;
        this.subject = subject;
    }

    /** Parses a DER-encoded request. */
    public CertificateRequest(byte[] der) throws IOException {
        request = new JcaPKCS10CertificationRequest(der);
        encoded = der;
    }

    public void sign(AlgorithmID algorithm, PrivateKey key)
        throws SignatureException, InvalidKeyException, NoSuchAlgorithmException {
        try {
            request = new JcaPKCS10CertificationRequest(
                new JcaPKCS10CertificationRequestBuilder(subject.toX500Name(), publicKey)
                    .build(new JcaContentSignerBuilder(algorithm.getName()).build(key)));
            encoded = request.getEncoded();
        } catch (OperatorCreationException | IOException e) {
            throw new SignatureException(e);
        }
    }

    public byte[] toByteArray() {
        return encoded;
    }

    /**
     * A request made from a key and subject has no parsed request until sign runs, so this stub
     * throws NullPointerException before then, while IAIK returns the key given.
     */
    public PublicKey getPublicKey() throws InvalidKeyException, NoSuchAlgorithmException {
        return request.getPublicKey();
    }
}
