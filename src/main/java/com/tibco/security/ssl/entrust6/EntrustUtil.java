/*
 * Translates between the integer cipher codes used with SSLInfo and the iaik CipherSuite objects,
 * in both directions, and builds an SSLInfo from a connected iaik SSLSocket. convertCiphers goes
 * from codes to suites with a switch, while convertCipher goes back through suiteMap, which the
 * static block fills once at class load. The two tables hold the same thirteen pairs, so a code
 * added to one needs adding to the other. getSSLInfo relies on convertCipher to report the
 * negotiated suite.
 */
package com.tibco.security.ssl.entrust6;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Cert;
import com.tibco.security.CertFactory;
import com.tibco.security.ssl.SSLInfo;
import com.tibco.security.ssl.util.SSLInfoImpl;

import iaik.security.ssl.CipherSuite;
import iaik.security.ssl.SSLSocket;

import java.net.Socket;
import java.security.cert.X509Certificate;
import java.util.HashMap;

/** Utility class for various static methods.
 */
public class EntrustUtil
{
    // map between entrust suites and axis2
    static HashMap suiteMap;
    static
    {
        // Filled once when the class loads and only read afterwards; each key is a suite constant
        // and each value is its SSLInfo code, e.g. SSL_RSA_WITH_RC4_128_SHA maps to 5.
        suiteMap = new HashMap(20);
        suiteMap.put(CipherSuite.SSL_RSA_EXPORT_WITH_RC4_40_MD5, new Integer(3));
        suiteMap.put(CipherSuite.SSL_RSA_WITH_RC4_128_MD5, new Integer(4));
        suiteMap.put(CipherSuite.SSL_RSA_WITH_RC4_128_SHA, new Integer(5));
        suiteMap.put(CipherSuite.SSL_RSA_EXPORT_WITH_RC2_CBC_40_MD5, new Integer(6));
        suiteMap.put(CipherSuite.SSL_RSA_EXPORT_WITH_DES40_CBC_SHA, new Integer(7));
        suiteMap.put(CipherSuite.SSL_RSA_WITH_DES_CBC_SHA, new Integer(8));
        suiteMap.put(CipherSuite.SSL_RSA_WITH_3DES_EDE_CBC_SHA, new Integer(9));

        // DHE suites: 100-102 for DHE_DSS, 210-212 for DHE_RSA

        suiteMap.put(CipherSuite.SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA, new Integer(102));
        suiteMap.put(CipherSuite.SSL_DHE_RSA_WITH_3DES_EDE_CBC_SHA, new Integer(212));
        suiteMap.put(CipherSuite.SSL_DHE_DSS_WITH_DES_CBC_SHA, new Integer(101));
        suiteMap.put(CipherSuite.SSL_DHE_RSA_WITH_DES_CBC_SHA, new Integer(211));
        suiteMap.put(CipherSuite.SSL_DHE_RSA_EXPORT_WITH_DES40_CBC_SHA, new Integer(210));
        suiteMap.put(CipherSuite.SSL_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA, new Integer(100));

    }

    /** Converts ciphers to Entrust CipherSuites by mapping to AxIS2 constants.
     *  @param ciphers ciphers, as constants defined in SSLInfo
     *  @exception AXSecurityException security exception
     */
    protected static CipherSuite[] convertCiphers(int[] ciphers)
      throws AXSecurityException
    {
	// The result has the same length and order as the input, so an empty array gives an empty
	// result and a repeated code gives a repeated suite; for input {5, 9} it is
	// {SSL_RSA_WITH_RC4_128_SHA, SSL_RSA_WITH_3DES_EDE_CBC_SHA}.
	CipherSuite[] ret = new CipherSuite[ciphers.length];
        for (int i = 0; i < ciphers.length; i++)
        {
            switch (ciphers[i])
            {
                case 3:
		    ret[i] = CipherSuite.SSL_RSA_EXPORT_WITH_RC4_40_MD5;
                    break;
                case 4:
		    ret[i] = CipherSuite.SSL_RSA_WITH_RC4_128_MD5;
                    break;
                case 5:
		    ret[i] = CipherSuite.SSL_RSA_WITH_RC4_128_SHA;
                    break;
                case 6:
		    ret[i] = CipherSuite.SSL_RSA_EXPORT_WITH_RC2_CBC_40_MD5;
                    break;
                case 7:
		    ret[i] = CipherSuite.SSL_RSA_EXPORT_WITH_DES40_CBC_SHA;
                    break;
                case 8:
		    ret[i] = CipherSuite.SSL_RSA_WITH_DES_CBC_SHA;
                    break;
                case 9:
		    ret[i] = CipherSuite.SSL_RSA_WITH_3DES_EDE_CBC_SHA;
                    break;

                case 102:
		    ret[i] = CipherSuite.SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA;
                    break;
                case 212:
		    ret[i] = CipherSuite.SSL_DHE_RSA_WITH_3DES_EDE_CBC_SHA;
                    break;
                case 101:
		    ret[i] = CipherSuite.SSL_DHE_DSS_WITH_DES_CBC_SHA;
                    break;
                case 211:
		    ret[i] = CipherSuite.SSL_DHE_RSA_WITH_DES_CBC_SHA;
                    break;
                case 210:
		    ret[i] = CipherSuite.SSL_DHE_RSA_EXPORT_WITH_DES40_CBC_SHA;
                    break;
                case 100:
		    ret[i] = CipherSuite.SSL_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA;
                    break;

                // Any code outside the thirteen cases aborts the whole conversion, so callers get
                // no partial array; the exception message names the rejected code.
                default:
                    throw new AXSecurityException("unsupported cipher type: " + ciphers[i]);
            }
        }
        return ret;
    }

    /** Converts Entrust to AxIS2 cipher constants codes by mapping from AxIS2.
     *  @param suite cipher
     *  @return value for SSLInfo
     */
    protected static int convertCipher(CipherSuite suite)
    {
        // Looks the suite up in suiteMap, the reverse of convertCiphers;
        // SSL_RSA_WITH_3DES_EDE_CBC_SHA gives 9. Only the thirteen suites stored there have a
        // code.
        return ((Integer) suiteMap.get(suite)).intValue();
    }

    /** Obtains client SSL authentication information.
     *  @param socket assumed to be Entrust socket
     *  @return SSLInfo, or null if the socket is not an Entrust SSL socket
     * @exception AXSecurityException security exception
     */
    protected static SSLInfo getSSLInfo(Socket socket)
      throws AXSecurityException
    {
        // A socket of any other class yields null rather than an exception.
        if (!(socket instanceof SSLSocket)) return null;

        SSLSocket esock = (SSLSocket)socket;

        X509Certificate[] ccerts = esock.getPeerCertificateChain();

        Cert[] chain = null;
        // When there is no peer chain, chain stays null and SSLInfoImpl is built with that null.
        if (ccerts == null)
        {
            chain = null;
        }
        else
        {
            // need to convert from X509chain
            chain = new Cert[ccerts.length];

            // CertFactory wraps each X509 certificate in the same position, which keeps the peer
            // chain's order.
            for (int i = 0; i < ccerts.length; i++)
            {
                chain[i] = CertFactory.createCert(ccerts[i]);
            }
        }

        return new SSLInfoImpl(convertCipher(esock.getActiveCipherSuite()), chain);
    }


}
