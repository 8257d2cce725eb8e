/*
 * A JavaBeans Activation content handler that builds a content object from a MIME data source,
 * choosing its type by the smime-type parameter, and writes such objects back to a stream.
 * getTransferData just delegates to getContent. A failure while parsing the content type or
 * building the object is rethrown as an IOException that keeps the original cause.
 */
package com.tibco.security.smime.entrust6;

import com.tibco.security.AXSecurityException;
import com.tibco.security.smime.CompressedContent;

import java.awt.datatransfer.DataFlavor;
import java.io.IOException;
import java.io.OutputStream;

import javax.activation.DataContentHandler;
import javax.activation.DataSource;
import javax.mail.MessagingException;
import javax.mail.internet.ContentType;

/**
 * Content handler for application/pkcs7-mime (and application/x-pkcs7-mime). By its smime-type
 * the content is read as a CompressedContent (compressed-data), an iaik.smime.SignedContent
 * (signed-data) or an iaik.smime.EncryptedContent (enveloped-data); these objects are written
 * back in their DER form.
 */
public class compressed_data implements DataContentHandler {

    public DataFlavor[] getTransferDataFlavors() {
        // No data flavors are advertised; callers reach the content through getContent or
        // getTransferData.
        return new DataFlavor[0];
    }

    public Object getTransferData(DataFlavor flavor, DataSource ds) throws IOException {
        return getContent(ds);
    }

    public Object getContent(DataSource ds) throws IOException {
        try {
            // A missing smime-type parameter gives null, which both equalsIgnoreCase tests reject,
            // so such content falls to the last case.
            String smimeType = new ContentType(ds.getContentType()).getParameter("smime-type");
            if ("compressed-data".equalsIgnoreCase(smimeType))
                return new CompressedContentImpl(ds.getInputStream());
            if ("signed-data".equalsIgnoreCase(smimeType))
                return new iaik.smime.SignedContent(ds);
            // Any smime-type other than compressed-data or signed-data, or none at all, is read as
            // enveloped data.
            return new iaik.smime.EncryptedContent(ds.getInputStream());
        }
        catch (AXSecurityException | MessagingException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    public void writeTo(Object obj, String mimeType, OutputStream os) throws IOException {
        try {
            // Any object that is neither compressed nor signed is cast to EncryptedContent.
            if (obj instanceof CompressedContent)
                ((CompressedContent)obj).writeTo(os);
            else if (obj instanceof iaik.smime.SignedContent)
                ((iaik.smime.SignedContent)obj).writeTo(os);
            else
                ((iaik.smime.EncryptedContent)obj).writeTo(os);
        }
        catch (MessagingException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
