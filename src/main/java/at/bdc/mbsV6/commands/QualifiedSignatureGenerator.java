/*
 * Builds an XML signature over the parsed input document and takes the signature value from a
 * smart card. The constructor parses the text and loads the configuration. process() opens the
 * card, reads its certificate and hash algorithm, and builds the Signer's SignedInfo with
 * canonicalization, the card's signature algorithm and a main reference carrying the configured
 * transforms. It then runs those transforms into the display text, validates it, and calls
 * signature.sign() to capture the bytes for the card. showViewer() shows that text, and
 * sign(Window) has the card sign the captured bytes, then inserts the certificate and the base64
 * value and serializes the result. sign, isSecureReader and releaseCard dereference card, which is
 * set only in process(), so process() must run first.
 */
package at.bdc.mbsV6.commands;

import at.bdc.mbsV6.css.SecureHtmlProcessor;
import at.bdc.mbsV6.css.HtmlViewer;
import at.bdc.mbsV6.MBSEngine;
import at.bdc.mbsV6.exceptions.ErrorCodes;
import at.bdc.mbsV6.exceptions.MBSException;
import at.bdc.mbsV6.helper.FileLogger;
import at.bdc.mbsV6.helper.XmlSignatureUtils;
import at.bdc.mbsV6.locale.LocaleManager;
import at.bdc.mbsV6.pki.DigestAlgorithmImplSHA256;
import at.bdc.mbsV6.pki.card.Card;
import at.bdc.mbsV6.pki.card.EcdsaSignatureAlgorithm;
import at.bdc.mbsV6.pki.card.RsaSignatureAlgorithm;

import iaik.ixsil.algorithms.CanonicalizationAlgorithmImplCanonicalXML;
import iaik.ixsil.algorithms.SignatureAlgorithm;
import iaik.ixsil.algorithms.Transform;
import iaik.ixsil.algorithms.TransformImplCanonicalXML;
import iaik.ixsil.algorithms.TransformImplXPath2;
import iaik.ixsil.core.Position;
import iaik.ixsil.core.Signer;
import iaik.ixsil.core.SignerReference;
import iaik.ixsil.core.SignerSignature;
import iaik.ixsil.core.SignerSignedInfo;
import iaik.ixsil.init.IXSILConstants;
import iaik.ixsil.init.IXSILInit;
import iaik.ixsil.keyinfo.KeyManagerImpl;
import iaik.ixsil.keyinfo.x509.KeyProviderImplX509Data;
import iaik.ixsil.keyinfo.x509.X509Data;
import iaik.ixsil.util.URI;
import iaik.ixsil.util.Utils;
import iaik.security.ecc.interfaces.ECDSAPublicKey;
import iaik.x509.X509Certificate;

import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.StringWriter;
import java.util.List;
import java.util.ResourceBundle;

import javax.xml.transform.Source;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * creates a qualified XML signature of a document using the signature card.
 **/

public class QualifiedSignatureGenerator {
    /** XMLDSIG parameter */
    private XMLDSIGConfig config;

    /**
     * Shared FileLogger instance; every step is logged at INFO so a failure can be located from
     * the log.
     */
    private FileLogger logger;

    /**
     * Raw method name; it selects the XMLDSIGConfig and is the prefix of both the signature id and
     * the main reference id.
     */
    private String xmldsigMethod;

    /** document to be signed */
    private Document xmlDocument;

    /**
     * Localized messages that replace card error texts before they are rethrown.
     */
    private ResourceBundle bundle;

    /**
     * Obtained from signer in process(); sign(Window) reuses it for its DOM element and key
     * manager.
     */
    private SignerSignature signature;

    private Signer signer;

    private Document signedDocument;

    /**
     * Raw input text, kept because the first XSLT transform reads its UTF-8 bytes as explicit
     * data.
     */
    private String xmlText;

    /**
     * Read from the card; its public key type picks ECDSA or RSA, and sign(Window) places it in
     * X509Data.
     */
    private X509Certificate certificate;

    /**
     * Output of the transform chain; it is both the text checked by checkDisplayData and the text
     * shown by showViewer.
     */
    private String signedXml;

    /**
     * Holds the bytes the signature algorithm reports after signature.sign(), and sign(Window)
     * sends them to the card.
     */
    private byte[] signedInfoBytes;

    /**
     * Stays null until process() obtains the card instance.
     */
    private Card card = null;

    /**
     * Card-reported hash algorithm, used both to build the signature algorithm and in card.sign.
     */
    private int hashAlgorithm;

