/*
 * Models administration rights as two 64-bit masks, one of granted bits and one of prohibited
 * bits, with one constant per right. Callers test or change single bits, or OR-ed groups of bits,
 * through the has/set methods. pack writes the granted mask to a request map. toString turns each
 * set bit into its text name through a lookup chain, listing 'all' and 'view-all' first and
 * prefixing prohibited names with '-'.
 */
package com.tibco.tibjms.admin;

import javax.jms.JMSException;
import javax.jms.MapMessage;

/**
 *
 * class representing EMS administration permissions.
 *
 */
public class AdminPermissions {

    // --------------------------------------------------------------------
    // Permission constants
    // --------------------------------------------------------------------

    // Factory
    private static final long _64BIT_ONE_ = 1;
    /**
     * Each constant is a single bit of a long, built by shifting a long 1, so positions above 31
     * are reachable, which an int shift would not allow. Bit 15, bits 28 to 54, and bits 59, 60
     * and 63 have no constant.
     */
    public final static long   VIEW_FACTORY             = (_64BIT_ONE_ <<  0);
    public final static long   CHANGE_FACTORY           = (_64BIT_ONE_ <<  1);

    // Route
    public final static long   VIEW_ROUTE               = (_64BIT_ONE_ <<  2);
    public final static long   CHANGE_ROUTE             = (_64BIT_ONE_ <<  3);

    // Connection
    public final static long   VIEW_CONNECTION          = (_64BIT_ONE_ <<  4);
    public final static long   CHANGE_CONNECTION        = (_64BIT_ONE_ <<  5);

    // Durable
    public final static long   VIEW_DURABLE             = (_64BIT_ONE_ <<  6);
    public final static long   CHANGE_DURABLE           = (_64BIT_ONE_ <<  7);
    public final static long   PURGE_DURABLE            = (_64BIT_ONE_ <<  8);

    // User
    public final static long   VIEW_USER                = (_64BIT_ONE_ <<  9);
    public final static long   CHANGE_USER              = (_64BIT_ONE_ << 10);

    // Group
    public final static long   VIEW_GROUP               = (_64BIT_ONE_ << 11);
    public final static long   CHANGE_GROUP             = (_64BIT_ONE_ << 12);

    // Destination ACL
    public final static long   VIEW_ACL                 = (_64BIT_ONE_ << 13);
    public final static long   CHANGE_ACL               = (_64BIT_ONE_ << 14);

    // Generic Destination
    public final static long   VIEW_DESTINATION         = (_64BIT_ONE_ << 16);
    public final static long   CREATE_DESTINATION       = (_64BIT_ONE_ << 17);
    public final static long   DELETE_DESTINATION       = (_64BIT_ONE_ << 18);
    public final static long   MODIFY_DESTINATION       = (_64BIT_ONE_ << 19);
    public final static long   PURGE_DESTINATION        = (_64BIT_ONE_ << 20);
    public final static long   VIEW_MESSAGE             = (_64BIT_ONE_ << 21);
    public final static long   CHANGE_MESSAGE           = (_64BIT_ONE_ << 22);

    // Server
    public final static long   VIEW_SERVER              = (_64BIT_ONE_ << 23);
    public final static long   CHANGE_SERVER            = (_64BIT_ONE_ << 24);
    public final static long   SHUTDOWN_SERVER          = (_64BIT_ONE_ << 25);

    // User/Group/Admin ACL
    public final static long   VIEW_ADMIN_ACL           = (_64BIT_ONE_ << 26);
    public final static long   CHANGE_ADMIN_ACL         = (_64BIT_ONE_ << 27);

    // Protections
    public final static long   PROTECT1                 = (_64BIT_ONE_ << 55);
    public final static long   PROTECT2                 = (_64BIT_ONE_ << 56);
    public final static long   PROTECT3                 = (_64BIT_ONE_ << 57);
    public final static long   PROTECT4                 = (_64BIT_ONE_ << 58);

    // All Views
    public final static long   VIEW_ALL                 = (_64BIT_ONE_ << 61);
    public final static long   ALL                      = (_64BIT_ONE_ << 62);

    // --------------------------------------------------------------------
    // other constants
    // --------------------------------------------------------------------

