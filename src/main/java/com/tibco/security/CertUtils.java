package com.tibco.security;

import com.tibco.security.impl.Base64;
import com.tibco.security.impl.SecurityVendor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

/**
 * <p>Utility functions for dealing with X509 certificates.</p>
 * <p>Exposes several services, including certificate chain sorting,
 * certificate chain completion, certificate property retrieval, and
 * the interchange of DER- and PEM-encoded certificate data.</p>
 *
 * @see Cert
 */
public class CertUtils {

    /**
     * These strings are both the keys and the display labels in the Properties built by
     * getCertificateProperties; getCertificateDescription looks up ISSUER and SERIAL_NUMBER by
     * them.
     */
    public static final String FINGERPRINT = "Fingerprint";
    public static final String ISSUER = "Issuer";
    public static final String SUBJECT = "Subject";
    public static final String NOTAFTER = "Valid until";
    public static final String NOTBEFORE = "Valid from";
    public static final String PUBLIC_KEY = "Public key";
    public static final String SERIAL_NUMBER = "Serial number";
    public static final String SIG_ALG = "Signature algorithm";
    public static final String SIGNATURE  = "Signature";
    public static final String VERSION = "Version";

    /**
     * <p>Returns an ordered array of certificates given a certificate chain.
     * The first element of the array is the cert designated as the signer
     * of the second element, down to the last element which is a self-signed
     * cert.</p>
     *
     * @param   certs the certificate chain to be sorted
     *
     * @return the ordered version of the supplied certificate chain
     *
     * @throws AXSecurityException if there is a problem sorting the
     *                             given certificates into a certificate chain
     */
    public static Cert[] sortCerts(Cert[] certs) throws AXSecurityException {
        // Certs are linked by comparing DNs only, and no signature is checked. Every input cert
        // must fit one linear chain ending in a self-signed root, or an exception is thrown.
        // Example: input [B, root, A], where root issued A and A issued B, gives [B, A, root].
        Cert[] ordered, orderedTmp;
        Cert selfSigned = null;
        Principal current;
        int next, x, count;

        // A null array gives null. An array of zero or one certs is returned as the same array,
        // unchecked.
        if (certs == null) return null;
        if ((count = certs.length) <= 1) return certs;

        // Find the self-signed cert.
        for (x = 0; selfSigned == null && x < count; x++) {
            Cert cert = certs[x];

            // Self-signed here means the subject DN equals the issuer DN; the first such cert in
            // input order becomes the root.
            if (cert.getSubjectDN().equals(cert.getIssuerDN())) {
                selfSigned = cert;
            }
        }

        if (selfSigned == null)
            throw new AXSecurityException("couldn't find a self-signed " +
                                          "certificate in chain");

        if (count == 1) return certs;

        // The result is filled from the end. The root takes the last slot, and each cert issued by
        // the current subject takes the next slot toward index 0, so the leaf ends up first.
        ordered = new Cert[count];
        ordered[ordered.length - 1] = selfSigned;
        current = selfSigned.getSubjectDN();

        // next moves only when a match is found; a pass with no match either returns early below
        // or throws, so the loop always ends.
        for (next = ordered.length - 2; next >= 0; ) {
            for (x = 0; x < count; x++) {
                Cert cert = certs[x];

                // Self-signed certs are skipped so the root is not chosen again for a lower slot.
                // When several certs have the wanted issuer, the first in input order wins.
                if (cert.getIssuerDN().equals(current) &&
                    !cert.getIssuerDN().equals(cert.getSubjectDN())) {
                    ordered[next--] = cert;
                    current = cert.getSubjectDN();
                    break;
                }
            }

            /*
             * If nothing matched for the first slot, the second cert may
             * have been picked over one with the same subject that lacks
             * the digital signature key usage. In that case use the given
             * second cert instead and drop the unfilled first slot.
             */
            if (x == count && next == 0 &&
                certs[1].getSubjectDN().getName().compareTo(ordered[1].
                                                            getSubjectDN().
                                                            getName()) == 0) {
                // getKeyUsage gives null when the extension is absent; index 0 is the
                // digitalSignature bit.
                boolean[] ordKeyUse = ordered[1].getCertificate().getKeyUsage();
                boolean[] sigKeyUse = certs[1].getCertificate().getKeyUsage();
                if (ordKeyUse != null && ordKeyUse.length >= 3 &&
                    sigKeyUse != null && sigKeyUse.length >= 3) {
                    // Only the case where the picked cert has digitalSignature and the given
                    // second cert lacks it is handled here; any other combination falls through to
                    // the exception.
                    if (ordKeyUse[0] && !sigKeyUse[0]) { /* ordKeyUse has it */
                        ordered[1] = certs[1];
                        // The result is one shorter than the input because slot 0 never got a
                        // cert. Example: four inputs give three outputs, ordered[1] to ordered[3].
                        orderedTmp = new Cert[ordered.length - 1];
                        for (x = 0; x < orderedTmp.length; x++) {
                            orderedTmp[x] = ordered[x + 1];
                        }
                        return orderedTmp;
                    }
                }
            }

            /*
             * If no match at this level, we're broken
             * and can't fix it.
             */
            if (x == count) {
                // Reached when some non-root cert has no issuer among the others, or when the
                // input holds more than one self-signed cert, since every slot must be filled.
                throw new AXSecurityException("Unable to construct cert chain");
            }
        }

        return ordered;
    }

