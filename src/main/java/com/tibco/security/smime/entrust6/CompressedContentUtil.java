package com.tibco.security.smime.entrust6;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Cert;
import com.tibco.security.CertFactory;

import iaik.asn1.OCTET_STRING;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Attribute;
import iaik.pkcs.PKCSException;
import iaik.pkcs.PKCSParsingException;
import iaik.pkcs.pkcs7.ContentInfoStream;
import iaik.pkcs.pkcs7.IssuerAndSerialNumber;
import iaik.pkcs.pkcs7.SignedDataStream;
import iaik.pkcs.pkcs7.SignerInfo;
import iaik.x509.X509Certificate;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;

public class CompressedContentUtil {
	public static byte[] getSignedMessageDigest(InputStream content,
			InputStream sigInfoStream, int length, Cert signerCert)
			throws Exception {
		byte[] messageDigest = null;
		try {
			// first get the contentInfo if there is any
			ContentInfoStream info = new ContentInfoStream(sigInfoStream);
			if (!info.hasContent())
				throw new AXSecurityException("ContentInfo is empty");
			// check it is a signedData object
			if (!info.getContentType().equals(ObjectID.pkcs7_signedData))
				throw new AXSecurityException("ContentInfo is wrong type: "+ info.getContentType().getName());
			// create the signed data stream
			AlgorithmID[] digestAlgs = { AlgorithmID.sha1, AlgorithmID.md5 };
			int bufferSize = calculateOptimumByteLength(length);
			SignedDataStream sigData = new SignedDataStream(content,
					digestAlgs);
			
			// read the content for SignedData
			InputStream signedDataInput = sigData.getInputStream();
			byte[] buffer = new byte[bufferSize];
			// step through all available data so the digests get computed
			while (signedDataInput.read(buffer) > 0) {
				// skip that chunk, move on
			}

			// if we're in explicit (detached) mode, then we decode the signature
			if (sigData.getMode() == 2)
				sigData.decode(info.getContentInputStream());

			// get all SignerInfos
			SignerInfo[] signerInfos = sigData.getSignerInfos();
			if (null == signerInfos || signerInfos.length < 1)
				throw new AXSecurityException(
						"This SignedData object contains no signatures");
			SignerInfo signer = null;
			IssuerAndSerialNumber signerSN = new IssuerAndSerialNumber(
					signerCert.getCertificate());
			for (int i = 0; i < signerInfos.length; i++) {
				if (!signerInfos[i].getIssuerAndSerialNumber().equals(signerSN))
					continue;
				signer = signerInfos[i];
				break;
			}
			if (signer == null)
				throw new AXSecurityException(
						"Couldn't find SignerInfo in signed content");
			
			// look for the MessageDigest attribute of the signer; if it
			// isn't there, calculate it from the signature.
			Attribute messageDigestAttribute = signer.getAuthenticatedAttribute(ObjectID.messageDigest);
			if (messageDigestAttribute != null)
				messageDigest = ((OCTET_STRING)messageDigestAttribute.getValue()[0]).getWholeValue();
			else // no attribute so calculate the message digest
				messageDigest = signer.getDigest(
						signerCert.getCertificate().getPublicKey(),
						signer.getEncryptedDigest());
		} catch (IOException ioex) {
			throw new AXSecurityException("Error retrieving message digest: "
					+ ioex.getMessage());
		} catch (GeneralSecurityException secex) {
			throw new AXSecurityException("Couldn't find Message Digest: "
					+ secex.getMessage());
		} catch (PKCSParsingException parsex) {
			throw new AXSecurityException(parsex);
		} catch (PKCSException pkcsex) {
			throw new AXSecurityException(pkcsex);
		}
		return messageDigest;
	}

	public static Cert[] getCertificates(InputStream content,
			InputStream sigInfoStream) throws Exception {
		if (sigInfoStream == null)
			throw new AXSecurityException("no signature provided to verify");

		Cert[] certificates = null;
		sigInfoStream.reset();
		try {
			// first get the contentInfo if there is any		
			ContentInfoStream info = new ContentInfoStream(sigInfoStream);
			if (!info.hasContent())
				throw new AXSecurityException("ContentInfo is empty");
			// check it is a signedData object
			if (!info.getContentType().equals(ObjectID.pkcs7_signedData))
				throw new AXSecurityException("ContentInfo is wrong type: "+ info.getContentType().getName());
			// create the signed data stream
			AlgorithmID[] digestAlgs = { AlgorithmID.sha1, AlgorithmID.md5 };
			SignedDataStream sigData = new SignedDataStream(content,
					digestAlgs);

			// if we're in explicit (detached) mode, then we decode the signature
			if (sigData.getMode() == 2)
				sigData.decode(info.getContentInputStream());

			// get all certificates
			X509Certificate[] certs = sigData.getCertificates();
			if (certs == null)
				// return zero certificates
				certificates = new Cert[0];
			else {
				certificates = new Cert[certs.length];
				for (int i=0;i<certs.length;i++)
					certificates[i] = CertFactory.createCert((Object) certs[i]);
			}
		} catch (IOException ioex) {
			throw new AXSecurityException("Error retrieving message digest: "
					+ ioex.getMessage());
		} catch (GeneralSecurityException secex) {
			throw new AXSecurityException("Couldn't find Message Digest: "
					+ secex.getMessage());
		} catch (PKCSParsingException parsex) {
			throw new AXSecurityException(parsex);
		} catch (PKCSException pkcsex) {
			throw new AXSecurityException(pkcsex);
		}
		return certificates;
	}

	/*
	 *    This levels schedule will be defined as followed:
		    0 is up to 3 MB in size => 8 KB buffer size
		    1 is up to 5 MB and more than 3 MB => 16 KB buffer size    
		    2 is up to 25 MB and more than 5 MB => 64 KB buffer size
		    3 is more than 25 MB => 256 KB buffer size
    */
	protected static int calculateOptimumByteLength(int length) {
		int bufferSize = 8096;
		if (length > 3000000 && length <= 5000000)
			bufferSize = 16192;
		else if (length > 5000000 && length <= 25000000)
			bufferSize = 65536;
		else if (length > 25000000)
			bufferSize = 256000;
		return bufferSize;
	}

}