    /**
   * Constructor of class QualifiedSignatureGenerator.
   *
   * @param method
   *            XMLDSIG method to be used
   * @param xmlDoc
   *            String containing document to be included in the signature
   */
    public QualifiedSignatureGenerator(CharSequence method, CharSequence xmlDoc) throws MBSException {
        logger = FileLogger.getInstance();
        logger.log("class GenerateSignatureQual: constructor", FileLogger.INFO);
        bundle = LocaleManager.getInstance().getResourceBundle();
        // The method is checked before XMLDSIGConfig is built from it; null fails with
        // MBS_REQUEST_PARAMETER_INVALID.
        if(method == null) {
            throw new MBSException("Parameter XMLDSIGMethod not set", ErrorCodes.MBS_REQUEST_PARAMETER_INVALID);
        }
        xmldsigMethod = method.toString();
        logger.log("class GenerateSignatureQual: constructor before XMLDSIGConfig", FileLogger.INFO);
        // The config supplies the namespace declarations, the signature position and the transform
        // list that process() reads.
        config = new XMLDSIGConfig(xmldsigMethod, "Qual");
        logger.log("class GenerateSignatureQual: constructor after XMLDSIGConfig", FileLogger.INFO);

        logger.log("class GenerateSignatureQual: constructor before createdocument", FileLogger.INFO);
        // Checked only after the config is built, so a failing config is reported before a missing
        // document.
        if(xmlDoc == null) {
            throw new MBSException("Parameter XMLDoc not set", ErrorCodes.MBS_REQUEST_PARAMETER_INVALID);
        }
        xmlText = xmlDoc.toString();
        // parse XML
        xmlDocument = XmlSignatureUtils.parseXml(xmlText);
        logger.log("class GenerateSignatureQual: constructor after createdocument", FileLogger.INFO);
    }

