/*
 * Extends TransportInfo for TPORT_RV transports with three strings, service, network and daemon.
 * They are read from an admin reply under the keys "s", "n" and "d" and only read afterwards.
 */
package com.tibco.tibjms.admin;

import javax.jms.JMSException;
import javax.jms.MapMessage;

/** Information about Rendezvous transports */
public class RVTransportInfo extends TransportInfo
{
    private String service;
    private String network;
    private String daemon;

    protected RVTransportInfo(MapMessage msg)
        throws JMSException
    {
        super(msg, TPORT_RV);
        service = AdminUtils.getString(msg, "s");
        network = AdminUtils.getString(msg, "n");
        daemon = AdminUtils.getString(msg, "d");
    }

    /** Get the RV service string */
    public String getService()
    {
        return service;
    }

    /** Get the RV network string */
    public String getNetwork()
    {
        return network;
    }

    /** Get the daemon string */
    public String getDaemon()
    {
        return daemon;
    }

    public String toString()
    {
        String str;

        // The three values follow the common transport fields, each in single quotes, so a null
        // value prints as 'null'.
        str =  "RVTransport[";

        str += commonParmsString();
        str += "Service='" + service + "', ";
        str += "Network='" + network + "', ";
        str += "Daemon='" + daemon + "'";

        str += "]";
        return str;
    }
}
