/*
 * Names the canonical XML transform that keeps comments; no parameters, URI overridable.
 */
package com.tibco.security.xml;

public class CanonicalXMLWithCommentsTransform extends BaseTransform
{
    public final static String DEFAULT_ALGORITHM = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments";
    
    public CanonicalXMLWithCommentsTransform() {
        this(DEFAULT_ALGORITHM);
    }
    
    public CanonicalXMLWithCommentsTransform(String algorithm) {
        super(algorithm, null);
    }
}
