package com.tibco.tibjms.admin;

import java.util.Vector;

import javax.jms.JMSException;
import javax.jms.MapMessage;

/**
 * Contains information about a topic.
 */
public class TopicInfo extends DestinationInfo
{
    /**
     * True if the topic is configured to be exported.
     * @see #addExportTransport(java.lang.String)
     */
    private boolean exported;

    /**
     * True if the <b>exported</b> attribute value 
     * is inherited from wildcard settings.
     */
    private boolean exportedInherited;

    /**
     * True if the topic is configured to be exported to TIBCO Rendezvous
     * reliable protocol.
     * @see #addExportTransport(java.lang.String)
     */
    private boolean cmExported;

    /**
     * True if the <b>cmExport</b> attribute value 
     * is inherited from wildcard settings.
     */
    private boolean cmExportedInherited;

    /**
     * A vector of export transport names.
     */
    private Vector
        exportTransports;

    /**
     * True if the list of export transports is inherited from the
     * wildcard definition.
     */
    private boolean exportTransportsInherited;

    /**
     * Number of durable subscribers attached to the topic.
     */
    private int durableCount;
    /**
     * Number of active durable subscribers attached to the topic.
     */
    private int activeDurableCount;

    /**
     * Creates a TopicInfo with the given name.
     *
     * @param name the name of the topic to create.
     */
    public TopicInfo(String name)
    {
        // A new topic starts with an empty, non-inherited transport list, so the first
        // addExportTransport call appends instead of replacing anything.
        super(name, TOPIC_TYPE);
        exportTransports = new Vector();
        exportTransportsInherited = false;
    }

    /**
     * Builds the topic from a server reply. The base class reads its own fields first, and then
     * the "props" bit field is decoded here.
     */
    protected TopicInfo(MapMessage msg)
        throws JMSException
    {
        super(msg);
        int
            props;

        props = msg.getInt("props");
        // Bit 8 sets exported, 16 its inherited flag, 0x100000 cmExported and 0x200000 its
        // inherited flag. For example, props = 24 makes both exported and exportedInherited true.
        exported = ((props & DEST_PROP_EXPORT) != 0);
        exportedInherited = ((props & DEST_PROP_EXPORTI) != 0);
        cmExported = ((props & DEST_PROP_CMEXPORT) != 0);
        cmExportedInherited = ((props & DEST_PROP_CMEXPORTI) != 0);

        this.durableCount = msg.getInt("cd");
        this.activeDurableCount = msg.getInt("cad");
        // The list starts empty and non-inherited. extractExportTransports may fill it and set the
        // inherited flag.
        exportTransports = new Vector();
        exportTransportsInherited = false;
        extractExportTransports(msg);
    }

    /**
     * Reads the nested "explist" map, whose entries are named t0, t1 and so on. If the map is
     * missing, the list stays empty and not inherited.
     */
    private void extractExportTransports(MapMessage msg)
    {
        MapMessage
            transMap;
        String
            tportName;
        int
            i;

        try
        {
            transMap = AdminUtils.getMapMsg(msg, "explist");
            if (transMap == null)
                return;

            // Reading stops at the first missing index, so names after a gap are not read. For
            // example, with t0 and t2 but no t1, only t0 is added.
            for (i = 0; (tportName = transMap.getString("t" + i)) != null; ++i)
            {
                exportTransports.add(tportName);
            }

            // The inherited flag is read only when the map exists, and only after all the names.
            exportTransportsInherited = AdminUtils.getBoolean(transMap, "inh");
        }
        catch (JMSException e)
        {
        }
    }

    /**
     * Get the exported attribute.
     *
     * @see #setExported(boolean)
     * @see #isExportedInherited()
     *
     * @return true, if this topic is configured to be exported over
     *         all the available transports.
     */
    public boolean isExported()
    {
        return exported;
    }

    /**
     * Get the exported inherited attribute.
     *
     * @see #isExported()
     * @see #setExported(boolean)
     *
     * @return true if the exported attribute is inherited from the
     * settings for the wildcard destination.
     */
    public boolean isExportedInherited()
    {
        return exportedInherited;
    }

    /**
     * Set the exported attribute.
     *
     * @see #isExported()
     *
     * @param flag if true, this topic is configured to be exported over
     *         all the available transports.
     */
    public void setExported(boolean flag)
    {
        exported = flag;
    }

    /**
     * Get the cmExported attribute.
     *
     * @see #setCMExported(boolean)
     * @see #isCMExportedInherited()
     *
     * @return true, if this topic is configured to be exported using
     *         Rendezvous Reliable protocol.
     */
    public boolean isCMExported()
    {
        return cmExported;
    }

    /**
     * Get the cmExported inherited attribute.
     *
     * @see #isCMExported()
     * @see #setCMExported(boolean)
     *
     * @return true if the cmExported attribute is inherited from the
     * settings for the wildcard destination.
     */
    public boolean isCMExportedInherited()
    {
        return cmExportedInherited;
    }

    /**
     * Set the cmExported attribute.
     *
     * @see #isCMExported()
     *
     * @param flag if true, this topic is configured to be exported using
     *         Rendezvous Reliable protocol.
     */
    public void setCMExported(boolean flag)
    {
        cmExported = flag;
    }

