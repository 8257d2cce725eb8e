package com.tibco.security;

import com.tibco.security.impl.SecurityVendor;

import java.io.IOException;
import java.io.InputStream;
import java.security.PrivateKey;

/**
 * <p>Factory class for generating {@link PK} objects.<br><br>
 *
 *
 */

public final class PKFactory {

    /*
     *  Reference to the vendor used to allocate keys
     */
    private static SecurityVendor vendor = null;

    /**
     * <p>Creates <code>PK</code> instances - this allocates
     * a new empty <code>PK</code> instance</p>
     * <p>Its a good idea to always call dispose() on your PK
     * when you are done using it.</p>
     *
     * @throws AXSecurityException if there is a problem creating the PK
     *
     * @return a <code>PK</code> instance
     */
    public synchronized static PK createPK() throws AXSecurityException {
        // Returned empty; the caller must initialize it before use and should dispose it when
        // done.
        initVendor();
        return vendor.allocatePK();
    }


    /**
     * <p>Creates <code>PK</code> instances - this initializes
     * the <code>PK</code> instance with a private key</p>
     * <p>Its a good idea to always call dispose() on your PK
     * when you are done using it.</p>
     *
     * @param privateKey the private key to set for the PK
     *
     * @throws AXSecurityException if there is a problem creating the PK
     *
     * @return a <code>PK</code> instance
     */
    public synchronized static PK createPK(PrivateKey privateKey)
        throws AXSecurityException {

        initVendor();
        PK pk = vendor.allocatePK();

        // The vendor allocates the instance first and the key is set afterwards; an exception from
        // init propagates to the caller.
        pk.init(privateKey);
        return pk;
    }


    /**
     * <p>Creates <code>PK</code> instances from a
     * vendor specific PK instance.</p>
     * <p>Its a good idea to always call dispose() on your PK
     * when you are done using it.</p>
     *
     * @param pk the vendor specific representation of the private key
     *
     * @throws AXSecurityException if there is a problem creating the PK
     *
     * @return a <code>PK</code> instance
     */
    public synchronized static PK createPK(Object pk)
        throws AXSecurityException {
            
        initVendor();
        PK newPK = vendor.allocatePK();
        
        // pk is a vendor-specific object and is handed over as is, so the accepted types depend on
        // the vendor.
        newPK.init(pk);
        
        return newPK;
    }


    /**
     * <p>Creates an empty <code>ShroudedPK</code> instance.
     * Its a good idea to always call dispose() on your ShroudedPK
     * when you are done using it.</p>
     *
     * @throws AXSecurityException if there is a problem creating
     *                             the empty <code>ShroudedPK</code>
     *
     * @return a <code>ShroudedPK</code> instance
     */
    public synchronized static ShroudedPK createShroudedPK()
        throws AXSecurityException {

        initVendor();
        // An empty instance; one of the ShroudedPK init forms must be called before use.
        return vendor.allocateShroudedPK();
    }


    /**
     * <p>Creates <code>ShroudedPK</code> instances from a
     * private key and a password.
     * Its a good idea to always call dispose() on your ShroudedPK
     * when you are done using it.
     * </p>
     *
     * @param privateKey the private key to set for the PK
     * @param password   the password protecting the key
     * @param flags shrouding flags
     * @throws AXSecurityException if there is a problem creating
     *                                   the shrouded PK
     *
     * @return a <code>ShroudedPK</code> instance
     */
    public synchronized static ShroudedPK createShroudedPK(PK privateKey,
                                                           char[] password,
                                                           int flags)
        throws AXSecurityException {
            
        initVendor();
        ShroudedPK shroudedPk = vendor.allocateShroudedPK();
        
        // flags go to the vendor's ShroudedPK unchanged.
        shroudedPk.init(privateKey, password, flags);
        
        return shroudedPk;
    }


    /**
     * <p>Creates a <code>ShroudedPK</code> instance from a
     * vendor-specific PK.</p>
     * <p>Its a good idea to always call dispose() on your ShroudedPK
     * when you are done using it.</p>
     *
     * @param vendorPK the vendor-specific private key representation
     *
     * @throws AXSecurityException if there is a problem creating
     *                             the <code>ShroudedPK</code>
     *
     * @return the newly created instance
     */
    public synchronized static ShroudedPK createShroudedPK(Object vendorPK)
        throws AXSecurityException {

        initVendor();
        ShroudedPK shroudedPk = vendor.allocateShroudedPK();
        
        shroudedPk.init(vendorPK);
        
        return shroudedPk;
    }


    /**
     * <p>Creates <code>ShroudedPK</code> instances from the given
     * input stream.</p>
     * <p>Its a good idea to always call dispose() on your ShroudedPK
     * when you are done using it.</p>
     *
     * @param in the input stream
     *
     * @throws IOException if there is a problem reading from the
     *                     input stream
     * @throws AXSecurityException if there is a problem creating the
     *                             <code>ShroudedPK</code>
     *
     * @return a <code>ShroudedPK</code> instance
     */
    public synchronized static ShroudedPK createShroudedPK(InputStream in)
        throws IOException, AXSecurityException {
            
        initVendor();
        ShroudedPK shroudedPk = vendor.allocateShroudedPK();
        
        // The stream is read by ShroudedPK.init and is not closed here.
        shroudedPk.init(in);
        
        return shroudedPk;
    }
   
    /**
     * This class holds its own cached vendor, separate from IdentityFactory's, although both take
     * the first SecurityVendor.getInstance() result. It is called only from synchronized methods,
     * which guard the field.
     */
    private static void initVendor() {
        if (vendor == null) {
            vendor = SecurityVendor.getInstance();
        }
    }
}
