/*
 * Reads and writes application/pkcs10 bodies as encoded certificate requests.
 */
package iaik.smime;

import iaik.pkcs.pkcs10.CertificateRequest;

import java.awt.datatransfer.DataFlavor;
import java.io.IOException;
import java.io.OutputStream;

import javax.activation.DataContentHandler;
import javax.activation.DataSource;

/**
 * Stand-in for the IAIK toolkit's content handler for application/pkcs10: reads and writes a
 * PKCS#10 {@link CertificateRequest}.
 */
public class pkcs10_content implements DataContentHandler {
    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[0];
    }

    public Object getTransferData(DataFlavor flavor, DataSource ds) throws IOException {
        return getContent(ds);
    }

    public Object getContent(DataSource ds) throws IOException {
        return new CertificateRequest(ds.getInputStream().readAllBytes());
    }

    public void writeTo(Object request, String type, OutputStream out) throws IOException {
        out.write(((CertificateRequest)request).toByteArray());
    }
}
