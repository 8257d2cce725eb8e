package com.entrust.toolkit.exceptions;

/**
 * Stand-in for the Entrust toolkit's UserBadPasswordException: a password is wrong or not acceptable.
 */
public class UserBadPasswordException extends UserException {
    public UserBadPasswordException(String message) {
        super(message);
    }
}
