package com.tibco.tibjms.admin;

import javax.jms.JMSException;
import javax.jms.MapMessage;

/** Information about a transport of type TPORT_SS; it has the common fields only. */
public class SSTransportInfo extends TransportInfo
{
    protected SSTransportInfo(MapMessage msg)
        throws JMSException
    {
        super(msg, TPORT_SS);
    }

    public String toString()
    {
        String str = commonParmsString();
        // commonParmsString ends with ", " for fields that follow; there are none here.
        return "SSTransport[" + str.substring(0, str.length() - 2) + "]";
    }
}
