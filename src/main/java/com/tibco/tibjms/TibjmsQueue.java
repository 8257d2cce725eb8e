/*
 * Names a queue destination whose kind() reports QUEUE.
 */
package com.tibco.tibjms;

import javax.jms.Queue;

public class TibjmsQueue extends TibjmsDestination implements Queue
{
    public TibjmsQueue(String name)
    {
        super(name);
    }

    int kind()
    {
        return QUEUE;
    }

    public String getQueueName()
    {
        return name;
    }
}
