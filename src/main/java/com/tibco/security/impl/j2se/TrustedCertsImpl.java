package com.tibco.security.impl.j2se;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Cert;
import com.tibco.security.TrustedCerts;
import com.tibco.security.impl.SimpleTrustedCerts;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Iterator;

public class TrustedCertsImpl extends SimpleTrustedCerts implements TrustedCerts 
    {
    Cert [] certs = new Cert[0];
    CertificateFactory cf = null;

	/**
	 *  Initialize a trusted Certs instance with an array of Cert objects
	 */

    public void init(Cert[] trusted) throws AXSecurityException
		{
		initCertFactory();
		certs = trusted;
		}
    /**
     *  Instantiate a trusted Certs object from a stream of
     *  X.509 certificates
     */
    public void init(InputStream in, String certtype) 
	throws IOException, AXSecurityException
		{

		initCertFactory();

     	Collection col = null;
		try
	    	{ col = cf.generateCertificates(new BufferedInputStream(in)); }
	    catch (CertificateException ex)
            { throw new AXSecurityException(ex); }
		int i = 0;
		for (Iterator j = col.iterator(); j.hasNext(); i++) j.next();
		certs = new Cert[i];
		i = 0;
		for (Iterator j = col.iterator(); j.hasNext(); i++)
		{
			certs[i] = new CertImpl((X509Certificate)j.next());
		}
	
		}

	void initCertFactory() throws AXSecurityException
		{
		// init the cert factory if we need to.
		if (cf == null)
	    	{
	    	try
				{ cf = CertificateFactory.getInstance("X.509"); }
	    	catch (Exception ex)
				{ throw new AXSecurityException(ex); }
	    	}
		}

    /*
     *  Add a Certificate to the trusted Cert chain
     */
    public void addCertificate(Cert cert)  throws AXSecurityException
    	{
		Cert [] newCerts = new Cert[certs.length + 1];
		for (int i = 0; i < certs.length; i++) newCerts[i] = certs[i];
		newCerts[certs.length] = cert;
		certs = newCerts;
    	}

    /**
     *  Return the list of certificates contained in this object.
     *
     */
    public Cert [] getCertificateList()
	{ return certs; }

	/**
	 * Return the currently valid Certificate whose Subject DN name equals 'issuer'
	 *
	 * @param issuer  Subject DN name of the cert
	 */

	public Cert getUserCertificate(String issuer)
		throws AXSecurityException
		{
		if (certs == null)
			{ throw new AXSecurityException("certificate for issuer "+issuer+" not found."); }
		synchronized(certs)
			{
			for (int i = 0; i < certs.length; i++)
				{
				Cert cert = certs[i];
				try
					{
					if (cert.getSubjectDN().getName().equals(issuer))
						{ cert.getCertificate().checkValidity(); return cert; }
					}
				catch (CertificateExpiredException e) 
					{}
				catch (CertificateNotYetValidException e) 
					{}
				}
			throw new AXSecurityException("certificate for issuer "+issuer+" not found.");
			}
		}
    /**
     *  Output the trusted Certificate Chain as a
     * PKCS7 Certificate Chain (not implemented)
     */
    public void toPKCS7(OutputStream out) 
	throws IOException, AXSecurityException
	{ throw new AXSecurityException("not implemented"); }

    /*
     *  Output the Trusted Certificate chain in the specified format (not implemented).
     */
    public void write(OutputStream out, String frmt) 
	throws IOException, AXSecurityException
	{throw new AXSecurityException("not implemented"); }

    public void dispose() {}
    }
