package com.entrust.toolkit.exceptions;

/**
 * Stand-in for the Entrust toolkit's UserNotLoggedInException: the user is not logged in.
 */
public class UserNotLoggedInException extends UserException {
    public UserNotLoggedInException(String message) {
        super(message);
    }
}
