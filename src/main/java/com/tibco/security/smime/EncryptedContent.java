package com.tibco.security.smime;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Cert;
import com.tibco.security.Identity;
import com.tibco.security.PK;

import java.io.IOException;
import java.io.OutputStream;

import javax.activation.DataHandler;
import javax.mail.Multipart;

/**
 * S/MIME enveloped (encrypted) content. Created with {@link SMIME#createEncryptedContent()}.
 */
public interface EncryptedContent {
    /** Initialize from an existing encrypted object. */
    public void init(Object content) throws AXSecurityException;

    /**
     * Encrypt the content for one recipient.
     *
     * @param algorithm one of the cipher constants of {@link SMIMEConstants}
     */
    public Object encrypt(Cert recipient, int algorithm) throws AXSecurityException;

    /** Encrypt the content for several recipients. */
    public Object encrypt(Cert[] recipients, int algorithm) throws AXSecurityException;

    public void setContent(Object content, String mimeType) throws AXSecurityException;

    public void setContent(Multipart multipart) throws AXSecurityException;

    public void setContent(SignedContent signedContent) throws AXSecurityException;

    public DataHandler getDataHandler() throws AXSecurityException;

    /** Write the encrypted content with the given transfer encoding. */
    public void output(OutputStream os, String encoding) throws AXSecurityException, IOException;

    /** Decrypt with the recipient's identity; returns the clear content. */
    public Object decrypt(Identity id) throws AXSecurityException;

    /** Decrypt with the first of the identities that is a recipient. */
    public Object decrypt(Identity[] ids) throws AXSecurityException;

    /** Decrypt with the recipient's private key. */
    public Object decrypt(PK recipientKey) throws AXSecurityException;

    public String getContentType();

    public Object getContent();
}
