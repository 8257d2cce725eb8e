/*
 * Adapts the iaik S/MIME SignedContent to the library's SignedContent interface. All work goes
 * through one iaik object held in `signedContent`. init builds a new empty one for signing, and
 * setContent(Object) wraps or parses an existing signed entity. The other setContent methods,
 * sign, verify, getContent and output then act on that object. Vendor exceptions are wrapped in
 * AXSecurityException. Certificates cross the boundary through Cert.getContents and
 * CertFactory.createCert.
 */
package com.tibco.security.smime.entrust6;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Cert;
import com.tibco.security.CertFactory;
import com.tibco.security.Identity;
import com.tibco.security.smime.SMIMEConstants;
import com.tibco.security.smime.SignedContent;

import iaik.asn1.structures.AlgorithmID;
import iaik.x509.X509Certificate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.Multipart;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

/**
 * Implementation of SignedContent using iaik provider
 */
public class SignedContentImpl implements SignedContent, SMIMEConstants {

    /**
     * Null until init or setContent(Object) assigns it; every other method dereferences it, so one
     * of those two must be called first.
     */
    iaik.smime.SignedContent signedContent = null;

    public SignedContentImpl() {}

    /**
     * @see com.tibco.security.smime.SignedContent#init(int)
     */
    public void init(int signedObjectType) throws AXSecurityException {
        // Any other value is rejected before a vendor object is built, leaving any earlier object
        // in place. The iaik flag is true only for IMPLICIT.
        if (signedObjectType != EXPLICIT && signedObjectType != IMPLICIT)
            throw new AXSecurityException("invalid signature type: " + signedObjectType);
        signedContent = new iaik.smime.SignedContent(signedObjectType == IMPLICIT);
    }

    /**
     * @see com.tibco.security.smime.SignedContent#sign(com.tibco.security.Identity, java.lang.String)
     */
    public void sign(Identity id, String signatureAlg) throws AXSecurityException {
        AlgorithmID digestAlg;
        // Matching is case-insensitive against the SHA1 and MD5 constants. An unknown name is
        // rejected before `signedContent` is touched.
        if (signatureAlg.equalsIgnoreCase(SHA1))
            digestAlg = AlgorithmID.sha1;
        else if (signatureAlg.equalsIgnoreCase(MD5))
            digestAlg = AlgorithmID.md5;
        else
            throw new AXSecurityException("unrecognized message digest algorithm " + signatureAlg);

        Cert[] chain = id.getSigningCertChain();
        X509Certificate[] certs = new X509Certificate[chain.length];
        // Each Cert's vendor contents must be an iaik X509Certificate for this cast to succeed.
        for (int i = 0; i < chain.length; i++)
            certs[i] = (X509Certificate)chain[i].getContents();
        try {
            // The whole chain travels with the signature, while addSigner uses only the signing
            // certificate and its private key.
            signedContent.setCertificates(certs);
            signedContent.addSigner(id.getSigningKey().getPrivateKey(),
                        (X509Certificate)id.getSigningCertificate().getContents(), digestAlg);
        }
        catch (Exception e) {
            throw new AXSecurityException(e);
        }
    }

    /**
     * @see com.tibco.security.smime.SignedContent#setContent(java.lang.Object, java.lang.String)
     */
    public void setContent(Object content, String contentType) throws AXSecurityException {
        try {
            signedContent.setContent(content, contentType);
        }
        catch (Exception e) {
            throw new AXSecurityException(e);
        }
    }

    /**
     * @see com.tibco.security.smime.SignedContent#setContent(javax.mail.Multipart)
     */
    public void setContent(Multipart multipart) throws AXSecurityException {
        try {
            signedContent.setContent(multipart);
        }
        catch (Exception e) {
            throw new AXSecurityException(e);
        }
    }

