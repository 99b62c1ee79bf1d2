/*
 * Builds and checks an XML Signature element held in a DOM tree, and serves as both the signer and
 * the verifier view through one class. The constructor either creates an empty SignedInfo child
 * for signing or parses the existing SignedInfo, SignatureValue and Object children for verifying.
 * For signing, callers fill the SignedInfo, may set key info and attach objects, and then call
 * sign. sign digests each reference, canonicalizes a copy of SignedInfo, signs it and inserts a
 * base64 SignatureValue. verify takes the same path, checking each reference digest and then the
 * signature value, using a key from a verifier key manager. Id attributes of the signature,
 * KeyInfo and attached objects are kept in step with the owner document's ID registry.
 */
package iaik.ixsil.core;

import iaik.ixsil.algorithms.CanonicalizationAlgorithm;
import iaik.ixsil.algorithms.SignatureAlgorithm;
import iaik.ixsil.algorithms.Transform;
import iaik.ixsil.exceptions.DOMUtilsException;
import iaik.ixsil.exceptions.IXSILRuntimeException;
import iaik.ixsil.exceptions.SignatureException;
import iaik.ixsil.init.IXSILConstants;
import iaik.ixsil.init.IXSILInit;
import iaik.ixsil.keyinfo.SignerKeyManager;
import iaik.ixsil.keyinfo.VerifierKeyManager;
import iaik.ixsil.util.DOMUtils;
import iaik.ixsil.util.Utils;
import iaik.ixsil.util.XPathUtilsInterface;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.xerces.dom.DocumentImpl;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Holds direct references to its child elements, so later edits can replace or remove them without
 * searching the tree again.
 */
class Signature implements SignerSignature, VerifierSignature {

  /**
   * Namespace URI used both to look up and to create the SignedInfo, SignatureValue, KeyInfo and
   * Object children.
   */
  private static final String XMLSIGNATURE_NS = "http://www.w3.org/2000/09/xmldsig#";
  /**
   * Init property key whose value is the class name of the VerifierKeyManager that getKeyManager
   * and verify load by reflection.
   */
  private static final String VERIFIER_KEYMANAGER_PROPERTY = "VerifierKeyManager.ImplementingClass";
  /**
   * Init property key whose value is prepended directly to local names when elements are created,
   * so a value of ds: yields ds:SignedInfo.
   */
  private static final String NAMESPACEPREFIX_XMLSIGNATURE_PROPERTY = "namespacePrefix.XMLSignature";
  // Selects all nodes, attributes and namespace nodes below the context node
  private static final String XPATH_EXPR_STANDARD_NODESET = "(.//. | .//@* | .//namespace::*)";

  /**
   * The Signature element itself; every child is inserted under it or looked up from it, and its
   * owner document holds the ID registry used throughout.
   */
  protected Element signatureDOMElem_;
  /**
   * SignatureValue child; null while signing until sign runs, and required to exist when
   * verifying.
   */
  protected Element signatureValueDOMElem_;
  /**
   * KeyInfo child, set only by setKeyManager(SignerKeyManager); null when there is none.
   */
  protected Element keyInfoDOMElem_;
  /**
   * Id attribute node read by getId, so it must be refreshed whenever the attribute changes, as
   * setId does.
   */
  protected Attr idAttr_;
  protected SignedInfo signedInfo_;
  /**
   * Either supplied through setKeyManager(VerifierKeyManager) or built lazily from the KeyInfo
   * child by getKeyManager or verify.
   */
  protected VerifierKeyManager verifierKeyManager_;
  /**
   * Object wrappers in the order they were added or appear in the document; null until the first
   * one exists.
   */
  protected List objects_;

  /**
   * The signing flag picks the init path; each path wraps its failures in a SignatureException.
   */
  protected Signature(
    Element DOMElem, 
    URIResolverParameters uriResolverParameters,
    boolean signing) 
    throws SignatureException { 
    
    if (signing) {
      signingInit(DOMElem, uriResolverParameters);
    } else {
      verifyingInit(DOMElem, uriResolverParameters);                    
    }
  }
 
