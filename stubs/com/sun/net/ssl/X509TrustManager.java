/*
 * Stand-in for com.sun.net.ssl.X509TrustManager, the old JSSE trust manager that JDK 17 no
 * longer has: it answers whether a peer's chain is trusted instead of throwing.
 */
package com.sun.net.ssl;

import java.security.cert.X509Certificate;

public interface X509TrustManager extends TrustManager {
    boolean isClientTrusted(X509Certificate[] chain);

    boolean isServerTrusted(X509Certificate[] chain);

    X509Certificate[] getAcceptedIssuers();
}
