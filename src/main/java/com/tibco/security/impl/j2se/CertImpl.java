package com.tibco.security.impl.j2se;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Cert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.StringTokenizer;

import javax.security.cert.Certificate;

public class CertImpl implements Cert
	{
	X509Certificate stdCert = null;
	private static CertificateFactory cf  = null;
	static
		{
		try {
				cf = CertificateFactory.getInstance("X.509");
			} 
		catch (CertificateException ce)
			{ throw new RuntimeException("Error: no X.509 CertificateFactory available"); }
		}

	protected CertImpl()
		{ }

	protected CertImpl(X509Certificate stdCert)
		{ this.stdCert = stdCert; } 

	public void init(InputStream in)
	    	throws IOException, AXSecurityException
		{
		try
		    {
		    this.stdCert = (X509Certificate)cf.generateCertificate(in);
		    }
		catch(CertificateException ex)
		    { throw new AXSecurityException(ex); }
		}
	     //  Select this certificate into this Cert instance.
		
	public void init(X509Certificate stdcert)
	    	throws AXSecurityException
		{ this.stdCert = stdcert; }

	/**
	* Generic method to instantiate a Cert object.The argument is typed
	* to Object. If the Object is not a valid type, then a
	* AXSecurityException is thrown.
	* Valid object types are: java.security.cert.X509Certificate and
	*   javax.security.cert.X509Certificate 
	*/
	public void init(Object cert) throws AXSecurityException
		{
		if(cert instanceof X509Certificate)
			{ this.stdCert = (X509Certificate) cert; }
		else if(cert instanceof javax.security.cert.X509Certificate)
			{
			Certificate sec_cert = (javax.security.cert.X509Certificate) cert;
			try {
					this.stdCert = (X509Certificate)cf.generateCertificate(new ByteArrayInputStream(sec_cert.getEncoded()));
		    		}
			catch(Exception ex)
		    		{ throw new AXSecurityException(ex); }
			}
		else throw new AXSecurityException("Unsupported object type");
		}
	
    	public X509Certificate getCertificate() throws AXSecurityException
		{ return this.stdCert; }

	public Object getContents()
		throws AXSecurityException
		{ return this.stdCert; }

	public Principal getIssuerDN()
		{ return this.stdCert.getIssuerDN(); } 

	public Principal getSubjectDN()
	 	{ return stdCert.getSubjectDN(); }

	public byte[] getFingerprint()
		{
		try {
	    		MessageDigest md = MessageDigest.getInstance("MD5");
	    		return md.digest(stdCert.getEncoded());
			}
		catch (CertificateEncodingException e) { return null; }
		catch (NoSuchAlgorithmException e) { return null; }
		}


	/** Return the value of the named RDN from the Subject of the Certificate
	*
	* @param RDNname The sub DN name to retrieve
	* @return The Substring for this sub Relative Distinguished Name.
	*/	
	public String getRDNFromSubject(String RDNname) throws 
		AXSecurityException
		{
		String DN = getSubjectDN().toString();
		StringTokenizer rdns = new StringTokenizer(DN,",");
		while (rdns.hasMoreTokens())
			{
	    		String token = rdns.nextToken();
	    		// a quoted value may hold commas: join tokens until its quotes close
	    		while (token.split("\"", -1).length % 2 == 0 && rdns.hasMoreTokens())
	    			{ token += "," + rdns.nextToken(); }
	    		StringTokenizer nameAndValue = new StringTokenizer(token,"=");
	    		if (nameAndValue.hasMoreTokens())
				{
		    		String rdn = nameAndValue.nextToken().trim();
		    		if (rdn.equals(RDNname))
					{
			    		if (nameAndValue.hasMoreTokens())
							{	String rdnval = token.substring(token.indexOf('=') + 1);
								// strip the surrounding quotes
								if (rdnval.charAt(0) == '"')
									{ rdnval = rdnval.substring(1,rdnval.length()-1); } 
								return rdnval;
							}
					}
					}
			}
		throw new AXSecurityException("RDN not found: "+RDNname); 	
		}
	/** Returns byte array of the DER encoded certificate
	*
	* @return byte[] array
	*/	
	public byte[] getEncoded() throws AXSecurityException
		{
		try
	    	{ return this.stdCert.getEncoded(); }
		catch (CertificateEncodingException e)
	    	{ throw new AXSecurityException(e); }
		}
		
	 public boolean equals(Object obj)
		{
		if (!(obj instanceof CertImpl)) return false;
		return ((CertImpl)obj).stdCert.equals(this.stdCert);
		}

	 public int hashCode()
		{
		return stdCert.hashCode();
		}

	}

// end CertImpl.java
