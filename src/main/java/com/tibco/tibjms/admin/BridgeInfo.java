/*
 * Describes a bridge from one source destination to its targets, decoded from a server reply map.
 * The source name and type come from 'dn' and 'dt'. Each target is a nested map under 'bridge0',
 * 'bridge1' and so on, decoded into a BridgeTarget; toString then joins the targets.
 */
package com.tibco.tibjms.admin;

import java.util.Vector;

import javax.jms.JMSException;
import javax.jms.MapMessage;

/**
 * class representing a bridge.
 *
 */
public class BridgeInfo {
    private String          name;           // destination name
    private int             type;           // destination type
    private BridgeTarget[]  targets;        // target list (null if none)

    protected BridgeInfo(MapMessage msg)
    {
        // A JMSException anywhere in this block is dropped, leaving the fields read so far in
        // place and targets null.
        try
        {
            name = AdminUtils.getString(msg,  "dn");
            type = AdminUtils.getInt(msg,  "dt");
            MapMessage bmsg = null;
            int i;
            Vector found = new Vector();
            // Scanning stops at the first index with no nested map, so maps under bridge0 and
            // bridge2 with no bridge1 keep only the bridge0 target.
            for (i = 0;(bmsg = AdminUtils.getMapMsg(msg, "bridge"+i))!=null;i++)
                found.add(new BridgeTarget(bmsg));
            // With no targets the array stays null rather than empty, so callers of getTargets
            // must check for null.
            if (i==0)
                targets = null;
            else
            {
                targets = new BridgeTarget[found.size()];
                for (i = 0; i < found.size(); i++)
                    targets[i] = (BridgeTarget)found.elementAt(i);
            }
        }
        catch (JMSException e)
        {
        }
    }

    public String getName()
    {
        return name;
    }

    public int getType()
    {
        return type;
    }

    public BridgeTarget[] getTargets()
    {
        return targets;
    }

    public String toString()
    {
        String s = "BridgeInfo["+"'"+getName()+"'";
        // Any type other than QUEUE_TYPE is shown as topic.
        s += getType()==DestinationInfo.QUEUE_TYPE?",queue":",topic";
        s += ",targets=\"";
        if (targets != null)
        {
            for (int i = 0; i < targets.length; i++)
            {
                if (i!=0)
                    s+=",";
                s+=targets[i];
            }
        }
        s+="\"";
        s+="]";
        return s;
    }
}
