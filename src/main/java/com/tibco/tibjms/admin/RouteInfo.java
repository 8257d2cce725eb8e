package com.tibco.tibjms.admin;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.MapMessage;

/**
 * This class provides complete information about routes (a.k.a. bridges) including
 * static and run-time information.
 */

public class RouteInfo {
	/**
	 * Indicates the type of a zone for multi-hop
	 */
	public static final short ZONE_TYPE_MULTI_HOP = 0;
	/**
	 * Indicates the type of a zone for one-hop
	 */
	public static final short ZONE_TYPE_ONE_HOP 	= 1;

	/**
	 * Indicates the type of a zone is unknown
	 */
	public static final short ZONE_TYPE_UNKNOWN 	= 2;

	/**
	 * Internal multi-hop default zone name
	 */
	public static final String DEFAULT_DAG_ZONE		= "default_mhop_zone";

	private String					name				= null;
	private String					url					= null;
	private String					zoneName			= null;
	private short					zoneType			= ZONE_TYPE_MULTI_HOP;
	private boolean					configured			= false;
	private boolean					connected			= false;
	private long					connid				= 0;
	private boolean					stalled				= false;
	private SSLParams				sslParams			= null;
	private StatData				instat				= null;
	private StatData				outstat				= null;
	private DetailedDestStat[]		details				= null;
	/**
	 * The Orig tables hold the selectors last sent to or received from the server. packRemoves
	 * compares the live tables against them to find topics that were removed.
	 */
	private Hashtable				incomingSelectors	= new Hashtable();
	private Hashtable				outgoingSelectors	= new Hashtable();
	private Hashtable				incomingSelectorsOrig	= new Hashtable();
	private Hashtable				outgoingSelectorsOrig	= new Hashtable();

	/**
	 * Zone defaults to DEFAULT_DAG_ZONE as multi-hop. configured, connected and stalled stay
	 * false, and statistics stay null, because only the message constructor fills them.
	 */
	public RouteInfo(String name, String url, Map sslParams) {
		this.name		= name;
		this.url		= url;
		this.sslParams	= new SSLParams(sslParams);
		this.zoneName	= DEFAULT_DAG_ZONE;
        this.zoneType	= ZONE_TYPE_MULTI_HOP;
	}

	/**
	 * zoneName is stored as given and may be null; toString prints it as "<null>".
	 */
	public RouteInfo(String name, String url, Map sslParams, String zoneName, short zoneType) {
		this.name		= name;
		this.url		= url;
		this.sslParams	= new SSLParams(sslParams);
        this.zoneName	= zoneName;
        this.zoneType	= zoneType;
	}

	/**
	 * Builds the route from a server reply. Each known key is removed from h before SSLParams is built, so
	 * the map handed to SSLParams holds only the leftover entries. SSLParams then keeps the keys
	 * that start with "ssl" or "nssl".
	 */
	protected RouteInfo(MapMessage msg) throws JMSException {
		HashMap h = new HashMap();
		Object o;
		MessengerUtil.messageToMap(msg, h);

		name = (String) h.remove("name");
		url = (String) h.remove("url");
		zoneName = (String) h.remove("zoneName");

		// A field that is absent or of another type keeps its default.
		o = h.remove("zoneType");
		if(o != null && o instanceof Short)
			zoneType = ((Short)o).shortValue();
		o = h.remove("active");
		if(o != null && o instanceof Boolean)
			configured = ((Boolean)o).booleanValue();
		o = h.remove("connid");
		// connected follows from connid: 0 means not connected and any other value means
		// connected. If connid is absent, both stay at their defaults.
		if(o != null && o instanceof Long) {
			connid = ((Long)o).longValue();
			connected = (connid != 0);
		}
		o = h.remove("stalled");
		if(o != null && o instanceof Boolean)
			stalled = ((Boolean)o).booleanValue();

		sslParams = new SSLParams(h);
		// Folds the numbered trusted and issuer entries into lists.
		sslParams.fixParams();

		// The second argument selects the direction: -1 for inbound and 1 for outbound, matching
		// the getters below.
		instat = StatData.fromMsg(msg, -1);
		outstat = StatData.fromMsg(msg, 1);

		MapMessage innerMsg = (MapMessage) msg.getObject("stats");
		if (innerMsg != null)
			details = DetailedDestStat.fromParentMsg(innerMsg, true);

		// selectors arrive as numbered sub-messages sel0, sel1, ... until one is missing
		import_sels:
		for (int i = 0;; i++) {
			MapMessage map = AdminUtils.getMapMsg(msg, "sel"+i);
			// A gap ends the scan. With sel0 and sel2 present, only sel0 is read.
			if (map == null)
				break import_sels;
			String topicName = AdminUtils.getString(map, "topic");
			String selectorString = AdminUtils.getString(map, "sel");
			boolean export = AdminUtils.getBoolean(map, "out");
			RouteSelector selector = new RouteSelector(topicName, selectorString);
			// The same object goes into the live and the Orig table. If a topic repeats, the later
			// entry replaces the earlier one.
			if (export) {
				this.outgoingSelectors.put(topicName, selector);
				this.outgoingSelectorsOrig.put(topicName, selector);
			}
			else {
				this.incomingSelectors.put(topicName, selector);
				this.incomingSelectorsOrig.put(topicName, selector);
			}
		}
	}

