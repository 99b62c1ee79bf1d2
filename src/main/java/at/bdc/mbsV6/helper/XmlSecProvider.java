/*
 * Registers the IAIK and ECC security providers and initializes the IXSIL XML signature library
 * with fixed property tables, keeping one shared instance. The constructor adds the providers and
 * then runs initXmlDsig; getInstance builds that instance on its first call and on later calls
 * compares the system property IXSIL.BDC.MODUL with MODULE_TAG, running initXmlDsig again when the
 * property is absent or different. initXmlDsig writes that property before initializing and clears
 * it when anything throws, so a failed setup is retried on the next getInstance call. The property
 * is process-wide state that other code in the JVM can read or overwrite.
 */
package at.bdc.mbsV6.helper;

import iaik.ixsil.init.IXSILInit;
import iaik.security.ecc.provider.ECCProvider;
import iaik.security.provider.IAIK;

import java.net.URLEncoder;
import java.security.Security;
import java.util.Properties;

/**
 * class for singleton-initialization of XML DSig provider 
 */
public class XmlSecProvider {

  /**
   * Stays null until the first getInstance call and is never reset afterwards.
   */
  private static XmlSecProvider instance = null;
  private FileLogger log = FileLogger.getInstance();
  
  /**
   * Written to IXSIL.BDC.MODUL as a marker; getInstance treats any other value there as a sign
   * that this class's IXSIL setup is not in effect.
   */
  private static final String MODULE_TAG="MBSEngine - sign";


  /**
   * Security.addProvider appends at the end of the provider list and adds nothing if a provider of
   * the same name is already installed, so the providers must be in place before initXmlDsig runs.
   */
  protected XmlSecProvider () {
    log.log("class SecProvider: constructor",FileLogger.INFO);
    Security.addProvider(IAIK.getInstance());
    Security.addProvider (new ECCProvider());
    log.log("class SecProvider: after addProvider",FileLogger.INFO);
    initXmlDsig();
    log.log("class SecProvider: after initXMLDSIG",FileLogger.INFO);
  }

  public static XmlSecProvider getInstance(){
    String s;
    // On the first call the constructor already runs initXmlDsig, so the property check is needed
    // only on later calls.
    if (instance == null){
      instance = new XmlSecProvider();
    } else {
      // werden wir überhaupt schon ordentlich verwendet bzw. Init'd?
      s = System.getProperty("IXSIL.BDC.MODUL");
      // Example: after a failed initXmlDsig cleared the property, s is null and the library is
      // initialized again; if other code wrote its own tag, s differs and the same happens, while
      // the providers are never registered twice.
      if ((s == null) || (!s.equals(MODULE_TAG))) {
        // nein, XMLSig nicht init'd
        instance.log.log("class SecProvider: initXMLDSIG: prop missmatch: "+s+" -> reinit",FileLogger.ERROR);
        instance.initXmlDsig();
      }

    }
    return instance;
  }
  
