/*
 * Names the base64 decoding transform; it never carries parameters.
 */
package com.tibco.security.xml;

public class Base64DecodeTransform extends BaseTransform
{
    final static String DEFAULT_ALGORITHM ="http://www.w3.org/2000/09/xmldsig#base64";
    
    public Base64DecodeTransform(String algorithm) {
        super(algorithm, null);
    }
    
    public Base64DecodeTransform() {
        this(DEFAULT_ALGORITHM);
    }
}
