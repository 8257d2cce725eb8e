package com.tibco.security;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Test certificates made with keytool once and kept in target/test-pki: a root CA, an
 * intermediate CA and a leaf for "localhost" (chain leaf, intermediate, root), an unrelated
 * self-signed root, "forged": another "localhost" issued by the leaf, an end entity, "plain": an
 * end entity without extensions issued by the root, whose CN "End, Entity" holds a comma,
 * and "byplain", issued by it. Each is a PKCS12 file with password {@link #PASSWORD}.
 */
public final class TestPki {
    public static final String PASSWORD = "password";
    public static final File DIR = new File("target/test-pki");

    public static synchronized File file(String name) throws Exception {
        if (!new File(DIR, "byplain.p12").exists()) {
            make();
        }
        return new File(DIR, name + ".p12");
    }

    public static InputStream open(String name) throws Exception {
        return new FileInputStream(file(name));
    }

    /** The chain of the key entry of one of the PKCS12 files, leaf first. */
    public static X509Certificate[] chain(String name) throws Exception {
        return chain(file(name));
    }

    private static X509Certificate[] chain(File p12) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(p12)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        Certificate[] c = ks.getCertificateChain(ks.aliases().nextElement());
        return Arrays.copyOf(c, c.length, X509Certificate[].class);
    }

    private static void make() throws Exception {
        DIR.mkdirs();
        for (File f : DIR.listFiles()) {
            f.delete();
        }
        genkey("root", "CN=Test Root,O=Test", "-ext", "bc:c", "-ext", "ku:c=keyCertSign,cRLSign");
        genkey("int", "CN=Test Intermediate,O=Test");
        sign("int", "root", "-ext", "bc:c=ca:true,pathlen:0", "-ext", "ku:c=keyCertSign,cRLSign");
        genkey("leaf", "CN=localhost,O=Test");
        sign("leaf", "int", "-ext", "ku=digitalSignature,keyEncipherment",
             "-ext", "san=dns:localhost,ip:127.0.0.1");
        genkey("other", "CN=Other Root,O=Test", "-ext", "bc:c");
        genkey("forged", "CN=localhost,O=Forged");
        sign("forged", "leaf", "-ext", "san=dns:localhost,ip:127.0.0.1");
        genkey("plain", "CN=End\\, Entity,O=Test");
        sign("plain", "root");
        genkey("byplain", "CN=By Plain,O=Test");
        sign("byplain", "plain");
    }

    private static void genkey(String alias, String dn, String... ext) throws Exception {
        List<String> args = new ArrayList<>(Arrays.asList("-genkeypair", "-alias", alias,
            "-keyalg", "RSA", "-keysize", "2048", "-dname", dn, "-keystore", alias + ".p12",
            "-validity", "3650"));
        args.addAll(Arrays.asList(ext));
        keytool(args.toArray(new String[0]));
    }

    /** Signs alias's key with issuer's and installs the reply with the issuer's whole chain. */
    private static void sign(String alias, String issuer, String... ext) throws Exception {
        keytool("-certreq", "-alias", alias, "-keystore", alias + ".p12", "-file", alias + ".csr");
        List<String> args = new ArrayList<>(Arrays.asList("-gencert", "-alias", issuer,
            "-keystore", issuer + ".p12", "-infile", alias + ".csr", "-outfile", alias + ".cer",
            "-validity", "3650"));
        args.addAll(Arrays.asList(ext));
        keytool(args.toArray(new String[0]));
        List<Certificate> chain = new ArrayList<>();
        chain.add(java.security.cert.CertificateFactory.getInstance("X.509")
            .generateCertificate(new FileInputStream(new File(DIR, alias + ".cer"))));
        chain.addAll(Arrays.asList(chain(new File(DIR, issuer + ".p12"))));
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(new File(DIR, alias + ".p7"))) {
            out.write(java.security.cert.CertificateFactory.getInstance("X.509")
                .generateCertPath(chain).getEncoded("PKCS7"));
        }
        keytool("-importcert", "-noprompt", "-alias", alias, "-keystore", alias + ".p12",
                "-file", alias + ".p7");
    }

    private static void keytool(String... args) throws Exception {
        List<String> cmd = new ArrayList<>();
        cmd.add(System.getProperty("java.home") + "/bin/keytool");
        cmd.addAll(Arrays.asList(args));
        cmd.addAll(Arrays.asList("-storepass", PASSWORD, "-storetype", "PKCS12"));
        Process p = new ProcessBuilder(cmd).directory(DIR).redirectErrorStream(true)
            .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("keytool failed: " + cmd);
        }
    }
}