    /*
     * Sorts a certificate chain that may be incomplete, containing only
     * the signing certificate itself, or one or more CA certificates that
     * in turn sign the signer's certificate.
     *
     * This code attempts to work out which certificate
     * within an unsorted cert chain is the signing certificate and
     * any sub CAs or root CA in that cert chain.
     */
    public static Cert[] sortIncompleteCertChain(Cert[] certs)
    throws AXSecurityException {
        // Fewer than two certs are returned as given.
        if (certs == null || certs.length < 2) {
            return certs;
        }

        // The "top" is the end of the accepted certificates, similarly
        // the "bottom" is the other end of the accepted certificates.
        int top = 0, bottom = 0;
        // certList[bottom..top] is the run accepted so far, from the lowest cert at bottom to its
        // highest issuer at top; it starts as certs[0] alone.
        Principal desiredCertIssuerTop = certs[top].getIssuerDN();
        Principal desiredCertSubjectBottom = certs[top].getSubjectDN();

        // The list is reordered only by remove/add pairs, so its size stays certs.length
        // throughout.
        ArrayList certList = new ArrayList(certs.length);
        for (int i = 0; i < certs.length; i++) {
            certList.add(certs[i]);
        }

        while (true) {
            boolean foundOne = false;
            // Only certs past top are candidates; everything up to top is already placed.
            for (int i = top + 1; i < certs.length; i++) {
                Cert cert = (Cert)certList.get(i);

                // A DN match is not enough on its own: the candidate is accepted only if its
                // public key verifies the current top's signature.
                if (cert.getSubjectDN().equals(desiredCertIssuerTop)) {

                    // Go through and verify this cert signed the TOP.
                    // If so, make this the new TOP.
                    try {
                        ((Cert)certList.get(top)).getCertificate().verify(
                            cert.getCertificate().getPublicKey());

                        foundOne = true;

                        // switch this match with the TOP
                        if (i != ++top) {
                            // Because i is past top, removing i first leaves index top unchanged.
                            // Certs that sat between top and i shift up one place and are not
                            // rescanned in this pass; the outer loop repeats while any match was
                            // found.
                            certList.add(top, certList.remove(i));
                        }
                        desiredCertIssuerTop = cert.getIssuerDN();

                    } catch (SignatureException e) {
                        // Failure is ok, not the one we want.
                    } catch (NoSuchProviderException e) {
                        // Only a SignatureException counts as a non-match; provider, algorithm,
                        // key or certificate errors abort the whole sort.
                        throw new AXSecurityException(e);
                    } catch (NoSuchAlgorithmException e) {
                        throw new AXSecurityException(e);
                    } catch (InvalidKeyException e) {
                        throw new AXSecurityException(e);
                    } catch (CertificateException e) {
                        throw new AXSecurityException(e);
                    }

                } else if (cert.getIssuerDN().equals(
                    desiredCertSubjectBottom)) {

                    // Go through and verify that the BOTTOM signed this cert.
                    // If so, make this the new BOTTOM.
                    try {
                        // The candidate claims the bottom cert as issuer, so the bottom's public
                        // key must verify it.
                        cert.getCertificate().verify(
                            ((Cert)certList.get(bottom)).getCertificate().
                                getPublicKey());

                        foundOne = true;

                        // switch this match with the BOTTOM
                        top++;
                        // Inserting at bottom puts the new cert below the old bottom and shifts
                        // the run up one place, which is why top was incremented; the index bottom
                        // stays the same.
                        certList.add(bottom, certList.remove(i));
                        desiredCertSubjectBottom = cert.getSubjectDN();

                    }  catch (SignatureException e) {
                        // Failure is ok, not the one we want.
                    } catch (NoSuchProviderException e) {
                        throw new AXSecurityException(e);
                    } catch (NoSuchAlgorithmException e) {
                        throw new AXSecurityException(e);
                    } catch (InvalidKeyException e) {
                        throw new AXSecurityException(e);
                    } catch (CertificateException e) {
                        throw new AXSecurityException(e);
                    }
                }
            }

            // top at the last index means every cert has been placed.
            if (top == certs.length - 1) {
                // When the top encounters the bottom, we are done.
                break;
            }

            // When a pass places nothing, the current run is closed and a new run starts at the
            // next unplaced cert. Earlier runs stay in front, so the result can be several
            // leaf-first runs back to back.
            if (!foundOne) {
                // No certs on BOTTOM verified and nothing could be
                // matched to the TOP either; so move TOP and BOTTOM in.
                // If they meet in the middle, we are done.
                top++;
                if (top == certs.length - 1) {
                    break;
                }

                bottom = top;
                Cert x509int = (Cert)certList.get(bottom);
                desiredCertIssuerTop = x509int.getIssuerDN();
                desiredCertSubjectBottom = x509int.getSubjectDN();
            }
        }

        // The list is exactly certs.length long, so toArray writes into certs itself: the caller's
        // array is reordered in place and returned.
        return (Cert[])certList.toArray(certs);
    }

