/*
 * Stand-in for com.sun.net.ssl.TrustManagerFactory, which JDK 17 no longer has. It hands the
 * work to javax.net.ssl.TrustManagerFactory and gives its trust managers the old interface.
 */
package com.sun.net.ssl;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

public class TrustManagerFactory {
    private final javax.net.ssl.TrustManagerFactory factory;

    private TrustManagerFactory(javax.net.ssl.TrustManagerFactory factory) {
        this.factory = factory;
    }

    public static String getDefaultAlgorithm() {
        return javax.net.ssl.TrustManagerFactory.getDefaultAlgorithm();
    }

    /**
     * Declares GeneralSecurityException, where the JDK's com.sun.net.ssl class declared
     * NoSuchAlgorithmException; this stub also has no getInstance that takes a provider name or
     * Provider.
     */
    public static TrustManagerFactory getInstance(String algorithm) throws GeneralSecurityException {
        return new TrustManagerFactory(javax.net.ssl.TrustManagerFactory.getInstance(algorithm));
    }

    /**
     * Declares GeneralSecurityException, where the JDK's com.sun.net.ssl class declared
     * KeyStoreException.
     */
    public void init(KeyStore keyStore) throws GeneralSecurityException {
        factory.init(keyStore);
    }

    public TrustManager[] getTrustManagers() {
        javax.net.ssl.TrustManager[] managers = factory.getTrustManagers();
        TrustManager[] result = new TrustManager[managers.length];
        for (int i = 0; i < managers.length; i++) {
            javax.net.ssl.X509TrustManager tm = (javax.net.ssl.X509TrustManager) managers[i];
            // the old interface names no authentication type; "UNKNOWN" checks the chain alone
            result[i] = new X509TrustManager() {
                public boolean isClientTrusted(X509Certificate[] chain) {
                    try {
                        tm.checkClientTrusted(chain, "UNKNOWN");
                        return true;
                    } catch (CertificateException | RuntimeException e) {
                        return false;
                    }
                }
                public boolean isServerTrusted(X509Certificate[] chain) {
                    try {
                        tm.checkServerTrusted(chain, "UNKNOWN");
                        return true;
                    } catch (CertificateException | RuntimeException e) {
                        return false;
                    }
                }
                public X509Certificate[] getAcceptedIssuers() {
                    return tm.getAcceptedIssuers();
                }
            };
        }
        return result;
    }

    /** The javax.net.ssl form of an old trust manager, as SSLContext.init passes it on. */
    static javax.net.ssl.TrustManager toJSSE(X509TrustManager tm) {
        return new javax.net.ssl.X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
                if (!tm.isClientTrusted(chain)) {
                    throw new CertificateException("client certificate chain not trusted");
                }
            }
            public void checkServerTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
                if (!tm.isServerTrusted(chain)) {
                    throw new CertificateException("server certificate chain not trusted");
                }
            }
            public X509Certificate[] getAcceptedIssuers() {
                return tm.getAcceptedIssuers();
            }
        };
    }
}
