package com.tibco.tibjms;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Cert;
import com.tibco.security.CertUtils;
import com.tibco.security.DN;
import com.tibco.security.Identity;
import com.tibco.security.IdentityFactory;
import com.tibco.security.PKFactory;
import com.tibco.security.TIBCOSecurity;
import com.tibco.security.TrustedCerts;
import com.tibco.security.TrustedCertsFactory;
import com.tibco.security.ssl.CertificateVerifier;
import com.tibco.security.ssl.HostNameVerifier;
import com.tibco.security.ssl.NullCertificateVerifier;
import com.tibco.security.ssl.SSLClient;
import com.tibco.security.ssl.SSLFactory;
import com.tibco.security.ssl.resources.SSLResources;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * SSL for ssl://host:port URLs: the socket is opened with the security library
 * (com.tibco.security.ssl), set up from these properties of the connection factory:
 * <ul>
 *  <li/>com.tibco.tibjms.ssl.vendor  the library's vendor (TIBCOSecurity.init), default j2se
 *  <li/>com.tibco.tibjms.ssl.trace, .debug_trace  true: the library traces to System.out
 *  <li/>com.tibco.tibjms.ssl.enable_verify_host  default true: the server's certificate chain
 *       must lead to one of the trusted certificates
 *  <li/>com.tibco.tibjms.ssl.enable_verify_hostname  default true: the common name of the
 *       server's certificate must be expected_hostname, or else the host of the URL
 *  <li/>com.tibco.tibjms.ssl.expected_hostname  the host name the certificate must name
 *  <li/>com.tibco.tibjms.ssl.trusted_certs  a certificate file name, or a collection of them
 *       (PEM, DER or PKCS#7)
 *  <li/>com.tibco.tibjms.ssl.identity  the client's key store file, of the IdentityFactory type
 *       identity_encoding (default PKCS12) opened with password; with private_key, the file of
 *       the client's certificate chain
 *  <li/>com.tibco.tibjms.ssl.private_key  a file holding the client's shrouded private key,
 *       opened with password
 *  <li/>com.tibco.tibjms.ssl.cipher_suites  cipher suite names as SSLResources lists them,
 *       separated by colons, commas or spaces
 * </ul>
 * Boolean settings may be Booleans or strings. The library has no place for
 * private_key_encoding (it reads the key's encoding itself), renegotiate_size or
 * renegotiate_interval: these are not read.
 */
public final class TibjmsSSL
{
    static final String PREFIX = "com.tibco.tibjms.ssl.";

    /** Accepts a server whose certificate's common name is the host name. */
    static final HostNameVerifier HOST_NAME_VERIFIER = (chain, address, hostName) -> {
        String name = chain[0].getRDNFromSubject(DN.CN);
        if (!hostName.equalsIgnoreCase(name)) {
            throw new AXSecurityException("server certificate is for host " + name
                                          + ", expected " + hostName);
        }
    };

    private TibjmsSSL()
    {
    }

    /** Connects, completes the handshake and checks the server as the properties say. */
    static Socket connect(String host, int port, Map properties)
        throws IOException, AXSecurityException
    {
        Map p = properties == null ? Collections.emptyMap() : properties;
        TIBCOSecurity.init(string(p, "vendor", "j2se"));
        boolean verifyHost = flag(p, "enable_verify_host");
        TrustedCerts trusted = TrustedCertsFactory.createTrustedCerts(certificates(p.get(PREFIX + "trusted_certs")));
        CertificateVerifier verifier = new NullCertificateVerifier() {
            public TrustedCerts getTrustedCerts() { return trusted; }
            public boolean performDefaultAuthentication() { return verifyHost; }
        };
        PrintStream tracer = "true".equalsIgnoreCase(string(p, "trace", null))
            || "true".equalsIgnoreCase(string(p, "debug_trace", null)) ? System.out : null;
        SSLClient client = SSLFactory.getInstance()
            .createSSLClient(identity(p), verifier, cipherSuites(string(p, "cipher_suites", null)), tracer);
        Socket socket = client.createSocket(host, port);
        try {
            client.doHandshake(socket, false);
            if (flag(p, "enable_verify_hostname")) {
                HOST_NAME_VERIFIER.verify(client.getSSLInfo(socket).getPeerCertificateChain(),
                                          socket.getInetAddress(), string(p, "expected_hostname", host));
            }
            return socket;
        } catch (IOException | AXSecurityException e) {
            socket.close();
            throw e;
        }
    }

    private static String string(Map p, String key, String absent)
    {
        Object value = p.get(PREFIX + key);
        return value == null ? absent : value.toString();
    }

    /** A boolean setting that is true unless set to false. */
    private static boolean flag(Map p, String key)
    {
        return !"false".equalsIgnoreCase(string(p, key, "true"));
    }

    private static Cert[] certificates(Object files) throws IOException, AXSecurityException
    {
        List<Cert> certs = new ArrayList<>();
        for (Object file : files instanceof Collection ? (Collection)files
                         : files == null ? Collections.emptyList() : Collections.singletonList(files)) {
            try (InputStream in = new FileInputStream(file.toString())) {
                certs.addAll(Arrays.asList(CertUtils.streamToCerts(in)));
            }
        }
        return certs.toArray(new Cert[0]);
    }

    private static Identity identity(Map p) throws IOException, AXSecurityException
    {
        String file = string(p, "identity", null), key = string(p, "private_key", null);
        if (file == null) {
            return null;
        }
        char[] password = string(p, "password", "").toCharArray();
        try (InputStream in = new FileInputStream(file)) {
            if (key == null) {
                return IdentityFactory.createIdentity(in, string(p, "identity_encoding", IdentityFactory.PKCS12), password);
            }
            try (InputStream keyIn = new FileInputStream(key)) {
                return IdentityFactory.createIdentity(PKFactory.createShroudedPK(keyIn).getPrivateKey(password),
                                                      password, CertUtils.streamToCerts(in), "identity");
            }
        }
    }

    /** The ids of the named suites, or null for the library's defaults. */
    private static int[] cipherSuites(String names) throws AXSecurityException
    {
        if (names == null) {
            return null;
        }
        String[] list = names.trim().split("[:,\\s]+");
        int[] ids = new int[list.length];
        for (int i = 0; i < list.length; i++) {
            ids[i] = -1;
            for (String[] suite : SSLResources.resources) {
                if (suite[1].equals(list[i])) {
                    ids[i] = Integer.parseInt(suite[0]);
                }
            }
            if (ids[i] < 0) {
                throw new AXSecurityException("unknown cipher suite " + list[i]);
            }
        }
        return ids;
    }
}
