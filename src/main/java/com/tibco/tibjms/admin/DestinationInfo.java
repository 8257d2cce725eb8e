package com.tibco.tibjms.admin;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.jms.JMSException;
import javax.jms.MapMessage;

/**
 * Base class for queue and topic information.
 */
public abstract class DestinationInfo
{
    /**
     * Destination type constant.
     */
    public static final int ALL_TYPE = 0;

    /**
     * Destination type constant.
     */
    public static final int QUEUE_TYPE = 1;

    /**
     * Destination type constant.
     */
    public static final int TOPIC_TYPE = 2;

    /**
     * Message tracing constant.
     */
    public static final byte MSG_TRACE_NONE = 0;

    /**
     * Message tracing constant.
     */
    public static final byte MSG_TRACE_BASIC = 1;

    /**
     * Message tracing constant.
     */
    public static final byte MSG_TRACE_DETAIL = 3;

    
    /**
     * Each destination property has a value bit and, after it, an "I" bit that is set when the
     * value comes from a wildcard parent. For example, failsafe is bit 9 (512) and its inherited
     * bit is bit 10 (1024), so props = 0x600 means failsafe is on and inherited.
     */
    protected static final int DEST_PROP_TYPE             = (0x1<<0);
    protected static final int DEST_PROP_TEMPORARY        = (0x1<<1);
    protected static final int DEST_PROP_STATIC           = (0x1<<2);

    protected static final int DEST_PROP_EXPORT           = (0x1<<3);
    protected static final int DEST_PROP_EXPORTI          = (0x1<<4);

    protected static final int DEST_PROP_IMPORT           = (0x1<<5);
    protected static final int DEST_PROP_IMPORTI          = (0x1<<6);

    protected static final int DEST_PROP_EXCLUSIVE        = (0x1<<7);
    protected static final int DEST_PROP_EXCLUSIVEI       = (0x1<<8);

    protected static final int DEST_PROP_FAILSAFE         = (0x1<<9);
    protected static final int DEST_PROP_FAILSAFEI        = (0x1<<10);

    protected static final int DEST_PROP_GLOBAL           = (0x1<<11);
    protected static final int DEST_PROP_GLOBALI          = (0x1<<12);

    protected static final int DEST_PROP_SECURE           = (0x1<<13);
    protected static final int DEST_PROP_SECUREI          = (0x1<<14);
    
    protected static final int DEST_PROP_ROUTED           = (0x1<<15);
    protected static final int DEST_PROP_ROUTEDI          = (0x1<<16);
    protected static final int DEST_PROP_MAXBYTESI        = (0x1<<17);
    protected static final int DEST_PROP_PREFETCHI        = (0x1<<18);
    protected static final int DEST_PROP_ROUTECONN        = (0x1<<19);

    protected static final int DEST_PROP_CMEXPORT         = (0x1<<20);
    protected static final int DEST_PROP_CMEXPORTI        = (0x1<<21);    
    
    protected static final int DEST_PROP_CMIMPORT         = (0x1<<22);
    protected static final int DEST_PROP_CMIMPORTI        = (0x1<<23);

    protected static final int DEST_PROP_SNAME            = (0x1<<24);
    protected static final int DEST_PROP_SNAMEI           = (0x1<<25);
    protected static final int DEST_PROP_SNAMEENFORCED    = (0x1<<26);
    protected static final int DEST_PROP_SNAMEENFORCEDI   = (0x1<<27);
    
    protected static final int DEST_PROP_BRIDGED          = (0x1<<28);
    protected static final int DEST_PROP_BRIDGEDI         = (0x1<<29);

    /**
     * These bits are tested against the separate "propsex" word, not "props", so they reuse bit
     * positions 0 to 2 without clashing with the type, temporary and static bits.
     */
    protected static final int DEST_PROPEX_FCBYTESI       = (0x1<<0); /* ex */
    protected static final int DEST_PROPEX_MAXREDELIVERYI = (0x1<<1); /* ex */
    protected static final int DEST_PROPEX_TRACEI         = (0x1<<2); /* ex */

