/*
 * Tests Crypto's rename and undo with generated DES and triple-DES keys, the refusal of AES and
 * PBE algorithms, and the library's Base64 against the platform encoder, all with the j2se vendor.
 */
package com.tibco.security;

import static org.junit.Assert.*;

import com.tibco.security.impl.Base64;

import org.junit.BeforeClass;
import org.junit.Test;

/** Crypto rename/undo and key generation, and Base64 (vendor j2se). */
public class CryptoTest {
    @BeforeClass
    public static void init() throws Exception {
        TIBCOSecurity.init("j2se", false, true, false);
    }

    @Test
    public void desAndTripleDesRoundTripAndKeepTheKey() throws Exception {
        // The non-ASCII characters, é and the euro sign, make the round trip keep characters that
        // need more than one byte.
        char[] secret = "s3cret \u00e9\u20ac".toCharArray();
        for (int alg : new int[] { Crypto.DES_ECB_ALGORITHM, Crypto.DES3_ECB_ALGORITHM }) {
            byte[] key = Crypto.generateKey(alg);
            // The copy shows that rename leaves the key array unchanged and that undo also works
            // with an equal but separate array.
            byte[] copy = key.clone();
            String hidden = Crypto.rename(secret, alg, key);
            assertArrayEquals("the caller's key is left as it was", copy, key);
            assertArrayEquals(secret, Crypto.undo(hidden, alg, key));
            assertArrayEquals(secret, Crypto.undo(hidden, alg, copy));
        }
    }

    @Test
    public void aesAndPbeAreNotSupported() throws Exception {
        // Each unsupported algorithm must fail both at key generation and at rename, and the
        // rename message must name the cause.
        for (int alg : new int[] { Crypto.AES_128_CBC_ALGORITHM, Crypto.PBE_DES3_CBC_SHA1_ALGORITHM }) {
            try {
                Crypto.generateKey(alg);
                fail();
            } catch (AXSecurityException expected) {
            }
            try {
                Crypto.rename("x".toCharArray(), alg, new byte[16]);
                fail();
            } catch (AXSecurityException expected) {
                assertTrue(expected.getMessage().contains("unsupported algorithm"));
            }
        }
    }

    @Test
    public void base64() throws Exception {
        byte[] data = new byte[100];
        new java.util.Random(1).nextBytes(data);
        // Lengths 1, 8, 15 up to 99 cover every remainder modulo 3, so the cases with no padding,
        // "=" and "==" are each compared with java.util.Base64.
        for (int n = 1; n < data.length; n += 7) {
            byte[] part = java.util.Arrays.copyOf(data, n);
            String s = Base64.encode(part);
            assertEquals(java.util.Base64.getEncoder().encodeToString(part), s);
            assertArrayEquals(part, Base64.decode(s));
        }
    }
}
