package com.valicert.jvatk;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

/**
 * Stand-in for the ValiCert toolkit's Validator: checks the status of the certificates added
 * to it, each with its issuer.
 */
public abstract class Validator {
    /** Returns a validator of the given type; "OCSP" is the only one. */
    public static Validator getInstance(String type) {
        if (!"OCSP".equals(type))
            throw new IllegalArgumentException("unknown validator type: " + type);
        return new OcspValidator();
    }

    public abstract void init(Context context);

    public abstract void addCertificate(X509Certificate cert, X509Certificate issuer);

    public abstract ValidationResponse validate() throws IOException, GeneralSecurityException;

    /** Forgets the certificates added and the last response. */
    public abstract void reset();
}
