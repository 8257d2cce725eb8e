package iaik.smime;

import javax.mail.internet.MimeMultipart;

/**
 * Stand-in for the IAIK toolkit's SMimeMultipart: a javax.mail MimeMultipart.
 */
public class SMimeMultipart extends MimeMultipart {
    public SMimeMultipart() {
    }

    public SMimeMultipart(String subtype) {
        super(subtype);
    }
}
