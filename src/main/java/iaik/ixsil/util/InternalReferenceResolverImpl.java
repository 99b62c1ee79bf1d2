/*
 * Resolves a same-document reference URI against a DOM document and returns a node list. It checks
 * the URI form, builds an XPath expression and runs it through XPathUtilsInterface. For an empty
 * URI or a bare ID, it then drops comment nodes from the result.
 */
package iaik.ixsil.util;

import iaik.ixsil.exceptions.InternalReferenceResolverException;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <code>InternalReferenceResolverImpl</code> resolves same-document references
 * (empty URI, <code>xpointer(/)</code>, <code>xpointer(id(...))</code> or a bare ID)
 * against a DOM document.
 */
public class InternalReferenceResolverImpl
	implements InternalReferenceResolverInterface
{
	public NodeList resolve(final URI uri, Document xmlDocumentOM, 
								final NodeList optionalInput)
							throws InternalReferenceResolverException
	{
		Utils.checkArgForNull(uri, "uri");
		Utils.checkArgForNull(xmlDocumentOM, "xmlDocumentOM");
		try{
			// A URI that is not empty but has no fragment part is rejected at this point.
			if((!uri.isEmpty()) && (!uri.isReference())){
				Object[] args = { uri.toString() };
				throw new InternalReferenceResolverException("InternalReferenceResolver.01", args);
			}
			if((uri.isEmpty()) || (uri.getReference().equals("xpointer(/)"))){
				// == everything
				XPathUtilsInterface xpathUtils = XPathUtilsInterface.getInstance();
				// The expression selects the context node and its descendants, together with their
				// attribute and namespace nodes.
				xpathUtils.setupContext("(.//. | .//@* | .//namespace::*)", xmlDocumentOM.getDocumentElement(), null, null);
				NodeList list = xpathUtils.selectNodeSet(xmlDocumentOM);
				// An empty URI drops comment nodes, while xpointer(/) returns the list with
				// comments kept.
				if(uri.isEmpty()){
					// return all but comment-nodes
					ArrayList arr = new ArrayList();
					for(int ii=0; ii< list.getLength(); ii++){
						Node node = list.item(ii);
						if(node.getNodeType()!= Node.COMMENT_NODE)
							arr.add(node);
					}
					return DOMUtils.listToNodeList(arr);
				}
				return list;
			}
			// == xpointer(ID) or just ID?
			String newValue = uri.getReference();
			if(uri.getReference().startsWith("xpointer(id(")){
					// This strips the quote and the closing brackets. For example,
					// xpointer(id('foo')) has length 19, so substring(13, 16) yields foo.
					newValue = newValue.substring("xpointer(id(".length()+1, newValue.length()-3);
			}
			// The ID is quoted again here, so that quotes inside it cannot end the XPath literal
			// early.
			newValue= "id(" + toXPathLiteral(newValue) + ")";
			XPathUtilsInterface xpathUtils = XPathUtilsInterface.getInstance();
			xpathUtils.setupContext(newValue, xmlDocumentOM.getDocumentElement(), null, null);
			Element node = xpathUtils.selectElement(xmlDocumentOM.getDocumentElement());
			xpathUtils.setupContext("(.//. | .//@* | .//namespace::*)", node, null, null);
			NodeList list = xpathUtils.selectNodeSet(node);
			// The xpointer(id(...)) form keeps comment nodes. A bare ID has them filtered out
			// below.
			if(uri.getReference().startsWith("xpointer(id(")) return list;
			ArrayList arr = new ArrayList();
			for(int ii=0; ii< list.getLength(); ii++){
				Node item= list.item(ii);
				if(item.getNodeType()!= Node.COMMENT_NODE)
					arr.add(item);
			}
			return DOMUtils.listToNodeList(arr);
			
		} catch (Exception e) {
			// This class's own exceptions pass through unchanged. Any other failure is wrapped,
			// with the URI as the message argument.
			if (e instanceof InternalReferenceResolverException)
				throw (InternalReferenceResolverException)e;
			Object [] args = { uri };
			throw new InternalReferenceResolverException("InternalReferenceResolver.02", args, e);
		}
	}

	/**
	 * Quotes a string as an XPath literal. When the value holds both quote kinds, it splits at
	 * each apostrophe, so a'b"c becomes concat('a', "'", 'b"c').
	 */
	private static String toXPathLiteral(String value)
	{
		if (value.indexOf('\'') < 0) return "'" + value + "'";
		if (value.indexOf('"') < 0) return "\"" + value + "\"";
		StringBuffer sb = new StringBuffer("concat(");
		int start = 0;
		int pos;
		while ((pos = value.indexOf('\'', start)) >= 0) {
			sb.append('\'').append(value.substring(start, pos)).append("', \"'\", ");
			start = pos + 1;
		}
		sb.append('\'').append(value.substring(start)).append("')");
		return sb.toString();
	}
}
