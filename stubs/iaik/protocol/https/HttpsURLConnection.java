package iaik.protocol.https;

import iaik.security.ssl.SSLClientContext;

import java.net.URL;

/**
 * Stand-in for the IAIK toolkit's HttpsURLConnection: the old JSSE connection stand-in, which
 * hands the work to the JDK's https connection, here with the sockets of an SSLClientContext.
 */
public class HttpsURLConnection extends com.sun.net.ssl.HttpsURLConnection {
    HttpsURLConnection(URL url, javax.net.ssl.HttpsURLConnection https) {
        super(url, https);
    }

    /**
     * Connects with the context's sockets. Its chain verifier does not look at host names,
     * so the server's certificate must name the host, as without a context.
     */
    public void setSSLContext(SSLClientContext context) {
        setSSLSocketFactory(context.getSocketFactory());
        setHostnameVerifier(getDefaultHostnameVerifier());
    }
}
