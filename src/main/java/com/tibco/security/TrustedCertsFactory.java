package com.tibco.security;

import com.tibco.security.impl.SecurityVendor;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.X509Certificate;

/**
 * A factory for {@link com.tibco.security.TrustedCerts} objects.
 */
public final class TrustedCertsFactory {

  /**
   * A PKCS#7 format encoding
   */
  public static final String PKCS7 = "PKCS7";

  /**
   * The Netscape certificate database encoding
   */
  public static final String NETSCAPE = "NETSCAPE";

  /**
   * Set lazily by initVendor on the first factory call. Every read and write of this field happens
   * inside a synchronized method, so the vendor is fetched only once.
   */
  private static SecurityVendor vendor = null;


  /**
   * Parse <code>input</code> as a store of trusted certs.
   * @param input the <code>InputStream</code> holding the data to be parsed
   * @param encoding the encoding of the data
   * @return a <code>TrustedCerts</code> object initialized with the parsed 
   *      certificates
   * @throws IOException if there is an I/O error
   * @throws AXSecurityException if there is another error
   */
  public static synchronized TrustedCerts createTrustedCerts(InputStream input, String encoding)
    throws IOException, AXSecurityException {
    TrustedCerts tc;

    // Must run before allocateTrustedCerts, because vendor stays null until the first call.
    initVendor();
    tc = vendor.allocateTrustedCerts();
    tc.init(input, encoding);
    return tc;
  }

  /**
   * Populate a <code>TrustedCerts</code> from a <code>Cert[]</code>.
   * @param certs an array of <code>Cert</code> objects
   * @return a <code>TrustedCerts</code> object initialized with the contents of
   * <code>certs</code>
   * @throws AXSecurityException if there is a security error
   */
  public static synchronized TrustedCerts createTrustedCerts(Cert[] certs)
    throws AXSecurityException {
    TrustedCerts tc;

    initVendor();
    tc = vendor.allocateTrustedCerts();
    tc.init(certs);
    return tc;
  }

  /**
   * Populate a <code>TrustedCerts</code> from an array of
   * <code>X509Certificate</code>s.
   * @param certificates an array of <code>X509Certificate</code> objects
   * @return a <code>TrustedCerts</code> object initialized with the contents of
   * <code>certificates</code>
   * @throws AXSecurityException if there is a security error
   */
  public static synchronized TrustedCerts createTrustedCerts(X509Certificate[] certificates)
    throws AXSecurityException {
    TrustedCerts tc;

    initVendor();
    tc = vendor.allocateTrustedCerts();
    // The certificates are converted to Cert objects first, so this path ends in the same
    // init(Cert[]) as the overload above.
    tc.init(CertUtils.convertCertificateList(certificates));
    return tc;
  }

  /**
   * Create an empty <code>TrustedCerts</code>.
   * @return a <code>TrustedCerts</code> holding no certificates
   * @throws AXSecurityException if there is a security error
   */
  public static TrustedCerts createTrustedCerts()
    throws AXSecurityException {
    // A zero-length array gives a store with no certificates. This method needs no lock of its own
    // because the overload it calls is synchronized.
    return createTrustedCerts(new Cert[0]);
  }


  /**
   * Called only from the synchronized factory methods, which keeps the null check and the
   * assignment from racing.
   */
  private static void initVendor() {
    if (vendor == null) {
      vendor = SecurityVendor.getInstance();
    }
  }
}
