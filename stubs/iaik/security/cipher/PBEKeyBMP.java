package iaik.security.cipher;

import javax.crypto.interfaces.PBEKey;

import org.bouncycastle.crypto.PBEParametersGenerator;

/**
 * Stand-in for the IAIK toolkit's PBEKeyBMP: a password for the PKCS#12 key derivation, whose
 * encoding is the password as a null-terminated big-endian BMP string.
 */
public class PBEKeyBMP implements PBEKey {
    private final char[] password;

    public PBEKeyBMP(char[] password) {
        this.password = password.clone();
    }

    public char[] getPassword() {
        return password.clone();
    }

    public byte[] getSalt() {
        return null;
    }

    public int getIterationCount() {
        return 0;
    }

    public String getAlgorithm() {
        return "PBE";
    }

    public String getFormat() {
        return "RAW";
    }

    public byte[] getEncoded() {
        return PBEParametersGenerator.PKCS12PasswordToBytes(password);
    }
}
