package com.tibco.security.smime;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Cert;
import com.tibco.security.Identity;
import com.tibco.security.PK;

import java.io.IOException;
import java.io.InputStream;

/** 
 *  The class <code>PKCS7Util</code> provides general utilities for S/MIME.
 */
public interface PKCS7Util {
	
		
	/**
     * Signs the content using the certificates
     *
     * @param content content to sign.
     * @param signersCert Specifies the signer's certificates
     * @param pk private key to use
     * @param digestAlgorithm md5 or sha1
	 * @param signingAlgorithm MD5withRSA or SHA1withRSA
     *
     * @return  A <code>byte</code> array of signed message
     * 
     * @exception AXSecurityException 
     */
	byte[] signData (InputStream content, Cert signersCert[], PK pk, 
					   String digestAlgorithm, String signingAlgorithm) 
			throws AXSecurityException;

	
	/**
     * Verifies the signature. 
     *
     * @param detachedData original data when signature is detached
     * @param data Signed data
     *
     * @return  A array of certificates of signer
     * 
     * @exception AXSecurityException 
     */
	Cert[] verify(InputStream detachedData, InputStream data) 
			throws AXSecurityException;
    
	/**
	 * Verifies the signature. 
	 *
	 * @param detachedData original data when signature is detached. Null if data is not 
	 * detached
	 * @param data Signed data
	 * @param dnCert matching DN
	 * 
	 * @exception AXSecurityException 
	 */
	void verify(InputStream detachedData, InputStream data, Cert dnCert) 
			throws AXSecurityException;
	
	/**
     * Get the message digest calculated over the original data
     *
	 * @param detachedData original data for detached signature
     * @param data Signed data
     * @param rsaVersion is CMS / or PKCS7 ?
	 * @param dnCert ID of signer
     *
     * @return  The message digest.
     * 
     * @exception AXSecurityException 
     */
	byte[] getSignedMessageDigest(InputStream detachedData, InputStream data,
								 int rsaVersion, Cert dnCert) 
			throws AXSecurityException;
			
	/**
     * Creates encrypted data using the certificates passed in encryption
     *
     * @param content content to encrypt
     * @param recipientCerts Specifies the recipient certificates
     * @param pk private key to use
     * @param algorithm secret key algorithm
     *
     * @return  A <code>byte</code> array of encrypted data
     * 
     * @exception AXSecurityException 
     */
    byte[] encrypt(InputStream content, Cert recipientCerts[], PK pk, int algorithm) 
			throws AXSecurityException, IOException;
	
	
	/**
     * Decrypts the contents using PKCS#7 
     *
     * @param id The certificate's private key will be used to decrypt the message
     * @param encData Encrypted data
     *
     * @return  A <code>byte</code> array of data decrypted
     * 
     * @exception AXSecurityException 
     */
    byte[] decrypt(InputStream encData, Identity id)
			throws AXSecurityException, IOException;

}
