package com.tibco.tibjms.admin;

import javax.jms.JMSException;
import javax.jms.MapMessage;

/**
 * Contains information about trace categories.
 */
public class TraceInfo
{
    /**
     * 1. required for internal conditions and errors<br><br>
     * 2. cannot be turned off
     */
    private static final long TRACE_FATAL = 0x0001L;
    /**
     * 1. critical for correct operation<br><br>
     * 2. cannot be turned off
     */
    private static final long TRACE_SEVERE = 0x0002L;
    /**
     * 1. error conditions encountered
     */
    private static final long TRACE_ERROR = 0x0004L;
    /**
     * 1. server information printed at startup
     */
    private static final long TRACE_BANNER = 0x0008L;
    /**
     * Mask of categories that cannot be turned off
     */
    private static final long _TRACE_NO_MASK = 0x000fL;

    /**
     * 1. general server operation info<br><br>
     * 2. authorization/authentication infor<br><br>
     * 3. unauthorized and unauthenticated connections attempts
     *
     */
    public static final long TRACE_INFO = 0x0010L;
    /**
     * 1. warning conditions encountered<br><br>
     * 2. unexpected conditions encountered
     */
    public static final long TRACE_WARN = 0x0020L;
    /**
     * 1. ACL authorization decisions<br><br>
     * 2. authentication server decision<br><br>
     * 3. group server decisions
     */
    public static final long TRACE_ACL = 0x0040L;
    /**
     * 1. user activity on the server with respect to the
     * max limits configured<br><br>
     * 2. authentication server issues<br><br>
     * 3. group server issues<br><br>
     * 4. outgoing messages flow control issues<br><br>
     * 5. incoming messages flow control issues
     */
    public static final long TRACE_LIMITS = 0x0080L;
    /**
     * 1. major SSL events<br><br>
     * 2. SSL statistics<br><br>
     * 3. SSL errors<br><br>
     * 4. SSL startup initialization
     */
    public static final long TRACE_SSL = 0x0100L;
    /**
     * Detailed SSL debugging statistics
     */
    public static final long TRACE_SSL_DEBUG = 0x0200L;
    /**
     * 1. major route events<br><br>
     * 2. errors regarding various route and route permissions
     */
    public static final long TRACE_ROUTE = 0x0400L;
    /**
     * 1. detailed route debugging information
     */
    public static final long TRACE_ROUTE_DEBUG = 0x0800L;

    /**
     * 1. creation, deletion and modification of: users, groups,
     * queues, topics, durables,
     * destination bridges, transports, routes, external servers,
     * zones<br><br>
     * 2. changes to the server settings<br><br>
     * 3. user connection and disconnection
     */
    public static final long TRACE_ADMIN = 0x1000L;
    /**
     * 1. config file loading/parsing correctness
     */
    public static final long TRACE_CONFIG = 0x2000L;
    /**
     * 1. RV advisory messages
     */
    public static final long TRACE_RV_ADV = 0x4000L;
    /**
     * 1. brief information messages regarding user and server-server
     * connections
     */
    public static final long TRACE_CONNECT = 0x8000L;
    /**
     * 1. errors from failed user/route/bridge connection attempts
     */
    public static final long TRACE_CONNECT_ERROR = 0x10000L;
    /**
     * 1. errors from message production and consumption attempts
     */
    public static final long TRACE_PRODCONS = 0x20000L;

    /**
     * 1. destination activation/termination error messages
     */
    public static final long TRACE_DEST = 0x40000L;

    /**
     * 1. brief XA data
     */
    public static final long TRACE_TX = 0x80000L;
    /**
     * 1. detailed XA data
     */
    public static final long TRACE_TX_DEBUG = 0x100000L;

    /**
     * 1. XA resource manager information
     */
    public static final long TRACE_XA = 0x200000L;
    /**
     * 1. XA resource manager debugging information
     */
    public static final long TRACE_XA_DEBUG = 0x400000L;
    /**
     * 1. debugging of LDAP configuration
     */
    public static final long TRACE_LDAP_DEBUG = 0x1000000L;
    /**
     * 1. authentication information
     */
    public static final long TRACE_AUTH = 0x2000000L;
    /**
     * 1. detailed messaging debugging information
     */
    public static final long TRACE_MSG = 0x4000000L;
    /**
     * 1. detailed memory/flow control information
     */
    public static final long TRACE_FLOW = 0x8000000L;
    /**
     * 1. server debugging information
     */
    public static final long TRACE_DEBUG = 0xffffffff80000000L;

