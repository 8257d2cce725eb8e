package iaik.security.ssl;

import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import iaik.x509.SimpleChainVerifier;

/**
 * Stand-in for the IAIK toolkit's ChainVerifier, which an SSL context asks about each peer's
 * chain. verifyChain hands a server's chain to verifyServer and a client's to verifyClient, so
 * a subclass that overrides them decides. Their default accepts a chain, leaf first, whose
 * certificates are valid now and each issued (name and signature) by the next, up to one that
 * is trusted or issued by a trusted certificate; every issuer must be a CA (basic constraints,
 * and keyCertSign where it has a key usage). No trusted certificates, no chain: refused.
 */
public class ChainVerifier {
    final List<X509Certificate> trusted = new ArrayList<X509Certificate>();

    public void addTrustedCertificate(X509Certificate cert) {
        trusted.add(cert);
    }

    public boolean verifyChain(X509Certificate[] chain, SSLTransport transport) {
        return transport.client ? verifyServer(chain, transport) : verifyClient(chain, transport);
    }

    protected boolean verifyClient(X509Certificate[] chain, SSLTransport transport) {
        return verify(chain);
    }

    protected boolean verifyServer(X509Certificate[] chain, SSLTransport transport) {
        return verify(chain);
    }

    private boolean verify(X509Certificate[] chain) {
        if (chain == null) {
            return false;
        }
        try {
            for (int i = 0; i < chain.length; i++) {
                chain[i].checkValidity();
                if (trusted.contains(chain[i])) {
                    return true;
                }
                for (X509Certificate anchor : trusted) {
                    if (issued(chain[i], anchor)) {
                        return true;
                    }
                }
                if (i + 1 == chain.length || !issued(chain[i], chain[i + 1])) {
                    return false;
                }
            }
        } catch (CertificateException e) {
        }
        return false;
    }

    private static boolean issued(X509Certificate cert, X509Certificate issuer) {
        if (!cert.getIssuerX500Principal().equals(issuer.getSubjectX500Principal())
            || !SimpleChainVerifier.isCA(issuer)) {
            return false;
        }
        try {
            cert.verify(issuer.getPublicKey());
            return true;
        } catch (GeneralSecurityException e) {
            return false;
        }
    }
}
