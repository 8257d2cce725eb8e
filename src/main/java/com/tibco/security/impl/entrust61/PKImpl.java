/*
 * Wraps a JCA PrivateKey so it can be passed around as a PK; both getters return the same stored
 * key, which stays null until init is called.
 */
package com.tibco.security.impl.entrust61;

import com.tibco.security.AXSecurityException;
import com.tibco.security.PK;

import java.security.PrivateKey;

public class PKImpl implements PK
{
    // data members

    PrivateKey mKey = null;

    // ---------------------------------------------------------------------
    // class methods
    // ---------------------------------------------------------------------

    public void init(PrivateKey key)
        throws AXSecurityException
    {
        mKey = key;
    }

    // ---------------------------------------------------------------------

    public void init(Object key)
        throws AXSecurityException
    {
        // Only PrivateKey objects are accepted; anything else is rejected with its class name in
        // the message.
        if (key instanceof PrivateKey)
            init((PrivateKey) key);
        else
            throw new AXSecurityException("Unsupported object type: "
                                          + key.getClass().getName());
    }

    // ---------------------------------------------------------------------

    public PrivateKey getPrivateKey()
        throws AXSecurityException
    {
        return mKey;
    }

    // ---------------------------------------------------------------------

    public Object getContents()
        throws AXSecurityException
    {
        return mKey;
    }
}
