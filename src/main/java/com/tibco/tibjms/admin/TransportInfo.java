package com.tibco.tibjms.admin;

import javax.jms.JMSException;
import javax.jms.MapMessage;

/**
 * Contains information about a transport.
 */
public abstract class TransportInfo
{
    /**
     * Transport type.
     *
     * @see #getType()
     * @see #NON_PERSISTENT
     * @see #PERSISTENT
     * @see #RELIABLE
     */
    public static final int TPORT_ALL = 0;
    /**
     * Transport type.
     *
     * @see #getType()
     * @see #NON_PERSISTENT
     * @see #PERSISTENT
     */
    public static final int TPORT_RV = 1;
    /**
     * Transport type.
     */
    public static final int TPORT_RVCM = 2;
    /**
     * Transport type.
     *
     * @see #getType()
     * @see #NON_PERSISTENT
     * @see #PERSISTENT
     */
    public static final int TPORT_SS = 3;

    /**
     * Message delivery mode.
     *
     * @see #getTopicImportDeliveryMode()
     * @see #getQueueImportDeliveryMode()
     */
    public static final int NON_PERSISTENT = 1;

    /**
     * Message delivery mode.
     *
     * @see #getTopicImportDeliveryMode()
     * @see #getQueueImportDeliveryMode()
     */
    public static final int PERSISTENT = 2;

    /**
     * Message delivery mode.
     *
     * @see #getTopicImportDeliveryMode()
     * @see #getQueueImportDeliveryMode()
     */
    public static final int RELIABLE = 22;

    /**
     * Bits of the "ef" field read in the constructor.
     */
    private static final int EXPORT_HEADERS = 0x0001;
    private static final int EXPORT_PROPERTIES = 0x0002;

    private int
        type;
    private String
        name;
    private int
        topic_import;
    private int
        queue_import;
    private boolean
        export_headers;
    private boolean
        export_properties;

    /**
     * Common fields of every transport. The type comes from the caller, not from the message.
     */
    protected TransportInfo(MapMessage msg,int type)
        throws JMSException
    {
        int
            flags;

        this.name = AdminUtils.getString(msg,"tport");
        this.type = type;
        this.topic_import = AdminUtils.getInt(msg,"ti");
        this.queue_import = AdminUtils.getInt(msg,"qi");

        flags = AdminUtils.getInt(msg,"ef");
        // For example, ef = 3 enables both headers and properties, and any other bits are ignored.
        this.export_headers = ((flags & EXPORT_HEADERS) != 0);
        this.export_properties = ((flags & EXPORT_PROPERTIES) != 0);
    }

    /**
     * Chooses the subclass by the "type" field. TPORT_ALL and unknown values throw, so a returned
     * value is never null.
     */
    protected static TransportInfo unpack(MapMessage msg)
        throws TibjmsAdminException
    {
        TransportInfo
            info = null;
        int
            t;

        try
        {
            // A JMSException while reading the type is rethrown as a TibjmsAdminException before
            // any subclass is built.
            t = AdminUtils.getInt(msg, "type");
        }
        catch (JMSException e)
        {
            throw new TibjmsAdminException("Error unpacking transport.",e);
        }

        // Each subclass constructor failure is wrapped with a message naming that transport kind.
        if (t == TPORT_RV)
        {
            try
            {
                info = new RVTransportInfo(msg);
            }
            catch (JMSException e)
            {
                throw new TibjmsAdminException("Error creating RV transport.",
                                               e);
            }
        }
        else if (t == TPORT_RVCM)
        {
            try
            {
                info = new RVCMTransportInfo(msg);
            }
            catch (JMSException e)
            {
                throw new TibjmsAdminException("Error creating RVCM transport.",
                                               e);
            }
        }
        else if (t == TPORT_SS)
        {
            try
            {
                info = new SSTransportInfo(msg);
            }
            catch (JMSException e)
            {
                throw new TibjmsAdminException("Error creating SS transport.",
                                               e);
            }
        }
        else
        {
            throw new TibjmsAdminException("Error creating transport, " +
                                           "transport is of unknown type.");
        }

        return info;
    }

    /**
     * Gets the name of the transport definition.
     *
     * @return a String containing the transport name
     */
    public String getName()
    {
        return this.name;
    }

    /**
     * Gets the type of the transport definition.
     *
     * @return the type of the transport.
     *         The defined values are:
     * <ul>
     * <li>{@link #TPORT_ALL}</li>
     * <li>{@link #TPORT_RV} specifies transport of
     *       type TIBCO Rendezvous non-certified delivery protocol</li>
     * <li>{@link #TPORT_RVCM}
     * specifies transport of type
     *       TIBCO Rendezvous certified delivery protocol.</li>
     * <li>{@link #TPORT_SS}</li>
     * </ul>
     */
    public int getType()
    {
        return this.type;
    }

    /**
     * Gets the topic import mode.
     *
     * @see #getQueueImportDeliveryMode
     *
     * @return the delivery mode of topic messages imported
     *                from the associated {@link RVTransportInfo RVTransportInfo} transport.
     *         The available values are:
     * <ul>
     * <li><b>NON_PERSISTENT</b> - for non-certified delivery protocol</li>
     * <li>PERSISTENT - for certified delivery protocol</li>
     * <li>RELIABLE - means that the original delivery
     *        mode of RV message should be used</li>
     * </ul>
     */
    public int getTopicImportDeliveryMode()
    {
        return this.topic_import;
    }

    /**
     * Gets the queue import mode.
     *
     * @see #getTopicImportDeliveryMode
     *
     * @return the delivery mode of queue messages imported
     *                from the associated
     *                {@link RVTransportInfo RVTransportInfo}
     *       transport. The available values are:
     * <ul>
     * <li><b>NON_PERSISTENT</b> - for non-certified delivery protocol</li>
     * <li>PERSISTENT - for certified delivery protocol</li>
     * <li>RELIABLE - means that the original delivery
     *        mode of the RV message should be used</li>
     * </ul>
     */
    public int getQueueImportDeliveryMode()
    {
        return this.queue_import;
    }

    /**
     * Check whether message headers are exported.
     *
     * @return true, if exporting headers is enabled,
     *         else false.
     */
    public boolean getExportHeaders()
    {
        return this.export_headers;
    }

    /**
     * Check whether message properties are exported.
     *
     * @return true, if exporting properties is enabled, else false.
     */
    public boolean getExportProperties()
    {
        return this.export_properties;
    }

    /**
     * Shared prefix for subclass toString output. It ends with ", " so callers can append more
     * fields.
     */
    protected String commonParmsString()
    {
        String
            props;

        props = "Name='" + this.name + "', ";
        // Any import mode other than the three delivery-mode constants prints as UNKNOWN.
        props += ("Topic Import=" +
                  ((this.topic_import == NON_PERSISTENT) ?
                   "NON_PERSISTENT" :
                   ((this.topic_import == PERSISTENT) ?
                    "PERSISTENT" :
                    ((this.topic_import == RELIABLE) ?
                     "RELIABLE" :
                     "UNKNOWN"))) + ", ");

        props += ("Queue Import=" +
                  ((this.queue_import == NON_PERSISTENT) ?
                   "NON_PERSISTENT" :
                   ((this.queue_import == PERSISTENT) ?
                    "PERSISTENT" :
                    ((this.queue_import == RELIABLE) ?
                     "RELIABLE" :
                     "UNKNOWN"))) + ", ");
        props += ("Export Headers=" + (this.export_headers ? "enabled" : "disabled") + ", ");
        props += ("Export Properties=" + (this.export_properties ? "enabled" : "disabled") + ", ");

        return props;
    }
}
