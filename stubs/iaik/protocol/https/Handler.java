package iaik.protocol.https;

import java.net.URL;

/**
 * Stand-in for the IAIK toolkit's https protocol handler: the old JSSE handler stand-in
 * (over the JDK's own https handler), opening the toolkit's HttpsURLConnection.
 */
public class Handler extends com.sun.net.ssl.internal.www.protocol.https.Handler {
    public Handler() throws ReflectiveOperationException {
    }

    protected com.sun.net.ssl.HttpsURLConnection newConnection(URL url,
                                                               javax.net.ssl.HttpsURLConnection https) {
        return new HttpsURLConnection(url, https);
    }
}
