package iaik.asn1.structures;

import iaik.asn1.ObjectID;

/**
 * Stand-in for the IAIK toolkit's AlgorithmID: an algorithm's object identifier together with
 * the name the JCA knows it by.
 */
public class AlgorithmID {
    public static final AlgorithmID md5WithRSAEncryption =
        new AlgorithmID("1.2.840.113549.1.1.4", "MD5withRSA");
    public static final AlgorithmID dsaWithSHA1 =
        new AlgorithmID("1.2.840.10040.4.3", "SHA1withDSA");
    public static final AlgorithmID pbeWithMD5AndDES_CBC =
        new AlgorithmID("1.2.840.113549.1.5.3", "PBEWithMD5AndDES");
    public static final AlgorithmID pbeWithSHAAnd40BitRC2_CBC =
        new AlgorithmID("1.2.840.113549.1.12.1.6", "PBEWithSHA1AndRC2_40");
    public static final AlgorithmID pbeWithSHAAnd3_KeyTripleDES_CBC =
        new AlgorithmID("1.2.840.113549.1.12.1.3", "PBEWithSHA1AndDESede");

    private final ObjectID algorithm;
    private final String name;

    public AlgorithmID(String oid, String name) {
        this.algorithm = new ObjectID(oid);
        this.name = name;
    }

    public ObjectID getAlgorithm() {
        return algorithm;
    }

    /** Returns the JCA name of the algorithm, for example "MD5withRSA". */
    public String getName() {
        return name;
    }
}
