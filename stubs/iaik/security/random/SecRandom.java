package iaik.security.random;

import java.security.SecureRandom;

/**
 * Stand-in for the IAIK toolkit's SecRandom: the toolkit's random generator, here the JDK's
 * default SecureRandom.
 */
public class SecRandom extends SecureRandom {
    public static SecureRandom getDefault() {
        return new SecRandom();
    }
}
