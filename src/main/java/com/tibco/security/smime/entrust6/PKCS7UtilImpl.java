/*
 * Builds and checks raw PKCS#7/CMS structures on byte streams with the iaik library, without MIME
 * wrapping. signData produces a detached SignedData signed by the first certificate's key. verify
 * and getSignedMessageDigest parse a SignedData, feed the detached content through it, and then
 * either check the first signature or pull out the digest one signer signed. getCertChain orders
 * the embedded certificates from the signer upward. encrypt and decrypt create and open enveloped
 * data for RSA recipients, buffering whole results in memory. Every signed-data method drains the
 * SignedDataStream's input stream before signatures or digests are touched, because the library's
 * stream classes take their digests while the data is read.
 */
package com.tibco.security.smime.entrust6;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Cert;
import com.tibco.security.CertFactory;
import com.tibco.security.Identity;
import com.tibco.security.PK;
import com.tibco.security.smime.PKCS7Util;
import com.tibco.security.smime.SMIMEConstants;

import iaik.asn1.DerCoder;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;
import iaik.cms.CMSException;
import iaik.cms.CMSParsingException;
import iaik.cms.ContentInfoStream;
import iaik.cms.DigestInfo;
import iaik.cms.IssuerAndSerialNumber;
import iaik.cms.SignedDataStream;
import iaik.cms.SignerInfo;
import iaik.smime.SMimeEncrypted;
import iaik.smime.SMimeException;
import iaik.x509.X509Certificate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.interfaces.DSAPublicKey;
import java.util.Iterator;
import java.util.Vector;

import javax.crypto.Cipher;

/**
 * This class acts as a wrapper to any functionality which relies upon SignedData
 * functionality that is not exposed via the SMIME specification.
 */
public class PKCS7UtilImpl implements PKCS7Util {

    /**
     * @see com.tibco.security.smime.PKCS7Util#signData(java.io.InputStream, com.tibco.security.Cert[], com.tibco.security.PK, java.lang.String, java.lang.String)
     */
    public byte[] signData(InputStream contentToSign,
                    Cert[] signingCerts, PK signingKey,
                    String keyAlgorithm, String dgstAlgorithm) throws AXSecurityException {
        // Only the content stream is checked here; the other arguments are used as given.
        if (contentToSign == null)
            throw new AXSecurityException("no Data available to sign");

        // Mode 2 is explicit signing: the output holds the signature and certificates but not the
        // content, so a verifier must supply the content separately.
        try {
            // explicit mode: the content is not included in the signature
            int mode = 2;

            // create a new SignedDataStream with a given mode of operation
            SignedDataStream sds = new SignedDataStream( contentToSign, mode);

            // add all the certs to the signedData
            X509Certificate[] signingCertsX = new X509Certificate[signingCerts.length];
            // All certificates are embedded in the order given, but the signer is identified by
            // signingCerts[0], which must be the certificate for signingKey.
            for (int i=0; i<signingCerts.length; i++)
                signingCertsX[i] = (X509Certificate)signingCerts[i].getContents();
            sds.setCertificates( signingCertsX);

            // add a signer info
            AlgorithmID digestAlg;
            // Digest names are matched without regard to case: "sha" or "SHA1" select SHA-1, and
            // "md5" selects MD5 unless the key is DSA. Any other name throws.
            if (dgstAlgorithm.equalsIgnoreCase("SHA") || dgstAlgorithm.equalsIgnoreCase("SHA1"))
                digestAlg = AlgorithmID.sha1;
            else if (dgstAlgorithm.equalsIgnoreCase("MD5")) {
                if (keyAlgorithm.equalsIgnoreCase("DSA"))
                    throw new AXSecurityException("DSA with MD5 is not supported");
                digestAlg = AlgorithmID.md5;
            }
            else
                throw new AXSecurityException("unrecognized message digest algorithm "+dgstAlgorithm);

            AlgorithmID signAlg;
            // The key algorithm name selects the signature algorithm; RSA is given by the
            // rsaEncryption identifier.
            if (keyAlgorithm.equalsIgnoreCase("RSA"))
                signAlg = AlgorithmID.rsaEncryption;
            else if (keyAlgorithm.equalsIgnoreCase("DSA"))
                signAlg = AlgorithmID.dsa;
            else
                throw new AXSecurityException("unrecognized signature algorithm "+keyAlgorithm);

            // The signer is named by the issuer and serial number of the first certificate.
            SignerInfo signerInfo = new SignerInfo(new IssuerAndSerialNumber(
            								(X509Certificate)signingCerts[0].getContents()),
                            digestAlg, signAlg, (PrivateKey)signingKey.getContents());
            sds.addSignerInfo( signerInfo );

            // Read all the data from the InputStream
            byte buffer[] = new byte[1024];
            InputStream is = sds.getInputStream();
            // Reads and discards all content; the digest is taken as the data passes through this
            // stream, so it must reach the end before encoding.
            while (is.read(buffer) > 0) {}

            // put it into ContentInfo as signedData
            ContentInfoStream cis = new ContentInfoStream( sds );
            // encode
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Encodes the ContentInfo wrapping the SignedData; closing a ByteArrayOutputStream has
            // no effect, so toByteArray still works.
            cis.writeTo( bos );
            bos.close();
            return  bos.toByteArray();

        }
        catch (NoSuchAlgorithmException e) {
            throw new AXSecurityException(e);
        }
        catch (IOException e) {
            throw new AXSecurityException(e);
        }
        catch (CMSException e) {
            throw new AXSecurityException(e);
        }
    }


