package com.valicert.jvatk;

/**
 * Stand-in for the ValiCert toolkit's Context: the settings a {@link Validator} works with.
 */
public abstract class Context {
}
