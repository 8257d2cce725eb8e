/*
 * Builds the CompressedData ASN.1 SEQUENCE: version 0, the zlib algorithm identifier ALG_ID, and
 * an EncapsulatedContentInfo of type ID_DATA around the given bytes. The fields are added in that
 * order into one shared SEQUENCE, which toASN1Object hands out and encode writes as DER.
 * CompressedContentImpl builds one from already-deflated bytes and wraps it in a CON_SPEC [0].
 */
package com.tibco.security.smime.entrust6;

import com.entrust.toolkit.asn1.structures.AlgorithmIdentifier;
import com.tibco.security.AXSecurityException;

import iaik.asn1.ASN1Object;
import iaik.asn1.DerCoder;
import iaik.asn1.INTEGER;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;
import iaik.cms.CMSException;
import iaik.cms.CMSParsingException;
import iaik.cms.EncapsulatedContentInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

/*
 * 
   Version                 ::=   INTEGER

   CompressionAlgorithmIdentifier  ::= AlgorithmID 

   EncapsulatedContentInfo ::= ASN1_SEQUENCE {
       eContentType       ContentType,
       eContent [0]       EXPLICIT OCTET STRING OPTIONAL }

   ContentType    ::= ObjectID

   CompressedData ::= ASN1_SEQUENCE {
       version                       Version,
       compressionAlgorithm          CompressionAlgorithmIdentifier,
       encapContentInfo              EncapsulatedContentInfo
   }
 * 
 */
class CompressedDataImpl implements CompressionConstants {
	private SEQUENCE mSequence = null;

	/**
	 * Builds only the first two fields, so setContent must be called afterwards to add the third
	 * one.
	 */
	public CompressedDataImpl() {
		mSequence = new SEQUENCE(true);
		INTEGER version = new INTEGER(0);
		AlgorithmIdentifier alg = new AlgorithmIdentifier(new ObjectID(
				CompressionConstants.ALG_ID));
		// Omitting the parameters keeps the algorithm SEQUENCE at one component, which
		// CompressedContentImpl.validate requires.
		alg.setNoParameters(true);
		mSequence.addComponent(version);
		mSequence.addComponent(alg.toASN1Object());
	}

	/**
	 * The bytes are stored as eContent unchanged, so they must already be compressed; the content
	 * type ID_DATA is the OID that validate checks for.
	 */
	public CompressedDataImpl(byte[] content) throws AXSecurityException {
		try {
			mSequence = new SEQUENCE(true);
			INTEGER version = new INTEGER(0);
			AlgorithmIdentifier alg = new AlgorithmIdentifier(new ObjectID(
					CompressionConstants.ALG_ID));
			alg.setNoParameters(true);
			mSequence.addComponent(version);
			mSequence.addComponent(alg.toASN1Object());
			EncapsulatedContentInfo encapContent = new EncapsulatedContentInfo(
					content, new iaik.asn1.ObjectID(
							CompressionConstants.ID_DATA));
			mSequence.addComponent(encapContent.toASN1Object());
		} catch (CMSException ce) {
			throw new AXSecurityException(ce);
		}
	}

	/**
	 * The stream goes to EncapsulatedContentInfo itself rather than being taken as raw content,
	 * and its parse and read failures are wrapped in AXSecurityException.
	 */
	public CompressedDataImpl(InputStream isContent) throws AXSecurityException {
		try {
			mSequence = new SEQUENCE(true);
			INTEGER version = new INTEGER(0);
			AlgorithmIdentifier alg = new AlgorithmIdentifier(new ObjectID(
					CompressionConstants.ALG_ID));
			alg.setNoParameters(true);
			mSequence.addComponent(version);
			mSequence.addComponent(alg.toASN1Object());
			EncapsulatedContentInfo encapContent = new EncapsulatedContentInfo(
					isContent);
			mSequence.addComponent(encapContent.toASN1Object());
		} catch (CMSParsingException pe) {
			throw new AXSecurityException(pe);
		} catch (IOException ioe) {
			throw new AXSecurityException(ioe);
		} catch (CMSException ce) {
			throw new AXSecurityException(ce);
		}

	}

	public void setContent(byte[] content) throws AXSecurityException {
		try {
			EncapsulatedContentInfo encapContent = new EncapsulatedContentInfo(
					content, new iaik.asn1.ObjectID(
							CompressionConstants.ID_DATA));
			// Index 2 puts the content after version and algorithm, so this fits only an object
			// from the no-argument constructor. Otherwise the sequence gains a fourth field, and
			// validate rejects it.
			mSequence.addComponent(encapContent.toASN1Object(), 2);
		} catch (CMSException de) {
			throw new AXSecurityException(de);
		}
	}

	public InputStream getContentInputStream() throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// Flattens the fields into plain bytes, not DER. Version 0 gives the single byte 0x00, the
		// algorithm gives the ASCII of its dotted OID, and the third field gives its content-type
		// OID text followed by the content.
		for (int i = 0, cn = mSequence.countComponents(); i < cn; i++) {
			ASN1Object component = mSequence.getComponentAt(i);
			switch (i) {
			case 0: {
				output.write(((BigInteger) ((INTEGER) component).getValue())
						.toByteArray());
			}
				break;
			case 1: {
				output.write(new AlgorithmIdentifier(component)
						.getAlgorithm().getID().getBytes());
			}
				break;
			case 2: {
				EncapsulatedContentInfo eci = new EncapsulatedContentInfo(component);
				if (null != eci) {
					output.write(eci.getContentType().getID().getBytes());
					output.write(eci.getContent());
				}
			}
				break;
			}
		}
		output.flush();
		return new ByteArrayInputStream(output.toByteArray());
	}

	//
	// Convert it to ASN1Object SEQUENCE
	//
	public ASN1Object toASN1Object() {
		// Returns the field itself, so later changes through setContent show up in any holder of
		// this object.
		return mSequence;
	}

	// encode it
	public void encode(OutputStream output) throws AXSecurityException {
		try {
			mSequence.countComponents();
			DerCoder.encodeTo(mSequence, output);
		} catch (Exception ioex) {
			throw new AXSecurityException(ioex);
		}
	}

}
