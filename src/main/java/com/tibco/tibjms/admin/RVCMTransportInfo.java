/*
 * Extends TransportInfo with the settings of a TPORT_RVCM transport, read once from an admin
 * reply. These are an RV transport name, a CM name, a ledger name, three flags and a default time
 * limit. The getters return the stored values, and toString prints them after the common transport
 * fields.
 */
package com.tibco.tibjms.admin;

import javax.jms.JMSException;
import javax.jms.MapMessage;

public class RVCMTransportInfo extends TransportInfo
{
    private String rvTport;
    private String cmName;
    private String ledgerName;
    private boolean syncLedger;
    private boolean requestOld;
    private double defaultTimeLimit;
    private boolean explicitConfigOnly;

    protected RVCMTransportInfo(MapMessage msg)
        throws JMSException
    {
        // Passing TPORT_RVCM lets the shared fields be parsed for this transport type. The rest
        // are read under short keys, for example "rn" for the RV transport name and "dt" for the
        // time limit, which is read as a double.
        super(msg, TPORT_RVCM);
        rvTport = AdminUtils.getString(msg, "rn");
        cmName = AdminUtils.getString(msg, "cn");
        ledgerName = AdminUtils.getString(msg, "ln");
        syncLedger = AdminUtils.getBoolean(msg, "sl");
        requestOld = AdminUtils.getBoolean(msg, "ro");
        defaultTimeLimit = AdminUtils.getDouble(msg, "dt");
        explicitConfigOnly = AdminUtils.getBoolean(msg, "ec");
    }

    public String getRVTransportName()
    {
        return rvTport;
    }

    public String getCMName()
    {
        return cmName;
    }

    public String getLedger()
    {
        return ledgerName;
    }

    public boolean getSyncLedger()
    {
        return syncLedger;
    }

    public boolean getRequestOld()
    {
        return requestOld;
    }

    public double getDefaultTimeLimit()
    {
        return defaultTimeLimit;
    }

    public boolean getExlicitConfigOnly()
    {
        return explicitConfigOnly;
    }

    public String toString()
    {
        String str;

        // String values are quoted and separated by ", ", while booleans and the double print raw,
        // e.g. "Sync Ledger=true, ... Default Time Limit=0.0, ...".
        str =  "RVCMTransport[";
        str += commonParmsString();
        str += "RV Tport='" + rvTport + "', ";
        str += "CM Name='" + cmName + "', ";
        str += "CM Ledger='" + ledgerName + "', ";
        str += "Sync Ledger=" + syncLedger + ", ";
        str += "Request Old=" + requestOld + ", ";
        str += "Default Time Limit=" + defaultTimeLimit + ", ";
        str += "Explicit Config Only=" + explicitConfigOnly;
        str += "]";

        return str;
    }
}
