/*
 * Keeps the transports registered since Tibrv.open so that Tibrv.close can destroy each one;
 * closeAll copies the list under the lock and destroys the transports outside it.
 */
package com.tibco.tibrv;

import java.util.ArrayList;
import java.util.List;

/**
 * The open library: it keeps the transports made since Tibrv.open().
 */
class TibrvImpl {

private final List _transports = new ArrayList();

synchronized void register(TibrvTransport transport) {
    _transports.add(transport);
}

synchronized void unregister(TibrvTransport transport) {
    _transports.remove(transport);
}

void closeAll() {
    List open;
    synchronized (this) {
        // The copy lets a transport leave _transports through unregister, as
        // TibrvTransport.destroyImpl does, while this loop still walks every entry.
        open = new ArrayList(_transports);
    }
    for (int i = 0; i < open.size(); i++) {
        ((TibrvTransport)open.get(i)).destroy();
    }
}

}
