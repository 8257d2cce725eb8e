/*
 * Turns a body into a SignedContent, wrapping MessagingException in IOException; writing casts the
 * object to Multipart.
 */
package iaik.smime;

import java.awt.datatransfer.DataFlavor;
import java.io.IOException;
import java.io.OutputStream;

import javax.activation.DataContentHandler;
import javax.activation.DataSource;
import javax.mail.MessagingException;
import javax.mail.Multipart;

/**
 * Stand-in for the IAIK toolkit's content handler for multipart/signed and
 * application/pkcs7-signature: reads a {@link SignedContent} and writes it or any other multipart.
 */
public class signed_content implements DataContentHandler {
    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[0];
    }

    public Object getTransferData(DataFlavor flavor, DataSource ds) throws IOException {
        return getContent(ds);
    }

    public Object getContent(DataSource ds) throws IOException {
        try {
            return new SignedContent(ds);
        } catch (MessagingException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    public void writeTo(Object content, String type, OutputStream out) throws IOException {
        try {
            ((Multipart)content).writeTo(out);
        } catch (MessagingException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
