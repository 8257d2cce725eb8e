/*
 * Factory for the iaik-based S/MIME classes: signed, encrypted and compressed content wrappers,
 * S/MIME multiparts and body parts, and the PKCS7 helper. Loading the class runs two static blocks
 * in order. The first sets an iaik content-type option, and the second registers the content
 * handlers in dataHandlers with the default mailcap command map, so JavaMail uses them for those
 * MIME types. isSigned, isEncrypted and isCompressed classify objects, and the two decrypt methods
 * open a raw iaik EncryptedContent either by identity or by key alone.
 */
package com.tibco.security.smime.entrust6;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Identity;
import com.tibco.security.PK;
import com.tibco.security.smime.CompressedContent;
import com.tibco.security.smime.EncryptedContent;
import com.tibco.security.smime.PKCS7Util;
import com.tibco.security.smime.SignedContent;
import com.tibco.security.smime.impl.SMIMESupport;

import iaik.smime.SMimeBodyPart;
import iaik.smime.SMimeMultipart;
import iaik.smime.SMimeParameters;
import iaik.x509.X509Certificate;

import javax.activation.CommandMap;
import javax.activation.MailcapCommandMap;
import javax.mail.MessagingException;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

/**
 * Implementation of SMIMESupport using iaik provider
 */
public class SMIMESupportImpl extends SMIMESupport {

    static {
        // Runs once at class load, before the mailcap registration below, since static
        // initializers run in textual order.
        SMimeParameters.useNewContentTypes(true);
    }

    /**
     * Flat list of pairs: each even index holds a MIME type and the next odd index its handler
     * class. Registration and lookup both step two at a time, so the length must stay even.
     */
    public static final String dataHandlers[] = {
        // multipart signed data
        "multipart/signed", "iaik.smime.signed_content",
        // PKCS#7 signed data
        "application/x-pkcs7-signature" , "iaik.smime.signed_content",
        // PKCS#7 mime data
        "application/x-pkcs7-mime", "com.tibco.security.smime.entrust6.compressed_data",
        // PKCS#10 Certificate request
        "application/x-pkcs10", "iaik.smime.pkcs10_content",
        // PKCS#7 signed data
        "application/pkcs7-signature" , "iaik.smime.signed_content",
        // PKCS#7  data
        "application/pkcs7-mime", "com.tibco.security.smime.entrust6.compressed_data",
        // PKCS#10 Certificate request
        "application/pkcs10", "iaik.smime.pkcs10_content",
    };

    // register the handlers above, so that javax.mail reads and writes these types with them
    static {
        // Assumes the default command map is a MailcapCommandMap; any other kind makes this cast
        // fail at class load.
        MailcapCommandMap mailcap = (MailcapCommandMap)CommandMap.getDefaultCommandMap();
        // Each pair becomes one mailcap line, for example "multipart/signed;;
        // x-java-content-handler=iaik.smime.signed_content".
        for (int i = 0; i < dataHandlers.length; i += 2)
            mailcap.addMailcap(dataHandlers[i] + ";; x-java-content-handler=" + dataHandlers[i + 1]);
    }

    /**
     * return the corresponding data content handler for the given MIME type
     * @param mimeType The MIME type
     * @return The content handler
     */
     public final String getContentHandler(String mimeType) {
          // Linear scan for an exact, case-sensitive match, so a type with parameters does not
          // match. Example: "application/pkcs7-mime" matches at pair 5, element 10, and returns
          // element 11. Unknown or null types give null.
          for (int i = 0; i < SMIMESupportImpl.dataHandlers.length / 2; i++) {
              if (SMIMESupportImpl.dataHandlers[2 * i].equals(mimeType)) {
                  return dataHandlers[2 * i + 1];
              }
          }
          return null;
     }

    /**
     * @see com.tibco.security.smime.impl.SMIMESupport#createSignedContent(int)
     */
    public SignedContent createSignedContent(int algorithm) throws AXSecurityException {
        SignedContent sc = new SignedContentImpl();
        // The new wrapper is set up for the given algorithm before it is returned.
        sc.init(algorithm);
        return sc;
    }

    /**
     * @see com.tibco.security.smime.impl.SMIMESupport#createSignedContent(java.lang.Object)
     */
    public SignedContent createSignedContent(Object object)
                          throws AXSecurityException {
        // An existing wrapper is returned as is; anything else is wrapped as new signed content.
        if (object instanceof SignedContent)
            return (SignedContent)object;

        SignedContent sc = new SignedContentImpl();
        sc.setContent(object);
        return sc;
    }