    private int destType;
    private String name;
    private String description;
    private long maxBytes;
    private boolean maxBytesInherited;
    private boolean failsafe;
    private boolean failsafeInherited;
    private boolean secure;
    private boolean secureInherited;
    private boolean global;
    private boolean globalInherited;
    private boolean imported;
    private boolean importedInherited;
    private boolean cmImported;
    private boolean cmImportedInherited;  
    private Vector importTransports;
    private boolean importTransportsInherited;
    private boolean senderName;
    private boolean senderNameInherited;
    private boolean senderNameEnforced;
    private boolean senderNameEnforcedInherited;
    private long fcBytes;
    private boolean fcBytesInherited;
    private boolean isStatic;
    private boolean isTemporary;
    private byte trace;
    private boolean traceInherited;
    private BridgeTarget[] targets;
    private boolean targetsInherited;
    private long pendingMessageCount;
    private long pendingMessageSize;
    private int consumerCount;
    private StatData instat=null;
    private StatData outstat=null;

    private List aliases=null;


    /**
     * Builds a new, unsent destination. Import transports start empty and not inherited, so pack()
     * sends an "implist" for it.
     */
    protected DestinationInfo(String destname, int type)
    {
        name = destname;
        destType = type;
        importTransports = new Vector();
        importTransportsInherited = false;
    }

    /**
     * Builds the object from a server reply. The short map keys must match the ones the server
     * writes; pack() writes some of the same keys ("dn", "desc", "mb", "fcs", "mtr").
     */
    protected DestinationInfo(MapMessage m)
        throws JMSException
    {
        name = AdminUtils.getString(m, "dn");
	description = AdminUtils.getString(m, "desc");
        maxBytes = AdminUtils.getLong(m, "mb");

        // Bit set of properties and their inherited flags. See the DEST_PROP_ constants.
        int props = AdminUtils.getInt(m, "props");
	int propsex = AdminUtils.getInt(m, "propsex");

	consumerCount = AdminUtils.getInt(m,"cc");
        pendingMessageCount =  AdminUtils.getLong(m,"nm");
        pendingMessageSize = AdminUtils.getLong(m,"ps");
	fcBytes = AdminUtils.getLong(m, "fcs");

	trace = AdminUtils.getByte(m, "mtr");
	// The direction argument selects inbound (-1) or outbound (1) figures. DetailedDestStat passes
	// 0 for combined figures.
	instat = StatData.fromMsg(m, -1);
	outstat = StatData.fromMsg(m, 1);

        // A set type bit means queue and a clear bit means topic, so ALL_TYPE never comes out of a
        // reply.
        destType = ((props & DEST_PROP_TYPE) == 0) ? 
            TOPIC_TYPE : QUEUE_TYPE;

        isTemporary = ((props & DEST_PROP_TEMPORARY) != 0);
        isStatic = ((props & DEST_PROP_STATIC) != 0);
        imported = ((props & DEST_PROP_IMPORT) != 0);
        importedInherited = ((props & DEST_PROP_IMPORTI) != 0);
        cmImported = ((props & DEST_PROP_CMIMPORT) != 0);
        cmImportedInherited = ((props & DEST_PROP_CMIMPORTI) != 0);        
        failsafe = ((props & DEST_PROP_FAILSAFE) != 0);
        failsafeInherited = ((props & DEST_PROP_FAILSAFEI) != 0);
        global = ((props & DEST_PROP_GLOBAL) != 0);
        globalInherited = ((props & DEST_PROP_GLOBALI) != 0);
        secure = ((props & DEST_PROP_SECURE) != 0);
        secureInherited = ((props & DEST_PROP_SECUREI) != 0);
        maxBytesInherited = ((props & DEST_PROP_MAXBYTESI) != 0);
        secure = ((props & DEST_PROP_SECURE) != 0);
        secureInherited = ((props & DEST_PROP_SECUREI) != 0);
        senderName = ((props & DEST_PROP_SNAME) != 0);
        senderNameInherited = ((props & DEST_PROP_SNAMEI) != 0);
        senderNameEnforced = ((props & DEST_PROP_SNAMEENFORCED) != 0);
        senderNameEnforcedInherited = ((props & DEST_PROP_SNAMEENFORCEDI) != 0);
        
        /* routed properties are not read */

        targetsInherited = ((props & DEST_PROP_BRIDGEDI) != 0);

        // Only these two inherited flags live in "propsex". Their values, fcBytes and trace, are
        // read as whole numbers above.
        fcBytesInherited = ((propsex & DEST_PROPEX_FCBYTESI) != 0);
        traceInherited = ((propsex & DEST_PROPEX_TRACEI) != 0);

        extractAliases(m);

        // The vector must exist before extractImportTransports() appends to it. The inherited flag
        // is reset here so a reply without "implist" counts as a local list.
        importTransports = new Vector();
        importTransportsInherited = false;
        extractImportTransports(m);

        extractTargets(m);
    }

