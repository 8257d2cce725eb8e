/*
 * Encrypts and decrypts character data with one of four symmetric schemes: DES and triple DES in
 * ECB mode, Rijndael in CBC mode, and a password-based triple DES. All cipher work goes through
 * the IAIK provider. rename turns each char into two bytes, low byte first, and encrypts them; for
 * the CBC and password schemes it puts the random IV or salt in front of the ciphertext. undo
 * reads that prefix back before decrypting and rebuilds the chars from byte pairs, so the two
 * methods must be called with the same algorithm and key. generateKey makes raw keys for the
 * non-password schemes.
 */
package com.tibco.security.impl.entrust61;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Crypto;
import com.tibco.security.impl.CryptoVendor;
import com.tibco.security.impl.SecurityVendor;

import iaik.security.cipher.PBEKeyBMP;
import iaik.security.cipher.SecretKey;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEParameterSpec;

public class CryptoVendorImpl extends CryptoVendor
{

    private static final String desKeyAlgorithm = "DES";
    private static final String cryptoProvider = "IAIK";
    private static final String desAlgorithm = desKeyAlgorithm + "/ECB/PKCS5Padding";
    private static final String des3KeyAlgorithm = "DESede";
    private static final String des3Algorithm = des3KeyAlgorithm + "/ECB/PKCS5Padding";
    private static final String aesKeyAlgorithm = "Rijndael";
    /**
     * Only this scheme and the password-based one need an IV or salt; the two ECB schemes need
     * none.
     */
    private static final String aesAlgorithm = aesKeyAlgorithm + "/CBC/PKCS5Padding";
    private static final String PBEdes3Algorithm = "PbeWithSHAAnd3_KeyTripleDES_CBC";

    /**
     * @exclude
     */
    public CryptoVendorImpl()
    {
    }

    /**
     * Encrypts the text with the given algorithm and key. For the AES and PBE
     * algorithms the random IV or salt is prepended to the result.
     *
     * @param  text         the text to encrypt
     * @param  algorithm    the algorithm used to encrypt
     * @param  key          the secret key used to encrypt the data
     * @return              the encrypted data
     * @see                 CryptoVendor
     */