    /**
     * @see com.tibco.security.smime.impl.SMIMESupport#createEncryptedContent()
     */
    public EncryptedContent createEncryptedContent() throws AXSecurityException {
        // Returned empty; setContent or init must be called before it is used.
        return new EncryptedContentImpl();
    }

    /**
     * @see com.tibco.security.smime.impl.SMIMESupport#createEncryptedContent(java.lang.Object)
     */
    public EncryptedContent createEncryptedContent(
                            Object object) throws AXSecurityException {
        // An existing wrapper is returned as is; anything else must be a raw iaik
        // EncryptedContent, or init throws.
        if (object instanceof EncryptedContent)
            return (EncryptedContent)object;

        EncryptedContent ec = new EncryptedContentImpl();
        ec.init(object);
        return ec;
    }

	/**
	 * @see com.tibco.security.smime.impl.SMIMESupport#createCompressedContent()
	 */
    public CompressedContent createCompressedContent() throws AXSecurityException {
    	return new CompressedContentImpl();
    }
    
    /**
     * @see com.tibco.security.smime.impl.SMIMESupport#createCompressedContent(java.lang.Object)
     */
    public CompressedContent createCompressedContent(Object object) throws AXSecurityException {
    	// Only an existing CompressedContent is accepted; no raw object is converted.
    	if (object instanceof CompressedContent) 
    		return (CompressedContent)object;
    	else
    		throw  new AXSecurityException("unrecognized object type: "+object.getClass().getName());
    }

	/**
	 * @see com.tibco.security.smime.impl.SMIMESupport#createMultipart()
	 */
	public MimeMultipart createMultipart() {
	    return new SMimeMultipart();
	}

    /**
     * @see com.tibco.security.smime.impl.SMIMESupport#createMultipart(java.lang.String)
     */
    public MimeMultipart createMultipart(String boundary) {
        return new SMimeMultipart(boundary);
    }

    /**
     * @see com.tibco.security.smime.impl.SMIMESupport#createBodyPart()
     */
    public MimeBodyPart createBodyPart() {
        return new SMimeBodyPart();
    }

    /**
     * @see com.tibco.security.smime.impl.SMIMESupport#createBodyPart(javax.mail.internet.InternetHeaders, byte[])
     */
    public MimeBodyPart createBodyPart(InternetHeaders headers,
                byte[] body) throws MessagingException {
        return new SMimeBodyPart(headers, body);
    }

    public boolean isSigned(Object object) {
        // Either a raw iaik object or this package's wrapper counts as signed.
        return (object instanceof iaik.smime.SignedContent) ||
                object instanceof SignedContent;
    }

    public boolean isEncrypted(Object object) {
        return (object instanceof iaik.smime.EncryptedContent) ||
                object instanceof EncryptedContent;
    }

    public boolean isCompressed(Object object) {
    	return (object instanceof CompressedContent);
    }

    public Object decrypt(Object object, Identity id)
                throws AXSecurityException {
        // Only a raw iaik object is accepted, and the RecipientInfo is picked by the identity's
        // encryption certificate.
        if (object instanceof iaik.smime.EncryptedContent) {
            try {
                iaik.smime.EncryptedContent ec = (iaik.smime.EncryptedContent)object;
                ec.decryptSymmetricKey(id.getEncryptionKey().getPrivateKey(),
                            ec.getRecipientInfoIndex((X509Certificate)id.getEncryptionCertificate().getContents()));
                return ec.getContent();
            }
            catch (Exception e) {
                throw new AXSecurityException(e);
            }
        }
        else {
            throw new AXSecurityException("invalid object type: " +
                                            object.getClass().getName());
        }
    }


    public Object decrypt(Object object, PK key)
                throws AXSecurityException {
        if (object instanceof iaik.smime.EncryptedContent) {
            try {
                iaik.smime.EncryptedContent ec = (iaik.smime.EncryptedContent)object;
                // With no certificate, the shared helper tries each RecipientInfo with the key
                // until one succeeds.
                EncryptedContentImpl.decryptSymmetricKey(ec, key.getPrivateKey());
                return ec.getContent();
            }
            catch (Exception e) {
                throw new AXSecurityException(e);
            }
        }
        else {
            throw new AXSecurityException("invalid object type: " +
                                            object.getClass().getName());
        }
    }


	public PKCS7Util getPKCS7Util() throws AXSecurityException {
		// A new helper is returned on each call; PKCS7UtilImpl keeps no fields, so instances share
		// nothing.
		return new PKCS7UtilImpl();
	}

}