    /**
     * Mask of all categories
     */
    private static final long _TRACE_ALL = 0xffffffffffffffffL;
    /**
     * 1. all tracing categories that can be turned off, except
     * SSL_DEBUG, ROUTE_DEBUG and DEBUG
     */
    public static final long TRACE_ALL = 2147481072L;

    /**
     * 1. a subset of tracing categories that are
     * configured by default<br><br>
     * 2. same as TRACE_INFO | TRACE_WARN | TRACE_ACL |
     *         TRACE_LIMITS | TRACE_ROUTE | TRACE_ADMIN |
     *         TRACE_CONFIG | TRACE_RV_ADV | TRACE_CONNECT_ERROR |
     *         TRACE_MSG
     */
    public static final long TRACE_DEFAULT = (TRACE_INFO | TRACE_WARN |
                                              TRACE_ACL | TRACE_LIMITS |
                                              TRACE_ROUTE | TRACE_ADMIN |
                                              TRACE_CONFIG | TRACE_RV_ADV |
                                              TRACE_CONNECT_ERROR | TRACE_MSG);

    /* representation of when a trace flag is on */
    long set;
    /**
     * add and remove are change masks applied on top of set; getAllTraceItems combines the three.
     */
    long add;
    long remove;

    /**
     * Starts with the default categories and no pending additions or removals.
     */
    public TraceInfo()
    {
        this(TRACE_DEFAULT, 0, 0);
    }

    public TraceInfo(long set,
                     long add,
                     long remove)
    {
        this.set = set;
        this.add = add;
        this.remove = remove;
    }

    /**
     * A null message leaves all three masks at zero.
     */
    protected TraceInfo(MapMessage msg)
        throws JMSException
    {
        if (msg == null)
            return;

        this.set = AdminUtils.getLong(msg, "s");
        this.add = AdminUtils.getLong(msg, "a");
        this.remove = AdminUtils.getLong(msg, "r");
    }

    /**
     * Replaces only the base mask; pending add and remove masks are kept.
     */
    public void setTraceItems(long flags)
    {
        this.set = flags;
    }

    /**
     * add and remove accumulate by OR, so repeated calls extend the mask rather than replace it.
     */
    public void addTraceItems(long flags)
    {
        this.add |= flags;
    }
    public void removeTraceItems(long flags)
    {
        this.remove |= flags;
    }

    public long getTraceSetItems()
    {
        return this.set;
    }

    public long getTraceAddItems()
    {
        return this.add;
    }

    public long getTraceRemoveItems()
    {
        return this.remove;
    }

    public void clearSetTraceItems()
    {
        this.set = 0L;
    }

    public void clearAddTraceItems()
    {
        this.add = 0L;
    }

    public void clearRemoveTraceItems()
    {
        this.remove = 0L;
    }

    public void clearAllTraceItems()
    {
        clearSetTraceItems();
        clearAddTraceItems();
        clearRemoveTraceItems();
    }

    /**
     * A flag is on when it is in set, or when it is in add and not in remove. remove never clears
     * bits from set. For example, set=0x10, add=0x60 and remove=0x40 give 0x30.
     */
    public long getAllTraceItems()
    {
        return (this.set | (this.add & ~this.remove));
    }

    /**
     * True only when every bit of flag is on, so a zero flag always returns true.
     */
    public boolean hasItems(long flag)
    {
        return ((getAllTraceItems() & flag) == flag);
    }

    /**
     * The three masks are compared separately, so two objects with the same effective categories
     * can still be unequal.
     */
    public boolean equals(Object obj)
    {
        if (obj == null)
            return false;
        if (!(obj instanceof TraceInfo))
            return false;

        TraceInfo
            info = (TraceInfo) obj;

        if ((info.set == this.set) &&
            (info.add == this.add) &&
            (info.remove == this.remove))
            return true;

        return false;
    }

    /**
     * Sends the masks unmerged under the keys s, a and r, the same keys the message constructor
     * reads.
     */
    protected void pack(MapMessage msg)
        throws JMSException
    {
        msg.setLong("s", set);
        msg.setLong("a", add);
        msg.setLong("r", remove);
    }

    public String toString()
    {
        String
            props;

        props = "TraceInfo[";

        props += "set=" + getTraceSetItems() + "; ";
        props += "add=" + getTraceAddItems() + "; ";
        props += "remove=" + getTraceRemoveItems() + "; ";

        props += "]";
        return props;
    }
}
