package com.tibco.security.smime.entrust6;

import com.tibco.security.AXSecurityException;
import com.tibco.security.smime.CompressedContent;

import iaik.asn1.ASN1Object;
import iaik.asn1.CON_SPEC;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.OCTET_STRING;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.activation.DataHandler;
import javax.activation.DataSource;

/**
 * 
 * <pre>
 * ContentInfo .....................::= SEQUENCE {
 *    id                            ::= ObjectID,
 *    content [0]                   ::= EXPLICIT CompressedData
 * }
 * 
 * CompressedData :=   ASN1_SEQUENCE {
 *    version CMSVersion,
 *    compressionAlgorithm  CompressionAlgorithmIdentifier,
 *    EncapsulatedContentInfo;
 * }
 * CompressionAlgorithmIdentifier  ::= AlgorithmID
 * 
 * </pre>
 * 
 * The purpose of this class is to compress content with zlib and wrap it in
 * an S/MIME CompressedData ContentInfo, and to extract the original content
 * from such a structure.
 * 
 */
public class CompressedContentImpl implements CompressedContent,
		CompressionConstants {
	private SEQUENCE mSequence = null;

	// store the representation of the MimeType
	private String contentType = null;

	private byte[] compressedContent = null;

	// cache the encoded representation of the object
	protected byte[] encodedContent = null;

	class CompressedDataSource implements DataSource {
		String mContentType;
		CompressedContentImpl mContent;

		public CompressedDataSource(CompressedContentImpl content) {
			mContent = content;
			mContentType = mContent.getContentType();
		}

		/* (non-Javadoc)
		 * @see javax.activation.DataSource#getContentType()
		 */
		public String getContentType() {
			return mContentType;
		}

		/* (non-Javadoc)
		 * @see javax.activation.DataSource#getInputStream()
		 */
		public java.io.InputStream getInputStream() throws java.io.IOException {
			try {
				mContent.encode();
				return new ByteArrayInputStream(mContent.encodedContent);
			} catch (Exception ex) {
				throw new IOException(ex.getMessage());
			}
		}

		/* (non-Javadoc)
		 * @see javax.activation.DataSource#getName()
		 */
		public String getName() {
			return "unnamed";
		}

		/* (non-Javadoc)
		 * @see javax.activation.DataSource#getOutputStream()
		 */
		public java.io.OutputStream getOutputStream() throws java.io.IOException {
			throw new IOException("unsupported");
		}

	}

	/**
	 * This is used to create a compressed content object.
	 */
	public CompressedContentImpl() {
		StringBuffer contentBuffer = new StringBuffer();
		contentBuffer.append("application/pkcs7-mime; ");
		contentBuffer.append("smime-type=compressed-data; ");
		contentBuffer.append("name=smime.p7m");

		contentType = contentBuffer.toString();
		mSequence = new SEQUENCE(true);

		mSequence.addComponent(new iaik.asn1.ObjectID(CONTENT_ID, OID_NAME,
						SHORT_NAME));
	}

	/**
	 * This is used to create a compressed content object from a stream. This
	 * interface accepts DER encoded content.
	 * 
	 * @param message
	 *            is the DER encoded compressed content object
	 * 
	 */
	public CompressedContentImpl(InputStream message)
			throws AXSecurityException, IOException {
		StringBuffer contentBuffer = new StringBuffer();
		contentBuffer.append("application/pkcs7-mime; ");
		contentBuffer.append("smime-type=compressed-data; ");
		contentBuffer.append("name=smime.p7m");

		contentType = contentBuffer.toString();

		try {
			ASN1Object obj = DerCoder.decode(message);

			mSequence = new SEQUENCE(true);
			for (int i = 0, cnt = obj.countComponents(); i < cnt; i++) {
				ASN1Object component = obj.getComponentAt(i);
				mSequence.addComponent(component, i);
			}
		} catch (Exception ex) {
			// repackage the exception
			throw new AXSecurityException(ex);
		}
	}

	/**
	 * Compress the data
	 */
	private byte[] compressContent(InputStream input, int length)
			throws AXSecurityException {
		// default NO Nowrap (don't omit zlib headers)
		Deflater compresser = new Deflater(Deflater.DEFAULT_COMPRESSION,
				false);
		try {
			// create compressed output stream
			ByteArrayOutputStream zippedContent = new ByteArrayOutputStream();
			DeflaterOutputStream deflateStream = new DeflaterOutputStream(
					zippedContent, compresser);

			// default buffer size, tuned to the content length when it is known
			int bufferSize = 16384;
			if (length > 0)
				bufferSize = CompressedContentUtil
						.calculateOptimumByteLength(length);

			byte[] buffer = new byte[bufferSize];
			int totalRead = 0;
			for (int read = 0; (read = input.read(buffer)) != -1;) {
				deflateStream.write(buffer, 0, read);
				totalRead += read;
			}

			// cleanup work
			deflateStream.finish();
			return zippedContent.toByteArray();
		} catch (IOException ioex) {
			// wrap and rethrow the exception
			throw new AXSecurityException("error in compression", ioex);
		} finally {
			compresser.end();
		}
	}

	/**
	 * This method validates the structure of this compressed content and
	 * returns the compressed octet string.
	 */
	protected OCTET_STRING validate() throws AXSecurityException,
			CodingException {
		if (2 != mSequence.countComponents())
			throw new AXSecurityException(
					"CompressedDataContent should contain 2 fields");
		// Get the first element
		ASN1Object contentInfo = mSequence.getComponentAt(0);

		if (!(contentInfo instanceof ObjectID))
			throw new AXSecurityException(
					"First field in CompressedContent ContentInfo should be an ObjectID");

		if (!((ObjectID) contentInfo).getID().equals(CONTENT_ID))
			throw new AXSecurityException(
					"Error: expected content object ID 1.2.840.113549.1.9.16.1.9");

		ASN1Object contentInfoObj = mSequence.getComponentAt(1);

		if (!(contentInfoObj instanceof CON_SPEC))
			throw new AXSecurityException(
					"ContentInfo should contain an explicit CON_SPEC ASN.1 Object");

		if (1 != contentInfoObj.countComponents())
			throw new AXSecurityException(
					"CON_SPEC ASN.1 Object should contain a SEQUENCE of CompressedData");

		ASN1Object compressedDataObj = contentInfoObj.getComponentAt(0);

		if (!(compressedDataObj instanceof SEQUENCE))
			throw new AXSecurityException(
					"CompressedData ASN.1 Object should be a SEQUENCE ASN.1 Object");

		if (3 != compressedDataObj.countComponents())
			throw new AXSecurityException(
					"CompressedData should have 3 fields");

		ASN1Object algoObj = compressedDataObj.getComponentAt(1);

		if (!(algoObj instanceof SEQUENCE))
			throw new AXSecurityException(
					"CompressedData CompressionAlgorithmIdentifier should be a SEQUENCE ASN.1 Object");

		if (1 != algoObj.countComponents())
			throw new AXSecurityException(
					"CompressionAlgorithmIdentifier should contain the Compression Algorithm Object Identifier");

		ASN1Object compressionAlgoObj = algoObj.getComponentAt(0);

		if (!(compressionAlgoObj instanceof ObjectID))
			throw new AXSecurityException(
					"CompressionAlgorithmIdentifier Object Identifier is missing");

		if (!((ObjectID) compressionAlgoObj).getID().equals(ALG_ID))
			throw new AXSecurityException(
					"Only ZLIB Compression Algorithm is supported at this time");

		ASN1Object encapsulatedContentInfoObj = compressedDataObj
				.getComponentAt(2);

		if (2 != encapsulatedContentInfoObj.countComponents())
			throw new AXSecurityException(
					"EncapsulatedContentInfo ASN.1 Object should have 2 fields");

		ASN1Object objID = encapsulatedContentInfoObj.getComponentAt(0);

		if (!(objID instanceof ObjectID))
			throw new AXSecurityException(
					"EncapsulatedContentInfo ASN.1 Object should have a Object Identifier field");

		if (!((ObjectID) objID).getID().equals("1.2.840.113549.1.7.1"))
			throw new AXSecurityException(
					"expected compressed ContentType to have 1.2.840.113549.1.7.1 Object Identifier");

		// let's get all elements for getContent
		ASN1Object levelE0 = encapsulatedContentInfoObj.getComponentAt(1);
		if (!(levelE0 instanceof CON_SPEC))
			throw new AXSecurityException(
					"eContent[0] should contain an explicit CON_SPEC ASN.1 Object");

		ASN1Object eContent = levelE0.getComponentAt(0);

		if (!(eContent instanceof OCTET_STRING))
			throw new AXSecurityException(
					"eContent[0] should be an OCTET_STRING ASN.1 Object");

		return (OCTET_STRING) eContent;
	}

	/**
	 * This method returns the mime type of the message.
	 * 
	 * @return mime type of compressed data
	 */
	public String getContentType() {
		return contentType;
	}

	/**
	 * Set the content (original message or other CompressedContent messages)
	 * 
	 * @param message
	 *            stream of the content to compress
	 */
	public void setContent(InputStream message) throws AXSecurityException {
		// obtain the compressed content
		this.setCompressedContent(compressContent(message, -1));
	}

	/**
	 * Set the content (original message or other CompressedContent messages)
	 * 
	 * @param message
	 *            the content to compress
	 */
	public void setContent(byte[] message) throws AXSecurityException {
		// obtain the compressed content
		this.setCompressedContent(compressContent(new ByteArrayInputStream(
				message), message.length));
	}

	/**
	 * Set the compressed content onto CompressedData object
	 * 
	 * @param content
	 *            byte[] of the Compressed Data content
	 */
	protected void setCompressedContent(byte[] content)
			throws AXSecurityException {
		this.compressedContent = content;
		this.encodedContent = null;

		// check if the second component of sequence exists
		if (2 == mSequence.countComponents()) {
			mSequence.removeComponent(1);
		}
		mSequence.addComponent(new CON_SPEC(0, new CompressedDataImpl(
				compressedContent).toASN1Object(), false), 1);
	}

	/**
	 * Set the content (original message or other CompressedContent messages)
	 * 
	 * @param obj
	 *            the content object
	 * @param mimeType
	 *            the mime type of the content object
	 */
	public void setContent(Object obj, String mimeType)
			throws AXSecurityException, java.io.IOException {
		// obtain the compressed content
		DataHandler dh = new DataHandler(obj, mimeType);
		this.setContent(dh.getInputStream());
	}

	/**
	 * This method extracts the original content from the CompressedContent
	 * message.
	 * 
	 * @return content in the corresponding representation
	 */
	public Object getContent() throws AXSecurityException {
		Object result = null;

		Inflater decompresser = new Inflater(false);
		try {
			OCTET_STRING compressedContent = this.validate();

			InputStream decompressedStream = new InflaterInputStream(
					new ByteArrayInputStream(compressedContent.getWholeValue()), decompresser);
			// allocate some memory to hold the decompressed content
			byte[] buffer = new byte[16384];
			// allocate an output stream to hold the decompressed content
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			// read the content in and spit out the stream
			for (int read = 0; (read = decompressedStream.read(buffer)) != -1;) {
				output.write(buffer, 0, read);
			}

			result = output.toByteArray();
			// cleanup readers and streams
			decompressedStream.close();
		} catch (CodingException cex) {
			// the exception needs to be repackaged and rethrown
			throw new AXSecurityException("error decoding compressed content",
					cex);
		} catch (IOException ioex) {
			// the IO exception needs to be repackaged and rethrown
			throw new AXSecurityException("error while reading content", ioex);
		} finally {
			decompresser.end();
		}

		return result;
	}

	/**
	 * It tests whether the given object implements the CompressedContent
	 * interface.
	 * 
	 * @param object
	 *            the object under test.
	 * @return true if the object is a CompressedContent implementation, false
	 *         otherwise.
	 */
	public static boolean isCompressed(Object object) {
		return (object instanceof CompressedContent);
	}

	/**
	 * This method returns a DataHandler representing this compressed object.
	 * Its data source delivers the DER encoding of this object.
	 * 
	 * @return a DataHandler for this compressed object.
	 * @exception AXSecurityException
	 *                if the object cannot be encoded.
	 */
	public javax.activation.DataHandler getDataHandler()
			throws AXSecurityException {
		return new DataHandler(new CompressedDataSource(this));
	}

	public void encode() throws IOException {
		if (null == encodedContent) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DerCoder.encodeTo(mSequence, out);
			encodedContent = out.toByteArray();
		}
	}

	public void writeTo(OutputStream out) throws IOException {
		encode();
		// Write object in 4K chunks.
		int ofs = 0;
		int len = encodedContent.length;
		while (ofs < len) {
			int chunkLen = ofs + 4096 < len ? 4096 : len - ofs;
			out.write(encodedContent, ofs, chunkLen);
			ofs += 4096;
		}
	}

}