	/**
	 * Returns whether the route is configured.
	 *
	 * @return	true if the route is configured, false otherwise
	 */
	public boolean isConfigured() {
		return configured;
	}
	
	/**
	 * Returns whether the route is connected.
	 *
	 * @return	true if the route is connected, false otherwise
	 */
	public boolean isConnected() {
		return connected;
	}

	/**
	 * Returns whether the route is stalled.
	 *
	 * @return	true if the route is stalled, false otherwise
	 */
	public boolean isStalled() {
		return stalled;
	}

	/**
	 * Returns the connection ID, if the route is connected.
	 *
	 * @return	connection ID, 0 if the route is not connected
	 */
	public long getConnectionID() {
		return connid;
	}

	/**
	 * Returns the current route URL.
	 */
	public String getURL() {
		return url;
	}

	/**
	 * Sets the new route URL.
	 * This is used for route update operations.
	 *
	 * @param url route URL
	 */
	public void setURL(String url) {
		this.url = url;
	}

	/**
	 * Returns the current route name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the new route name.
	 * This is used for route update operations.
	 *
	 * @param name route name
	 */
	public void setName(String name) {
		this.name= name;
	}

	/**
	 * Returns the current route SSL parameters.
	 *
	 * @return parameters
	 */
	public Map getParams() {
		return sslParams.getParams();
	}

	/**
	 * Sets new route SSL parameters.
	 * This is used for route update operations.
	 *
	 * @param params parameters
	 */
	public void setSSLParams(Map params) {
		sslParams.setParams(params);
	}

	/**
	 * Returns the current zone name.
	 *
	 * @return zone name
	 */
	public String getZoneName() {
		return zoneName;
	}

	/**
	 * Returns the zone type.
	 *
	 * @return zone type
	 */
	public short getZoneType() {
		return zoneType;
	}

	/**
	 * Get current route inbound statistics.
	 *
	 * @return Inbound traffic statistics, null if none were reported.
	 *
	 * @see com.tibco.tibjms.admin.StatData
	 */
	public StatData getInboundStatistics() {
		return instat;
	}

	/**
	 * Get current route outbound statistics.
	 *
	 * @return Outbound traffic statistics, null if none were reported.
	 *
	 * @see com.tibco.tibjms.admin.StatData
	 */
	public StatData getOutboundStatistics() {
		return outstat;
	}

	/**
	 * Get route statistics for each destination reported by the server.
	 *
	 * @return	Detailed statistics for destinations or null if none were reported
	 *
	 * @see com.tibco.tibjms.admin.DetailedDestStat
	 */
	public DetailedDestStat[] getDetailedStatistics() {
		return details;
	}

	/**
	 * Returns the selectors for each imported topic
	 */
	public RouteSelector[] getIncomingSelectors() {
		// Order follows Hashtable enumeration, not the order of adding.
		RouteSelector[] selArray = new RouteSelector[this.incomingSelectors
				.size()];
		int i = 0;
		Enumeration e = this.incomingSelectors.elements();
		while (e.hasMoreElements()) {
			selArray[i++] = (RouteSelector) e.nextElement();
		}
		return selArray;
	}

