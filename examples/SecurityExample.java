import com.tibco.security.Cert;
import com.tibco.security.CertChainVerifier;
import com.tibco.security.CertUtils;
import com.tibco.security.Crypto;
import com.tibco.security.Identity;
import com.tibco.security.IdentityFactory;
import com.tibco.security.TIBCOSecurity;
import com.tibco.security.TrustedCerts;
import com.tibco.security.TrustedCertsFactory;
import com.tibco.security.ocsp.NullOCSPProvider;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Security library example: loads a PKCS12 identity, prints and verifies its certificate chain
 * and round-trips a secret with Crypto.
 * Arguments: identity.p12 password [vendor, default j2se]
 */
public class SecurityExample {
    public static void main(String[] args) throws Exception {
        String vendor = args.length > 2 ? args[2] : "j2se";
        TIBCOSecurity.init(vendor, false, true, false);
        System.out.println("security library " + TIBCOSecurity.getVersionString() +
                           ", vendor " + TIBCOSecurity.getVendor());

        Identity id;
        try (InputStream in = new FileInputStream(args[0])) {
            id = IdentityFactory.createIdentity(in, IdentityFactory.PKCS12, args[1].toCharArray());
        }
        Cert[] chain = id.getSigningCertChain();
        System.out.println("subject: " + chain[0].getSubjectDN());
        for (Cert c : chain) {
            System.out.println("  chain: " + CertUtils.getCertificateDescription(c));
        }

        // trust the chain's own root
        TrustedCerts trusted = TrustedCertsFactory.createTrustedCerts(new Cert[] { chain[chain.length - 1] });
        Cert[] verified = CertChainVerifier.validateAndCompleteChain(null, chain, trusted, null, false,
                                                                     new NullOCSPProvider());
        System.out.println("chain verified, " + verified.length + " certificate(s)");

        int alg = Crypto.DES3_ECB_ALGORITHM;
        byte[] key = Crypto.generateKey(alg);
        String hidden = Crypto.rename("my secret".toCharArray(), alg, key);
        System.out.println("secret hidden as " + hidden + ", back: " + new String(Crypto.undo(hidden, alg, key)));
    }
}
