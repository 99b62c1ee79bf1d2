// Replacement for a class of the IAIK XML-signature library, written from this project's callers.
package iaik.ixsil.algorithms;

import iaik.ixsil.exceptions.AlgorithmException;
import iaik.ixsil.exceptions.IXSILRuntimeException;
import iaik.ixsil.util.DOMUtils;
import iaik.ixsil.util.URI;
import iaik.ixsil.util.XPathUtilsImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XPath Filter 2.0 (http://www.w3.org/2002/06/xmldsig-filter2). Starting from all nodes of the
 * document, each filter in turn intersects with (0), subtracts (1) or unites with (2) the subtrees
 * its expression selects; the output is the input node set restricted to the result.
 */
public class TransformImplXPath2 extends Transform {

    public static final int INTERSECT = 0;
    public static final int SUBTRACT = 1;
    public static final int UNION = 2;

    private static final String FILTER2_NS = "http://www.w3.org/2002/06/xmldsig-filter2";
    private static final String[] FILTER_NAMES = { "intersect", "subtract", "union" };

    private final List<String> expressions = new ArrayList<String>();
    private final List<Integer> types = new ArrayList<Integer>();
    private final List<Map<String, String>> prefixes = new ArrayList<Map<String, String>>();

    public TransformImplXPath2() {
        try {
            setURI(new URI(FILTER2_NS));
        } catch (Exception e) {
            throw new IXSILRuntimeException("IXSILRuntime.01", e);
        }
    }

    /** Adds a filter; namespacePrefixes maps the expression's prefixes to namespace URIs. */
    public void addXPathFilter(String expression, int type, Map namespacePrefixes) {
        Map<String, String> map = new HashMap<String, String>();
        if (namespacePrefixes != null) {
            for (Object prefix : namespacePrefixes.keySet()) {
                map.put(prefix.toString(), namespacePrefixes.get(prefix).toString());
            }
        }
        expressions.add(expression.trim());
        types.add(type);
        prefixes.add(map);
    }

    public Object transform() throws AlgorithmException {
        try {
            NodeList input = getInputNodeSet();
            if (input.getLength() == 0) {
                return input;
            }
            Node first = input.item(0);
            Document document = first.getNodeType() == Node.DOCUMENT_NODE ? (Document) first : first.getOwnerDocument();
            Set<Node> result = subtrees(Collections.singletonList((Node) document));
            for (int i = 0; i < expressions.size(); i++) {
                Set<Node> filter = subtrees(XPathUtilsImpl.select(document, prefixes.get(i), null, expressions.get(i)));
                if (types.get(i) == INTERSECT) {
                    result.retainAll(filter);
                } else if (types.get(i) == SUBTRACT) {
                    result.removeAll(filter);
                } else {
                    result.addAll(filter);
                }
            }
            List<Node> output = new ArrayList<Node>();
            for (int i = 0; i < input.getLength(); i++) {
                if (result.contains(input.item(i))) {
                    output.add(input.item(i));
                }
            }
            return DOMUtils.listToNodeList(output);
        } catch (AlgorithmException e) {
            throw e;
        } catch (Exception e) {
            throw new AlgorithmException("Algorithm.04", e);
        }
    }

    private static Set<Node> subtrees(List<Node> nodes) {
        List<Node> all = new ArrayList<Node>();
        for (Node node : nodes) {
            addSubtree(node, all);
        }
        Set<Node> set = Collections.newSetFromMap(new IdentityHashMap<Node, Boolean>());
        set.addAll(all);
        return set;
    }

    /** Takes the filters from the dsig-xpath:XPath children of a ds:Transform element. */
    public void setParameters(Element transformElement) {
        for (Node child = transformElement.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE && FILTER2_NS.equals(child.getNamespaceURI())) {
                Element xpath = (Element) child;
                addXPathFilter(xpath.getTextContent(), java.util.Arrays.asList(FILTER_NAMES).indexOf(xpath.getAttribute("Filter")),
                        CanonicalizationAlgorithmImplCanonicalXML.inScopeNamespaces(xpath));
            }
        }
    }

    /** The ds:Transform element with one dsig-xpath:XPath element per filter. */
    public Element toElement(Document signatureDOMDoc) throws AlgorithmException {
        Element transform = super.toElement(signatureDOMDoc);
        for (int i = 0; i < expressions.size(); i++) {
            Element xpath = signatureDOMDoc.createElementNS(FILTER2_NS, "dsig-xpath:XPath");
            xpath.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:dsig-xpath", FILTER2_NS);
            for (Map.Entry<String, String> prefix : prefixes.get(i).entrySet()) {
                xpath.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:" + prefix.getKey(), prefix.getValue());
            }
            xpath.setAttributeNS(null, "Filter", FILTER_NAMES[types.get(i)]);
            xpath.appendChild(signatureDOMDoc.createTextNode(expressions.get(i)));
            transform.appendChild(xpath);
        }
        return transform;
    }
}