	/**
	 * Add an incoming selector. Will override any previous definition.
	 *
	 * @param selector the selector add
	 *
	 * @throws IllegalArgumentException if the selector is null
	 *
	 * @see com.tibco.tibjms.admin.RouteSelector
	 */
	public void addIncomingSelector(RouteSelector selector)
			throws IllegalArgumentException
	{
		if (selector == null)
			throw new IllegalArgumentException("Error adding selector, null selector");
		if (this.incomingSelectors.containsKey(selector.getTopic()))
			this.incomingSelectors.remove(selector.getTopic());
		// Keyed by topic, so a selector with a null topic makes Hashtable.put throw
		// NullPointerException.
		this.incomingSelectors.put(selector.getTopic(), selector);
	}

	/**
	 * Remove an existing incoming selector.
	 *
	 * @param topicName the name of the selector's topic
	 *
	 * @throws TibjmsAdminInvalidNameException if the topic name is null or empty
	 *
	 * @see com.tibco.tibjms.admin.TibjmsAdminInvalidNameException
	 */
	public void removeIncomingSelector(String topicName)
			throws TibjmsAdminInvalidNameException
	{
		if ((topicName == null) || topicName.length() == 0)
			throw new TibjmsAdminInvalidNameException("Error removing selector, invalid topic name");
		// Only the live table changes. The Orig entry stays, so the next packRemoves reports the
		// topic.
		this.incomingSelectors.remove(topicName);
	}

	/**
	 * Replaces any selector for the same topic, leaving one entry per topic as add does.
	 */
	public void updateIncomingSelector(RouteSelector selector)
			throws IllegalArgumentException
	{
		if (selector == null)
			throw new IllegalArgumentException("Error updating selector, null selector");
		this.incomingSelectors.remove(selector.getTopic());
		this.incomingSelectors.put(selector.getTopic(), selector);
	}

	/**
	 * Returns the selectors for each exported topic
	 */
	public RouteSelector[] getOutgoingSelectors() {
		RouteSelector[] selArray = new RouteSelector[this.outgoingSelectors
				.size()];
		int i = 0;
		Enumeration e = this.outgoingSelectors.elements();
		while (e.hasMoreElements()) {
			selArray[i++] = (RouteSelector) e.nextElement();
		}
		return selArray;
	}

	/**
	 * Add an outgoing selector. Will override any previous definition.
	 *
	 * @param selector the selector add
	 *
	 * @throws IllegalArgumentException if the selector is null
	 *
	 * @see com.tibco.tibjms.admin.RouteSelector
	 */
	public void addOutgoingSelector(RouteSelector selector)
			throws IllegalArgumentException
	{
		if (selector == null)
			throw new IllegalArgumentException("Error adding selector, null selector");
		if (this.outgoingSelectors.containsKey(selector.getTopic()))
			this.outgoingSelectors.remove(selector.getTopic());
		this.outgoingSelectors.put(selector.getTopic(), selector);
	}

	/**
	 * Remove an existing outgoing selector.
	 *
	 * @param topicName the name of the selector's topic
	 *
	 * @throws TibjmsAdminInvalidNameException if the topic name is null or empty
	 *
	 * @see com.tibco.tibjms.admin.TibjmsAdminInvalidNameException
	 */
	public void removeOutgoingSelector(String topicName)
			throws TibjmsAdminInvalidNameException
	{
		if ((topicName == null) || topicName.length() == 0)
			throw new TibjmsAdminInvalidNameException("Error removing selector, invalid topic name");
		this.outgoingSelectors.remove(topicName);
	}

	public void updateOutgoingSelector(RouteSelector selector)
			throws IllegalArgumentException
	{
		if (selector == null)
			throw new IllegalArgumentException("Error updating selector, null selector");
		this.outgoingSelectors.remove(selector.getTopic());
		this.outgoingSelectors.put(selector.getTopic(), selector);
	}

