package com.tibco.tibrv;

/**
 * A transport: it sends messages to subjects, and its listeners receive the messages sent to
 * theirs. The work is done by its implementation, _impl.
 */
public abstract class TibrvTransport {

TibrvImplTPort _impl = null;
boolean _valid = false;

public abstract void destroy();

public boolean isValid() {
    return _valid;
}

/**
 * Sends the message to its send subject.
 */
public void send(TibrvMsg msg)
throws TibrvException {
    checkValid();
    _impl.send(msg);
}

/**
 * Sends the message and waits for the reply for up to the timeout in seconds; null if none
 * came.
 */
public TibrvMsg sendRequest(TibrvMsg msg, double timeout)
throws TibrvException {
    checkValid();
    return _impl.sendRequest(msg, timeout);
}

/**
 * Sends a reply to the reply subject of the request.
 */
public void sendReply(TibrvMsg reply, TibrvMsg request)
throws TibrvException {
    checkValid();
    _impl.sendReply(reply, request);
}

/**
 * A new subject that lives as long as this transport, for listeners of this transport.
 */
public String createInbox()
throws TibrvException {
    checkValid();
    return _impl.createInbox();
}

void destroyImpl() {
    TibrvImpl rootImpl = Tibrv._impl;
    if (rootImpl != null) {
        rootImpl.unregister(this);
    }
    _valid = false;
    _impl.destroy();
}

private void checkValid()
throws TibrvException {
    if (!_valid) {
        throw new TibrvException(907);
    }
}

}
