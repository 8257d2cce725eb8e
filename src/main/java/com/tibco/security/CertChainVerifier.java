package com.tibco.security;

import com.tibco.security.ocsp.OCSPProvider;

import java.io.PrintStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.util.Iterator;
import java.util.Vector;

/**
 * The CertChainVerifier class contains the static methods for completing and
 * verifying a certificate chain.  Certificate chains are represented by
 * an array of com.tibco.security.Cert objects, ordered so that each
 * certificate is signed by the certificate that follows it.
 */

public final class CertChainVerifier {
    /**
     * Validate a certificate chain and attempt to complete it if necessary.
     * The following steps are performed:
     * <ul>
     * <li> If the chain is of length 1 and the certificate appears to be self-signed,
     * then the chain is verified.</li>
     * <li>If a certificate in the chain did not sign the certificate before it
     * in the chain, remove it from the chain.</li>
     * <li>Each signing certificate in the presented chain must be one of the
     * trusted certificates.</li>
     * <li>If the final certificate in the chain is not self-signed, then check the
     * trusted certificates to see if there is a trusted
     * CA certificate that can be used to complete the chain.</li>
     * <li>Verify that each certificate in the chain is signed by an issuer
     * certificate that appears exactly after it in the chain, and that the
     * last certificate is self-signed. </li>
     * </ul>
     *
     * @param trace   If not null, write trace messages to this location.
     * @param chain   The certificate chain.
     * @param trustedCerts  The object that represents the certificates that
     * may be used to complete the certificate chain.  The cert signer
     * must equal the next cert in the chain and must be in this
     * object.
     * @param trustedCertsPwd  The certificate datastore password.
     * @param ignoreMissingCA If true, then an incomplete certificate chain
     * is accepted. Otherwise, an incomplete certificate chain raises an
     * AXSecurityException.
     * @param ocspProvider    The OCSP provider used for revocation checking.
     * @return              the completed certificate chain.
     * @exception AXSecurityException thrown if the chain could not be verified.
     */

    public static Cert[] validateAndCompleteChain(PrintStream trace,
            Cert chain[], TrustedCerts trustedCerts, String trustedCertsPwd, boolean ignoreMissingCA,
            OCSPProvider ocspProvider)
            throws AXSecurityException {
        if (trace != null) trace.println("validating certificate chain");
        // make sure the chain isn't empty
        if (chain.length == 0) {
            // Rejected here because later steps index chain[0] and the last element.
            String s = new String("cert chain is empty");
            if (trace != null) trace.println(s);
            throw new AXSecurityException(s);
        }
        // if the chain is length 1, then it better appear to be self-signed, else
        // there is no way it can verify
        if (chain.length == 1 && chain[0].getIssuerDN().equals(chain[0].getSubjectDN())) {
            if (trace != null) trace.println("certificate chain is of length 1 and appears to be self-signed");
            // A lone certificate whose DNs match skips the trust loop. Completion adds nothing to
            // it, and verify checks its validity and self-signature.
            return completeAndVerifyChain(trace, chain, trustedCerts, trustedCertsPwd, ignoreMissingCA,
                    ocspProvider);
        }
        // Go through the chain and for each certificate, verify that it is signed
        // by the next certificate, and that the next certificate is trusted.
        int i = 1;
        // Invariant: every chain[k-1] with k < i verified against chain[k], and chain[k] was found
        // in trustedCerts. The bound is re-read on each pass because the chain can shrink.
        // chain[0] itself is never looked up in the store.
        while (i < chain.length) {
            boolean ok = true;
            // try to verify the previous certificate using the next key
            try {
                chain[i - 1].getCertificate().verify(chain[i].getCertificate().getPublicKey());
            }
            catch (CertificateException ce) {
                // Only certificate or signature failures count as "wrong order" and lead to a
                // drop. Provider, key and algorithm failures below abort the whole validation.
                ok = false;
            }
            catch (SignatureException se) {
                ok = false;
            }
            catch (NoSuchProviderException e) {
                throw new AXSecurityException(e);
            }
            catch (InvalidKeyException e) {
                throw new AXSecurityException(e);
            }
            catch (NoSuchAlgorithmException e) {
                throw new AXSecurityException(e);
            }

            if (ok) {
                // signature was ok, so see if you can find certificate in datastore
                boolean foundIt = false;
                // A match is looked up by the issuer DN of the signed certificate. equals then
                // compares composite fingerprints, so a trusted certificate with the same DN but a
                // different fingerprint does not count.
                String dn = chain[i - 1].getIssuerDN().getName();
                // get all the certificates in the datastore with the same DN
                Iterator it = trustedCerts.getCertificates(dn);
                if (trace != null) trace.println("looking in datastore for certificate with DN " + dn);
                while (it.hasNext()) {
                    Cert trustedCert = (Cert) it.next();
                    // found one, so compare fingerprints to make sure it's exactly
                    // equivalent
                    if (chain[i].equals(trustedCert)) {
                        // found it, so set foundIt and stop searching
                        foundIt = true;
                        if (trace != null) trace.println("match found");
                        break;
                    }
                    else {

                        if (trace != null)
                            trace.println("CA certificate with correct DN, but fingerprint "
                                    + "'" + CertUtils.formatBytes(trustedCert.getFingerprint()) + "'" + " found." + "  Continuing search.");
                    }
                }
                // was the signing certificate missing from the trusted CA's?
                if (!foundIt) {
                    if (trace != null) trace.println("No match found");
                    // throw an exception
                    StringBuffer msg = new StringBuffer("CA certificate ");
                    msg.append(CertUtils.getCertificateDescription(chain[i - 1]));
                    msg.append(" is not a trusted certificate");
                    String s = msg.toString();
                    if (trace != null) trace.println(s);
                    // Every signer in the presented chain must be in the store. The error names
                    // chain[i-1], whose signer was not found.
                    throw new AXSecurityException(s);
                }
            }
            else {
                // The signature of one certificate by another failed, so
                // remove the signing certificate and try again
                if (trace != null) {
                    trace.println("Found a certificate in presented chain that is not in "
                            + "correct order.  Ignoring certificate " + CertUtils.getCertificateDescription(chain[i]));
                }
                // drop the current certificate from chain and try again
                Cert newChain[] = new Cert[chain.length - 1];
                // copy the certificates that occur before the current element
                if (i > 0) System.arraycopy(chain, 0, newChain, 0, i);
                // copy certificates that occur after current element
                if (i < newChain.length) System.arraycopy(chain, i + 1,
                        newChain, i, newChain.length - i);
                chain = newChain;
                // Together with the i++ below, this leaves i unchanged, so chain[i-1] is next
                // checked against the certificate that moved into slot i. If dropping leaves one
                // certificate, the loop ends and only completion runs.
                i--;
            }
            i++;
        }
        return completeAndVerifyChain(trace, chain, trustedCerts, trustedCertsPwd, ignoreMissingCA, ocspProvider);
    }

