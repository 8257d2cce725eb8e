/*
 * Holds an identity's signing and encryption certificate chains and private keys, loaded from a
 * JKS/JCEKS key store, a PKCS#12 file, an Entrust profile, or given directly, and can write them
 * back out as PKCS#12. Each init variant fills the four chain and key fields, either directly or
 * through setKeys, which sorts a chain into the signing role, the encryption role or both by
 * testing its first certificate. Entrust logins are reference-counted in a static table keyed by
 * the signing certificate's fingerprint, so finalize logs the user out only when the last instance
 * sharing that certificate goes away. Getters throw when a role has no key or chain.
 */
package com.tibco.security.impl.entrust61;

import com.entrust.toolkit.User;
import com.entrust.toolkit.credentials.CredentialWriter;
import com.entrust.toolkit.credentials.PKCS12Writer;
import com.entrust.toolkit.credentials.StreamProfileReader;
import com.entrust.toolkit.exceptions.UserBadPasswordException;
import com.entrust.toolkit.exceptions.UserException;
import com.entrust.toolkit.exceptions.UserFatalException;
import com.entrust.toolkit.exceptions.UserNotLoggedInException;
import com.entrust.toolkit.util.SecureStringBuffer;
import com.tibco.security.AXSecurityException;
import com.tibco.security.Cert;
import com.tibco.security.CertFactory;
import com.tibco.security.CertUtils;
import com.tibco.security.Identity;
import com.tibco.security.PK;
import com.tibco.security.PKFactory;
import com.tibco.security.TrustedCerts;
import com.tibco.security.TrustedCertsFactory;
import com.tibco.security.impl.BaseIdentity;

