package com.tibco.tibjms;

import javax.jms.JMSException;
import javax.jms.TemporaryTopic;

/**
 * A topic that lives as long as the connection that made it. A copy read from a message has no
 * connection and cannot delete it.
 */
public class TibjmsTemporaryTopic extends TibjmsTopic implements TemporaryTopic
{
    final TibjmsConnection connection;

    TibjmsTemporaryTopic(String name, TibjmsConnection connection)
    {
        super(name);
        this.connection = connection;
    }

    int kind()
    {
        return TEMPORARY_TOPIC;
    }

    public void delete() throws JMSException
    {
        TibjmsConnection.deleteTemporary(connection, this);
    }
}
