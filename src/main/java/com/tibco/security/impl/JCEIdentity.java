package com.tibco.security.impl;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Cert;
import com.tibco.security.CertFactory;
import com.tibco.security.CertUtils;
import com.tibco.security.PK;
import com.tibco.security.PKFactory;

import java.io.IOException;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

/**
 * This class represents an entity's Identity. It encapsulates the entity's
 * private keys and PK certificate chains.
 * Note that this class is used by vendors that use Java's support for X.509
 * certificates, keys, and certificate chains.
 */
public abstract class JCEIdentity
  extends BaseIdentity
{

  /**
   * Selector values for getKeyAlias. They are compared with ==, so they must stay distinct.
   */
  protected static int SIGNING = 0;
  protected static int ENCRYPTION = 1;
	
  protected Cert[] signingCertChain = null;
  protected Cert[] encryptionCertChain = null;
  protected PK signingKey = null;
  protected PK encryptionKey = null;
  protected char[] password;
  /** KeyStore if created from one */
  protected KeyStore ks = null;


  public void init(KeyStore ks, char[] password)
    throws AXSecurityException
  {
    type = null;
    this.password = password;
    KeyStoreContents kc = parseKeyStore(ks, password);

    this.signingCertChain = kc.signingCertChain;
    this.signingKey = kc.signingKey;
    this.encryptionCertChain = kc.encryptionCertChain;
    this.encryptionKey = kc.encryptionKey;
    // A non-null ks is what the getters below treat as initialized.
    this.ks = ks;
  }
  
  /**
   * 
   * 
   * @return the encryption certificate chain
   * @throws AXSecurityException if there are no suitable certificates
   */
  
  public Cert[] getEncryptionCertChain()
      throws AXSecurityException {
    if (ks == null)
      throw new AXSecurityException("Identity is not initialized yet");
    // Looked up on first use and cached, so later calls return the same array.
    if (this.encryptionCertChain == null) {
      // Look up the chain
      String alias = getKeyAlias(ENCRYPTION);
      try {
        Certificate[] kcChain = ks.getCertificateChain(alias);
        this.encryptionCertChain = new Cert[kcChain.length];
        for (int j = 0; j < kcChain.length; j++) {
          encryptionCertChain[j] = CertFactory.createCert((X509Certificate)kcChain[j]);
        }
        this.encryptionCertChain = CertUtils.sortCerts(this.encryptionCertChain);
      }
      catch (KeyStoreException kse) {
        throw new AXSecurityException(kse);
      }
    }
    return encryptionCertChain;
  }
  
  /**
   * 
   * 
   * @return the signing certificate chain
   * @throws AXSecurityException if there are no suitable certificates
   */
  
  public Cert[] getSigningCertChain()
      throws AXSecurityException {
    if (ks == null)
      throw new AXSecurityException("Identity is not initialized yet");
    if (this.signingCertChain == null) {
      // Look up the chain
      String alias = getKeyAlias(SIGNING);
      try {
        Certificate[] kcChain = ks.getCertificateChain(alias);
        this.signingCertChain = new Cert[kcChain.length]; 
        for (int j = 0; j < kcChain.length; j++)
          signingCertChain[j] = CertFactory.createCert((X509Certificate)kcChain[j]);
        this.signingCertChain = CertUtils.sortCerts(this.signingCertChain);
      }
      catch (KeyStoreException kse) {
        throw new AXSecurityException(kse);
      }
    }
    return this.signingCertChain;
  }
  
  /**
   * 
   * 
   * @return the underlying KeyStore
   */
  
  public KeyStore getKeyStore() {
    return this.ks;
  }
  
  /**
   * 
   * 
   * @return the encryption key
   * @throws AXSecurityException if there are no suitable keys
   */
  
  public PK getEncryptionKey()
    throws AXSecurityException
  {
    if (ks == null)
      throw new AXSecurityException("Identity is not initialized yet");
    if (this.encryptionKey == null) {
      // Look up the key
      String alias = getKeyAlias(ENCRYPTION);
      try {
        this.encryptionKey =  PKFactory.createPK((PrivateKey)ks.getKey(alias, password));
      } catch (Exception e) {
        throw new AXSecurityException(e);
      }
    }
    return encryptionKey;
  }
  
  /**
   * 
   * 
   * @return the signing key
   * @throws AXSecurityException if there are no suitable keys
   */
  
  public PK getSigningKey()
    throws AXSecurityException
  {
    if (ks == null)
      throw new AXSecurityException("Identity is not initialized yet");
    if (this.signingKey == null) {
      // Look up the key
      String alias = getKeyAlias(SIGNING);
      try {
        this.signingKey =  PKFactory.createPK((PrivateKey)ks.getKey(alias, password));
      } catch (Exception e) {
        throw new AXSecurityException(e);
      }
    }
    return signingKey;
  }
  
  /**
   * 
   * 
   * @return the signing certificate
   * @throws AXSecurityException if there are no suitable keys
   */
  public Cert getSigningCertificate()
    throws AXSecurityException
  {
    // Unlike getSigningCertChain, this never consults the keystore. It reads only what init or an
    // earlier chain lookup stored.
    if (signingCertChain == null)
      throw new AXSecurityException("no certificate suitable for " +	"signing is available");
    return signingCertChain[0];
  }

  
  /**
   * 
   * 
   * @return the encryption certificate
   * @throws AXSecurityException if there are no suitable keys
   */
  
  public Cert getEncryptionCertificate()
    throws AXSecurityException
  {
    if (encryptionCertChain == null)
      throw new AXSecurityException("no certificate suitable for " +
                                    "encryption is available");
    return encryptionCertChain[0];
  }

  /**
   * Find the alias of the keyStore entry corresponding to the supplied
   * key type
   * @param keyType (SIGNING or ENCRYPTION)
   * @return the key alias
   * @throws AXSecurityException if there are no suitable keys or an error
   * occurred trying to read the KeyStore
   */
  protected String getKeyAlias(int keyType) throws AXSecurityException {
    // Aliases are visited in keystore enumeration order, and the first match is returned.
    try {
      for (Enumeration e = ks.aliases(); e.hasMoreElements(); ) {
        String alias = (String)e.nextElement();
        if (ks.isKeyEntry(alias)) {
          Certificate[] certs = ks.getCertificateChain(alias);
          if (certs == null || certs.length <= 0)
            continue;
          X509Certificate xc = (X509Certificate)certs[0];
          // An expired or not-yet-valid certificate throws here. That ends the whole search with
          // an exception instead of moving to the next alias.
          xc.checkValidity();
          // Pick the first valid entry whose certificate allows the key type
          if (keyType == SIGNING && canSign(CertFactory.createCert(xc)))
            return alias;
          else if (keyType == ENCRYPTION && canEncrypt(CertFactory.createCert(xc)))
            return alias;
        }
      }
    }
    catch (Exception e) {
      throw new AXSecurityException(e);
    }
    throw new AXSecurityException("no suitable key or cert chain");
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
  protected void toPKCS12(OutputStream stream, char[] password)
    throws IOException, AXSecurityException
  {
    // save the keystore
    try {
      // KeyStore.store writes in the keystore's own type. The output is PKCS#12 only when ks is of
      // that type.
      ks.store(stream, password);
    } catch (CertificateException e) {
      throw new AXSecurityException(e);
    } catch (NoSuchAlgorithmException e) {
      throw new AXSecurityException(e);
    } catch (KeyStoreException e) {
      throw new AXSecurityException(e);
    }    
  }

  public char[] getPassword()
  {
    return password;
  }

  /**
   * Both SSL accessors return the same KeyStore instance.
   */
  public Object getSSLIdentity()
  {
    return ks;
  }

  public Object getSSLSigningIdentity()
  {
    return ks;
  }

  public void dispose()
  {
    // nothing to release
  }
}
