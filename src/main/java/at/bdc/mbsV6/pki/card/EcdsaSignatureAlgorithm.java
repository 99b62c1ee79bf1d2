/*
 * Plugs ECDSA into the IXSIL SignatureAlgorithm framework. A constructor fixes the XML-Signature
 * method URI from a numeric hash code; toElement writes that URI into a dsig:SignatureMethod
 * element, and verify reads it back to choose the digest. verify needs the input_ bytes held by
 * the base class and a key from setVerifierKey: it hashes the input itself, feeds only the digest
 * to a RawECDSA verifier, and may reshape the signature bytes through XmlSignatureUtils first. Log
 * lines from this class carry the prefix MySignatureAlgorithmImplECDSA.
 */
package at.bdc.mbsV6.pki.card;

import at.bdc.mbsV6.helper.FileLogger;
import at.bdc.mbsV6.helper.XmlSignatureUtils;

import iaik.ixsil.algorithms.SignatureAlgorithm;
import iaik.ixsil.exceptions.AlgorithmException;
import iaik.ixsil.exceptions.IXSILRuntimeException;
import iaik.ixsil.exceptions.URIException;
import iaik.ixsil.init.IXSILConstants;
import iaik.ixsil.util.URI;
import iaik.ixsil.util.Utils;
import iaik.security.ecc.ecdsa.ECPublicKey;
import iaik.security.ecc.interfaces.ECDSAPrivateKey;
import iaik.security.ecc.interfaces.ECDSAPublicKey;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.Key;
import java.security.MessageDigest;
import java.security.Signature;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * SignatureAlgorithm implementation class providing functionality for the
 * implemented algorithms.
 */

public class EcdsaSignatureAlgorithm extends SignatureAlgorithm {

	/**
	 * The W3C identifiers for SHA-1 with ECDSA signatures.
	 */
	protected static final String ECDSA_SHA1_URI = "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha1";

	/**
	 * The W3C identifiers for SHA-256 with ECDSA signatures.
	 */
	protected static final String ECDSA_SHA256_URI = "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha256";

	/**
	 * The W3C identifiers for RIPEMD-160 with ECDSA signatures.
	 */
	protected static final String ECDSA_RIPEMD160_URI = "http://www.w3.org/2007/05/xmldsig-more#ecdsa-ripemd160";

	/**
	 * The name of the ECDSA algorithms.
	 */
	protected static final String ALGORITHM_NAME = "ECDSA";

	/**
	 * signer key.
	 */
	protected ECDSAPrivateKey privateKey;

	/**
	 * verifier key.
	 */
	protected ECDSAPublicKey publicKey;

	/**
	 * Field initialisers run before the constructor body, so the constructors can already log
	 * through this.
	 */
	private FileLogger log = FileLogger.getInstance();

	/**
	 * directly creates an algorithm instance for SHA-1 ECDSA signatures.
	 */
	public EcdsaSignatureAlgorithm() {
		log.log("class MySignatureAlgorithmImplECDSA: constructor", FileLogger.INFO);
		try {
			// A URI that fails to parse is logged and rethrown as the unchecked
			// IXSILRuntimeException, so no constructor declares a checked exception.
			setURI(new URI(ECDSA_SHA1_URI));
		} catch (URIException e) {
			log
					.log(
							"class MySignatureAlgorithmImplECDSA: URIException:"
									+ e.getMessage(), FileLogger.ERROR);
			throw new IXSILRuntimeException("IXSILRuntime.01", e);
		}
	}

	// 14 selects RIPEMD-160, 48 selects SHA-256, anything else SHA-1
	public EcdsaSignatureAlgorithm(int hash) {
		log.log("class MySignatureAlgorithmImplECDSA: constructor: Hash", FileLogger.INFO);
		try {
			// The URI is the only state this sets, and verify maps it back to a digest: hash 48
			// gives the sha256 URI and SHA-256 digests, while an unlisted code such as 0 falls
			// through to SHA-1 in both places.
			if (hash == 14) {
				setURI(new URI(ECDSA_RIPEMD160_URI));
			} else if (hash == 48) {
				setURI(new URI(ECDSA_SHA256_URI));
			} else {
				setURI(new URI(ECDSA_SHA1_URI));
			}
		} catch (URIException e) {
			log
					.log(
							"class MySignatureAlgorithmImplECDSA: URIException:"
									+ e.getMessage(), FileLogger.ERROR);
			throw new IXSILRuntimeException("IXSILRuntime.01", e);
		}
	}

	/**
	 * Returns the signed-info bytes read from input_, not hashed; unlike sign and verify it does
	 * not test input_ for null first.
	 */
	public byte[] getSignedInfoBytes() throws Exception {
		log.log("class MySignatureAlgorithmImplECDSA: getSignedInfo:", FileLogger.INFO);
		return Utils.readFromInputStream(input_);
	}

	public void setSignerKey(ECDSAPrivateKey privateKey) {
		log.log("class MySignatureAlgorithmImplECDSA: setSignerKey:", FileLogger.INFO);
		this.privateKey = privateKey;
	}

	/**
	 * Null fails in checkArgForNull, and any key that is not an ECDSAPublicKey, such as an RSA
	 * key, gets Algorithm.35. verify later casts this key to the IAIK ECPublicKey class, so an
	 * ECDSAPublicKey of another class passes here but fails there as Algorithm.19.
	 */
	public void setVerifierKey(Key verifierKey) throws AlgorithmException {
		log.log("class MySignatureAlgorithmImplECDSA: setVerifierKey:", FileLogger.INFO);
		Utils.checkArgForNull(verifierKey, "verifierKey");
		if (verifierKey instanceof ECDSAPublicKey) {
			this.publicKey = (ECDSAPublicKey) verifierKey;
		} else {
			throw new AlgorithmException("Algorithm.35");
		}
	}

