/*
 * Converts cipher suites between this library's integer ids and the JSSE suite names, and builds
 * an SSLInfo from a connected socket. convertCiphers maps ids to names with a switch.
 * convertCipher maps names back to ids through the suiteIds table that the static initializer
 * fills. Both cover the same eight suites (ids 3, 4, 5, 8, 9, 100, 101 and 102), so for those ids
 * the two methods are inverses. getSSLInfo reads the socket's session and passes the negotiated
 * suite through convertCipher.
 */
package com.tibco.security.ssl.util;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Cert;
import com.tibco.security.CertFactory;
import com.tibco.security.ssl.SSLInfo;

import java.net.Socket;
import java.util.Hashtable;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

public class JSSEUtil
{
    /**
     * Maps a JSSE suite name to its Integer id; it is filled once in the static initializer and
     * only read after that.
     */
    static Hashtable suiteIds;
    
    public static String[] convertCiphers(int[] ids) throws AXSecurityException
    {
        // The result has the same length and order as ids: {4, 9} gives
        // {"SSL_RSA_WITH_RC4_128_MD5", "SSL_RSA_WITH_3DES_EDE_CBC_SHA"}, and an empty input gives
        // an empty array.
        String suites[] = new String[ids.length];
        int i;
        
        for (i=0; i<ids.length; i++) {
                switch (ids[i])
                {
                case 3:
                    suites[i] = "SSL_RSA_EXPORT_WITH_RC4_40_MD5";
                    break;
                    
                case 4:
                    suites[i] = "SSL_RSA_WITH_RC4_128_MD5";
                    break;

                case 5:
                    suites[i] = "SSL_RSA_WITH_RC4_128_SHA";
                    break;
                
                case 8:
                    suites[i] = "SSL_RSA_WITH_DES_CBC_SHA";
                    break;
                    
                case 9:
                    suites[i] = "SSL_RSA_WITH_3DES_EDE_CBC_SHA";
                    break;
                    
                case 100:
                    suites[i] = "SSL_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA";
                    break;
                    
                case 101:
                    suites[i] = "SSL_DHE_DSS_WITH_DES_CBC_SHA";
                    break;
                
                case 102:
                    suites[i] = "SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA";
                    break;
                    
                // Any id outside the eight cases aborts the whole conversion, so {4, 20} throws
                // for 20 and no partial array is returned.
                default:
                    throw new AXSecurityException("unsupported cipher type: " + 
                            ids[i]);
                }
            }
        
        return suites;
    }
    
    public static int convertCipher(String cipherName)
    {
        // Hashtable rejects a null key with NullPointerException, so cipherName must not be null.
        Integer id = (Integer)suiteIds.get(cipherName);
        // An unknown name, such as any AES suite, yields -1 rather than an exception.
        return id == null ? -1 : id.intValue();
    }
    
    public static SSLInfo getSSLInfo(Socket socket) 
    throws AXSecurityException
    {
        // A plain socket is not an error; callers get null and must check for it.
        if (!(socket instanceof SSLSocket))
            return null;
        
        SSLSocket ssl = (SSLSocket)socket;
        // JSSE runs the handshake here if it has not happened yet.
        SSLSession ssls = ssl.getSession();
        
        java.security.cert.Certificate certs[] = null;
        
        try 
        {
            // An unverified peer, for example a client that sent no certificate, leaves certs
            // null, so the resulting chain is null rather than an empty array.
            certs = ssls.getPeerCertificates();
        }
        catch (SSLPeerUnverifiedException ignore) {
        }
        
        Cert certList[] = null;
        
        if (certs != null)
        {
            certList = new Cert[certs.length];
            for (int i=0; i<certs.length; i++)
            {
                // Each JSSE certificate is wrapped through CertFactory, keeping the peer's chain
                // order.
                certList[i] = CertFactory.createCert(certs[i]);
            }
        }
        
        // The cipher id is -1 when the negotiated suite is not one of the eight in suiteIds.
        return new SSLInfoImpl(convertCipher(ssls.getCipherSuite()),
                certList);
    }
    
    static {
        // Capacity 10 holds the eight entries put below.
        suiteIds = new Hashtable(10);
        suiteIds.put("SSL_RSA_EXPORT_WITH_RC4_40_MD5", 
                new Integer(3));
        suiteIds.put("SSL_RSA_WITH_RC4_128_MD5", 
                new Integer(4));
        suiteIds.put("SSL_RSA_WITH_RC4_128_SHA", 
                new Integer(5));
        suiteIds.put("SSL_RSA_WITH_DES_CBC_SHA", 
                new Integer(8));
        suiteIds.put("SSL_RSA_WITH_3DES_EDE_CBC_SHA", 
                new Integer(9));
        suiteIds.put("SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA", 
                new Integer(102));
        suiteIds.put("SSL_DHE_DSS_WITH_DES_CBC_SHA", 
                new Integer(101));
        suiteIds.put("SSL_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA", 
                new Integer(100));
    }
}
