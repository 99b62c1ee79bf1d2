/*
 * Implements the XML-DSig HMAC-SHA256 signature method for the IXSIL library. The constructor sets
 * the method URI, and a key set through either setter is later read by sign or verify. sign
 * returns the MAC of the inherited input stream as a new stream, and verify compares a freshly
 * computed MAC with the supplied bytes. toElement writes the SignatureMethod element from the URI,
 * so the URI must stay set for that call to work.
 */
package at.bdc.mbsV6.pki.hmac;

import at.bdc.mbsV6.helper.FileLogger;

import iaik.ixsil.algorithms.SignatureAlgorithm;
import iaik.ixsil.exceptions.AlgorithmException;
import iaik.ixsil.exceptions.IXSILRuntimeException;
import iaik.ixsil.exceptions.URIException;
import iaik.ixsil.init.IXSILConstants;
import iaik.ixsil.util.URI;
import iaik.ixsil.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * XML-DSig HMAC-SHA256 signature method: the signature value is the HMAC-SHA256 of the input,
 * keyed with the encoded bytes of the signer key.
 */
public class SignatureAlgorithmImplHMAC_SHA256 extends SignatureAlgorithm {

	/**
	 * The identifier for HMAC-SHA256 signatures.
	 */
	protected static final String HMAC_SHA256_URI = "http://www.w3.org/2001/04/xmldsig-more#hmac-sha256";

	/**
	 * The JCA name of the algorithm.
	 */
	protected static final String ALGORITHM_NAME = "HmacSHA256";

	/**
	 * signer and verifier key.
	 */
	protected Key key;

	private FileLogger log = FileLogger.getInstance();

	public SignatureAlgorithmImplHMAC_SHA256() {
		log.log("class SignatureAlgorithmImplHMAC_SHA256: constructor", FileLogger.INFO);
		try {
			// The URI is set here because toElement fails with Algorithm.20 while uri_ is null; a
			// malformed constant surfaces as an unchecked IXSILRuntimeException.
			setURI(new URI(HMAC_SHA256_URI));
		} catch (URIException e) {
			log.log("class SignatureAlgorithmImplHMAC_SHA256: URIException:" + e.getMessage(), FileLogger.ERROR);
			throw new IXSILRuntimeException("IXSILRuntime.01", e);
		}
	}

	public void setSignerKey(Key signerKey) {
		log.log("class SignatureAlgorithmImplHMAC_SHA256: setSignerKey:", FileLogger.INFO);
		Utils.checkArgForNull(signerKey, "signerKey");
		// Signing and verifying share the single key field, so the most recent call to either
		// setter decides which key is used.
		this.key = signerKey;
	}

	public void setVerifierKey(Key verifierKey) throws AlgorithmException {
		log.log("class SignatureAlgorithmImplHMAC_SHA256: setVerifierKey:", FileLogger.INFO);
		Utils.checkArgForNull(verifierKey, "verifierKey");
		this.key = verifierKey;
	}

	/**
	 * Returns true until a key has been set.
	 */
	public boolean verifierKeyUnknown() {
		// Either setter fills the key, and both reject null, so this turns false after the first
		// successful setter call and stays false.
		return (key == null);
	}

	public InputStream sign() throws AlgorithmException {
		log.log("class SignatureAlgorithmImplHMAC_SHA256: sign: start", FileLogger.INFO);
		// Input is checked before the key here, while verify checks the key first, so the two
		// methods report a missing value with different codes.
		if (null == input_) {
			throw new AlgorithmException("Algorithm.16");
		}
		if (null == key) {
			throw new AlgorithmException("Algorithm.18");
		}
		try {
			byte[] mac = computeMac();
			log.log("class SignatureAlgorithmImplHMAC_SHA256: sign: end", FileLogger.INFO);
			return new ByteArrayInputStream(mac);
		} catch (Exception e) {
			log.log("class SignatureAlgorithmImplHMAC_SHA256: sign: Exception:" + e.getMessage(), FileLogger.ERROR);
			// Any failure, including a rejected key, is wrapped as Algorithm.17 with the cause
			// kept.
			throw new AlgorithmException("Algorithm.17", e);
		}
	}

	public boolean verify(InputStream signature) throws AlgorithmException {
		log.log("class SignatureAlgorithmImplHMAC_SHA256: verify: start", FileLogger.INFO);
		Utils.checkArgForNull(signature, "signature");
		if (null == key) {
			throw new AlgorithmException("Algorithm.18");
		}
		if (null == input_) {
			throw new AlgorithmException("Algorithm.11");
		}
		try {
			// MessageDigest.isEqual compares the full arrays and does not return early at the
			// first differing byte; arrays of different length are unequal.
			return MessageDigest.isEqual(computeMac(), Utils.readFromInputStream(signature));
		} catch (Exception e) {
			log.log("class SignatureAlgorithmImplHMAC_SHA256: verify: Exception:" + e.getMessage(), FileLogger.ERROR);
			throw new AlgorithmException("Algorithm.19", e);
		}
	}

	private byte[] computeMac() throws Exception {
		// A new Mac is made on each call, so sign and verify share no MAC state between calls.
		Mac mac = Mac.getInstance(ALGORITHM_NAME);
		// Only the encoded bytes of the key are used, whatever its own algorithm; SecretKeySpec
		// throws IllegalArgumentException when those bytes are null or empty, and the callers wrap
		// that as an AlgorithmException.
		mac.init(new SecretKeySpec(key.getEncoded(), ALGORITHM_NAME));
		return mac.doFinal(Utils.readFromInputStream(input_));
	}

	public Element toElement(Document signatureDOMDoc) throws AlgorithmException {
		log.log("class SignatureAlgorithmImplHMAC_SHA256: toElement: start", FileLogger.INFO);
		Utils.checkArgForNull(signatureDOMDoc, "signatureDOMDoc");

		if (uri_ == null)
			throw new AlgorithmException("Algorithm.20");

		// The element is created with the dsig prefix in the XML-DSig namespace, and its Algorithm
		// attribute carries the URI set in the constructor.
		Element e = signatureDOMDoc.createElementNS("http://www.w3.org/2000/09/xmldsig#",
				"dsig:SignatureMethod");
		e.setAttributeNS(IXSILConstants.NAMESPACE_URI_XMLSIGNATURE_ATTR_,
				"Algorithm", uri_.toString());
		log.log("class SignatureAlgorithmImplHMAC_SHA256: toElement: end", FileLogger.INFO);

		return e;
	}
}
