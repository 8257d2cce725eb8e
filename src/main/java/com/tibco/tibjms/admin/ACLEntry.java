/*
 * Holds one access-control entry that binds a destination (queue or topic) to a principal (user or
 * group) with a permission set. An entry is built either from the public constructor or from a
 * server reply map. In a reply map, the nested 'dest' and 'principal' maps and a 'perms' long are
 * decoded into the matching subclasses. pack writes the entry back into a flat request map, and
 * toString renders it for display.
 */
package com.tibco.tibjms.admin;

import javax.jms.JMSException;
import javax.jms.MapMessage;

/**
 * class representing an ACL entry.
 *
 */
public class ACLEntry
{
    private DestinationInfo     destination = null;
    private PrincipalInfo       principal   = null;
    private Permissions         permissions = null;

    public ACLEntry(DestinationInfo div, PrincipalInfo piv,
                    Permissions pv)
    {
        destination = div;
        principal = piv;
        permissions = pv;
    }

    protected ACLEntry(MapMessage msg)
        throws JMSException
    {
        MapMessage  dmsg = (MapMessage) msg.getObject("dest");
        // The queue/topic choice comes only from the DEST_PROP_TYPE bit of the nested 'props' int.
        // A set bit selects a queue; a clear bit, or a missing 'props' read as 0, selects a topic,
        // so one of the two branches below always runs.
        int         dt  = (AdminUtils.getInt(dmsg,"props") & DestinationInfo.DEST_PROP_TYPE) != 0
                ? DestinationInfo.QUEUE_TYPE
                : DestinationInfo.TOPIC_TYPE;

        if (dt == DestinationInfo.QUEUE_TYPE)
        {
            destination = new QueueInfo(dmsg);
        }
        else if (dt == DestinationInfo.TOPIC_TYPE)
        {
            destination = new TopicInfo(dmsg);
        }

        // Only the user and group type codes are decoded; any other 'pt' value leaves principal
        // null.
        MapMessage pmsg = (MapMessage) msg.getObject("principal");
        int pt = AdminUtils.getInt(pmsg, "pt");

        if (pt == PrincipalInfo.USER_TYPE)
        {
            principal = new UserInfo(pmsg);
        }
        else if (pt == PrincipalInfo.GROUP_TYPE)
        {
            principal = new GroupInfo(pmsg);
        }

        // A missing or non-numeric 'perms' field reads as 0, giving an empty permission set.
        long perms = AdminUtils.getLong(msg,"perms");

        this.permissions = new Permissions(perms);
    }

    public DestinationInfo getDestination()
    {
        return this.destination;
    }

    public void setDestination(DestinationInfo destination)
    {
        this.destination = destination;
    }

    public PrincipalInfo getPrincipal()
    {
        return this.principal;
    }

    public void setPrincipalName(PrincipalInfo principal)
    {
        this.principal = principal;
    }

    public Permissions getPermissions()
    {
        return this.permissions;
    }

    public void setPermissions(Permissions permissions)
    {
        this.permissions = permissions;
    }

    /**
     * Writes a flat layout: destination name and type, principal name and type, then the
     * permission fields added by Permissions.pack. All three members must be non-null here or a
     * NullPointerException is thrown.
     */
    protected void pack(MapMessage msg)
        throws JMSException
    {
        msg.setString("dn", destination.getName());
        msg.setInt("dt", destination.getType());
        msg.setString("name", principal.getName());
        msg.setInt("pt", principal.getType());
        permissions.pack(msg);
    }
    
    public String toString()
    {
        // A principal or destination that is neither known subclass, including null, is left out
        // of the text rather than causing a failure.
        String p = "ACLEntry[";
        if (principal instanceof UserInfo)
            p += "user=" + principal.getName();
        else if (principal instanceof GroupInfo)
            p += "group=" + principal.getName();
        if (destination instanceof TopicInfo)
            p += ";topic=" + destination.getName();
        else if (destination instanceof QueueInfo)
            p += ";queue=" + destination.getName();
        p += ";permissions=" + permissions;
        p += "]";
        return p;
    }
    
}
