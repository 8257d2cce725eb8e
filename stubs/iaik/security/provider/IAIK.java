package iaik.security.provider;

import java.security.Provider;

/**
 * Stand-in for the IAIK toolkit's JCA provider "IAIK": the ciphers and key generators the
 * library asks it for, served by BouncyCastle's implementations. Rijndael keys are AES-128.
 */
public class IAIK extends Provider {
    private static final String BC = "org.bouncycastle.jcajce.provider.symmetric.";

    public IAIK() {
        super("IAIK", "1.0", "stand-in for the IAIK JCA provider, backed by BouncyCastle");
        put("Cipher.DES", BC + "DES$ECB");
        put("Cipher.DESede", BC + "DESede$ECB");
        put("Cipher.Rijndael", BC + "Rijndael$ECB");
        put("Cipher.PbeWithSHAAnd3_KeyTripleDES_CBC", BC + "DESede$PBEWithSHAAndDES3Key");
        put("KeyGenerator.DES", BC + "DES$KeyGenerator");
        put("KeyGenerator.DESede", BC + "DESede$KeyGenerator");
        put("KeyGenerator.Rijndael", BC + "AES$KeyGen128");
    }
}
