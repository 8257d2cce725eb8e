/*
 * Stand-in for com.sun.net.ssl.KeyManagerFactory, which JDK 17 no longer has. It hands the
 * work to javax.net.ssl.KeyManagerFactory and gives its key managers the old interface.
 */
package com.sun.net.ssl;

import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

public class KeyManagerFactory {
    private final javax.net.ssl.KeyManagerFactory factory;

    private KeyManagerFactory(javax.net.ssl.KeyManagerFactory factory) {
        this.factory = factory;
    }

    public static String getDefaultAlgorithm() {
        return javax.net.ssl.KeyManagerFactory.getDefaultAlgorithm();
    }

    /**
     * Declares GeneralSecurityException, where the JDK's com.sun.net.ssl class declared
     * NoSuchAlgorithmException; this stub also has no getInstance that takes a provider name or
     * Provider.
     */
    public static KeyManagerFactory getInstance(String algorithm) throws GeneralSecurityException {
        return new KeyManagerFactory(javax.net.ssl.KeyManagerFactory.getInstance(algorithm));
    }

    /**
     * Declares GeneralSecurityException, where the JDK's com.sun.net.ssl class declared
     * KeyStoreException, NoSuchAlgorithmException and UnrecoverableKeyException.
     */
    public void init(KeyStore keyStore, char[] password) throws GeneralSecurityException {
        factory.init(keyStore, password);
    }

    public KeyManager[] getKeyManagers() {
        javax.net.ssl.KeyManager[] managers = factory.getKeyManagers();
        KeyManager[] result = new KeyManager[managers.length];
        for (int i = 0; i < managers.length; i++) {
            javax.net.ssl.X509KeyManager km = (javax.net.ssl.X509KeyManager) managers[i];
            result[i] = new X509KeyManager() {
                public String chooseClientAlias(String keyType, Principal[] issuers) {
                    return km.chooseClientAlias(new String[] {keyType}, issuers, null);
                }
                public String chooseServerAlias(String keyType, Principal[] issuers) {
                    return km.chooseServerAlias(keyType, issuers, null);
                }
                public X509Certificate[] getCertificateChain(String alias) {
                    return km.getCertificateChain(alias);
                }
                public String[] getClientAliases(String keyType, Principal[] issuers) {
                    return km.getClientAliases(keyType, issuers);
                }
                public PrivateKey getPrivateKey(String alias) {
                    return km.getPrivateKey(alias);
                }
                public String[] getServerAliases(String keyType, Principal[] issuers) {
                    return km.getServerAliases(keyType, issuers);
                }
            };
        }
        return result;
    }

    /** The javax.net.ssl form of an old key manager, as SSLContext.init passes it on. */
    static javax.net.ssl.KeyManager toJSSE(X509KeyManager km) {
        return new javax.net.ssl.X509KeyManager() {
            public String chooseClientAlias(String[] keyTypes, Principal[] issuers, Socket socket) {
                for (String keyType : keyTypes) {
                    String alias = km.chooseClientAlias(keyType, issuers);
                    if (alias != null) {
                        return alias;
                    }
                }
                return null;
            }
            public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
                return km.chooseServerAlias(keyType, issuers);
            }
            public X509Certificate[] getCertificateChain(String alias) {
                return km.getCertificateChain(alias);
            }
            public String[] getClientAliases(String keyType, Principal[] issuers) {
                return km.getClientAliases(keyType, issuers);
            }
            public PrivateKey getPrivateKey(String alias) {
                return km.getPrivateKey(alias);
            }
            public String[] getServerAliases(String keyType, Principal[] issuers) {
                return km.getServerAliases(keyType, issuers);
            }
        };
    }
}