    /**
     * Completes the chain from the trusted certificates if necessary and
     * verifies it, without trying to drop any certificates from the chain.
     */

    public static Cert[] completeAndVerifyChain(PrintStream trace,
            Cert chain[], TrustedCerts trustedCerts, String trustedCertsPwd, boolean ignoreMissingCA,
            OCSPProvider ocspProvider)
            throws AXSecurityException {
        // create a trustedCerts object if one is not passed in
        boolean needToVerify = true;
        // An empty store lets getCertificates still be called. An incomplete chain then either
        // throws or, with ignoreMissingCA, returns unverified.
        if (trustedCerts == null) trustedCerts = TrustedCertsFactory.createTrustedCerts(new Cert[0]);
        // determine if the last certificate in the chain is self-signed.  A certificate
        // is self-signed when the issuer DN is equal to the subject DN
        boolean incomplete = false;
        // "Self-signed" here means only that the DNs are equal. The signature itself is checked
        // later in verify.
        if (!chain[chain.length - 1].getIssuerDN().equals(chain[chain.length - 1].getSubjectDN())) {
            // if its not self-signed, then the chain is incomplete
            if (trace != null) {
                trace.println("cert chain is incomplete.  Trying to complete from datastore");
            }
            incomplete = true;
        }
        Vector moreCerts = null;
        if (incomplete) {
            // read certificates from datastore and put in moreCerts vector
            Cert lastCertInChain = chain[chain.length - 1];
            moreCerts = new Vector();
            // complete the chain by looking for certs in the datastore
            boolean foundMatch;
            boolean complete = false;
            // Each pass appends one trusted certificate that signed lastCertInChain. The loop ends
            // at a certificate whose DNs match or throws when no signer is found.
            do {
                foundMatch = false;
                // first, see if the remote CA is trusted
                String dn = lastCertInChain.getIssuerDN().getName();
                Iterator it = trustedCerts.getCertificates(dn);
                if (trace != null)
                    trace.println("looking in datastore for certificate with DN " + dn + "'" + " that signed certificate with DN " + "'"
                            + lastCertInChain.getSubjectDN().getName() + "'");
                Cert c;
                while (it.hasNext()) {
                    c = (Cert) it.next();
                    // if the CA's key was used to sign this cert, then this is the one!
                    try {
                        // Any exception from this check just skips the candidate. This is more
                        // lenient than the exception handling in validateAndCompleteChain.
                        lastCertInChain.getCertificate().verify(c.getCertificate().getPublicKey());
                        foundMatch = true;
                    }
                    catch (Exception e) {
                        if (trace != null) trace.println("Trusted CA certificate with correct DN found, but it didn't "
                                + "sign the certificate in question.  Continuing " + "search.");
                        // if it didn't verify, then continue
                        continue;
                    }
                    if (trace != null) trace.println("match found");
                    // found matching certificate!
                    moreCerts.addElement(c);
                    // this is now the last cert in the chain
                    // determine if you are done
                    if (c.getIssuerDN().equals(c.getSubjectDN())) {
                        // done!
                        if (trace != null) trace.println("last certificate found was self-signed.  "
                                + "Finished completing chain from datastore");
                        complete = true;
                    }
                    else {
                        // check if you're done in next iteration of loop
                        lastCertInChain = c;
                    }
                    // The first same-DN certificate whose key verifies is used, and the remaining
                    // candidates are not tried.
                    break;
                }
                // did we search the store and not find a CA certicate whose DN matched
                // the issuer of the last cert in the chain and match the signature?
                if (!foundMatch) {
                    String s = "could not find trusted CA certificate with DN '" + lastCertInChain.getIssuerDN().getName() + "'" + " that signed certificate with DN '" + lastCertInChain.getSubjectDN().getName() + "'";
                    if (trace != null) {
                        trace.println(s);
                    }
                    if (ignoreMissingCA) {
                        // Ignore the missing CA cert; the chain is then not verified.
                        needToVerify = false;
                        break;
                    }
                    throw new AXSecurityException(s);
                }
            } while (foundMatch && !complete);
        }
        // now that you have more certificates, complete the chain
        if (incomplete) {
            // For example, a chain of 2 completed with an intermediate and a root from the store
            // gives 4 entries. The original order is kept, followed by the found certificates.
            Cert newChain[] = new Cert[chain.length + moreCerts.size()];
            // append the original chain we were given to the newChain
            System.arraycopy(chain, 0, newChain, 0, chain.length);
            // append the certificates we found that completed the chain to the newChain
            System.arraycopy(moreCerts.toArray(), 0, newChain, chain.length,
                    moreCerts.size());
            chain = newChain;
        }
        // verify the chain
        if (needToVerify) {
            verify(trace, chain, ocspProvider);
        }
        return chain;
    }

