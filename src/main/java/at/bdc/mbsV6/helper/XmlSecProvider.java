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

  private static XmlSecProvider instance = null;
  private FileLogger log = FileLogger.getInstance();
  
  private static final String MODULE_TAG="MBSEngine - sign";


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
    if (instance == null){
      instance = new XmlSecProvider();
    } else {
      // werden wir überhaupt schon ordentlich verwendet bzw. Init'd?
      s = System.getProperty("IXSIL.BDC.MODUL");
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
    try {

      // get Directory for config
      String configDir = System.getProperty("user.dir").replace('\\', '/');
      // escaped as a URL path: spaces as %20, separators and the drive's colon kept
      configDir = URLEncoder.encode(configDir, "UTF-8").replace("+", "%20").replace("%2F", "/").replace("%3A", ":");
      // set our module tag
      System.setProperty("IXSIL.BDC.MODUL", MODULE_TAG);

      //properties for ixsilInit
      Properties p0 = new Properties();
      p0.setProperty("IXSILException.ISOLanguageCode", "en");
      p0.setProperty("IXSILException.ISOCountryCode", "US");
      p0.setProperty("location.initProperties", "file:/c:/");
      p0.setProperty("location.algorithmsProperties", "algorithms.properties");
      p0.setProperty("location.keyManagerProperties", "keyManager.properties");
      p0.setProperty("AlgorithmFactory.ImplementingClass",
        "iaik.ixsil.algorithms.AlgorithmFactoryDefaultImpl");
      p0.setProperty("VerifierKeyManager.ImplementingClass",
        "iaik.ixsil.keyinfo.KeyManagerImpl");
      p0.setProperty("namespacePrefix.XMLSignature", "dsig:");
      p0.setProperty("namespacePrefix.XMLSchemaInstance", "xsi:");
      p0.setProperty("DOMUtils.ImplementingClass",
        "iaik.ixsil.util.DOMUtilsImpl");
      p0.setProperty("DOMUtils.ErrorHandler.reportWarnings", "true");
      p0.setProperty("DOMUtils.ErrorHandler.reportErrors", "true");
      p0.setProperty("DOMUtils.ErrorHandler.reportFatalErrors", "true");
      p0.setProperty("DOMUtils.SignatureSchema",
                      "file:///"+configDir+"/config/schemas/inline_signature.xsd");
      p0.setProperty("XPathUtils.ImplementingClass",
        "iaik.ixsil.util.XPathUtilsImpl");
      p0.setProperty("CanonicalXMLSerializer.CanonicalXMLImplementingClass",
        "iaik.ixsil.util.CanonicalXMLSerializerImpl");
      p0.setProperty("CanonicalXMLSerializer.ExclusiveCanonicalXMLImplementingClass",
        "iaik.ixsil.util.CanonicalXMLSerializerImpl");

      //properties for algorithmfactory
      Properties p1 = new Properties();
      p1.setProperty(
        "Canonicalization.http://www.w3.org/TR/2001/REC-xml-c14n-20010315",
        "iaik.ixsil.algorithms.CanonicalizationAlgorithmImplCanonicalXML");
      p1.setProperty(
        "Canonicalization.http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments",
        "iaik.ixsil.algorithms.CanonicalizationAlgorithmImplCanonicalXMLWithComments");
      p1.setProperty("Canonicalization.http://www.w3.org/2001/10/xml-exc-c14n#",
        "iaik.ixsil.algorithms.CanonicalizationAlgorithmImplExclusiveCanonicalXML");
      p1.setProperty(
        "Canonicalization.http://www.w3.org/2001/10/xml-exc-c14n#WithComments",
        "iaik.ixsil.algorithms.CanonicalizationAlgorithmImplExclusiveCanonicalXMLWithComments");
      p1.setProperty("Signature.http://www.w3.org/2000/09/xmldsig#rsa-sha1",
        "iaik.ixsil.algorithms.SignatureAlgorithmImplRSA");
      p1.setProperty("Signature.http://www.w3.org/2000/09/xmldsig#dsa-sha1",
        "iaik.ixsil.algorithms.SignatureAlgorithmImplDSA");
      p1.setProperty("Signature.http://www.w3.org/2000/09/xmldsig#hmac-sha1",
        "iaik.ixsil.algorithms.SignatureAlgorithmImplHMAC");
      p1.setProperty("Digest.http://www.w3.org/2000/09/xmldsig#sha1",
        "iaik.ixsil.algorithms.DigestAlgorithmImplSHA1");
      p1.setProperty("Transform.http://www.w3.org/TR/2001/REC-xml-c14n-20010315",
        "iaik.ixsil.algorithms.TransformImplCanonicalXML");
      p1.setProperty(
        "Transform.http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments",
        "iaik.ixsil.algorithms.TransformImplCanonicalXMLWithComments");
      p1.setProperty("Transform.http://www.w3.org/2001/10/xml-exc-c14n#",
        "iaik.ixsil.algorithms.TransformImplExclusiveCanonicalXML");
      p1.setProperty(
        "Transform.http://www.w3.org/2001/10/xml-exc-c14n#WithComments",
        "iaik.ixsil.algorithms.TransformImplExclusiveCanonicalXMLWithComments");
      p1.setProperty("Transform.http://www.w3.org/2000/09/xmldsig#base64",
        "iaik.ixsil.algorithms.TransformImplBase64Decode");
      p1.setProperty("Transform.http://www.w3.org/TR/1999/REC-xpath-19991116",
        "iaik.ixsil.algorithms.TransformImplXPath");
      p1.setProperty(
        "Transform.http://www.w3.org/2000/09/xmldsig#enveloped-signature",
        "iaik.ixsil.algorithms.TransformImplEnvelopedSignature");
      p1.setProperty("Transform.http://www.w3.org/TR/1999/REC-xslt-19991116",
        "iaik.ixsil.algorithms.TransformImplXSLT");
      p1.setProperty("Transform.http://www.w3.org/2002/06/xmldsig-filter2",
        "iaik.ixsil.algorithms.TransformImplXPath2");

      Properties p2 = new Properties();
      p2.setProperty("http://www.w3.org/2000/09/xmldsig#:X509Data",
        "iaik.ixsil.keyinfo.x509.KeyProviderImplX509Data");
      p2.setProperty("http://www.w3.org/2000/09/xmldsig#:KeyValue",
        "iaik.ixsil.keyinfo.KeyProviderImplKeyValue");
      p2.setProperty("http://www.w3.org/2000/09/xmldsig#:RetrievalMethod",
        "iaik.ixsil.keyinfo.retrieval.KeyProviderImplRetrievalMethod");
      p2.setProperty("Subelement.01", "http://www.w3.org/2000/09/xmldsig#:KeyValue");
      p2.setProperty("Subelement.02", "http://www.w3.org/2000/09/xmldsig#:X509Data");
      p2.setProperty("Subelement.03", "http://www.w3.org/2000/09/xmldsig#:RetrievalMethod");      
  
      p2.setProperty("KeyProviderImplX509Data.X509TrustManagerDefaultImplementingClass",
          "iaik.ixsil.keyinfo.x509.X509TrustManagerDummyImpl");
        
      //initialize IXSIL
      IXSILInit.init ( p0, p1, p2 );
      // cutomizing of some classes
      IXSILInit.setAlgorithmProperty("Signature.http://www.w3.org/2000/09/xmldsig#rsa-sha1", 
        "MySignatureAlgorithmImplRSA");
      IXSILInit.setAlgorithmProperty("Digest.http://www.w3.org/2000/09/xmldsig#sha1", "iaik.ixsil.algorithms.DigestAlgorithmImplSHA1");
      IXSILInit.setPrintDebugLog ( false );      
    }
    catch (Exception ex) {
      log.log("class SecProvider: initXMLDSIG: Exception:"+ex.getMessage(),FileLogger.ERROR);
      // not initialized: the next getInstance tries again
      System.clearProperty("IXSIL.BDC.MODUL");
    }
    
  }
}
