/*
 * Represents access rights as a bit mask in one long. Each public constant is a single bit, and
 * each *_PERMISSION name is an alias for the same bit as its short form. The methods set, clear
 * and test bits in perms, write the mask to a message under "perms", or render it as a
 * comma-separated list of names.
 */
package com.tibco.tibjms.admin;

import javax.jms.JMSException;
import javax.jms.MapMessage;

public class Permissions 
{

    public static final long SEND = 0x0001;
    public static final long SEND_PERMISSION = SEND;
    public static final long RECEIVE = 0x0002;
    public static final long RECEIVE_PERMISSION = RECEIVE;
    public static final long BROWSE = 0x0004;
    public static final long BROWSE_PERMISSION = BROWSE;
    public static final long PUBLISH = 0x0010;
    public static final long PUBLISH_PERMISSION = PUBLISH;
    public static final long SUBSCRIBE = 0x0020;
    public static final long SUBSCRIBE_PERMISSION = SUBSCRIBE;
    public static final long DURABLE = 0x0040;
    public static final long DURABLE_PERMISSION = DURABLE;
    public static final long VIEW = 0x10000;
    public static final long CREATE = 0x20000;
    public static final long DELETE = 0x40000;
    public static final long MODIFY = 0x80000;
    public static final long PURGE = 0x100000;

    // Bit mask of the enabled permissions, packed into admin messages.
    long perms;

    /**
     * Construct an empty Permissions object
     **/
    public Permissions()
    {
	perms = 0L;
    }

    public Permissions(long p)
    {
	perms = p;
    }

    /**
     * Check if no permissions are enabled
     **/
    public boolean isEmpty()
    {
	return (perms == 0L);
    }

    /** Check if a permission is enabled */
    public boolean hasPermission(long perm)
    {
        // Every bit of perm must be set, so a combined mask such as SEND|RECEIVE passes only when
        // both bits are on, and a mask of 0 always passes.
        return ((perms & perm) == perm);
    }


    /** Enable or disable a permission */
    public void setPermission(long perm, boolean enable)
    {
	if (enable) {
	    perms |= perm;
	} else {
	    // Clearing uses the complement, so only perm's bits are turned off and all other bits keep
	    // their value.
	    perms &= ~perm;
	}
    }


    protected void pack(MapMessage msg)
	throws JMSException
    {
	msg.setLong("perms", perms);
    }

    private String _append(String str, long p, long mask, String s)
    {
	if ((p & mask) == 0L)
	    return str;
	if (str.length() > 0)
	    str += ",";
	str += s;
	return str;
    }

    public String toString()
    {
	// Names are appended in a fixed order, with modify before delete, and only for set bits. For
	// perms 0x5 (SEND|BROWSE) the result is "send,browse", and an empty mask gives "".
	String str = "";

	str = _append(str, perms, Permissions.SEND, "send");
	str = _append(str, perms, Permissions.RECEIVE, "receive");
	str = _append(str, perms, Permissions.BROWSE, "browse");
	str = _append(str, perms, Permissions.PUBLISH, "publish");
	str = _append(str, perms, Permissions.SUBSCRIBE, "subscribe");
	str = _append(str, perms, Permissions.DURABLE, "durable");

	str = _append(str, perms, Permissions.VIEW, "view");
	str = _append(str, perms, Permissions.CREATE, "create");
	str = _append(str, perms, Permissions.MODIFY, "modify");
	str = _append(str, perms, Permissions.DELETE, "delete");
	str = _append(str, perms, Permissions.PURGE, "purge");

	return str;
    }
}
