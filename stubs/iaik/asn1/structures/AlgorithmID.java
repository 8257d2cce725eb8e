package iaik.asn1.structures;

import iaik.asn1.ObjectID;

/**
 * Stand-in for the IAIK toolkit's AlgorithmID: an algorithm's object identifier together with
 * the name the JCA knows it by.
 */
public class AlgorithmID {
    public static final AlgorithmID sha256WithRSAEncryption =
        new AlgorithmID("1.2.840.113549.1.1.11", "SHA256withRSA");
    public static final AlgorithmID dsaWithSHA1 =
        new AlgorithmID("1.2.840.10040.4.3", "SHA1withDSA");
    public static final AlgorithmID pbeWithMD5AndDES_CBC =
        new AlgorithmID("1.2.840.113549.1.5.3", "PBEWithMD5AndDES");
    public static final AlgorithmID pbeWithSHAAnd40BitRC2_CBC =
        new AlgorithmID("1.2.840.113549.1.12.1.6", "PBEWithSHA1AndRC2_40");
    public static final AlgorithmID pbeWithSHAAnd3_KeyTripleDES_CBC =
        new AlgorithmID("1.2.840.113549.1.12.1.3", "PBEWithSHA1AndDESede");
    public static final AlgorithmID sha1 = new AlgorithmID("1.3.14.3.2.26", "SHA1");
    public static final AlgorithmID md5 = new AlgorithmID("1.2.840.113549.2.5", "MD5");
    public static final AlgorithmID rsaEncryption = new AlgorithmID("1.2.840.113549.1.1.1", "RSA");
    public static final AlgorithmID dsa = new AlgorithmID("1.2.840.10040.4.1", "DSA");
    public static final AlgorithmID rc2_CBC = new AlgorithmID("1.2.840.113549.3.2", "RC2");
    public static final AlgorithmID des_CBC = new AlgorithmID("1.3.14.3.2.7", "DES");
    public static final AlgorithmID des_EDE3_CBC = new AlgorithmID("1.2.840.113549.3.7", "DESede");
    public static final AlgorithmID aes_128_CBC = new AlgorithmID("2.16.840.1.101.3.4.1.2", "AES");
    public static final AlgorithmID aes_192_CBC = new AlgorithmID("2.16.840.1.101.3.4.1.22", "AES");
    public static final AlgorithmID aes_256_CBC = new AlgorithmID("2.16.840.1.101.3.4.1.42", "AES");

    /**
     * Only the object identifier and a JCA name are kept, with no ASN.1 parameters, unlike IAIK's
     * AlgorithmID, which also carries the algorithm's parameters.
     */
    private final ObjectID algorithm;
    private final String name;

    public AlgorithmID(String oid, String name) {
        this.algorithm = new ObjectID(oid);
        this.name = name;
    }

    public ObjectID getAlgorithm() {
        return algorithm;
    }

    /** Returns the JCA name of the algorithm, for example "SHA256withRSA". */
    public String getName() {
        return name;
    }

    /** Equal to another by the object identifier. */
    public boolean equals(Object o) {
        return o instanceof AlgorithmID && ((AlgorithmID)o).algorithm.equals(algorithm);
    }

    public int hashCode() {
        return algorithm.hashCode();
    }
}