    public byte[] rename(char[] text, int algorithm, byte[] key)
    throws AXSecurityException
    {
        Cipher eCipher = null;
        CipherOutputStream eCipherOutput = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            byte[] iv = null;
            int ivLen = 0;
            // SecurityVendor.init must run before this, because getInstance returns null until
            // then. The random source supplies the fresh IV or salt on each call.
            SecureRandom srand = SecurityVendor.getInstance().getSecureRandom();
            switch (algorithm)
            {
                case Crypto.DES_ECB_ALGORITHM:
                    eCipher = Cipher.getInstance(desAlgorithm,cryptoProvider);
                    eCipher.init(Cipher.ENCRYPT_MODE,
                        new SecretKey(key,0,key.length,desKeyAlgorithm));
                    break;
                case Crypto.DES3_ECB_ALGORITHM:
                    eCipher = Cipher.getInstance(des3Algorithm,cryptoProvider);
                    eCipher.init(Cipher.ENCRYPT_MODE,
                        new SecretKey(key,0,key.length,des3KeyAlgorithm));
                    break;
                case Crypto.AES_128_CBC_ALGORITHM:
                    eCipher = Cipher.getInstance(aesAlgorithm,cryptoProvider);
                    // The IV is one cipher block long, and that length is also the size of the
                    // prefix added to the result.
                    ivLen = eCipher.getBlockSize();
                    iv = new byte[ivLen];
                    srand.nextBytes(iv);
                    eCipher.init(Cipher.ENCRYPT_MODE,
                        new SecretKey(key,0,key.length,aesKeyAlgorithm),
                        new IvParameterSpec(iv));
                    break;
                case Crypto.PBE_DES3_CBC_SHA1_ALGORITHM:
                    // For the password scheme, the key bytes are read as UTF-16 text and used as
                    // the password, not as raw key material.
                    String sKeyStr = new String(key,"UTF-16"); 
                    ivLen = 16;
                    iv = new byte[ivLen];
                    srand.nextBytes(iv);
                    // A fresh 16-byte random salt is used with an iteration count of 1. The same
                    // 16 bytes are written to the front of the output so that undo can rebuild the
                    // parameters.
                    PBEParameterSpec pbeParams = new PBEParameterSpec(iv,1);
                    PBEKeyBMP pbeKey = new PBEKeyBMP(sKeyStr.toCharArray());
                    /* build Cipher object */
                    eCipher = Cipher.getInstance(PBEdes3Algorithm,cryptoProvider);
                    /* initialise the cipher */
                    /* never use the same salt if using the same password */
                    eCipher.init(Cipher.ENCRYPT_MODE,pbeKey,pbeParams);
                    break;
                default:
                    throw new AXSecurityException("Unsupported algorithm: "+algorithm);
            }
            eCipherOutput = new CipherOutputStream(baos, eCipher);
            // Each char becomes two bytes, low byte first. For example, 'A' (0x0041) is written as
            // 0x41 then 0x00, so 3 chars give 6 plaintext bytes.
            for (int i = 0; i < text.length; i++)
            {
                eCipherOutput.write((byte)(text[i] & 0xff));
                eCipherOutput.write((byte)(text[i] >> 8));
            }
            // Closing the stream finishes the cipher and writes the last padded block; without it
            // the final block would be lost.
            eCipherOutput.close();
            byte[] output = baos.toByteArray();
            // The output is laid out as IV or salt first, then ciphertext. For example, a 16-byte
            // prefix and 32 bytes of ciphertext give a 48-byte result. The ECB schemes return the
            // ciphertext alone.
            if (ivLen != 0)
            {
                byte[] result = new byte[output.length + ivLen];
                System.arraycopy(iv,0,result,0,ivLen);
                System.arraycopy(output,0,result,ivLen,output.length);
                return result;
            }
            else
            {
                return output;
            }
        } catch (Exception e) {
            throw new AXSecurityException(e);
        }
    }

    /**
     * Reverses rename: given the encrypted data and the key, returns the
     * clear text.
     *
     * @param  cipher       the encrypted data
     * @param  algorithm    the algorithm used to encrypt
     * @param  key          the secret key used to encrypt the data
     * @return              the decrypted data
     * @see                 CryptoVendor
     */

    public char[] undo(byte[] cipher, int algorithm, byte[] key)
    throws AXSecurityException
    {
        Cipher eCipher = null;
        CipherInputStream eCipherInput = null;
        ByteArrayInputStream bais = new ByteArrayInputStream(cipher);
        try {
            int ivLen = 0;
            switch (algorithm)
            {
                case Crypto.DES_ECB_ALGORITHM:
                    eCipher = Cipher.getInstance(desAlgorithm,cryptoProvider);
                    eCipher.init(Cipher.DECRYPT_MODE,
                        new SecretKey(key,0,key.length,desKeyAlgorithm));
                    break;
                case Crypto.DES3_ECB_ALGORITHM:
                    eCipher = Cipher.getInstance(des3Algorithm,cryptoProvider);
                    eCipher.init(Cipher.DECRYPT_MODE,
                        new SecretKey(key,0,key.length,des3KeyAlgorithm));
                    break;
                case Crypto.AES_128_CBC_ALGORITHM:
                    eCipher = Cipher.getInstance(aesAlgorithm,cryptoProvider);
                    ivLen = eCipher.getBlockSize();
                    byte[] iv = new byte[ivLen];
                    // Reading the prefix moves the stream past it, so the CipherInputStream built
                    // later starts at the first ciphertext byte.
                    bais.read(iv);
                    eCipher.init(Cipher.DECRYPT_MODE,
                        new SecretKey(key,0,key.length,aesKeyAlgorithm),
                        new IvParameterSpec(iv));
                    break;
                case Crypto.PBE_DES3_CBC_SHA1_ALGORITHM:
                    String sKeyStr = new String(key,"UTF-16");
                    ivLen = 16;
                    byte[] ivb = new byte[ivLen];
                    // These 16 salt bytes match the prefix that rename wrote for the password
                    // scheme.
                    bais.read(ivb);
                    PBEParameterSpec pbeParams = new PBEParameterSpec(ivb,1);
                    PBEKeyBMP pbeKey = new PBEKeyBMP(sKeyStr.toCharArray());
                    /* build Cipher object */
                    eCipher = Cipher.getInstance(PBEdes3Algorithm,cryptoProvider);
                    /* initialise the cipher */
                    /* never use the same salt if using the same password */
                    eCipher.init(Cipher.DECRYPT_MODE,pbeKey,pbeParams);
                    break;
                default:
                    throw new AXSecurityException("Unsupported algorithm: "+algorithm);
            }
            eCipherInput = new CipherInputStream(bais, eCipher);
            // This is an upper bound on the char count, because padding makes the ciphertext
            // longer than the plaintext. For example, 6 plaintext bytes under DES/ECB pad to 8,
            // which gives room for 4 chars while only 3 are decoded.
            char[] temp = new char[(cipher.length-ivLen)/2];
            byte [] b = new byte[2];
            int count = 0;

            // Reads two bytes at a time and joins them back into a char, low byte first, reversing
            // the encoding in rename. The loop ends when a read returns fewer than two bytes.
            while (2 == eCipherInput.read(b,0,2))
            {
                temp[count++] = (char)(((b[1] & 0xff) << 8) | (b[0] & 0xff));
            }
            eCipherInput.close();
            // When fewer chars were decoded than the buffer holds, they are copied into an
            // exact-size array. The larger buffer is then zeroed so no copy of the clear text
            // stays in memory.
            if (count != temp.length)
            {
                char[] temp2 = new char[count];
                System.arraycopy(temp,0,temp2,0,count);
                for (int i = 0; i < temp.length; i++)
                    temp[i] = 0;
                temp = temp2;
            }
            return temp;
            } catch (Exception e) {
                throw new AXSecurityException(e);
            }
    }

    /**
     *  Generates a generic symmetric key.
     *
     *  @param algorithm the algorithm for which the key is generated
     *  @param srand secure random number generator
     */
    public byte[] generateKey(int algorithm, SecureRandom srand) throws AXSecurityException
    {
        String[] algStrings = {
            aesKeyAlgorithm,
            desKeyAlgorithm,
            null, // not used
            des3KeyAlgorithm,
        };

        // The password scheme is rejected before the range check because its key is a password,
        // not a generated key.
        if (algorithm == Crypto.PBE_DES3_CBC_SHA1_ALGORITHM)
        {
            throw new AXSecurityException(
                "generateKey not supported for algorithm PBE_DES3_CBC_SHA1_ALGORITHM");
        }

        // The algorithm number is used directly as an index into algStrings, so only 0 to 3 can be
        // looked up.
        if (algorithm < 0 || algorithm > 3)
            throw new AXSecurityException("unrecognized algorithm: " + algorithm);

        String alg = algStrings[algorithm];

        try {
            KeyGenerator kgen = KeyGenerator.getInstance(alg,cryptoProvider);
            // Only the random source is set, so the key size is the provider's default for that
            // algorithm.
            kgen.init(srand);
            javax.crypto.SecretKey key = kgen.generateKey();
            return key.getEncoded();
        } catch (Exception e) {
            throw new AXSecurityException(e);
        }
    }
}
