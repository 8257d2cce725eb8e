package com.tibco.security.impl.entrust61;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Cert;
import com.tibco.security.CertUtils;
import com.tibco.security.TrustedCerts;
import com.tibco.security.impl.SimpleTrustedCerts;

import iaik.pkcs.NetscapeCertList;
import iaik.pkcs.PKCS7CertList;
import iaik.x509.X509Certificate;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TrustedCertsImpl extends SimpleTrustedCerts implements TrustedCerts 
	{
    Cert []certChain = new Cert[0];
    
    /**
     *  Instantiate a trusted Certs object from a 
     *  PKCS#7 cert chain or Netscape cert chain
     */
    public void init(InputStream in, String certtype) 
	throws IOException, AXSecurityException
	{
	try
	    {
	    X509Certificate [] cc ;
	    if (certtype.equalsIgnoreCase("PKCS7")) 
		{
		PKCS7CertList pkcs7 = new PKCS7CertList(new BufferedInputStream(in));
		cc = pkcs7.getCertificateList();
		}
	    else if (certtype.equals("NETSCAPE"))
		{
		NetscapeCertList netscape = new NetscapeCertList(new BufferedInputStream(in));
		cc = netscape.getCertificateList();
		} 
	    else 
		{ throw new AXSecurityException("unrecognized TrustedCerts type: " + certtype); }

	    if (cc == null)
		throw new AXSecurityException("No certificates were found in PKCS#7 input stream");

	    this.certChain = CertUtils.convertCertificateList(cc);
	    }
	catch (Exception ex)
	    {
	    if (ex instanceof AXSecurityException)
		throw (AXSecurityException) ex;
	    throw new AXSecurityException(ex);
	    }
	}

    /**
     * Instantiate a trusted cert chain from an array of certificates.
     * 
     */

    public void init(Cert certs[])  throws AXSecurityException
	{ this.certChain = certs; }

    /*
     *  Add a Certificate to the trusted Cert chain
     */
    public void addCertificate(Cert cert)  throws AXSecurityException
    	{
	if (certChain.length > 0)
	    	{
		Cert [] cc = new Cert[certChain.length + 1];
		System.arraycopy(certChain, 0, cc, 0, certChain.length);
		cc[certChain.length] = cert;
		certChain = cc;
	    	}
		else 
			{certChain = new Cert[] { cert };
    		}
    	}

    /**
     *  Return the list of certificates contained in this object.
     * 
     * 
     */
    public Cert [] getCertificateList()
	{ return this.certChain;}

    /**
     *  Output the trusted Certificate Chain as a
     * PKCS7 Certificate Chain
     */
    public void toPKCS7(OutputStream out) 
	throws IOException, AXSecurityException
    	{this.write(out, "PKCS7");}

    /*
     *  Output the Trusted Certificate chain in the specified format.
     *  The following formats are supported:
     *   PKCS7
     *   NETSCAPE
     */

    public void write(OutputStream out, String frmt) 
	throws IOException, AXSecurityException
	{
        X509Certificate [] certs = new X509Certificate[certChain.length];
	for (int x = 0; x < certChain.length; x++)
	    	{ certs[x] = (X509Certificate) certChain[x].getContents(); }
    
	if(frmt.equals("PKCS7"))
		{
                PKCS7CertList p7 = new PKCS7CertList();
                p7.setCertificateList(certs);
                p7.writeTo(out);
		}
	else if(frmt.equals("NETSCAPE"))
		{
                NetscapeCertList netscape = new NetscapeCertList();
                netscape.setCertificateList(certs);
                netscape.writeTo(out);
		}
	else 
		{
		throw new AXSecurityException("invalid write format for TrustedCerts : "+frmt);
		}

	}

    public void dispose() 
	{}
	}
