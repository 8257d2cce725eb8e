package com.tibco.tibrv;

import java.util.ArrayList;
import java.util.List;

/**
 * The open library: it keeps the transports made since Tibrv.open().
 */
class TibrvImpl {

private final List<TibrvTransport> _transports = new ArrayList<TibrvTransport>();

synchronized void register(TibrvTransport transport) {
    _transports.add(transport);
}

synchronized void unregister(TibrvTransport transport) {
    _transports.remove(transport);
}

void closeAll() {
    List<TibrvTransport> open;
    synchronized (this) {
        open = new ArrayList<TibrvTransport>(_transports);
    }
    for (TibrvTransport t : open) {
        t.destroy();
    }
}

}
