/*
 * An XPath transform whose parameters element holds the query as text.
 */
package com.tibco.security.xml;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;

public class XPathTransform extends BaseTransform
{
	public final static String DEFAULT_ALGORITHM = "http://www.w3.org/TR/1999/REC-xpath-19991116";
    String xpath;
	
    public XPathTransform(Document doc, String algorithm, String xpathQuery) 
    throws DOMException 
    {
        // The element is named XPath, and its namespace is the algorithm URI itself; it is created
        // by doc but not inserted into doc.
        super(algorithm, doc.createElementNS(algorithm, "XPath"));
        xpath = xpathQuery;
        // This depends on the superclass constructor having already set parameters to the new
        // element.
        parameters.appendChild(doc.createTextNode(xpath));
    }
	
	public XPathTransform(Document doc, String xpathQuery) {
		this(doc, DEFAULT_ALGORITHM, xpathQuery);
	}
    
    public String getXPath() {
    	return xpath;
    }
}
