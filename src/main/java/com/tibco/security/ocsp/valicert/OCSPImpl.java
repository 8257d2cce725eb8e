package com.tibco.security.ocsp.valicert;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Cert;
import com.tibco.security.CertUtils;
import com.tibco.security.ocsp.OCSPProvider;
import com.valicert.jvatk.Context;
import com.valicert.jvatk.OcspContext;
import com.valicert.jvatk.OcspValidationResponse;
import com.valicert.jvatk.OcspValidationResult;
import com.valicert.jvatk.OcspValidator;
import com.valicert.jvatk.ValidationResponse;
import com.valicert.jvatk.ValidationResult;
import com.valicert.jvatk.Validator;

import java.io.PrintStream;
import java.net.URL;

/** OCSP-specific implementation of generic OCSP provider.
 */
public class OCSPImpl implements OCSPProvider {

    boolean doneOSCPInit = false;

    /** Check whether this provider has already been initialized.
     */
    public synchronized boolean isOCSPInitialized() {
        return doneOCSPInit;
    }

    /** Initialize this provider.
     * 
     *  @param vaCerts  array of Certs the OCSP provider can use to verify
     *  response signer certificate.
     *  @param intCaCerts	Intermediate Certs that could be needed to link the signer certificate
     *						to one of the vaCerts.
     *  @param caCerts		set of trusted root CA certificates that are trusted for OCSP responders
     *  @param otherCerts	Other certs that could be needed to link the signer certificate to one of
     *						the vaCerts 
     *  @param respUrl  url of OCSP responder
     *  @param proxyUrl null unless a http proxy is needed to contact the responder
     *  
     * 	@exception AXSecurityException   OSCP provider could not be initialized.
     * 
     *  @see com.valicert.jvatk.Context
     */
    public synchronized void initializeOCSP(PrintStream out, Cert[] vaCerts,
                                            Cert[] intCaCerts, Cert[] caCerts, Cert[] otherCerts,
                                            URL respUrl, URL proxyUrl)
            throws AXSecurityException {
        if (doneOCSPInit) {
            return; // Only need to init once
        }
        try {
            if (out != null) {
                out.println("initializing OCSP parameters");
            }
            ocspContext = new OcspContext();

            if (respUrl != null) {
                ocspContext.setVaUrl(respUrl);
            }

            if (vaCerts != null && vaCerts.length > 0) {
                ocspContext.addVaCertificates(CertUtils.convertCertificateList(vaCerts));
            }
            if (caCerts != null && caCerts.length > 0) {
                ocspContext.addCaCertificates(CertUtils.convertCertificateList(caCerts));
            }
            if (intCaCerts != null && intCaCerts.length > 0) {
                ocspContext.addIntCaCertificates(CertUtils.convertCertificateList(intCaCerts));
            }
            if (proxyUrl != null) {
                ocspContext.setProxyUrl(proxyUrl);
            }
            doneOCSPInit = true;
        } catch (Exception ex) {
            if (out != null) {
                out.println("OCSP initialization failed: " + ex.getMessage());
                ex.printStackTrace(out);
            }
            throw new AXSecurityException(ex);
        }
    }

