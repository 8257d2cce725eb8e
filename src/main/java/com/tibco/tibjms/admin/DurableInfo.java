/*
 * Holds a read-only snapshot of one durable subscription as reported by the server in an admin
 * reply MapMessage. The protected constructor copies every field out of the message through the
 * AdminUtils typed getters, so an instance can only come from a reply. The public getters then
 * return those stored values unchanged, and toString joins them into a single line.
 */
package com.tibco.tibjms.admin;

import javax.jms.JMSException;
import javax.jms.MapMessage;

public class DurableInfo
{
    private String durableName;
    private String topicName;
    private String clientID;
    private String userName;
    private long   consumerID;
    private boolean active;
    private long   pendingMessageCount;
    private long   pendingMessageSize;
    private boolean noLocal;
    private String selector;

    /**
     * Each field is read under its short map key: for example "tn" into topicName, "ci" into
     * consumerID, "nm" into pendingMessageCount and "ps" into pendingMessageSize. How a missing
     * key is treated is left to AdminUtils.
     */
    protected DurableInfo(MapMessage msg)
        throws JMSException
    {
        durableName         = AdminUtils.getString(msg, "name");
        topicName           = AdminUtils.getString(msg, "tn");
        clientID            = AdminUtils.getString(msg, "clientID");
        userName            = AdminUtils.getString(msg, "username");
        active              = AdminUtils.getBoolean(msg, "online");
        consumerID          = AdminUtils.getLong(msg, "ci");
        
        pendingMessageCount = AdminUtils.getLong(msg, "nm");
        pendingMessageSize  = AdminUtils.getLong(msg, "ps");
        noLocal             = AdminUtils.getBoolean(msg, "nolocal");
        selector            = AdminUtils.getString(msg, "selector");
    }

    public String getDurableName()
    {
        return durableName;
    }

    public String getTopicName()
    {
        return topicName;
    }

    public String getClientID()
    {
        return clientID;
    }

    public String getUserName()
    {
        return userName;
    }

    /** Consumer ID */
    public long getConsumerID()
    {
        return consumerID;
    }

    /** Is there an active consumer or not */
    public boolean isActive()
    {
        return active;
    }

    /** Get the total number of pending message */
    public long getPendingMessageCount()
    {
        return pendingMessageCount;
    }
    
    /** Get the total size of pending messages */
    public long getPendingMessageSize()
    {
        return pendingMessageSize;
    }
    
    /** Returns true if noLocal is enabled */
    public boolean isNoLocalEnabled()
    {
        return noLocal;
    }
        
    /** Get the selector string if there is one */
    public String getSelector()
    {
        return selector;
    }

    public String toString()
    {
        // Fields are printed in a fixed order that differs from the declaration order (clientID
        // comes before topicName), each followed by "; ". A subscription "d1" on topic "t" gives
        // text starting "DurableInfo {durableName=d1; clientID=...; topicName=t; ", and null
        // strings print as "null".
        String ret = "DurableInfo {";
        ret += "durableName=" + getDurableName() + "; ";
        ret += "clientID=" + getClientID() + "; ";
        ret += "topicName=" + getTopicName() + "; ";
        ret += "userName=" + getUserName() + "; ";
        ret += "active=" + isActive() + "; ";
        ret += "consumerID=" + getConsumerID() + "; ";
        ret += "pendingMessageCount=" + getPendingMessageCount() + "; ";
        ret += "pendingMessageSize=" + getPendingMessageSize() + "; ";
        ret += "noLocal=" + isNoLocalEnabled() + "; ";
        ret += "selector=" + getSelector() + "; ";
        ret += "}";
        return ret;
    }

}