    /**
     * Get the list of export transports.
     *
     * @see #addExportTransport(java.lang.String)
     * @see #removeExportTransport(java.lang.String)
     * @see #areExportTransportsInherited
     *
     * @return An array of the names of the transports used
     *         for exporting this topic.
     *         It can be zero-length but not <b>null</b>.
     */
    public String[] getExportTransports()
    {
        String[]
            list;
        int
            i;

        // Each call copies into a new array, so a caller that changes the array does not alter the
        // topic's list.
        list = new String[exportTransports.size()];

        for (i = 0; i < exportTransports.size(); ++i)
        {
            list[i] = (String)exportTransports.elementAt(i);
        }

        return list;
    }

    /**
     * @see #getExportTransports
     * @see #addExportTransport(java.lang.String)
     * @see #removeExportTransport(java.lang.String)
     *
     * @return true, if export transports are inherited from the wildcard
     *         destination settings
     */
    public boolean areExportTransportsInherited()
    {
        return exportTransportsInherited;
    }

    /**
     * Adds an export transport for the topic.
     *
     * @see #getExportTransports()
     * @see #areExportTransportsInherited
     * @see #removeExportTransport(java.lang.String)
     *
     * @param transportName name of the export transport
     *
     * @throws TibjmsAdminInvalidNameException if transportName
     *                                         is an invalid name.
     */
    public void addExportTransport(String transportName)
        throws TibjmsAdminInvalidNameException
    {
        if ((transportName == null) ||
            (transportName.length() == 0))
        {
            throw new TibjmsAdminInvalidNameException(
                    "Error adding transport, invalid name");
        }

        // Adding to an inherited list first drops the inherited names, and the list then holds
        // only explicitly added transports. For example, inherited [a, b] plus add c gives [c].
        if (exportTransportsInherited)
        {
            exportTransportsInherited = false;
            exportTransports.clear();
        }

        // Duplicates are ignored, and names keep the order they were first added.
        if (exportTransports.contains(transportName) == false)
        {
            exportTransports.add(transportName);
        }
    }

    /**
     * Removes an export transport for the topic.
     *
     * @see #getExportTransports()
     * @see #areExportTransportsInherited
     * @see #addExportTransport(java.lang.String)
     *
     * @param transportName name of the export transport
     *
     * @throws TibjmsAdminInvalidNameException if transportName is an
     *                                         invalid name.
     * @throws TibjmsAdminException if the export transports are inherited.
     */
    public void removeExportTransport(String transportName)
        throws TibjmsAdminInvalidNameException,
               TibjmsAdminException
    {
        if ((transportName == null) ||
            (transportName.length() == 0))
        {
            throw new TibjmsAdminInvalidNameException(
                    "Error removing transport, invalid name");
        }

        // Unlike add, remove refuses an inherited list instead of converting it to a local one.
        if (exportTransportsInherited)
        {
            throw new TibjmsAdminException(
                    "Error removing transport, export transports are inherited");
        }

        // Removing a name that is not in the list changes nothing.
        exportTransports.remove(transportName);
    }

    /**
     * Gets the count of subscribers.
     *
     * @return the count of topic subscribers
     */
    public int getSubscriberCount()
    {
        // The subscriber count is the consumer count kept by the base class.
        return super.getConsumerCount();
    }

    /**
     * Gets the count of durable subscribers.
     *
     * @return the count of durable subscribers
     */
    public int getDurableCount()
    {
        return(this.durableCount);
    }

    /**
     * Gets the count of active durable subscribers.
     *
     * @return the count of active durable subscribers
     */
    public int getActiveDurableCount()
    {
        return(this.activeDurableCount);
    }

    /**
     * Writes the topic into an admin request: the base fields first, then the export flags, then
     * the transport list.
     */
    protected void pack(MessengerUtil msgUtil, MapMessage msg)
        throws JMSException
    {
        MapMessage
            transMap;
        int
            i;

        super.pack(msgUtil, msg);
        msg.setBoolean("export", isExported());
        msg.setBoolean("cmexport", isCMExported());

        // set the extended message property
        msg.setBooleanProperty("JMS_TIBCO_MSG_EXT", true);

        // An inherited list sends no "explist" at all. An empty local list still sends an empty
        // map.
        if (exportTransportsInherited == false)
        {
            transMap = msgUtil.getMapMessage();

            for (i = 0; i < exportTransports.size(); ++i)
            {
                // The keys t0, t1 and so on match the names extractExportTransports reads back.
                transMap.setString("t" + i,
                        (String)exportTransports.elementAt(i));
            }

            msg.setObject("explist", transMap);
        }
    }

    /**
     * star() receives the inherited flag of each attribute it prefixes.
     */
    public String toString()
    {
        String
            props;

        props = "Topic[" + "'" + getName() + "'";
        props += propString();

        if (exported)
        {
            props += "," + star(exportedInherited) + "tibrv_export";
        }

        if (cmExported)
        {
            props += "," + star(cmExportedInherited) + "tibrvcm_export";
        }

        // Transports are comma-joined inside quotes; for example, [a, b] prints as export="a,b".
        if (exportTransports.size() > 0)
        {
            props += ("," + star(exportTransportsInherited) +
                      "export=\"");

            for (int i = 0; i < exportTransports.size(); ++i)
            {
                if (i != 0)
                    props += ",";
                props += exportTransports.elementAt(i);
            }

            props += "\"";
        }

        return props + "]";
    }
}