    /**
     * <p>Reverses the order of the certificate chain. This chain is reversed
     * in place.</p>
     *
     * @param   certs  the certificate chain to reverse
     */
    public static void reverseCertChain(Cert[] certs) {
        // certs must not be null. With an odd length the middle cert stays put; for length 5 the
        // pairs 0-4 and 1-3 are swapped.
        int i, certCount = certs.length, halfCerts = certCount / 2;
        Cert swap;

        for (i = 0; i < halfCerts; i++) {
            swap = certs[i];
            certs[i] = certs[certCount-i-1];
            certs[certCount-i-1] = swap;
        }
    }

    /**
     * <p>Completes a certificate given a trusted certs store.
     * Will return <code>certificate</code> if it is self-signed.</p>
     *
     * @param   certificate  the certificate to complete
     * @param   trusted     the trusted certs to use to complete
     * @param   returnIncomplete  if true return an incomplete chain rather
     *                            than raise an error
     *
     * @return the completed certificate chain
     *
     * @throws AXSecurityException if there is a problem completing the chain
     */
    public static Cert[] completeChain(Cert certificate,
        TrustedCerts trusted,
        boolean returnIncomplete)
            throws AXSecurityException {
        // The path is built leaf-first: the given cert, then each trusted cert whose subject is
        // the previous issuer, up to a self-signed root.
        Iterator  trustedCerts;
        Cert      trustedCert;
        Principal certSubject;
        boolean   wholePath = false;
        boolean   foundInTrusted = false;
        ArrayList completePath = new ArrayList();

        // A self-signed cert is returned alone, without consulting the trusted store.
        if (certificate.getIssuerDN().equals(certificate.getSubjectDN())) {
            return new Cert[] { certificate };
        }

        certSubject = certificate.getIssuerDN();
        completePath.add(certificate);
        do {
            // A fresh iterator is taken for each level because the previous one was partly
            // consumed.
            trustedCerts = trusted.getCertificates(null);
            foundInTrusted = false;
            while (trustedCerts.hasNext()) {
                trustedCert = (Cert) trustedCerts.next();

                // Matching is by subject DN only; no signature is checked, and the first match in
                // iteration order is taken.
                if (!trustedCert.getSubjectDN().equals(certSubject)) {
                    continue;
                }

                /*
                 * Found the issuer; continue with its issuer until a
                 * self-signed cert completes the path.
                 */
                foundInTrusted = true;
                completePath.add(trustedCert);
                certSubject = trustedCert.getIssuerDN();
                // The path is whole once the cert just added is self-signed.
                wholePath = certSubject.equals(trustedCert.getSubjectDN());
                break;
            }
        } while (foundInTrusted && !wholePath);

        // With returnIncomplete true, a partial path is returned; it always holds at least the
        // given cert.
        if (!(returnIncomplete || wholePath)) {
            throw new AXSecurityException(
                "certificate chain could not be completed from trusted store.");
        }

        return (Cert[]) completePath.toArray(new Cert[0]);
    }

