package com.entrust.toolkit.util;

/**
 * Stand-in for the Entrust toolkit's SecureStringBuffer: a password held in a StringBuffer.
 */
public class SecureStringBuffer {
    private final StringBuffer buffer;

    public SecureStringBuffer(StringBuffer buffer) {
        this.buffer = buffer;
    }

    public StringBuffer getStringBuffer() {
        return buffer;
    }
}
