package com.tibco.tibrv;

/**
 * Listens on a subject of a transport: every message sent to the subject is passed to the
 * callback, until destroy().
 */
public class TibrvListener {

private final TibrvMsgCallback _callback;
private final TibrvTransport _transport;
private final String _subject;

public TibrvListener(TibrvMsgCallback callback, TibrvTransport transport, String subject)
throws TibrvException {
    _callback = callback;
    _transport = transport;
    _subject = subject;
    transport._impl.createListener(this);
}

public String getSubject() {
    return _subject;
}

public void destroy() {
    _transport._impl.destroyListener(this, 0);
}

void fire(TibrvMsg msg, boolean b) {
    _callback.onMsg(this, msg);
}

}
