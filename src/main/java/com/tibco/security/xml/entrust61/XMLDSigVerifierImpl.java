/*
 * Verifies one XML signature with the IAIK IXSIL Verifier and then checks the signer's
 * certificates against an optional XMLTrustManager. The main constructor locates the Signature and
 * chooses a key source. That source is either a caller-supplied certificate wrapped in
 * LocalKeyManager, or the signature's X509Data KeyInfo read through x509KeyProvider. The detached
 * constructor then attaches a data stream to the one reference that has no usable URI. verify()
 * checks the signature cryptographically first and only then checks trust. getSigningCertificates
 * reads x509KeyProvider and returns null when an external certificate was supplied.
 */
package com.tibco.security.xml.entrust61;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Cert;
import com.tibco.security.CertFactory;
import com.tibco.security.CertUtils;
import com.tibco.security.TrustedCerts;
import com.tibco.security.xml.XMLDSigVerifier;
import com.tibco.security.xml.XMLTrustManager;

import iaik.ixsil.core.Verifier;
import iaik.ixsil.core.VerifierReference;
import iaik.ixsil.core.VerifierSignature;
import iaik.ixsil.exceptions.URIException;
import iaik.ixsil.keyinfo.KeyManagerImpl;
import iaik.ixsil.keyinfo.KeyProviderInterface;
import iaik.ixsil.keyinfo.VerifierKeyManager;
import iaik.ixsil.keyinfo.x509.KeyProviderImplX509Data;
import iaik.ixsil.keyinfo.x509.X509Data;
import iaik.ixsil.util.URI;
import iaik.x509.X509Certificate;

import java.io.InputStream;
import java.io.PrintStream;
import java.security.Key;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLDSigVerifierImpl implements XMLDSigVerifier {
	Verifier verifier;
	VerifierSignature signature;

	Cert verificationCert;
	TrustedCerts trustedCerts;
	PrintStream tracer;
	XMLTrustManager trustManager;

	/**
	 * Stays null when an external certificate is supplied, which makes getSigningCertificates
	 * return null.
	 */
	KeyProviderImplX509Data x509KeyProvider = null;

	/**
	 * Key manager that always answers with the supplied certificate's public key; it ignores the
	 * KeyInfo element and exposes no providers.
	 */
	class LocalKeyManager implements VerifierKeyManager {
		X509Certificate verifierCert;

		public LocalKeyManager(X509Certificate cert) {
			verifierCert = cert;
		}

		public String getId() {
			return null;
		}

		public Key getVerifierKey() {
			return verifierCert.getPublicKey();
		}

		public void setKeyInfo(Element e) { }

		public KeyProviderInterface [] getKeyProviders() {
			return new KeyProviderInterface[0];
		}

		public KeyProviderInterface getKeyProvider() {
			return null;
		}

	}

	public XMLDSigVerifierImpl(Document signedDoc, String XPath,
			Cert extraCert,XMLTrustManager tm, PrintStream trace)
					throws AXSecurityException {
		verificationCert = extraCert;
		tracer = trace;
		trustManager = tm;

		try {
			URI uri = new URI("null://null");

			// The XPath expression picks the Signature element to verify in signedDoc.
			verifier = new Verifier(signedDoc, uri, XPath, null);
			signature = verifier.getSignature();

			// With an external certificate, the KeyInfo inside the signature is not used to find
			// the verification key.
			if (extraCert != null) {
				// we set the extra certificate
				LocalKeyManager extraCertManager =
					new LocalKeyManager((X509Certificate)extraCert.getContents());

				signature.setKeyManager(extraCertManager);
				if (tracer != null) {
					tracer.println("verifying, using supplied external certificate "+
						CertUtils.getCertificateDescription(
								extraCert.getCertificate()));
				}
			}
			else {
				// collect the KeyInfo's certificates for getSigningCertificates and the trust check
				KeyManagerImpl keyManager = new KeyManagerImpl(signedDoc);
				x509KeyProvider = new KeyProviderImplX509Data(signedDoc);
				keyManager.addKeyProvider(x509KeyProvider);
				signature.setKeyManager(keyManager);
			}
		}
		catch (Exception e) {
			if (tracer != null) {
				tracer.println("error constructing verifier "+e.getMessage());
			}
			throw new AXSecurityException(e);
		}
	}

	public XMLDSigVerifierImpl(Document signedDoc, InputStream dataStream,
				Cert extraCert, XMLTrustManager tm, PrintStream trace)
					throws AXSecurityException {
		this(signedDoc,"/*",extraCert,tm,trace);
		VerifierReference [] verifRefs =
			signature.getVerifierSignedInfo().getVerifierReferences();

		boolean foundNullRef = false;
		for (int i = 0; i < verifRefs.length; i++) {
			VerifierReference verifRef = verifRefs[i];

			try {
				if ((verifRef.getURI() == null)
					// the placeholder URI counts as a missing one
					|| (verifRef.getURI().equals(new URI("null://null")))
				) {
					// A second reference without a URI, or such a reference with no stream, makes
					// construction fail.
					if (foundNullRef) {
						throw new AXSecurityException(
							"error: no more than one reference may be missing URI information");
					}
					else if (dataStream == null) {
						throw new AXSecurityException(
							"error: null or missing reference in signature and no document supplied");
					}
					else {
						verifRefs[i].setExplicitData(dataStream,false);
						foundNullRef = true;
					}
				}
			}
			catch (URIException ue) {
				throw new AXSecurityException( "error creating verifier: "+ue.getMessage());
			}
		}
	}

	public void verify()
			throws AXSecurityException {
		try {
			// Any verification failure is wrapped, so the trust check runs only after the
			// signature itself verifies.
			signature.verify();
		}
		catch (Exception e) {
			throw new AXSecurityException(e);
		}
		// With no trust manager there is no certificate trust check; with an external certificate,
		// only that certificate is checked.
		if (trustManager != null) {
			// the KeyInfo holds the chain root first; the trust manager takes it signer first
			trustManager.checkCertChain(verificationCert != null ? new Cert[] { verificationCert }
				: CertUtils.sortCerts(getSigningCertificates()));
		}
	}

	/**
	 * Flattens the hints of every X509Data entry into one array, keeping their KeyInfo order, so
	 * the array is empty when no certificates are found.
	 */
	public Cert[] getSigningCertificates()
			throws AXSecurityException {
		if (x509KeyProvider != null) {
			int x509Num = x509KeyProvider.getX509DataNumber();
			ArrayList certs = new ArrayList();

			for (int ndx = 0; ndx < x509Num; ndx++) {
				X509Data x509Data = x509KeyProvider.getX509DataAt(ndx);
				int hintNum = x509Data.getHintNumber();
				for (int i = 0; i < hintNum; i++) {
					Object cert = x509Data.getHintAt(i);
						// X509Data hints that are not certificates are skipped.
						if (cert instanceof java.security.cert.X509Certificate) {
							certs.add(CertFactory.createCert(
								((java.security.cert.X509Certificate)cert)));
						}
				}
			}
			return (Cert[])certs.toArray(new Cert[0]);
		}
		return null;
	}
}
