/*
 * An XSLT transform whose parameters are the stylesheet element supplied by the caller.
 */
package com.tibco.security.xml;

import org.w3c.dom.Element;

public class XSLTTransform extends BaseTransform
{
    final static String DEFAULT_ALGORITHM ="http://www.w3.org/TR/1999/REC-xslt-19991116";
	
	public XSLTTransform(String algorithm, Element xsltDoc) {
		super(algorithm, xsltDoc);
	}
	
	public XSLTTransform(Element xsltDoc) {
		this(DEFAULT_ALGORITHM, xsltDoc);
	}
}
