/*
 * Reports problems found while an XHTML document is checked against its schema. Warnings are only
 * logged at INFO, while errors and fatal errors are logged at ERROR and then rethrown.
 */
package at.bdc.mbsV6.css;

import at.bdc.mbsV6.helper.FileLogger;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Error handler of the XHTML schema check: every error refuses the content, warnings are only
 * logged.
 */
class XhtmlErrorHandler implements ErrorHandler {

	private FileLogger logger = FileLogger.getInstance();

	@Override
	public void warning(SAXParseException e) {
		logger.log("class XhtmlErrorHandler: warning:" + e.getMessage(), FileLogger.INFO);
	}

	@Override
	public void error(SAXParseException e) throws SAXException {
		logger.log("class XhtmlErrorHandler: error:" + e.getMessage(), FileLogger.ERROR);
		// Rethrowing the same exception stops the parse or validation at the first error, so the
		// content is refused.
		throw e;
	}

	@Override
	public void fatalError(SAXParseException e) throws SAXException {
		logger.log("class XhtmlErrorHandler: fatalError:" + e.getMessage(), FileLogger.ERROR);
		throw e;
	}
}
