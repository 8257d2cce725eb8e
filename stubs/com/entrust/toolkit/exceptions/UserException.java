package com.entrust.toolkit.exceptions;

/**
 * Stand-in for the Entrust toolkit's UserException: an operation on a user's credentials failed.
 */
public class UserException extends Exception {
    public UserException(String message) {
        super(message);
    }
}
