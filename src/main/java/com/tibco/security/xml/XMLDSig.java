/*
 * Exposes XML signature creation, both enveloped and detached, and verifier construction as static
 * calls. Each call hands its arguments to an XMLDSigSupport implementation chosen by the
 * configured security vendor. getVendor finds that implementation by reflection and creates a new
 * instance on every call; nothing is cached. The security library must already be initialized.
 */
package com.tibco.security.xml;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Cert;
import com.tibco.security.Identity;
import com.tibco.security.TIBCOSecurity;
import com.tibco.security.xml.impl.XMLDSigSupport;

import java.io.InputStream;
import java.io.PrintStream;

import org.w3c.dom.Document;

public class XMLDSig {
	/**
	 * These are distinct bit values that choose what key information a signature carries.
	 */
	public static final int KEY_INFO_TYPE_NONE = 0;
	public static final int KEY_INFO_TYPE_X509_CERT = 0x1;
	public static final int KEY_INFO_TYPE_X509_CHAIN = 0x2;
	public static final int KEY_INFO_TYPE_KEY_VALUE = 0x4;
	
	//
	// Enveloped signature creation
	//
	public static Document signEnveloped(Identity id, Document doc,
			SignedInfo signedInfo, String signatureId,
			String insertionPoint, int position, int keyInfoType,
			PrintStream tracer) throws AXSecurityException {
		
	    // This is a fresh vendor instance for this call alone.
	    XMLDSigSupport vxds = getVendor();
		return vxds.signEnveloped(id, doc, signedInfo, signatureId, insertionPoint, 
				position, keyInfoType, tracer);
	}
	
	//
	// Detached signature creation
	//
	public static Document signDetached(Identity id, Document signatureDoc,
			SignedInfo signedInfo, String signatureId, int keyInfoType, PrintStream tracer)
	throws AXSecurityException 
	{
		XMLDSigSupport vxds = getVendor();
		return vxds.signDetached(id, signatureDoc, signedInfo, signatureId, keyInfoType, tracer);
	}
	
	/**
	* Create an object which can be used to verify enveloped signature.
	*/
	public static XMLDSigVerifier createVerifierEnveloped(Document doc, String signerId, 
	Cert signerCert, XMLTrustManager certTrustChecker, PrintStream tracer) 
	throws AXSecurityException 
	{
		XMLDSigSupport vxds = getVendor();
		return vxds.createVerifierEnveloped(doc, signerId, signerCert, certTrustChecker, tracer);
	}	

	/**
	* Create an object which can be used to verify a detached signature.
	*/
	public static XMLDSigVerifier createVerifierDetached(Document signatureDoc, InputStream signedData,
	Cert signerCert, XMLTrustManager certTrustChecker, PrintStream tracer) throws AXSecurityException
	{
		XMLDSigSupport vxds = getVendor();
		return vxds.createVerifierDetached(signatureDoc, signedData, signerCert, certTrustChecker, tracer);
	}

	private static XMLDSigSupport getVendor() throws AXSecurityException {
		// The initialization check runs before the vendor is read, so an uninitialized library
		// fails with a clear message.
		if (!TIBCOSecurity.isInitialized())
	    	throw new AXSecurityException("error: security library not initialized");
	    
	    String vendor = TIBCOSecurity.getVendor();
	    XMLDSigSupport vxds = null;
	    
	    try
	    {
	    	// The vendor string becomes a package segment: vendor "x" resolves to
	    	// com.tibco.security.xml.x.XMLDSigSupportImpl.
	    	String clsName = "com.tibco.security.xml." + vendor + ".XMLDSigSupportImpl";
	    	Class vendorXDSSupportClass = Class.forName(clsName);
	    	// Class.newInstance needs an accessible no-argument constructor.
	    	vxds = (XMLDSigSupport)vendorXDSSupportClass.newInstance();
	    }
	    catch (Exception e)
	    {
	    	// Failures such as a missing class, a failed instantiation or a wrong type are
	    	// replaced with a message naming the vendor, and the original exception is not
	    	// attached.
	    	if (e instanceof AXSecurityException)
	    		throw (AXSecurityException)e;
	    	else
	    		throw new AXSecurityException("cannot load implementation class for XML security vendor " + vendor);
	    }
	    return vxds;
	}	
}