  /**
   * Writes the new Id, moves the document ID registration from the old value to the new one, and
   * refreshes idAttr_. With a null id, the old registration is dropped and idAttr_ becomes null.
   * Registry failures are rethrown unchecked as IXSILRuntimeException.
   */
  public void setId(String id) {
    // taken before the attribute changes, so the old Id is the one unregistered
    String oldId = getId();
    DOMUtils.setAttribute(signatureDOMElem_, IXSILConstants.NAMESPACE_URI_XMLSIGNATURE_ATTR_, "", "Id", id);
    try {
      if (oldId != null) {
        DOMUtils.unregisterID(
          signatureDOMElem_.getOwnerDocument(),
          oldId);
      }
      if (id != null) {
        DOMUtils.registerID(
          signatureDOMElem_.getOwnerDocument(), 
          signatureDOMElem_, 
          id);
      }
    } catch (DOMUtilsException e) {
      throw new IXSILRuntimeException("IXSILRuntime.01", e);
    }
    // The attribute node is fetched again from the element so that getId reflects the value just
    // written.
    idAttr_ = (id == null) ? null 
      : signatureDOMElem_.getAttributeNodeNS(IXSILConstants.NAMESPACE_URI_XMLSIGNATURE_ATTR_, "Id");
  }
  
  /**
   * Null when the element has no Id attribute.
   */
  public String getId() {
    return idAttr_ == null ? null : idAttr_.getValue();
  }

  /**
   * Both getters return the same SignedInfo instance, so changes made through one view are visible
   * through the other.
   */
  public SignerSignedInfo getSignerSignedInfo() {
    return signedInfo_;
  }

  public VerifierSignedInfo getVerifierSignedInfo() {
    return signedInfo_;
  }

  /**
   * Inserts, replaces or removes the KeyInfo child, using skm.getKeyInfo(). A null manager, or one
   * that returns no KeyInfo, removes any existing KeyInfo. Any failure is wrapped as Signature.13.
   */
  public void setKeyManager(SignerKeyManager skm) 
    throws SignatureException {

    try {
      Element newKeyInfo = null;
      if (skm != null) {
        newKeyInfo = skm.getKeyInfo();
      }
      // With no KeyInfo yet, the new one goes before the first Object child so that KeyInfo
      // precedes the objects; with no Object it is appended.
      if (keyInfoDOMElem_ == null) {
        if (newKeyInfo != null) {
          if (skm.getId() != null) {
            DOMUtils.registerID(
              signatureDOMElem_.getOwnerDocument(), 
              newKeyInfo, 
              skm.getId());
          }
          Element objectDOMElem = DOMUtils.getChildElementByTagNameNS(
            signatureDOMElem_, 
            XMLSIGNATURE_NS, 
            "Object", 
            1);
          if (objectDOMElem == null) {
            signatureDOMElem_.appendChild(newKeyInfo);
          } else {
            signatureDOMElem_.insertBefore(newKeyInfo, objectDOMElem);
          }
        }
      } else {
        // DOM getAttributeNS yields an empty string for a missing attribute, so the old Id is
        // unregistered only when one is actually present.
        String oldKeyInfoId = 
          keyInfoDOMElem_.getAttributeNS(IXSILConstants.NAMESPACE_URI_XMLSIGNATURE_ATTR_, "Id");
        if (!"".equals(oldKeyInfoId)) {
          DOMUtils.unregisterID(
            signatureDOMElem_.getOwnerDocument(), 
            oldKeyInfoId);
        }
        if (newKeyInfo != null) {
          if (skm.getId() != null) {
            DOMUtils.registerID(
              signatureDOMElem_.getOwnerDocument(), 
              newKeyInfo, 
              skm.getId());
          }
          // replaceChild keeps the new KeyInfo in the same position as the old one.
          signatureDOMElem_.replaceChild(newKeyInfo, keyInfoDOMElem_);
        } else {
          signatureDOMElem_.removeChild(keyInfoDOMElem_);
        }
      }
      // Records the current child, or null after a removal, so the next call sees the actual tree
      // state.
      keyInfoDOMElem_ = newKeyInfo;
    } catch (Exception e) {
      throw new SignatureException("Signature.13", e);
    }
  }

