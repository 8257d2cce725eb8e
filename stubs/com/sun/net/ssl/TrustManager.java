/*
 * Stand-in for com.sun.net.ssl.TrustManager, the old JSSE trust manager type that JDK 17 no
 * longer has. SSLContext hands its X509TrustManager form on to javax.net.ssl.
 */
package com.sun.net.ssl;

public interface TrustManager {
}