import iaik.pkcs.PKCSException;
import iaik.pkcs.PKCSParsingException;
import iaik.pkcs.pkcs12.AuthenticatedSafe;
import iaik.pkcs.pkcs12.CertificateBag;
import iaik.pkcs.pkcs12.KeyBag;
import iaik.pkcs.pkcs12.PKCS12;
import iaik.pkcs.pkcs12.PKCS8ShroudedKeyBag;
import iaik.pkcs.pkcs12.SafeBag;
import iaik.x509.X509Certificate;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class IdentityImpl extends BaseIdentity implements Identity
{
	/**
	 * Counts how many instances are logged in with the same Entrust signing certificate; it starts
	 * at 1 because an entry is only created on the first such login.
	 */
	class UserEntry
	{
		public int refCount = 1;

		public UserEntry()
		{
			refCount = 1;
		}
	}

	/**
	 * Hashtable key that identifies a certificate by its fingerprint bytes, so two separately
	 * loaded copies of the same certificate map to one entry.
	 */
	class CertKey
	{
		byte[] fingerprints;
		
		public CertKey(java.security.cert.X509Certificate cert)
		{
			fingerprints = ((iaik.x509.X509Certificate)cert).getFingerprint();
		}

		/**
		 * Equal only when both fingerprints have the same length and identical bytes in every
		 * position.
		 */
		public boolean equals(Object o)
		{
			if (o instanceof CertKey)
			{
				CertKey key = (CertKey)o;
				
				if (key.fingerprints.length != fingerprints.length)
					return false;
				
				for(int i=0; i<fingerprints.length; i++)
					if (fingerprints[i] != key.fingerprints[i])
						return false;
				
				return true;
			}
			return false;
		}
		
		/**
		 * XORs the first five fingerprint bytes, each shifted left by its index, so it needs a
		 * fingerprint of at least five bytes; equal fingerprints always give equal hashes.
		 * Example: bytes 1,2,3,4,5 give 1 ^ 4 ^ 12 ^ 32 ^ 80 = 121.
		 */
		public int hashCode()
		{
			int hc=0;
			
			for(int i=0; i<5; i++)
				hc ^= (fingerprints[i] << i);
			
			return hc;
		}
	}

    // data members

    private char[]                mPassword;
    /**
     * Non-null only after an Entrust profile login; toPKCS12 and finalize take a different path
     * when it is set.
     */
    User                          mUser                    = null;
    /**
     * Element 0 of each chain is treated as the identity's own certificate by the getters, the
     * export and setKeys.
     */
    Cert[]                        signingCertChain         = null;
    Cert[]                        encryptionCertChain      = null;
    PK                            signingKey               = null;
    PK                            encryptionKey            = null;
    SecureStringBuffer            mSecurePassword;
    /**
     * Shared by every instance and guarded by synchronizing on the table itself; maps a CertKey to
     * its UserEntry.
     */
    static Hashtable				users					= new Hashtable();

    /**
     * One chain can be given both roles, and then both fields hold the same array; toPKCS12 relies
     * on that reference equality to write the pair once. A role whose test fails keeps whatever an
     * earlier call set.
     */
    void setKeys(Cert[] certChain, PK key) throws AXSecurityException
    {
        if (canSign(certChain[0]))
        {
            signingCertChain = certChain;
            signingKey = key;
        }

        if (canEncrypt(certChain[0]))
        {
            encryptionCertChain = certChain;
            encryptionKey = key;
        }
    }

    // ---------------------------------------------------------------------
    // class methods
    // ---------------------------------------------------------------------

    public void init(InputStream is, String format, char[] password)
        throws AXSecurityException, IOException
    {
        type = format;
        mPassword = password;
        
        BufferedInputStream bis = new BufferedInputStream(is);
        
        // Key store formats are matched case-sensitively, while PKCS12 and Entrust below are
        // matched ignoring case.
        if (format.equals("JKS") || format.equals("JCEKS"))
        {
            KeyStore ks;
            
            try
            {
                ks = KeyStore.getInstance(format);
                ks.load(is, password);
            }
            catch (Exception e)
            {
                throw new AXSecurityException(e);
            }        
            
            init(ks, password);
            // Restored because init(KeyStore, char[]) resets type to null.
            type = format;
        }
        else if (format.equalsIgnoreCase("PKCS12"))
        {
            try
            {
                // The whole file is parsed, then decrypted with the same password that was given
                // for the identity.
                PKCS12 pfx = new PKCS12(bis);
                
                pfx.decrypt(password);

                AuthenticatedSafe [] authSafes = pfx.getAuthenticatedSafes();

                // Keys and certificates are paired through their local key IDs, turned into
                // strings the same way on both sides, so equal ID bytes always produce a matching
                // map key.
                HashMap pkAttrs = new HashMap();
                HashMap certAttrs = new HashMap();
                PrivateKey rootKey = null;
                TrustedCerts tcerts = TrustedCertsFactory.createTrustedCerts(new Cert[0]);
                List keys = new ArrayList();

                // Only shrouded key bags are read in this loop. Each one is counted in keys, and
                // one without a local key ID becomes rootKey, the last such bag winning.
                for(int i=0; i < authSafes.length; ++i)
                {
                    SafeBag safeBags [] = authSafes[i].getSafeBags();
                                
                    for(int j=0; j < safeBags.length; ++j)
                    {
                        if (safeBags[j] instanceof PKCS8ShroudedKeyBag)
						{
                            KeyBag bag = (PKCS8ShroudedKeyBag) safeBags[j];
                            
                            byte [] localKeyId = bag.getLocalKeyID();
                            
                            if (localKeyId != null)
                                pkAttrs.put(new String(localKeyId), PKFactory.createPK(bag.getPrivateKey()));
                            else
                                rootKey = bag.getPrivateKey();
                            keys.add(PKFactory.createPK(bag.getPrivateKey()));
                        }
					}
                }

                // Every certificate goes into tcerts for chain building and sorting, but only
                // those with a local key ID can be paired with a key by ID.
                CertificateBag [] certBags = pfx.getCertificateBags();
                
                for(int i=0; i<certBags.length; i++)
                {
                    CertificateBag bag = certBags[i];
                            
                    byte [] localKeyId = bag.getLocalKeyID();
                    Cert cert = CertFactory.createCert(bag.getCertificate());
                    
                    if (localKeyId != null)
                        certAttrs.put(new String(localKeyId), cert);

                    tcerts.addCertificate(cert);
				}

                // Falls back to the file's plain key bag only when no shrouded key was found.
                if (keys.size() == 0)
                {
                    KeyBag bag = pfx.getKeyBag();

                    if (bag != null)
                        keys.add(PKFactory.createPK(bag.getPrivateKey()));
                }
                
                // With exactly one key, IDs are ignored and every certificate in the file is
                // sorted into a single chain for it. Example: one key plus a leaf and two CA
                // certificates gives one three-certificate chain.
                if (keys.size() == 1)
                    setKeys(CertUtils.sortCerts(tcerts.getCertificateList()), (PK)keys.get(0));
                else
                {
                    // With several keys, each ID-tagged certificate is completed into a chain from
                    // tcerts and paired with the key of the same ID; setKeys then decides its
                    // role.
                    for(Iterator it = certAttrs.keySet().iterator(); it.hasNext();)
                    {
                        String key = (String) it.next();
                        Cert[] certChain = CertUtils.completeChain((Cert)certAttrs.get(key), tcerts, true);

                        setKeys(certChain, (PK)pkAttrs.get(key));
                    }
                    
                    // A key without an ID is paired with the first certificate that passes the
                    // checks below and does not already head the signing or encryption chain.
                    if (rootKey != null)
                    {
                        for(Iterator it = tcerts.getCertificates(null); it.hasNext();)
                        {
                            Cert cert = (Cert) it.next();
                        
                            // Skips any certificate whose getBasicConstraints() value is not 0.
                            if (((X509Certificate)cert.getContents()).getBasicConstraints() != 0)
                                continue;

                            if (encryptionCertChain != null)
                                if (encryptionCertChain[0].equals(cert))
                                    continue;

                            if (signingCertChain != null)
                                if (signingCertChain[0].equals(cert))
                                    continue;

                            setKeys(CertUtils.completeChain(cert, tcerts, true), PKFactory.createPK(rootKey));

                            // Stops after the first fitting certificate, so rootKey is assigned at
                            // most once.
                            break;
                        }
                    }
                }
            }
            catch (PKCSParsingException e)
            {
                throw new AXSecurityException(e); 
            }
            catch (PKCSException e)
            {
                throw new AXSecurityException(e);
            }
        }
        else if (format.equalsIgnoreCase("Entrust"))
        {
            // The password is wrapped in the toolkit's SecureStringBuffer, which login and the
            // later password changes in toPKCS12 use.
            StreamProfileReader reader = new StreamProfileReader(bis);
            StringBuffer passwordSB = new StringBuffer();
            passwordSB.append(mPassword);
            mSecurePassword = new SecureStringBuffer(passwordSB);
            
            try
            {
                mUser = new User();
                mUser.login(reader, mSecurePassword);
                
                X509Certificate[] caCertChain = mUser.getCaCertificateChain();
                X509Certificate signingCert = mUser.getVerificationCertificate();
                
                // The chain is the CA chain followed by the leaf certificate, then reordered by
                // CertUtils.sortCerts.
                if (null != signingCert)
                {
                    //we have a sign certificate
                    //let's make a certificate chain
                    Cert[] chain = new Cert[caCertChain.length+1];

                    for(int i=0; i<caCertChain.length; ++i)
                    {
                        chain[i] = new CertImpl(caCertChain[i]);
                    }
                    chain[caCertChain.length] = new CertImpl(signingCert);

                    signingCertChain = CertUtils.sortCerts(chain);
                    
                    // A second instance logged in with the same signing certificate only raises
                    // the count; finalize lowers it and logs out at zero.
                    synchronized (users)
                    {
                        UserEntry userEntry = (UserEntry)users.get(new CertKey(signingCert));

                        if (null != userEntry)
                        	userEntry.refCount++;
                        else
                        	users.put(new CertKey(signingCert), new UserEntry());
                    }
                }
                
                X509Certificate encryptionCert = mUser.getEncryptionCertificate();
                
                if (null != encryptionCert)
                {
                    //we have an encryption certificate
                    //let's make a certificate chain
                    Cert[] chain = new Cert[caCertChain.length+1];

                    for(int i=0; i<caCertChain.length; ++i)
                    {
                        chain[i] = new CertImpl(caCertChain[i]);
                    }
                    chain[caCertChain.length] = new CertImpl(encryptionCert);
                    
                    encryptionCertChain = CertUtils.sortCerts(chain);
                }


                // Both keys are read from the logged-in user whether or not the matching
                // certificates were found.
                signingKey = PKFactory.createPK(mUser.getSigningKey());
                encryptionKey = PKFactory.createPK(mUser.getDecryptionKey());
            }
            catch (UserException e)
            {
                throw new AXSecurityException(e);
                
            }
            catch (KeyException e)
            {
                throw new AXSecurityException(e);
            }
            catch (GeneralSecurityException e)
            {
                throw new AXSecurityException(e);
            }
        }
        else
        {
            // Any other format string is rejected before any field except type and mPassword is
            // changed.
            throw new AXSecurityException("unsupported format: " + format);
        }
    }

    // ---------------------------------------------------------------------

    public void init(KeyStore keyStore, char[] password)
        throws AXSecurityException
    {
        // Callers coming through the stream-based init set type again after this returns.
        type = null;
        mPassword = password;
        
        StringBuffer passwordSB = new StringBuffer();
        passwordSB.append(mPassword);
        mSecurePassword = new SecureStringBuffer(passwordSB);
        
        // Role assignment is done by parseKeyStore, and its four results are copied over as they
        // are.
        KeyStoreContents contents = parseKeyStore(keyStore, password);
                
        signingCertChain = contents.signingCertChain;
        signingKey = contents.signingKey;
        encryptionCertChain = contents.encryptionCertChain;
        encryptionKey = contents.encryptionKey;
    }

    // ---------------------------------------------------------------------

    public void init(PK key, char[] password, Cert[] certChain, String alias)
        throws AXSecurityException
    {
        // Both chains are cleared first. A null chain makes the key serve both roles with no
        // certificates; otherwise the sorted chain's first certificate decides the roles.
        signingCertChain = null;
        encryptionCertChain = null;

        if (certChain != null)
            certChain = CertUtils.sortCerts(certChain);

        if (certChain == null || canSign(certChain[0]))
        {
            signingCertChain = certChain;
            signingKey = key;
        }

        if (certChain == null || canEncrypt(certChain[0]))
        {
            encryptionCertChain = certChain;
            encryptionKey = key;
        }
        
        mPassword = password;
        StringBuffer passwordSB = new StringBuffer();
        passwordSB.append(mPassword);
        mSecurePassword = new SecureStringBuffer(passwordSB);
    }

    // ---------------------------------------------------------------------

    public void toPKCS12(OutputStream os, char[] password)
        throws IOException, AXSecurityException
    {
        try
        {
        	// An Entrust identity is exported through the toolkit's credential writer; any other
        	// identity is exported by building PKCS#12 bags by hand.
        	if (null != mUser)
        	{
				CredentialWriter credWriter = new PKCS12Writer(new BufferedOutputStream(os), 2, 2000);
				StringBuffer newPasswordSB = new StringBuffer();
				newPasswordSB.append(password);
				SecureStringBuffer newPassword = new SecureStringBuffer(newPasswordSB);

				//we won't check the password if the next call fails
				//we should get an error when we actually write the file
				credWriter.checkPwd(mUser, newPassword);
				
				// Keeps the current password as text so mSecurePassword can be rebuilt after the
				// round trip of password changes below.
				StringBuffer oldPasswordSB = new StringBuffer(mSecurePassword.getStringBuffer().toString());
				//ensure that the current credential writer is the one derived from the file
				//we create a new one because we might write a profile if some part of the process fails
				//and we don't want to blemish the original
				ByteArrayOutputStream credWriterOS = new ByteArrayOutputStream();
				CredentialWriter dummyCredWriter = new PKCS12Writer(credWriterOS, 2, 2000);
				mUser.setCredentialWriter(dummyCredWriter);

				//first set user password to new user password
				if (!new String(mPassword).equals(new String(password)))
					mUser.changePassword(mSecurePassword, newPassword);
					
				// The real writer is installed only after the password change, so the written file
				// is protected by the export password.
				mUser.setCredentialWriter(credWriter);
				mUser.write();
				
				//changing the password may leave the original now dangling
				//set the user password back to the original password
				mSecurePassword = new SecureStringBuffer(oldPasswordSB);
				// Changes the password back only when it was changed, using the same comparison of
				// the stored and export passwords.
				if (!new String(mPassword).equals(new String(password)))
					mUser.changePassword(newPassword, mSecurePassword);
        	}
        	else
        	{
                ArrayList certBagsList = new ArrayList();
                ArrayList pkBagsList = new ArrayList();

				// Used as the local key ID that ties the leaf certificate (index 0) to its key
				// bag; CA certificates get no ID. The reading path in init pairs them back by this
				// ID.
				byte [] attributes1 = new byte[] { 0,0,0,1 };
				
				if (null != signingCertChain)
				{
					for(int i=0; i < signingCertChain.length; ++i)
					{
						certBagsList.add(new CertificateBag((iaik.x509.X509Certificate)signingCertChain[i].getContents(), 
														(String) null,
														(i == 0) ? attributes1 : null));
					}

					KeyBag pkBag = new KeyBag (signingKey.getPrivateKey(), null, attributes1);

					pkBagsList.add(pkBag);
				}
				
				byte [] attributes2 = new byte[] { 0,0,0,2 };

				// Compares references, so when setKeys gave one chain both roles, only the signing
				// pair is written. Example: a certificate that can both sign and encrypt yields
				// one key bag with ID 1.
				if (null != encryptionCertChain && encryptionCertChain != signingCertChain)
				{
					for(int i=0; i < encryptionCertChain.length; ++i)
					{
						certBagsList.add(new CertificateBag((iaik.x509.X509Certificate)encryptionCertChain[i].getContents(), 
														(String) null,
														(i == 0) ? attributes2 : null));
					}

					KeyBag pkBag = new KeyBag (encryptionKey.getPrivateKey(), null, attributes2);

					pkBagsList.add(pkBag);
				}
           
			 	try
				{
					// Key and certificate bags are gathered into one PKCS#12 structure, encrypted
					// with the export password, and written to os.
					PKCS12 pfx = new PKCS12 ((KeyBag[]) pkBagsList.toArray(new KeyBag[0]), (CertificateBag[])certBagsList.toArray(new CertificateBag[0]), 2000);
	
					pfx.encrypt(password);
					pfx.writeTo(os);
				}
				catch (PKCSException e)
				{
					throw new AXSecurityException(e);
				}
        	}
        }
        catch (UserFatalException e)
        {
            // Toolkit and certificate failures from either export path surface as
            // AXSecurityException.
            throw new AXSecurityException(e);
        }
        catch (UserNotLoggedInException e)
        {
            throw new AXSecurityException(e);
        }
        catch (UserBadPasswordException e)
        {
            throw new AXSecurityException(e);
        }
        catch (CertificateException e)
        {
            throw new AXSecurityException(e);
        }
    }
    
    /**
     * Returns the stored array itself, the one given to init.
     */
    public char[] getPassword()
    {
        return mPassword;
    }

    // ---------------------------------------------------------------------

    public void dispose()
    {
    }

    // ---------------------------------------------------------------------
    // methods from com.tibco.security.Identity
    // ---------------------------------------------------------------------

    public Object getSSLIdentity()
    {
        try
        {
            // An RSA encryption key is preferred; otherwise the signing key is returned.
            if (encryptionKey != null
                && encryptionKey.getPrivateKey().getAlgorithm().toUpperCase().equals("RSA"))
            {
                return encryptionKey.getContents();
            }
            else
            {
                // XXX: should return null if sign key is a DSA key?
                return signingKey.getContents();
            }
        }
        catch (Exception e)
        {
            // Any failure, including a missing signing key, yields null.
            return null;
        }
    }

    // ---------------------------------------------------------------------

    public Object getSSLSigningIdentity()
    {
        try
        {
            return signingKey.getContents();
        }
        catch (Exception e)
        {
            return null;
        }
    }

    // ---------------------------------------------------------------------

    public PK getSigningKey()
        throws AXSecurityException
    {
        if (signingKey == null)
            throw new AXSecurityException("no signing key is available");

        return signingKey;
    }

    // ---------------------------------------------------------------------

    public PK getEncryptionKey()
        throws AXSecurityException
    {
        if (encryptionKey == null)
            throw new AXSecurityException("no encryption key is available");

        return encryptionKey;
    }

    // ---------------------------------------------------------------------

    public Cert[] getSigningCertChain()
        throws AXSecurityException
    {
        if (signingCertChain == null)
            throw new AXSecurityException("no certificate suitable for signing is available");

        return signingCertChain;
    }

    // ---------------------------------------------------------------------

    public Cert getSigningCertificate()
        throws AXSecurityException
    {
        if (signingCertChain == null)
            throw new AXSecurityException("no certificate suitable for signing is available");

        // The first certificate of the sorted chain is this identity's signing certificate.
        return signingCertChain[0];
    }

    // ---------------------------------------------------------------------

    public Cert getEncryptionCertificate()
        throws AXSecurityException
    {
        if (encryptionCertChain == null)
            throw new AXSecurityException("no certificate suitable for encryption is available");

        return encryptionCertChain[0];
    }

    // ---------------------------------------------------------------------

    public Cert[] getEncryptionCertChain()
        throws AXSecurityException
    {
        if (encryptionCertChain == null)
            throw new AXSecurityException("no certificate suitable for encryption is available");

        return encryptionCertChain;
    }
    
    /**
     * Releases the shared Entrust login: the user is logged out directly when there is no table
     * entry, otherwise only when this instance drops the count to zero.
     */
    public void finalize() throws Throwable
    {
    	if (null != mUser)
    	{
    		try
    		{
    			Cert signingCert = getSigningCertificate();
    			
    			if (null == signingCert)
    			{
    				mUser.logout();
    			}
    			else synchronized (users)
    			{
			    	UserEntry entry = (UserEntry)users.get(new CertKey(signingCert.getCertificate()));
			    	
			    	if (null == entry)
			    	{
			    		mUser.logout();
			    	}
			    	else
			    	{
			    		entry.refCount--;
			    		
			    		// At zero the entry is removed, so a later login with the same certificate
			    		// starts a fresh count.
			    		if (entry.refCount == 0)
			    		{
			    			mUser.logout();
			    			users.remove(new CertKey(signingCert.getCertificate()));
			    		}
			    	}
    			}
	    	}
	    	catch (UserNotLoggedInException e)
    		{
    			//ignore
			}
    	}

    	// Key and chain references are cleared whether or not there was an Entrust user.
    	encryptionCertChain = null;
    	signingCertChain = null;
    	encryptionKey = null;
    	signingKey = null;
    			    	
    	super.finalize();
    }
}
