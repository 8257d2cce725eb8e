package com.tibco.tibrv;

/**
 * Receives the messages that arrive on a listener's subject.
 */
public interface TibrvMsgCallback {

void onMsg(TibrvListener listener, TibrvMsg msg);

}
