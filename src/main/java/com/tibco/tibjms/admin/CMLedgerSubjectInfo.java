/*
 * Holds a CM ledger subject's summary read from a reply map: the subject from 's', the last-sent
 * value from 'ls', and totals from 'tm' and 'ts'. Its listeners are collected by calling
 * CMLedgerListenerInfo.fromMsg with increasing indexes until it returns null.
 */
package com.tibco.tibjms.admin;

import java.util.Vector;

import javax.jms.JMSException;
import javax.jms.MapMessage;

public class CMLedgerSubjectInfo {
    String subject = null;
    long last_sent = 0;
    int total_msgs = 0;
    int total_size = 0;
    CMLedgerListenerInfo listeners[] = null;

    public String getSubject() 
    {
        return subject;
    }

    public long getLastSent() 
    {
        return last_sent;
    }

    public int getTotalMsgs() 
    {
        return total_msgs;
    }

    public int getTotalSize() 
    {
        return total_size;
    }

    public CMLedgerListenerInfo[] getListeners() 
    {
        return listeners;
    }

    protected CMLedgerSubjectInfo(MapMessage msg)
        throws JMSException
    {
        subject = AdminUtils.getString(msg,"s");
        last_sent = AdminUtils.getLong(msg,"ls");
        total_msgs = AdminUtils.getInt(msg,"tm");
        total_size = AdminUtils.getInt(msg,"ts");
        
        Vector v = new Vector();
        int i = 0;
        // Indexes run 0, 1, 2 and stop at the first missing or unreadable listener; for example,
        // n_0 and n_1 present with n_2 absent gives two listeners.
        for (;;)
        {
            CMLedgerListenerInfo li = CMLedgerListenerInfo.fromMsg(msg,i);
            if (li == null) break;
            v.addElement(li);
            i++;
        }
        // listeners is always non-null after construction; with no listeners it is an empty array.
        listeners = new CMLedgerListenerInfo[v.size()];
        for (i = 0; i < v.size(); i++)
            listeners[i] = (CMLedgerListenerInfo)v.elementAt(i);
    }

    public String toString()
    {
        // ostr stays null when there are no listeners, so the text then reads 'listeners[null]'.
        String ostr = null;
        int i;
        for (i = 0; i < listeners.length; i++)
        {
            if (i == 0)
                ostr = listeners[i].toString();
            else
                ostr = ostr + ", " + listeners[i].toString();
        }
        return "CMLedgerSubjectInfo["+
            "subject="+subject+
            ", last_sent="+last_sent+
            ", total_msgs="+total_msgs+
            ", total_size="+total_size+
            ", listeners["+ostr+"]";
    }
}