    /**
     * <p>Returns various properties of this certificate.</p>
     *
     * @param   cert  the certificate to get information about
     *
     * @return a table with various descriptions of the certificate
     *
     * @throws AXSecurityException if there is a problem getting the
     *     specified certificate's information
     */
    public static Properties getCertificateProperties(Cert cert)
        throws AXSecurityException
    {
        if (cert == null) {
            throw new AXSecurityException(
                    "can't get properties on null certificate");
        }
        X509Certificate x509Cert = cert.getCertificate();
        Properties properties = new Properties();
        // Uses the JVM's default style and locale; only the date is kept, not the time of day.
        DateFormat dateFormat = DateFormat.getDateInstance();

        // Load up the class with appropriate info
        // formatBytes(byte[]) is an internal method converting certificate
        // information like its fingerprint into printable text
        properties.put(FINGERPRINT, formatBytes(cert.getFingerprint()));
        properties.put(ISSUER, x509Cert.getIssuerDN().getName());
        properties.put(SUBJECT, x509Cert.getSubjectDN().getName());
        properties.put(NOTAFTER, dateFormat.format(x509Cert.getNotAfter()));
        properties.put(NOTBEFORE, dateFormat.format(x509Cert.getNotBefore()));
        properties.put(PUBLIC_KEY,
                       formatBytes(x509Cert.getPublicKey().getEncoded()));
        // BigInteger.toByteArray gives a two's-complement form, so a serial with its top bit set
        // gains a leading zero byte: 128 is shown as "0080".
        properties.put(SERIAL_NUMBER,
                       formatBytes(x509Cert.getSerialNumber().toByteArray()));
        properties.put(SIG_ALG, x509Cert.getSigAlgName());
        properties.put(SIGNATURE, formatBytes(x509Cert.getSignature()));
        properties.put(VERSION, Integer.toString(x509Cert.getVersion()));
        return properties;
    }

