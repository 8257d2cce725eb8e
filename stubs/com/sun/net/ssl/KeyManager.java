/*
 * Stand-in for com.sun.net.ssl.KeyManager, the old JSSE key manager type that JDK 17 no
 * longer has. SSLContext hands its X509KeyManager form on to javax.net.ssl.
 */
package com.sun.net.ssl;

public interface KeyManager {
}
