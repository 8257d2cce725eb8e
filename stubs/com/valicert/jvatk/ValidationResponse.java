package com.valicert.jvatk;

/**
 * Stand-in for the ValiCert toolkit's ValidationResponse: one result per certificate, in the
 * order the certificates were added to the validator.
 */
public class ValidationResponse {
    private final ValidationResult[] results;

    protected ValidationResponse(ValidationResult[] results) {
        this.results = results;
    }

    public ValidationResult[] getValidationResults() {
        return results;
    }
}
