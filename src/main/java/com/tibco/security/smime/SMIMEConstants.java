package com.tibco.security.smime;

/** Constants to be used by the S/MIME implementation.
 */
public interface SMIMEConstants
{
	/** MD5 hash algorithm string. */
	String MD5 = "MD5";

	/** SHA1 hash algorithm string. */
	String SHA1 = "SHA1";

	/** Explicit algorithm type */
	int EXPLICIT = 0;

	/** Implicit algorithm type */
	int IMPLICIT = 1;

	/** RC2-40 algorithm type */
	int RC2_40 = 1;

	/** RC2-128 algorithm type */
	int RC2_128 = 2;

	/** DES-CBC algorithm type */
	int DES_CBC = 11;

	/** Triple DES algorithm type */
	int DES3_EDE_CBC = 21;

	/** AES-CBC-128 algorithm type */
	int AES_128_CBC = 30;

	/** AES-CBC-192 algorithm type */
	int AES_192_CBC = 32;

	/** AES-CBC-256 algorithm type */
	int AES_256_CBC = 34;
}
