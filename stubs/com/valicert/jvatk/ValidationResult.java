package com.valicert.jvatk;

/**
 * Stand-in for the ValiCert toolkit's ValidationResult: the result for one certificate.
 */
public abstract class ValidationResult {
}
