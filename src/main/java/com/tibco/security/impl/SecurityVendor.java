package com.tibco.security.impl;

import com.tibco.security.AXSecurityException;
import com.tibco.security.CSR;
import com.tibco.security.Cert;
import com.tibco.security.Identity;
import com.tibco.security.PK;
import com.tibco.security.ShroudedPK;
import com.tibco.security.TrustedCerts;
import com.tibco.security.X509Verifier;

import java.lang.reflect.Constructor;
import java.security.SecureRandom;

/**
 * The SecurityVendor contains globally-set information about how to
 * use the underlying crypto layer.  Some things you can change are:
 *
 * <OL>
 * <LI> the crypto provider, i.e. IAIK, RSA, etc.
 * <LI> the algorithm and cipher mode of the symmetric algorithm
 *      that you use to encrypt sensitive data, i.e. the PK storage
 *      key.
 * </OL>
 *
 */

public abstract class SecurityVendor
{
    /**
     * @exclude
     */
    protected static SecurityVendor singleton = null;

    /**
     * The Security vendor is queried as to the provider that should be used
     * for key management.
     */
    public static final int KEY_MANAGEMENT = 0;

    /**
     * The Security vendor is queried as to the provider that should be used
     * for symmetric encryption.
     */
    public static final int SYMMETRIC_ENCRYPTION = 1;

    /**
     * The Security vendor is queried for the provider that should be used
     * for certificate management.
     */
    public static final int CERTIFICATE_MANAGEMENT = 2;

    /**
     * Initialize the security subsystem with the security vendor specified in
     * the vendor parameter.
     * <p>
     * @param vendor      the name of the security vendor
     * @param srand       a pointer to an instance of a SecureRandom class, or null
     *                    to use the default SecureRandom for your system.
     */
    public static void init(String vendor, SecureRandom srand) throws AXSecurityException
    {
        if (vendor == null)
        {
            throw new AXSecurityException("null vendor specified in init()");
        }

        try
        {
            Class c = Class.forName("com.tibco.security.impl."+vendor+".SecurityVendorImpl");
            if (srand != null)
            {
              Object[] args = new Object[1];
              args[0] = srand;
              Constructor[] cons = c.getConstructors();
              Class[] params = null;
              int i;
              for (i = 0; i < cons.length; i++)
              {
                params = cons[i].getParameterTypes();
                if (params.length == 1)
                {
                  if (params[0].isInstance(srand))
                  {
                    singleton = (SecurityVendor)cons[i].newInstance(args);
                    break;
                  }
                }
              }
              if (i == cons.length || singleton == null)
              {
                throw new AXSecurityException("No suitable constructor found that takes a SecureRandom as an argument in init()");
              }
            }
            else
            {
              singleton = (SecurityVendor)c.newInstance();
            }
        }
        catch (Exception e)
        {
            throw new AXSecurityException("Cannot initialize security vendor "+vendor+": "+e.getMessage());
        }
    }

    /**
      * Returns the SecureRandom this vendor object uses.
      */
    public abstract SecureRandom getSecureRandom();

    /**
     * Get the name of the JCE Provider to use with the JCE.
     */
    public abstract String getJCEProvider(int providerType);

    /**
     * Get the SecurityVendor object for generating secure objects.
     *
     * @return  the security vendor
     */
    public static SecurityVendor getInstance()
    {
        return singleton;
    }


    // to add your own implementation, change the following methods to return
    // instances of classes you've created.

    /**
     * @exclude
     */
    public abstract Identity          allocateIdentity()    throws AXSecurityException;

    /**
     * @exclude
     */
    public abstract Cert              allocateCert()        throws AXSecurityException;

    /**
     * @exclude
     */
    public abstract PK                allocatePK()          throws AXSecurityException;

    /**
     * @exclude
     */
    public abstract ShroudedPK        allocateShroudedPK()  throws AXSecurityException;

    /**
     * @exclude
     */
    public abstract TrustedCerts      allocateTrustedCerts()    throws AXSecurityException;

    /**
     * @exclude
     */
    public abstract X509Verifier      getX509Verifier()     throws AXSecurityException;

    /**
     * @exclude
     */
    public abstract CSR               allocateCSR()         throws AXSecurityException;

    /**
     * Inputs a DER-encoded object and returns a PEM-formatted BASE64 object.
     *
     * @param data   A byte array representing the object you want encoded, in DER
     * @param header The line written before the BASE64 text, e.g. "-----BEGIN CERTIFICATE-----"
     * @param footer The line written after the BASE64 text, e.g. "-----END CERTIFICATE-----"
     */
    public abstract byte[] derToPem(byte[] data, String header, String footer) throws AXSecurityException;

}
