package com.tibco.security.impl;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Cert;
import com.tibco.security.CertFactory;
import com.tibco.security.CertUtils;
import com.tibco.security.Identity;
import com.tibco.security.PK;
import com.tibco.security.PKFactory;
import com.tibco.security.TrustedCertsFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * This class represents an entity's identity. It encapsulates the entity's
 * private keys and PK certificate
 * chains.
 */
public abstract class BaseIdentity
  implements Identity
{
  /**
   * Bit positions in the array returned by X509Certificate.getKeyUsage(), in KeyUsage extension
   * order.
   */
  protected static final int digitalSignature = 0;
  protected static final int nonRepudiation = 1;
  protected static final int keyEncipherment = 2;
  protected static final int dataEncipherment = 3;
  protected static final int keyAgreement = 4;
  protected static final int keyCertSign = 5;
  protected static final int cRLSign = 6;
  protected static final int encipherOnly = 7;
  protected static final int decipherOnly = 8;

  /** the type of identity */
  protected String type = null;

  /**
   * Initialize this identity from a PK
   * and cert chain.
   * @param key the <code>PK</code> structure
   * @param password the password which protects the private
   *                 key, null if there is none
   * @param chain the certificate chain to be associated with
   * this identity
   * @param keyType the type of the key
   * @throws AXSecurityException if an error occur trying to initialize the identity
   */
  public abstract void init(PK key, char[] password, Cert[] chain, String keyType)
    throws AXSecurityException;

  /**
   * Initialize this identity from a PKCS#12 encoded file.
   * @param p12file an input stream containing the PKCS#12 file
   * @param format the format of the data in the stream
   * @param password the password which protects the private keys in the PKCS#12 file
   * @throws IOException if there is an I/O error decoding the PKCS#12 file
   * @throws AXSecurityException if an error occurs trying to initialize the identity
   */
  public abstract void init(InputStream p12file, String format, char[] password)
    throws IOException, AXSecurityException;

  /**
   * Initialize this identity from a KeyStore object.
   * @throws AXSecurityException if the identity cannot be initialized
   */
  public abstract void init(KeyStore ks, char[] password)
    throws AXSecurityException;

  /**
   * Returns a single certificate that can be used for encryption.
   * @return a single certificate that can be used for encryption
   * @throws AXSecurityException if there is no suitable certificate
   */
  public abstract Cert getEncryptionCertificate()
    throws AXSecurityException;

  /**
   * Returns a single certificate that can be used for signing.
   * @return a single certificate that can be used for signing
   * @throws AXSecurityException if there is no suitable certificate
   */
  public abstract Cert getSigningCertificate()
    throws AXSecurityException;

  /**
   * Returns the private key suitable for signing.
   * @return the private key suitable for signing
   * @throws AXSecurityException if there is no suitable private key
   */
  public abstract PK getSigningKey()
    throws AXSecurityException;

  /**
   * Returns the private key suitable for encryption.
   * @return the private key suitable for encryption
   * @throws AXSecurityException if there is no suitable private key
   */
  public abstract PK getEncryptionKey()
    throws AXSecurityException;

  /**
   * Returns the chain of certificates that can be used for signing.
   * @return the chain of certificates that can be used for signing
   * @throws AXSecurityException if there is no suitable certificate chain
   */
  public abstract Cert[] getSigningCertChain()
    throws AXSecurityException;

  /**
   * Returns an identity's certificates that can be used for encryption.
   * @return the certificates that can be used for encryption
   * @throws AXSecurityException if there is no suitable certificate chain
   */
  public abstract Cert[] getEncryptionCertChain()
    throws AXSecurityException;

  /**
   * Filled by parseKeyStore. Any field may be null when no key entry qualifies for that role.
   */
  public class KeyStoreContents
  {
    public Cert signingCertChain[];
    public PK signingKey;
    public Cert encryptionCertChain[];
    public PK encryptionKey;

    protected KeyStoreContents()
    {
    }
  }

  
  /**
   * Unpacks a supplied key store into two certificate chains and associated key
   * @param ks the KeyStore to be parsed
   * @param pass the password for the keystore
   * @return the parsed contents, or null if <code>ks</code> is null
   * @throws AXSecurityException is an error occurs parsing the KeyStore
   */
  protected KeyStoreContents parseKeyStore(KeyStore ks, char[] pass)
    throws AXSecurityException
  {
    if (ks == null)
      return null;

    X509Certificate signingCertChain[] = null;
    PrivateKey signingKey = null;
    X509Certificate encryptionCertChain[] = null;
    PrivateKey encryptionKey = null;

    try {
      ArrayList encryptionCerts = new ArrayList();
      ArrayList signingCerts = new ArrayList();

      // Each role takes its key and chain from the first qualifying entry in alias order.
      for (Enumeration e = ks.aliases(); e.hasMoreElements(); ) {
        String alias = (String)e.nextElement();
        if (ks.isKeyEntry(alias)) {
          PrivateKey key = (PrivateKey)ks.getKey(alias, pass);
          Certificate[] certs = ks.getCertificateChain(alias);
          // Entries without a chain are skipped, because the role is decided from the first
          // certificate of the chain.
          if (certs == null)
            continue;
          // Collect the key and chain for signing and/or encryption
          if (signingCerts.isEmpty() && this.canSign(CertFactory.createCert((X509Certificate)certs[0]))) {
            signingKey = key;
            for (int j = 0; j < certs.length; j++) {
              signingCerts.add(certs[j]);
            }
          }
          if (encryptionCerts.isEmpty() && this.canEncrypt(CertFactory.createCert((X509Certificate)certs[0]))) {
            encryptionKey = key;
            for (int j = 0; j < certs.length; j++) {
              encryptionCerts.add(certs[j]);
            }
          }
        }
      }
      signingCertChain = signingCerts.isEmpty()? null
        : (X509Certificate[])signingCerts.toArray(new X509Certificate[0]);
      // When both lists start with the same certificate, the encryption chain is the very same
      // array as the signing chain.
      if (!encryptionCerts.isEmpty() && signingCertChain != null &&
          encryptionCerts.get(0).equals(signingCerts.get(0))) {
        encryptionCertChain = signingCertChain;
      } else if (!encryptionCerts.isEmpty()) {
        encryptionCertChain = (X509Certificate[])encryptionCerts
          .toArray(new X509Certificate[0]);
      } else {
        encryptionCertChain = null;
      }
    }
    catch (Exception e) {
      // Any failure while reading entries, such as a wrong password or a non-X.509 certificate, is
      // wrapped here.
      throw new AXSecurityException(e);
    }

    // Fill out the KeyStoreContents object
    KeyStoreContents result = new KeyStoreContents();

    // Conversion happens after the try block, so its exceptions are not wrapped by the catch
    // above.
    result.signingCertChain = signingCertChain == null? null
        : CertUtils.convertCertificateList(signingCertChain);
    result.encryptionCertChain = encryptionCertChain == null? null
        : CertUtils.convertCertificateList(encryptionCertChain);
    result.signingKey = signingKey == null? null
        : PKFactory.createPK(signingKey);
    result.encryptionKey = encryptionKey == null? null :
          PKFactory.createPK(encryptionKey);
    return result;
  }

  protected boolean canSign(Cert cert)
      throws AXSecurityException {
    return checkKeyUsage(cert, digitalSignature);
  }

  protected boolean canEncrypt(Cert cert)
      throws AXSecurityException {
    // Either data encipherment or key encipherment is enough.
    return checkKeyUsage(cert, dataEncipherment) ||
      checkKeyUsage(cert, keyEncipherment);
  }

  protected boolean canVerify(Cert cert)
      throws AXSecurityException {
    return checkKeyUsage(cert, digitalSignature);
  }

  /**
   * index is one of the constants 0 to 8 above. A certificate without a KeyUsage extension is
   * treated as allowing every usage.
   */
  protected boolean checkKeyUsage(Cert cert, int index)
      throws AXSecurityException {
    boolean[] usage = cert.getCertificate().getKeyUsage();
    if (usage == null)
      return true;
    return usage[index];
  }

  /**
   * Export the identity in the specified format and return the bytes written.
   * @param format the export format, as for
   * {@link #export(OutputStream, int, char[])}
   * @param password the password to be used when writing a keystore
   * @return the exported identity
   * @throws AXSecurityException if there is a security error
   */
  public byte[] export(int format, char[] password) 
    throws AXSecurityException
  {
    // Buffers the output of the stream overload in memory.
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    export(buf, format, password);
    return buf.toByteArray();
  }


  // helper function to build the chain from the signing certs and 
  // encryption certs
  X509Certificate[] getCertsForExport(Cert[] signingCert, Cert[] encryptionCert)
    throws Exception
  {
    // Result order is the first signing certificate, then the encryption chain, then the remaining
    // signing certificates not already present. The first signing certificate is added without a
    // duplicate check.
    ArrayList chain = new ArrayList();
    int i;
    if (encryptionCert != null) {
      for (i = 0; i < encryptionCert.length; i++) {
        chain.add(encryptionCert[i].getCertificate());
      }
    }
    // This is a reference comparison. When both parameters are the same array, only the encryption
    // chain is used.
    if (signingCert != null && signingCert != encryptionCert) {
      chain.add(0, signingCert[0].getCertificate());
      for (i = 1; i < signingCert.length; i++) {
        X509Certificate cert = signingCert[i].getCertificate();
        boolean found = false;
        for (Iterator it = chain.iterator(); it.hasNext();)
          if (it.next().equals(cert)) {
            found = true;
            break;
          }
        if (!found)
          chain.add(signingCert[i].getCertificate());
      }
    }
    return (X509Certificate[])chain.toArray(new X509Certificate[0]);
  }


  /**
   * Export the identity to the <code>OutputStream</code> in the specified 
   * format.
   * @param stream the <code>OutputStream</code> to which the identity is to be
   * written
   * @param format 1 for the DER encoded certificate, 2 for PEM certificates,
   *        3 for PKCS#7 certificates, 4 for a PKCS#7 certificate chain,
   *        5 or 6 for the keystore written by {@link #toPKCS12}
   * @param password the password to be used when writing the keystore
   *  
   * @throws AXSecurityException if there is a security error
   */
  public void export(OutputStream stream, int format, char[] password)
    throws AXSecurityException
  {
    // Each lookup may fail on its own, which leaves that chain null. At least one chain must be
    // present for singleCert below.
    Cert[] encryptionCerts = null;
    Cert[] signingCerts = null;
    try {
      encryptionCerts = getEncryptionCertChain();
    } catch (AXSecurityException e) {
      // we'll deal with that
    }
    try {
      signingCerts = getSigningCertChain();
    } catch (AXSecurityException e) {
      // we'll deal with that
    }
    Certificate singleCert;
    // The signing certificate is preferred for the single-certificate DER format.
    if (signingCerts != null) {
      singleCert = signingCerts[0].getCertificate();
    } else {
      singleCert = encryptionCerts[0].getCertificate();
    }
    try {
      switch (format) {
        case EXPORT_FORMAT_DER_ENCODED_BINARY_X_509:
          byte[] eb = singleCert.getEncoded();
          stream.write(eb, 0, eb.length);
          break;
        case EXPORT_FORMAT_BASE64_ENCODED_X_509:
          // write a concatenated set of PEM certs
          byte[] cb;
          // Only the first certificate of each chain is written. The encryption one is written
          // only when the chains are different arrays.
          if (signingCerts != null) {
            cb = SecurityVendor.getInstance().derToPem(
                ((X509Certificate)signingCerts[0].getContents()).getEncoded(),
                "-----BEGIN CERTIFICATE-----", "-----END CERTIFICATE-----");
            stream.write(cb, 0, cb.length);
          } 
          if (encryptionCerts != null && signingCerts != encryptionCerts) {
            cb = SecurityVendor.getInstance().derToPem(
                ((X509Certificate)encryptionCerts[0].getContents()).getEncoded(),
                "-----BEGIN CERTIFICATE-----", "-----END CERTIFICATE-----");
            stream.write(cb, 0, cb.length);
          }
          break;
        case EXPORT_FORMAT_PKCS_7:
          // Holds only end certificates, at most one per role. Format 4 writes the full chains
          // instead.
          ArrayList certList = new ArrayList();
          if (signingCerts != null)
            certList.add(signingCerts[0].getCertificate());
          if (encryptionCerts != null)
            if (encryptionCerts != signingCerts)
              certList.add(encryptionCerts[0].getCertificate());
          TrustedCertsFactory.createTrustedCerts(
            (X509Certificate[])certList.toArray(new X509Certificate[0]))
            .write(stream, TrustedCertsFactory.PKCS7);
          break;
  
        case EXPORT_FORMAT_PKCS_7_WITH_ALL_CERTS_IN_PATH:
          // export the entire certificate chain
          TrustedCertsFactory.createTrustedCerts(
            getCertsForExport(signingCerts, encryptionCerts))
            .write(stream, TrustedCertsFactory.PKCS7);
          break;
        case EXPORT_FORMAT_PKCS_12:
        case EXPORT_FORMAT_PKCS_12_WITH_ALL_CERTS_IN_PATH:
          toPKCS12(stream, password);
          break;
          
        default:
          throw new AXSecurityException("invalid export format: " + format);
      }    
    } catch (Exception e) {
      // This also wraps the AXSecurityException thrown for an unknown format, which then becomes
      // the cause.
      throw new AXSecurityException(e);
    }
  }  

  /**
   * Write the PKCS#12 encoding of the keystore to the stream
   *
   * @param stream the <code>OutputStream</code> to which the private key and
   * its associated certificates are written
   * @param password the password used when serializing the P12 file
   * @throws IOException if there is an I/O error
   * @throws AXSecurityException if the keystore cannot be serialized
   */
  protected abstract void toPKCS12(OutputStream stream, char[] password)
    throws IOException, AXSecurityException;
  
  /**
   * Return the password supplied to the Identity upon initialization.
   *
   * @return the password supplied to the Identity upon initialization
   */
  public abstract char[] getPassword();

  /**
   * Returns the type of Identity.
   *
   * @return the type of this Identity
   */
  public String getType()
  {
    return type;
  }

  public abstract Object getSSLIdentity();
  
  /** 
   * Clear up any expensive resources held by this instance.
   */
  public abstract void dispose();

  /**
   * Returns the identity used for SSL signing.
   *
   * @return signing Identity
   */
  public abstract Object getSSLSigningIdentity();
}