	/**
	 * Each selector is written under its topic with a direction prefix, e.g. topic "a.b" imported
	 * becomes key "IMPT:a.b". Removed topics are not written here; packRemoves sends those.
	 */
	protected void pack(MapMessage msg) throws JMSException {
		msg.setString("name", getName());
		msg.setString("url", getURL());

		sslParams.pack(msg);
		msg.setString("zoneName", getZoneName());
		msg.setShort("zoneType", getZoneType());
		Enumeration e = this.incomingSelectors.elements();
        while (e.hasMoreElements()) {
			RouteSelector sel = (RouteSelector)e.nextElement();
            msg.setString("IMPT:"+sel.getTopic(), sel.getSelector());
        }
		e = this.outgoingSelectors.elements();
        while (e.hasMoreElements()) {
			RouteSelector sel = (RouteSelector)e.nextElement();
            msg.setString("EXPT:"+sel.getTopic(), sel.getSelector());
        }
	}

	/**
	 * Writes only topics present in Orig but gone from the live table, then makes the live table
	 * the new snapshot. Example: Orig {A,B} and live {B,C} write "IMPT:A", and the snapshot
	 * becomes {B,C}. A second call right after writes no selectors.
	 */
	protected void packRemoves(MapMessage msg) throws JMSException {
		msg.setString("name", getName());
		Enumeration e = this.incomingSelectorsOrig.elements();
		while (e.hasMoreElements()) {
			RouteSelector selector = (RouteSelector) e.nextElement();
			if (!this.incomingSelectors.containsKey(selector.getTopic()))
				msg.setString("IMPT:" + selector.getTopic(), selector.getSelector());
		}
		e = this.outgoingSelectorsOrig.elements();
		while (e.hasMoreElements()) {
			RouteSelector selector = (RouteSelector) e.nextElement();
			if (!this.outgoingSelectors.containsKey(selector.getTopic()))
				msg.setString("EXPT:" + selector.getTopic(), selector.getSelector());
		}
		// Hashtable.clone is shallow, so snapshot and live table share RouteSelector objects, and
		// setSelector changes both.
		this.incomingSelectorsOrig = (Hashtable) this.incomingSelectors.clone();
		this.outgoingSelectorsOrig = (Hashtable) this.outgoingSelectors.clone();
	}

	public String toString() {
		String s = "Route["
			+ "name="+getName();

		s += ",url="+getURL();

		s += ",zone="+(getZoneName()==null?"<null>":getZoneName());
		// Any zoneType other than 0 or 1 prints as "unknown".
		s += ",zoneType="+(getZoneType()==ZONE_TYPE_MULTI_HOP?"multi-hop":(getZoneType()==ZONE_TYPE_ONE_HOP?"1-hop":"unknown"));

		s += ",configured="+isConfigured();
		s += ",connected="+isConnected();

		if (this.incomingSelectors.size() > 0) {
			s += ",incomingSelectors={";
			boolean first = true;
			Enumeration e = this.incomingSelectors.elements();
			while (e.hasMoreElements()) {
				if (first)
					first = false;
				else
					s += ",";
				s += e.nextElement().toString();
			}
			s += "}";
		}
		if (this.outgoingSelectors.size() > 0) {
			s += ",outgoingSelectors={";
			boolean first = true;
			Enumeration e = this.outgoingSelectors.elements();
			while (e.hasMoreElements()) {
				if (first)
					first = false;
				else
					s += ",";
				s += e.nextElement().toString();
			}
			s += "}";
		}

		String params = sslParams.toString();
        // SSL parameters are appended only when at least one is present.
        if(params != null && params.length()>0)
        	s += ","+params;
        s += "]";
		return s;
	}

	/**
	 * Returns "" when neither statistic was reported. The comma is added only when both parts are
	 * present.
	 */
	public String statString() {
		StatData sdata;
		String s = "";

		if (instat != null) {
			sdata = getInboundStatistics();
			s += "in_msgs="+sdata.getTotalMessages();
			s += ",in_bytes="+sdata.getTotalBytes();
			// A negative rate leaves out both rate fields.
			if (sdata.getMessageRate() >= 0) {
				s += ",rate_in_msgs="+sdata.getMessageRate();
				s += ",rate_in_bytes="+sdata.getByteRate();
			}
		}
		if (outstat != null) {
			sdata = getOutboundStatistics();
			if (instat != null)
				s += ",";
			s += "out_msgs="+sdata.getTotalMessages();
			s += ",out_bytes="+sdata.getTotalBytes();
			if (sdata.getMessageRate() >= 0) {
				s += ",rate_out_msgs="+sdata.getMessageRate();
				s += ",rate_out_bytes="+sdata.getByteRate();
			}
		}
		return s;
	}
}
