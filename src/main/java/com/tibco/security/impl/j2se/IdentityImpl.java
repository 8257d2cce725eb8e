/*
 * Builds an identity's signing and encryption keys and certificate chains from a JCA KeyStore. The
 * stream form loads a KeyStore of the given type and hands it to the KeyStore form. That form has
 * BaseIdentity's parseKeyStore split the store into the four key and chain fields. The third form
 * creates an in-memory JCEKS store holding one private key, and uses that key and its chain for
 * both signing and encryption.
 */
package com.tibco.security.impl.j2se;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Cert;
import com.tibco.security.CertUtils;
import com.tibco.security.Identity;
import com.tibco.security.PK;
import com.tibco.security.impl.BaseIdentity;
import com.tibco.security.impl.JCEIdentity;
import com.tibco.security.impl.SecurityVendor;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

public class IdentityImpl extends JCEIdentity implements Identity
	{

	static String P12Provider =
			SecurityVendor.getInstance().getJCEProvider(SecurityVendor.KEY_MANAGEMENT);

	private void loadJCE() throws Exception
		{
		/* Use CryptoVendorImpl to load our security provider for us */
		new CryptoVendorImpl();
		}

	public void init(InputStream in, String type, char[] password)
		throws AXSecurityException
		{
		try
	    	{
			String givenType = type;
			this.password = password;
			if(type.equalsIgnoreCase("PKCS12"))
		    	{ type = "pkcs12"; }
			// PKCS12 in any letter case is normalized to lower case; other type names are passed
			// through as given.
			ks = KeyStore.getInstance(type); // could be JKS or PKCS12 or other depending who you talk to.
			ks.load(in, password);
			init(ks, password);
			// This must follow init(ks, password), which clears type to null.
			this.type = givenType;
			}
		catch (Exception ex)
	    {
	    	throw new AXSecurityException(ex);  
	    }
		}

	public void init(KeyStore ks, char[] password) // could be JKS
		throws AXSecurityException
		{
		this.type = null;
		this.password = password;
		this.ks = ks;
		BaseIdentity.KeyStoreContents contents = parseKeyStore(ks, password);
		signingCertChain = contents.signingCertChain;
		signingKey = contents.signingKey;
		encryptionCertChain = contents.encryptionCertChain;
		encryptionKey = contents.encryptionKey;
		}


	// make a new keystore.
	/**
	 * Initialize this Identity from a private key and its certificate chain,
	 * used for both encryption and signing.
	 */
	public void init(PK encryptionKey, char[] password,
	    	Cert[] encryptionCertChain, String alias)
		throws AXSecurityException
		{
		try
	    	{
	    	this.password = password;
	    	// Constructing CryptoVendorImpl runs its static block, which registers the JCE
	    	// provider before the JCEKS store is requested from SunJCE.
	    	loadJCE();
	    	ks = java.security.KeyStore.getInstance("JCEKS", "SunJCE");
	    	// Loading from a null stream gives an empty store, ready for the entry set below.
	    	ks.load(null, password);

	    	this.encryptionCertChain = encryptionCertChain;
	    	signingCertChain = encryptionCertChain;

	    	this.encryptionKey = encryptionKey;
	    	signingKey = encryptionKey;

	    	X509Certificate [] certs = null;
	    	if (encryptionCertChain != null)
				{ certs = CertUtils.convertCertificateList(encryptionCertChain); }

	    	// A null chain is stored as a null certificate array. The password protects the entry,
	    	// which is held under the fixed alias key.
	    	ks.setKeyEntry("key" , encryptionKey.getPrivateKey(), password,
							certs);
	    	}
		catch (Exception ex)
	    	{ throw new AXSecurityException(ex); }
		}

	}
