package com.tibco.tibrv;

import java.util.Hashtable;
import java.util.Map;

public class TibrvJMSTransport extends TibrvNetTransport {

/**
 * Class representing JMS implementation of an rv transport.
 */

/**
 * Constructs a TibrvJMSTransport instance connected to the default server,
 * using default client ID, user name, password, and properties
 */

public TibrvJMSTransport()
throws TibrvException {
    super();
    // Null arguments make the connection factory use its own defaults.
    init(null, null, null, null, null);
}


/**
 * Constructs a TibrvJMSTransport instance connected to the given server,
 * using supplied URL, default client ID, default user name, default password,
 * and default properties
 */

public TibrvJMSTransport(String url)
throws TibrvException {
    super();
    init(url, null, null, null, null);
}

/**
 * Constructs a TibrvJMSTransport instance connected to the given server,
 * using supplied URL, client ID, user name, password, and default properties
 */

public TibrvJMSTransport(String url, String clientID, String userName, String password)
throws TibrvException {
    super();
    init(url, clientID, userName, password, null);
}

/**
 * Constructs a TibrvJMSTransport instance connected to the given server,
 * using supplied URL, client ID, user name, password, and properties.
 */

public TibrvJMSTransport(String url, String clientID, String userName, String password, Hashtable properties)
throws TibrvException {
    super();
    init(url, clientID, userName, password, properties);
}

/**
 * Destroys the transport.
 */

public void destroy() {
    destroyImpl();
}

/**
 * Converter debug print.
 * This method prints the JMS connection Url.
 */

public String toString() {
    // This relies on init having set _impl to a TibrvImplTPortJMS.
    return "TibrvJMSTransport[server=" +
	((TibrvImplTPortJMS)_impl).getServerUrls() + "]";
}

/**
 * Set the JMS DeliveryMode of JMS producers created for this transport.
 * The default is DeliveryMode.NON_PERSISTENT.
 */

public void setPersistentDelivery(boolean isPersistent)
{
    ((TibrvImplTPortJMS)_impl).setPersistentDelivery(isPersistent);
}

/**
 * Indicates whether this transport sends messages with persistent
 * delivery mode.
 */

public boolean isPersistentDelivery()
{
    // False until setPersistentDelivery(true), because create sets non-persistent delivery.
    return ((TibrvImplTPortJMS)_impl).isPersistentDelivery();
}

/**
 * Turn on durable subscriber mode; subsequent calls to createListener will
 * cause durable subscribers to be created; subscribers created prior to
 * calling this routine will continue receive messages in the same way. <br>
 * If a null value is passed, the durable subscriber will be turned off.<br> 
 * If a non-null value is passed, it must be a non-zero-length string.
 * The value passed will be used as the prefix of the durable subscriber name.
 */

public void
setDurableListenerMode(String value)
throws TibrvException
{
    ((TibrvImplTPortJMS)_impl).setDurableListenerMode(value);
}

/**
 * Return the value passed to last successful setDurableListenerMode call. 
 */

public String
getDurableListenerMode()
{
    return ((TibrvImplTPortJMS)_impl).getDurableListenerMode();
}

/**
 * Remove a durable subscription identified by the given prefix
 * and subject name.
 */

public void
unsubscribe(String prefix, String name)
throws TibrvException
{
    ((TibrvImplTPortJMS)_impl).unsubscribe(prefix, name);
}

private void init(String url, String clientID, String userName, String password, Map override)
throws TibrvException {
    // check expiration
    if (checkExpire()) {                                       
        throw new TibrvException("This Beta software has expired. Please contact Example Vendor Ltd. to obtain a replacement.");
    }

    TibrvImpl rootImpl = Tibrv._impl;
    // Tibrv must be opened first. A null root implementation means it was never initialized, and
    // code 4 is raised.
    Tibrv.checkValid();
    // check initialize
    if (rootImpl == null) {
	throw new TibrvException(4);
    }

    // create internal objects
    _impl = new TibrvImplTPortJMS();
    // Slot order must match the indexes read in TibrvImplTPortJMS.create: url, clientID, user
    // name, password, overrides.
    Object props[] = new Object[5];
    props[0] = url;
    props[1] = clientID;
    props[2] = userName;
    props[3] = password;
    props[4] = override;
   _impl.create(this, props);
    // _valid is set and the transport registered only after create succeeds. A failed create
    // leaves the transport invalid and unregistered.
    _valid = true;
    rootImpl.register(this);
}

private static boolean checkExpire() {
	boolean rc = false;
	return rc;
}

}
