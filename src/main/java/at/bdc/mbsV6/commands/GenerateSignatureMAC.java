/*
 * Signs an XML string with an HMAC-SHA256 XML-DSIG signature whose key is derived from a
 * passphrase, and returns the signed document as text. The constructor checks the inputs, loads
 * the configuration for the signature method and parses the string into a DOM. process() must run
 * after that: it builds the signature at the configured position, adds one SHA-256 reference over
 * the document with the configured transforms, signs, and serializes the result. The parsed
 * document, the raw string, the key text and the configuration are shared between the two steps.
 */
package at.bdc.mbsV6.commands;

import at.bdc.mbsV6.MBSEngine;
import at.bdc.mbsV6.exceptions.ErrorCodes;
import at.bdc.mbsV6.exceptions.MBSException;
import at.bdc.mbsV6.helper.FileLogger;
import at.bdc.mbsV6.helper.XmlSignatureUtils;
import at.bdc.mbsV6.pki.DigestAlgorithmImplSHA256;
import at.bdc.mbsV6.pki.hmac.SignatureAlgorithmImplHMAC_SHA256;

import iaik.ixsil.algorithms.CanonicalizationAlgorithmImplCanonicalXML;
import iaik.ixsil.algorithms.TransformImplCanonicalXML;
import iaik.ixsil.algorithms.TransformImplXPath2;
import iaik.ixsil.core.Position;
import iaik.ixsil.core.Signer;
import iaik.ixsil.core.SignerReference;
import iaik.ixsil.core.SignerSignature;
import iaik.ixsil.core.SignerSignedInfo;
import iaik.ixsil.init.IXSILConstants;
import iaik.ixsil.init.IXSILInit;
import iaik.ixsil.util.URI;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringWriter;
import java.security.Key;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;

import org.w3c.dom.Document;

public class GenerateSignatureMAC {
	private XMLDSIGConfig xmlDsigConfig;
	private FileLogger log = FileLogger.getInstance();
	private String signatureMethod;
	private Document document;
	private String xmlDoc;
	private String macKey;


	/**
	 * Inputs are checked in order (method, key, document), so the first missing one decides the
	 * message; each failure throws MBSException with MBS_REQUEST_PARAMETER_INVALID. The
	 * configuration is built before toSign is checked.
	 */
	public GenerateSignatureMAC(CharSequence xmldsigMethod, CharSequence toSign, CharSequence macKey) throws MBSException {
		log.log("class GenerateSignatureMAC: constructor", FileLogger.INFO);
		
		if (xmldsigMethod==null)
			throw new MBSException("Parameter XMLDSIGMethod not set", ErrorCodes.MBS_REQUEST_PARAMETER_INVALID);
		signatureMethod = xmldsigMethod.toString();
		
		if (macKey==null)
			throw new MBSException("Parameter MACKey not set", ErrorCodes.MBS_REQUEST_PARAMETER_INVALID);
		this.macKey = macKey.toString();
		// Only an empty key is rejected; a key of spaces passes.
		if (this.macKey.length()<=0)
			throw new MBSException("Parameter MACKey empty", ErrorCodes.MBS_REQUEST_PARAMETER_INVALID);

		log.log("class GenerateSignatureMAC: constructor before XMLDSIGConfig", FileLogger.INFO);
		xmlDsigConfig = new XMLDSIGConfig(signatureMethod, "MAC");
		log.log("class GenerateSignatureMAC: constructor after XMLDSIGConfig", FileLogger.INFO);

		log.log("class GenerateSignatureMAC: constructor before createdocument", FileLogger.INFO);
		// generate a valid XML document from the ToSign string
		if (toSign==null)
			throw new MBSException("Parameter XMLDoc not set", ErrorCodes.MBS_REQUEST_PARAMETER_INVALID);
		xmlDoc = toSign.toString();
		// The DOM is where the Signature element is inserted, while the raw string in xmlDoc is
		// kept for the explicit data used by a leading XSLT transform.
		document = XmlSignatureUtils.parseXml(xmlDoc);
		log.log("class GenerateSignatureMAC: constructor after createdocument", FileLogger.INFO);
	}
	
