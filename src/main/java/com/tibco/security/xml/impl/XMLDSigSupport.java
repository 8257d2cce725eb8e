/*
 * Declares the four operations a vendor's XML signature code has to provide: enveloped and
 * detached signing, which both return a Document, and the creation of a verifier for each of the
 * two forms. The verifier factories only build an XMLDSigVerifier; checking takes place when the
 * caller invokes its verify method. Each method is given a PrintStream for tracing, and each
 * reports failure through AXSecurityException.
 */
package com.tibco.security.xml.impl;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Cert;
import com.tibco.security.Identity;
import com.tibco.security.xml.SignedInfo;
import com.tibco.security.xml.XMLDSigVerifier;
import com.tibco.security.xml.XMLTrustManager;

import java.io.InputStream;
import java.io.PrintStream;

import org.w3c.dom.Document;

/**
 * What a vendor's XML signature implementation offers; {@link com.tibco.security.xml.XMLDSig}
 * loads the class <code>com.tibco.security.xml.&lt;vendor&gt;.XMLDSigSupportImpl</code>.
 */
public interface XMLDSigSupport {
	/**
	 * insertionPoint and position say where the enveloped Signature element is placed; keysFlag
	 * chooses which key information is written.
	 */
	public Document signEnveloped(Identity id, Document doc, SignedInfo signedInfo,
			String signatureId, String insertionPoint, int position, int keysFlag,
			PrintStream tracer) throws AXSecurityException;

	public Document signDetached(Identity id, Document doc, SignedInfo signedInfo,
			String signatureId, int keysFlag, PrintStream tracer) throws AXSecurityException;

	/**
	 * The signature to check is located in signedDoc through signatureXPath.
	 */
	public XMLDSigVerifier createVerifierEnveloped(Document signedDoc, String signatureXPath,
			Cert signerCert, XMLTrustManager tm, PrintStream tracer) throws AXSecurityException;

	/**
	 * The detached form reads the signed data from dataStream rather than from the document.
	 */
	public XMLDSigVerifier createVerifierDetached(Document signedDoc, InputStream dataStream,
			Cert signerCert, XMLTrustManager tm, PrintStream tracer) throws AXSecurityException;
}
