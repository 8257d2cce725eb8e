package com.tibco.tibrv;

/**
 * A Rendezvous error. The code tells what failed: 4 the library is not open (Tibrv.open), 20 a
 * message has no send subject, 27 the server refused the user, 42 a value cannot be converted,
 * 900 any other server error, 907 the transport is not valid (destroyed, or its connection lost).
 */
public class TibrvException extends Exception {

public final int error;

public TibrvException(String message) {
    this(message, 0);
}

public TibrvException(int error) {
    this(error == 4 ? "Tibrv not initialized: call Tibrv.open() first"
         : error == 907 ? "Transport is not valid" : "Rendezvous error " + error, error);
}

public TibrvException(String message, int error) {
    this(message, error, null);
}

public TibrvException(String message, int error, Throwable internal) {
    super(message, internal);
    this.error = error;
}

}
