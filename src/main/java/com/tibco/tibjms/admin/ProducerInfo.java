/*
 * Holds a snapshot of one message producer taken from an admin reply. The ids, creation time, user
 * and destination are read by key, overall statistics come from StatData, and a per-destination
 * breakdown comes from DetailedDestStat. All values are set once in the constructor and only read
 * afterwards, chiefly by toString.
 */
package com.tibco.tibjms.admin;

import javax.jms.JMSException;
import javax.jms.MapMessage;

public class ProducerInfo
{
    private long id = 0;
    private long created = 0;
    private int destType = 0;
    private String destName = null;
    private long sessid = 0;
    private long connid = 0;
    private String username = null;
    private StatData stat = null;
    private DetailedDestStat[] details = null;

    protected ProducerInfo(MapMessage msg)
        throws JMSException
    {
        id = AdminUtils.getLong(msg,"pid");
        created = AdminUtils.getLong(msg,"crtm");
        destType = AdminUtils.getInt(msg,"dt");
        destName = AdminUtils.getString(msg,"dn");
        sessid = AdminUtils.getLong(msg,"sid");
        connid = AdminUtils.getLong(msg,"connID");
        username = AdminUtils.getString(msg,"un");
        stat = StatData.fromMsg(msg,0);
        details = DetailedDestStat.fromParentMsg(msg,false);
    }

    public long getID()
    {
        return id;
    }

    public long getSessionID()
    {
        return sessid;
    }

    public long getConnectionID()
    {
        return connid;
    }

    public long getCreateTime()
    {
        return created;
    }

    public String getUsername()
    {
        return username;
    }

    public int getDestinationType()
    {
        return destType;
    }

    public String getDestinationName()
    {
        return destName;
    }

    public StatData getStatistics()
    {
        return stat;
    }

    public DetailedDestStat[] getDetailedStatistics()
    {
        return details;
    }

    public String toString()
    {
        String str;
        
        // Example: user "a", id 5 on topic "t" yields
        // "Producer[user=a,id=5,sessid=...,connid=...,Topic:'t',msgs=...,bytes=...]".
        str = "Producer[";

        str += "user=" + username;
        str += ",id=" + id;
        str += ",sessid=" + sessid;
        str += ",connid=" + connid;

        if (destName != null)
        {
            // Any destination type other than DestinationInfo.TOPIC_TYPE is printed as a queue.
            if (destType == DestinationInfo.TOPIC_TYPE)
            {
                str += ",Topic:'";
            }
            else
            {
                str += ",Queue:'";
            }
            str += destName + "'";
        }
        else
        {
            str += ",Destination:null";
        }
              
        str += ",msgs=" + stat.getTotalMessages();
        str += ",bytes=" + stat.getTotalBytes();                       
    
        // The rate fields are added only when getMessageRate() is not negative, so a negative rate
        // hides both the message rate and the byte rate.
        if (stat.getMessageRate() >= 0)
        {
            str += ",rate_msgs=" + stat.getMessageRate();
            str += ",rate_bytes=" + stat.getByteRate();    
        }                
        str += "]";
        
        // Each detailed entry goes on its own line after the closing bracket, indented by four
        // spaces.
        if (details != null && details.length > 0)
        {
            for (int i=0; i < details.length; i++)
            {
                str += "\n    " + details[i].toString();
            }            
        }

        return str;
    }    
}
