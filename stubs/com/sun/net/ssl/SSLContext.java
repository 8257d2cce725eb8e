/*
 * Stand-in for com.sun.net.ssl.SSLContext, which JDK 17 no longer has. It hands the work to
 * javax.net.ssl.SSLContext; the old key and trust managers it is given take part in every
 * handshake through their javax.net.ssl forms.
 */
package com.sun.net.ssl;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocketFactory;

public class SSLContext {
    private final javax.net.ssl.SSLContext context;

    private SSLContext(javax.net.ssl.SSLContext context) {
        this.context = context;
    }

    /**
     * Declares GeneralSecurityException, where the JDK's com.sun.net.ssl class declared
     * NoSuchAlgorithmException; there is no overload that takes a provider.
     */
    public static SSLContext getInstance(String protocol) throws GeneralSecurityException {
        return new SSLContext(javax.net.ssl.SSLContext.getInstance(protocol));
    }

    /**
     * Declares GeneralSecurityException, where the JDK's com.sun.net.ssl class declared
     * KeyManagementException.
     */
    public void init(KeyManager[] keyManagers, TrustManager[] trustManagers, SecureRandom random)
        throws GeneralSecurityException {
        javax.net.ssl.KeyManager[] km = null;
        if (keyManagers != null) {
            km = new javax.net.ssl.KeyManager[keyManagers.length];
            for (int i = 0; i < km.length; i++) {
                km[i] = KeyManagerFactory.toJSSE((X509KeyManager) keyManagers[i]);
            }
        }
        javax.net.ssl.TrustManager[] tm = null;
        if (trustManagers != null) {
            tm = new javax.net.ssl.TrustManager[trustManagers.length];
            for (int i = 0; i < tm.length; i++) {
                tm[i] = TrustManagerFactory.toJSSE((X509TrustManager) trustManagers[i]);
            }
        }
        context.init(km, tm, random);
    }

    public SSLSocketFactory getSocketFactory() {
        return context.getSocketFactory();
    }

    public SSLServerSocketFactory getServerSocketFactory() {
        return context.getServerSocketFactory();
    }
}
