package com.tibco.tibrv;

/**
 * The library: open() it before any transport is made; close() destroys the transports still
 * open. Errors that no call can report go to the error callback.
 */
public final class Tibrv {

static TibrvImpl _impl = null;
private static TibrvErrorCallback _errorCallback = null;

private Tibrv() {
}

public static synchronized void open() {
    if (_impl == null) {
        _impl = new TibrvImpl();
    }
}

public static synchronized void close() {
    if (_impl != null) {
        _impl.closeAll();
        _impl = null;
    }
}

static synchronized void checkValid()
throws TibrvException {
    if (_impl == null) {
        throw new TibrvException(4);
    }
}

public static TibrvErrorCallback getErrorCallback() {
    return _errorCallback;
}

public static void setErrorCallback(TibrvErrorCallback callback) {
    _errorCallback = callback;
}

}
