/*
 * Stand-in for com.sun.net.ssl.HttpsURLConnection, the old JSSE https connection that JDK 17
 * no longer has. The stand-in https protocol handler returns it; it hands the work to the
 * JDK's javax.net.ssl.HttpsURLConnection for the same URL, passing the request settings made
 * on it when it connects.
 */
package com.sun.net.ssl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

public class HttpsURLConnection extends HttpURLConnection {
    private final javax.net.ssl.HttpsURLConnection https;
    private SSLSession session;

    public HttpsURLConnection(URL url, javax.net.ssl.HttpsURLConnection https) {
        super(url);
        this.https = https;
    }

    /** Accepts a host name that equals the one the certificate names. */
    public static HostnameVerifier getDefaultHostnameVerifier() {
        return (urlHostname, certHostname) -> urlHostname.equalsIgnoreCase(certHostname);
    }

    public void setSSLSocketFactory(SSLSocketFactory factory) {
        https.setSSLSocketFactory(factory);
    }

    public void setHostnameVerifier(HostnameVerifier verifier) {
        https.setHostnameVerifier((hostname, peerSession) -> {
            session = peerSession;
            return verifier.verify(hostname, certHostname(peerSession));
        });
    }

    /** The server's chain, during the host-name check or once connected. */
    public javax.security.cert.X509Certificate[] getServerCertificateChain()
        throws SSLPeerUnverifiedException {
        Certificate[] certs = session != null ? session.getPeerCertificates()
                                              : https.getServerCertificates();
        javax.security.cert.X509Certificate[] chain = new OldCertificate[certs.length];
        for (int i = 0; i < certs.length; i++) {
            chain[i] = new OldCertificate((X509Certificate) certs[i]);
        }
        return chain;
    }

    /** The old certificate type over a java.security.cert one (JDK 17 cannot make it itself). */
    @SuppressWarnings("removal")
    static class OldCertificate extends javax.security.cert.X509Certificate {
        private final X509Certificate cert;

        OldCertificate(X509Certificate cert) {
            this.cert = cert;
        }
        public byte[] getEncoded() throws javax.security.cert.CertificateEncodingException {
            try {
                return cert.getEncoded();
            } catch (CertificateEncodingException e) {
                throw new javax.security.cert.CertificateEncodingException(e.getMessage());
            }
        }
        public void verify(PublicKey key) throws javax.security.cert.CertificateException,
            NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException {
            verify(key, null);
        }
        public void verify(PublicKey key, String provider) throws javax.security.cert.CertificateException,
            NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException {
            try {
                cert.verify(key, provider);
            } catch (CertificateException e) {
                throw new javax.security.cert.CertificateException(e.getMessage());
            }
        }
        public String toString() { return cert.toString(); }
        public PublicKey getPublicKey() { return cert.getPublicKey(); }
        public void checkValidity() throws javax.security.cert.CertificateExpiredException,
            javax.security.cert.CertificateNotYetValidException {
            checkValidity(new Date());
        }
        public void checkValidity(Date date) throws javax.security.cert.CertificateExpiredException,
            javax.security.cert.CertificateNotYetValidException {
            if (date.after(cert.getNotAfter())) {
                throw new javax.security.cert.CertificateExpiredException(date.toString());
            }
            if (date.before(cert.getNotBefore())) {
                throw new javax.security.cert.CertificateNotYetValidException(date.toString());
            }
        }
        public int getVersion() { return cert.getVersion() - 1; }
        public BigInteger getSerialNumber() { return cert.getSerialNumber(); }
        public Principal getIssuerDN() { return cert.getIssuerX500Principal(); }
        public Principal getSubjectDN() { return cert.getSubjectX500Principal(); }
        public Date getNotBefore() { return cert.getNotBefore(); }
        public Date getNotAfter() { return cert.getNotAfter(); }
        public String getSigAlgName() { return cert.getSigAlgName(); }
        public String getSigAlgOID() { return cert.getSigAlgOID(); }
        public byte[] getSigAlgParams() { return cert.getSigAlgParams(); }
    }

    /** The common name of the peer's certificate, or null. */
    private static String certHostname(SSLSession peerSession) {
        try {
            X509Certificate cert = (X509Certificate) peerSession.getPeerCertificates()[0];
            for (Rdn rdn : new LdapName(cert.getSubjectX500Principal().getName()).getRdns()) {
                if (rdn.getType().equalsIgnoreCase("CN")) {
                    return rdn.getValue().toString();
                }
            }
        } catch (SSLPeerUnverifiedException | InvalidNameException e) {
        }
        return null;
    }

    public void connect() throws IOException {
        if (connected) {
            return;
        }
        https.setRequestMethod(method);
        https.setDoOutput(doOutput);
        https.setUseCaches(useCaches);
        https.setConnectTimeout(getConnectTimeout());
        https.setReadTimeout(getReadTimeout());
        https.setInstanceFollowRedirects(instanceFollowRedirects);
        for (Map.Entry<String, List<String>> e : getRequestProperties().entrySet()) {
            for (String value : e.getValue()) {
                https.addRequestProperty(e.getKey(), value);
            }
        }
        https.connect();
        connected = true;
    }

    public void disconnect() {
        https.disconnect();
    }

    public boolean usingProxy() {
        return https.usingProxy();
    }

    public InputStream getInputStream() throws IOException {
        connect();
        return https.getInputStream();
    }

    public OutputStream getOutputStream() throws IOException {
        connect();
        return https.getOutputStream();
    }

    public InputStream getErrorStream() {
        return https.getErrorStream();
    }

    /**
     * getResponseMessage, inherited from HttpURLConnection, calls this method and then returns the
     * responseMessage field. This override never sets that field, so in this stub
     * getResponseMessage gives null, unlike the JDK's https connection, which gives the message
     * from the status line.
     */
    public int getResponseCode() throws IOException {
        connect();
        return https.getResponseCode();
    }

    /**
     * Before connect, these header methods give null here, so the inherited getContentType gives
     * null and getContentLength gives -1; the JDK's https connection instead connects and reads
     * the response first. getHeaderFields is not passed on at all, so it always gives
     * URLConnection's empty map.
     */
    public String getHeaderField(String name) {
        return connected ? https.getHeaderField(name) : null;
    }

    public String getHeaderField(int n) {
        return connected ? https.getHeaderField(n) : null;
    }

    public String getHeaderFieldKey(int n) {
        return connected ? https.getHeaderFieldKey(n) : null;
    }
}