  /**
   * A non-null manager stored here stops getKeyManager and verify from building their own from the
   * KeyInfo element.
   */
  public void setKeyManager(VerifierKeyManager vkm) {
    verifierKeyManager_ = vkm;
  }

  /**
   * Builds a manager on first use: it finds the first KeyInfo child, instantiates the configured
   * class, and hands it that element and the SignedInfo's URI resolver parameters. It returns null
   * when nothing was set and there is no KeyInfo. Reflection or configuration failures are wrapped
   * as Signature.12.
   */
  public VerifierKeyManager getKeyManager() 
    throws SignatureException {

    if (verifierKeyManager_ == null) {
      try {
        Element keyInfoDOMElem = DOMUtils.getChildElementByTagNameNS(
          signatureDOMElem_, 
          XMLSIGNATURE_NS, 
          "KeyInfo", 
          1);
        if (keyInfoDOMElem != null) {
          verifierKeyManager_ = (VerifierKeyManager) Class.
            forName(IXSILInit.getInitProperty(VERIFIER_KEYMANAGER_PROPERTY)).
              newInstance();
          verifierKeyManager_.setKeyInfo(keyInfoDOMElem);
          verifierKeyManager_.setURIResolverParameters(
            signedInfo_.uriResolverParameters_);
        }
      } catch (Exception e) {
        throw new SignatureException("Signature.12", e);
      }
    }
    return verifierKeyManager_;
  }

  /**
   * Each createObject overload rejects null, then builds an Object bound to this signature's owner
   * document but not yet in the tree; addObject must be called to attach it.
   */
  public Object createObject(String text) {
    Utils.checkArgForNull(text, "content"); 
      
    return new Object(
      signatureDOMElem_.getOwnerDocument(), 
      text);
  }  

  public Object createObject(DocumentFragment df) {
    Utils.checkArgForNull(df, "content");

    return new Object(
      signatureDOMElem_.getOwnerDocument(), 
      df);
  }  
  
  public Object createObject(Element elem) {
    Utils.checkArgForNull(elem, "content");
      
    return new Object(
      signatureDOMElem_.getOwnerDocument(), 
      elem);
  }

  /**
   * The argument must be a SignatureProperties instance; otherwise the cast throws
   * ClassCastException.
   */
  public Object createObject(SignerSignatureProperties signatureProperties) {
    Utils.checkArgForNull(signatureProperties, "signatureProperties");

    return new Object(
      signatureDOMElem_.getOwnerDocument(), 
      (SignatureProperties)signatureProperties);
  }
  
  /**
   * The argument must be a Manifest instance; otherwise the cast throws ClassCastException.
   */
  public Object createObject(SignerManifest manifest) {
    Utils.checkArgForNull(manifest, "manifest");
    
    return new Object(
      signatureDOMElem_.getOwnerDocument(), 
      (Manifest)manifest);
  }

  /**
   * Attaches an object: it registers the Ids of its contained elements and of its container,
   * records it in objects_, and appends the container. It returns null for an object already
   * added, so a repeated call leaves the tree unchanged.
   */
  public Object addObject(Object object) {
    Utils.checkArgForNull(object, "object");

    if (object.addedToSignature_) {
      return null;
    }
    object.addedToSignature_ = true;
    try {
      if (object.containedElemsWithID_ != null) {
        Iterator iter = object.containedElemsWithID_.iterator();
        while (iter.hasNext()) {
          Element idElem = (Element)iter.next();
          // The Id is read from the element at attach time, so the registry gets its current
          // value.
          String id = idElem.getAttributeNS(IXSILConstants.NAMESPACE_URI_XMLSIGNATURE_ATTR_, "Id");
          DOMUtils.registerID(
            signatureDOMElem_.getOwnerDocument(), 
            idElem, 
            id);
        }
      }
      if (object.id_ != null) {
        DOMUtils.registerID(
          signatureDOMElem_.getOwnerDocument(), 
          object.containerDOMElem_, 
          object.id_);
      }
    } catch (DOMUtilsException e) {
      throw new IXSILRuntimeException("IXSILRuntime.01", e);
    }
    if (objects_ == null) {
      objects_ = new ArrayList();
    }
    objects_.add(object);
    // Appended at the end; sign and setKeyManager insert their elements before the first Object,
    // which keeps objects last.
    signatureDOMElem_.appendChild(object.containerDOMElem_);
    return object;
  }

