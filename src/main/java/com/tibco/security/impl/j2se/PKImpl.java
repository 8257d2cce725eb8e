/*
 * Wraps a java.security.PrivateKey for the PK interface. Both init forms set the one field, and
 * getPrivateKey and getContents return that same object.
 */
package com.tibco.security.impl.j2se;

import com.tibco.security.AXSecurityException;
import com.tibco.security.PK;

import java.security.PrivateKey;

public class PKImpl implements PK
	{
	PrivateKey privateKey = null;

	protected PKImpl()
		{ }

	protected PKImpl(PrivateKey pk) throws AXSecurityException
		{ this.init(pk); }

	public void init(PrivateKey pk) throws AXSecurityException
		{ this.privateKey = pk; }

	/**
	* Generic method to instantiate a PK object.
	* Valid object types are: 
	*  java.security.PrivateKey 
	*/
	public void init(Object pk) throws AXSecurityException
		{
		// Anything else is rejected, null included, since instanceof is false for null.
		if (pk instanceof PrivateKey)
	    	{ this.privateKey = (PrivateKey)pk; }
		else throw new AXSecurityException("Unsupported object type");
		}

    	public PrivateKey getPrivateKey()
			throws AXSecurityException
			{ return this.privateKey; }

	public Object getContents()
			throws AXSecurityException
			{ return this.privateKey; }
	}

// end PKImpl.java
