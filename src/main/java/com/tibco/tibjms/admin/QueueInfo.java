package com.tibco.tibjms.admin;

import javax.jms.JMSException;
import javax.jms.MapMessage;

public class QueueInfo extends DestinationInfo {

    /**
     * Sentinels for the prefetch value; any positive number is an explicit count.
     */
    public static final int PREFETCH_NONE = -1;
    public static final int PREFETCH_DEFAULT = 0;

    private boolean exclusive;
    private boolean exclusiveInherited;
    private int prefetch;
    private boolean prefetchInherited;
    private boolean routeConnected;
    private int maxRedelivery;
    private boolean maxRedeliveryInherited;
    private long deliveredMessageCount;
    private long inTransitMessageCount;

    public QueueInfo(String name)
    {
        super(name, QUEUE_TYPE);
    }

    protected QueueInfo(MapMessage msg)
        throws JMSException
    {
        super(msg);
	// Several boolean settings come packed as bits in "props" and "propsex" instead of as separate
	// keys.
	int props = AdminUtils.getInt(msg, "props");
	int propsex = AdminUtils.getInt(msg, "propsex");

	// Bit 0x80 is exclusive, 0x100 means exclusive is inherited, 0x40000 means prefetch is
	// inherited and 0x80000 means the route is connected.
	exclusive = ((props & DEST_PROP_EXCLUSIVE) != 0);
	exclusiveInherited = ((props & DEST_PROP_EXCLUSIVEI) != 0);
	prefetchInherited = ((props & DEST_PROP_PREFETCHI) != 0);
	routeConnected = ((props & DEST_PROP_ROUTECONN) != 0);
	// Only one bit of "propsex" is used: max redelivery is inherited.
	maxRedeliveryInherited = ((propsex & DEST_PROPEX_MAXREDELIVERYI) != 0);

        prefetch = AdminUtils.getInt(msg, "pf");
	maxRedelivery = AdminUtils.getInt(msg, "mrd");
        deliveredMessageCount = AdminUtils.getLong(msg, "npm");
        inTransitMessageCount = AdminUtils.getLong(msg, "nim");
    }

    /** Is this queue exclusive? */
    public boolean isExclusive()
    {
        return exclusive;
    }

    /** If there is a parent, then is the exclusive value inherited from the parent? */
    public boolean isExclusiveInherited()
    {
	return exclusiveInherited;
    }

    /** Enable or disable exclusivity */
    public void setExclusive(boolean enable)
    {
	exclusive = enable;
    }

    /**
     * Return the number of messages to deliver to the client in a group
     * @return {@link QueueInfo#PREFETCH_NONE} {@link QueueInfo#PREFETCH_DEFAULT} or the number of
     * messages to prefetch
     **/
    public int getPrefetch()
    {
        return prefetch; 
    }

    /** If there is a parent, then is the prefetch values inherited from the parent? */
    public boolean isPrefetchInherited()
    {
	return prefetchInherited;
    }

    /** Set the number of message to prefetch */
    public void setPrefetch(int prefetch)
    {
	this.prefetch = prefetch;
    }

    /**
     * Returns true if this route is currently "connected" to a remote
     * destination, false otherwise.
     **/
    public boolean isRouteConnected()
    {
	return routeConnected;
    }

    /**
     * Receivers are this queue's consumers, as counted by the base class.
     */
    public int getReceiverCount()
    {
	return super.getConsumerCount();
    }

    /**
     * Get the maximum number of times the server will try to redeliver a message.
     **/
    public int getMaxRedelivery() 
    {
	return maxRedelivery;
    }

    /**
     * Set the maximum number of time the server will try to redelivery a messages.  
     **/
    public void setMaxRedelivery(int max)
    {
	maxRedelivery = max;
    }

    /** If there is a parent, then is the max redelivery value inherited from the parent? */
    public boolean isMaxRedeliveryInherited()
    {
	return maxRedeliveryInherited;
    }

    /**
     * Get the number of messages that have been delivered by the queue
     **/
    public long getDeliveredMessageCount()
    {
        return deliveredMessageCount;
    }

    /**
     * Get the number of messages that have been delivered but not acknowledged by clients.
     */
    public long getInTransitMessageCount()
    {
        return inTransitMessageCount;
    }

    /**
     * Only exclusive, prefetch and max redelivery are added to the base fields. The inherited
     * flags and counters are never sent back.
     */
    protected void pack(MessengerUtil u, MapMessage msg)
        throws JMSException
    {
        super.pack(u,msg);
        msg.setBoolean("exclusive", isExclusive());
        msg.setInt("pf", getPrefetch());
        msg.setInt("mrd", getMaxRedelivery());
    }
    public String toString()
    {
        String str;

        str = "Queue[";
        str += "'" + getName() + "'";
        str += propString();

        if (exclusive)
            str += "," + star(exclusiveInherited) + "exclusive";

        // PREFETCH_NONE prints "none", and PREFETCH_DEFAULT prints as 0.
        str += "," + star(prefetchInherited) + "prefetch=" + ((getPrefetch() == PREFETCH_NONE) ? "none" : Integer.toString(getPrefetch()));
        // A maxRedelivery of 0 or less is left out of the string.
        if (maxRedelivery > 0)
            str += "," + star(maxRedeliveryInherited) + "maxRedelivery=" + maxRedelivery;

        str += "]";
        return str;
    }
}
