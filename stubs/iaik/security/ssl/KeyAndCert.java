package iaik.security.ssl;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/** Stand-in for the IAIK toolkit's KeyAndCert: a private key and its certificate chain. */
public class KeyAndCert {
    final X509Certificate[] chain;
    final PrivateKey key;

    public KeyAndCert(X509Certificate[] chain, PrivateKey key) {
        this.chain = chain;
        this.key = key;
    }
}
