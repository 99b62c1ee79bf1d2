/*
 * Checks an HTML string before it is shown. It first validates the whole text against an XHTML
 * schema with a validating SAX parser, then takes the text of a style block and has CssVerifier
 * check it. The schema source name used for the parse is one that XhtmlEntityResolver maps to
 * in-memory text. Any failure leaves validate as an MBSException with MBS_VIEWER_DATA_INVALID.
 */
package at.bdc.mbsV6.css;

import at.bdc.mbsV6.exceptions.ErrorCodes;
import at.bdc.mbsV6.exceptions.MBSException;
import at.bdc.mbsV6.helper.FileLogger;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.xerces.jaxp.SAXParserFactoryImpl;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class SecureHtmlProcessor {

	private static final String XHTML_SCHEMA_PATH = "/config/schemas/xhtml.xsd";

	private FileLogger logger = FileLogger.getInstance();
	private String html = null;
	
	public SecureHtmlProcessor(String html) {
		this.html = html;
	}
	/**
	 * A failed CSS check is rethrown unchanged, while parser, index and other exceptions are
	 * wrapped with the same error code.
	 */
	public void validate() throws MBSException {
	    try {
	    	logger.log("class SecureHTMLProcessor: validate: text/html - getDocument", FileLogger.INFO);
			logger.log("class SecureHTMLProcessor: validate: after getDocument", FileLogger.INFO);

			validateXhtmlSchema(html);
			logger.log("class SecureHTMLProcessor: validate: after schemaValidateXHTML_SL12", FileLogger.INFO);
			int first = html.indexOf("<style");
			int second = html.indexOf(":style");
			// If both "<style" and ":style" occur, the ":style" position wins. start is the '>'
			// that closes that opening tag and end is the next "</style>" after it; with no end
			// tag, substring gets -1 and throws, and the generic catch reports invalid data. For
			// example <style type="text/css">p{}</style> yields "p{}".
			if (first >= 0 || second >= 0) {
				int start = 0;
				if (first >= 0) {
					start = html.indexOf(">", first);
				}
				if (second >= 0) {
					start = html.indexOf(">", second);
				}
				int end = html.indexOf("</style>", start);
				String cssContent = html.substring(start + 1, end).trim();
				
				// Blank style blocks are skipped; only non-empty CSS goes to CssVerifier.
				if (cssContent != null && cssContent.length() > 0) {
					logger.log("class SecureHTMLProcessor: validate: stylesheet available", FileLogger.INFO);
					CssVerifier cssVerifier = new CssVerifier(cssContent);
					if (!cssVerifier.check()) {
						logger.log("class SecureHTMLProcessor: validate: stylesheet invalid:" + cssContent, FileLogger.ERROR);
						throw new MBSException("an error occured during html content validation, stylesheet invalid", ErrorCodes.MBS_VIEWER_DATA_INVALID);
					}
				}
			}

	    }
	    catch (MBSException ve)
	    {
	    	logger.log("class SecureHTMLProcessor: validate: ValidationException:" + ve.getMessage(), FileLogger.ERROR);
	    	throw ve;
	    }
	    catch (Exception e)
	    {
	    	logger.log("class SecureHTMLProcessor: validate: Exception:" + e.getMessage(), FileLogger.ERROR);
        	throw new MBSException("an error occured during html content validation, Exception:" + e.getMessage(), ErrorCodes.MBS_VIEWER_DATA_INVALID);
	    }
	}

	/**
	 * Namespace-aware, validating parse against W3C XML Schema, where the schema source name
	 * contains slxhtml-main for XhtmlEntityResolver to match. Validation problems go to
	 * XhtmlErrorHandler, so parse throws only if that handler or the parser itself does.
	 */
	private void validateXhtmlSchema(String content) throws Exception {
		InputSource is = new InputSource(new StringReader(content));
		SAXParserFactory spf = SAXParserFactoryImpl.newInstance();
		spf.setNamespaceAware(true);
		spf.setValidating(true);
		// external general entities in the content are never expanded
		spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		SAXParser parser = spf.newSAXParser();
		parser.setProperty("http://java.sun.com/xml/jaxp/properties/schemaLanguage", "http://www.w3.org/2001/XMLSchema");
		parser.setProperty("http://java.sun.com/xml/jaxp/properties/schemaSource", "./slxhtml-main.xsd");
		XMLReader reader = parser.getXMLReader();
		XhtmlErrorHandler errorHandler = new XhtmlErrorHandler();
		reader.setErrorHandler(errorHandler);
		XhtmlEntityResolver resolver = new XhtmlEntityResolver();
		reader.setEntityResolver(resolver);
		reader.parse(is);

	}

}
