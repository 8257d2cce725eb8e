package iaik.protocol.https;

import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

/**
 * Stand-in for the IAIK toolkit's HttpsURLStreamHandlerFactory: gives "https" URLs the
 * toolkit's handler, and leaves every other protocol to the JDK.
 */
public class HttpsURLStreamHandlerFactory implements URLStreamHandlerFactory {
    public URLStreamHandler createURLStreamHandler(String protocol) {
        if (!"https".equals(protocol)) {
            return null;
        }
        try {
            return new Handler();
        } catch (ReflectiveOperationException e) {
            return null;   // the JDK's handler is not exported: the JDK serves https itself
        }
    }
}
