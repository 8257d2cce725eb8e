package iaik.security.ssl;

import java.net.Socket;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * Stand-in for the IAIK toolkit's SSLServerContext: the server side's settings (see
 * SSLContext). JSSE picks the key by suite and key type, so a key's usage flags are not kept.
 * A requested client certificate is required: the chain verifier is asked about every client.
 */
public class SSLServerContext extends SSLContext {
    private boolean requestClientCertificate;

    public void addServerCredentials(KeyAndCert keyAndCert, int usage) {
        credentials.add(keyAndCert);
    }

    public void addServerCredentials(X509Certificate[] chain, PrivateKey key) {
        credentials.add(new KeyAndCert(chain, key));
    }

    public void setRequestClientCertificate(boolean request) {
        requestClientCertificate = request;
    }

    javax.net.ssl.SSLSocket configure(Socket socket) {
        javax.net.ssl.SSLSocket ssl = super.configure(socket);
        ssl.setUseClientMode(false);
        ssl.setNeedClientAuth(requestClientCertificate);
        return ssl;
    }
}
