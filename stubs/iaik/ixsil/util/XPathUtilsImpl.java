// Replacement for a class of the IAIK XML-signature library, written from this project's callers.
package iaik.ixsil.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** XPath 1.0 through the JDK. */
public class XPathUtilsImpl implements XPathUtilsInterface {

    private String expression;
    private Element contextElement;
    private final Map<String, String> prefixes = new HashMap<String, String>();

    public void setupContext(String expression, Element contextElement, String namespaceDecls, String variables) {
        this.expression = expression;
        this.contextElement = contextElement;
        prefixes.clear();
        if (namespaceDecls != null) {
            StringTokenizer tokens = new StringTokenizer(namespaceDecls);
            while (tokens.hasMoreTokens()) {
                String prefix = tokens.nextToken();
                if (tokens.hasMoreTokens()) {
                    prefixes.put(prefix, tokens.nextToken());
                }
            }
        }
    }

    public NodeList selectNodeSet(Node contextNode) throws XPathExpressionException {
        return DOMUtils.listToNodeList(select(contextNode, prefixes, contextElement, expression));
    }

    public Element selectElement(Node contextNode) throws XPathExpressionException {
        for (Node node : select(contextNode, prefixes, contextElement, expression)) {
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                return (Element) node;
            }
        }
        return null;
    }

    /**
     * Evaluates the expression. Namespace nodes come back as the xmlns attribute that declares
     * them; those of the implicit xml prefix, which no attribute declares, are left out.
     */
    public static List<Node> select(Node contextNode, final Map<String, String> prefixes, final Element contextElement,
            String expression) throws XPathExpressionException {
        XPath xpath = XPathFactory.newInstance().newXPath();
        xpath.setNamespaceContext(new NamespaceContext() {
            public String getNamespaceURI(String prefix) {
                String uri = prefixes.get(prefix);
                if (uri == null && contextElement != null) {
                    uri = contextElement.lookupNamespaceURI(prefix.length() == 0 ? null : prefix);
                }
                return uri == null ? XMLConstants.NULL_NS_URI : uri;
            }

            public String getPrefix(String uri) {
                return null;
            }

            public Iterator<String> getPrefixes(String uri) {
                return null;
            }
        });
        NodeList nodes = (NodeList) xpath.evaluate(expression, contextNode, XPathConstants.NODESET);
        List<Node> result = new ArrayList<Node>(nodes.getLength());
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getNodeType() == Node.ATTRIBUTE_NODE
                    && ((Attr) node).getOwnerElement().getAttributeNode(node.getNodeName()) != node) {
                continue;
            }
            result.add(node);
        }
        return result;
    }
}
