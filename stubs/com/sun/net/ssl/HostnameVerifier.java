/*
 * Stand-in for com.sun.net.ssl.HostnameVerifier, the old JSSE host-name callback that JDK 17
 * no longer has. HttpsURLConnection consults it, like the JDK's own verifier, only when the
 * host name of the URL does not match the server's certificate.
 */
package com.sun.net.ssl;

public interface HostnameVerifier {
    boolean verify(String urlHostname, String certHostname);
}
