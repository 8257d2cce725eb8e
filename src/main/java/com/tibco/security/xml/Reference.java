/*
 * Describes one signed item: a URI, an optional data stream and an ordered list of transforms.
 */
package com.tibco.security.xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

public class Reference {
	ArrayList transforms;
	InputStream data;
	/**
	 * Transforms are returned by getTransforms in the order addTransform received them.
	 */
	String URI;
	
	public Reference(String uri) {
		this.URI = uri;
		this.transforms = new ArrayList();
		// Without a stream, getData returns null.
		this.data = null;
	}

	public Reference(String uri, InputStream dataStream) {
		this.URI = uri;
		this.transforms = new ArrayList();
		this.data = dataStream;
	}	
	
	public void addTransform(Transform transform) {
		this.transforms.add(transform);
	}
	
	public String getURI() {
		return URI;
	}
	
	public Iterator getTransforms() {
		return transforms.iterator();
	}
	
	public InputStream getData() {
		return data;
	}
}