    /**
     * Reads the "aset" sub-map: a count "n", then names under "a0" to "a(n-1)", skipping null
     * entries. If the map is absent or n is 0, aliases stays null, so getJNDINames() returns null
     * rather than an empty array. A JMSException stops reading and keeps whatever was added so
     * far.
     */
    private void extractAliases(MapMessage m)
    {
        try {
            MapMessage mm = (MapMessage)m.getObject("aset");
            int cnt = 0;
            if (mm == null) {
                return;
            }
            cnt = mm.getInt("n");
            if (cnt==0) {
                return;
            }

            // aliases supported
            aliases = new ArrayList(cnt);
            for (int i=0; i<cnt; i++) {
                String name = mm.getString("a"+i);
                if (name != null) {
                    aliases.add(name);
                }
            }
        } catch (JMSException jmsEx) {
            // ignore;
        }
    }

    /**
     * Reads transport names under "t0", "t1", ... until the first missing key, so a gap ends the
     * list. For example, "t0" and "t2" without "t1" yields one transport. The "inh" flag is read
     * only after the names, so an exception leaves the flag false.
     */
    private void extractImportTransports(MapMessage m)
    {
        try {
            MapMessage mapImportTransports = AdminUtils.getMapMsg(m, "implist");
            if (mapImportTransports == null) {
                return;
            }
            int idx = 0;
            String transport;
            while ((transport = mapImportTransports.getString("t"+idx)) != null) {
                importTransports.add(transport);
                idx++;
            }
            importTransportsInherited = AdminUtils.getBoolean(mapImportTransports,"inh");
        } catch (JMSException jmsEx) {
            // ignore;
        }
    }

    /**
     * Collects "bridge0", "bridge1", ... until the first missing key. No entries gives null rather
     * than an empty array. On a JMSException, targets is not assigned at all.
     */
    private void extractTargets(MapMessage m)
    {
        try {
            MapMessage mm;
            int cnt = 0;
            Vector v = new Vector();
            while ((mm = AdminUtils.getMapMsg(m,"bridge"+cnt)) != null) {
                v.add(new BridgeTarget(mm));
                ++cnt;
            }

            if (cnt==0) {
                targets = null;
            } else {
                targets = new BridgeTarget[v.size()];
                for (int i=0; i<v.size(); i++) {
                    targets[i] = (BridgeTarget)v.elementAt(i);
                }
            }

        } catch (JMSException jmsEx) {
            // ignore;
        }
    }

    /**
     * Get the JNDI names of this destination.
     * @return the list of JNDI names, null if there are no JNDI bindings
     */
    public String[] getJNDINames()
    {
        // Null, not an empty array, when the reply carried no aliases.
        if (aliases == null) {
            return null;
        }
        String[] ret = new String[aliases.size()];
        return (String[])aliases.toArray(ret);
    }

    /**
     * Returns the queue or topic type.
     * @return queue or topic type
     */
    protected int getType()
    {
        return destType;
    }

    /**
     * Returns the name of the queue or topic.
     * @return name of the queue or topic
     */
    public String getName()
    {
        return name;
    }

    /**
     * Returns the optional queue or topic description.
     * @return optional queue or topic description.
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * Sets the optional queue or topic description.
     * @param description optional queue or topic description.
     */
    public void setDescription(String description)
    {
        this.description = description;
    }

    /**
     * Returns the failsafe property of the queue or topic.
     * If this value is not inherited, returns the actual failsafe property
     * for the queue or topic destination.
     * If the value is inherited, returns the resolved value based
     * on the inheritance path.
     * @return failsafe property of the queue or topic
     */
    public boolean isFailsafe()
    {
        return failsafe;
    }

    /**
     * Sets the failsafe property of the queue or topic.
     * @param failsafe failsafe property of the queue or topic
     */
    public void setFailsafe(boolean failsafe)
    {
        this.failsafe = failsafe;
    }