    /**
     * @see com.tibco.security.smime.PKCS7Util#verify(java.io.InputStream, java.io.InputStream)
     */
    public Cert[] verify(InputStream signature, InputStream contentStream) throws AXSecurityException {
        // With no key given, the first signer is checked against its own certificate from the
        // signature, and the signer's chain is returned.
        return this.innerVerify(signature, contentStream, null);
    }

    /**
     * @see com.tibco.security.smime.PKCS7Util#verify(java.io.InputStream, java.io.InputStream, com.tibco.security.Cert)
     */
    public void verify(InputStream signature, InputStream contentStream, Cert signingCert)
	throws AXSecurityException {
        // The given certificate's public key checks the signature; the returned chain is
        // discarded.
        this.innerVerify(signature, contentStream, signingCert.getCertificate().getPublicKey());
    }

    /**
     * Shared by both verify overloads: parses the ContentInfo, drains the content, checks that the
     * signing mode matches whether detached content was supplied, then verifies signer 0 and
     * returns its chain. A null dssPubKey means the signer's own embedded certificate is used.
     */
    Cert[] innerVerify(InputStream signature, InputStream contentStream, PublicKey dssPubKey) throws AXSecurityException {
        if (signature == null)
            throw new AXSecurityException("no signature provided to verify");
        
        SignedDataStream sds = null;

        try {
            ContentInfoStream cis = new ContentInfoStream( signature);
            // Only a signedData ContentInfo is accepted.
            if (!cis.getContentType().equals( ObjectID.pkcs7_signedData)){
                throw new AXSecurityException("ContentInfo is wrong type: "+
                                cis.getContentType().getName());
            }

            // With detached content, a new SignedDataStream reads that content and accepts SHA-1
            // and MD5 digests; without it, the content is taken from inside the ContentInfo.
            if (contentStream != null) {
                // detached data
                AlgorithmID[] acceptableDigestAlgs = new AlgorithmID[2];
                acceptableDigestAlgs[0] = AlgorithmID.sha1;
                acceptableDigestAlgs[1] = AlgorithmID.md5;
                sds = new SignedDataStream( contentStream, acceptableDigestAlgs);
            }
            else {
                sds = (SignedDataStream)cis.getContent();
            }

            // Read in the data, if it's implicit or detached signing,
            // through SignedDataStream in and don't do anything with it
            // ...unless you want to.
            InputStream is = sds.getInputStream();
            byte buffer[] = new byte[1024];
            // Drains the content so the digests are computed before verification.
            while (is.read(buffer) > 0) {}

            // mode 2 is explicit signing (detached content)
            int signingMode = sds.getMode();
            boolean hasDetachedData = (contentStream != null);
            // XOR throws when exactly one side holds: content supplied for an implicit signature,
            // or no content for an explicit one. Example: content given and mode 2 gives true ^
            // true = false, so it passes.
            if (hasDetachedData ^ (signingMode == 2)) {
                throw new AXSecurityException("signing mode "+
                        (signingMode==2? "EXPLICIT": "IMPLICIT")+
                        " not expected.");
            }
            // For explicit signatures the signer infos and certificates are decoded from the
            // signature into the stream that already holds the detached content's digests.
            if (signingMode == 2)
                sds.decode(cis.getContentInputStream());

            // verify signature
            SignerInfo[] infos = sds.getSignerInfos();
            // A SignedData with no signers is rejected instead of passing as verified.
            if (infos == null || infos.length < 1) 
                throw new AXSecurityException("This SignedData object contains no signatures");
            
            SignatureException se = null;
            // Only signer index 0 is verified; any further signers are not checked.
            try {
                if (dssPubKey == null)
                    sds.verify(0);
                else
                    sds.verify(dssPubKey, 0);
                
            }
            catch(SignatureException e) {
                se = e;
            }
            // A signature failure is rethrown as AXSecurityException wrapping the original
            // SignatureException.
            if (se != null) {
            	throw new AXSecurityException(se);
            }

            // this signature is ok; return the signer's certificate chain
            return getCertChain(sds, infos[0]);

        }
        catch (IOException e) {
            throw new AXSecurityException(e);
        }
        catch (CMSParsingException e) {
            throw new AXSecurityException(e);
        }
    }


