package com.tibco.tibjms.admin;

import java.util.HashMap;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.MapMessage;

/**
 * A connection factory kept by the server under a JNDI name: the URL and client ID that the
 * client factory is made with, and further settings by name. The settings travel under their own
 * names, so a factory read back from the server holds what was sent, and "name", its JNDI name.
 */
public class ConnectionFactoryInfo
{
    private final Map fields = new HashMap();

    /**
     * @param url server URL of the factory's connections
     * @param clientID client ID of the factory's connections, or null
     * @param properties further settings (String, Boolean or Number values), or null
     */
    public ConnectionFactoryInfo(String url, String clientID, Map properties)
    {
        if (properties != null)
            fields.putAll(properties);
        fields.put("url", url);
        fields.put("clientID", clientID);
    }

    protected ConnectionFactoryInfo(MapMessage msg)
        throws JMSException
    {
        MessengerUtil.messageToMap(msg, fields);
    }

    public String getURL()
    {
        return (String)fields.get("url");
    }

    public String getClientID()
    {
        return (String)fields.get("clientID");
    }

    /** Every setting by its name, the URL ("url") and client ID ("clientID") included. */
    public Map getProperties()
    {
        return new HashMap(fields);
    }

    void pack(MapMessage msg)
        throws JMSException
    {
        Object[] keys = fields.keySet().toArray();
        for (int i = 0; i < keys.length; i++)
            msg.setObject((String)keys[i], fields.get(keys[i]));
    }

    public String toString()
    {
        return "ConnectionFactory" + fields;
    }
}
