/*
 * Signs XML documents through the IAIK IXSIL library and hands out verifiers for signed ones. The
 * constructor runs IXSILInit.init before any signer is built on this object. Each sign method
 * builds an IXSIL Signer and fills its SignedInfo through createEntrustSignedInfo, which takes its
 * signature algorithm from getSignatureAlgorithm. It then attaches KeyInfo through addKeyInfo,
 * calls sign() and returns the signer's document. Enveloped signing places the Signature inside
 * the caller's document at a given position, while detached signing builds a standalone signature.
 * Verification is delegated entirely to XMLDSigVerifierImpl.
 */
package com.tibco.security.xml.entrust61;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Cert;
import com.tibco.security.CertUtils;
import com.tibco.security.Identity;
import com.tibco.security.xml.Base64DecodeTransform;
import com.tibco.security.xml.CanonicalXMLTransform;
import com.tibco.security.xml.CanonicalXMLWithCommentsTransform;
import com.tibco.security.xml.EnvelopedSignatureTransform;
import com.tibco.security.xml.NSDeclaration;
import com.tibco.security.xml.Reference;
import com.tibco.security.xml.SignedInfo;
import com.tibco.security.xml.Transform;
import com.tibco.security.xml.XMLDSig;
import com.tibco.security.xml.XMLDSigVerifier;
import com.tibco.security.xml.XMLTrustManager;
import com.tibco.security.xml.XPathTransform;
import com.tibco.security.xml.XSLTTransform;
import com.tibco.security.xml.impl.XMLDSigSupport;

import iaik.ixsil.algorithms.CanonicalizationAlgorithmImplCanonicalXML;
import iaik.ixsil.algorithms.DigestAlgorithmImplSHA1;
import iaik.ixsil.algorithms.SignatureAlgorithm;
import iaik.ixsil.algorithms.SignatureAlgorithmImplDSA;
import iaik.ixsil.algorithms.SignatureAlgorithmImplRSA;
import iaik.ixsil.algorithms.TransformImplBase64Decode;
import iaik.ixsil.algorithms.TransformImplCanonicalXML;
import iaik.ixsil.algorithms.TransformImplCanonicalXMLWithComments;
import iaik.ixsil.algorithms.TransformImplEnvelopedSignature;
import iaik.ixsil.algorithms.TransformImplXPath;
import iaik.ixsil.core.Position;
import iaik.ixsil.core.Signer;
import iaik.ixsil.core.SignerReference;
import iaik.ixsil.core.SignerSignature;
import iaik.ixsil.core.SignerSignedInfo;
import iaik.ixsil.exceptions.KeyProviderException;
import iaik.ixsil.exceptions.SignatureException;
import iaik.ixsil.init.IXSILInit;
import iaik.ixsil.keyinfo.KeyManagerImpl;
import iaik.ixsil.keyinfo.KeyProviderImplKeyValue;
import iaik.ixsil.keyinfo.x509.KeyProviderImplX509Data;
import iaik.ixsil.keyinfo.x509.X509Data;
import iaik.ixsil.util.URI;
import iaik.utils.RFC2253NameParserException;
import iaik.x509.X509Certificate;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.security.PrivateKey;
import java.util.Iterator;

import org.w3c.dom.Document;

