package com.tibco.security;

import com.tibco.security.impl.SecurityVendor;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.PublicKey;
import java.util.Date;

/**
 * Certificate signing requests are used by clients in applications
 * to request digital certificates issued by a certificate authority
 * (CA).
 */

public abstract class CSR implements Serializable {
    /**
     * Looked up on the first getInstance call and then shared by every later call in the class.
     */
    private static transient SecurityVendor vendor = null;

    /**
     * Creates a new CSR.
     *
     * @throws AXSecurityException if the security library is not initialized
     * or the creation of the CSR fails.
     */

    public static CSR getInstance() throws AXSecurityException {
        // Checked before the vendor is fetched, so nothing is allocated while the library is
        // uninitialized.
        if (!TIBCOSecurity.isInitialized()) {
            throw new AXSecurityException("Error: security library is not initialized");
        }
        if (vendor == null) {
            vendor = SecurityVendor.getInstance();
        }
        return vendor.allocateCSR();
    }

    /**
     * Generates a Certificate Signing Request and returns the data as a byte array.
     *
     * @param password the password to be used to protect the private key.
     * @param keyAlg   the algorithm to be used to generate the private key.
     * @param sigAlg   the Signature Algorithm.
     * @param dn       the distinguished name to be inserted in the CSR.
     * @return a byte array containing the CSR.
     */

    public abstract byte[] generateCSR(char[] password,
            int keyAlg, String sigAlg, DN dn) throws AXSecurityException;

    /**
     * Generate a self-signed certificate and return it in a Cert object.
     *
     * @param password  The password to be used to protect the private key.
     * @param keyAlg    The algorithm to be used to generate the private
     * key.
     * @param sigAlg    The signature algorithm.
     * @param dn        The distinguished name to be inserted in the certificate.
     * @param notBefore The date before which the certificate is not valid.
     * @param notAfter  The date after which the certificate is not valid.
     * @param serialNumber The serial number to be inserted in the certificate.
     * @return a Cert object that encapsulates the certificate.
     */

    public abstract Cert generateSelfSignedCert(char[] password, int keyAlg,
            String sigAlg, DN dn, Date notBefore,
            Date notAfter, BigInteger serialNumber)
            throws AXSecurityException;

    /**
     * Get the public key of the most recently generated key pair.
     */

    public abstract PublicKey getPublicKey();

    /**
     * Get the private key of the most recently generated key pair.
     */

    public abstract ShroudedPK getPrivateKey();

    /**
     * Translate a DER-formatted CSR to PEM format and write it to
     * the specified output stream.
     *
     * @param derCSR The DER-formatted CSR to be translated.
     * @param out    The output stream to which the PEM-formatted CSR is to
     * be written.  May be null.
     * @return the PEM-formatted CSR.
     * @exception AXSecurityException thrown if an error occurs.
     */

    public byte[] CSRtoPEM(byte[] derCSR, OutputStream out) throws AXSecurityException {
        try {
            // The vendor is fetched directly rather than through the cached field. This works even
            // if getInstance was never called, and no initialization check is made here.
            byte[] pemCSR = SecurityVendor.getInstance().derToPem(derCSR, "-----BEGIN CSR-----",
                    "-----END CSR-----");
            // A null stream means the PEM bytes are only returned. Write failures surface as
            // AXSecurityException.
            if (out != null)
                out.write(pemCSR);
            return pemCSR;
        } catch (IOException e) {
            // The IOException's message becomes this exception's message.
            throw new AXSecurityException(e);
        }
    }
}
