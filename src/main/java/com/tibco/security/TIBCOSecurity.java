package com.tibco.security;

import com.tibco.security.impl.CryptoVendor;
import com.tibco.security.impl.SecurityVendor;
import com.tibco.security.smime.impl.SMIMESupport;
import com.tibco.security.ssl.SSLFactory;

import java.security.SecureRandom;

/**
 * <p>This class is the main point of initialization for
 * the TIBCO Security Library.</p>
 *
 *
 */
public final class TIBCOSecurity {

    private static final int MAJOR_VERSION              = 2;
    private static final int MINOR_VERSION              = 5;
    private static final int PATCH_LEVEL              = 2;

    /**
     * Built once at class load from the three constants, giving "2.5.2".
     */
    private static final String versionString =
        MAJOR_VERSION + "." +
        MINOR_VERSION + "." +
        PATCH_LEVEL;

    private static final int SSL = 0;
    private static final int CRYPTO = 1;
    private static final int SMIME = 2;

    /**
     * Indexed by SSL, CRYPTO and SMIME. A flag is set only after that module's init returns, so a
     * module whose init throws is tried again on the next call.
     */
    private static boolean[] inited = new boolean[] { false, false, false };

    private static String vendor = null;

    /**
     * <p>Obtains initialization state. Returns whether or not
     * this TIBCOSecurity session has been initialized.
     *
     * @return true if security library is initialized
     */
    public synchronized static boolean isInitialized() {
        // True once any init call has set the vendor, whatever modules were chosen; it does not
        // tell which modules are ready. streamToCerts checks this before parsing.
        return vendor != null;
    }


    /**
     * <p>Returns the vendor this TIBCOSecurity session
     * was initialized with.
     *
     * @return the name of the current vendor if initialized,
     *         null if uninitialized
     */
    public synchronized static String getVendor() {
         return vendor;
    }

    /**
     * <p>Initializes the TIBCO Security Library.</p>
     * <p>The modules to be implemented by the vendor implementation
     * are selected here. Modules already initialized are skipped.</p>
     *
     * @param vendorString the name of the security vendor
     *
     * @throws AXSecurityException if there is a problem initializing
     */
    public synchronized static void init(String vendorString)
        throws AXSecurityException {

        init(vendorString, true, true, true, null);
    }


    /**
     * <p>Initializes the TIBCO Security Library.</p>
     * <p>The modules to be implemented by the vendor implementation
     * are selected here. Modules already initialized are skipped.</p>
     *
     * @param vendorString the name of the security vendor
     * @param entropy The random number source to use.
     *
     * @throws AXSecurityException if there is a problem initializing
     */
    public synchronized static void init(String vendorString,
                                         SecureRandom entropy)
        throws AXSecurityException {

        init(vendorString, true, true, true, entropy);
    }



    /**
     * <p>Initializes the TIBCO Security Library.</p>
     * <p>The modules to be implemented by the vendor implementation
     * are selected here. Modules already initialized are skipped.</p>
     *
     * @param vendorString the name of the security vendor
     * @param ssl if true init SSL
     * @param crypto if true init crypto
     * @param smime if true init smime
     *
     * @throws AXSecurityException if there is a problem initializing
     */
    public synchronized static void init(String vendorString,
                                         boolean ssl,
                                         boolean crypto,
                                         boolean smime)
        throws AXSecurityException {

        init(vendorString, ssl, crypto, smime, null);
    }

    /**
     * <p>Initializes the TIBCO Security Library.</p>
     * <p>The modules to be implemented by the vendor implementation
     * are selected here. Modules already initialized are skipped;
     * the vendor is only set on the first call.</p>
     *
     * @param vendorString the name of the security vendor
     * @param ssl if true init SSL
     * @param crypto if true init crypto
     * @param smime if true init smime
     * @param entropy The random number source to use.
     *
     * @throws AXSecurityException if there is a problem initializing
     */
    public synchronized static void init(String vendorString,
                                         boolean ssl,
                                         boolean crypto,
                                         boolean smime,
                                         SecureRandom entropy)
        throws AXSecurityException {
            
        // The vendor and entropy are taken only on the first call. Later calls ignore both
        // arguments and reuse the first vendor for any modules they add. A null entropy is passed
        // to SecurityVendor.init as is.
        if (vendor == null) {
            SecurityVendor.init(vendorString, entropy);

            vendor = vendorString;
        }

        // Modules start in a fixed order: crypto, then SSL, then S/MIME, each with the same vendor
        // name.
        if (crypto && !inited[CRYPTO]) {
            CryptoVendor.init(vendor);
            inited[CRYPTO] = true;
        }

        if (ssl && !inited[SSL]) {
            SSLFactory.init(vendor);
            inited[SSL] = true;
        }

        if (smime && !inited[SMIME]) {
            SMIMESupport.init(vendor);
            inited[SMIME] = true;
        }
    }


    /**
     * Returns the SecureRandom instance being used.
     *
     * @return the SecureRandom instance being used.
     */
    public static SecureRandom getSecureRandom() {
        // Not synchronized; reads the source from the current SecurityVendor instance on each
        // call.
        return SecurityVendor.getInstance().getSecureRandom();
    }



    /**
     * Returns the TIBCOSecurity major version number.
     */
    public static int getMajorVersion() {
        return MAJOR_VERSION;
    }


    /**
     * Returns the TIBCOSecurity minor version number.
     */
    public static int getMinorVersion() {
        return MINOR_VERSION;
    }


    /**
     * Returns the TIBCOSecurity patch level.
     */
    public static int getPatchLevel() {
        return PATCH_LEVEL;
    }


    /**
     * Returns the TIBCOSecurity version string.
     */
    public static final String getVersionString() {
        return versionString;
    }
}
