/*
 * Wraps one X.509 certificate behind the Cert interface, keeping it in a single field that every
 * accessor reads. The three init methods fill that field in different ways: by parsing a stream
 * with IAIK, by re-parsing another certificate's encoding, or by taking an IAIK certificate as it
 * is. Each of these leaves an IAIK certificate in place, which is what getFingerprint and
 * getRDNFromSubject cast to. Equality and hash codes are passed through to the wrapped
 * certificate.
 */
package com.tibco.security.impl.entrust61;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Cert;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.Name;

import java.io.IOException;
import java.io.InputStream;
import java.security.Principal;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

/**
 * see com.tibco.security.Cert 
 */
public class CertImpl implements Cert
{
    X509Certificate cert = null;

    /**
     * @exclude
     */
    protected CertImpl()
    {
    }

    /**
     * @exclude
     */
    protected CertImpl(X509Certificate c)
            throws AXSecurityException
    {
        cert = c;
    }

    public void init(InputStream in)
            throws IOException, AXSecurityException
    {
        try {
            cert = new iaik.x509.X509Certificate(in);
        } catch (Exception e) {
            throw new AXSecurityException(e);
        }
    }

    public void init(X509Certificate x509Cert)
            throws AXSecurityException
    {
        try {
            // Rebuilds the certificate from its encoded bytes so that an IAIK instance is stored
            // even when the caller passes another provider's certificate.
            cert = new iaik.x509.X509Certificate(x509Cert.getEncoded());
        } catch (Exception e) {
            throw new AXSecurityException(e);
        }
    }

    public void init (Object o)
            throws AXSecurityException
    {
        // Only IAIK certificates are accepted here, and they are stored without copying; any other
        // type is rejected.
        if (o instanceof iaik.x509.X509Certificate)
            cert = (X509Certificate)o;
        else
            throw new AXSecurityException("Unsupported object type");
    }

    public X509Certificate getCertificate()
            throws AXSecurityException
    {
        return cert;
    }

    public Object getContents () throws AXSecurityException
    {
        // returns the underlying implementation of the certificate
        return cert;
    }

    public Principal getIssuerDN()
    {
        try
        {
            return getCertificate().getIssuerDN();
        } catch (AXSecurityException e) {
            // The accessor does not throw, so a failure to reach the certificate shows up as null.
            return null;
        }
    }

    public Principal getSubjectDN()
    {
        try
        {
            return getCertificate().getSubjectDN();
        } catch (AXSecurityException e) {
            return null;
        }
    }

    public byte[] getFingerprint()
    {
		// The cast holds only while the stored certificate is an IAIK one, as each init method
		// ensures.
		return ((iaik.x509.X509Certificate)cert).getFingerprint();
    }

    /**
     * Returns a specific field from the subject (usually a Name object).
     *
     * @param which The field you want to extract: CN, C, ST, O, L, OU or EMAIL
     */

    public String getRDNFromSubject(String which)
    throws AXSecurityException
    {
        // The cast assumes the subject principal is an IAIK Name. Only the seven listed attribute
        // names are accepted, and they must match exactly, so "cn" is rejected. A recognised
        // attribute that is absent gives whatever getRDN returns.
        Name n = (Name)getSubjectDN();
        String value = null;
        if (which.equals("CN"))
            value = n.getRDN(ObjectID.commonName);
        else if (which.equals("C"))
            value = n.getRDN(ObjectID.country);
        else if (which.equals("ST"))
            value = n.getRDN(ObjectID.stateOrProvince);
        else if (which.equals("O"))
            value = n.getRDN(ObjectID.organization);
        else if (which.equals("L"))
            value = n.getRDN(ObjectID.locality);
        else if (which.equals("OU"))
            value = n.getRDN(ObjectID.organizationalUnit);
        else if (which.equals("EMAIL"))
            value = n.getRDN(ObjectID.emailAddress);
        else

        {
            throw new AXSecurityException("not a recognized name part: " + which);
        }

        return value;
    }

    public byte[] getEncoded()
    throws AXSecurityException
    {
        try {
            return cert.getEncoded();
        }
        catch (CertificateEncodingException e)
        {
            throw new AXSecurityException(e);
        }
    }

    public boolean equals (Object obj)
    {
  		if (!(obj instanceof CertImpl))
  			return false;
  		else {
  			CertImpl other = (CertImpl) obj;
  			// Two wrappers are equal when their certificates are equal. This is what
  			// SimpleTrustedCerts relies on when it removes a certificate from its list.
  			return other.cert.equals(cert);
  		}
    }

    public int hashCode()
    {
        return cert.hashCode();
    }
}