    /**
     * Returns whether the queue or topic inherits
     * the failsafe property from a wildcard
     * parent.
     * @return true if the queue or topic inherits
     *         the failsafe property from a wildcard
     *         parent
     */
    public boolean isFailsafeInherited()
    {
        return failsafeInherited;
    }

    /**
     * Returns the secure property of the queue or topic.
     * If this value is not inherited, returns the actual
     * secure property for the queue or topic destination.
     * If the value is inherited, returns the resolved value
     * based on the inheritance path.
     * @return secure property of the queue or topic
     */
    public boolean isSecure()
    {
        return secure;
    }

    /**
     * Sets the secure property of the queue or topic.
     * @param secure secure property of the queue or topic
     */
    public void setSecure(boolean secure)
    {
        this.secure = secure;
    }

    /**
     * Returns whether the queue or topic inherits
     * the secure property from a wildcard
     * parent.
     * @return true if the queue or topic inherits
     *         the secure property from a wildcard
     *         parent
     */
    public boolean isSecureInherited()
    {
        return secureInherited;
    }

    /**
     * Returns the global property of the queue or topic.
     * If this value is not inherited, returns the actual global
     * property for the queue or topic destination.
     * If the value is inherited, returns the resolved value
     * based on the inheritance path.
     * @return global property of the queue or topic
     */
    public boolean isGlobal()
    {
        return global;
    }

    /**
     * Sets the global property of the queue or topic.
     * @param global global property of the queue or topic
     */
    public void setGlobal(boolean global)
    {
        this.global = global;
    }

    /**
     * Returns whether the queue or topic inherits
     * the global property from a wildcard
     * parent.
     * @return true if the queue or topic inherits
     *         the global property from a wildcard
     *         parent
     */
    public boolean isGlobalInherited()
    {
        return globalInherited;
    }

    /**
     * Returns the imported property of the queue or topic.
     * If this value is not inherited, returns the actual imported
     * property for the queue or topic destination.
     * If the value is inherited, returns the resolved value
     * based on the inheritance path.
     * @return imported property of the queue or topic
     */
    public boolean isImported()
    {
        return imported;
    }

    /**
     * Sets the imported property of the queue or topic.
     * @param imported imported property of the queue or topic
     */
    public void setImported(boolean imported)
    {
        this.imported = imported;
    }

    /**
     * Returns whether the queue or topic inherits
     * the imported property from a wildcard
     * parent.
     * @return true if the queue or topic inherits
     *         the imported property from a wildcard
     *         parent
     */
    public boolean isImportedInherited()
    {
        return importedInherited;
    }


    /**
     * Returns the Certified Messaging (CM) imported property of the queue or topic.
     * 
     * @return CM imported property of the queue or topic
     */
    public boolean isCMImported()
    {
        return cmImported;
    }

    /**
     * Sets the Certified Messaging (CM) imported property of the queue or topic.
     * 
     * @param cmImported CM imported property of the queue or topic
     */
    public void setCMImported(boolean cmImported)
    {
        this.cmImported = cmImported;
    }

    /**
     * Returns the current set of import transports for this destination.
     * If there are no transports, this will return an empty set.
     * @return current set of import transports for this destination
     */
    public String[] getImportTransports()
    {
        // Returns a new array every call, never null and possibly of length 0. Changing it does
        // not change this destination's list.
        String[] list = new String[importTransports.size()];
        for (int i=0; i<importTransports.size(); i++) {
            list[i] = (String)importTransports.elementAt(i);
        }

        return list;
    }

    /**
     * Returns whether import transport list is inherited
     * from the parent in the wildcard hierarchy.
     * If import transports for this destination are inherited,
     * this method return true.
     * @return true if import transports for this
     *         destinations are inherited, false otherwise
     */
    public boolean areImportTransportsInherited()
    {
        return importTransportsInherited;
    }

    /**
     * Adds an import transport for this destination only.
     * This method does not add the transport on the server.
     * If the import transports for this destination are
     * currently inherited, this method removes the existing
     * inheritance and adds this transport.
     * @param transportName name of the transport to add
     * @exception TibjmsAdminInvalidNameException if transportName parameter is invalid
     */
    public void addImportTransport(String transportName)
        throws TibjmsAdminInvalidNameException
    {
        // Null and empty names are rejected before the inherited list is touched.
        if (transportName == null || transportName.length() == 0) {
            throw new TibjmsAdminInvalidNameException("Error adding transport, invalid name");
        }

        // Adding to an inherited list replaces it. The destination gets its own list holding only
        // the new name, and from then on pack() sends it.
        if (importTransportsInherited) {
            importTransportsInherited = false;
            importTransports.clear();
        }

        // Duplicate names are ignored, so adding is idempotent.
        if (importTransports.contains(transportName) == false) {
            importTransports.add(transportName);
        }
    }