    /**
     * get the permission name according to a perm
     * @param perm one and only one permission bit
     */
    private String _getName(long perm)
    {
        // Factory
        if (perm == VIEW_FACTORY             ) return "view-factory";
        if (perm == CHANGE_FACTORY           ) return "change-factory";

        // Route
        if (perm == VIEW_ROUTE               ) return "view-route";
        if (perm == CHANGE_ROUTE             ) return "change-route";

        // Connection
        if (perm == VIEW_CONNECTION          ) return "view-connection";
        if (perm == CHANGE_CONNECTION        ) return "change-connection";

        // Durable
        if (perm == VIEW_DURABLE             ) return "view-durable";
        if (perm == CHANGE_DURABLE           ) return "change-durable";
        if (perm == PURGE_DURABLE            ) return "purge-durable";

        // User
        if (perm == VIEW_USER                ) return "view-user";
        if (perm == CHANGE_USER              ) return "change-user";

        // Group
        if (perm == VIEW_GROUP               ) return "view-group";
        if (perm == CHANGE_GROUP             ) return "change-group";

        // Destination ACL
        if (perm == VIEW_ACL                 ) return "view-acl";
        if (perm == CHANGE_ACL               ) return "change-acl";

        // Generic Destination
        if (perm == VIEW_DESTINATION         ) return "view-destination";
        if (perm == CREATE_DESTINATION       ) return "create-destination";
        if (perm == DELETE_DESTINATION       ) return "delete-destination";
        if (perm == MODIFY_DESTINATION       ) return "modify-destination";
        if (perm == PURGE_DESTINATION        ) return "purge-destination";
        if (perm == VIEW_MESSAGE             ) return "view-message";
        if (perm == CHANGE_MESSAGE           ) return "change-message";

        // Server
        if (perm == VIEW_SERVER              ) return "view-server";
        if (perm == CHANGE_SERVER            ) return "change-server";
        // The server shutdown bit is named 'shutdown', not 'shutdown-server'.
        if (perm == SHUTDOWN_SERVER          ) return "shutdown";

        // User/Group/Admin ACL
        if (perm == VIEW_ADMIN_ACL           ) return "view-admin-acl";
        if (perm == CHANGE_ADMIN_ACL         ) return "change-admin-acl";

        // Protections
        if (perm == PROTECT1                 ) return "protect1";
        if (perm == PROTECT2                 ) return "protect2";
        if (perm == PROTECT3                 ) return "protect3";
        if (perm == PROTECT4                 ) return "protect4";

        // All Views
        if (perm == VIEW_ALL                 ) return "view-all";
        if (perm == ALL                      ) return "all";
        // This is reached for bit 15, bits 28 to 54, bits 59, 60 and 63, zero, and any value with
        // more than one bit set. Callers must pass a single bit and treat null as meaning no name.
        return null;
    }

    // granted permissions
    long perms = 0;

    // prohibited permissions
    long nperms = 0;
    
    // --------------------------------------------------------------------
    // AdminPermissions implementation
    // --------------------------------------------------------------------

    /**
     * Constructor
     */
    public AdminPermissions()
    {
    }

    /**
     * Constructor
     * @param p a long that will map to the permissions
     */
    public AdminPermissions(long p)
    {
        // Prohibitions stay 0 with this constructor.
        this.perms = p;
    }

    /**
     * Constructor
     * @param p a long that will map to the permissions
     * @param np a long that will map to the prohibitions
     */
    public AdminPermissions(long p, long np)
    {
        this.perms = p;
        this.nperms = np;
    }
    
    /**
     * check for empty permissions
     */
    public boolean isEmpty()
    {
        // Both masks must be zero; a set that holds only prohibitions is not empty.
        return perms==0 && nperms==0;
    }
    
    /**
     * check for positive permission
     */
    public boolean hasPositivePermission(long p)
    {
        // Every bit of p must be set, so for an OR of several constants this is an all-of test.
        // For example, perms holding only VIEW_USER fails for VIEW_USER|CHANGE_USER. Passing 0
        // always returns true.
        return (perms & (p)) == (p);
    }

    public void setPermission(long p,boolean value)
    {
        // Sets or clears all bits of p in the granted mask only; the prohibited mask is not
        // touched here.
        if (value)
            perms |= p;
        else
            perms &= ~p;
    }

    /**
     * check for negative permission
     */
    public boolean hasNegativePermission(long p)
    {
        // Applies the same all-of rule as hasPositivePermission, but to the prohibited mask.
        return (nperms & (p)) == (p);
    }

    protected void pack(MapMessage msg)
        throws JMSException
    {
        // Writes the granted mask under the 'perms' key, which is the key AdminACLEntry reads
        // back.
        msg.setLong("perms", this.perms);
    }

    /**
     * append the name of a perm bit to a string if the bit is set
     */
    private String _append(String s,boolean prohibited,long bits,long perm)
    {
        // perm is expected to be one bit. A bit that is clear in the mask, or a bit that has no
        // name, leaves the string unchanged, so unnamed bits never appear in the text.
        if ((bits & perm) == 0L) return s;
        
        String name = _getName(perm);
        if (name == null) return s;
        // A comma goes before every name except the first; for example '' becomes 'all', then
        // 'all,view-user'.
        if (s.length() > 0)
            s += ",";
        if (prohibited)
            s += "-";
        s += name;
        return s;
    }
    
    public String toString()
    {
        // "all" and "view-all" come first
    	String s = "";
        
        // ALL and VIEW_ALL are emitted first and are skipped in the granted sweep below, so each
        // appears only once.
        s = _append(s,false,perms,ALL);
        s = _append(s,false,perms,VIEW_ALL);
        
        // x counts the 64 positions while i carries the single bit through them, and x alone
        // bounds the loop. For perms = VIEW_ALL|VIEW_USER the result is 'view-all,view-user'.
        for (long i = 1L, x = 0; x < 64; x++, i <<= 1)
            if (i != ALL && i != VIEW_ALL)
                s = _append(s,false,perms,i);
        // Prohibited names follow with a leading '-'; for example, nperms = SHUTDOWN_SERVER
        // appends '-shutdown', and ALL and VIEW_ALL are not moved to the front here.
        for (long i = 1L, x = 0; x < 64; x++, i <<= 1)
            s = _append(s,true,nperms,i);
            
        return s;
    }

}
