package com.tibco.tibjms.admin;

import javax.jms.JMSException;
import javax.jms.MapMessage;

/**
 * Message statistics of a destination, consumer, producer or route in one direction: total
 * messages and bytes and, where the server measures them, the message and byte rates per second.
 */
public class StatData
{
    private long totalMessages;
    private long totalBytes;
    private long messageRate;
    private long byteRate;

    private StatData()
    {
    }

    /**
     * Reads the statistics of one direction from a reply: -1 inbound (keys "inmct", "inbct",
     * "inrm", "inrb"), 1 outbound (the same with "out"), 0 combined (no prefix). Returns null
     * when the reply holds no message total for that direction. A rate the reply leaves out
     * reads as -1, meaning the server gives no rate.
     */
    static StatData fromMsg(MapMessage m, int direction)
        throws JMSException
    {
        String prefix = (direction < 0) ? "in" : (direction > 0) ? "out" : "";
        if (!m.itemExists(prefix + "mct"))
            return null;
        StatData s = new StatData();
        s.totalMessages = AdminUtils.getLong(m, prefix + "mct");
        s.totalBytes = AdminUtils.getLong(m, prefix + "bct");
        s.messageRate = AdminUtils.getLong(m, prefix + "rm", -1);
        s.byteRate = AdminUtils.getLong(m, prefix + "rb", -1);
        return s;
    }

    public long getTotalMessages()
    {
        return totalMessages;
    }

    public long getTotalBytes()
    {
        return totalBytes;
    }

    /** Messages per second, or a negative value when the server gives no rate. */
    public long getMessageRate()
    {
        return messageRate;
    }

    /** Bytes per second, or a negative value when the server gives no rate. */
    public long getByteRate()
    {
        return byteRate;
    }
}
