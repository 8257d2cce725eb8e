/*
 * Adapts the application's HostNameVerifier to the callback that HttpsURLConnection uses for host
 * names. With no application verifier, it defers to the connection class's default verifier.
 * Otherwise it re-encodes the server's certificate chain as Cert objects and passes them to the
 * application verifier.
 */
package com.tibco.security.ssl.jsse;

import com.sun.net.ssl.HostnameVerifier;
import com.sun.net.ssl.HttpsURLConnection;
import com.tibco.security.Cert;
import com.tibco.security.CertFactory;
import com.tibco.security.ssl.HostNameVerifier;

import java.io.ByteArrayInputStream;

import javax.security.cert.X509Certificate;

public class JSSEHostNameVerifierImpl implements HostnameVerifier {

    HostNameVerifier hostVerifier = null;
    HttpsURLConnection connection = null;

    public JSSEHostNameVerifierImpl(HostNameVerifier verifier, HttpsURLConnection connection) {
	this.hostVerifier = verifier;
	this.connection = connection;
    }

    public boolean verify(String hostName, String certHostName) {

	// Without a bound connection there is no server chain to read, so the host is rejected.
	if (connection == null) {
	    return false;
	}
	else if (hostVerifier == null) {
	    HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
	    return defaultVerifier != null && defaultVerifier.verify(hostName, certHostName);
	}
	else {

	    try {
	        // Only hostName reaches the application verifier. Any exception while reading,
	        // re-encoding or verifying the chain yields false; getting past the try yields true.
	        X509Certificate[] x509Certs = connection.getServerCertificateChain();
		Cert[] certs = new Cert[x509Certs.length];
		for (int i = 0; i < x509Certs.length; i++) {
		    certs[i] = CertFactory.createCert(new ByteArrayInputStream(x509Certs[i].getEncoded()));
		}
		hostVerifier.verify(certs, null, hostName);
	    }
	    catch (Exception e) {
		return false;
	    }
	}

	return true;

    }

}
