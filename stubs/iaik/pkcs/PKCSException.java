package iaik.pkcs;

/**
 * Stand-in for the IAIK toolkit's PKCSException: a PKCS structure could not be processed.
 */
public class PKCSException extends Exception {
    public PKCSException(String message) {
        super(message);
    }

    public PKCSException(Throwable cause) {
        super(cause);
    }
}
