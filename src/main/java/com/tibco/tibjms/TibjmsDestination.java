/*
 * Names a queue or topic, plain or temporary, by kinds 1 to 4, where odd kinds are queues. create
 * builds one from a kind number and a name, and equality and hashing use only queue-or-topic and
 * the name.
 */
package com.tibco.tibjms;

import javax.jms.Destination;

/**
 * A queue or topic, known by its name. Temporary destinations are addressed by name too, so
 * createTopic(name) and createQueue(name) reach them.
 */
public abstract class TibjmsDestination implements Destination
{
    static final int QUEUE = 1, TOPIC = 2, TEMPORARY_QUEUE = 3, TEMPORARY_TOPIC = 4;

    final String name;

    TibjmsDestination(String name)
    {
        this.name = name;
    }

    abstract int kind();

    public boolean isQueue()
    {
        // Kinds 1 and 3 are odd, so plain and temporary queues both give true.
        return kind() % 2 == 1;
    }

    public String getName()
    {
        return name;
    }

    static TibjmsDestination create(int kind, String name)
    {
        switch (kind) {
        case QUEUE: return new TibjmsQueue(name);
        case TOPIC: return new TibjmsTopic(name);
        case TEMPORARY_QUEUE: return new TibjmsTemporaryQueue(name, null);
        default: return new TibjmsTemporaryTopic(name, null);
        }
    }

    public boolean equals(Object o)
    {
        // Kind beyond queue-or-topic is ignored, so a temporary queue equals a plain queue of the
        // same name.
        return o instanceof TibjmsDestination && ((TibjmsDestination)o).isQueue() == isQueue()
            && ((TibjmsDestination)o).name.equals(name);
    }

    public int hashCode()
    {
        return name.hashCode();
    }

    public String toString()
    {
        return (isQueue() ? "Queue[" : "Topic[") + name + "]";
    }
}
