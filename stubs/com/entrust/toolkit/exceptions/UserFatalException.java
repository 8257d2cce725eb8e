package com.entrust.toolkit.exceptions;

/**
 * Stand-in for the Entrust toolkit's UserFatalException: the user's credentials cannot be read or written.
 */
public class UserFatalException extends UserException {
    public UserFatalException(String message) {
        super(message);
    }
}
