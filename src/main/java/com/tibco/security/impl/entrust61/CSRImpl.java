package com.tibco.security.impl.entrust61;

import com.tibco.security.AXSecurityException;
import com.tibco.security.CSR;
import com.tibco.security.Cert;
import com.tibco.security.CertFactory;
import com.tibco.security.DN;
import com.tibco.security.PKFactory;
import com.tibco.security.ShroudedPK;
import com.tibco.security.impl.SecurityVendor;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.GeneralName;
import iaik.asn1.structures.GeneralNames;
import iaik.asn1.structures.Name;
import iaik.pkcs.pkcs10.CertificateRequest;
import iaik.x509.V3Extension;
import iaik.x509.X509Certificate;
import iaik.x509.X509ExtensionException;
import iaik.x509.X509Extensions;
import iaik.x509.extensions.BasicConstraints;
import iaik.x509.extensions.KeyUsage;
import iaik.x509.extensions.SubjectAltName;

import java.io.Serializable;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.Enumeration;

/**
 * see com.tibco.security.CSR 
 */
public class CSRImpl extends CSR implements Serializable
{
    ShroudedPK secretKey = null;
    byte[] mCSRBytes = null;
    String keyAlg = null;

    // algorithm id used to shroud the generated private key (PBE with 3-key triple DES)
    static final int keyStorageAlgorithm = 2;

    /**
     * @exclude
     */
    protected CSRImpl()
    {
    }

    KeyPair generateKeys(char[] password, int strength, String keyAlg) throws AXSecurityException
    {
        KeyPairGenerator kpg;
        try
        {
            kpg = KeyPairGenerator.getInstance(keyAlg,
                SecurityVendor.getInstance().getJCEProvider(SecurityVendor.KEY_MANAGEMENT));
            kpg.initialize(strength);
            KeyPair kp = kpg.generateKeyPair();
            secretKey = PKFactory.createShroudedPK(PKFactory.createPK(kp.getPrivate()),password,keyStorageAlgorithm);
            password = null;
            return kp;
        }
        catch (Exception e)
        {
            throw new AXSecurityException(e);
        }
    }

    /**
     * Gets the cryptographic keys for the CSR.  The public key is stored internally.
     * The private key is returned in an encrypted buffer, as Shroud object.
     *
     * @return private key, shrouded within a ShroudedPK.
     * @see    ShroudedPK
     */

    synchronized public ShroudedPK getPrivateKey()
    {
        return secretKey;
    }


    /**
     * Generates a CSR signed with your key.
     *
     * <p> The Distinguished Name should look like this:
     * <pre>
     *   "CN=common name, L=locality, OU=unit, O=organization, C=country, EMAIL=address"
     * </pre>
     *
     * <p> This will generate a DER-encoded CSR.
     *
     * @param  password     your password
     * @param  strength     the key strength, in bits
     * @param  keyAlg       The key algorithm to generate
     * @param  dn           the CSR's distinguished name
     * @return              the CSR buffer
     *
     */

    synchronized public byte[] generateCSR(char[] password,
        int strength,
        String keyAlg,
        DN dn)
    throws AXSecurityException
    {
        this.keyAlg = keyAlg;
        KeyPair kp = generateKeys(password,strength,keyAlg);
        byte[] csr = null;
        try
        {
            Name subjectDN = convertDN(dn);

            CertificateRequest csreq = new CertificateRequest(kp.getPublic(), subjectDN);
            // no extensions
            AlgorithmID sigAlgId;
            if (keyAlg.equalsIgnoreCase("RSA"))
            {
              sigAlgId = AlgorithmID.sha256WithRSAEncryption;
            }
            else if (keyAlg.equalsIgnoreCase("DSA"))
            {
              sigAlgId = AlgorithmID.dsaWithSHA1;
            }
            else
            {
              throw new AXSecurityException("unrecognized key algorithm: " + keyAlg);
            }
            csreq.sign(sigAlgId, kp.getPrivate());


            csr = csreq.toByteArray();
            mCSRBytes = csr;
        }
        catch (SignatureException e)
        {
            throw new AXSecurityException(e);
        }
        catch (InvalidKeyException e)
        {
            throw new AXSecurityException(e);
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new AXSecurityException(e);
        }

        return csr;
    }


    /**
     * Generates a Self-Signed X.509v3 Certificate signed with your key.
     *
     * <p> The Distinguished Name should look like this:
     * <pre>
     *   "CN=common name, L=locality, OU=unit, O=organization, C=country, EMAIL=address"
     * </pre>
     *
     * @return               a certificate object
     * @param  password      your password
     * @param  strength      the key strength
     * @param  keyAlg        the key algorithm
     * @param  dn            the CSR's distinguished name
     * @param  notBefore     the validity start date
     * @param  notAfter      the validity end date
     * @param  serial        The serial number of the new certificate
     * @see                  DN
     * @see                  java.io.Serializable
     * @see                  AXSecurityException
     */