    /**
   * processes XML signature generation, supports CS XML signatures
   */
    public void process() throws MBSException {
        logger.log("class GenerateSignatureQual: process: start", FileLogger.INFO);
        // The outer handlers rethrow MBSException unchanged and wrap every other exception as
        // MBS_UNEXPECTED_ERROR; both turn the IXSIL debug log off first.
        try {
            ///////////////////////////////////////////////////////////////////////
            // read certificate from card (first)

            try {
                logger.log("class GenerateSignatureQual: before card.getInstance", FileLogger.INFO);
                // get a card instance that defines all methods of class Card
                card = Card.getInstance();

                logger.log("class GenerateSignatureQual: before card.changeToSignature", FileLogger.INFO);
                // A nonzero return means the card could not switch, and that value becomes the
                // error code.
                int retVal = card.enterSignatureMode();
                if(retVal != 0) {
                    throw new MBSException("cannot change to Application.", retVal);
                }

                logger.log("class GenerateSignatureQual: before card.readSignatureCertificate", FileLogger.INFO);
                // read signature certificate
                certificate = new X509Certificate(card.getSignatureCertificate());

                logger.log("class GenerateSignatureQual: before card.getHashAlg", FileLogger.INFO);
                // Read here and kept for sign(Window), which passes the same value to the card.
                hashAlgorithm = card.getHashAlg();
            }
            catch(MBSException e) {
                // Maps card error codes to localized messages. Masking an int with 0xffffffff
                // keeps every bit, so each test below is plain equality, and any code not listed
                // gets Signature_60.
                int errorCode = e.getErrorCode();
                String msg;
                logger.log("class GenerateSignatureQual: process: read certificate, error:"
                        + errorCode + ", msg:" + e.getMessage(), FileLogger.ERROR);

                if((errorCode & 0xffffffff) == ErrorCodes.MBS_NO_TERMINAL) {
                    msg = bundle.getString("Signature_10");
                }
                else if((errorCode & 0xffffffff) == ErrorCodes.MBS_CRYPTO_OPERATION_FAILED) {
                    msg = bundle.getString("Signature_20");
                }
                else if((errorCode & 0xffffffff) == ErrorCodes.MBS_FUNCTION_ABORTED) {
                    msg = bundle.getString("Signature_30");
                }
                else if((errorCode & 0xffffffff) == ErrorCodes.MBS_OPERATION_INVALID) {
                    msg = bundle.getString("Signature_40");
                }
                else if((errorCode & 0xffffffff) == ErrorCodes.MBS_FILE_NOT_FOUND) {
                    msg = bundle.getString("Signature_50");
                }
                else if((errorCode & 0xffffffff) == ErrorCodes.MBS_CANCELED_BY_USER) {
                    // Cancel by the user shares Signature_30 with an aborted function, and an
                    // invalid card shares Signature_20 with a failed crypto operation.
                    msg = bundle.getString("Signature_30");
                }
                else if((errorCode & 0xffffffff) == ErrorCodes.MBS_INVALID_CARD) {
                    msg = bundle.getString("Signature_20");
                }
                else {
                    msg = bundle.getString("Signature_60");
                }
                // The localized text replaces the message, but the original error code is kept.
                throw new MBSException(msg, errorCode);
            }

            ///////////////////////////////////////////////////////////////////////

            // generate XMLDSIG

            // configure XMLDSIG
            int insertPosition = 999999;
            String namespaceDecls = config.getNamespaceDecls();

            logger.log("class GenerateSignatureQual: process: before position", FileLogger.INFO);

            // Placement of the signature comes from the config position and namespace
            // declarations, plus the fixed insert index set just above.
            Position position = new Position(config.getPosition(), namespaceDecls, insertPosition);

            URI schemaResource = new URI("xmldsig", null, "mbs-xml-signature", null, null);

            logger.log("class GenerateSignatureQual: process: before signer", FileLogger.INFO);

            // The Signer wraps the parsed input document; the signature is later placed into this
            // same DOM.
            signer = new Signer(xmlDocument, schemaResource, position);
            // get a signature instance
            logger.log("class GenerateSignatureQual: process: before getSignature", FileLogger.INFO);
            signature = signer.getSignature();
            // get an implementation of SignedInfo

            SignerSignedInfo signedInfo = signature.getSignerSignedInfo();
            logger.log("class GenerateSignatureQual: process: before canonicalization", FileLogger.INFO);

            // get an implementation of CanonicalizationAlgorithm

            CanonicalizationAlgorithmImplCanonicalXML canonicalXML = new CanonicalizationAlgorithmImplCanonicalXML();

            // Names the canonicalization for SignedInfo as Canonical XML 1.0 without comments.
            canonicalXML.setURI(new URI("http://www.w3.org/TR/2001/REC-xml-c14n-20010315"));

            // set this instance as CanonicalizationAlgorithm for this signed info

            signedInfo.setCanonicalizationAlgorithm(canonicalXML);

            // The public key type decides the card algorithm: an ECDSA key uses
            // EcdsaSignatureAlgorithm, and any other key is treated as RSA. isRsa records the
            // choice for the cast after sign().
            SignatureAlgorithm algorithm = null;
            boolean isRsa = false;
            if(certificate.getPublicKey() instanceof ECDSAPublicKey) {
                algorithm = new EcdsaSignatureAlgorithm(hashAlgorithm);
            }
            else {
                algorithm = new RsaSignatureAlgorithm(hashAlgorithm);
                isRsa = true;
            }

            signedInfo.setSignatureAlgorithm(algorithm);
            logger.log("class GenerateSignatureQual: process: before X509Data", FileLogger.INFO);

            // process document with configuration from parameter
            signedDocument = signer.toDocument();

            logger.log("class GenerateSignatureQual: process: before init Digest", FileLogger.INFO);

            // One SHA-256 digest instance serves both the main reference and the stylesheet
            // reference.
            DigestAlgorithmImplSHA256 digestSha256 = new DigestAlgorithmImplSHA256();

            // create the reference to the document
            SignerReference reference = signedInfo.createReference();

            reference.setDigestAlgorithm(digestSha256);
            reference.setURI(new URI(""));

            // Shared with every transform stream and resolver. The reference and signature ids
            // built after the transforms use whatever uniqueId and sequence those calls left in
            // it.
            SignatureIds ids = new SignatureIds();
            // Index for the next inserted transform; after the loop it equals the transform count
            // passed to processTransforms.
            int transformPos = 0;
            // Stays null when no XSLT entry exists. Each XSLT entry creates a new one, and only
            // the one from the last XSLT entry is added to SignedInfo.
            SignerReference referenceStylesheet = null;

            XMLDSIGConfig.TransformFile transformsList[] = config.getTransforms();
            logger.log("class GenerateSignatureQual: process: before transforms", FileLogger.INFO);
            // With no transform list, no transform is inserted and transformPos stays 0.
            if(transformsList != null) {
                logger.log("class GenerateSignatureQual: process: transforms available", FileLogger.INFO);
                int idx;
                // Types are matched by exact string equality. An entry whose type matches none of
                // XSLT, XPATH2 or C14N adds nothing but still counts as an index.
                for(idx = 0; idx < transformsList.length; idx++) {
                    logger.log("class GenerateSignatureQual: process: transforms " + idx, FileLogger.INFO);
                    if(transformsList[idx].getType().equals("XSLT")) {
                        logger.log("class GenerateSignatureQual: process: XSLT transform", FileLogger.INFO);
                        // The wrapper stylesheet only includes the entry's path, and the include
                        // is then served by the resolver set just below.
                        Document stylesheetDoc = XmlSignatureUtils.parseXml(buildStylesheet(transformsList[idx]
                                .getPath()));

                        NormalizingXSLTTransform xsltTransform = new NormalizingXSLTTransform();

                        xsltTransform.setStyleSheet(stylesheetDoc.getDocumentElement(), new URI("http://base"));

                        logger.log("class GenerateSignatureQual: process: init Stylesheetresolver", FileLogger.INFO);
                        // The resolver hands the XSLT processor the entry's own stream in place of
                        // loading the include href.
                        xsltTransform.setURIResolver(new StyleSheetResolver(transformsList[idx], xmlDocument,
                                namespaceDecls, ids));
                        // Transforms are appended in list order, so they run in the order the
                        // config lists them.
                        reference.insertTransformAt(xsltTransform, transformPos);
                        transformPos++;
                        // only for the first transform: let the xslt process the input document
                        if(idx == 0) {
                            // Bytes come from the original text, not from the parsed DOM.
                            byte[] xmlData = xmlText.getBytes("UTF-8");
                            reference.setExplicitData(new ByteArrayInputStream(xmlData), false);
                        }

                        // add an additional reference to the stylesheet document
                        logger.log("class GenerateSignatureQual: process: create stylesheet reference", FileLogger.INFO);
                        // Creating the reference here also means the stylesheet content itself is
                        // digested and signed.
                        referenceStylesheet = signedInfo.createReference();
                        // set this URI (optional)
                        referenceStylesheet.setURI(new URI(transformsList[idx].getPath()));
                        // set a stream with the data (this data is never transformed => "false")
                        referenceStylesheet.setExplicitData(transformsList[idx].getStream(xmlDocument,
                                namespaceDecls, ids), false);
                        // This reference has no transforms, so the digest covers the stream bytes
                        // as supplied.
                        referenceStylesheet.setDigestAlgorithm(digestSha256);
                        logger.log("class GenerateSignatureQual: process: after add transform", FileLogger.INFO);
                    }
                    // The entry's stream holds the XPath filter expressions as text, read fully
                    // into one string.
                    if(transformsList[idx].getType().equals("XPATH2")) {
                        logger.log("class GenerateSignatureQual: process: XPATH2 transform", FileLogger.INFO);
                        // fetch xpath expressions
                        String xpathExpressions = XmlSignatureUtils.readAllText(transformsList[idx].getStream(
                                xmlDocument, namespaceDecls, ids));
                        logger.log("class GenerateSignatureQual: process: before add transform", FileLogger.INFO);

                        // add xpath transform
                        TransformImplXPath2 xpathTransform = new TransformImplXPath2();
                        // Namespaces for the expressions come from config.getNamespaceSeparated(),
                        // not from namespaceDecls.
                        xpathTransform.addXPathFilter(xpathExpressions, 0, config
                                .getNamespaceSeparated());

                        // Inserted at the current position, so it filters the output of any
                        // transforms added before it.
                        reference.insertTransformAt(xpathTransform, transformPos);
                        transformPos++;
                        logger.log("class GenerateSignatureQual: process: after add transform", FileLogger.INFO);
                    }
                    // A C14N entry needs no data from the config; it only canonicalizes the output
                    // of the preceding transforms.
                    if(transformsList[idx].getType().equals("C14N")) {
                        logger.log("class GenerateSignatureQual: process: C14N transform", FileLogger.INFO);
                        reference.insertTransformAt(new TransformImplCanonicalXML(), transformPos);
                        transformPos++;
                        logger.log("class GenerateSignatureQual: process: after add transform", FileLogger.INFO);
                    }
                }
            }

            ByteArrayOutputStream debugStream = null;
            // Only in the developer version is the IXSIL debug log redirected into a buffer, which
            // is logged after the transforms.
            if(MBSEngine.isDeveloperVersion()) {
                debugStream = new ByteArrayOutputStream();
                IXSILInit.setDebugLogPrintStream(new PrintStream(debugStream, true, "UTF-8"));
                IXSILInit.setPrintDebugLog(true);
            }
            logger.log("class GenerateSignatureQual: process: before Transformations 1", FileLogger.INFO);
            // Namespace declarations are distributed over signedDocument only around
            // processTransforms and are withdrawn right after, using the list returned here.
            List distributedNS = Transform.distributeNSDeclarations(signedDocument.getDocumentElement(), true);
            logger.log("class GenerateSignatureQual: process: before Transformations 2", FileLogger.INFO);
            // Runs exactly the transformPos transforms inserted above and returns the transformed
            // data as a stream.
            InputStream transformedStream = (InputStream) reference.processTransforms(transformPos, true);
            logger.log("class GenerateSignatureQual: process: before Transformations 3", FileLogger.INFO);
            Transform.withdrawDistributedNSDeclarations(signedDocument.getDocumentElement(), distributedNS);
            logger.log("class GenerateSignatureQual: process: before Transformations 4", FileLogger.INFO);
            // This text is what the user is shown and what checkDisplayData validates before
            // signing.
            signedXml = XmlSignatureUtils.readAllText(transformedStream);
            // Turned off whether or not the developer branch enabled it.
            IXSILInit.setPrintDebugLog(false);
            if(debugStream != null) {
                // The buffer was written through a UTF-8 PrintStream, so it is decoded with the
                // same charset.
                String debug = debugStream.toString("UTF8");
                logger.log("class GenerateSignatureQual: process: debug:" + debug, FileLogger.INFO);
            }

            // SignedInfo+resources were processed - add signature id to reference
            reference.setId(xmldsigMethod + "-" + ids.uniqueId + "-" + ids.sequence + "_ref");
            // add the reference to the signed info
            signedInfo.addReference(reference);
            // Added after the main reference, so SignedInfo lists the document reference first.
            if(referenceStylesheet != null) {
                signedInfo.addReference(referenceStylesheet);
            }

            // add signature id
            signature.setId(xmldsigMethod + "-" + ids.uniqueId);

            ///////////////////////////////////////////////////////////////////////

            checkDisplayData(signedXml);
            // Transform entries are released only on the normal path, after validation and before
            // sign().
            if(transformsList != null) {
                for(int idx = 0; idx < transformsList.length; idx++) {
                    transformsList[idx].release();
                }
            }

            logger.log("class GenerateSignatureQual: process: before sign", FileLogger.INFO);
            // save signature
            signature.sign();
            logger.log("class GenerateSignatureQual: process: after sign", FileLogger.INFO);

            // The cast depends on isRsa matching the class chosen above.
            if(isRsa) {
                // The bytes are stored for sign(Window); nothing is sent to the card here.
                signedInfoBytes = ((RsaSignatureAlgorithm) algorithm).getSignedInfoBytes();
            }
            else {
                signedInfoBytes = ((EcdsaSignatureAlgorithm) algorithm).getSignedInfoBytes();
            }
            logger.log("class GenerateSignatureQual: process: end", FileLogger.INFO);
        }
        catch(MBSException e) {
            logger.log("class GenerateSignatureQual: process: MBSException:" + e.getMessage(), FileLogger.ERROR);
            // Also turned off here because an exception may skip the call after the transforms.
            IXSILInit.setPrintDebugLog(false);
            throw e;
        }
        catch(Exception e) {
            logger.log("class GenerateSignatureQual: process: Exception:" + e.getMessage(), FileLogger.ERROR);
            IXSILInit.setPrintDebugLog(false);
            e.printStackTrace();
            throw new MBSException("Unexpected Error:" + e.getMessage(), ErrorCodes.MBS_UNEXPECTED_ERROR);
        }
    }

