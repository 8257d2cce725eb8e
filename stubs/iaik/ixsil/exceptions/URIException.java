package iaik.ixsil.exceptions;

/**
 * Stand-in for the IXSIL toolkit's URIException: a string that is not a URI.
 */
public class URIException extends Exception {
    public URIException(String message) {
        super(message);
    }
}
