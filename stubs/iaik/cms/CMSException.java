package iaik.cms;

/**
 * Stand-in for the IAIK toolkit's CMSException: a CMS structure could not be processed.
 */
public class CMSException extends Exception {
    public CMSException(String message) {
        super(message);
    }
}
