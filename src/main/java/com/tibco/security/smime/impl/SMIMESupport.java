/*
 * Holds one process-wide S/MIME implementation, chosen by init from a vendor name and handed out
 * by getInstance. init has to succeed before getInstance is called, or getInstance throws. Every
 * method of this base class fails with a message naming the current vendor, so the anonymous
 * subclass used for "j2se" refuses every S/MIME call. A vendor implementation is expected to
 * override every member. Methods that declare AXSecurityException fail with it; the others throw
 * the unchecked UnsupportedOperationException.
 */
package com.tibco.security.smime.impl;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Identity;
import com.tibco.security.PK;
import com.tibco.security.smime.CompressedContent;
import com.tibco.security.smime.EncryptedContent;
import com.tibco.security.smime.PKCS7Util;
import com.tibco.security.smime.SignedContent;

import javax.mail.MessagingException;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

/**
 * The vendor's S/MIME implementation behind {@link com.tibco.security.smime.SMIME}.
 * Vendor "entrust61" uses package smime.entrust6; vendor "j2se" has no S/MIME
 * implementation, and there every S/MIME call fails with a message that says so.
 */
public abstract class SMIMESupport
{
    /**
     * This value is replaced by each successful init and stays null until the first one; a failed
     * init keeps the previous value.
     */
    protected static SMIMESupport singleton = null;

    /**
     * Selects the vendor's S/MIME implementation.
     *
     * @param vendorName the name of the security vendor
     * @exception AXSecurityException if the implementation could not be loaded
     */
    public static void init(String vendorName)
        throws AXSecurityException
    {
        // A null name fails before any class lookup is tried.
        if (vendorName == null) {
            throw new AXSecurityException("null vendor specified in init()");
        }
        if (vendorName.equals("j2se")) {
            // This anonymous subclass overrides nothing, so each call on it reaches a base method
            // that throws.
            singleton = new SMIMESupport() { };
            return;
        }
        // Only "entrust61" is renamed; any other name is used as the package itself, so "foo"
        // loads com.tibco.security.smime.foo.SMIMESupportImpl.
        String pkg = vendorName.equals("entrust61") ? "entrust6" : vendorName;
        try {
            // Loading by name needs the class to have a public no-argument constructor and to
            // extend SMIMESupport; otherwise an exception is thrown and caught below.
            singleton = (SMIMESupport)Class.forName("com.tibco.security.smime." +
                                                    pkg + ".SMIMESupportImpl").newInstance();
        } catch (Exception | LinkageError e) {
            throw new AXSecurityException("Cannot initialize S/MIME vendor " + vendorName +
                                          ": " + e);
        }
    }

    /**
     * Get the selected SMIMESupport.
     *
     * @exception IllegalStateException if the S/MIME module has not been initialized
     */
    public static SMIMESupport getInstance()
    {
        // This is an unchecked exception, unlike the AXSecurityException thrown by
        // SSLFactory.getInstance.
        if (singleton == null) {
            throw new IllegalStateException("error: S/MIME module of the security library " +
                                            "not initialized");
        }
        return singleton;
    }

    private String notSupported() {
        // The vendor named here comes from TIBCOSecurity.getVendor(), not from the field above.
        return "S/MIME is not supported for security vendor " +
            com.tibco.security.TIBCOSecurity.getVendor();
    }

    // The members below fail for a vendor without S/MIME; implementations override them all.

    public String getContentHandler(String mimeType) {
        throw new UnsupportedOperationException(notSupported());
    }

    public SignedContent createSignedContent(int signatureType) throws AXSecurityException {
        throw new AXSecurityException(notSupported());
    }

    public SignedContent createSignedContent(Object object) throws AXSecurityException {
        throw new AXSecurityException(notSupported());
    }

    public EncryptedContent createEncryptedContent() throws AXSecurityException {
        throw new AXSecurityException(notSupported());
    }

    public EncryptedContent createEncryptedContent(Object content) throws AXSecurityException {
        throw new AXSecurityException(notSupported());
    }

    public CompressedContent createCompressedContent() throws AXSecurityException {
        throw new AXSecurityException(notSupported());
    }

    public CompressedContent createCompressedContent(Object content) throws AXSecurityException {
        throw new AXSecurityException(notSupported());
    }

    public MimeMultipart createMultipart() {
        throw new UnsupportedOperationException(notSupported());
    }

    public MimeMultipart createMultipart(String subType) {
        throw new UnsupportedOperationException(notSupported());
    }

    public MimeBodyPart createBodyPart() {
        throw new UnsupportedOperationException(notSupported());
    }

    public MimeBodyPart createBodyPart(InternetHeaders headers, byte[] content)
        throws MessagingException {
        throw new UnsupportedOperationException(notSupported());
    }

    public boolean isSigned(Object smimeObject) {
        throw new UnsupportedOperationException(notSupported());
    }

    public boolean isEncrypted(Object smimeObject) {
        throw new UnsupportedOperationException(notSupported());
    }

    public boolean isCompressed(Object smimeObject) {
        throw new UnsupportedOperationException(notSupported());
    }

    public Object decrypt(Object smimeObject, Identity id) throws AXSecurityException {
        throw new AXSecurityException(notSupported());
    }

    public Object decrypt(Object smimeObject, PK pk) throws AXSecurityException {
        throw new AXSecurityException(notSupported());
    }

    public PKCS7Util getPKCS7Util() throws AXSecurityException {
        throw new AXSecurityException(notSupported());
    }
}
