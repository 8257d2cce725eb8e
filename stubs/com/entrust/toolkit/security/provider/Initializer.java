package com.entrust.toolkit.security.provider;

import iaik.security.provider.IAIK;

import java.security.Security;

/**
 * Stand-in for the Entrust toolkit's Initializer: installs the toolkit's JCA providers,
 * "IAIK" and "Entrust", at the end of the JCA provider list.
 */
public class Initializer {
    private static final Initializer instance = new Initializer();

    public static Initializer getInstance() {
        return instance;
    }

    /** Installs the providers that are not installed yet; the mode is not distinguished. */
    public synchronized void setProviders(int mode) {
        if (Security.getProvider("IAIK") == null)
            Security.addProvider(new IAIK());
        if (Security.getProvider("Entrust") == null)
            Security.addProvider(new Entrust());
    }
}
