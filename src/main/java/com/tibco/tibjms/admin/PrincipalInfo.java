/*
 * Common part of users and groups: a name, a description and an external flag. An instance is
 * built either locally, where it is never external, or from an admin reply, and pack writes it
 * back into a message. Subclasses implement getType to report which kind they are.
 */
package com.tibco.tibjms.admin;

import javax.jms.JMSException;
import javax.jms.MapMessage;

/** 
 * This is a base class for UserInfo/GroupInfo
 *
 */
public abstract class PrincipalInfo
{
    protected final static int USER_TYPE = 3;
    protected final static int GROUP_TYPE = 4;

    private String name;
    private String  description;
    private boolean external;


    protected PrincipalInfo(String name, String desc)
    {
        this.name = name;
        this.description = desc;
	this.external = false;
    }

    protected PrincipalInfo(MapMessage msg)
        throws JMSException
    {
        name = msg.getString("name");
        description = msg.getString("desc");
	external = AdminUtils.getBoolean(msg, "ext");
    }

    /**
     * Get the user/group name
     **/
    public String getName()
    {
        return name;
    }

    /** 
     * Get the user/group description
     **/
    public String getDescription()
    {
	return description;
    }

    /**
     * Set the user/group description
     **/
    public void setDescription(String description)
	throws TibjmsAdminException
    {
	// The description of a principal marked external cannot be changed here; the field is left as
	// it was and an exception is thrown.
	if (external) 
	    throw new TibjmsAdminException("Error setting description, user or group is external");

	this.description = description;
    }

    /** 
     * Returns true if this user/group information was retrieved from
     * an external source, false otherwise.
     **/
    public boolean isExternal()
    {
        return external;
    }

    protected abstract int getType();

    protected void pack(MapMessage msg)
        throws JMSException
    {
        msg.setString("name", getName());
	// A null description is sent as "" so the "desc" key is always written.
	if (getDescription() != null)
	    msg.setString("desc", getDescription());
	else
	    msg.setString("desc", "");
    }

    public String toString()
    {
        String str;

	str = "";
	// Any subclass other than UserInfo is labelled "Group". For example, a group "g" with no
	// description prints as "Group[name=g,description=null]".
	if (this instanceof UserInfo) {
	    str += "User";
	} else {
	    str += "Group";
	}

	str += "[";
        str += "name=" + getName();
	str += ",description=" + getDescription();
	if (external)
	    str += ",external";

        str += "]";

	return str;
    }
}