	public CharSequence process() throws MBSException {
		log.log("class GenerateSignatureMAC: process: start", FileLogger.INFO);
		try {
			// insertion point of the new "Signature" node: namespace
			// declarations and the ordinal number the new node
			// is to be inserted before
			int ordinal = 999999;
			String prefix = xmlDsigConfig.getNamespaceDecls();
			log.log("class GenerateSignatureMAC: process: before position", FileLogger.INFO);
			// The configured position, together with the namespace declarations and the ordinal,
			// tells the Signer where to insert the new Signature node.
			Position position = new Position(xmlDsigConfig.getPosition(), prefix, ordinal);
	
			URI uri = new URI("xmldsig", null, "mbs-xml-signature", null, null);
			
			log.log("class GenerateSignatureMAC: process: before signer", FileLogger.INFO);
			Signer signer = new Signer(document, uri, position);
	
			log.log("class GenerateSignatureMAC: process: before getSignature", FileLogger.INFO);
			SignerSignature sig = signer.getSignature();
			SignerSignedInfo sigHeader = sig.getSignerSignedInfo();
	
			log.log("class GenerateSignatureMAC: process: before canonicalization", FileLogger.INFO);
	
			// Canonical XML 1.0
			CanonicalizationAlgorithmImplCanonicalXML canalgo = new CanonicalizationAlgorithmImplCanonicalXML();
			// Canonical XML 1.0 is used to canonicalize SignedInfo before the MAC is computed.
			canalgo.setURI(new URI("http://www.w3.org/TR/2001/REC-xml-c14n-20010315"));
			sigHeader.setCanonicalizationAlgorithm(canalgo);
	
			// set signer algorithm
			SignatureAlgorithmImplHMAC_SHA256 sigalgo =	new SignatureAlgorithmImplHMAC_SHA256();
	
			// prepare key
			PBEKeySpec keySpec = new PBEKeySpec(macKey.toCharArray());
			// The passphrase characters become a PBE secret key from the IAIK provider, which is
			// then used as the HMAC key. If that provider is not available, the exception is
			// wrapped below as MBS_UNEXPECTED_ERROR.
			SecretKeyFactory factory = SecretKeyFactory.getInstance("PBE", "IAIK");
			Key signKey = factory.generateSecret(keySpec);
			sigalgo.setSignerKey(signKey);
	
			sigHeader.setSignatureAlgorithm(sigalgo);
	
			// create reference for data object
			log.log("class GenerateSignatureMAC: process: before init Digest", FileLogger.INFO);
			
			// set digest algorithm
			DigestAlgorithmImplSHA256 digalgo = new DigestAlgorithmImplSHA256();
	
			SignerReference ref = sigHeader.createReference();
			ref.setDigestAlgorithm(digalgo);
			// An empty URI makes the reference cover the whole document that holds the signature.
			ref.setURI(new URI(""));
	
			// The same ids object is handed to every transform's getStream, so the generated
			// stylesheets and XPath expressions share the values later used to build the reference
			// and signature Id attributes.
			SignatureIds ids = new SignatureIds();
			// Each added transform takes the next slot, so the transforms stay in configuration
			// order.
			int insertIdx = 0;
			
	
			XMLDSIGConfig.TransformFile[] transforms = xmlDsigConfig.getTransforms();
			log.log("class GenerateSignatureMAC: process: before transforms", FileLogger.INFO);
			if (transforms != null) {
				log.log("class GenerateSignatureMAC: process: transforms available", FileLogger.INFO);
				for (int i=0; i < transforms.length; i++) {
					log.log("class GenerateSignatureMAC: process: transforms " + i, FileLogger.INFO);
					// Types are compared exactly; a type that matches none of XSLT, XPATH2 or C14N
					// adds no transform.
					if (transforms[i].getType().equals("XSLT"))	{
						log.log("class GenerateSignatureMAC: process: XSLT transform", FileLogger.INFO);
						// parse stylesheet from config file...
						Document doc = XmlSignatureUtils.parseXml(XmlSignatureUtils.readAllText(transforms[i].getStream(document, prefix, ids)));
						// create transform with normalizing stylesheet
						NormalizingXSLTTransform nst = new NormalizingXSLTTransform();
						nst.setStyleSheet(doc.getDocumentElement(), new URI("http://base"));
						ref.insertTransformAt(nst, insertIdx++);

						// Only when the first transform is XSLT does the reference digest the
						// input's UTF-8 bytes as a stream instead of the DOM. For example, with
						// the order XPATH2 then XSLT, no explicit data is set.
						if (i==0) {
							// data from the document
							byte[] content = xmlDoc.getBytes("UTF-8");
							// FALSE: content is not treated as an XML document
							ref.setExplicitData(new ByteArrayInputStream(content), false);
						}
	
						log.log("class GenerateSignatureMAC: process: after add transform", FileLogger.INFO);
						}
					
					if (transforms[i].getType().equals("XPATH2"))	{
						log.log("class GenerateSignatureMAC: process: XPATH2 transform", FileLogger.INFO);
						// read XPath expression from config file...
						String xpath = XmlSignatureUtils.readAllText(transforms[i].getStream(document, prefix, ids));
						log.log("class GenerateSignatureMAC: process: before add transform", FileLogger.INFO);
						TransformImplXPath2 transformXPath2 = new TransformImplXPath2();
						// The separated namespace declarations let the prefixes used in the XPath
						// expression resolve.
						transformXPath2.addXPathFilter(xpath, 0, this.xmlDsigConfig.getNamespaceSeparated());
						ref.insertTransformAt(transformXPath2, insertIdx++);
						
						log.log("class GenerateSignatureMAC: process: after add transform", FileLogger.INFO);
						}
					
					if (transforms[i].getType().equals("C14N"))	{
						log.log("class GenerateSignatureMAC: process: C14N transform", FileLogger.INFO);
						ref.insertTransformAt(new TransformImplCanonicalXML(), insertIdx++);
						log.log("class GenerateSignatureMAC: process: after add transform", FileLogger.INFO);
						}
				}	
			}
			

			// assign ID to this reference
			ref.setId(signatureMethod + "-" + ids.uniqueId + "-" + ids.sequence + "_ref");
			sigHeader.addReference(ref);
			sig.setId(signatureMethod + "-" + ids.uniqueId);
			// The transforms are released only after all their streams have been read into the
			// reference.
			for (int i=0; i<transforms.length; i++) {
				transforms[i].release();			
			}
			
			log.log("class GenerateSignatureMAC: process: before sign", FileLogger.INFO);
			// Debug logging
			ByteArrayOutputStream dbgos = null;
			// IXSIL debug output is captured into memory only in the developer version, and is
			// logged after signing.
			if (MBSEngine.isDeveloperVersion()) {
				dbgos = new ByteArrayOutputStream();
				IXSILInit.setDebugLogPrintStream(new PrintStream(dbgos, true, "UTF-8"));
				IXSILInit.setPrintDebugLog(true);
			}
			// Signatur
			sig.sign();
			// Debug logging
			IXSILInit.setPrintDebugLog(false);
			if (dbgos != null)
			{
				String debug = dbgos.toString("UTF8");
				log.log("class GenerateSignatureMAC: process: debug:" + debug, FileLogger.INFO);
			}

			log.log("class GenerateSignatureMAC: process: after sign", FileLogger.INFO);

			// This local variable shadows the field and holds the signer's document, which now
			// contains the Signature.
			Document document = signer.toDocument();
			return serializeDocument(document);
		} catch (MBSException e) {
			log.log("class GenerateSignatureMAC: process: MBSException:" + e.getMessage(), FileLogger.ERROR);

			// passthru
			throw e;
		} catch (Exception e) {
			log.log("class GenerateSignatureMAC: process: Exception:" + e.getMessage(), FileLogger.ERROR);
			IXSILInit.setPrintDebugLog(false);
			throw new MBSException("Unexpected Error:" + e.getMessage(), ErrorCodes.MBS_UNEXPECTED_ERROR);
		}
	}


	/**
	 * Writes the document with an XML declaration and UTF-8 encoding, without indenting, and
	 * returns the writer's own buffer.
	 */
	private StringBuffer serializeDocument(Document doc) throws Exception {
		log.log("class GenerateSignatureMAC: serializeDocument: start", FileLogger.INFO);
		StringWriter sw = new StringWriter();
		OutputFormat outputfmt = new OutputFormat();
        outputfmt.setLineSeparator(IXSILConstants.NL_);
        outputfmt.setIndenting(false);
        // No indenting and preserved spaces keep the whitespace inside the signed nodes as it was,
        // since added whitespace would change the signed content and the digest.
        outputfmt.setPreserveSpace(true);
        outputfmt.setOmitXMLDeclaration(false);
        outputfmt.setEncoding("UTF-8");
		XMLSerializer serializer = new XMLSerializer(sw, outputfmt);
		serializer.serialize(doc);
		log.log("class GenerateSignatureMAC: serializeDocument: end", FileLogger.INFO);
		return sw.getBuffer();
	}
}
// EOF
