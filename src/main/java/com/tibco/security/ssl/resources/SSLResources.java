package com.tibco.security.ssl.resources;

import java.util.ListResourceBundle;

public class SSLResources extends ListResourceBundle {
    
    /*
     * Update this file when new algorithms are added.
     *
     * For each supported cipher suite, add a key-value entry in the 
     * resourceBundle.
     * 
     *   the key is the numeric cipher suite id
     *   
     *   the value is a string which matches the JSSE constant, it starts with
     *   either SSL_ or TLS_ as appropriate.
     */
    
    public static final String[][] resources = 
    {
        // RSA Ciphers
        { String.valueOf(3), "SSL_RSA_EXPORT_WITH_RC4_40_MD5" },
        { String.valueOf(4), "SSL_RSA_WITH_RC4_128_MD5" },
        { String.valueOf(5), "SSL_RSA_WITH_RC4_128_SHA" },
        { String.valueOf(6), "SSL_RSA_EXPORT_WITH_RC2_CBC_40_MD5" },
        { String.valueOf(7), "SSL_RSA_EXPORT_WITH_DES40_CBC_SHA" },
        { String.valueOf(8), "SSL_RSA_WITH_DES_CBC_SHA" },
        { String.valueOf(9), "SSL_RSA_WITH_3DES_EDE_CBC_SHA" },
        { String.valueOf(20), "TLS_RSA_WITH_AES_128_CBC_SHA" },
        { String.valueOf(21), "TLS_RSA_WITH_AES_256_CBC_SHA" },
        
        // DSS Ciphers
        { String.valueOf(100), "SSL_DSS_EXPORT_WITH_DES_40_CBC_SHA" },
        { String.valueOf(101), "SSL_DHE_DSS_WITH_DES_CBC_SHA" },
        { String.valueOf(102), "SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA" },
        
        // DHE/DSS Ciphers (Aliases)
        { String.valueOf(100), "SSL_DHE_DSS_EXPORT_WITH_DES_40_CBC_SHA" },
        { String.valueOf(101), "SSL_DHE_DSS_WITH_DES_CBC_SHA" },
        { String.valueOf(102), "SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA" },
        { String.valueOf(120), "TLS_DHE_DSS_WITH_AES_128_CBC_SHA" },
        { String.valueOf(121), "TLS_DHE_DSS_WITH_AES_256_CBC_SHA" },
        
        // DHE/RSA Ciphers
        { String.valueOf(210), "SSL_DHE_RSA_EXPORT_WITH_DES_40_CBC_SHA" },
        { String.valueOf(211), "SSL_DHE_RSA_WITH_DES_CBC_SHA" },
        { String.valueOf(212), "SSL_DHE_RSA_WITH_3DES_EDE_CBC_SHA" },
        { String.valueOf(220), "TLS_DHE_RSA_WITH_AES_128_CBC_SHA" },
        { String.valueOf(221), "TLS_DHE_RSA_WITH_AES_256_CBC_SHA" }
    };

    public Object[][] getContents()
    {
        return resources;
    }
}