  /**
   * Returns a new array in list order, or null rather than an empty array when there are no
   * objects.
   */
  public Object[] getObjects() {
    Object[] retValue = null;
    
    if ((objects_ != null) && (objects_.size() != 0)) {
      retValue = new Object[objects_.size()];
      for (int i = 0; i < objects_.size(); i++) {
        retValue[i] = (Object)objects_.get(i);
      }
    }
    
    return retValue;
  }

  /**
   * Reverses addObject: it unregisters the same Ids, drops the object from the list and detaches
   * its container. It returns null for an object that is not currently attached.
   */
  public Object removeObject(Object object) {
    Utils.checkArgForNull(object, "object");
    
    if (!object.addedToSignature_) {
      return null;
    }
    object.addedToSignature_ = false;
    try {
      if (object.containedElemsWithID_ != null) {
        Iterator iter = object.containedElemsWithID_.iterator();
        while (iter.hasNext()) {
          Element idElem = (Element)iter.next();
          String id = idElem.getAttributeNS(IXSILConstants.NAMESPACE_URI_XMLSIGNATURE_ATTR_, "Id");
          DOMUtils.unregisterID(
            signatureDOMElem_.getOwnerDocument(), 
            id);
        }
      }
      if (object.id_ != null) {
        DOMUtils.unregisterID(
          signatureDOMElem_.getOwnerDocument(), 
          object.id_);
      }
    } catch (DOMUtilsException e) {
      throw new IXSILRuntimeException("IXSILRuntime.01", e);
    }
    objects_.remove(object);
    signatureDOMElem_.removeChild(object.containerDOMElem_);
    return object;
  }

  /**
   * Runs every transform of each reference, passing its full transform count, in SignedInfo order
   * and without computing digests. The first failure aborts with Signature.14 and the 1-based
   * reference number; for example, a fault in the third reference reports 3.
   */
  public void computeDigestInputs() 
    throws SignatureException {

    Reference[] references = 
      (Reference[])signedInfo_.getSignerReferences();
    for (int j = 0; j < references.length; j++) {
      try {
        if (IXSILInit.getPrintDebugLog()) {
          IXSILInit.getDebugLogPrintStream().print("---------- Compute digest input for ");
          // The 000 pattern pads the reference number to three digits, so reference 7 is logged as
          // 007.
          IXSILInit.getDebugLogPrintStream().print(new DecimalFormat("000").format(j+1));
          IXSILInit.getDebugLogPrintStream().println(". Reference in SignedInfo: Start --------");
        }
        references[j].processTransforms(
          references[j].getTransformsNumber(), 
          true);
        if (IXSILInit.getPrintDebugLog()) {
          IXSILInit.getDebugLogPrintStream().print("----------- Compute digest input for ");
          IXSILInit.getDebugLogPrintStream().print(new DecimalFormat("000").format(j+1));
          IXSILInit.getDebugLogPrintStream().println(". Reference in SignedInfo: End ---------");
        }
      } catch (Exception e) {
        java.lang.Object[] messageArgs = 
          new java.lang.Object[]{ new Integer(j+1)};
        throw new SignatureException("Signature.14", messageArgs, e);
      }
    }
  }  

