package iaik.pkcs;

/**
 * Stand-in for the IAIK toolkit's PKCSParsingException: a PKCS structure could not be parsed.
 */
public class PKCSParsingException extends PKCSException {
    public PKCSParsingException(Throwable cause) {
        super(cause);
    }
}