    /**
     * <p>Translates byte-encoded certificate information into a formatted,
     * printed String.</p>
     *
     * @param   byteStuff the bytes to format
     *
     * @return  byteStuff displayed as groups of letters and numbers
     */
    static String formatBytes(byte[] byteStuff) {
        // Each byte is written as two upper-case hex characters, with a
        // space after every group of two bytes
	    boolean one = false;
        // byteStuff must not be null; an empty array gives "". An odd length gets a leading "00"
        // so every group holds four hex digits. Example: {0x01, 0x02, 0x03} gives "0001 0203", and
        // {0xAB, 0xCD, 0xEF, 0x01} gives "ABCD EF01".
        int len = byteStuff.length;
	    if (len % 2 == 1) {    	// Pad out to an even number of bytes
			len++;		    	// If there is an overall odd
			one = true;		    // number of bytes
        }
        len *= 2;           	// Two characters per byte
        // This is only an initial capacity; for three bytes it is 10, while the output is 9
        // characters.
        len += len / 4;     	// Room for the separating spaces
        StringBuffer buffer = new StringBuffer(len);
        if (one) {
			buffer.append("00");
        }
        for (int x = 0; x < byteStuff.length; x++) {
            byte aByte = byteStuff[x];
            // Masking before the shift keeps negative bytes in range: (byte) 0xAB gives hi 10 and
            // low 11.
            int hi = (aByte & 0xf0) >> 4;
            int low = (aByte & (byte) 0xf);
            buffer.append(Character.toUpperCase(Character.forDigit(hi, 16)));
            buffer.append(Character.toUpperCase(Character.forDigit(low, 16)));
            // The padding offset keeps spaces on group boundaries, and no space follows the last
            // byte.
            if ((x + 1 + (one?1:0)) % 2 == 0 && x + 1 < byteStuff.length)
                buffer.append(' ');
        }
        return buffer.toString();
    }

    /**
     * <p>Reads a stream that contains PEM text, and extracts binary
     * certificate data. Multiple certificates are supported.
     * If the label parameter is not null, the following
     * substitutions will be made:<ul>
     * <li>"-----BEGIN" -> "-----BEGIN <i>label</i>-----"
     * <li>"-----END" -> "-----END <i>label</i>-----"
     * </ul></p>
     * <p>This method will emit the contents of data between the boundaries.</p>
     *
     * <p>The last closing marker is optional.</p>
     *
     * @param  stream input stream containing PEM text
     * @param  label pem sub-category of input text
     *
     * @return a list of DER-encoded certificates
     *
     * @throws IOException if there is a problem reading the input stream
     */
    public static byte[][] pem2der(InputStream stream, String label)
        throws IOException
    {
        // Text is decoded with the platform default charset.
        LineNumberReader reader = new LineNumberReader(new InputStreamReader(stream));
        StringBuffer base64 = new StringBuffer();
        Vector list = new Vector();
        String base64Line;
        String BEGIN_BOUNDARY = "-----BEGIN";
        String END_BOUNDARY = "-----END";


        // Add in the label string if we have one.
        if (label != null) {
            StringBuffer buf = new StringBuffer(BEGIN_BOUNDARY);

            // The label is appended with no separator, so it must carry its own leading space to
            // match the usual header: " CERTIFICATE" gives "-----BEGIN CERTIFICATE-----". Without
            // a label, any line starting "-----BEGIN" opens a block and any line starting
            // "-----END" closes it.
            buf.append(label);
            buf.append("-----");
            BEGIN_BOUNDARY = buf.toString();

            buf.setLength(0);
            buf.append(END_BOUNDARY);
            buf.append(label);
            buf.append("-----");
            END_BOUNDARY = buf.toString();
        }

        while ((base64Line = reader.readLine()) != null) {
            // Lines outside a block are ignored; the marker must start the trimmed line.
            if (!base64Line.trim().startsWith(BEGIN_BOUNDARY)) {
                // This line not a beginning block marker, skip it
                continue;
            }

            while ((base64Line = reader.readLine()) != null) {
                base64Line = base64Line.trim();
                if (base64Line.startsWith(END_BOUNDARY)) {
                    // Found the terminating line
                    break;
                }

                // Body lines are trimmed and joined without line breaks before decoding.
                base64.append(base64Line);
            }

            // A block with no body lines adds nothing, so the result can be empty but is never
            // null.
            if (base64.length() != 0) {
                list.add(Base64.decode(base64.toString()));
                base64.setLength(0);
            }

            // Reaching end of input inside a block still keeps what was collected for it.
            if (base64Line == null) {
                // There might not be an ending block marker at EOF, check
                // it and return
                break;
            }

        }
        return (byte[][])list.toArray(new byte[0][0]);
    }


