package iaik.security.ssl;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/** Stand-in for the IAIK toolkit's SSLClientContext: the client side's settings (see SSLContext). */
public class SSLClientContext extends SSLContext {
    public void addClientCredentials(X509Certificate[] chain, PrivateKey key) {
        credentials.add(new KeyAndCert(chain, key));
    }
}
