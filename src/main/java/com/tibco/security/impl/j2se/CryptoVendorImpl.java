/*
 * Provides DES and triple-DES encryption of char arrays, plus generation of raw keys. Loading the
 * class first initializes SecurityVendor, then registers a JCE provider chosen by the
 * jce.providerClass system property at provider position 2. rename encodes each char as two
 * little-endian bytes and encrypts them in ECB mode with PKCS5 padding. undo reverses this, so the
 * two must be called with the same key and algorithm ID. generateKey returns encoded key bytes
 * that can be passed as the key argument of both.
 */
package com.tibco.security.impl.j2se;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Crypto;
import com.tibco.security.impl.CryptoVendor;
import com.tibco.security.impl.SecurityVendor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class CryptoVendorImpl extends CryptoVendor
	{
	/* algorithms recognized by SunJ(SS|CE) */
	final static String SunDESAlgorithm = "des/ecb/PKCS5Padding";
	final static String SunDES3Algorithm = "DESede/ECB/PKCS5Padding";
	public final static String JCE_PROPERTY_STRING = "jce.providerClass";
	static Provider mProvider;

	static
		{
		// make sure SecurityVendor gets initialized first. 
		SecurityVendor.getInstance();
		try
	    	{
	     	// The provider class name comes from the jce.providerClass property, defaulting to
	     	// SunJCE, and is instantiated reflectively. Any failure becomes a RuntimeException, so
	     	// the class fails to initialize rather than running without a provider.
	     	mProvider = (Provider) (Class.
			forName(System.getProperty(JCE_PROPERTY_STRING ,"com.sun.crypto.provider.SunJCE"))).newInstance();
	    	// Position 2 ranks it just behind the provider at position 1, which is where
	    	// SecurityVendorImpl inserts its JSSE provider.
	    	Security.insertProviderAt(mProvider, 2);
	    	}
		catch (Exception e)
	    	{ throw new RuntimeException("cannot initialize security provider: " + e.getMessage()); }
		}

	    	/**
	    	 * Wraps caller-supplied key bytes as a Key reporting RAW format, so Cipher.init can
	    	 * take them without a key factory. The constructor keeps the caller's array, while
	    	 * getEncoded hands out copies.
	    	 */
	    	class RawKey implements Key
	    		{
	    		String keyAlgorithm;
	    		byte [] bytes;

	    		public RawKey(String keyAlgorithm, byte[]bytes)
				{
		    	this.keyAlgorithm = keyAlgorithm;
		    	this.bytes = bytes;
				}
	    		public byte[] getEncoded() { return bytes.clone(); }
	    		public String getAlgorithm() { return keyAlgorithm; }
	    		public String getFormat() { return "RAW"; }
	    		}

	/**
         * Encrypt an array of char with a DES (1) or DES3 (3) key in ECB mode.
         * Algorithm 2 is not supported.
         */
		public byte[] rename(char [] text, int algorithm, byte [] key) throws AXSecurityException {
	    	try {
	    		javax.crypto.Cipher enc;
	    		ByteArrayOutputStream fms = new ByteArrayOutputStream();
	    		byte[] iv = null;
	    		SecurityVendor.getInstance().getSecureRandom();
	    		switch (algorithm) {
		    		case Crypto.DES_ECB_ALGORITHM:
		    			RawKey desKey = new RawKey("DES", key);
		    			// The cipher is looked up by name from the provider registered in the
		    			// static block.
		    			enc = javax.crypto.Cipher.getInstance(SunDESAlgorithm, mProvider.getName() );
		    			enc.init(Cipher.ENCRYPT_MODE, desKey);
		    			break;
		    		case Crypto.PBE_DES3_CBC_SHA1_ALGORITHM:
						throw new AXSecurityException("unsupported algorithm: "+algorithm);
		    		case Crypto.DES3_ECB_ALGORITHM:
		    			RawKey des3Key = new RawKey("DESede", key);
		    			enc = javax.crypto.Cipher.getInstance(SunDES3Algorithm, mProvider.getName() );
		    			enc.init(Cipher.ENCRYPT_MODE, des3Key);
		    			break;
		        	default:
						throw new AXSecurityException("unsupported algorithm: "+algorithm);
	    		}
	    	CipherOutputStream ems = new CipherOutputStream(fms, enc);
	    	// Each char becomes two bytes, so three chars give six plaintext bytes, which PKCS5
	    	// padding fills out to one 8-byte block.
	    	for (int x = 0; x < text.length; x++) {
	    		ems.write((byte)(text[x] & 0xff)); // LSB is first byte (little-endian).
	    		ems.write((byte)(text[x] >> 8));
	    	}
	    	// Closing the stream finishes the cipher and writes the final padded block; reading
	    	// fms before this would miss that block.
	    	ems.close();
	    	byte[] out = fms.toByteArray();
	    	int ivLen = 0;
	    	if (iv != null) ivLen = iv.length;
	    	// The result is laid out as IV bytes followed by ciphertext; iv stays null on both
	    	// accepted paths here, so it is a copy of the ciphertext.
	    	byte[] result = new byte[out.length + ivLen];
	    	if (ivLen > 0) System.arraycopy(iv, 0, result, 0, ivLen);
	    	System.arraycopy(out, 0, result, ivLen, out.length);
	    	return result;
	    	} catch (Exception ex) {
		    	throw new AXSecurityException(ex);
	    	}
		}

    	/**
         * Decrypt an array of bytes with a DES (1) or DES3 (3) key in ECB mode.
         * Algorithm 2 is not supported.
         */
    	public char[ ] undo(byte [] cipher, int algorithm, byte [] key)
			throws AXSecurityException {
			try {
				javax.crypto.Cipher dec;
				ByteArrayInputStream fmse = new ByteArrayInputStream(cipher);
				int ivLen = 0;
				switch (algorithm) {
					case Crypto.DES_ECB_ALGORITHM:
						RawKey desKey = new RawKey("DES", key);
						dec = javax.crypto.Cipher.getInstance(SunDESAlgorithm, mProvider.getName() );
						dec.init(Cipher.DECRYPT_MODE, desKey);
						break;
					case Crypto.PBE_DES3_CBC_SHA1_ALGORITHM:
						throw new AXSecurityException("unsupported algorithm: "+algorithm);
					case Crypto.DES3_ECB_ALGORITHM:
						RawKey des3Key = new RawKey("DESede", key);
						dec = javax.crypto.Cipher.getInstance(SunDES3Algorithm, mProvider.getName() );
						dec.init(Cipher.DECRYPT_MODE, des3Key);
						break;
		        	default:
						throw new AXSecurityException("unsupported algorithm: "+algorithm);
		    	}
			
	    		CipherInputStream dms = new CipherInputStream(fmse, dec);
	    		// Half the ciphertext length is an upper bound on the char count, since padding
	    		// only adds bytes. For example, an 8-byte ciphertext of three chars allocates four
	    		// slots.
	    		char[] output = new char[(cipher.length - ivLen)/2];
	    		byte [] bytes = new byte[2];
				int offset = 0;
				// The loop ends at the first read that does not return exactly two bytes,
				// including -1 at end of stream.
				while (2 == dms.read(bytes, 0, bytes.length)) {
					// LSB, MSB
		    		output[offset++] = (char)(((bytes[1] & 0xff) << 8) | (bytes[0] & 0xff)); 
				}
	
	    		dms.close(); 
	
	    		// Continuing the example, offset is 3 against 4 slots, so the chars are copied to
	    		// an exact-size array and the oversized buffer is zeroed before it is dropped.
	    		if (offset != output.length) {
		    		char[] trimmed = new char[offset];
		    		System.arraycopy( output, 0, trimmed, 0, offset); 
		    		for (int x = 0; x < output.length; x++) output[x] = 0;
		    		return trimmed;
	    		}
			
	    		return output;
			}
			catch (Exception ex) {
				throw new AXSecurityException(ex);
			}
        }

	/**
	 * Generate a random DES (1) or DES3 (3) key using the SecureRandom.
	 */
	public byte[] generateKey(int algorithmID, SecureRandom r) throws AXSecurityException 
		{
	    	// The algorithm ID indexes this array directly; only slots 1 and 3 hold JCA key
	    	// algorithm names.
	    	String [] algs = {null, "DES", null, "DESede"};

	// Only IDs from 0 to 3 that are neither the PBE nor the AES constant reach key generation.
	// Those two constants get their own exception, and every other ID is reported as unrecognized.
	if ((algorithmID != Crypto.PBE_DES3_CBC_SHA1_ALGORITHM
	     && algorithmID != Crypto.AES_128_CBC_ALGORITHM)
	    && (algorithmID >= 0
	     && algorithmID <= 3))
	    	{
	    	String alg = algs[algorithmID];
	    	try {
			// The key generator comes from the provider the vendor names for symmetric encryption,
			// and it draws randomness from the caller's SecureRandom.
			KeyGenerator kgen = KeyGenerator.getInstance(alg, SecurityVendor.getInstance().getJCEProvider(SecurityVendor.SYMMETRIC_ENCRYPTION));
			kgen.init(r); 

			SecretKey skey = kgen.generateKey();
			return skey.getEncoded();
			}
		    catch (Exception ex)
			{ throw new AXSecurityException(ex); }
	    	}
	else if ((algorithmID == Crypto.PBE_DES3_CBC_SHA1_ALGORITHM
	     	|| algorithmID == Crypto.AES_128_CBC_ALGORITHM))
			{
			throw new AXSecurityException("generateKey not supported for algorithm PBE_DES3_CBC_SHA1_ALGORITHM");
			}
	    	else
				{ throw new AXSecurityException("unrecognized algorithm: "+algorithmID); }
		}
	}

// end CryptoVendorImpl
