package com.tibco.security.impl;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Cert;
import com.tibco.security.TrustedCerts;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Iterator;

public abstract class SimpleTrustedCerts implements TrustedCerts, Serializable

{
    class TrustedCertsIterator implements Iterator
    {
        private SimpleTrustedCerts store;
        private String distinguishedName;
        private int index;
        private Cert nextCert = null;

        public TrustedCertsIterator(SimpleTrustedCerts tc, String dn)
        {
            store = tc;
            distinguishedName = dn;
            index = 0;
        }

        public boolean hasNext()
        {
            if (nextCert == null)
                nextCert = findNext();
            return (nextCert != null);
        }

        public Object next()
        {
            if (nextCert == null)
                nextCert = findNext();
            Object temp = nextCert;
            nextCert = null;
            return temp;
        }

        public void remove()
        {
            throw new RuntimeException("not supported");
        }

        private Cert findNext()
        {
            Cert[] certList = SimpleTrustedCerts.this.getCertificateList();
            while (certList != null && index < certList.length)
            {
                Cert c = certList[index++];
                if (distinguishedName == null)
                    return c; //they just want the next cert
                if (c.getSubjectDN().getName().equals(distinguishedName))
                    return c; //next cert for that name
            }
            return null; //no more certs
        }
    }

    /**
     * @exclude
     */
    public SimpleTrustedCerts()
    {
    }

    /**
     * @exclude
     */
    public void dispose()
    {
    }

    /**
     * @exclude
     */
    public Iterator getCertificates(String distinguishedName)
            throws AXSecurityException
    {
        return new TrustedCertsIterator(this, distinguishedName);
    }

    /**
     * @exclude
     */
    public Cert getUserCertificate(String distinguishedName)
            throws AXSecurityException
    {
        Iterator i = getCertificates(distinguishedName);
        if (i.hasNext())
            return (Cert)i.next();
        else
            return null;
    }

    /**
     * Removes the certificate with the associated DN. The changes become
     * permanent when the write method is called.
     *
     * @param dn the DN to delete
     * @see     #write
     * @see     #dispose
     */
    public void removeCertificate (String dn) throws AXSecurityException
    {
        Cert c = getUserCertificate(dn);
        removeCertificate(c);
    }

    /**
     * Removes the given certificate. The changes become
     * permanent when the write method is called.
     *
     * @param cert the certificate to delete
     * @see     #write
     */
    public void removeCertificate (Cert cert) throws AXSecurityException
    {
        Cert[] currentCerts = getCertificateList();
        if (currentCerts == null || currentCerts.length == 0)
            throw new AXSecurityException("certificate not found");

        Cert[] newCerts = new Cert[currentCerts.length-1];
        int pos = 0;
        boolean foundCert = false;
        int i;
        for (i = 0; i < currentCerts.length; i++)
        {
            if (!currentCerts[i].equals(cert))
            {
                // every cert kept so far means the one to remove is absent
                if (pos == newCerts.length)
                    throw new AXSecurityException("certificate not found");
                newCerts[pos++] = currentCerts[i];
            }
            else
                foundCert = true;
        }

        if (foundCert)
            init(newCerts);
        else
            throw new AXSecurityException("certificate not found");
    }

    /**
     * Writes a PKCS#7 buffer that contains all the certs.
     *
     * @param output  the output stream that receives the PKCS#7 buffer
     * @see #init
     * @see #write
     * @see #dispose
     */
    public void toPKCS7(OutputStream output)
            throws IOException, AXSecurityException
    {
        write(output, "PKCS7");
    }

    /* Each object creator class must implement */

    /**
     * Lists the certs in the file, if it exists. Otherwise, returns null.
     */
    public abstract Cert[] getCertificateList();

    /**
     * Adds the cert to the list of certs. Duplicate certs are overwritten
     * with the most recent entry.
     */
    public abstract void addCertificate(Cert cert)
            throws AXSecurityException;

    /**
     * Writes a buffer of trusted certs to an output stream. This works
     * regardless of the source of the cert store.
     *
     * @param output  the output stream
     * @param format  PEM or PKCS7
     * @see           #dispose
     */
    public abstract void
    write(OutputStream output, String format)
            throws IOException, AXSecurityException;

    /**
     * Creates a trusted cert store from a set of certs.
     *
     * @param certs   the certs to initialize this object with
     * @see           #write
     * @see           #dispose
     */
    public abstract void init(Cert[] certs)
            throws AXSecurityException;

    /**
     * Initializes an anchor store from a buffer of certs. This could be
     * the buffer in a file or a buffer freshly acquired over the
     * network.
     *
     * @param buf    the buffer of the cert store
     * @param format PEM or PKCS7
     * @see          #write
     * @see          #dispose
     */
    public abstract void init(InputStream buf, String format)
            throws IOException, AXSecurityException;

}