    /**
     * Calls release on card, which is null until process() has run.
     */
    public void releaseCard() {
        logger.log("class GenerateSignatureQual: process: before card.releaseInstance", FileLogger.INFO);
        card.release();
        logger.log("class GenerateSignatureQual: process: after card.releaseInstance", FileLogger.INFO);
    }

    /**
     * Shows signedXml, the transformed and validated text from process(), so the user sees what
     * the card is asked to sign.
     */
    public void showViewer(Window parent) throws MBSException {
        logger.log("class GenerateSignatureQual: showViewer: start", FileLogger.INFO);
        HtmlViewer htmlViewer = new HtmlViewer(parent);
        htmlViewer.display(signedXml);
    }

    /**
     * Delegates to the card so that callers can ask whether the reader is a secure pinpad device.
     */
    public boolean isSecureReader() {
        logger.log("class GenerateSignatureQual: isSecureReader: start", FileLogger.INFO);
        // is device a secure pinpad reader ?
        return card.isSecure();
    }

    /**
   * signs previously hashed document
   * 
   * @param parent
   *            GUI parent window
   * @return signed document
   */
    public CharSequence sign(Window parent) throws MBSException {
        logger.log("class GenerateSignatureQual: sign: start", FileLogger.INFO);
        // Filled by the card; it becomes the base64 text of the signature value.
        byte[] signatureBytes = null;

        try {
            int retVal = 0;
            try {
                // signedInfoBytes come from process(), and the card signs them with the hash
                // algorithm read there.
                signatureBytes = card.sign(parent, signedInfoBytes, hashAlgorithm);
                logger.log("class GenerateSignatureQual: sign: after sign", FileLogger.INFO);
            }
            catch(MBSException e) {
                // Only a nonzero code is turned into a localized message and rethrown.
                retVal = e.getErrorCode();
                if(retVal != 0) {
                    String msg;
                    logger.log("class GenerateSignatureQual: process: error during sign:" + retVal, FileLogger.ERROR);

                    // The first three tests mask off the low byte, so each one matches a family of
                    // codes. They run before the exact tests, so a code in one of these families
                    // never reaches the exact tests.
                    if((retVal & 0xffffff00) == ErrorCodes.MBS_PIN_TIMEOUT) {
                        msg = bundle.getString("Signature_70");
                    }
                    else if((retVal & 0xffffff00) == ErrorCodes.MBS_PIN_BLOCKED) {
                        msg = bundle.getString("Signature_80");
                    }
                    else if((retVal & 0xffffff00) == ErrorCodes.MBS_PIN_ERROR_MASK) {
                        // A count of zero uses the separate message Signature_90.
                        if((retVal & 0x0000000f) == 0x00000000) {
                            msg = bundle.getString("Signature_90");
                        }
                        else {
                            msg = bundle.getString("Signature_100")
                                    + (retVal & 0x0000000f)
                                    + bundle.getString("Signature_110");
                        }
                    }
                    else if((retVal & 0xffffffff) == ErrorCodes.MBS_INVALID_PIN) {
                        msg = bundle.getString("Signature_120");
                    }
                    else if((retVal & 0xffffffff) == ErrorCodes.MBS_FUNCTION_ABORTED) {
                        // An aborted function and a cancel by the user share Signature_130.
                        msg = bundle.getString("Signature_130");
                    }
                    else if((retVal & 0xffffffff) == ErrorCodes.MBS_CANCELED_BY_USER) {
                        msg = bundle.getString("Signature_130");
                    }
                    else if((retVal & 0xffffffff) == ErrorCodes.MBS_NO_PIN_ENTERED) {
                        msg = bundle.getString("Signature_140");
                    }
                    else if((retVal & 0xffffffff) == ErrorCodes.MBS_PIN_NOT_ACTIVATED) {
                        msg = bundle.getString("Signature_150");
                    }
                    else if((retVal & 0xffffffff) == ErrorCodes.MBS_PIN_TIMEOUT_ACOS04) {
                        msg = bundle.getString("Signature_160");
                    }
                    else {
                        // Any code not matched above gets the generic MBS_10 text, and the card's
                        // code is kept in the exception.
                        msg = bundle.getString("MBS_10");
                    }
                    throw new MBSException(msg, retVal);
                }
            }

            // Generate XMLDSIG output
            logger.log("class GenerateSignatureQual: sign: before KeyManagerImpl", FileLogger.INFO);
            // Built on signedDocument, the document that holds the Signature element.
            KeyManagerImpl keyManager = new KeyManagerImpl(signedDocument);
            X509Data x509Data = new X509Data();

            // add certificate to X509Data

            x509Data.insertHintAt(certificate, 0);

            Element signatureValueElement = signature.getSignatureDOMElement();

            // key manager can then ask a KeyProvider implementation to serialize a
            // KeyInfo object into the given element

            // use an implementation of X509Data with this document
            KeyProviderImplX509Data keyProvider = new KeyProviderImplX509Data(signedDocument);

            logger.log("class GenerateSignatureQual: sign: before insertX509Data", FileLogger.INFO);
            // insert the X509Data information into the KeyInfo element
            keyProvider.insertX509DataAt(x509Data, 0);
            // Registers the provider so the key manager can serialize X509Data into KeyInfo.
            keyManager.addKeyProvider(keyProvider);

            // add the X509Data to signature (serialize)
            signature.setKeyManager(keyManager);
            // Called again so the Signature element now includes the KeyInfo from the key manager.
            Document doc = signer.toDocument();

            // set base64 encoded signature
            logger.log("class GenerateSignatureQual: sign: before insert signature", FileLogger.INFO);
            // The text node is created by the element's own owner document so that it can be
            // appended to the element.
            Node sigValue = signatureValueElement.getOwnerDocument().createTextNode(
                    new String(Utils.base64Encode(signatureBytes)));
            signatureValueElement.appendChild(sigValue);

            logger.log("class GenerateSignatureQual: sign: before serializeDocument", FileLogger.INFO);
            // The whole document, input content and signature together, is serialized; a
            // StringBuffer is returned as the CharSequence.
            StringBuffer signedDoc = serializeDocument(doc);
            logger.log("class GenerateSignatureQual: sign: after serializeDocument", FileLogger.INFO);

            return signedDoc;
        }
        catch(MBSException e) {
            logger.log("class GenerateSignatureQual: sign: MBSException:" + e.getMessage(), FileLogger.ERROR);
            throw e;
        }
        catch(Exception e) {
            logger.log("class GenerateSignatureQual: sign: Exception:" + e.getMessage(), FileLogger.ERROR);
            e.printStackTrace();
            throw new MBSException("Unexpected Error:" + e.getMessage(), ErrorCodes.MBS_UNEXPECTED_ERROR);
        }
    }

