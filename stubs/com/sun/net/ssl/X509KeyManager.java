/*
 * Stand-in for com.sun.net.ssl.X509KeyManager, the old JSSE key manager that JDK 17 no longer
 * has: the form of javax.net.ssl.X509KeyManager without the socket arguments.
 */
package com.sun.net.ssl;

import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

public interface X509KeyManager extends KeyManager {
    String chooseClientAlias(String keyType, Principal[] issuers);

    String chooseServerAlias(String keyType, Principal[] issuers);

    X509Certificate[] getCertificateChain(String alias);

    String[] getClientAliases(String keyType, Principal[] issuers);

    PrivateKey getPrivateKey(String alias);

    String[] getServerAliases(String keyType, Principal[] issuers);
}