  /**
   * Steps in order: distribute namespace declarations, compute each reference digest, canonicalize
   * a copy of SignedInfo, sign it, base64-encode the result and insert a SignatureValue. The
   * namespace distribution is withdrawn in finally whether signing succeeds or fails.
   */
  public void sign() 
    throws SignatureException {

    List addedDistributedNs = null;
    try {
      // The returned list records exactly what was added, and finally passes it back to withdraw
      // those declarations.
      addedDistributedNs = Transform.distributeNSDeclarations(
        signatureDOMElem_, 
        true);
        
      Reference[] references = 
        (Reference[])signedInfo_.getSignerReferences();
      for (int j = 0; j < references.length; j++) {
        try {
          if (IXSILInit.getPrintDebugLog()) {
            IXSILInit.getDebugLogPrintStream().print("---------- Compute digest value for ");
            IXSILInit.getDebugLogPrintStream().print(new DecimalFormat("000").format(j+1));
            IXSILInit.getDebugLogPrintStream().println(". Reference in SignedInfo: Start --------");
          }
          // In XML Signature each Reference's DigestValue lives inside SignedInfo, so all digests
          // must be computed before SignedInfo is canonicalized and signed.
          references[j].computeDigest();
          if (IXSILInit.getPrintDebugLog()) {
            IXSILInit.getDebugLogPrintStream().print("----------- Compute digest value for ");
            IXSILInit.getDebugLogPrintStream().print(new DecimalFormat("000").format(j+1));
            IXSILInit.getDebugLogPrintStream().println(". Reference in SignedInfo: End ---------");
          }
        } catch (Exception e) {
          // The 1-based reference number is passed so the error names the failing reference.
          java.lang.Object[] messageArgs = 
            new java.lang.Object[]{ new Integer(j+1)};
          throw new SignatureException("Signature.13", messageArgs, e);
        }
      }
      XPathUtilsInterface xpathUtils = XPathUtilsInterface.getInstance();      
      // SignedInfo is deep-imported into a fresh standalone document, so selection and
      // canonicalization see SignedInfo as the document element rather than the surrounding tree.
      Document tmpDoc = new DocumentImpl();
      tmpDoc.appendChild(
        (Element)tmpDoc.importNode(signedInfo_.signedInfoDOMElem_, true));
      // The node-set covers the whole copied SignedInfo and is the input form the canonicalization
      // algorithm takes.
      xpathUtils.setupContext(
        XPATH_EXPR_STANDARD_NODESET, 
        tmpDoc.getDocumentElement(), 
        null, 
        null);
      NodeList nodeSet = 
        xpathUtils.selectNodeSet(tmpDoc.getDocumentElement());
      CanonicalizationAlgorithm canonAlg = signedInfo_.getCanonicalizationAlgorithm();
      // A missing algorithm is reported as Signature.11 before any signing work.
      if (canonAlg == null) {
        throw new SignatureException("Signature.11");
      }
      canonAlg.setInput(nodeSet);
      Date startTime = new Date();
      InputStream is = canonAlg.canonicalize();
      Date endTime = new Date();
      // Logging consumes the stream, so its bytes are buffered and the stream is replaced with one
      // over the same bytes; otherwise the signer would read an exhausted stream.
      if (IXSILInit.getPrintDebugLog()) {
        // Duration in milliseconds padded to five digits, so 42 ms is logged as 00042.
        String duration = new DecimalFormat("00000").format(
          endTime.getTime() - startTime.getTime());
        IXSILInit.getDebugLogPrintStream().print("------------------- Canonicalized Signedinfo: Start of output ");
        IXSILInit.getDebugLogPrintStream().println("------------------");
        byte[] tmpArray = Utils.readFromInputStream(is);
        IXSILInit.getDebugLogPrintStream().println(new String(tmpArray));
        is = new ByteArrayInputStream(tmpArray);
        IXSILInit.getDebugLogPrintStream().print("---------- Canonicalized Signedinfo: End of output ");
        IXSILInit.getDebugLogPrintStream().println("(Duration = " + duration + "ms) --------");
      }
      SignatureAlgorithm signAlg = signedInfo_.getSignatureAlgorithm();
      // A missing signature algorithm is reported as Signature.06.
      if (signAlg == null) {
        throw new SignatureException("Signature.06");
      }
      signAlg.setInput(is);
      startTime = new Date();
      is = signAlg.sign();
      endTime = new Date();
      if (IXSILInit.getPrintDebugLog()) {
        String duration = new DecimalFormat("00000").format(
          endTime.getTime() - startTime.getTime());
        IXSILInit.getDebugLogPrintStream().print("------------------------ SignatureValue: Start of output ");
        IXSILInit.getDebugLogPrintStream().println("-----------------------");
        // The same buffering keeps the signature bytes available for the base64 step below.
        byte[] tmpArray = Utils.readFromInputStream(is);
        IXSILInit.getDebugLogPrintStream().println(Utils.byteArrayToString(tmpArray));
        is = new ByteArrayInputStream(tmpArray);
        IXSILInit.getDebugLogPrintStream().print("-------------- SignatureValue: End of output ");
        IXSILInit.getDebugLogPrintStream().println("(Duration = " + duration + "ms) --------------");
      }
      // The raw signature bytes are read in full and base64-encoded; the result is ASCII, so the
      // default-charset String conversion below keeps it intact.
      byte[] sigValue = Utils.base64Encode(Utils.readFromInputStream(is));
      // Removing the previous SignatureValue makes re-signing replace the value instead of adding
      // a second one.
      if (signatureValueDOMElem_ != null) {
        signatureDOMElem_.removeChild(signatureValueDOMElem_);
      }
      signatureValueDOMElem_ = 
        signatureDOMElem_.getOwnerDocument().createElementNS(
          XMLSIGNATURE_NS, 
          IXSILInit.getInitProperty(NAMESPACEPREFIX_XMLSIGNATURE_PROPERTY) + 
          "SignatureValue");
      Text sigValText = signatureDOMElem_.getOwnerDocument().createTextNode(
        new String(sigValue));
      signatureValueDOMElem_.appendChild(sigValText);
      // The value goes before KeyInfo if present, otherwise before the first Object, otherwise at
      // the end; for example, children SignedInfo, Object become SignedInfo, SignatureValue,
      // Object.
      Element referenceDOMElem = DOMUtils.getChildElementByTagNameNS(
        signatureDOMElem_, 
        XMLSIGNATURE_NS, 
        "KeyInfo", 
        1);
      if (referenceDOMElem == null) {
        referenceDOMElem = DOMUtils.getChildElementByTagNameNS(
          signatureDOMElem_, 
          XMLSIGNATURE_NS, 
          "Object", 
          1);
      }
      if (referenceDOMElem == null) {
        signatureDOMElem_.appendChild(signatureValueDOMElem_);        
      } else {
        signatureDOMElem_.insertBefore(signatureValueDOMElem_, referenceDOMElem);
      }
      if (IXSILInit.getPrintDebugLog()) {
        IXSILInit.getDebugLogPrintStream().print("\n---------------------" +
          "-------------------");
        IXSILInit.getDebugLogPrintStream().println("----------" 
          + "------------------------------");
        IXSILInit.getDebugLogPrintStream().println("Signature has been created" +
          " successfully!");
        IXSILInit.getDebugLogPrintStream().print("------------------------"
          + "----------------" );
        IXSILInit.getDebugLogPrintStream().println("------------" +
          "----------------------------\n");
      }
    } catch (Exception e) {
      // SignatureExceptions raised above pass through unchanged, which keeps codes such as 06, 11
      // and 13; anything else is wrapped as Signature.07.
      if (e instanceof SignatureException) {
        throw (SignatureException)e;
      }
      throw new SignatureException("Signature.07", e);
    } finally {
      Transform.withdrawDistributedNSDeclarations(
        signatureDOMElem_, 
        addedDistributedNs);
    }      
  }

