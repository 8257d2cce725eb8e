/*
 * Wraps a security failure around the exception that caused it, so the message names the cause and
 * each printStackTrace variant prints both stack traces.
 */
package com.tibco.security;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.security.GeneralSecurityException;

/**
 * This is a subclass of GeneralSecurityException.  The reason for this
 * class is that this exception may be "chained" around another exception,
 * thus permitting full diagnosis of  error.
 */

public class AXSecurityException extends GeneralSecurityException {
    protected Exception mSubException = null;

    public AXSecurityException(String s) {
        super(s);
    }

    public AXSecurityException(Exception se) {
        // A null prefix makes the message just the cause's text.
        this(null, se);
    }

    public AXSecurityException(String s, Exception se) {
        // The cause must be non-null or this line throws NullPointerException; e.g. "load" with
        // cause message "bad pad" gives "load: bad pad", and a null cause message falls back to
        // the cause's toString().
        super((s == null ? "" : s + ": ") + (se.getMessage() == null ? se.toString() : se.getMessage()));
        mSubException = se;
    }

    public void printStackTrace() {
        super.printStackTrace();
        // The cause is printed after this exception's own trace, under a marker line.
        if (mSubException != null) {
            System.err.println("Subexception stack trace follows:");
            mSubException.printStackTrace();
        }
    }

    public void printStackTrace(PrintStream s) {
        super.printStackTrace(s);
        if (mSubException != null) {
            s.println("Subexception stack trace follows:");
            mSubException.printStackTrace(s);
        }
    }

    public void printStackTrace(PrintWriter s) {
        super.printStackTrace(s);
        if (mSubException != null) {
            s.println("Subexception stack trace follows:");
            mSubException.printStackTrace(s);
        }
    }
}
