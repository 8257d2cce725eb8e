package com.tibco.tibjms.admin;

/**
 * This class defines the message selector associated with imported/exported
 * topics for bridging
 */
public class RouteSelector {
    private String topic = null;
    private String selector = null;

    /**
     * Topic has no setter, so a selector keeps the key RouteInfo stored it under; only the
     * expression can change.
     */
    public RouteSelector(String topic, String selector)
    {
		this.topic = topic;
		this.selector = selector;
    }

	/**
	 * Returns the selector's topic
	 */
	public String getTopic()
	{
		return this.topic;
	}

	/**
	 * Returns the selector's selector expression
	 */
	public String getSelector()
	{
		return this.selector;
	}

	/**
	 * Update the selector expression
	 * 
	 * @param selector
	 * 			The new selector expression
	 */
	public void setSelector(String selector)
	{
		this.selector = selector;
	}

    public String toString()
    {
		String s = "RouteSelector["
			+ "topic="+this.getTopic();

		s += ",selector=\""+this.getSelector()+"\"";

		s += "]";
		return s;
    }
};
