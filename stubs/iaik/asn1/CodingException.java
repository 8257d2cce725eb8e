package iaik.asn1;

/**
 * Stand-in for the IAIK toolkit's CodingException: ASN.1 data could not be decoded.
 */
public class CodingException extends Exception {
    public CodingException(String message) {
        super(message);
    }
}
