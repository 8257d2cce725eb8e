package iaik.ixsil.algorithms;

/**
 * Stand-in for the IXSIL toolkit's TransformImplBase64Decode: the base64 transform, whose URI
 * is set from the start.
 */
public class TransformImplBase64Decode extends Transform {
    public TransformImplBase64Decode() {
        uri = javax.xml.crypto.dsig.Transform.BASE64;
    }
}
