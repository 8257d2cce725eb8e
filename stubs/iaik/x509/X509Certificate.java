/*
 * Wraps a JDK certificate parsed from DER or PEM, or builds a new one. The setters collect the
 * subject, issuer, validity, key, serial number and extensions. sign then encodes and signs these
 * with BouncyCastle and parses the result back, so a built certificate answers the same way as a
 * parsed one. Until sign succeeds, each accessor that reads the wrapped certificate fails, and
 * toString reports it as unsigned. An unset issuer or subject makes sign throw a
 * CertificateException.
 */
package iaik.x509;

import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Name;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Stand-in for the IAIK toolkit's X509Certificate. A parsed certificate delegates to the JDK's
 * X.509 implementation; a new one is filled in through the setters and made by {@link #sign}
 * with BouncyCastle's certificate builder, then parsed back. Subject and issuer come back as
 * {@link Name}.
 */
public class X509Certificate extends java.security.cert.X509Certificate {
    private java.security.cert.X509Certificate cert;

    private Name subject;
    private Name issuer;
    private Date notBefore;
    private Date notAfter;
    private PublicKey publicKey;
    private BigInteger serial;
    private final List<V3Extension> extensions = new ArrayList<V3Extension>();

    /** Starts a certificate to be filled in and signed. */
    public X509Certificate() {
    }

    /** Reads a DER or PEM certificate. */
    public X509Certificate(InputStream in) throws CertificateException {
        cert = (java.security.cert.X509Certificate)
            CertificateFactory.getInstance("X.509").generateCertificate(in);
    }

    public X509Certificate(byte[] encoded) throws CertificateException {
        this(new ByteArrayInputStream(encoded));
    }

    public void setSubjectDN(Name subject) {
        this.subject = subject;
    }

    public void setIssuerDN(Name issuer) {
        this.issuer = issuer;
    }

    /** The algorithm is the one given to {@link #sign}. */
    public void setSignatureAlgorithm(AlgorithmID algorithm) {
    }

    public void setValidNotBefore(Date date) {
        notBefore = date;
    }

    public void setValidNotAfter(Date date) {
        notAfter = date;
    }

    public void setPublicKey(PublicKey key) {
        publicKey = key;
    }

    public void setSerialNumber(BigInteger serial) {
        this.serial = serial;
    }

    public void addExtension(V3Extension extension) {
        extensions.add(extension);
    }

    /** Builds and signs the certificate from the values set. */
    public void sign(AlgorithmID algorithm, PrivateKey key)
        throws CertificateException, InvalidKeyException, NoSuchAlgorithmException {
        try {
            X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuer.toX500Name(),
                serial, notBefore, notAfter, subject.toX500Name(), publicKey);
            for (V3Extension e : extensions)
                builder.addExtension(new ASN1ObjectIdentifier(e.getObjectID().getID()),
                    e.isCritical(), e.toASN1Object());
            byte[] der = builder.build(new JcaContentSignerBuilder(algorithm.getName()).build(key))
                .getEncoded();
            cert = new X509Certificate(der).cert;
        } catch (CertificateException e) {
            throw e;
        } catch (Exception e) {
            throw new CertificateException(e);
        }
    }

    /** The MD5 digest of the DER encoding. */
    public byte[] getFingerprint() {
        try {
            return MessageDigest.getInstance("MD5").digest(getEncoded());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public Name getSubjectDN() {
        return new Name(cert.getSubjectX500Principal().getEncoded());
    }

    public Name getIssuerDN() {
        return new Name(cert.getIssuerX500Principal().getEncoded());
    }

    // ------------------------------------------------------------------
    // the rest is answered by the parsed certificate

    public byte[] getEncoded() throws CertificateEncodingException {
        return cert.getEncoded();
    }

    public void verify(PublicKey key) throws CertificateException, NoSuchAlgorithmException,
        InvalidKeyException, NoSuchProviderException, SignatureException {
        cert.verify(key);
    }

    public void verify(PublicKey key, String provider) throws CertificateException,
        NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException {
        cert.verify(key, provider);
    }

    public String toString() {
        return cert == null ? "unsigned certificate" : cert.toString();
    }

    public PublicKey getPublicKey() {
        return cert.getPublicKey();
    }

    public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException {
        cert.checkValidity();
    }

    public void checkValidity(Date date)
        throws CertificateExpiredException, CertificateNotYetValidException {
        cert.checkValidity(date);
    }

    public int getVersion() {
        return cert.getVersion();
    }

    public BigInteger getSerialNumber() {
        return cert.getSerialNumber();
    }

    public Date getNotBefore() {
        return cert.getNotBefore();
    }

    public Date getNotAfter() {
        return cert.getNotAfter();
    }

    public byte[] getTBSCertificate() throws CertificateEncodingException {
        return cert.getTBSCertificate();
    }

    public byte[] getSignature() {
        return cert.getSignature();
    }

    public String getSigAlgName() {
        return cert.getSigAlgName();
    }

    public String getSigAlgOID() {
        return cert.getSigAlgOID();
    }

    public byte[] getSigAlgParams() {
        return cert.getSigAlgParams();
    }

    public boolean[] getIssuerUniqueID() {
        return cert.getIssuerUniqueID();
    }

    public boolean[] getSubjectUniqueID() {
        return cert.getSubjectUniqueID();
    }

    public boolean[] getKeyUsage() {
        return cert.getKeyUsage();
    }

    public int getBasicConstraints() {
        return cert.getBasicConstraints();
    }

    public boolean hasUnsupportedCriticalExtension() {
        return cert.hasUnsupportedCriticalExtension();
    }

    public Set<String> getCriticalExtensionOIDs() {
        return cert.getCriticalExtensionOIDs();
    }

    public Set<String> getNonCriticalExtensionOIDs() {
        return cert.getNonCriticalExtensionOIDs();
    }

    public byte[] getExtensionValue(String oid) {
        return cert.getExtensionValue(oid);
    }
}