public class XMLDSigSupportImpl
		implements XMLDSigSupport {

	/**
	 * Reads the "entrust.init.properties" system property, falling back to "init.properties",
	 * turns that path into a file URL and passes it to IXSILInit.init; any failure is printed
	 * together with the file name and rethrown, so construction fails outright.
	 */
	public XMLDSigSupportImpl() throws AXSecurityException {
		String initPropertiesFile = null;
		try {
			// A relative path such as the default is resolved by File against the process's
			// current working directory.
			initPropertiesFile =
				System.getProperty("entrust.init.properties","init.properties");
			String uri =
				new File(initPropertiesFile).toURL().toString();

			System.out.println("initializing with URI " + uri);
			IXSILInit.init(new URI(uri));
		}
		catch (Exception e) {
			e.printStackTrace();
			System.err.println("Failed to initialize Entrust XML D-SIG support: "+e.getMessage());
			System.err.println("Check location & contents of "+initPropertiesFile+".");
			throw new AXSecurityException(e.getMessage());
		}
	}

	public Document signEnveloped(Identity id, Document doc,
				SignedInfo signedInfo, String sigid, String insertionPoint,
					int position, int keysFlag,PrintStream tracer)
			throws AXSecurityException {
		try {
			// The insertion point and index say where in doc the Signature element is placed.
			Position nodesetPosition = new Position(
				insertionPoint, "", position);

			URI resolverURI = new URI("null://null/null");
			Signer signer = new Signer(doc, resolverURI, nodesetPosition);
			SignerSignature signerSignature = signer.getSignature();

			// With a null sigid the Signature gets no Id, unlike signDetached, which always calls
			// setId.
			if (sigid != null) {
				signerSignature.setId(sigid);
			}

			// set the signed info
			createEntrustSignedInfo(signerSignature, id, signedInfo, false);

			// add the appropriate kind of KeyInfo
			addKeyInfo(signer,id.getSigningCertChain(), keysFlag);

			// The tracer is optional; null turns off the trace line.
			if (tracer != null) {
				tracer.println("signing, using certificate "
					+ CertUtils.getCertificateDescription(
						id.getSigningCertificate().getCertificate()));
			}

			// sign() must come after both the SignedInfo and the key manager are set, so that the
			// references, algorithms and KeyInfo are all in place when the signature is computed.
			signer.getSignature().sign();
			// The returned document is the one produced by the signer, which the caller should use
			// in place of the reference it passed in.
			doc = signer.toDocument();
			return doc;
		}
		catch (Exception e) {
			// Every failure, including the AXSecurityException thrown for an unsupported
			// transform, is wrapped in a new AXSecurityException.
			throw new AXSecurityException(e);
		}
	}

	public Document signDetached(Identity id, Document doc,
				SignedInfo signedInfo, String sigId, int keysFlag,
				PrintStream tracer) throws AXSecurityException {
		try {
			URI uri = new URI("null://null");
			// The signer gets only a URI, with no document or position, so the signature it
			// produces stands on its own.
			Signer signer = new Signer(uri);
			SignerSignature signerSig = signer.getSignature();
			signerSig.setId(sigId);

			createEntrustSignedInfo(signerSig, id, signedInfo, true);

			// add the appropriate kind of KeyInfo
			addKeyInfo(signer,id.getSigningCertChain(), keysFlag);

			if (tracer != null) {
				tracer.println("signing, using certificate "
					+ CertUtils.getCertificateDescription(
						id.getSigningCertificate().getCertificate()));
			}

			signer.getSignature().sign();
			doc = signer.toDocument();
			return doc;
		}
		catch (Exception e) {
			throw new AXSecurityException(e);
		}
	}

	/**
	 * creates Entrust SignerSignedInfo from TIBCO SignedInfo object
	 */
	SignerSignedInfo createEntrustSignedInfo(SignerSignature signerSig,
			Identity id, SignedInfo signedInfo, boolean detached) throws Exception {
		// Fills the signature's own SignerSignedInfo in place and also returns it.
		SignerSignedInfo signerSignedInfo =
			signerSig.getSignerSignedInfo();

		// The canonicalization implementation class is fixed; only the URI written into the
		// signature comes from signedInfo.
		CanonicalizationAlgorithmImplCanonicalXML iaik_c14n =
			new CanonicalizationAlgorithmImplCanonicalXML();
		iaik_c14n.setURI(new URI(signedInfo.getCanonicalizationMethod()));
		signerSignedInfo.setCanonicalizationAlgorithm(iaik_c14n);


		SignatureAlgorithm sigAlgo = getSignatureAlgorithm(id);
		signerSignedInfo.setSignatureAlgorithm(sigAlgo);

		// add the references
		for (Iterator i = signedInfo.getReferences(); i.hasNext(); ) {
			// Each TIBCO Reference becomes one SignerReference; the URI and explicit data are
			// copied only when they are non-null.
			Reference ref = (Reference)i.next();

			SignerReference signerRef = signerSignedInfo.createReference();
			if (ref.getURI() != null) {
				signerRef.setURI(new URI(ref.getURI()));
			}

			if (ref.getData() != null) {
				signerRef.setExplicitData(ref.getData(),false);
			}

			// transforms
			for (Iterator j = ref.getTransforms(); j.hasNext(); ) {
				Transform trans = (Transform)j.next();
				iaik.ixsil.algorithms.Transform entrustTransform = null;

				// Each transform is mapped by its runtime type to the matching IXSIL class,
				// carrying over the algorithm URI.
				if (trans instanceof XPathTransform) {
					entrustTransform = new TransformImplXPath();
					((TransformImplXPath)entrustTransform).setURI(new URI(trans.getAlgorithm()));
					((TransformImplXPath)entrustTransform).setXPath(((XPathTransform)trans).getXPath());

					// The XPath's namespace prefixes are copied so the prefixes used in the
					// expression can be resolved.
					for (Iterator k = ((XPathTransform)trans).getNSDeclarations(); k.hasNext(); ) {
						NSDeclaration decl = (NSDeclaration)k.next();
						((TransformImplXPath)entrustTransform).addNSDeclaration(
							decl.getPrefix(), new URI(decl.getURI()));
					}
				}
				else if (trans instanceof EnvelopedSignatureTransform) {
					entrustTransform = new TransformImplEnvelopedSignature();
					((TransformImplEnvelopedSignature)entrustTransform).setURI(new URI(trans.getAlgorithm()));
				}
				else if (trans instanceof XSLTTransform) {
					// Any XSLT transform aborts the whole signing call.
					throw new AXSecurityException(
						"XSLT transform not supported by Entrust");
				}
				else if (trans instanceof CanonicalXMLTransform) {
					entrustTransform = new TransformImplCanonicalXML();
					((TransformImplCanonicalXML)entrustTransform).setURI(new URI(trans.getAlgorithm()));
				}
				else if (trans instanceof CanonicalXMLWithCommentsTransform) {
					entrustTransform = new TransformImplCanonicalXMLWithComments();
					((TransformImplCanonicalXMLWithComments)entrustTransform).setURI(new URI(trans.getAlgorithm()));
				}
				else if (trans instanceof Base64DecodeTransform) {
					// The Base64 decode transform is created without a URI.
					entrustTransform = new TransformImplBase64Decode();
				}
				else {
					// Transform subtypes not listed above also abort signing.
					throw new AXSecurityException(
						"unsupported transform type");
				}

				// Every branch above either assigns entrustTransform or throws, so this test
				// always passes; appending at index getTransformsNumber() keeps the transforms in
				// their original order.
				if (entrustTransform != null) {
					signerRef.insertTransformAt(
						entrustTransform,signerRef.getTransformsNumber());
				}
			}	// end of transforms loop

			// set the digest algorithm
			DigestAlgorithmImplSHA1 digestAlgo =
				new DigestAlgorithmImplSHA1();
			// The digest is always SHA-1, whatever the reference asked for.
			digestAlgo.setURI(
				new URI("http://www.w3.org/2000/09/xmldsig#sha1"));
			signerRef.setDigestAlgorithm(digestAlgo);

			// add the reference into the signerSignedInfo
			signerSignedInfo.addReference(signerRef);
		}

		return signerSignedInfo;
	}
	/**
	 * Chooses the algorithm from the private key's algorithm name: exactly "DSA" gives DSA-SHA1,
	 * and any other name, such as "RSA", gives RSA-SHA1.
	 */
	SignatureAlgorithm getSignatureAlgorithm(Identity id) throws Exception {
		SignatureAlgorithm sigAlgo = null;

		// set the signature algorithm
		PrivateKey privKey = id.getSigningKey().getPrivateKey();
		if (privKey.getAlgorithm().equals("DSA")) {
			sigAlgo = new SignatureAlgorithmImplDSA();
			((SignatureAlgorithmImplDSA)sigAlgo).setURI(
				new URI("http://www.w3.org/2000/09/xmldsig#dsa-sha1"));
		}
		else {
			sigAlgo = new SignatureAlgorithmImplRSA();
			((SignatureAlgorithmImplRSA)sigAlgo).setURI(
				new URI("http://www.w3.org/2000/09/xmldsig#rsa-sha1"));
		}

		// The private key travels with the algorithm object, so it is used when sign() runs.
		sigAlgo.setSignerKey(privKey);
		return sigAlgo;
	}

	/**
	 * Reads keysFlag as a bit mask; the chain bit takes precedence, so the single-certificate bit
	 * is ignored when both are set, while the key-value bit combines with either.
	 */
	void addKeyInfo(Signer signer, Cert[] chain, int keysFlag)
			throws KeyProviderException, RFC2253NameParserException, SignatureException, AXSecurityException {
		// embed appropriate kind of KeyInfo
		Document signerDoc = signer.toDocument();
		KeyManagerImpl keyManager = new KeyManagerImpl(signerDoc);

		if ((keysFlag & XMLDSig.KEY_INFO_TYPE_X509_CHAIN) != 0) {
			KeyProviderImplX509Data x509KeyProvider =
					new KeyProviderImplX509Data(signerDoc);

			//add certs
			X509Data x509Data = new X509Data();
			// Inserting each certificate at index 0 reverses the array: a chain [A, B, C] ends up
			// as hints [C, B, A].
			for (int i = 0; i < chain.length; i++) {
				x509Data.insertHintAt((X509Certificate)(chain[i].getContents()), 0);
			}
			x509KeyProvider.insertX509DataAt(x509Data, 0);

			keyManager.addKeyProvider(x509KeyProvider);
		}
		else if ((keysFlag & XMLDSig.KEY_INFO_TYPE_X509_CERT) != 0) {
			// set X Cert info in manager
			KeyProviderImplX509Data x509KeyProvider =
					new KeyProviderImplX509Data(signerDoc);

			//add certs
			X509Data x509Data = new X509Data();
			// This branch builds the same X509Data as the chain branch, embedding every
			// certificate in chain.
			for (int i = 0; i < chain.length; i++) {
				x509Data.insertHintAt((X509Certificate)(chain[i].getContents()), 0);
			}
			x509KeyProvider.insertX509DataAt(x509Data, 0);

			keyManager.addKeyProvider(x509KeyProvider);
		}
		if ((keysFlag & XMLDSig.KEY_INFO_TYPE_KEY_VALUE) != 0) {
			// add key info
			KeyProviderImplKeyValue keyValueProvider =
					new KeyProviderImplKeyValue(signerDoc);
			// The public key comes from chain[0], so chain must hold at least one certificate
			// here; an empty array throws.
			keyValueProvider.setVerifierKey(chain[0].getCertificate().getPublicKey());
			keyManager.addKeyProvider(keyValueProvider);
		}

		// The key manager is attached even when no flag bit is set, in which case it carries no
		// providers.
		signer.getSignature().setKeyManager(keyManager);
	}

	public XMLDSigVerifier createVerifierEnveloped(Document signedDoc,
			String XPath, Cert extraCert, XMLTrustManager tm, PrintStream tracer)
				throws AXSecurityException {
		// Both factory methods simply construct a verifier; all the work happens in its
		// constructors.
		return new XMLDSigVerifierImpl(signedDoc,XPath,extraCert,tm,tracer);
	}

	public XMLDSigVerifier createVerifierDetached(Document signedDoc, InputStream dataStream,					Cert extraCert,
			XMLTrustManager tm, PrintStream tracer) throws AXSecurityException {

		return new XMLDSigVerifierImpl(
			signedDoc,dataStream,extraCert,tm,tracer);
	}
}