  /**
   * Checks every reference digest in order and stops at the first mismatch with Signature.09 and
   * its 1-based number. It then canonicalizes a SignedInfo copy as sign does and checks the
   * decoded SignatureValue against it. It returns normally only when everything matches; every
   * failure is an exception.
   */
  public void verify() 
    throws SignatureException {

    List addedDistributedNs = null;
    try {
      addedDistributedNs = Transform.distributeNSDeclarations(
        signatureDOMElem_, 
        true);
        
      Reference[] references = 
        (Reference[])signedInfo_.getSignerReferences();
      for (int j = 0; j < references.length; j++) {
        if (IXSILInit.getPrintDebugLog()) {
          IXSILInit.getDebugLogPrintStream().print("------------------- Verify " + 
            new DecimalFormat("000").format(j+1));
          IXSILInit.getDebugLogPrintStream().println(". Reference in SignedInfo: Start -----------------");
        }
        // A digest mismatch comes back as false rather than as an exception, and is turned into
        // Signature.09 below.
        boolean valid = references[j].verifyDigest();
        if (IXSILInit.getPrintDebugLog()) {
          IXSILInit.getDebugLogPrintStream().print("-------------------- Verify " + 
            new DecimalFormat("000").format(j+1));
          IXSILInit.getDebugLogPrintStream().println(". Reference in SignedInfo: End ------------------");
        }
        if (! valid) {
          java.lang.Object[] messageArgs = 
            new java.lang.Object[]{ new Integer(j+1)};
          throw new SignatureException("Signature.09", messageArgs);
        }
      }
      XPathUtilsInterface xpathUtils = XPathUtilsInterface.getInstance();      
      Document tmpDoc = new DocumentImpl();
      tmpDoc.appendChild(
        (Element)tmpDoc.importNode(signedInfo_.signedInfoDOMElem_, true));
      xpathUtils.setupContext(
        XPATH_EXPR_STANDARD_NODESET, 
        tmpDoc.getDocumentElement(), 
        null, 
        null);
      NodeList nodeSet = xpathUtils.selectNodeSet(tmpDoc.getDocumentElement());
      CanonicalizationAlgorithm canonAlg = signedInfo_.getCanonicalizationAlgorithm();
      canonAlg.setInput(nodeSet);
      Date startTime = new Date();
      InputStream is = canonAlg.canonicalize();
      Date endTime = new Date();
      if (IXSILInit.getPrintDebugLog()) {
        String duration = new DecimalFormat("00000").format(
          endTime.getTime() - startTime.getTime());
        IXSILInit.getDebugLogPrintStream().print("------------------- Canonicalized Signedinfo: Start of output ");
        IXSILInit.getDebugLogPrintStream().println("------------------");
        byte[] tmpArray = Utils.readFromInputStream(is);
        IXSILInit.getDebugLogPrintStream().println(new String(tmpArray));
        is = new ByteArrayInputStream(tmpArray);
        IXSILInit.getDebugLogPrintStream().print("---------- Canonicalized Signedinfo: End of output ");
        IXSILInit.getDebugLogPrintStream().println("(Duration = " + duration + "ms) --------");
      }
      // The value is taken from the first child of SignatureValue, so that child must be a text
      // node holding the whole base64 value.
      byte[] sigValue = Utils.base64Decode(
        signatureValueDOMElem_.getFirstChild().getNodeValue().getBytes()); 
      SignatureAlgorithm sigAlg = signedInfo_.getSignatureAlgorithm();
      // A key is sought only when the algorithm reports none set. A manager from setKeyManager is
      // used first; otherwise one is built from the first KeyInfo child, as in getKeyManager, and
      // a missing KeyInfo gives Signature.05.
      if (sigAlg.verifierKeyUnknown()) {
        if (verifierKeyManager_ == null) {
          Element keyInfoDOMElem = 
            DOMUtils.getChildElementByTagNameNS(
              signatureDOMElem_, 
              XMLSIGNATURE_NS, 
              "KeyInfo", 
              1);
          if (keyInfoDOMElem == null) {
            throw new SignatureException("Signature.05");
          } else {
            verifierKeyManager_ = (VerifierKeyManager) Class.
              forName(IXSILInit.getInitProperty(VERIFIER_KEYMANAGER_PROPERTY)).
                newInstance();
            verifierKeyManager_.setKeyInfo(keyInfoDOMElem);
            verifierKeyManager_.setURIResolverParameters(
              signedInfo_.uriResolverParameters_);
          }
        }
        sigAlg.setVerifierKey(verifierKeyManager_.getVerifierKey());
      }
      // The canonical SignedInfo bytes are the signed data; the decoded value is passed separately
      // to verify.
      sigAlg.setInput(is);
      startTime = new Date();
      boolean verified = 
        sigAlg.verify(new ByteArrayInputStream(sigValue));
      endTime = new Date();
      // A false result becomes Signature.10; the success summary is logged only when verification
      // passes.
      if (! verified) {
        throw new SignatureException("Signature.10");
      } else if (IXSILInit.getPrintDebugLog()) {
        String duration = new DecimalFormat("00000").format(
          endTime.getTime() - startTime.getTime());
        IXSILInit.getDebugLogPrintStream().print("\n---------------------" +
          "-------------------");
        IXSILInit.getDebugLogPrintStream().println("----------" 
          + "------------------------------");
        IXSILInit.getDebugLogPrintStream().println("Signature has been " +
          "verified successfully! (Duration = " + duration + "ms) ");
        IXSILInit.getDebugLogPrintStream().print("------------------------"
          + "----------------" );
        IXSILInit.getDebugLogPrintStream().println("------------" +
          "----------------------------\n");
      }
    } catch (Exception e) {
      // SignatureExceptions raised above keep their own codes; other failures are wrapped as
      // Signature.08.
      if (e instanceof SignatureException) {
        throw (SignatureException)e;
      }
      throw new SignatureException("Signature.08", e);
    } finally {
      Transform.withdrawDistributedNSDeclarations(
        signatureDOMElem_, 
        addedDistributedNs);
    }      
  }