    /**
     * <p>Converts an X509 certificate in DER format to PEM format.</p>
     * <p>certificatePassword may be null.</p>
     *
     * @param  der data representing contents of a certificate in x.509 DER format
     * @param  label The type of certificate to encode
     * @param  certificatePassword  a password to protect the outputted
     *     certificate
     *
     * @return a PEM-encoded form of this certificate
     *
     * @throws AXSecurityException if there is a problem generating
     * the PEM-encoded certificate
     */
    public static byte[] derToPem(byte[] der,
                                  String label,
                                  String certificatePassword)
        throws AXSecurityException
    {
        return SecurityVendor.getInstance().derToPem(der, label,
                certificatePassword);
    }


    /**
     * <p>Parses out x509 certificates from an input stream.</p>
     * <p>Will recognize PEM, PKCS7, Netscape Certificate array,
     * i.e. .p7b, .p7c, or .db files.</p>
     *
     * @param  in the input stream to enumerate certificates from
     *
     * @return an array of certificates from the input stream
     *
     * @throws IOException if there is a problem reading from the
     *                     input stream
     * @throws AXSecurityException if there is a problem parsing the
     *                     certificates in the input stream
     */
    public static Cert[] streamToCerts(InputStream in)
        throws IOException, AXSecurityException
    {
        // TIBCOSecurity.init must have run first.
        if (!TIBCOSecurity.isInitialized()) {
            throw new AXSecurityException(
                "error: security library must be initialized first");
        }

        Cert[] certs = null;
        int i;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int retval = 0;

        // The whole stream is buffered so that each decoding attempt can start again from the
        // first byte.
        while ((retval = in.read(buf)) > 0) {

            baos.write(buf, 0, retval);
        }

        byte[] inbytes = baos.toByteArray();

        boolean notBinaryBer = false;
        int count = 0;
        // The first non-whitespace bytes decide the format: five dashes in a row mean PEM, and any
        // other byte means binary. Example: "  -----BEGIN" is PEM, while "--x" is binary.
        for (i = 0; i < inbytes.length; i++) {
            if (!Character.isWhitespace((char)inbytes[i])) {
                if ((char)inbytes[i] == '-') {
                    count++;
                    // Keep going until we have five
                    if (count < 5) {
                        continue;
                    }
                }
                /*
                 * Five leading dashes mark PEM text; anything else
                 * is treated as a binary encoding.
                 */
                if (count >= 5) {
                    notBinaryBer = true;
                }
                break;
            }
        }

        if (!notBinaryBer) {
            // Binary input is tried as PKCS7, then NETSCAPE, then as one certificate; the first
            // that parses wins.
            try {
                try {
                    TrustedCerts ct =
                            TrustedCertsFactory.createTrustedCerts(
                                    new ByteArrayInputStream(
                                            baos.toByteArray()), "PKCS7");
                    return ct.getCertificateList();
                } catch (AXSecurityException e1) {
                    try {
                        TrustedCerts ct =
                            TrustedCertsFactory.createTrustedCerts(
                                new ByteArrayInputStream(
                                    baos.toByteArray()), "NETSCAPE");
                        return ct.getCertificateList();
                    } catch (AXSecurityException e2) {
                        // PKCS7 and Netscape tried, so it's a single
                        // certificate in binary encoding (hopefully)

                        Cert oneCert = CertFactory.createCert(
                            new ByteArrayInputStream(baos.toByteArray()));
                        certs = new Cert[1];
                        certs[0] = oneCert;

                        return certs;
                    }
                }
            } catch (Exception e) {
                // Not a readable binary encoding; try PEM below.
            }
        }
        // Reached for PEM text, and also for binary input that none of the three readers accepted;
        // such input has no BEGIN line and ends in the exception below.
        try {
            ArrayList certlist = new ArrayList();

            byte[][] derBytes = CertUtils.pem2der(new ByteArrayInputStream(
                    baos.toByteArray()), null);
            if (derBytes == null || derBytes.length == 0) {
                // Zero PEM blocks jump straight to the common error.
                throw(new Exception());
            }
            // Each block gets the same three attempts, and its certs are appended in block order.
            // A block that fails all three discards everything gathered and ends in the common
            // error.
            for (i = 0; i < derBytes.length; i++) {
                certs = null;
                // Catch PKCS7 failures
                try {
                    TrustedCerts ct =
                            TrustedCertsFactory.createTrustedCerts(
                                    new ByteArrayInputStream(
                                            derBytes[i]), "PKCS7");
                    certs = ct.getCertificateList();
                } catch (AXSecurityException e) {
                    certs = null; // guard against partial setting above.
                }
                if (certs == null) {
                    try {
                        TrustedCerts ct =
                                TrustedCertsFactory.createTrustedCerts(
                                        new ByteArrayInputStream(
                                                derBytes[i]), "NETSCAPE");
                        certs = ct.getCertificateList();
                    } catch (AXSecurityException e) {
                        certs = null; // guard against partial setting above.
                    }
                }
                /*
                 * Catch cases other than PKCS7 or Netscape array
                 * BER encodings. If null here, then maybe single cert
                 * case; try returning that BER as a cert.
                 */
                if (certs == null) {    // Try new cert without specific format
                    certs = new Cert[1];
                    certs[0] = CertFactory.createCert(
                        new ByteArrayInputStream(derBytes[i]));
                }
                if (certs != null)
                    for (int x = 0; x < certs.length; x++)
                        certlist.add(certs[x]);
            }
            return (Cert[]) certlist.toArray(new Cert[0]);
        } catch (Exception e) {
            // Fall through to the error below
        }
        throw new AXSecurityException("No certificates encoded in supported " +
                                      "ways were found");
    }


