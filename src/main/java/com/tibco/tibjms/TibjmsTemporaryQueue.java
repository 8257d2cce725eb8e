package com.tibco.tibjms;

import javax.jms.JMSException;
import javax.jms.TemporaryQueue;

/**
 * A queue that lives as long as the connection that made it. A copy read from a message has no
 * connection and cannot delete it.
 */
public class TibjmsTemporaryQueue extends TibjmsQueue implements TemporaryQueue
{
    final TibjmsConnection connection;

    TibjmsTemporaryQueue(String name, TibjmsConnection connection)
    {
        super(name);
        this.connection = connection;
    }

    int kind()
    {
        return TEMPORARY_QUEUE;
    }

    public void delete() throws JMSException
    {
        TibjmsConnection.deleteTemporary(connection, this);
    }
}
