package iaik.smime;

/**
 * Stand-in for the IAIK toolkit's SMimeParameters: whether S/MIME content types are named
 * application/pkcs7-* (new) or application/x-pkcs7-* (old, the default).
 */
public class SMimeParameters {
    private static boolean newContentTypes;

    public static void useNewContentTypes(boolean use) {
        newContentTypes = use;
    }

    /** The content type application/pkcs7-subtype under the names in use. */
    static String pkcs7(String subtype) {
        return (newContentTypes ? "application/pkcs7-" : "application/x-pkcs7-") + subtype;
    }
}