    /**
     * <p>Given an array of java X509 certificates, this method creates an
     * array of TIBCOSecurity Cert objects for each of the certificates in
     * the first list.</p>
     *
     * @param  origArray an array of X509 certificates
     *
     * @return an array of TIBCOSecurity Cert objects.
     *
     * @throws AXSecurityException If there is a problem creating a (TIBCOSecurity)
     *     certificate
     */
    public static Cert[] convertCertificateList(X509Certificate[] origArray)
        throws AXSecurityException {

        Cert[] certs = new Cert[origArray.length];

        for (int x = 0; x < origArray.length; x++) {
            certs[x] = CertFactory.createCert(origArray[x]);
        }
        return certs;
    }


    /**
     * <p>Given an array of TIBCOSecurity Cert objects, this method creates an
     * array of X509 certificates for each of the certificates in
     * the first list.</p>
     *
     * @param  origArray an array of Cert objects
     *
     * @return an array of X509 certificates
     *
     * @throws AXSecurityException If there is a problem creating the
     * certificate
     */
    public static X509Certificate[] convertCertificateList(Cert[] origArray)
        throws AXSecurityException {

        X509Certificate[] certs = new X509Certificate[origArray.length];

        for (int i = 0; i < origArray.length; i++) {
            certs[i] = origArray[i].getCertificate();
        }

        return certs;
    }


    /**
     * <p>Returns a simple string describing the certificate.</p>
     *
     * @param  cert X509v3 certificate
     *
     * @return A simple certificate description
     *
     * @throws  AXSecurityException
     *      If there is a problem getting the certificate properties
     */
    public static String getCertificateDescription(Cert cert)
        throws AXSecurityException {
            // The serial number comes back as formatBytes hex, e.g. "0080".
            Hashtable htProperties = getCertificateProperties(cert);
        return "with issuer " + htProperties.get(ISSUER) + " and serial " +
            "number " + htProperties.get(SERIAL_NUMBER);
    }


    /**
     * <p>Returns a simple string describing the certificate.</p>
     *
     * @param   x509Cert X509v3 certificate
     *
     * @return  A simple certificate description
     *
     * @throws  AXSecurityException
     *             If there is a problem getting the certificate
     *                 properties
     */
    public static String getCertificateDescription (X509Certificate x509Cert)
    throws AXSecurityException {
        Cert cert = CertFactory.createCert(x509Cert);
        return getCertificateDescription(cert);
    }
}
