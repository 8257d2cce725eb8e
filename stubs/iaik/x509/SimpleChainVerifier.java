package iaik.x509;

import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;

/**
 * Stand-in for the IAIK toolkit's SimpleChainVerifier: checks a chain ordered from the end
 * entity to the root, each certificate's issuer being the next one's subject and its signature
 * made with the next one's key, each issuer being a CA (basic constraints, and keyCertSign where
 * it has a key usage), and the root's signature made with its own key. Any failure is thrown.
 * It keeps no trusted certificates, so a chain that passes is never reported trusted.
 */
public class SimpleChainVerifier {
    /** Returns whether the chain ends in a trusted certificate: never, as none are kept. */
    public boolean verifyChain(java.security.cert.X509Certificate[] chain)
        throws CertificateException {
        for (int i = 0; i < chain.length; i++) {
            java.security.cert.X509Certificate issuer = chain[Math.min(i + 1, chain.length - 1)];
            if (i < chain.length - 1 && !isCA(issuer))
                throw new CertificateException("certificate " + (i + 1) + " of the chain is not a CA");
            if (!chain[i].getIssuerX500Principal().equals(issuer.getSubjectX500Principal()))
                throw new CertificateException("certificate " + i + " of the chain is not issued by "
                    + issuer.getSubjectX500Principal());
            try {
                chain[i].verify(issuer.getPublicKey());
            } catch (GeneralSecurityException e) {
                throw new CertificateException("signature of certificate " + i
                    + " of the chain does not verify", e);
            }
        }
        return false;
    }

    /**
     * Whether a certificate may issue others: CA basic constraints, and keyCertSign if it has a
     * key usage. The SSL ChainVerifier applies the same rule.
     */
    public static boolean isCA(java.security.cert.X509Certificate cert) {
        boolean[] usage = cert.getKeyUsage();
        return cert.getBasicConstraints() >= 0 && (usage == null || usage[5]);
    }
}
