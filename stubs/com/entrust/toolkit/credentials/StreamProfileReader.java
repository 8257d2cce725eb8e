package com.entrust.toolkit.credentials;

import com.entrust.toolkit.exceptions.UserBadPasswordException;
import com.entrust.toolkit.exceptions.UserException;
import com.entrust.toolkit.exceptions.UserFatalException;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.UnrecoverableKeyException;

/**
 * Stand-in for the Entrust toolkit's StreamProfileReader. The toolkit's profile format cannot be
 * had; this stand-in reads a profile kept as a password-protected PKCS#12 keystore.
 */
public class StreamProfileReader {
    private final InputStream in;

    public StreamProfileReader(InputStream in) {
        this.in = in;
    }

    /** Reads the profile with its password. */
    public KeyStore read(char[] password) throws UserException {
        try {
            KeyStore profile = KeyStore.getInstance("PKCS12");
            profile.load(in, password);
            return profile;
        } catch (IOException e) {
            if (e.getCause() instanceof UnrecoverableKeyException)
                throw new UserBadPasswordException("wrong profile password");
            throw new UserFatalException("cannot read the profile: " + e);
        } catch (Exception e) {
            throw new UserFatalException("cannot read the profile: " + e);
        }
    }
}
