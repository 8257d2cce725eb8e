package iaik.ixsil.exceptions;

/**
 * Stand-in for the IXSIL toolkit's SignatureException: a signature that does not verify.
 */
public class SignatureException extends Exception {
    public SignatureException(String message) {
        super(message);
    }
}