	/**
	 * Returns the message digest of the content which was signed.
	 * @param contentStream The original content which was signed
	 * @param signature The signature
	 * @param dgstAlgorithm Not used
	 * @param signingCert The signing certificate; the message digest signed
	 *    by this cert is returned.
	 * @return byte array of message digest of the content
	 */
	public byte[] getSignedMessageDigest(InputStream contentStream, InputStream signature, int dgstAlgorithm, Cert signingCert) throws AXSecurityException {
		// Finds the SignerInfo for signingCert and returns the digest it signed, read directly
		// when the library yields it, otherwise recovered from an RSA signature.
		SignerInfo[] infos;
		SignedDataStream sds = null;

		try {
			ContentInfoStream cis = new ContentInfoStream(signature);
			if (!cis.getContentType().equals(ObjectID.pkcs7_signedData)) {
				throw new AXSecurityException("ContentInfo is wrong type: " + cis.getContentType().getName());
			}

			AlgorithmID[] acceptableDigestAlgs = new AlgorithmID[2];
			acceptableDigestAlgs[0] = AlgorithmID.sha1;
			acceptableDigestAlgs[1] = AlgorithmID.md5;
			// The content is always treated as detached here, so contentStream must be the
			// original signed content.
			sds = new SignedDataStream(contentStream, acceptableDigestAlgs);

			// Read in the data, if it's implicit or detached signing,
			// through SignedDataStream in and don't do anything with it ...unless you want to.

			InputStream is = sds.getInputStream();
			// Same full drain as in verify, with a larger buffer.
			byte buffer[] = new byte[16384];
			while (is.read(buffer) > 0) {}

			// mode 2 is explicit signing (detached content)
			if (sds.getMode() == 2) {
				// Explicit signatures are decoded from the signature stream into the stream
				// holding the content digests.
				sds.decode(cis.getContentInputStream());
			}

			infos = sds.getSignerInfos();
			if (infos == null || infos.length < 1) {
				throw new AXSecurityException("This SignedData object contains no signatures");
			}

			// find signerInfo
			SignerInfo desiredSignerInfo = null;
			// The first SignerInfo whose identifier matches signingCert is used.
			for (int i = 0; i < infos.length; i++) {
				if (infos[i].getSignerIdentifier().identifiesCert((X509Certificate)signingCert.getCertificate())) {
					desiredSignerInfo = infos[i];
					break;
				}
			}
			if (desiredSignerInfo == null) {
				throw new AXSecurityException("Couldn't find SignerInfo in signed content");
			}

			// extract the signed message digest from the SignerInfo
			byte[] signedDigest = null;
			// A CMSException here is ignored and leaves signedDigest null, so the fallback below
			// runs.
			try {
				signedDigest = desiredSignerInfo.getSignedDigest();
			}
			catch (CMSException e) {
			}
			// Fallback: for RSA, the signature value is decrypted with the signer's public key
			// using PKCS#1 v1.5 padding, giving a DER DigestInfo whose digest bytes are returned.
			// For any other algorithm signedDigest stays null and null is returned.
			if (signedDigest == null) {
				// otherwise the digest information needs to be extracted from
				// the signature 
	    		byte[] signatureValue = desiredSignerInfo.getSignatureValue();
	            AlgorithmID encryptionAlgorithm = desiredSignerInfo.getSignatureAlgorithm();
				if(encryptionAlgorithm.equals(AlgorithmID.rsaEncryption))
		        {
		          Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		          c.init(Cipher.DECRYPT_MODE, signingCert.getCertificate().getPublicKey());
		          byte[] result = c.doFinal(signatureValue);
		          DigestInfo digestInfo = new DigestInfo(DerCoder.decode(result));
		          signedDigest = digestInfo.getDigest();
		        }
			}
			return signedDigest;
		}
		catch(Exception e) {
			// Every failure, including the AXSecurityExceptions thrown above inside this try, is
			// rewrapped with this one message.
			throw new AXSecurityException("Error retrieving message digest", e);
		}
	}
	
