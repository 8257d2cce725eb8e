package com.tibco.security.smime;

import com.tibco.security.AXSecurityException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataHandler;

/** Compressed S/MIME content. It contains a compressed blob.
 * The implementation class must be able to decompress it 
 * and produce the inner content.
 */
public interface CompressedContent {

    /** Set content of this object, which cannot be null.
     */
    void setContent(InputStream is) throws AXSecurityException;
    
    /** Set content of this object, which cannot be null.
     */
    void setContent(byte[] bytes) throws AXSecurityException;

    /** Set content for this object. The content must be a String, byte array,
     * javax.mail.internet.MimeMultipart, or java.io.InputStream. It cannot be
     * null. The content must not have been already compressed.
     * The mimeType must not be null, and cannot have parameters.
     *
     * @param content the MIME body to compress.
     * @param contentType MIME type of the content eg, multipart/related.
     * @exception AXSecurityException the content is null or incorrectly formed.
     */
    void setContent(Object content, String contentType) throws AXSecurityException, IOException;
    
    /** The content must be a String, byte array or javax.mail.internet.MimeMultipart.
     * 
     * @exception AXSecurityException the content has not been correctly
     * decompressed.
     */
    Object getContent() throws AXSecurityException;
    
    /** Get a DataHandler for the content.
     */
    DataHandler getDataHandler() throws AXSecurityException;
    
    /** Get content type for this object.
     */    
    String getContentType() ;
    
    /** Output contents to an OutputStream.
     */
    void writeTo(OutputStream os) throws IOException;
}
