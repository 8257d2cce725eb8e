package com.valicert.jvatk;

import java.util.Date;

import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.RevokedStatus;

/**
 * Stand-in for the ValiCert toolkit's OcspValidationResult: a certificate's OCSP status,
 * 0 good, 1 revoked (with time and CRL reason code, -1 if none was given), 2 unknown.
 */
public class OcspValidationResult extends ValidationResult {
    private final int status;
    private Date revocationTime;
    private int revocationReason = -1;

    OcspValidationResult(CertificateStatus status) {
        if (status == CertificateStatus.GOOD) {
            this.status = 0;
        } else if (status instanceof RevokedStatus) {
            this.status = 1;
            RevokedStatus revoked = (RevokedStatus)status;
            revocationTime = revoked.getRevocationTime();
            if (revoked.hasRevocationReason())
                revocationReason = revoked.getRevocationReason();
        } else {
            this.status = 2;
        }
    }

    public int getCertStatus() {
        return status;
    }

    public Date getRevocationTime() {
        return revocationTime;
    }

    public int getRevocationReason() {
        return revocationReason;
    }
}