    Cert[] getCertChain(SignedDataStream sds, SignerInfo info) throws AXSecurityException {
        try {
            java.security.cert.Certificate[] carr = sds.getCertificates();

            int len = carr.length;
            Vector v = new Vector();
            
            // The signer's certificate is looked up among the embedded certificates by the
            // SignerInfo's identifier.
            X509Certificate signerCert = sds.getCertificate(info.getSignerIdentifier());
            v.addElement(signerCert);

            Principal subject = signerCert.getSubjectDN();
            Principal issuer = signerCert.getIssuerDN();
            // The loop ends as soon as the last added certificate is self-issued.
            nextCert: while (!subject.equals(issuer)) {
                for (int j=0; j<len; j++) {
                    signerCert = (X509Certificate)carr[j];
                    subject = signerCert.getSubjectDN();
                    // The contains check keeps a certificate from being added twice, so a cycle
                    // among issuers ends in the break below instead of looping forever.
                    if (subject.equals(issuer) && !v.contains(signerCert)) {
                        v.addElement(signerCert);
                        issuer = signerCert.getIssuerDN();
                        continue nextCert;
                    }
                }
                // not part of a chain
                break;
            }

            Cert[] result = new Cert[v.size()];
            Iterator it = v.iterator();
            int cnt = 0;
            while (it.hasNext()){
                // Each certificate is wrapped through CertFactory, keeping the signer-to-root
                // order.
                Cert cert = CertFactory.createCert(it.next());
                result[cnt++] = cert;
            }
            return result;
        }
        catch(Exception e) {
            throw new AXSecurityException(e);
        }
    }

	
    /**
     * @see com.tibco.security.smime.PKCS7Util#encrypt(java.io.InputStream, com.tibco.security.Cert[], com.tibco.security.PK, int)
     */
    public byte[] encrypt(InputStream dataIn, Cert[] recipients, PK securityPK, int encryptionAlg) throws AXSecurityException, IOException {

        AlgorithmID encryptionAlgorithm;
        // Only RC2 sets an explicit key length, 40 or 128 bits; every other cipher keeps -1.
        int keySize = -1;
        switch (encryptionAlg) {
        case SMIMEConstants.RC2_40:
            encryptionAlgorithm = AlgorithmID.rc2_CBC;
            keySize = 40;
            break;
        case SMIMEConstants.RC2_128:
           encryptionAlgorithm = AlgorithmID.rc2_CBC;
           keySize = 128;
           break;
        case SMIMEConstants.DES3_EDE_CBC:
        	encryptionAlgorithm = AlgorithmID.des_EDE3_CBC;
            break;
        case SMIMEConstants.DES_CBC:
        	encryptionAlgorithm = AlgorithmID.des_CBC;
        	break;
        case SMIMEConstants.AES_128_CBC:
        	encryptionAlgorithm = AlgorithmID.aes_128_CBC;
        	break;
        case SMIMEConstants.AES_192_CBC:
        	encryptionAlgorithm = AlgorithmID.aes_192_CBC;
        	break;
        case SMIMEConstants.AES_256_CBC:
        	encryptionAlgorithm = AlgorithmID.aes_256_CBC;
        	break;
        default:
            throw new AXSecurityException("unsupported algorithm: " + encryptionAlg);
        }
        try {
            // create encrypted-data; 
            SMimeEncrypted encrypted = new SMimeEncrypted(dataIn, encryptionAlgorithm, keySize);

            // add recipients
            for (int j=0; j<recipients.length; j++) {
                java.security.cert.Certificate cert = recipients[j].getCertificate();
                java.security.Key recipientKey = cert.getPublicKey();

				// Certificates with DSA keys are rejected; every other recipient is added with RSA
				// key transport.
				if (recipientKey instanceof DSAPublicKey) {
				   throw new AXSecurityException("Error: DSA certificate is not supported for encryption");
				}

				encrypted.addRecipient((X509Certificate)cert, AlgorithmID.rsaEncryption);
            }

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // output
            encrypted.writeTo(bos);
            return bos.toByteArray();
        }
        catch (NoSuchAlgorithmException e) {
            throw new AXSecurityException(e);
        }
        catch (SMimeException e) {
            throw new AXSecurityException(e);
        }
    }