    /**
     * Removes an import transport for this destination only.
     * If the import transports for this destination are currently
     * inherited from the parent in wildcard hierarchy, this method
     * will throw TibjmsAdminException.
     * @param transportName name of the transport to remove
     * @exception TibjmsAdminInvalidNameException if transportName parameter is invalid
     * @exception TibjmsAdminException if transports are inherited
     *            from parent in wildcard hierarchy
     */
    public void removeImportTransport(String transportName)
        throws TibjmsAdminInvalidNameException, TibjmsAdminException
    {
        if (transportName == null || transportName.length() == 0) {
            throw new TibjmsAdminInvalidNameException("Error removing transport, invalid name");
        }
        // Unlike add, remove refuses to turn an inherited list into a local one. Removing a name
        // that is not present does nothing.
        if (importTransportsInherited == true) {
            throw new TibjmsAdminException("Error removing transport, import transports are inherited");
        }
        importTransports.remove(transportName);
    }

    /**
     * Get the bridge targets destinations of this destination.
     * @return the list of bridge targets destinations, null if there are none
     */
    public BridgeTarget[] getBridgeTargets()
    {
        return targets;
    }
    /**
     * Returns whether bridge targets are inherited
     * from the parent in the wildcard hierarchy.
     * @return true if bridge targets are inherited, false otherwise
     */
    public boolean areBridgeTargetsInherited()
    {
        return targetsInherited;
    }

    /**
     * Get the flag indicating whether message sender name must be set.
     * @return true if sender name must be set.
     */
    public boolean isSenderName()
    {
        return senderName;
    }
    
    /**
     * Set the flag indicating whether message sender name is set.
     * @param set if sender name is set.
     */
    public void setSenderName(boolean set)
    {
        senderName = set;
    }
    
    /**
     * Returns whether sender name is inherited from the parent in the 
     * wildcard hierarchy.
     * @return true if inherited, false otherwise
     */
    public boolean isSenderNameInherited()
    {
        return senderNameInherited;
    }

    /**
     * Get the flag indicating whether message sender name must be enforced.
     * @return true if sender name must be enforced.
     */
    public boolean isSenderNameEnforced()
    {
        return senderNameEnforced;
    }
    
    /**
     * Set the flag indicating whether message sender name must be enforced.
     * @param set if sender name must be enforced.
     */
    public void setSenderNameEnforced(boolean set)
    {
        senderNameEnforced = set;
    }
    
    /**
     * Returns whether sender name enforced property is 
     * inherited from the parent in the 
     * wildcard hierarchy.
     * @return true if inherited, false otherwise
     */
    public boolean isSenderNameEnforcedInherited()
    {
        return senderNameEnforcedInherited;
    }

    /**
     * Returns whether the Certified Messaging (CM) imported property of the queue or topic
     * is inherited from the parent in the wildcard hierarchy.
     * @return true if cmImported is inherited, false otherwise
     */
    public boolean isCMImportedInherited()
    {
        return cmImportedInherited;
    }

    /**
     * Returns maximum byte limit for this queue or topic.
     * If this value is not inherited, returns the actual maximum byte limit.
     * If the value is inherited, returns the resolved value based
     * on the inheritance path.
     * @return maximum byte limit for this queue or topic.
     */
    public long getMaxBytes()
    {
        return maxBytes;
    }

    /**
     * Sets maximum byte limit for this queue or topic.
     * @param maxBytes maximum byte limit for this queue or topic.
     */
    public void setMaxBytes(long maxBytes)
    {
        this.maxBytes = maxBytes;
    }
    
    /**
     * Returns whether maximum byte limit for this queue or topic
     * is inherited from the parent in the wildcard hierarchy.
     * @return true if inherited, false otherwise
     */
    public boolean isMaxBytesInherited()
    {
        return maxBytesInherited;
    }
    
