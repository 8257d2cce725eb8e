/*
 * Encodes SEQUENCE { OID, NULL } and drops the NULL when noParameters is set; reading a
 * one-component sequence sets that flag.
 */
package com.entrust.toolkit.asn1.structures;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;

/**
 * Stand-in for the Entrust toolkit's AlgorithmIdentifier: SEQUENCE { algorithm, parameters },
 * where the parameters are NULL unless set to none at all.
 */
public class AlgorithmIdentifier {
    private static final byte[] NULL = { 5, 0 };

    private final ObjectID algorithm;
    private boolean noParameters;

    public AlgorithmIdentifier(ObjectID algorithm) {
        this.algorithm = algorithm;
    }

    /** Reads SEQUENCE { algorithm, parameters }. */
    public AlgorithmIdentifier(ASN1Object obj) {
        this((ObjectID)obj.getComponentAt(0));
        noParameters = obj.countComponents() < 2;
    }

    public void setNoParameters(boolean noParameters) {
        this.noParameters = noParameters;
    }

    public ObjectID getAlgorithm() {
        return algorithm;
    }

    public ASN1Object toASN1Object() {
        SEQUENCE s = new SEQUENCE(false);
        s.addComponent(algorithm);
        if (!noParameters) {
            try {
                s.addComponent(DerCoder.decode(NULL));
            } catch (CodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return s;
    }
}