    /**
   * serializes document
   * 
   * @param document
   *            document to be serialized
   **/
    private StringBuffer serializeDocument(Document document) throws Exception {
        // Writes the DOM to a string that the caller returns as the signed result.
        logger.log("class GenerateSignatureQual: serializeDocument: start", FileLogger.INFO);
        StringWriter writer = new StringWriter();
        OutputFormat format = new OutputFormat();
        format.setLineSeparator(IXSILConstants.NL_);
        // With indenting off and whitespace preserved, no whitespace is added to the signed
        // content, so the digests over it stay valid.
        format.setIndenting(false);
        format.setPreserveSpace(true);
        // The XML declaration is kept and names UTF-8, while the result itself is returned as
        // characters.
        format.setOmitXMLDeclaration(false);
        format.setEncoding("UTF-8");

        XMLSerializer serializer = new XMLSerializer(writer, format);

        serializer.serialize(document);
        logger.log("class GenerateSignatureQual: serializeDocument: end", FileLogger.INFO);
        return writer.getBuffer();
    }

    /**
   * builds xslt stylesheet
   *
   * @param href
   *            stylesheet to be executed
   */
    private String buildStylesheet(String href) {
        // Produces a wrapper stylesheet that only includes href, with XHTML as the default
        // namespace. Example: href a.xsl gives an xsl:stylesheet element holding xsl:include
        // href='a.xsl'.
        String stylesheet = "";
        stylesheet += "<xsl:stylesheet version='1.0' " + "xmlns='http://www.w3.org/1999/xhtml' "
                + "xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>";
        stylesheet += "<xsl:include href='" + href + "'/>";
        stylesheet += "</xsl:stylesheet>";
        return stylesheet;
    }

