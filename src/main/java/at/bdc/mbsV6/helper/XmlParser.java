/*
 * Configures a Xerces DOM parser once in the constructor, then parses XML held in a string; the
 * resulting DOM is read afterwards through the inherited DOMParser methods. Schema validation is
 * switched on or off per instance, and the constructor turns off loading of external entities.
 */
package at.bdc.mbsV6.helper;

import java.io.IOException;
import java.io.StringReader;

import org.apache.xerces.parsers.DOMParser;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Simple class for parsing XML documents via {@link DOMParser}
 * to a DOM document
 *
 */
public class XmlParser extends DOMParser {

  private boolean validating;
  private EntityResolver entityResolver;
  private String schemaLocation;
  private FileLogger log = FileLogger.getInstance();

  public XmlParser(boolean doValidate, String schemalocation) {
    log.log("class Parser: constructor",FileLogger.INFO);
    validating = doValidate;
    this.schemaLocation = schemalocation;
    try {
      // When a location is given, it is the schema used for elements that have no namespace.
      if (schemaLocation != null) {
          setProperty("http://apache.org/xml/properties/schema/external-noNamespaceSchemaLocation", schemaLocation);
      }

      setFeature("http://xml.org/sax/features/validation", doValidate);
      setFeature("http://apache.org/xml/features/validation/schema", doValidate);
      // Parsing goes on after a fatal error instead of stopping at the first one.
      setFeature("http://apache.org/xml/features/continue-after-fatal-error", true);
      setFeature("http://xml.org/sax/features/namespaces", true);
      setFeature("http://apache.org/xml/features/dom/create-entity-ref-nodes", false);
      setFeature("http://apache.org/xml/features/dom/include-ignorable-whitespace", true);
      // Without validation the external DTD is not loaded at all.
      if (doValidate == false)
        setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      // do not resolve external entities of the parsed documents
      setFeature("http://xml.org/sax/features/external-general-entities", false);
      setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    } catch (Exception ex) {
      // A failing setter is only logged, so the features after it keep the parser defaults and the
      // object is still returned.
      log.log("class Parser: constructor: exception:"+ex.getMessage(),FileLogger.ERROR);
    }
  }

  public void parse(String document) throws SAXException, IOException {
     log.log("class Parser: parse: start",FileLogger.INFO);
     // The text reaches the parser as characters, so an encoding declaration inside the document
     // does not decide how it is decoded.
     super.parse(new InputSource(new StringReader(document)));
     log.log("class Parser: parse: end",FileLogger.INFO);
  }

  /**
   * May be called after construction to override the namespaces feature the constructor set; it
   * applies to later parse calls.
   */
  public void setNamespaceAware (boolean awareness) throws Exception {
    setFeature ("http://xml.org/sax/features/namespaces", awareness);
  }
}
