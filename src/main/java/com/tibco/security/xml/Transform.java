package com.tibco.security.xml;

/**
 * A transform applied to the data of a {@link Reference} before it is digested.
 */
public interface Transform {
	/** The URI that names the transform's algorithm. */
	public String getAlgorithm();
}
