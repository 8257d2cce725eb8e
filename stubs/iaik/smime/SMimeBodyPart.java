package iaik.smime;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.mail.MessagingException;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeBodyPart;

/**
 * Stand-in for the IAIK toolkit's SMimeBodyPart: a javax.mail MimeBodyPart.
 */
public class SMimeBodyPart extends MimeBodyPart {
    public SMimeBodyPart() {
    }

    public SMimeBodyPart(InternetHeaders headers, byte[] content) throws MessagingException {
        super(headers, content);
    }

    /** The part as it is written, with its content headers brought up to date first. */
    byte[] toByteArray() throws MessagingException, IOException {
        updateHeaders();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeTo(out);
        return out.toByteArray();
    }
}
