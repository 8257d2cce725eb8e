package com.tibco.security.xml;

/**
 * A namespace prefix and the namespace URI it stands for, as used in an XPath transform.
 */
public class NSDeclaration {
	String prefix;
	String URI;

	public NSDeclaration(String prefix, String namespaceUri) {
		this.prefix = prefix;
		this.URI = namespaceUri;
	}

	public String getPrefix() {
		return prefix;
	}

	public String getURI() {
		return URI;
	}
}
