package com.tibco.security.smime.entrust6;

/**
 * Object identifiers and names used for CompressedData content.
 *
 */
public interface CompressionConstants {
	public static String CONTENT_ID = "1.2.840.113549.1.9.16.1.9";
	public static String OID_NAME = "id-ct-compressedData";
	public static String SHORT_NAME = "ct";
	public static String ALG_ID = "1.2.840.113549.1.9.16.3.8";
	public static String ID_DATA = "1.2.840.113549.1.7.1";
}