    /**
     * Returns the current message tracing property of the destination.
     * If this value is not inherited, returns the actual value.
     * If the value is inherited, returns the resolved value based
     * on the inheritance path.
     * @return message tracing property of the queue or topic
     */
    public byte getMsgTrace()
    {
        return trace;
    }
    
    /**
     * Sets the current message tracing type of the destination.
     * @param trace message tracing type
     * @exception IllegalArgumentException if the trace type is invalid
     */
    public void setMsgTrace(byte trace)
        throws IllegalArgumentException
    {
        // Only 0, 1 and 3 are accepted, so a value of 2 throws.
        if (trace != MSG_TRACE_NONE &&
            trace != MSG_TRACE_BASIC &&
            trace != MSG_TRACE_DETAIL) {
            throw new IllegalArgumentException("Invalid trace");
        }
        this.trace = trace;
    }
    
    /**
     * Returns whether message trace type is inherited
     * from the parent in the wildcard hierarchy.
     * @return true if inherited, false otherwise
     */
    public boolean isMsgTraceInherited()
    {
        return traceInherited;
    }
    
    /**
     * Returns the flow control maximum byte limit of the destination.
     * If the flow control max bytes are set to 0 or negative, flow control
     * is disabled.
     * @return flow control maximum byte limit of the destination
     */
    public long getFlowControlMaxBytes()
    {
        return fcBytes;
    }
    
    /**
     * Sets the flow control maximum byte limit of the destination.
     * If the flow control max bytes are set to 0 or negative, flow control
     * is disabled.
     * @param fcBytes flow control maximum byte limit of the destination
     */
    public void setFlowControlMaxBytes(long fcBytes)
    {
        this.fcBytes = fcBytes;
    }    
    
    /**
     * Returns whether flow control maximum byte limit for this destination
     * is inherited from the parent in the wildcard hierarchy.
     * @return true if inherited, false otherwise
     */
    public boolean isFlowControlMaxBytesInherited()
    {
        return fcBytesInherited;
    }
    
    /**
     * Returns whether the this destination is static or dynamically created.
     * @return true if the destination is static, false otherwise.
     */
    public boolean isStatic()
    {
        return isStatic;
    }

    /**
     * Returns whether the this destination is temporary or non-temporary.
     * @return true if the destination is temporary, false otherwise.
     */
    public boolean isTemporary()
    {
        return isTemporary;
    }

    /**
     * Returns the current number of messages 
     * pending in the queue or topic.
     * @return pending messages in the queue or topic
     */
    public long getPendingMessageCount()
    {
        return pendingMessageCount;
    }

    /**
     * Returns the current number pending messages size.
     * @return pending messages size
     */
    public long getPendingMessageSize()
    {
        return pendingMessageSize;
    }

    /**
     * Returns the current consumer count.
     * @return current consumer count
     */
    public int getConsumerCount()
    {
        return consumerCount;
    }

    /**
     * Returns total statistics for messages coming to
     * this destination.
     * @return total statistics for messages coming to
     *         this destination. Returns null if
     *         statistics are not available.
     */
    public StatData getInboundStatistics()
    {
        return instat;
    }

    /**
     * Returns total statistics for messages going out of
     * this destination.
     * @return total statistics for messages going out of
     *         this destination. Returns null if
     *         statistics are not available.
     */
    public StatData getOutboundStatistics()
    {
        return outstat;
    }

    /* pack
     * pack the request in a message
     */
    protected void pack(MessengerUtil msgutil, MapMessage m)
        throws JMSException
    {
	// Inherited flags are never sent; only the resolved values are. Description is left out when
	// null rather than sent as null.
	m.setString("dn", getName());
	m.setInt("dt", getType());

        if (getDescription() != null)
            m.setString("desc", getDescription());

	m.setLong("mb", getMaxBytes());
	m.setBoolean("failsafe", isFailsafe());
	m.setBoolean("secure", isSecure());
	m.setBoolean("global", isGlobal());
	m.setBoolean("import", isImported());
        m.setBoolean("cmimport", isCMImported());
        m.setBoolean("sname", isSenderName());
        m.setBoolean("snameenf", isSenderNameEnforced());
	m.setLong("fcs", getFlowControlMaxBytes());
	m.setByte("mtr", getMsgTrace());
        // The message may carry a nested MapMessage under "implist", which plain JMS map fields do
        // not allow. The flag is set on every packed message.
        m.setBooleanProperty("JMS_TIBCO_MSG_EXT", true);

	// An inherited transport list is left out of the message entirely. A local but empty list is
	// still sent as an empty map.
	if (importTransportsInherited == false) {
            MapMessage mapImportTransports = msgutil.getMapMessage();
            
            for (int i=0; i<importTransports.size(); i++) {
                mapImportTransports.setString("t"+i, (String)importTransports.elementAt(i));
            }
            m.setObject("implist", mapImportTransports);
        }

    }

