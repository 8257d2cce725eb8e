/*
 * Names a topic destination whose kind() reports TOPIC.
 */
package com.tibco.tibjms;

import javax.jms.Topic;

public class TibjmsTopic extends TibjmsDestination implements Topic
{
    public TibjmsTopic(String name)
    {
        super(name);
    }

    int kind()
    {
        return TOPIC;
    }

    public String getTopicName()
    {
        return name;
    }
}