  /**
   * Appends a new empty SignedInfo to the given element and wraps it in a signing-mode SignedInfo,
   * with no Id, SignatureValue or objects yet. The element's existing children are not examined.
   * Any failure is wrapped as Signature.04.
   */
  protected void signingInit(
    Element DOMElem,
    URIResolverParameters uriResolverParameters) 
    throws SignatureException {

    try {
      signatureDOMElem_ = DOMElem;
      idAttr_ = null;
      Element signedInfoDOMElem = 
        signatureDOMElem_.getOwnerDocument().createElementNS(
          XMLSIGNATURE_NS,
          IXSILInit.getInitProperty(NAMESPACEPREFIX_XMLSIGNATURE_PROPERTY) + 
          "SignedInfo");
      signatureDOMElem_.appendChild(signedInfoDOMElem);
      signedInfo_ = new SignedInfo(
        signedInfoDOMElem, 
        uriResolverParameters, 
        true);
      signatureValueDOMElem_ = null;
      objects_ = null;
    } catch (Exception e) {
      throw new SignatureException("Signature.04", e);
    }
  }

  /**
   * Reads the Id attribute and requires a first SignedInfo child (Signature.01) and a first
   * SignatureValue child (Signature.02). It then collects every Object child; other failures are
   * wrapped as Signature.03.
   */
  protected void verifyingInit(
    Element DOMElem,
    URIResolverParameters uriResolverParameters) 
    throws SignatureException {

    try {
      signatureDOMElem_ = DOMElem;
      idAttr_ = signatureDOMElem_.getAttributeNodeNS(
        IXSILConstants.NAMESPACE_URI_XMLSIGNATURE_ATTR_,
        "Id");
      Element signedInfoDOMElem = DOMUtils.getChildElementByTagNameNS(
        signatureDOMElem_,
        XMLSIGNATURE_NS,
        "SignedInfo",
        1);
      if (signedInfoDOMElem == null) {
        throw new SignatureException("Signature.01");
      }
      signedInfo_ = new SignedInfo(
        signedInfoDOMElem,
        uriResolverParameters,
        false);
      signatureValueDOMElem_ = DOMUtils.getChildElementByTagNameNS(
        signatureDOMElem_,
        XMLSIGNATURE_NS,
        "SignatureValue",
        1);
      if (signatureValueDOMElem_ == null) {
        throw new SignatureException("Signature.02");
      }
      // The occurrence index is 1-based and grows until the lookup returns null; with two Objects,
      // the calls use 1, 2 and 3, and the third ends the loop. objects_ stays null when there are
      // none.
      int occur = 1;
      Element objectDOMElem = null;
      do {
        objectDOMElem = DOMUtils.getChildElementByTagNameNS(
          signatureDOMElem_,
          XMLSIGNATURE_NS,
          "Object",
          occur);
        if (objectDOMElem != null) {
          if (objects_ == null) {
            objects_ = new ArrayList();
          }
          objects_.add(
            new Object(
              objectDOMElem, 
              signatureDOMElem_.getOwnerDocument()));
        }
        occur++;
      } while (objectDOMElem != null);
    } catch (Exception e) {
      if (e instanceof SignatureException) {
        throw (SignatureException)e;
      }
      throw new SignatureException("Signature.03", e);
    }
  }

  public Element getSignatureDOMElement() {
    return signatureValueDOMElem_;
  }
  
  /**
   * Returns the Signature element given to the constructor, which holds all the children managed
   * here.
   */
  public Element getSignatureElement() {
    return signatureDOMElem_;
  }
}
