/*
 * Describes a CM listener as a transport, a name and a subject. A listener is built directly with
 * all three, with a default transport, or from the i-th numbered fields of a reply map. fromMsg
 * reads 'tport', 'name' and 'dest' with the index appended. pack writes the same three keys,
 * without an index, into a request map.
 */
package com.tibco.tibjms.admin;

import javax.jms.JMSException;
import javax.jms.MapMessage;

/** 
 * class representing a CM listener.
 */
public class CMListenerInfo
{
    /**
     * This transport is used when none is given, both by the two-argument constructor and by
     * fromMsg when the indexed 'tport' field is absent.
     */
    private static final String DEFAULT_RVCM_TPORT = "$RVCM$";
    String  tport = null;
    String  name = null;
    String  subject = null;

    public CMListenerInfo() {};
    
    public CMListenerInfo(
        String tport,
        String name,
        String subject)
    {
        this.tport = tport;
        this.name = name;
        this.subject = subject;
    }
    
    public CMListenerInfo(String name,String subject)
    {
        this.tport = DEFAULT_RVCM_TPORT;
        this.name = name;
        this.subject = subject;
    }
    
    static CMListenerInfo fromMsg(MapMessage msg,int i)
        throws JMSException
    {
        String  tport = AdminUtils.getString(msg,"tport"+i);
        if (tport == null)
            tport = DEFAULT_RVCM_TPORT;
        
        String  name = AdminUtils.getString(msg,"name"+i);
        // Null signals that there is no listener at index i, so a caller looping over indexes can
        // treat it as the end. A name without its matching 'dest' field also returns null.
        if (name == null) return null;

        String  subject = AdminUtils.getString(msg,"dest"+i);
        if (subject == null) return null;
        
        return new CMListenerInfo(tport,name,subject);
    }

    public String getTransport()
    {
        return this.tport;
    }

    public String getName()
    {
        return this.name;
    }

    public String getSubject()
    {
        return this.subject;
    }

    public void setTransport(String tport)
    {
        this.tport = tport;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setSubject(String subject)
    {
        this.subject = subject;
    }
    
    protected void pack(MapMessage msg)
        throws JMSException
    {
        // The keys written here carry no index, unlike the keys fromMsg reads.
        msg.setString("tport", this.tport);
        msg.setString("name", this.name);
        msg.setString("dest", this.subject);
    }

    public String toString()
    {
        return "CMListener["+
            "transport='"+this.tport+"'"+
            ",name='"+this.name+"'"+
            ",subject='"+this.subject+"'"+
            "]";
    }
    
}
