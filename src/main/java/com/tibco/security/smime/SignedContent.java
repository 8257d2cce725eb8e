package com.tibco.security.smime;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Cert;
import com.tibco.security.Identity;

import java.io.IOException;
import java.io.OutputStream;

import javax.activation.DataHandler;
import javax.mail.Multipart;

/** A signed object can be created from
 * any object containing the content/contentType, byte array representation
 * of, for example, another signed object.
 *
 * The implementation class must be able to check signatures and produce the inner content.
 * 
 */
public interface SignedContent {
    /** Initialize a SignedObject.
     * 
     * @param signedObjectType the signed object type.
     *
     */
    void init(int signedObjectType) throws AXSecurityException ;
    
    /** Sign the content.
     */
    void  sign(Identity id, String signatureAlg) throws AXSecurityException ;  
   
    /** Set content for this object. The content must be a String, byte array,
     * or a javax.mail.internet.MimeMultipart object. It cannot be
     * null. The content must not have been already signed.
     * 
     * @param content the content to sign
     * @param contentType MIME type of the content
     * 
     * @exception AXSecurityException the content is null or is incorrectly formed.
     */
    void setContent(Object content, String contentType) throws AXSecurityException ;
    
    void setContent(Multipart multipart) throws AXSecurityException ;

    void setContent(Object object) throws AXSecurityException ;

    /** Get a javax.activation.DataHandler object containing the "decoded" body.
     * 
     * @exception AXSecurityException the content is invalid.
     */
    DataHandler getDataHandler() throws AXSecurityException ;
 
    /** Returns the certs (if any) of the signer. 
     *  Client code should call verify first to ensure content is 
     *  present.
     *
     * @exception AXSecurityException failed to get certificates. 
     */
    Cert[] getCertificates() throws AXSecurityException ;
    
    /** Verifies the content.
     * Can only be called once.
     *
     * @exception AXSecurityException if the signature fails verification.
     */
    Cert verify() throws AXSecurityException ;
  
    /** Verifies the content.
     * Can only be called once.
     *
     * @param cert certificate identifying the signer.
     * @exception AXSecurityException if the content fails verification.
     */
    void verify(Cert cert) throws AXSecurityException ;
  
    /** Output the object to an OutputStream.
     * @param transferEncoding MUST be from JavaMail's constants:
     *  BINARY, BASE64, QUOTED_PRINTABLE, or 7BIT. NOT CASE SENSITIVE.
     */
    void output(OutputStream os, String transferEncoding) throws AXSecurityException, IOException ;

    /** Get the content that was signed.
     */
    Object getContent() throws AXSecurityException ;

    /** Get the content digest from this object.
     * It's assumed that this object has been successfully signed/verified.
     */
    byte[] getMessageDigest(Cert cert) throws AXSecurityException ;
    
    /** Get the vendor-specific signed object.
     */
    Object getVendorSignedObject();

	String getContentType();
}