    /**
     * Reads an existing signed object: an iaik.smime.SignedContent, a MimeMultipart, or the
     * MIME entity (headers and body) as a String, byte array or InputStream.
     *
     * @see com.tibco.security.smime.SignedContent#setContent(java.lang.Object)
     */
    public void setContent(Object object) throws AXSecurityException {
        // An iaik object is adopted as-is, not copied, so later changes through either reference
        // affect both.
        if (object instanceof iaik.smime.SignedContent) {
            signedContent = (iaik.smime.SignedContent)object;
            return;
        }
        try {
            DataSource ds;
            if (object instanceof MimeMultipart) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                ((MimeMultipart)object).writeTo(bos);
                // The multipart is written out to bytes and reparsed together with its own content
                // type, which carries the multipart boundary.
                ds = new ByteArrayDataSource(bos.toByteArray(), ((MimeMultipart)object).getContentType());
            }
            else {
                InputStream is;
                if (object instanceof String)
                    is = new ByteArrayInputStream(((String)object).getBytes("ISO-8859-1"));
                else if (object instanceof byte[])
                    is = new ByteArrayInputStream((byte[])object);
                else
                    is = (InputStream)object;
                // Parsing as a body part splits headers from body, so the data source gets the
                // entity's declared content type.
                ds = new MimeBodyPart(is).getDataHandler().getDataSource();
            }
            signedContent = new iaik.smime.SignedContent(ds);
        }
        catch (Exception e) {
            throw new AXSecurityException(e);
        }
    }

    /**
     * @see com.tibco.security.smime.SignedContent#getDataHandler()
     */
    public DataHandler getDataHandler() throws AXSecurityException {
        return new DataHandler(signedContent, getContentType());
    }

    /**
     * @see com.tibco.security.smime.SignedContent#getCertificates()
     */
    public Cert[] getCertificates() throws AXSecurityException {
        try {
            return CompressedContentUtil.getCertificates(signedContent.getContentInputStream(),
                        signedContent.getSignatureInputStream());
        }
        catch (AXSecurityException e) {
            // Rethrown as-is so library exceptions are not wrapped a second time; only vendor and
            // IO exceptions are wrapped below.
            throw e;
        }
        catch (Exception e) {
            throw new AXSecurityException(e);
        }
    }

    /**
     * @see com.tibco.security.smime.SignedContent#verify()
     */
    public Cert verify() throws AXSecurityException {
        try {
            // The iaik verify result, the signer's certificate, is converted back into a Cert.
            // Every failure, of any kind, is reported as a verification failure.
            return CertFactory.createCert(signedContent.verify());
        }
        catch (Exception e) {
            throw new AXSecurityException("signature verification failed", e);
        }
    }

    /**
     * @see com.tibco.security.smime.SignedContent#verify(com.tibco.security.Cert)
     */
    public void verify(Cert cert) throws AXSecurityException {
        try {
            // Checks against this certificate's public key only; returning normally means success.
            signedContent.verify(cert.getCertificate().getPublicKey());
        }
        catch (Exception e) {
            throw new AXSecurityException("signature verification failed", e);
        }
    }

    /**
     * Writes the signed object as a MIME entity with the given transfer encoding.
     *
     * @see com.tibco.security.smime.SignedContent#output(OutputStream, String)
     */
    public void output(OutputStream os, String transferEncoding) throws AXSecurityException, IOException {
        try {
            MimeBodyPart part = new MimeBodyPart();
            // The Content-Type and transfer-encoding headers are set after the DataHandler so they
            // are the values written out.
            part.setDataHandler(getDataHandler());
            part.setHeader("Content-Type", getContentType());
            part.setHeader("Content-Transfer-Encoding", transferEncoding);
            part.writeTo(os);
        }
        catch (javax.mail.MessagingException e) {
            throw new AXSecurityException(e);
        }
    }

    /**
     * @see com.tibco.security.smime.SignedContent#getContent()
     */
    public Object getContent() throws AXSecurityException {
        try {
            return signedContent.getContent();
        }
        catch (Exception e) {
            throw new AXSecurityException(e);
        }
    }

    /**
     * @see com.tibco.security.smime.SignedContent#getMessageDigest(com.tibco.security.Cert)
     */
    public byte[] getMessageDigest(Cert cert) throws AXSecurityException {
        try {
            // Like getCertificates, it reads the content and signature streams of the vendor
            // object.
            return CompressedContentUtil.getSignedMessageDigest(signedContent.getContentInputStream(),
                        signedContent.getSignatureInputStream(), 0, cert);
        }
        catch (AXSecurityException e) {
            throw e;
        }
        catch (Exception e) {
            throw new AXSecurityException(e);
        }
    }

    /**
     * @see com.tibco.security.smime.SignedContent#getVendorSignedObject()
     */
    public Object getVendorSignedObject() {
        // The live vendor object, not a copy.
        return signedContent;
    }

    /**
     * @see com.tibco.security.smime.SignedContent#getContentType()
     */
    public String getContentType() {
        return signedContent.getContentType();
    }
}
