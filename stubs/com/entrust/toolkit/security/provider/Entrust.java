package com.entrust.toolkit.security.provider;

import java.security.Provider;

/**
 * Stand-in for the Entrust toolkit's JCA provider "Entrust": RSA and DSA key pair generation,
 * served by BouncyCastle's implementations.
 */
public class Entrust extends Provider {
    private static final String BC = "org.bouncycastle.jcajce.provider.asymmetric.";

    public Entrust() {
        super("Entrust", "1.0", "stand-in for the Entrust JCA provider, backed by BouncyCastle");
        put("KeyPairGenerator.RSA", BC + "rsa.KeyPairGeneratorSpi");
        put("KeyPairGenerator.DSA", BC + "dsa.KeyPairGeneratorSpi");
    }
}
