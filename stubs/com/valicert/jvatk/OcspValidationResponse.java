package com.valicert.jvatk;

/**
 * Stand-in for the ValiCert toolkit's OcspValidationResponse: OCSP results, and whether they
 * came from the response cache.
 */
public class OcspValidationResponse extends ValidationResponse {
    private final boolean fromCache;

    OcspValidationResponse(OcspValidationResult[] results, boolean fromCache) {
        super(results);
        this.fromCache = fromCache;
    }

    public boolean getFromCache() {
        return fromCache;
    }
}
