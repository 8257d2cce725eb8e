/*
 * Queue connection factory that returns its base factory's connections cast to QueueConnection;
 * both constructors only pass their settings to the base class.
 */
package com.tibco.tibjms;

import java.util.Map;

import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;

public class TibjmsQueueConnectionFactory extends TibjmsConnectionFactory
    implements QueueConnectionFactory
{
    public TibjmsQueueConnectionFactory()
    {
    }

    public TibjmsQueueConnectionFactory(String url, String clientID, Map properties)
    {
        super(url, clientID, properties);
    }

    public QueueConnection createQueueConnection() throws JMSException
    {
        // Succeeds only when the base factory's connection implements QueueConnection.
        return (QueueConnection)createConnection();
    }

    public QueueConnection createQueueConnection(String userName, String password)
        throws JMSException
    {
        return (QueueConnection)createConnection(userName, password);
    }
}
