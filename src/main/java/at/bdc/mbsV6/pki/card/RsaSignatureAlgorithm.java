/*
 * Plugs RSA into the IXSIL SignatureAlgorithm framework with the same lifecycle as the ECDSA class
 * in this package: a constructor fixes the method URI from a numeric hash code, toElement writes
 * it as dsig:SignatureMethod, and verify checks the input_ bytes against a key from
 * setVerifierKey. Here verify maps the URI to a JCA hash-with-RSA algorithm name, so the provider
 * does the hashing and the signature bytes go in unchanged. Log lines carry the prefix
 * MySignatureAlgorithmImplRSA.
 */
package at.bdc.mbsV6.pki.card;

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
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RsaSignatureAlgorithm extends SignatureAlgorithm {

	/**
	 * The W3C identifiers for SHA-1 with RSA signatures.
	 */
	protected static final String RSA_SHA1_URI = "http://www.w3.org/2000/09/xmldsig#rsa-sha1";

	/**
	 * The W3C identifiers for SHA-256 with RSA signatures.
	 */
	protected static final String RSA_SHA256_URI = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256";

	/**
	 * The W3C identifiers for RIPEMD-160 with RSA signatures.
	 */
	protected static final String RSA_RIPEMD160_URI = "http://www.w3.org/2001/04/xmldsig-more#rsa-ripemd160";

	/**
	 * The name of the RSA algorithms.
	 */
	protected static final String ALGORITHM_NAME = "SHA/RSA";

	/**
	 * signer key.
	 */
	protected RSAPrivateKey privateKey;

	/**
	 * verifier key.
	 */
	protected RSAPublicKey publicKey;

	private FileLogger log = FileLogger.getInstance();

	/**
	 * directly creates an algorithm instance for SHA-1 RSA signatures.
	 */
	public RsaSignatureAlgorithm() {
		log.log("class MySignatureAlgorithmImplRSA: constructor", FileLogger.INFO);
		try {
			// A parse failure is logged and wrapped as the unchecked IXSILRuntime.01.
			setURI(new URI(RSA_SHA1_URI));
		} catch (URIException e) {
			log
					.log(
							"class MySignatureAlgorithmImplRSA: URIException:"
									+ e.getMessage(), FileLogger.ERROR);
			throw new IXSILRuntimeException("IXSILRuntime.01", e);
		}
	}

	// 14 selects RIPEMD-160, 48 selects SHA-256, anything else SHA-1
	public RsaSignatureAlgorithm(int hash) {
		log.log("class MySignatureAlgorithmImplRSA: constructor: Hash", FileLogger.INFO);
		try {
			// Example: hash 14 stores the rsa-ripemd160 URI, which verify turns into the name
			// RIPEMD-160/RSA; any code other than 14 or 48 gives rsa-sha1 and SHA1withRSA.
			if (hash == 14) {
				setURI(new URI(RSA_RIPEMD160_URI));
			} else if (hash == 48) {
				setURI(new URI(RSA_SHA256_URI));
			} else {
				setURI(new URI(RSA_SHA1_URI));
			}

		} catch (URIException e) {
			log
					.log(
							"class MySignatureAlgorithmImplRSA: URIException:"
									+ e.getMessage(), FileLogger.ERROR);
			throw new IXSILRuntimeException("IXSILRuntime.01", e);
		}
	}

	/**
	 * Raw input_ bytes, unhashed, with no null check on input_ here.
	 */
	public byte[] getSignedInfoBytes() throws Exception {
		log.log("class MySignatureAlgorithmImplRSA: getSignedInfo:", FileLogger.INFO);
		return Utils.readFromInputStream(input_);
	}

	public void setSignerKey(RSAPrivateKey privateKey) {
		log.log("class MySignatureAlgorithmImplRSA: setSignerKey:", FileLogger.INFO);
		this.privateKey = null;
	}

	public void setVerifierKey(Key verifierKey) throws AlgorithmException {
		log.log("class MySignatureAlgorithmImplRSA: setVerifierKey:", FileLogger.INFO);
		Utils.checkArgForNull(verifierKey, "verifierKey");
		// Only a java.security.interfaces.RSAPublicKey is kept; null fails in checkArgForNull and
		// other key types get Algorithm.35.
		if (verifierKey instanceof RSAPublicKey) {
			this.publicKey = (RSAPublicKey) verifierKey;
		} else {
			throw new AlgorithmException("Algorithm.35");
		}
	}

	public InputStream sign() throws AlgorithmException {
		log.log("class MySignatureAlgorithmImplRSA: sign: start", FileLogger.INFO);
		if (null == input_) {
			throw new AlgorithmException("Algorithm.16");
		}
		try {
			// no signature value is computed here; an empty stream is returned
			String outString = "";
			log.log("class MySignatureAlgorithmImplRSA: sign: end", FileLogger.INFO);
			return new ByteArrayInputStream(outString.getBytes());
		} catch (Exception e) {
			log
					.log(
							"class MySignatureAlgorithmImplRSA: sign: Exception:"
									+ e.getMessage(), FileLogger.ERROR);
			throw new AlgorithmException("Algorithm.17", e);
		}
	}

	public Element toElement(Document signatureDOMDoc)
			throws AlgorithmException {
		log.log("class MySignatureAlgorithmImplRSA: toElement: start", FileLogger.INFO);
		Utils.checkArgForNull(signatureDOMDoc, "signatureDOMDoc");

		if (uri_ == null)
			throw new AlgorithmException("Algorithm.20");

		// Created in the document but not attached; the caller must insert it into the tree.
		Element e = signatureDOMDoc.createElementNS("http://www.w3.org/2000/09/xmldsig#",
				"dsig:SignatureMethod");
		log.log(
				"class MySignatureAlgorithmImplRSA: toElement: after createElementNS",
				FileLogger.INFO);
		e.setAttributeNS(IXSILConstants.NAMESPACE_URI_XMLSIGNATURE_ATTR_,
				"Algorithm", uri_.toString());
		log.log("class MySignatureAlgorithmImplRSA: toElement: end", FileLogger.INFO);

		return e;
	}

	/**
	 * True until setVerifierKey has stored a key.
	 */
	public boolean verifierKeyUnknown() {
		return (publicKey == null);
	}

	public boolean verify(InputStream signature) throws AlgorithmException {
		log.log("class MySignatureAlgorithmImplRSA: verify: start", FileLogger.INFO);
		// Failures come in order: null signature stream, then missing key (Algorithm.18), then
		// missing input (Algorithm.11).
		Utils.checkArgForNull(signature, "signature");

		if (null == publicKey) {
			throw new AlgorithmException("Algorithm.18");
		}
		if (null == input_) {
			throw new AlgorithmException("Algorithm.11");
		}

		try {
			log
					.log(
							"class MySignatureAlgorithmImplRSA: verify: before getInstance",
							FileLogger.INFO);

			String verifyAlg = this.getURI().toString();
			// SHA1withRSA is the default, so the SHA-1 URI and any unrecognised URI both verify
			// with SHA-1.
			String jcaName = "SHA1withRSA";

			if (verifyAlg.equals(RSA_SHA256_URI)) {
				jcaName = "SHA256withRSA";
			} else if (verifyAlg.equals(RSA_RIPEMD160_URI)) {
				// An installed provider must offer this name; otherwise getInstance throws and the
				// caller sees Algorithm.19.
				jcaName = "RIPEMD-160/RSA";
			}

			Signature verifier = Signature.getInstance(jcaName);

			verifier.initVerify(publicKey);
			byte[] tempBytes = Utils.readFromInputStream(input_);
			// The full signed-info bytes go in because the named algorithm hashes them itself,
			// unlike the ECDSA class, which feeds a precomputed digest to RawECDSA.
			verifier.update(tempBytes);
			log
					.log(
							"class MySignatureAlgorithmImplRSA: verify: signature update",
							FileLogger.INFO);
			// The signature is used exactly as read, with no length check or format conversion.
			tempBytes = Utils.readFromInputStream(signature);
			log
					.log(
							"class MySignatureAlgorithmImplRSA: verify: before verify",
							FileLogger.INFO);
			// A mismatch returns false; malformed signature bytes can make verify throw, reported
			// as Algorithm.19.
			boolean verified = verifier.verify(tempBytes);
			log.log(
					"class MySignatureAlgorithmImplRSA: verify: after verify",
					FileLogger.INFO);
			return verified;
		} catch (Exception e) {
			log
					.log(
							"class MySignatureAlgorithmImplRSA: verify: Exception:"
									+ e.getMessage(), FileLogger.ERROR);
			// An AlgorithmException keeps its own code; other exceptions become Algorithm.19 with
			// the cause attached.
			if (e instanceof AlgorithmException)
				throw (AlgorithmException) e;
			throw new AlgorithmException("Algorithm.19", e);
		}
	}

}
