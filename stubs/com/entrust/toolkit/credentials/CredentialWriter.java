package com.entrust.toolkit.credentials;

import com.entrust.toolkit.User;
import com.entrust.toolkit.exceptions.UserBadPasswordException;
import com.entrust.toolkit.exceptions.UserFatalException;
import com.entrust.toolkit.util.SecureStringBuffer;

/**
 * Stand-in for the Entrust toolkit's CredentialWriter: where a user's credentials are written.
 */
public abstract class CredentialWriter {
    /** Checks that the password can protect the credentials: it must not be empty. */
    public void checkPwd(User user, SecureStringBuffer password) throws UserBadPasswordException {
        if (password.getStringBuffer().length() == 0)
            throw new UserBadPasswordException("the password is empty");
    }

    /** Writes the user's keys and certificates, protected by the password. */
    public abstract void write(User user, char[] password) throws UserFatalException;
}
