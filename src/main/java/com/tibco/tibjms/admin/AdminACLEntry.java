/*
 * Holds an administration ACL entry, pairing a user or group principal with server-wide
 * administration permissions. Unlike destination ACLs, these permissions carry both a granted and
 * a prohibited bit mask. An entry is built directly or from a server reply map that has a nested
 * 'principal' map and optional 'perms' and 'nperms' longs. pack writes the principal name, type
 * and permission fields into a request map.
 */
package com.tibco.tibjms.admin;

import javax.jms.JMSException;
import javax.jms.MapMessage;

/**
 *
 * class representing a server administration ACL entry.
 *
 */
public class AdminACLEntry
{
    private PrincipalInfo           principal   = null;
    private AdminPermissions        permissions = null;

    // --------------------------------------------------------------------
    // AdminACLEntry implementation
    // --------------------------------------------------------------------

    /**
     * Constructor
     * @param piv - principal
     * @param pv - permissions
     */
    public AdminACLEntry(PrincipalInfo piv,
                         AdminPermissions pv)
    {
        principal = piv;
        permissions = pv;
    }

    // --------------------------------------------------------------------
    // protected methods
    // --------------------------------------------------------------------

    /**
     * protected constructor
     */

    protected AdminACLEntry(MapMessage msg)
        throws JMSException
    {
        MapMessage pmsg = (MapMessage) msg.getObject("principal");
        // This reads directly with MapMessage.getInt rather than through AdminUtils. A missing or
        // unconvertible 'pt' therefore surfaces as an exception from the JMS provider instead of
        // defaulting to 0.
        int pt = pmsg.getInt("pt");

        // Any type code other than user or group leaves principal null; toString tolerates that,
        // but pack does not.
        if (pt == PrincipalInfo.USER_TYPE)
        {
            principal = new UserInfo(pmsg);
        }
        else if (pt == PrincipalInfo.GROUP_TYPE)
        {
            principal = new GroupInfo(pmsg);
        }

        long perms = 0;
        long nperms = 0;
        
        // missing perms or nperms mean empty permissions
        if (msg.itemExists("perms")) perms = msg.getLong("perms");
        // Both masks default to 0, so an entry with neither field yields an AdminPermissions whose
        // isEmpty returns true.
        if (msg.itemExists("nperms")) nperms = msg.getLong("nperms");

        this.permissions = new AdminPermissions(perms,nperms);
    }

    /**
     * Retrieve the principal
     * @return the principal
     */
    public PrincipalInfo getPrincipal()
    {
        return this.principal;
    }

    /**
     * Set the principal
     * @param principal
     */
    public void setPrincipal(PrincipalInfo principal)
    {
        this.principal = principal;
    }

    /**
     * Retrieve the permissions
     * @return the permissions
     */
    public AdminPermissions getPermissions()
    {
        return this.permissions;
    }

    /**
     * Set the permissions
     * @param permissions
     */
    public void setPermissions(AdminPermissions permissions)
    {
        this.permissions = permissions;
    }

    /**
     * Return a text representation
     */
    public String toString()
    {
        String p = "AdminACLEntry[";

        // The output looks like AdminACLEntry[user=ops; permissions=view-user,change-user; ].
        if (principal instanceof UserInfo)
            p += "user=" + principal.getName() + "; ";
        else if (principal instanceof GroupInfo)
            p += "group=" + principal.getName() + "; ";

        p += "permissions=" + permissions + "; ";
        p += "]";
        return p;
    }

    protected void pack(MapMessage msg)
        throws JMSException
    {
        // Requires principal and permissions to be set; AdminPermissions.pack adds its fields to
        // the same map.
        msg.setString("name", principal.getName());
        msg.setInt("pt", principal.getType());
        permissions.pack(msg);
    }
    
}
