package iaik.x509;

/**
 * Stand-in for the IAIK toolkit's X509ExtensionException: an extension could not be handled.
 */
public class X509ExtensionException extends Exception {
    public X509ExtensionException(String message) {
        super(message);
    }
}
