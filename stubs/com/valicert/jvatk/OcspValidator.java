package com.valicert.jvatk;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.OCSPReqBuilder;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.SingleResp;
import org.bouncycastle.cert.ocsp.jcajce.JcaCertificateID;
import org.bouncycastle.operator.ContentVerifierProvider;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.util.encoders.Hex;

/**
 * Stand-in for the ValiCert toolkit's OcspValidator: asks the context's responder about all
 * certificates added in one OCSP request over HTTP POST, checks that the response is signed by
 * a trusted certificate of the context, and gives one result per certificate. Answers come from
 * the context's cache while they are fresh.
 */
public class OcspValidator extends Validator {
    private OcspContext context;
    private final List<X509Certificate[]> certs = new ArrayList<X509Certificate[]>();
    private byte[] responseBytes;

    public void init(Context context) {
        this.context = (OcspContext)context;
    }

    public void addCertificate(X509Certificate cert, X509Certificate issuer) {
        certs.add(new X509Certificate[] { cert, issuer });
    }

    public ValidationResponse validate() throws IOException, GeneralSecurityException {
        try {
            DigestCalculator sha1 = new JcaDigestCalculatorProviderBuilder().build().get(CertificateID.HASH_SHA1);
            OCSPReqBuilder request = new OCSPReqBuilder();
            CertificateID[] ids = new CertificateID[certs.size()];
            StringBuilder key = new StringBuilder();
            for (int i = 0; i < ids.length; i++) {
                ids[i] = new JcaCertificateID(sha1, certs.get(i)[1], certs.get(i)[0].getSerialNumber());
                request.addRequest(ids[i]);
                key.append(Hex.toHexString(ids[i].toASN1Primitive().getEncoded())).append(' ');
            }
            OcspValidationResult[] results = context.cached(key.toString());
            if (results != null)
                return new OcspValidationResponse(results, true);

            byte[] der = post(request.build().getEncoded());
            OCSPResp response = new OCSPResp(der);
            if (response.getStatus() != OCSPResp.SUCCESSFUL)
                throw new GeneralSecurityException("the OCSP responder answered with status " + response.getStatus());
            BasicOCSPResp basic = (BasicOCSPResp)response.getResponseObject();
            checkSigner(basic);
            results = new OcspValidationResult[ids.length];
            for (int i = 0; i < ids.length; i++) {
                for (SingleResp single : basic.getResponses())
                    if (single.getCertID().equals(ids[i]))
                        results[i] = new OcspValidationResult(single.getCertStatus());
                if (results[i] == null)
                    throw new GeneralSecurityException("the OCSP response has no answer for certificate "
                        + certs.get(i)[0].getSubjectX500Principal());
            }
            responseBytes = der;
            context.cache(key.toString(), results);
            return new OcspValidationResponse(results, false);
        } catch (IOException | GeneralSecurityException e) {
            throw e;
        } catch (Exception e) {
            throw new GeneralSecurityException(e);
        }
    }

    /** Returns the DER OCSPResponse of the last validation that asked the responder. */
    public byte[] getResponseBytes() {
        return responseBytes;
    }

    public void reset() {
        certs.clear();
        responseBytes = null;
    }

    private byte[] post(byte[] request) throws IOException {
        Proxy proxy = context.proxyUrl == null ? Proxy.NO_PROXY : new Proxy(Proxy.Type.HTTP,
            new InetSocketAddress(context.proxyUrl.getHost(), context.proxyUrl.getPort()));
        HttpURLConnection con = (HttpURLConnection)context.vaUrl.openConnection(proxy);
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "application/ocsp-request");
        try (OutputStream out = con.getOutputStream()) {
            out.write(request);
        }
        if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
            throw new IOException("the OCSP responder answered HTTP " + con.getResponseCode());
        return con.getInputStream().readAllBytes();
    }

    /** The signer must be a trusted certificate, or an OCSP signing certificate issued by one. */
    private void checkSigner(BasicOCSPResp basic) throws GeneralSecurityException {
        for (X509Certificate trusted : context.trusted) {
            if (signed(basic, trusted.getPublicKey()))
                return;
            for (X509CertificateHolder responder : basic.getCerts()) {
                ExtendedKeyUsage usage = ExtendedKeyUsage.fromExtensions(responder.getExtensions());
                if (usage != null && usage.hasKeyPurposeId(KeyPurposeId.id_kp_OCSPSigning)
                    && signed(responder, trusted.getPublicKey()) && signed(basic, responder))
                    return;
            }
        }
        throw new GeneralSecurityException("the OCSP response is not signed by a trusted responder");
    }

    /** Whether a response or certificate is signed by a public key or certificate holder. */
    private static boolean signed(Object data, Object signer) {
        try {
            JcaContentVerifierProviderBuilder builder = new JcaContentVerifierProviderBuilder();
            ContentVerifierProvider verifier = signer instanceof PublicKey
                ? builder.build((PublicKey)signer) : builder.build((X509CertificateHolder)signer);
            return data instanceof BasicOCSPResp ? ((BasicOCSPResp)data).isSignatureValid(verifier)
                : ((X509CertificateHolder)data).isSignatureValid(verifier);
        } catch (Exception e) {
            return false;
        }
    }
}