    /**
     * @see com.tibco.security.smime.PKCS7Util#decrypt(java.io.InputStream, com.tibco.security.Identity)
     */
    public byte[] decrypt(InputStream cipherTextStream, Identity recipID) throws AXSecurityException, IOException {
        // The envelope is parsed from the stream before any recipient check.
        SMimeEncrypted envelopedData = new SMimeEncrypted(cipherTextStream);

        // make sure this id is one of the recipients
        int idx = envelopedData.getRecipientInfoIndex(
        					(X509Certificate)recipID.getEncryptionCertificate().getContents() );
        // -1 means the identity's certificate matches no RecipientInfo, and this is checked before
        // the private key is used.
        if (idx == -1) {
            throw new AXSecurityException("key/cert for decryption is not one of " +
                    "the recipients for which the message was encrypted");
        }

        try {
            // Unwraps the content key from RecipientInfo idx with the private key, so the input
            // stream below yields clear text.
            envelopedData.setupCipher(
                        recipID.getEncryptionKey().getPrivateKey(), idx);

            InputStream is = envelopedData.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int bytesRead;
            // Copies until end of stream; the whole clear text is returned as one array.
            while ((bytesRead = is.read(buf, 0, 4096)) != -1)
                bos.write(buf, 0, bytesRead);
            return bos.toByteArray();
        }
        catch (Exception e) {
            throw new AXSecurityException(e);
        }
    }

}