  //a LOT of parameters for IXSILInit ...
  private void initXmlDsig() {
    // All steps share one try block, so an error at any point, such as the
    // UnsupportedEncodingException URLEncoder declares, aborts the rest of the setup.
    try {

      // get Directory for config
      String configDir = System.getProperty("user.dir").replace('\\', '/');
      // escaped as a URL path: spaces as %20, separators and the drive's colon kept
      configDir = URLEncoder.encode(configDir, "UTF-8").replace("+", "%20").replace("%2F", "/").replace("%3A", ":");
      // set our module tag
      System.setProperty("IXSIL.BDC.MODUL", MODULE_TAG);

      //properties for ixsilInit
      Properties initProperties = new Properties();
      // These settings go to IXSILInit.init together with the algorithm table and the key manager
      // table built below.
      initProperties.setProperty("IXSILException.ISOLanguageCode", "en");
      initProperties.setProperty("IXSILException.ISOCountryCode", "US");
      initProperties.setProperty("location.initProperties", "file:/c:/");
      initProperties.setProperty("location.algorithmsProperties", "algorithms.properties");
      initProperties.setProperty("location.keyManagerProperties", "keyManager.properties");
      initProperties.setProperty("AlgorithmFactory.ImplementingClass",
        "iaik.ixsil.algorithms.AlgorithmFactoryDefaultImpl");
      initProperties.setProperty("VerifierKeyManager.ImplementingClass",
        "iaik.ixsil.keyinfo.KeyManagerImpl");
      initProperties.setProperty("namespacePrefix.XMLSignature", "dsig:");
      initProperties.setProperty("namespacePrefix.XMLSchemaInstance", "xsi:");
      initProperties.setProperty("DOMUtils.ImplementingClass",
        "iaik.ixsil.util.DOMUtilsImpl");
      initProperties.setProperty("DOMUtils.ErrorHandler.reportWarnings", "true");
      initProperties.setProperty("DOMUtils.ErrorHandler.reportErrors", "true");
      initProperties.setProperty("DOMUtils.ErrorHandler.reportFatalErrors", "true");
      initProperties.setProperty("DOMUtils.SignatureSchema",
                      "file:///"+configDir+"/config/schemas/inline_signature.xsd");
      initProperties.setProperty("XPathUtils.ImplementingClass",
        "iaik.ixsil.util.XPathUtilsImpl");
      initProperties.setProperty("CanonicalXMLSerializer.CanonicalXMLImplementingClass",
        "iaik.ixsil.util.CanonicalXMLSerializerImpl");
      initProperties.setProperty("CanonicalXMLSerializer.ExclusiveCanonicalXMLImplementingClass",
        "iaik.ixsil.util.CanonicalXMLSerializerImpl");

      //properties for algorithmfactory
      Properties algorithmProperties = new Properties();
      // Each key is a kind prefix (Canonicalization, Signature, Digest or Transform), a dot and
      // the algorithm URI; each value is the class that implements it.
      algorithmProperties.setProperty(
        "Canonicalization.http://www.w3.org/TR/2001/REC-xml-c14n-20010315",
        "iaik.ixsil.algorithms.CanonicalizationAlgorithmImplCanonicalXML");
      algorithmProperties.setProperty(
        "Canonicalization.http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments",
        "iaik.ixsil.algorithms.CanonicalizationAlgorithmImplCanonicalXMLWithComments");
      algorithmProperties.setProperty("Canonicalization.http://www.w3.org/2001/10/xml-exc-c14n#",
        "iaik.ixsil.algorithms.CanonicalizationAlgorithmImplExclusiveCanonicalXML");
      algorithmProperties.setProperty(
        "Canonicalization.http://www.w3.org/2001/10/xml-exc-c14n#WithComments",
        "iaik.ixsil.algorithms.CanonicalizationAlgorithmImplExclusiveCanonicalXMLWithComments");
      algorithmProperties.setProperty("Signature.http://www.w3.org/2000/09/xmldsig#rsa-sha1",
        "iaik.ixsil.algorithms.SignatureAlgorithmImplRSA");
      algorithmProperties.setProperty("Signature.http://www.w3.org/2000/09/xmldsig#dsa-sha1",
        "iaik.ixsil.algorithms.SignatureAlgorithmImplDSA");
      algorithmProperties.setProperty("Signature.http://www.w3.org/2000/09/xmldsig#hmac-sha1",
        "iaik.ixsil.algorithms.SignatureAlgorithmImplHMAC");
      algorithmProperties.setProperty("Digest.http://www.w3.org/2000/09/xmldsig#sha1",
        "iaik.ixsil.algorithms.DigestAlgorithmImplSHA1");
      // The same canonicalization URIs appear again under the Transform prefix and map to their
      // own Transform classes.
      algorithmProperties.setProperty("Transform.http://www.w3.org/TR/2001/REC-xml-c14n-20010315",
        "iaik.ixsil.algorithms.TransformImplCanonicalXML");
      algorithmProperties.setProperty(
        "Transform.http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments",
        "iaik.ixsil.algorithms.TransformImplCanonicalXMLWithComments");
      algorithmProperties.setProperty("Transform.http://www.w3.org/2001/10/xml-exc-c14n#",
        "iaik.ixsil.algorithms.TransformImplExclusiveCanonicalXML");
      algorithmProperties.setProperty(
        "Transform.http://www.w3.org/2001/10/xml-exc-c14n#WithComments",
        "iaik.ixsil.algorithms.TransformImplExclusiveCanonicalXMLWithComments");
      algorithmProperties.setProperty("Transform.http://www.w3.org/2000/09/xmldsig#base64",
        "iaik.ixsil.algorithms.TransformImplBase64Decode");
      algorithmProperties.setProperty("Transform.http://www.w3.org/TR/1999/REC-xpath-19991116",
        "iaik.ixsil.algorithms.TransformImplXPath");
      algorithmProperties.setProperty(
        "Transform.http://www.w3.org/2000/09/xmldsig#enveloped-signature",
        "iaik.ixsil.algorithms.TransformImplEnvelopedSignature");
      algorithmProperties.setProperty("Transform.http://www.w3.org/TR/1999/REC-xslt-19991116",
        "iaik.ixsil.algorithms.TransformImplXSLT");
      algorithmProperties.setProperty("Transform.http://www.w3.org/2002/06/xmldsig-filter2",
        "iaik.ixsil.algorithms.TransformImplXPath2");

      // Each KeyInfo child element, keyed as namespace URI, colon and local name, maps to a key
      // provider class; the Subelement keys name the same three elements with numbered entries.
      Properties keyManagerProperties = new Properties();
      keyManagerProperties.setProperty("http://www.w3.org/2000/09/xmldsig#:X509Data",
        "iaik.ixsil.keyinfo.x509.KeyProviderImplX509Data");
      keyManagerProperties.setProperty("http://www.w3.org/2000/09/xmldsig#:KeyValue",
        "iaik.ixsil.keyinfo.KeyProviderImplKeyValue");
      keyManagerProperties.setProperty("http://www.w3.org/2000/09/xmldsig#:RetrievalMethod",
        "iaik.ixsil.keyinfo.retrieval.KeyProviderImplRetrievalMethod");
      keyManagerProperties.setProperty("Subelement.01", "http://www.w3.org/2000/09/xmldsig#:KeyValue");
      keyManagerProperties.setProperty("Subelement.02", "http://www.w3.org/2000/09/xmldsig#:X509Data");
      keyManagerProperties.setProperty("Subelement.03", "http://www.w3.org/2000/09/xmldsig#:RetrievalMethod");      
  
      keyManagerProperties.setProperty("KeyProviderImplX509Data.X509TrustManagerDefaultImplementingClass",
          "iaik.ixsil.keyinfo.x509.X509TrustManagerDummyImpl");
        
      //initialize IXSIL
      IXSILInit.init ( initProperties, algorithmProperties, keyManagerProperties );
      // cutomizing of some classes
      IXSILInit.setAlgorithmProperty("Signature.http://www.w3.org/2000/09/xmldsig#rsa-sha1", 
        "MySignatureAlgorithmImplRSA");
      // The SHA-1 digest is set to the same class the algorithm table already names, so of the two
      // overrides only the RSA signature entry actually changes.
      IXSILInit.setAlgorithmProperty("Digest.http://www.w3.org/2000/09/xmldsig#sha1", "iaik.ixsil.algorithms.DigestAlgorithmImplSHA1");
      IXSILInit.setPrintDebugLog ( false );      
    }
    catch (Exception ex) {
      // The exception is logged and not rethrown, so the constructor and getInstance still return
      // normally when IXSIL setup failed.
      log.log("class SecProvider: initXMLDSIG: Exception:"+ex.getMessage(),FileLogger.ERROR);
      // not initialized: the next getInstance tries again
      System.clearProperty("IXSIL.BDC.MODUL");
    }
    
  }
}
