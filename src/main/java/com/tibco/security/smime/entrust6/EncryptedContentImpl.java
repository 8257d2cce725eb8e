/*
 * Wraps an iaik S/MIME EncryptedContent object, held in one field, behind the product's
 * EncryptedContent interface. The field is filled either by init, which adopts an already built
 * iaik object, or by a setContent overload, which each replace it with a fresh one. encrypt,
 * decrypt, output and the getters all act on that field, so one of those calls must come first.
 * Encryption adds every recipient certificate with RSA key transport, picks the content cipher and
 * returns the wrapped object. Decryption finds the RecipientInfo for the caller's key, unwraps the
 * symmetric key and returns the inner content.
 */
package com.tibco.security.smime.entrust6;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Cert;
import com.tibco.security.Identity;
import com.tibco.security.PK;
import com.tibco.security.smime.EncryptedContent;
import com.tibco.security.smime.SMIMEConstants;
import com.tibco.security.smime.SignedContent;

import iaik.asn1.structures.AlgorithmID;
import iaik.cms.CMSException;
import iaik.cms.IssuerAndSerialNumber;
import iaik.cms.RecipientInfo;
import iaik.x509.X509Certificate;

import java.io.IOException;
import java.io.OutputStream;
import java.security.PrivateKey;

import javax.activation.DataHandler;
import javax.mail.MessagingException;
import javax.mail.Multipart;

/**
 * Implementation of EncryptedContent using iaik provider
 */
public class EncryptedContentImpl implements EncryptedContent, SMIMEConstants {

    /**
     * Null until init or a setContent call, so any other method called before them fails with a
     * NullPointerException.
     */
    iaik.smime.EncryptedContent encryptedContent = null;

    public EncryptedContentImpl() {}

    /**
     * @see com.tibco.security.smime.EncryptedContent#init(java.lang.Object)
     */
    public void init(Object content) throws AXSecurityException {
        // Only an already built iaik EncryptedContent is adopted; null is rejected too, because
        // instanceof is false for null.
        if (!(content instanceof iaik.smime.EncryptedContent))
            throw new AXSecurityException("invalid object type");
        encryptedContent = (iaik.smime.EncryptedContent)content;
    }

    /**
     * @see com.tibco.security.smime.EncryptedContent#encrypt(com.tibco.security.Cert, int)
     */
    public Object encrypt(Cert recipient, int algorithm) throws AXSecurityException {
        // The single recipient goes through the array overload as a one-element array.
        return encrypt(new Cert[] {recipient}, algorithm);
    }

    /**
     * @see com.tibco.security.smime.EncryptedContent#encrypt(com.tibco.security.Cert[], int)
     */
    public Object encrypt(Cert[] recipients, int algorithm) throws AXSecurityException {
        encryptedContent.setSMimeType();
        // Every recipient is added with RSA key transport whatever its key type, and the cast
        // fails unless getContents returns an iaik X509Certificate.
        for (int j=0; j<recipients.length; j++)
            encryptedContent.addRecipient((X509Certificate)recipients[j].getContents(), AlgorithmID.rsaEncryption);

        // Only RC2 takes an explicit key length, 40 or 128 bits; every other cipher passes 0. An
        // unknown constant throws only after the recipients have already been added to the object.
        switch (algorithm) {
                case RC2_40:
                        encryptedContent.setEncryptionAlgorithm(AlgorithmID.rc2_CBC, 40);
                        break;
                case RC2_128:
                        encryptedContent.setEncryptionAlgorithm(AlgorithmID.rc2_CBC, 128);
                        break;
                case AES_128_CBC:
                        encryptedContent.setEncryptionAlgorithm(AlgorithmID.aes_128_CBC, 0);
                        break;
                case AES_192_CBC:
                        encryptedContent.setEncryptionAlgorithm(AlgorithmID.aes_192_CBC, 0);
                        break;
                case AES_256_CBC:
                        encryptedContent.setEncryptionAlgorithm(AlgorithmID.aes_256_CBC, 0);
                        break;
                case DES_CBC:
                        encryptedContent.setEncryptionAlgorithm(AlgorithmID.des_CBC, 0);
                        break;
                case DES3_EDE_CBC:
                        encryptedContent.setEncryptionAlgorithm(AlgorithmID.des_EDE3_CBC, 0);
                        break;
                default:
                    throw new AXSecurityException("unsupported algorithm: " + algorithm);
            }

        try {
            // The DataHandler is built over the wrapped object itself, so getContent hands back
            // that same iaik object, not a byte array.
            return getDataHandler().getContent();
        }
        catch (IOException e) {
            throw new AXSecurityException(e);
        }
    }

    /**
     * @see com.tibco.security.smime.EncryptedContent#setContent(java.lang.Object, java.lang.String)
     */
    public void setContent(Object theObject, String theMIMEType) throws AXSecurityException {
        // Each setContent overload discards any earlier object, so recipients and cipher chosen
        // before it are lost; set content first, then encrypt.
        encryptedContent = new iaik.smime.EncryptedContent();
        encryptedContent.setContent(theObject, theMIMEType);
    }

    /**
     * @see com.tibco.security.smime.EncryptedContent#setContent(javax.mail.Multipart)
     */
    public void setContent(Multipart theMultipart) throws AXSecurityException {
       encryptedContent = new iaik.smime.EncryptedContent();
       encryptedContent.setContent(theMultipart);
    }

