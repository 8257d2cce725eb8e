package ocspresponder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPRespBuilder;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPRespBuilder;
import org.bouncycastle.cert.ocsp.Req;
import org.bouncycastle.cert.ocsp.RespID;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Stand-in for an OCSP responder: an HTTP server on loopback (the JDK's HttpServer, on a free
 * port) that answers OCSP requests posted to it, built with BouncyCastle's OCSP classes and
 * signed with the key it is given. A certificate whose serial number is on its revocation list
 * is revoked (key compromise, since it was listed); any other is good.
 */
public class OCSPResponder {
    private final HttpServer server;
    private final X509Certificate signer;
    private final PrivateKey key;
    private final Map<BigInteger, Date> revoked = new ConcurrentHashMap<BigInteger, Date>();

    public OCSPResponder(X509Certificate signer, PrivateKey key) throws IOException {
        this.signer = signer;
        this.key = key;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public URL getURL() throws IOException {
        return new URL("http", server.getAddress().getHostString(), server.getAddress().getPort(), "/");
    }

    /** Puts a serial number on the revocation list. */
    public void revoke(BigInteger serial) {
        revoked.put(serial, new Date());
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        byte[] response;
        try {
            // Only a posted body is read, so an OCSP GET request, which carries the request in the
            // URL path, arrives with an empty body that does not parse and gets malformedRequest.
            OCSPReq request = new OCSPReq(exchange.getRequestBody().readAllBytes());
            BasicOCSPRespBuilder builder = new BasicOCSPRespBuilder(
                new RespID(X500Name.getInstance(signer.getSubjectX500Principal().getEncoded())));
            for (Req req : request.getRequestList()) {
                CertificateID id = req.getCertID();
                // Only the serial number is looked up and the CertID's issuer hashes are ignored,
                // so another issuer's certificate gets good or revoked rather than the unknown
                // status an OCSP responder gives it.
                Date since = revoked.get(id.getSerialNumber());
                builder.addResponse(id, since == null ? CertificateStatus.GOOD
                    : new RevokedStatus(since, CRLReason.keyCompromise));
            }
            response = new OCSPRespBuilder().build(OCSPRespBuilder.SUCCESSFUL, builder.build(
                new JcaContentSignerBuilder("SHA256with" + key.getAlgorithm()).build(key),
                new X509CertificateHolder[] { new JcaX509CertificateHolder(signer) }, new Date()))
                .getEncoded();
        } catch (Exception e) {
            try {
                response = new OCSPRespBuilder().build(OCSPRespBuilder.MALFORMED_REQUEST, null).getEncoded();
            } catch (Exception f) {
                throw new IOException(f);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", "application/ocsp-response");
        exchange.sendResponseHeaders(200, response.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response);
        }
    }
}
