package com.tibco.tibjms.admin;

import javax.jms.JMSException;
import javax.jms.MapMessage;

/*
 * Class representing consumer information on the server.
 */
public class ConsumerInfo
{
    /**
     * Fields are filled only from the message in the constructor and there are no setters, so the
     * object is a fixed snapshot.
     */
    private long id;
    private long created;
    private int destType;
    private String destName;
    private long sessid;
    private long connid;
    private String username;
    private String durableName;
    private com.tibco.tibjms.admin.StatData stat;
    private com.tibco.tibjms.admin.DetailedDestStat[] details;

    /**
     * Create consumer info from a MapMessage
     * @param msg the MapMessage to be parsed
     * @throws JMSException if fails to parse the message
     */
    protected ConsumerInfo(MapMessage msg) throws JMSException
    {
        id = 0;
        created = 0;
        destType = 0;
        destName = null;
        sessid = 0;
        connid = 0;
        username = null;
        durableName = null;
        stat = null;
        details = null;

        id = AdminUtils.getLong(msg, "cid");
        created= AdminUtils.getLong(msg, "crtm");
        destType = AdminUtils.getInt(msg, "dt");
        destName = AdminUtils.getString(msg, "dn");
        sessid = AdminUtils.getLong(msg, "sid");
        connid = AdminUtils.getLong(msg, "connID");
        username = AdminUtils.getString(msg, "un");
        durableName = AdminUtils.getString(msg, "durn");
        // Statistics and per-destination details are parsed from the same message. The details
        // array may be null, which toString allows for.
        stat = StatData.fromMsg(msg, 0);
        details = DetailedDestStat.fromParentMsg(msg, false);
    }

    /**
     * Return the consumer ID
     */
    public long getID() { return id;}

    /**
     * Return the session ID
     */
    public long getSessionID() { return sessid; }

    /**
     * Return the connection ID
     */
    public long getConnectionID() { return connid; }

    /**
     * Return the time when the consumer was created
     */
    public long getCreateTime() { return created; }

    /**
     * Return the user name of the consumer
     */
    public String getUsername() { return username; }

    /**
     * Return the durable name of the consumer, if applicable
     */
    public String getDurableName() { return durableName; }

    /**
     * Return the destination type
     */
    public int getDestinationType() { return destType; }

    /**
     * Return the destination name
     */
    public String getDestinationName() { return destName; }

    /**
     * Return the statistics of the consumer
     */
    public StatData getStatistics() { return stat; }

    /**
     * Return the detailed statistics data
     */
    public DetailedDestStat[] getDetailedStatistics() { return details; }

    /**
     * Debug display
     */
    public String toString()
    {
        String res = "Consumer[";
        res += "user=" + username;
        res += ",id=" + id;
        res += ",sessid=" +sessid;
        res += ",connid=" +connid;

        // The durable name appears only for consumers that have one.
        if (durableName != null)
            res += ",durable=" + durableName;

        if (destType== DestinationInfo.TOPIC_TYPE)
            res += ",Topic:'";
        else
            res += ",Queue:'";

        // A null destination name is printed as null inside the quotes.
        res += destName +"'";

        res += ",msgs="+stat.getTotalMessages();
        res += ",bytes="+stat.getTotalBytes();
        // Rates are printed only when the message rate is non-negative. A negative message rate
        // also hides the byte rate, even though that value is not tested itself.
        if (stat.getMessageRate() >= 0)
        {
            res += ",rate_msgs="+stat.getMessageRate();
            res += ",rate_bytes="+stat.getByteRate();
        }

        res += "]";

        // Each detail entry goes on its own indented line after the closing bracket. A null or
        // empty array adds nothing.
        if (details != null && details.length > 0)
            for(int i=0; i< details.length; i++)
                res += "\n    " + details[i].toString();

        return res;
    }
}