    /**
     * @see com.tibco.security.smime.EncryptedContent#setContent(com.tibco.security.smime.SignedContent)
     */
    public void setContent(SignedContent theSignedContent) throws AXSecurityException {
        encryptedContent = new iaik.smime.EncryptedContent();
        iaik.smime.SignedContent sc = (iaik.smime.SignedContent)theSignedContent.getVendorSignedObject();
        // Signed content whose type contains "multipart", such as multipart/signed, goes through
        // the one-argument overload; any other type is set with its content type passed
        // explicitly.
        if (sc.getContentType().indexOf("multipart") != -1)
            encryptedContent.setContent(sc);
        else
            encryptedContent.setContent(sc, sc.getContentType());
    }

    /**
     * @see com.tibco.security.smime.EncryptedContent#getDataHandler()
     */
    public DataHandler getDataHandler() throws AXSecurityException {
        // getContent returns the wrapped iaik object, which the handler pairs with that object's
        // own content type.
        return new DataHandler(getContent(), getContentType());
    }

    /**
     * @see com.tibco.security.smime.EncryptedContent#output(OutputStream, String)
     */
    public void output(OutputStream os, String mimeType) throws AXSecurityException, IOException {
        try {
            // Only MessagingException from writing is rewrapped; an IOException reaches the caller
            // unchanged.
            encryptedContent.writeTo(os);
        }
        catch (MessagingException e) {
            throw new AXSecurityException(e);
        }
    }

    /**
     * @see com.tibco.security.smime.EncryptedContent#decrypt(com.tibco.security.Identity)
     */
    public Object decrypt(Identity id) throws AXSecurityException {
        try {
            // The RecipientInfo is chosen by the identity's encryption certificate, and that index
            // goes with the private key so only that entry is tried.
            encryptedContent.decryptSymmetricKey((PrivateKey)id.getEncryptionKey().getContents(),
                encryptedContent.getRecipientInfoIndex((X509Certificate)id.getEncryptionCertificate().getContents()));
            return encryptedContent.getContent();
        }
        catch (Exception e) {
            throw new AXSecurityException(e);
        }
    }

    /**
     * @see com.tibco.security.smime.EncryptedContent#decrypt(com.tibco.security.Identity[])
     */
    public Object decrypt(Identity[] ids) throws AXSecurityException {
        // A null or empty array is rejected before any recipient lookup.
        if (ids == null || ids.length == 0)
            throw new AXSecurityException("No decryption keys presented");
            
        Identity decryptId = null;
        
        RecipientInfo[] ris = encryptedContent.getRecipientInfos();
        // j lives outside the loops so that after the labelled break it still holds the index of
        // the matching RecipientInfo, which is used below.
        int j=0;
        // find whether we have identity which can decrypt this data
    outer: for (int i=0; i<ids.length; i++) {
            // The issuer and serial number of the certificate are what each RecipientInfo is
            // matched against.
            IssuerAndSerialNumber isn = new IssuerAndSerialNumber(
            										(X509Certificate)ids[i].getEncryptionCertificate().getContents());
            for (j=0; j<ris.length; j++) {
                if (ris[j].isRecipientInfoFor(isn)) {
                    decryptId = ids[i];   // got it
                    break outer;
                }
            }
        }

        // A non-null decryptId means j is the matching index. Example: ids = [A, B], ris = [r0,
        // r1], with B matching r1; the search breaks with j = 1, and B's key decrypts entry 1.
        if (decryptId != null) {
            try {
                // specify which RecipientInfo shall be used for decryption
                encryptedContent.decryptSymmetricKey(
                            decryptId.getEncryptionKey().getPrivateKey(), j);
                return encryptedContent.getContent();
            }
            catch(Exception e) {
                throw new AXSecurityException(e);
            }
        } else {
            throw new AXSecurityException("Error decrypting content -- no supplied decryption keys match");
        }
    }

    
    /**
     * Decrypt enveloped data with the supplied PK object. The content 
     * encryption key will be automatically derived
     * @return The clear text is returned.
    */
    public Object decrypt(PK recipientKey) throws AXSecurityException {
        try {
            // With only a key and no certificate, the shared helper tries each RecipientInfo in
            // turn.
            decryptSymmetricKey(encryptedContent, recipientKey.getPrivateKey());
            return encryptedContent.getContent();
        }
        catch (Exception e) {
            throw new AXSecurityException(e);
        }
    }            

    /**
     * Decrypts the content encryption key with the key's RecipientInfo, the one whose
     * content key it decrypts.
     */
    static void decryptSymmetricKey(iaik.smime.EncryptedContent ec, PrivateKey key)
        throws IOException, MessagingException, CMSException {
        // Example with three RecipientInfos: last = 2, so CMSExceptions at indexes 0 and 1 are
        // swallowed and the failure at index 2 is rethrown. Any exception other than CMSException
        // ends the search at once.
        int last = ec.getRecipientInfos().length - 1;
        for (int j=0; ; j++) {
            try {
                ec.decryptSymmetricKey(key, j);
                return;
            }
            catch (CMSException e) {
                if (j >= last)
                    throw e;
            }
        }
    }
    
    /**
     * @see com.tibco.security.smime.EncryptedContent#getContentType()
     */
    public String getContentType() {
        // Delegates to the wrapped object, so it needs init or setContent first.
        return encryptedContent.getContentType();
    }

    /**
     * @see com.tibco.security.smime.EncryptedContent#getContent()
     */
    public Object getContent() {
        // Returns the wrapped iaik object itself, not decrypted or clear content.
        return encryptedContent;
    }
}
