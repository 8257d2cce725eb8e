/*
 * Names the enveloped-signature transform, with no parameters and an overridable URI.
 */
package com.tibco.security.xml;

/**
 * An enveloped signature transform.
 */

public class EnvelopedSignatureTransform extends BaseTransform
{
    public final static String DEFAULT_ALGORITHM = "http://www.w3.org/2000/09/xmldsig#enveloped-signature";
    
    public EnvelopedSignatureTransform(String algorithm) {
        super(algorithm, null);
    }
    
	public EnvelopedSignatureTransform() {
		this(DEFAULT_ALGORITHM);
	}
}
