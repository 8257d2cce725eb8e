package com.entrust.toolkit.credentials;

import com.entrust.toolkit.User;
import com.entrust.toolkit.exceptions.UserFatalException;

import iaik.pkcs.pkcs12.CertificateBag;
import iaik.pkcs.pkcs12.KeyBag;
import iaik.pkcs.pkcs12.PKCS12;
import iaik.x509.X509Certificate;

import java.io.OutputStream;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Entrust toolkit's PKCS12Writer: writes a user's keys and certificate chains
 * as PKCS#12 to a stream and flushes it. The file is also a profile for this stand-in's
 * {@link StreamProfileReader}.
 */
public class PKCS12Writer extends CredentialWriter {
    private final OutputStream out;
    private final int iterations;

    /** The mode is not distinguished; iterations is the PBE and MAC iteration count. */
    public PKCS12Writer(OutputStream out, int mode, int iterations) {
        this.out = out;
        this.iterations = iterations;
    }

    public void write(User user, char[] password) throws UserFatalException {
        try {
            List<KeyBag> keys = new ArrayList<KeyBag>();
            List<CertificateBag> certs = new ArrayList<CertificateBag>();
            X509Certificate[] ca = user.getCaCertificateChain();
            add(keys, certs, "signing", user.getSigningKey(), user.getVerificationCertificate(), 1);
            if (user.getDecryptionKey() != user.getSigningKey())
                add(keys, certs, "encryption", user.getDecryptionKey(), user.getEncryptionCertificate(), 2);
            for (X509Certificate c : ca)
                certs.add(new CertificateBag(c, null, null));
            PKCS12 pfx = new PKCS12(keys.toArray(new KeyBag[0]), certs.toArray(new CertificateBag[0]),
                iterations);
            pfx.encrypt(password);
            pfx.writeTo(out);
            out.flush();
        } catch (Exception e) {
            throw new UserFatalException("cannot write the credentials: " + e);
        }
    }

    private static void add(List<KeyBag> keys, List<CertificateBag> certs, String name,
                            PrivateKey key, X509Certificate cert, int id) throws Exception {
        byte[] keyId = { 0, 0, 0, (byte)id };
        keys.add(new KeyBag(key, name, keyId));
        certs.add(new CertificateBag(cert, name, keyId));
    }
}
