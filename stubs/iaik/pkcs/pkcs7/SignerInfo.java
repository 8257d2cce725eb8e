package iaik.pkcs.pkcs7;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.Attribute;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PublicKey;

import javax.crypto.Cipher;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.x509.DigestInfo;

/**
 * Stand-in for the IAIK toolkit's PKCS#7 SignerInfo: a CMS SignerInfo read from a SignedData.
 */
public class SignerInfo extends iaik.cms.SignerInfo {
    SignerInfo(iaik.cms.SignerInfo read) {
        super(read);
    }

    public IssuerAndSerialNumber getIssuerAndSerialNumber() {
        return new IssuerAndSerialNumber(getSignerIdentifier());
    }

    /** The signed attribute of that type, or null. */
    public Attribute getAuthenticatedAttribute(ObjectID type) throws CodingException, IOException {
        AttributeTable table = info.getSignedAttributes();
        org.bouncycastle.asn1.cms.Attribute a = table == null ? null : table.get(new ASN1ObjectIdentifier(type.getID()));
        if (a == null)
            return null;
        ASN1Set set = a.getAttrValues();
        ASN1Object[] values = new ASN1Object[set.size()];
        for (int i = 0; i < values.length; i++)
            values[i] = DerCoder.decode(set.getObjectAt(i).toASN1Primitive().getEncoded());
        return new Attribute(type, values);
    }

    public byte[] getEncryptedDigest() {
        return getSignatureValue();
    }

    /** The digest in an RSA signature, recovered with the signer's public key. */
    public byte[] getDigest(PublicKey key, byte[] encryptedDigest) throws GeneralSecurityException {
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, key);
        return DigestInfo.getInstance(rsa.doFinal(encryptedDigest)).getDigest();
    }
}
