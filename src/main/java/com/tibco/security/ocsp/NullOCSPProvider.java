package com.tibco.security.ocsp;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Cert;

import java.io.PrintStream;
import java.net.URL;

/** No-op implementation of generic OCSP provider.
 */
public class NullOCSPProvider implements OCSPProvider {

    /** Are we initialized?
     */
    static boolean doneOCSPInit = false;

    /**
     * Check whether this provider has already been initialized.
     * 
     * @return          returns true if intialize has already been called.
     */
    public boolean isOCSPInitialized() {
        return doneOCSPInit;
    }

    /**
     * Initialize this provider.
     * 
     * @param out       stream to write messages to.  Can be null.
     * @param vaCerts   array of Certs the OCSP provider can use to verify
     * 					the response signer certificate.
     * @param intCaCerts	Intermediate Certs that could be needed to link the signer certificate
     * 						to one of the vaCerts.
     * @param caCerts		set of trusted root CA certificates that are trusted for OCSP responders
     * @param otherCerts	Other certs that could be needed to link the signer certificate to one of
     *						the vaCerts 
     *                  
     * @param respUrl   url of OCSP responder
     * @param proxyUrl  null unless a proxy is being used to contact the responder
     * @exception AXSecurityException   OCSP provider could not be initialized.
     */
    public void initializeOCSP(PrintStream out, Cert[] vaCerts,
                               Cert[] intCaCerts, Cert[] caCerts, Cert[] otherCerts,
                               URL respUrl, URL proxyUrl)
            throws AXSecurityException {
        doneOCSPInit = true;
    }

    public void enableResponseCaching(boolean enable) {}

    public void setResponseCacheSize(int size) {}

    public void setResponseCacheRefreshPeriod(int period) {}

    /** 
     * Validate certificate chain with OCSP. Does nothing in this provider.
     *  
     * @param out       stream to write messages to.  Can be null.
     * @param certChain     certificate chain length 1 = end entity only
     */
    public void doOCSPValidation(PrintStream out, Cert[] certChain) throws AXSecurityException {}

    /** Return the response data for last OCSP validation; always null here.
     */
    public byte[] getLastValidationResult() {
        return null;
    }
}
