package iaik.pkcs.pkcs8;

import iaik.asn1.structures.AlgorithmID;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Stand-in for the IAIK toolkit's PKCS#8 EncryptedPrivateKeyInfo: a private key encrypted with
 * a password-based scheme, done with the JDK's PBE ciphers and javax.crypto.EncryptedPrivateKeyInfo.
 */
public class EncryptedPrivateKeyInfo {
    private PrivateKey key;
    private byte[] encoded;

    /** Holds a key to be encrypted. */
    public EncryptedPrivateKeyInfo(PrivateKey key) {
        this.key = key;
    }

    /** Parses an encrypted key. */
    public EncryptedPrivateKeyInfo(byte[] encoded) throws IOException {
        new javax.crypto.EncryptedPrivateKeyInfo(encoded);
        this.encoded = encoded;
    }

    public void encrypt(char[] password, AlgorithmID algorithm, SecureRandom random, int iterations)
        throws GeneralSecurityException, IOException {
        byte[] salt = new byte[8];
        random.nextBytes(salt);
        Cipher cipher = Cipher.getInstance(algorithm.getName());
        cipher.init(Cipher.ENCRYPT_MODE, pbeKey(algorithm.getName(), password),
            new PBEParameterSpec(salt, iterations), random);
        encoded = new javax.crypto.EncryptedPrivateKeyInfo(cipher.getParameters(),
            cipher.doFinal(key.getEncoded())).getEncoded();
    }

    /** Returns the encrypted key's DER encoding. */
    public byte[] getEncoded() {
        return encoded;
    }

    /** Decrypts the key; a wrong password fails. */
    public PrivateKey decrypt(char[] password) throws GeneralSecurityException, IOException {
        javax.crypto.EncryptedPrivateKeyInfo info = new javax.crypto.EncryptedPrivateKeyInfo(encoded);
        Cipher cipher = Cipher.getInstance(info.getAlgName());
        cipher.init(Cipher.DECRYPT_MODE, pbeKey(info.getAlgName(), password), info.getAlgParameters());
        PKCS8EncodedKeySpec spec = info.getKeySpec(cipher);
        return KeyFactory.getInstance(spec.getAlgorithm()).generatePrivate(spec);
    }

    private static SecretKey pbeKey(String algorithm, char[] password) throws GeneralSecurityException {
        return SecretKeyFactory.getInstance(algorithm).generateSecret(new PBEKeySpec(password));
    }
}
