package iaik.smime;

/**
 * Stand-in for the IAIK toolkit's SMimeException: an S/MIME object could not be processed.
 */
public class SMimeException extends Exception {
    public SMimeException(String message) {
        super(message);
    }
}
