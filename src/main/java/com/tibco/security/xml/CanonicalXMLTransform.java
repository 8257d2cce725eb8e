/*
 * Names the canonical XML transform, which takes no parameters, with its URI overridable.
 */
package com.tibco.security.xml;

public class CanonicalXMLTransform extends BaseTransform
{
    public final static String DEFAULT_ALGORITHM = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315";
    
    public CanonicalXMLTransform() {
        this(DEFAULT_ALGORITHM);
    }
    
    public CanonicalXMLTransform(String algorithm) {
        super(algorithm, null);
    }
}
