package com.tibco.security.smime;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Identity;
import com.tibco.security.PK;
import com.tibco.security.smime.impl.SMIMESupport;

import javax.mail.MessagingException;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

/** Class only has static methods. 
*/
public class SMIME {

    /** Return class name that handles an S/MIME content handler string.
     */
    public static String getContentHandler(String contentHandlerString) {
        return SMIMESupport.getInstance().getContentHandler(contentHandlerString);
    }
    
    /** Create a signed object.
     * @param signatureType the signature type.
     *
     * @exception AXSecurityException invalid signature type or other error.
     *
     * @see Identity
     */
    public static SignedContent createSignedContent(int signatureType) throws AXSecurityException {
        return SMIMESupport.getInstance().createSignedContent(signatureType);
    }

    /** A signed object can be created from an existent
     * multipart/signed MIME object or any object containing the MIME body (String,
     * MimeMultipart, InputStream, or byte array).
     */
    public static SignedContent createSignedContent(Object object) throws AXSecurityException {
        return SMIMESupport.getInstance().createSignedContent(object);
    }

    /** Create an object whose content will be encrypted.
     *
     * @see Identity
     * @see EncryptedContent
     */
    public static EncryptedContent createEncryptedContent() throws AXSecurityException {
        return SMIMESupport.getInstance().createEncryptedContent();
    }
    
    /** Create an object whose content will be encrypted.
     *
     * @exception AXSecurityException content is of an unhandled javax.activation.MimeType.
     */
    public static EncryptedContent createEncryptedContent(Object content) throws AXSecurityException {
        return SMIMESupport.getInstance().createEncryptedContent(content);
    }

    /** Create an object whose content will be compressed.
     *
     * @see CompressedContent
     */
    public static CompressedContent createCompressedContent() throws AXSecurityException {
        return SMIMESupport.getInstance().createCompressedContent();
    }

    /** Create an object whose content will be compressed.
     *
     * @param content the MIME body or object to compress.
     */
    public static CompressedContent createCompressedContent(Object content) throws AXSecurityException {
        return SMIMESupport.getInstance().createCompressedContent(content);
    }

    /** Create a new javax.mail.internet.MimeMultipart object. See the JavaMail API
     *  documentation for details.
     *
     */
    public static MimeMultipart createMultipart() {
        return SMIMESupport.getInstance().createMultipart();
    }
   
    /** Create a new javax.mail.internet.MimeMultipart object. See the JavaMail API
     *  documentation for details.
     *
     */
    public static MimeMultipart createMultipart(String subType) {
        return SMIMESupport.getInstance().createMultipart(subType);
    }
   
    /** Create a new javax.mail.internet.MimeBodyPart object. All content
     * added to the body must be of type <code>byte[]</code> or <code>InputStream</code>.
     * The primary purpose of this method is for encrypting/compressing MIME
     * objects, which must be "bundled" into a javax.mail.internet.MimeBodyPart object.
     * See the JavaMail API documentation for details.
     *
     */
    public static MimeBodyPart createBodyPart() {
        return SMIMESupport.getInstance().createBodyPart();
    }
   
    /** Create a new javax.mail.internet.MimeBodyPart object using the headers and
     *  content passed in.
     * 
     * @param headers this cannot be null and can only be one of: MIME-Version, Content-Type,
     * Content-Transfer-Encoding,    Content-Disposition, Content-Description.
     * @param content the content.
     * 
     * See the JavaMail API documentation for details.
     *
     */
    public static MimeBodyPart createBodyPart(InternetHeaders headers, byte[] content) 
    												throws MessagingException {
        return SMIMESupport.getInstance().createBodyPart(headers, content);
    }
   
    /** Use these methods to determine which objects are S/MIME signed/encrypted/compressed.
     *
     */
    public static boolean isSigned(Object smimeObject) {
        return SMIMESupport.getInstance().isSigned(smimeObject);
    }
    public static boolean isEncrypted(Object smimeObject) {
        return SMIMESupport.getInstance().isEncrypted(smimeObject);
    }
    public static boolean isCompressed(Object smimeObject) {
        return SMIMESupport.getInstance().isCompressed(smimeObject);
    }
 
    /** Decrypt an encrypted S/MIME object. This can be an EncryptedContent
     * object, a MimeMultipart containing an EncryptedContent, a byte array representation
     * of an EncryptedContent, or a TSecPKCS7EnvelopeBean containing an EncryptedContent.
     *
     * @param smimeObject the S/MIME object (see above).
     * @param id the Identity to use to decrypt.
     */    
    public static Object decrypt(Object smimeObject, Identity id)
           throws AXSecurityException {
        return SMIMESupport.getInstance().decrypt(smimeObject, id);
    }
   
    /** Decrypt an encrypted S/MIME object. This can be an EncryptedContent
     * object, a MimeMultipart containing an EncryptedContent, a byte array representation
     * of an EncryptedContent, or a TSecPKCS7EnvelopeBean containing an EncryptedContent.
     *
     * @param pk the private key to use to decrypt.
     */    
    public static Object decrypt(Object mimeObject, PK pk)
           throws AXSecurityException {
        return SMIMESupport.getInstance().decrypt(mimeObject, pk);
    }
   
    /** Get the PKCS#7 utility object.
    */
    public static PKCS7Util getPKCS7Util() throws AXSecurityException {
        return SMIMESupport.getInstance().getPKCS7Util();
    }
}
