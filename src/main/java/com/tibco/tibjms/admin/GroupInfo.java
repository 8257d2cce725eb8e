/*
 * Describes a user group. The name, description and external handling come from PrincipalInfo, and
 * this class adds the member list and reports GROUP_TYPE as its kind.
 */
package com.tibco.tibjms.admin;

import javax.jms.JMSException;
import javax.jms.MapMessage;

public class GroupInfo extends PrincipalInfo
{
    private UserInfo[] users;

    public GroupInfo(String name, String desc)
    {
        super(name, desc);
        // Locally built groups start with an empty member array rather than null, so the toString
        // loop runs zero times and prints "users=; ".
        users = new UserInfo[0];
    }

    public GroupInfo(String name)
    {
        super(name, null);
        users = new UserInfo[0];
    }

    protected GroupInfo(MapMessage msg)
        throws JMSException
    {
        super(msg);
        users = TibjmsAdmin.unpackUsers(msg);
    }

    protected int getType()
    {
        return GROUP_TYPE;
    }

    /** Get a list of all users who are members of the group */
    public UserInfo[] getUsers()
    {
        return users;
    }

    public String toString()
    {
        String str;

        str  = "GroupInfo {";
        str +=  super.toString();
        str += "users=";
        for (int i = 0; i < users.length; i++)
        {
            str += "[" + users[i] + "]";
        }
        str += "; ";
        str += "}";
        return str;
    }
}
