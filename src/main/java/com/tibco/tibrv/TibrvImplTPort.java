/*
 * What a transport delegates to: TibrvTransport calls send, sendRequest, sendReply and createInbox
 * only after its validity check, and TibrvListener calls createListener from its constructor and
 * destroyListener from destroy.
 */
package com.tibco.tibrv;

/**
 * The implementation behind a transport (TibrvTransport._impl).
 */
interface TibrvImplTPort {

void create(TibrvTransport parent, Object props[]) throws TibrvException;

void destroy();

void send(TibrvMsg msg) throws TibrvException;

TibrvMsg sendRequest(TibrvMsg msg, double timeoutSeconds) throws TibrvException;

void sendReply(TibrvMsg msg, TibrvMsg request) throws TibrvException;

String createInbox() throws TibrvException;

void createListener(TibrvListener listener) throws TibrvException;

void destroyListener(TibrvListener listener, int b);

}
