package com.tibco.tibjms;

import java.util.HashMap;
import java.util.Map;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.QueueConnectionFactory;
import javax.jms.TopicConnectionFactory;

/**
 * Makes connections to the server at a URL: "tcp://host:port", "ssl://host:port" (set up by the
 * com.tibco.tibjms.ssl.* properties, see TibjmsSSL), or a comma-separated list of them tried in
 * order. A null or empty URL means tcp://localhost:7222; the prefix "<$admin>:" marks an admin
 * connection.
 */
public class TibjmsConnectionFactory implements ConnectionFactory
{
    protected String _url;
    protected String _clientID;
    /** Settings by name (com.tibco.tibjms.factory.* and com.tibco.tibjms.ssl.*); may be null. */
    protected Map _properties;

    public TibjmsConnectionFactory()
    {
    }

    public TibjmsConnectionFactory(String url, String clientID, Map properties)
    {
        _url = url;
        _clientID = clientID;
        _properties = properties == null ? null : new HashMap(properties);
    }

    /** Logs in with the user and password set as com.tibco.tibjms.factory.username and .password. */
    public Connection createConnection() throws JMSException
    {
        return createConnection(property("com.tibco.tibjms.factory.username"),
                                property("com.tibco.tibjms.factory.password"));
    }

    public Connection createConnection(String userName, String password) throws JMSException
    {
        String type = this instanceof QueueConnectionFactory ? "QUEUE"
            : this instanceof TopicConnectionFactory ? "TOPIC" : "CONNECTION";
        return new TibjmsConnection(_url, _clientID, userName, password, _properties, type);
    }

    String property(String name)
    {
        return _properties == null ? null : (String)_properties.get(name);
    }
}