    /** Do OCPS validation.
     * 
     * @param out       stream to write messages to.  Can be null.
     * @param chain     certificate chain length 1 = end entity only
     * 
     * @throws AXSecurityException  certificate fails OCSP validation.
     */
    public synchronized void doOCSPValidation(PrintStream out, Cert[] chain) throws AXSecurityException {
        mResponseHolder.set(null); // Reset last response bytes
        Validator validator;

        try {
            if (out != null) {
                out.println("initializing validator object");
            }
            validator = Validator.getInstance("OCSP");
            validator.init(ocspContext);
        } catch (Exception e) {
            throw new AXSecurityException("Error initializing OCSP: " + e);
        }

        try {
            String url = "OCSP responder at URL: \"" + ocspContext.getVaUrl() + "\"";
            if (out != null) {
                out.println("Contacting " + url);
            }

            OcspValidationResponse response;
            try {
                for (int i = 0; i < chain.length - 1; i++) {
                    validator.addCertificate(chain[i].getCertificate(), chain[i+1].getCertificate());
                }
                validator.addCertificate(chain[chain.length-1].getCertificate(), chain[chain.length-1].getCertificate());
                response = (OcspValidationResponse) validator.validate();
                if (response != null) {
                    if (response.getFromCache()) {
                        if (out != null) {
                            out.println("OCSP response obtained from cache.");
                        }
                        mResponseHolder.set(null); // Ensure last response bytes are null
                    } else {
                        if (out != null) {
                            out.println("Received OCSP response.");
                        }
                        // Keep the raw response bytes of this validation.
                        mResponseHolder.set(((OcspValidator)validator).getResponseBytes());
                    }
                }
            } finally {
                validator.reset(); // Clean up
            }

            // Check response
            OcspValidationResult[] results = (OcspValidationResult[]) response.getValidationResults();

            for (int i = 0; i < results.length; i++) {
                OcspValidationResult result = results[i];
                if (result.getCertStatus() == 1) { // revoked
                    StringBuffer reason = new StringBuffer();
                    reason.append("\"");
                    reason.append(url);
                    reason.append("\"");
                    reason.append(" reports that certificate ");
                    reason.append(CertUtils.getCertificateDescription(chain[i]));
                    reason.append("has been revoked since ");
                    reason.append(result.getRevocationTime());
                    reason.append(", reason code(");
                    reason.append(result.getRevocationReason());
                    reason.append(")");
                    String reasonString = reason.toString();
                    if (out != null) {
                        out.println(reasonString);
                    }
                    throw new AXSecurityException(reasonString);
                } else if (result.getCertStatus() == 2) { // unknown
                    if (out != null) {
                        StringBuffer info = new StringBuffer();
                        info.append("certificate ");
                        info.append(CertUtils.getCertificateDescription(chain[i]));
                        info.append(" has Unknown status, accepting");
                        out.println(info.toString());
                    }
                } else if (result.getCertStatus() == 0) { // good
					if (out != null) {
						StringBuffer info = new StringBuffer();
						info.append("certificate ");
						info.append(CertUtils.getCertificateDescription(chain[i]));
						info.append(" has good status");
						out.println(info.toString());
					}
				} else {
                    StringBuffer reason = new StringBuffer();
                    reason.append("certificate ");
					reason.append(CertUtils.getCertificateDescription(chain[i]));
                    reason.append(" has an unrecognized OCSP status code ");
                    reason.append(result.getCertStatus());
                    String reasonString = reason.toString();
                    if (out != null) {
                        out.println(reasonString);
                    }
                    throw new AXSecurityException(reasonString);
                }
            }

            if (out != null) {
                out.println("OCSP chain verification OK.");
            }
        } catch (Exception ex) {
            throw new AXSecurityException(ex);
        }
    }

    /** Enable caching of OCSP responses.
     */
    public void enableResponseCaching(boolean enable) {
        ocspContext.setUseResponseCache(enable);
    }

    /** Set maximum size of cache.
     *
     * @param entries maximum cache size.
     * @exception AXSecurityException   cache could not be created.
     */
    public void setResponseCacheSize(int entries) throws AXSecurityException {
        try {
            ocspContext.setMaxCacheSize(entries);
        } catch (Exception e){
            throw new AXSecurityException(e);
        }
    }

    /** Set life of cache entries
     *
     * @param seconds of time before an entry is refreshed from the OCSPProvider.
     * @exception AXSecurityException   value could not be set.
     */
    public void setResponseCacheRefreshPeriod(int seconds) throws AXSecurityException {
        try {
            ocspContext.setMaxCacheTime(seconds);
        } catch (Exception e){
            throw new AXSecurityException(e);
        }
    }

    /** Return the OCSP response bytes for last OCSP validation done by this thread.
     */
    public synchronized byte[] getLastValidationResult() {
        return (byte[])mResponseHolder.get();
    }

    // Data.
    private OcspContext ocspContext = null;
    private boolean doneOCSPInit = false;

    /** Per-thread store of the last OCSP response bytes.
     */
    static ThreadLocal mResponseHolder = new ThreadLocal();
}
