package iaik.security.random;

import java.security.SecureRandom;

/**
 * Stand-in for the IAIK toolkit's SeedGenerator: seeds come from the JDK's non-blocking
 * SecureRandom, so one is always available.
 */
public class SeedGenerator {
    private static final SeedGenerator instance = new SeedGenerator();
    private final SecureRandom source = new SecureRandom();

    public static SeedGenerator getDefault() {
        return instance;
    }

    public boolean seedAvailable() {
        return true;
    }

    public byte[] getSeed() {
        byte[] seed = new byte[20];
        source.nextBytes(seed);
        return seed;
    }
}
