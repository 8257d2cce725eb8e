/*
 * Represents one listener entry of a CM ledger subject, read from a flat reply map that stores
 * listener i's fields under 'n_i', 'lc_i' and 'd_i'. Instances come only from fromMsg. A null
 * result from fromMsg marks the end of the numbered sequence that CMLedgerSubjectInfo walks.
 */
package com.tibco.tibjms.admin;

import javax.jms.JMSException;
import javax.jms.MapMessage;

public class CMLedgerListenerInfo {
    String name = null;
    long   last_conf = 0;
    boolean dynamic = false;

    private CMLedgerListenerInfo(String name,long last_conf,boolean dynamic)
    {
        this.name = name;
        this.last_conf = last_conf;
        this.dynamic = dynamic;
    }
    
    public long getLastConf()
    {
        return last_conf;
    }
    
    public String getName()
    {
        return name;
    }
    
    public boolean isDynamic()
    {
        return dynamic;
    }

    static CMLedgerListenerInfo fromMsg(MapMessage msg,int i)
    {
        String  name = null;
        long    last_conf = 0;
        boolean dynamic = false;
        try
        {
            name = AdminUtils.getString(msg,"n_"+i);
            // A missing name means there is no listener at index i, which ends the caller's scan.
            // A missing 'lc_' or 'd_' field just defaults to 0 or false.
            if (name == null) return null;
            last_conf = AdminUtils.getLong(msg,"lc_"+i);
            dynamic = AdminUtils.getBoolean(msg,"d_"+i);
        }
        catch (JMSException e) 
        {
            // A read error is also reported as null, so the caller stops at this index instead of
            // failing.
            return null; 
        }

        return new CMLedgerListenerInfo(name,last_conf,dynamic);
    }

    public String toString()
    {
        return "CMLedgerListenerInfo["+
            "name="+name+
            ", last_conf="+last_conf+
            (dynamic ? ", dynamic" : "")+
            "]";
    }
}
