/*
 * Holds one bridge target: its destination name, type and optional message selector, read from a
 * nested reply map under 'dn', 'dt' and 'sel'. toString shows the selector only when one is
 * present.
 */
package com.tibco.tibjms.admin;

import javax.jms.JMSException;
import javax.jms.MapMessage;

/**
 * class representing a bridge target.
 *
 */
public class BridgeTarget {
    private String  name;           // target destination name
    private int     type;           // target destination type
    private String  selector;       // target selector (can be null)

    protected BridgeTarget(MapMessage msg)
        throws JMSException
    {
        name = AdminUtils.getString(msg,  "dn");
        // A missing 'dt' reads as 0, and toString prints any value other than QUEUE_TYPE as topic.
        type = AdminUtils.getInt(msg,  "dt");
        selector = AdminUtils.getString(msg,  "sel");
    }

    public String getName()
    {
        return name;
    }

    public int getType()
    {
        return type;
    }

    public String getSelector() 
    {
        return selector;
    }

    public String toString()
    {
        String s = "BridgeTarget[";
        s+="'"+getName()+"'";
        s+=getType()==DestinationInfo.QUEUE_TYPE?",queue":",topic";
        if (selector != null)
            s += ",selector='"+selector+"'";
        s+="]";
        return s;
    }
}