    /**
     * A "*" prefix marks a value that is inherited from a wildcard parent.
     */
    String star(boolean inherited) {
        if (inherited)
            return "*";
        else
            return "";
    }

    /**
     * Every item starts with a comma, and the first item is always static, temporary or dynamic,
     * so the result is never empty. Static wins over temporary. For example, a static destination
     * with maxBytes 1000 set locally and an inherited failsafe gives
     * ",static,maxBytes=1000,*failsafe".
     */
    String propString() {
        String s="";

        if (isStatic()) {
            s+=",static";
        }
        else if (isTemporary()) {
            s+=",temporary";
        }
        else {
            s+=",dynamic";
        }

        // Zero or negative limits are omitted, and flow control below follows the same rule.
        if (getMaxBytes() > 0) {
            s+=","+star(isMaxBytesInherited())+"maxBytes="+getMaxBytes();
        }

        if (failsafe) {
            s+=","+star(failsafeInherited)+"failsafe";
        }

        if (secure) {
            s+=","+star(secureInherited)+"secure";
        }

        if (global) {
            s+=","+star(globalInherited)+"global";
        }

        if (senderName) {
            s+=","+star(senderNameInherited)+"sender_name";
        }
        if (senderNameEnforced) {
            s+=","+star(senderNameEnforcedInherited)+"sender_name_enforced";
        }

        if (imported) {
            s+=","+star(importedInherited)+"tibrv_import";
        }

        if (cmImported) {
            s+=","+star(cmImportedInherited)+"tibrvcm_import";
        }

        if (importTransports.size()>0) {
            s+=","+star(importTransportsInherited)+"import=\"";
            for (int ii=0; ii<importTransports.size(); ii++) {
                if (ii!=0) {
                    s+=",";
                }
                s+=importTransports.elementAt(ii);
            }
            s+="\"";
        }

        if (fcBytes > 0 ) {
            s+=","+star(fcBytesInherited)+"flowControl="+fcBytes;
        }

        // Basic tracing prints "trace" and detail tracing prints "trace=body".
        if (trace > 0) {
            s+=","+star(traceInherited)+"trace"+ (trace==MSG_TRACE_DETAIL ? "=body":"");
        }


        if (targets!=null) {
            s+=","+star(targetsInherited)+"targets=\"";
            for (int bb=0; bb<targets.length; bb++) {
                if (bb!=0) {s+=",";}
                s+=targets[bb];
            }
            s+="\"";
        }

        // Aliases carry no inherited flag, so they are never starred.
        if (aliases!=null) {
            s+=",aliases=\"";
            for (int bb=0; bb<aliases.size(); bb++) {
                if (bb!=0) {s+=",";}
                s+=aliases.get(bb);
            }
            s+="\"";
        }

        return s;
    }
    
        /**
         * Returns "" when neither direction has statistics. A comma separates the in and out parts
         * only when both are present.
         */
        public String statString() {
            String s = "";
            if (instat != null) {
                s+= "in_msgs=" +instat.getTotalMessages();
                s+= ",in_bytes=" +instat.getTotalBytes();

            // A negative message rate leaves out both rate fields, the byte rate included.
            if (instat.getMessageRate() >=0)
                {
                    s+=",rate_in_msgs=" + instat.getMessageRate();
                    s+=",rate_in_bytes=" + instat.getByteRate();
                }
            }

            if (outstat != null) {
                if (instat != null) {
                    s+= ",";
                }
                s+= "out_msgs=" +outstat.getTotalMessages();
                s+= ",out_bytes=" +outstat.getTotalBytes();

                if (outstat.getMessageRate() >=0)
                {
                    s+=",rate_out_msgs=" + outstat.getMessageRate();
                    s+=",rate_out_bytes=" + outstat.getByteRate();
                }
            }
            return s;
    }
}