    synchronized public Cert
    generateSelfSignedCert(char[] password,
        int strength,
        String keyAlg,
        DN dn,
        Date notBefore, // determines the validity period start
        Date notAfter,  // determines the period
        BigInteger serial) // the serial to use for this cert
    throws AXSecurityException
    {
        this.keyAlg = keyAlg;
        KeyPair kp = generateKeys(password,strength,keyAlg);

        try
        {
            Name subjectName = convertDN(dn);
            // We want to reference the actual subclass implementation
            X509Certificate x509 = new X509Certificate();
            x509.setSubjectDN(subjectName);
            x509.setIssuerDN(subjectName);
            AlgorithmID sigAlgId;
            if (keyAlg.equalsIgnoreCase("RSA"))
            {
              sigAlgId = AlgorithmID.sha256WithRSAEncryption;
            }
            else if (keyAlg.equalsIgnoreCase("DSA"))
            {
              sigAlgId = AlgorithmID.dsaWithSHA1;
            }
            else
            {
              throw new AXSecurityException("unrecognized key algorithm: " + keyAlg);
            }
            x509.setSignatureAlgorithm(sigAlgId);
            x509.setValidNotBefore(notBefore);
            x509.setValidNotAfter(notAfter);
            x509.setPublicKey(kp.getPublic());
            x509.setSerialNumber(serial);
            X509Extensions exts = generateExtensions(kp,dn);
            for (Enumeration e = exts.listExtensions(); e.hasMoreElements(); )
            {
               x509.addExtension((V3Extension)e.nextElement());
            }
            x509.sign(sigAlgId, kp.getPrivate());

                return (CertFactory.createCert(x509));
        }
        catch (InvalidKeyException e)
        {
            throw new AXSecurityException(e);
        }
        catch (X509ExtensionException e)
        {
            throw new AXSecurityException(e);
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new AXSecurityException(e);
        }
        catch (CertificateException e)
        {
            throw new AXSecurityException(e);
        }
    }

    Name convertDN(DN dn)
    {
         // Construct a signer, subject, and issuer names
            Name subjectName  = new Name();

            if (dn.getAttributeValue("CN") != null)
            {
                subjectName.addRDN(ObjectID.commonName, dn.getAttributeValue("CN"));
            }

            if (dn.getAttributeValue("C") != null)
            {
                subjectName.addRDN(ObjectID.country,dn.getAttributeValue("C"));
            }

            if (dn.getAttributeValue("ST") != null)
            {
                subjectName.addRDN(ObjectID.stateOrProvince,dn.getAttributeValue("ST"));
            }

            if (dn.getAttributeValue("L") != null)
            {
                subjectName.addRDN(ObjectID.locality,dn.getAttributeValue("L"));
            }

            if (dn.getAttributeValue("O") != null)
            {
                subjectName.addRDN(ObjectID.organization,dn.getAttributeValue("O"));
            }

            if (dn.getAttributeValue("OU") != null)
            {
                subjectName.addRDN(ObjectID.organizationalUnit,dn.getAttributeValue("OU"));
            }

            if (dn.getAttributeValue("EMAIL") != null)
            {
                subjectName.addRDN(ObjectID.emailAddress, dn.getAttributeValue("EMAIL"));
            }

            return subjectName;
    }

    X509Extensions generateExtensions(KeyPair kp, DN dn)
    throws X509ExtensionException
    {
            X509Extensions x509Extensions = new X509Extensions();

            BasicConstraints x509BasicConstraints = new BasicConstraints(false, 0);
            x509Extensions.addExtension(x509BasicConstraints);


            int usage = 111;

            V3Extension x509KeyUsage = new KeyUsage(usage);
            x509KeyUsage.setCritical(true);
            x509Extensions.addExtension(x509KeyUsage);


            String alt = dn.getAttributeValue("EMAIL");

        if (alt != null)
        {
                GeneralNames names = new GeneralNames(new GeneralName(GeneralName.rfc822Name, alt));
                SubjectAltName sub = new SubjectAltName(names);
                x509Extensions.addExtension(sub);
        }

        return x509Extensions;
    }

    synchronized public PublicKey getPublicKey()
    {
        try
        {
            CertificateRequest csreq = new CertificateRequest(mCSRBytes);
            return csreq.getPublicKey();
        } catch (Exception e) {
            return null;
        }
    }

}
