/*
 * Serves schema documents to the SAX parser from strings in XhtmlSchemaText instead of reading
 * them from their system IDs. resolveEntity lowercases the system ID and tests it against a fixed
 * chain of name fragments; the first fragment it contains chooses the schema text. The returned
 * InputSource keeps the original public and system IDs. An ID that matches nothing is given an
 * empty document rather than being fetched.
 */
package at.bdc.mbsV6.css;

import java.io.StringReader;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

class XhtmlEntityResolver implements EntityResolver {

	public XhtmlEntityResolver() {
		
	}

	@Override
	public InputSource resolveEntity(String publicId, String systemId) {
		InputSource is = null;

		// Matches the schemaSource name ./slxhtml-main.xsd that SecureHtmlProcessor sets on the
		// parser.
		if (systemId.toLowerCase().indexOf("slxhtml-main") >= 0) {
			is = new InputSource(new StringReader(XhtmlSchemaText.getIncludeSchema()));
			is.setPublicId(publicId);
			is.setSystemId(systemId);
		} else if (systemId.toLowerCase().indexOf("slxhtml-model-1") >= 0) {
			is = new InputSource(new StringReader(XhtmlSchemaText.getGroupsSchema()));
			is.setPublicId(publicId);
			is.setSystemId(systemId);
		} else if (systemId.toLowerCase().indexOf("xhtml-attribs-1") >= 0) {
			is = new InputSource(new StringReader(XhtmlSchemaText.getCommonAttribsSchema()));
			is.setPublicId(publicId);
			is.setSystemId(systemId);
		} else if (systemId.toLowerCase().indexOf("xhtml-blkphras-1") >= 0) {
			is = new InputSource(new StringReader(XhtmlSchemaText.getTextBlocksSchema()));
			is.setPublicId(publicId);
			is.setSystemId(systemId);
		} else if (systemId.toLowerCase().indexOf("xhtml-blkpres-1") >= 0) {
			is = new InputSource(new StringReader(XhtmlSchemaText.getHrSchema()));
			is.setPublicId(publicId);
			is.setSystemId(systemId);
		} else if (systemId.toLowerCase().indexOf("xhtml-blkstruct-1") >= 0) {
			is = new InputSource(new StringReader(XhtmlSchemaText.getDivParagraphSchema()));
			is.setPublicId(publicId);
			is.setSystemId(systemId);
		} else if (systemId.toLowerCase().indexOf("xhtml-charent-1") >= 0) {
			is = new InputSource(new StringReader(XhtmlSchemaText.getEntitiesSchema()));
			is.setPublicId(publicId);
			is.setSystemId(systemId);
		} else if (systemId.toLowerCase().indexOf("xhtml-copyright-1") >= 0) {
			is = new InputSource(new StringReader(XhtmlSchemaText.getEmptySchema()));
			is.setPublicId(publicId);
			is.setSystemId(systemId);
		} else if (systemId.toLowerCase().indexOf("xhtml-datatypes-1") >= 0) {
			is = new InputSource(new StringReader(XhtmlSchemaText.getDatatypesSchema()));
			is.setPublicId(publicId);
			is.setSystemId(systemId);
		} else if (systemId.toLowerCase().indexOf("xhtml-framework-1") >= 0) {
			is = new InputSource(new StringReader(XhtmlSchemaText.getMainIncludeSchema()));
			is.setPublicId(publicId);
			is.setSystemId(systemId);
		} else if (systemId.toLowerCase().indexOf("xhtml-inlphras-1") >= 0) {
			is = new InputSource(new StringReader(XhtmlSchemaText.getPhraseSchema()));
			is.setPublicId(publicId);
			is.setSystemId(systemId);
		} else if (systemId.toLowerCase().indexOf("xhtml-inlstruct-1") >= 0) {
			is = new InputSource(new StringReader(XhtmlSchemaText.getBrSpanSchema()));
			is.setPublicId(publicId);
			is.setSystemId(systemId);
		} else if (systemId.toLowerCase().indexOf("xhtml-list-1") >= 0) {
			is = new InputSource(new StringReader(XhtmlSchemaText.getListSchema()));
			is.setPublicId(publicId);
			is.setSystemId(systemId);
		} else if (systemId.toLowerCase().indexOf("xhtml-notations-1") >= 0) {
			is = new InputSource(new StringReader(XhtmlSchemaText.getNotationsSchema()));
			is.setPublicId(publicId);
			is.setSystemId(systemId);
		} else if (systemId.toLowerCase().indexOf("xhtml-struct-1") >= 0) {
			is = new InputSource(new StringReader(XhtmlSchemaText.getStructureSchema()));
			is.setPublicId(publicId);
			is.setSystemId(systemId);
		} else if (systemId.toLowerCase().indexOf("xhtml-style-1") >= 0) {
			is = new InputSource(new StringReader(XhtmlSchemaText.getStyleSchema()));
			is.setPublicId(publicId);
			is.setSystemId(systemId);
		} else if (systemId.toLowerCase().indexOf("xhtml-table-1") >= 0) {
			is = new InputSource(new StringReader(XhtmlSchemaText.getTableSchema()));
			is.setPublicId(publicId);
			is.setSystemId(systemId);
		} else if (systemId.toLowerCase().indexOf("xhtml-text-1") >= 0) {
			is = new InputSource(new StringReader(XhtmlSchemaText.getFlowIncludeSchema()));
			is.setPublicId(publicId);
			is.setSystemId(systemId);
		} else if (systemId.toLowerCase().indexOf("xmlbase") >= 0) {
			is = new InputSource(new StringReader(XhtmlSchemaText.getXmlNamespaceSchema()));
			is.setPublicId(publicId);
			is.setSystemId(systemId);
		} else {
			is = new InputSource(new StringReader(""));
			is.setPublicId(publicId);
			is.setSystemId(systemId);
		}

		// Never null, so the parser uses this InputSource instead of opening the system ID itself.
		return is;
	}
}
