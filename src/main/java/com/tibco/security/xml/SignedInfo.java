package com.tibco.security.xml;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * What a signature signs: the references and the canonicalization method of the SignedInfo
 * element. The signature and digest methods are chosen by the implementation.
 */
public class SignedInfo {
	ArrayList references;
	String canonicalizationMethod;

	/**
	 * @param canonicalizationMethod the algorithm URI, for example
	 * {@link CanonicalXMLTransform#DEFAULT_ALGORITHM}
	 */
	public SignedInfo(String canonicalizationMethod) {
		this.canonicalizationMethod = canonicalizationMethod;
		this.references = new ArrayList();
	}

	public void addReference(Reference reference) {
		this.references.add(reference);
	}

	public String getCanonicalizationMethod() {
		return canonicalizationMethod;
	}

	public Iterator getReferences() {
		return references.iterator();
	}
}
