package iaik.ixsil.exceptions;

/**
 * Stand-in for the IXSIL toolkit's KeyProviderException: key information that cannot be written
 * or read.
 */
public class KeyProviderException extends Exception {
    public KeyProviderException(String message, Throwable cause) {
        super(message, cause);
    }
}
