package iaik.cms;

/**
 * Stand-in for the IAIK toolkit's CMSParsingException: a CMS structure could not be parsed.
 */
public class CMSParsingException extends CMSException {
    public CMSParsingException(String message) {
        super(message);
    }
}