	public InputStream sign() throws AlgorithmException {
		log.log("class MySignatureAlgorithmImplECDSA: sign: start", FileLogger.INFO);
		if (null == input_) {
			throw new AlgorithmException("Algorithm.16");
		}
		try {
			// no signature value is computed here; an empty stream is returned
			String outString = "";

			log.log("class MySignatureAlgorithmImplECDSA: sign: end", FileLogger.INFO);
			return new ByteArrayInputStream(outString.getBytes());
		} catch (Exception e) {
			log
					.log(
							"class MySignatureAlgorithmImplECDSA: sign: Exception:"
									+ e.getMessage(), FileLogger.ERROR);
			throw new AlgorithmException("Algorithm.17", e);
		}
	}

	/**
	 * The element is created in the document but not attached; the caller must insert it into the
	 * tree.
	 */
	public Element toElement(Document signatureDOMDoc)
			throws AlgorithmException {
		log.log("class MySignatureAlgorithmImplECDSA: toElement: start", FileLogger.INFO);
		Utils.checkArgForNull(signatureDOMDoc, "signatureDOMDoc");

		if (uri_ == null)
			throw new AlgorithmException("Algorithm.20");

		Element e = signatureDOMDoc.createElementNS("http://www.w3.org/2000/09/xmldsig#",
				"dsig:SignatureMethod");
		log.log(
				"class MySignatureAlgorithmImplECDSA: toElement: after createElementNS",
				FileLogger.INFO);
		e.setAttributeNS(IXSILConstants.NAMESPACE_URI_XMLSIGNATURE_ATTR_,
				"Algorithm", uri_.toString());
		log.log("class MySignatureAlgorithmImplECDSA: toElement: end", FileLogger.INFO);

		return e;
	}

	/**
	 * Stays true until setVerifierKey has accepted a key; verify throws Algorithm.18 in that
	 * state.
	 */
	public boolean verifierKeyUnknown() {
		return (publicKey == null);
	}

	public boolean verify(InputStream signature) throws AlgorithmException {
		log.log("class MySignatureAlgorithmImplECDSA: verify: start", FileLogger.INFO);
		// Failures come in this order: a null signature stream, then a missing key (Algorithm.18),
		// then missing input (Algorithm.11).
		Utils.checkArgForNull(signature, "signature");

		if (null == publicKey) {
			throw new AlgorithmException("Algorithm.18");
		}

		if (null == input_) {
			throw new AlgorithmException("Algorithm.11");
		}

		try {
			log.log(
					"class MySignatureAlgorithmImplECDSA: verify: before getInstance",
					FileLogger.INFO);
			// An installed provider must offer RawECDSA; otherwise getInstance throws and the
			// catch below reports Algorithm.19.
			Signature verifier = Signature.getInstance("RawECDSA");
			verifier.initVerify(publicKey);

			byte[] tempBytes = Utils.readFromInputStream(input_);
			// Compared with the constants exactly; any URI other than the SHA-256 and RIPEMD-160
			// ones, the SHA-1 one included, is hashed with SHA-1.
			String verifyAlg = this.getURI().toString();

			// RawECDSA expects the precomputed hash
			MessageDigest md = null;
			if (verifyAlg.equals(ECDSA_SHA256_URI)) {
				md = MessageDigest.getInstance("SHA-256");
			} else if (verifyAlg.equals(ECDSA_RIPEMD160_URI)) {
				md = MessageDigest.getInstance("RIPEMD-160");
			} else {
				md = MessageDigest.getInstance("SHA-1");
			}

			md.update(tempBytes);
			byte[] digest = md.digest();

			// Only the digest reaches the verifier, 32 bytes for SHA-256 or 20 for SHA-1 and
			// RIPEMD-160, however large the signed info is.
			verifier.update(digest);
			log
					.log(
							"class MySignatureAlgorithmImplECDSA: verify: signature update",
							FileLogger.INFO);
			tempBytes = Utils.readFromInputStream(signature);
			// createIaikSignature rewrites the signature bytes only when isSignatureLengthValid
			// accepts them for this key; otherwise they reach verify exactly as read.
			if (XmlSignatureUtils.isSignatureLengthValid(tempBytes,
					(ECPublicKey) publicKey)) {
				tempBytes = XmlSignatureUtils.createIaikSignature(tempBytes,
						(ECPublicKey) publicKey);
			}

			log.log(
					"class MySignatureAlgorithmImplECDSA: verify: before verify",
					FileLogger.INFO);
			// A mismatch returns false; malformed signature bytes make verify throw instead, which
			// ends as Algorithm.19.
			boolean verified = verifier.verify(tempBytes);
			log.log("class MySignatureAlgorithmImplECDSA: verify: after verify",
					FileLogger.INFO);
			return verified;

		} catch (Exception e) {
			log
					.log(
							"class MySignatureAlgorithmImplECDSA: verify: Exception:"
									+ e.getMessage(), FileLogger.ERROR);
			// An AlgorithmException passes on with its own code; anything else is wrapped as
			// Algorithm.19 with the cause kept.
			if (e instanceof AlgorithmException)
				throw (AlgorithmException) e;
			throw new AlgorithmException("Algorithm.19", e);
		}
	}

}