    /**
   * check document, e.g. for html content
   * 
   * @param displayData
   *            document to be checked
   */
    private void checkDisplayData(String displayData) throws MBSException {
        // Rejects empty text, then every character outside the allowed set, and finally runs the
        // HTML check.
        char ch;
        logger.log("class GenerateSignatureQual: checkDisplayData: start", FileLogger.INFO);

        int dataSize = displayData.length();
        // Empty text fails with MBS_VIEWER_DATA_INVALID before any character is inspected.
        if(dataSize <= 0) {
            throw new MBSException("cannot display datasize of null", ErrorCodes.MBS_VIEWER_DATA_INVALID);
        }

        logger.log("class GenerateSignatureQual: checkDisplayData: validate character-set", FileLogger.INFO);
        // Works on UTF-16 units, so a supplementary character appears as surrogates
        // (0xD800–0xDFFF), which lie outside every allowed range and are rejected.
        for(int j = 0; j < dataSize; j++) {
            ch = displayData.charAt(j);

            // The allowed set is TAB, CR, LF, 0x20–0x7F, 0xA0–0x17F and six single code points.
            // Example: é (0xE9) passes, while an en dash (8211) fails and its code point is
            // reported.
            if(ch != '\t' && ch != '\r' && ch != '\n' && // CR LF TAB
                    !(ch >= 0x20 && ch <= 0x7f) && // basic latin
                    !(ch >= 0xa0 && ch <= 0x17f) && // latin-1 supplement
                    ch != 728 && // breve
                    ch != 731 && // ogonek
                    ch != 711 && // hacek
                    ch != 733 && // double acute
                    ch != 729 && // dot above
                    ch != 8364) // Euro
            {
                // The first disallowed character stops the scan, and its code point is put in both
                // the log and the exception.
                logger.log("class GenerateSignatureQual: checkDisplayData: character validation exception, "
                        + "unicode codepoint:" + (int) ch, FileLogger.ERROR);
                throw new MBSException("invalid character, unicode codepoint:" + (int) ch,
                        ErrorCodes.MBS_VIEWER_DATA_INVALID);
            }
        }

        logger.log("class GenerateSignatureQual: checkDisplayData: before performValidation", FileLogger.INFO);
        // Runs only after the character check passes; the HTML check itself is done by
        // SecureHtmlProcessor.
        SecureHtmlProcessor secureHtmlProcessor = new SecureHtmlProcessor(displayData);
        secureHtmlProcessor.validate();
        logger.log("class GenerateSignatureQual: checkDisplayData: after performValidation", FileLogger.INFO);
    }

