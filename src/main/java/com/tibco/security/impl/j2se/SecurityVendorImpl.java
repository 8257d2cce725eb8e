/*
 * Supplies the JSSE-based vendor: provider registration, random numbers, provider names, and
 * factories for the j2se Cert, PK, Identity, TrustedCerts and X509Verifier types. Loading the
 * class puts the JSSE provider at the top of the provider list. The SecureRandom is a static
 * field, so whichever constructor ran last decides what getSecureRandom returns to every instance.
 */
package com.tibco.security.impl.j2se;

import com.tibco.security.AXSecurityException;
import com.tibco.security.CSR;
import com.tibco.security.Cert;
import com.tibco.security.Identity;
import com.tibco.security.PK;
import com.tibco.security.ShroudedPK;
import com.tibco.security.TrustedCerts;
import com.tibco.security.X509Verifier;
import com.tibco.security.impl.Base64;
import com.tibco.security.impl.SecurityVendor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;

public class SecurityVendorImpl extends SecurityVendor
	{
	static Provider mProvider; 
	static SecureRandom random = null; 
	public final static String JSSE_PROPERTY_STRING = "jsse.providerClass";
	static
		{
		Class providerClass; 
		// The provider class comes from the jsse.providerClass property, with the Sun JSSE
		// provider as the default. The two try blocks separate a missing class from one that
		// cannot be instantiated or registered.
		try {
	    	providerClass =  Class.forName(System.getProperty(JSSE_PROPERTY_STRING, "com.sun.net.ssl.internal.ssl.Provider"));
	    	}
		catch (ClassNotFoundException e2)
	    	{ throw new RuntimeException("cannot find JSSE security provider: check CLASSPATH"); }

		try
	    	{
	    	mProvider = (Provider) providerClass.newInstance();
	    	// Position 1 makes this provider the first one consulted for any algorithm it offers.
	    	Security.insertProviderAt(mProvider, 1);
	    	}
		catch (Exception e)
	    	{ throw new RuntimeException("cannot initialize JSSE security provider: " + e.getMessage()); }
		}

	public SecurityVendorImpl() {
		try {
			random = SecureRandom.getInstance("SHA1PRNG");
			// The generator is seeded with 16 bytes from generateSeed before its first use.
			random.setSeed(random.generateSeed(16));
			
		} catch (Exception ex) {
			throw new RuntimeException("cannot initialize RNG: "+ex.getMessage());
		}
	}

	public SecurityVendorImpl(SecureRandom r) {
		random = r;
	}

	/**
	 * For example, SYMMETRIC_ENCRYPTION yields SunJCE, while KEY_MANAGEMENT yields the name of the
	 * JSSE provider registered above.
	 */
	public String getJCEProvider(int jceid)
		{
		// symmetric encryption uses the SunJCE provider
		if (jceid == SYMMETRIC_ENCRYPTION)
	    	{ return "SunJCE"; }
		else
	    	{ return mProvider.getName();}
		}

	public SecureRandom getSecureRandom() {
		return random;
	}

	public Identity allocateIdentity() throws AXSecurityException
		{ return new IdentityImpl(); }

	public Cert allocateCert() throws AXSecurityException
		{ return new CertImpl(); }

	public PK allocatePK() throws AXSecurityException
		{ return new PKImpl(); }


	/**
	 *  Trusted Certs class 
	 * 
	 */
	public TrustedCerts allocateTrustedCerts() throws AXSecurityException
		{ return new TrustedCertsImpl(); }

	/**
	 * Shrouded keys and certificate requests are not offered here; both allocators throw instead
	 * of returning an object.
	 */
	public ShroudedPK allocateShroudedPK() throws AXSecurityException
		{
		throw new AXSecurityException("not supported");
		}

	public CSR allocateCSR() throws AXSecurityException
		{ throw new AXSecurityException("not supported"); }
	/**
	 *  Return a verifier for X.509 certificate chains.
	 */
	public X509Verifier getX509Verifier() throws AXSecurityException
		{ return new X509VerifierImpl(); }

	public byte[] derToPem(byte[] derBytes, String header, String footer) 
		throws AXSecurityException
		{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The separator is the platform's line.separator, so the output differs between systems,
		// for example a newline alone on Unix.
		byte [] crlf = System.getProperty("line.separator").getBytes();
		try
	    	{
// the Base64 data is written as a single line
	    	if (header != null) { baos.write(header.getBytes()); baos.write(crlf); }
	    	baos.write(Base64.encode(derBytes).getBytes());
	    	baos.write(crlf);
	    	if (footer != null) { baos.write(footer.getBytes());  baos.write(crlf);	}
	    	}
		catch (IOException e)
	    	{ throw new AXSecurityException(e);}
		return baos.toByteArray();
		}
	}

// end SecurityVendorImpl.java
