package iaik.pkcs.pkcs12;

import iaik.pkcs.PKCSException;
import iaik.pkcs.PKCSParsingException;
import iaik.x509.X509Certificate;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Provider;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DERBMPString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.operator.InputDecryptorProvider;
import org.bouncycastle.operator.OutputEncryptor;
import org.bouncycastle.operator.bc.BcDefaultDigestProvider;
import org.bouncycastle.pkcs.PKCS12PfxPdu;
import org.bouncycastle.pkcs.PKCS12PfxPduBuilder;
import org.bouncycastle.pkcs.PKCS12SafeBag;
import org.bouncycastle.pkcs.PKCS12SafeBagBuilder;
import org.bouncycastle.pkcs.PKCS12SafeBagFactory;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.bouncycastle.pkcs.bc.BcPKCS12MacCalculatorBuilder;
import org.bouncycastle.pkcs.bc.BcPKCS12MacCalculatorBuilderProvider;
import org.bouncycastle.pkcs.jcajce.JcaPKCS12SafeBagBuilder;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEInputDecryptorProviderBuilder;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEOutputEncryptorBuilder;

/**
 * Stand-in for the IAIK toolkit's PKCS12: a PKCS#12 file read bag by bag (password-checked by
 * its MAC, encrypted safes and shrouded keys decrypted) or written from key and certificate
 * bags (keys shrouded and certificates encrypted with PBE-SHA1-3DES, SHA-1 MAC), with
 * BouncyCastle's PKCS#12 classes.
 */
public class PKCS12 {
    private static final Provider BC = new BouncyCastleProvider();

    private PKCS12PfxPdu pfx;
    private AuthenticatedSafe[] safes;
    private KeyBag[] keyBags;
    private CertificateBag[] certBags;
    private int iterations;

    public PKCS12(InputStream in) throws PKCSParsingException, IOException {
        try {
            pfx = new PKCS12PfxPdu(in.readAllBytes());
        } catch (RuntimeException e) {
            throw new PKCSParsingException(e);
        }
    }

    public PKCS12(KeyBag[] keyBags, CertificateBag[] certBags, int iterations) {
        this.keyBags = keyBags;
        this.certBags = certBags;
        this.iterations = iterations;
    }

    /** Checks the password against the MAC and decrypts every safe and shrouded key. */
    public void decrypt(char[] password) throws PKCSException {
        try {
            if (pfx.hasMac() && !pfx.isMacValid(
                new BcPKCS12MacCalculatorBuilderProvider(BcDefaultDigestProvider.INSTANCE), password))
                throw new PKCSException("wrong password: the PKCS#12 MAC does not verify");
            InputDecryptorProvider decryptor =
                new JcePKCSPBEInputDecryptorProviderBuilder().setProvider(BC).build(password);
            JcaPEMKeyConverter keys = new JcaPEMKeyConverter();
            ContentInfo[] infos = pfx.getContentInfos();
            safes = new AuthenticatedSafe[infos.length];
            List<CertificateBag> certs = new ArrayList<CertificateBag>();
            for (int i = 0; i < infos.length; i++) {
                PKCS12SafeBagFactory factory =
                    infos[i].getContentType().equals(PKCSObjectIdentifiers.encryptedData)
                        ? new PKCS12SafeBagFactory(infos[i], decryptor) : new PKCS12SafeBagFactory(infos[i]);
                List<SafeBag> bags = new ArrayList<SafeBag>();
                for (PKCS12SafeBag bag : factory.getSafeBags()) {
                    String name = null;
                    byte[] id = null;
                    for (org.bouncycastle.asn1.pkcs.Attribute a : bag.getAttributes()) {
                        ASN1Encodable value = a.getAttrValues().getObjectAt(0);
                        if (a.getAttrType().equals(PKCSObjectIdentifiers.pkcs_9_at_friendlyName))
                            name = ((DERBMPString)value).getString();
                        else if (a.getAttrType().equals(PKCSObjectIdentifiers.pkcs_9_at_localKeyId))
                            id = ASN1OctetString.getInstance(value).getOctets();
                    }
                    Object value = bag.getBagValue();
                    if (value instanceof PKCS8EncryptedPrivateKeyInfo)
                        bags.add(new PKCS8ShroudedKeyBag(keys.getPrivateKey(
                            ((PKCS8EncryptedPrivateKeyInfo)value).decryptPrivateKeyInfo(decryptor)), name, id));
                    else if (value instanceof PrivateKeyInfo)
                        bags.add(new KeyBag(keys.getPrivateKey((PrivateKeyInfo)value), name, id));
                    else if (value instanceof X509CertificateHolder) {
                        CertificateBag certBag = new CertificateBag(
                            new X509Certificate(((X509CertificateHolder)value).getEncoded()), name, id);
                        bags.add(certBag);
                        certs.add(certBag);
                    }
                }
                safes[i] = new AuthenticatedSafe(bags.toArray(new SafeBag[0]));
            }
            certBags = certs.toArray(new CertificateBag[0]);
        } catch (PKCSException e) {
            throw e;
        } catch (Exception e) {
            throw new PKCSException(e);
        }
    }

    public AuthenticatedSafe[] getAuthenticatedSafes() {
        return safes;
    }

    /** Returns the certificate bags of all safes. */
    public CertificateBag[] getCertificateBags() {
        return certBags;
    }

    /** Returns the first key bag that was not shrouded, or null. */
    public KeyBag getKeyBag() {
        for (AuthenticatedSafe safe : safes)
            for (SafeBag bag : safe.getSafeBags())
                if (bag instanceof KeyBag && !(bag instanceof PKCS8ShroudedKeyBag))
                    return (KeyBag)bag;
        return null;
    }

    /** Builds the file from the bags given, protected by the password. */
    public void encrypt(char[] password) throws PKCSException {
        try {
            OutputEncryptor encryptor = new JcePKCSPBEOutputEncryptorBuilder(
                PKCSObjectIdentifiers.pbeWithSHAAnd3_KeyTripleDES_CBC)
                .setProvider(BC).setIterationCount(iterations).build(password);
            PKCS12PfxPduBuilder builder = new PKCS12PfxPduBuilder();
            PKCS12SafeBag[] certs = new PKCS12SafeBag[certBags.length];
            for (int i = 0; i < certs.length; i++)
                certs[i] = attributes(new JcaPKCS12SafeBagBuilder(certBags[i].getCertificate()), certBags[i]);
            builder.addEncryptedData(encryptor, certs);
            for (KeyBag key : keyBags)
                builder.addData(attributes(new JcaPKCS12SafeBagBuilder(key.getPrivateKey(), encryptor), key));
            pfx = builder.build(new BcPKCS12MacCalculatorBuilder().setIterationCount(iterations), password);
        } catch (Exception e) {
            throw new PKCSException(e);
        }
    }

    public void writeTo(OutputStream out) throws IOException {
        out.write(pfx.getEncoded(ASN1Encoding.DER));
    }

    private static PKCS12SafeBag attributes(PKCS12SafeBagBuilder builder, SafeBag bag) {
        if (bag.friendlyName != null)
            builder.addBagAttribute(PKCSObjectIdentifiers.pkcs_9_at_friendlyName,
                new DERBMPString(bag.friendlyName));
        if (bag.localKeyID != null)
            builder.addBagAttribute(PKCSObjectIdentifiers.pkcs_9_at_localKeyId,
                new DEROctetString(bag.localKeyID));
        return builder.build();
    }
}