    /**
   * implementation of URIResolver to access xslt stylesheets
   */

    class StyleSheetResolver implements URIResolver {
        /**
         * An inner class; process() creates one for each XSLT entry.
         */
        private FileLogger logger = FileLogger.getInstance();

        /**
         * Holds the stream from the latest getSource call.
         */
        private InputStream resolvedStream;

        /**
         * The config entry whose stream is returned for every href.
         */
        private XMLDSIGConfig.TransformFile transform;

        /**
         * Passed to getStream together with the namespace declarations and ids.
         */
        private Document document;

        private String namespaceDecls;

        /**
         * The same SignatureIds object used by process(), so any values getStream sets there reach
         * the signature ids.
         */
        private SignatureIds ids;

        /**
     * constructor for class StyleSheetResolver
     *
     * @param transform
     *            xslt stylesheet to be executed
     * @param document
     *            document to be processed
     * @param namespaceDecls
     *            list of namespace declarations available for XPath expressions
     * @param ids
     *            counter for signature ids (see SignatureIds)
     */
        public StyleSheetResolver(XMLDSIGConfig.TransformFile transform, Document document, String namespaceDecls,
                SignatureIds ids) {
            // Only stores its arguments; no stream is opened until the XSLT processor resolves the
            // include.
            logger.log("class StyleSheetResolver: constructor:", FileLogger.INFO);
            this.transform = transform;
            this.document = document;
            this.namespaceDecls = namespaceDecls;
            this.ids = ids;
        }

