/*
 * Stand-in for the old JSSE https protocol handler that JDK 17 no longer has. The library
 * registers its package in java.protocol.handler.pkgs (ssl.jsse.SSLFactoryImpl); it opens
 * com.sun.net.ssl.HttpsURLConnection objects over the JDK's own https handler, which needs
 * --add-exports java.base/sun.net.www.protocol.https=ALL-UNNAMED.
 */
package com.sun.net.ssl.internal.www.protocol.https;

import com.sun.net.ssl.HttpsURLConnection;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class Handler extends URLStreamHandler {
    private final URLStreamHandler jdkHandler;

    public Handler() throws ReflectiveOperationException {
        jdkHandler = (URLStreamHandler) Class.forName("sun.net.www.protocol.https.Handler")
            .getConstructor().newInstance();
    }

    protected URLConnection openConnection(URL url) throws IOException {
        URL jdkUrl = new URL(null, url.toExternalForm(), jdkHandler);
        return newConnection(url, (javax.net.ssl.HttpsURLConnection) jdkUrl.openConnection());
    }

    /** The connection over the JDK's; a subclass may hand out its own kind. */
    protected HttpsURLConnection newConnection(URL url, javax.net.ssl.HttpsURLConnection https) {
        return new HttpsURLConnection(url, https);
    }

    protected int getDefaultPort() {
        return 443;
    }
}
