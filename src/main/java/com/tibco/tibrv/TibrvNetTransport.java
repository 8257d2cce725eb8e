package com.tibco.tibrv;

/**
 * A transport that reaches other programs over the network; its subclass opens the connection.
 */
public abstract class TibrvNetTransport extends TibrvTransport {

protected TibrvNetTransport() {
}

}