        /**
     * load stylesheet to be executed
     *
     * @param href
     *            name of stylesheet
     * @param base
     *            not used
     * @return returns stylesheet as a Source
     */
        @Override
        public Source resolve(String href, String base) {
            // Any failure is logged and returned as null, not thrown.
            logger.log("class StyleSheetResolver: resolve: href:" + href, FileLogger.INFO);
            try {
                return getSource(href);
            }
            catch(Exception e) {
                logger.log("class StyleSheetResolver: resolve: Exception:" + e.getMessage(), FileLogger.ERROR);
                return null;
            }
        }

        /**
     * load stylesheet to be executed
     *
     * @param url
     *            name of stylesheet
     * @return stylesheet as a Source or null in case of error
     */

        protected Source getSource(String url) {
            // The url only becomes the system id; the content always comes from the entry's
            // stream.
            logger.log("class StyleSheetResolver: getSource: url:" + url, FileLogger.INFO);
            Source source = null;
            InputStream stream = null;
            try {
                // getStream is called again on every resolve, with the same document, namespace
                // declarations and ids.
                resolvedStream = transform.getStream(document, namespaceDecls, ids);
                source = new StreamSource(resolvedStream);
                // Setting the system id gives the returned source the requested href as its
                // location.
                source.setSystemId(url);
            }
            catch(Exception e) {
                // A failing stream yields null, which resolve passes on to the XSLT processor.
                logger.log("class StyleSheetResolver: getSource: Exception:" + e.getMessage(), FileLogger.ERROR);
                return null;
            }
            return source;
        }

        /**
     * finalize for class StyleSheetResolver
     */
        @Override
        protected void finalize() throws java.lang.Throwable {

        }

    }
}
