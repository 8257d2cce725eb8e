/*
 * Reads the profile keystore at login and keeps its keys and chains in memory; from then on the
 * stored password string marks the user as logged in. Every getter, changePassword, write and
 * logout throw UserNotLoggedInException while that string is null.
 */
package com.entrust.toolkit;

import com.entrust.toolkit.credentials.CredentialWriter;
import com.entrust.toolkit.credentials.StreamProfileReader;
import com.entrust.toolkit.exceptions.UserBadPasswordException;
import com.entrust.toolkit.exceptions.UserException;
import com.entrust.toolkit.exceptions.UserFatalException;
import com.entrust.toolkit.exceptions.UserNotLoggedInException;
import com.entrust.toolkit.util.SecureStringBuffer;

import iaik.x509.X509Certificate;

import java.security.KeyException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Collections;

/**
 * Stand-in for the Entrust toolkit's User: a digital identity logged in from a profile. The
 * profile (see {@link StreamProfileReader}) is a PKCS#12 keystore; of its key entries, the
 * first whose certificate allows digitalSignature (or has no KeyUsage) gives the signing key and
 * verification certificate, the first that allows keyEncipherment the decryption key and
 * encryption certificate. The rest of the signing chain is the CA chain.
 */
public class User {
    private String password;
    private PrivateKey signingKey;
    private PrivateKey decryptionKey;
    private X509Certificate[] signingChain;
    private X509Certificate[] encryptionChain;
    private CredentialWriter writer;

    public void login(StreamProfileReader reader, SecureStringBuffer password) throws UserException {
        char[] pw = password.getStringBuffer().toString().toCharArray();
        KeyStore profile = reader.read(pw);
        try {
            for (String alias : Collections.list(profile.aliases())) {
                if (!profile.isKeyEntry(alias))
                    continue;
                PrivateKey key = (PrivateKey)profile.getKey(alias, pw);
                Certificate[] chain = profile.getCertificateChain(alias);
                X509Certificate[] certs = new X509Certificate[chain.length];
                for (int i = 0; i < chain.length; i++)
                    certs[i] = new X509Certificate(chain[i].getEncoded());
                boolean[] usage = certs[0].getKeyUsage();
                if (signingKey == null && (usage == null || usage[0])) {
                    signingKey = key;
                    signingChain = certs;
                }
                if (decryptionKey == null && (usage == null || usage[2])) {
                    decryptionKey = key;
                    encryptionChain = certs;
                }
            }
        } catch (Exception e) {
            throw new UserFatalException("cannot read the profile's keys: " + e);
        }
        if (signingChain == null && encryptionChain == null)
            throw new UserFatalException("the profile holds no key");
        this.password = password.getStringBuffer().toString();
    }

    public X509Certificate[] getCaCertificateChain() throws UserNotLoggedInException {
        X509Certificate[] chain = signingChain != null ? signingChain : encryptionChain;
        checkLoggedIn();
        return Arrays.copyOfRange(chain, 1, chain.length);
    }

    /** Returns the verification certificate, or null. */
    public X509Certificate getVerificationCertificate() throws UserNotLoggedInException {
        checkLoggedIn();
        return signingChain == null ? null : signingChain[0];
    }

    /** Returns the encryption certificate, or null. */
    public X509Certificate getEncryptionCertificate() throws UserNotLoggedInException {
        checkLoggedIn();
        return encryptionChain == null ? null : encryptionChain[0];
    }

    public PrivateKey getSigningKey() throws UserNotLoggedInException, KeyException {
        checkLoggedIn();
        if (signingKey == null)
            throw new KeyException("the profile holds no signing key");
        return signingKey;
    }

    public PrivateKey getDecryptionKey() throws UserNotLoggedInException, KeyException {
        checkLoggedIn();
        if (decryptionKey == null)
            throw new KeyException("the profile holds no decryption key");
        return decryptionKey;
    }

    public void setCredentialWriter(CredentialWriter writer) {
        this.writer = writer;
    }

    public void changePassword(SecureStringBuffer oldPassword, SecureStringBuffer newPassword)
        throws UserNotLoggedInException, UserBadPasswordException {
        checkLoggedIn();
        if (!password.equals(oldPassword.getStringBuffer().toString()))
            throw new UserBadPasswordException("wrong password");
        password = newPassword.getStringBuffer().toString();
    }

    /** Writes the credentials through the credential writer, protected by the current password. */
    public void write() throws UserFatalException, UserNotLoggedInException {
        checkLoggedIn();
        if (writer == null)
            throw new UserFatalException("no credential writer is set");
        writer.write(this, password.toCharArray());
    }

    public void logout() throws UserNotLoggedInException {
        checkLoggedIn();
        password = null;
        signingKey = decryptionKey = null;
        signingChain = encryptionChain = null;
    }

    private void checkLoggedIn() throws UserNotLoggedInException {
        if (password == null)
            throw new UserNotLoggedInException("the user is not logged in");
    }
}