    /**
     * Verify a chain, assuming that the chain is correctly ordered, and that
     * each certificate signs the certificate that precedes it in the chain (that is,
     * the associated private key was used to sign it).
     */

    public static void verify(PrintStream trace, Cert chain[],
            OCSPProvider ocspProvider)
            throws AXSecurityException {
        try {
            // a chain of length 1 must consist of a self-signed root
            if (chain.length == 1) {
                if (trace != null) trace.println("verifying that chain of length 1 contains a self-signed root");
                if (chain[0].getIssuerDN().equals(chain[0].getSubjectDN())) {
                    // check the signature and validity of certificate using its own public key
                    chain[0].getCertificate().checkValidity();
                    chain[0].getCertificate().verify(chain[0].getCertificate().getPublicKey());
                    // OCSP runs only after the certificate's own checks pass.
                    if (ocspProvider != null) {
                        ocspProvider.doOCSPValidation(trace, chain);
                    }

                    if (trace != null) trace.println("chain verifies ok");
                    return;
                }
                else {
                    if (trace != null) trace.println("Error: CA or intermediate certificate with DN=" + chain[0].getIssuerDN() + " not found");
                    throw new AXSecurityException("certificate chain is incomplete");
                }
            }
            if (trace != null) {
                trace.println("chain length: " + chain.length);
            }
            // verify the certificates
            X509Verifier verifier = X509Verifier.getInstance();
            // Longer chains rely on the ordering stated above, where each certificate is signed by
            // the next one.
            verifier.verifyChain(chain);
            if (ocspProvider != null) {
                ocspProvider.doOCSPValidation(trace, chain);
            }
            if (trace != null) {
                trace.println("chain verifies ok");
            }
        }
        catch (CertificateException e) {
            // Each checked exception gets its own message. It is traced, then wrapped with the
            // cause, so printStackTrace shows both traces.
            String s = "the certificate chain could not be verified";
            traceException(e, trace, s);
            throw new AXSecurityException(s, e);
        }
        catch (SignatureException e) {
            String s = "the signature of at least one certificate in the chain " + "could not be verified";
            traceException(e, trace, s);
            throw new AXSecurityException(s, e);
        }
        catch (NoSuchProviderException e) {
            String s = "the signature of at least one certificate in the chain " + "uses an uninstalled security provider";
            traceException(e, trace, s);
            throw new AXSecurityException(s, e);
        }
        catch (InvalidKeyException e) {
            String s = "the signature of at least one certificate in the chain " + "has an invalid public key";
            traceException(e, trace, s);
            throw new AXSecurityException(s, e);
        }
        catch (NoSuchAlgorithmException e) {
            String s = "the signature of at least one certificate in the chain " + "uses an uninstalled signature algorithm";
            traceException(e, trace, s);
            throw new AXSecurityException(s, e);
        }
    }

    /**
     * Writes "message: exception" only when tracing is enabled.
     */
    private static void traceException(Exception e, PrintStream trace, String s) {
        // print any tracing info
        if (trace != null) {
            trace.println(s + ": " + e);
        }

    }
}
