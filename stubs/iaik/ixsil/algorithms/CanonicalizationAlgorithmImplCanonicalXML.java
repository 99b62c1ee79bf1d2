// Replacement for a class of the IAIK XML-signature library, written from this project's callers.
package iaik.ixsil.algorithms;

import iaik.ixsil.exceptions.AlgorithmException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;

/**
 * Canonical XML 1.0 without comments (http://www.w3.org/TR/2001/REC-xml-c14n-20010315) of a node
 * set. An element of the node set is rendered with all namespaces in scope at it, except those the
 * nearest rendered ancestor already has; an attribute only with its element.
 */
public class CanonicalizationAlgorithmImplCanonicalXML extends CanonicalizationAlgorithm {

    private static final String XMLNS_NS = "http://www.w3.org/2000/xmlns/";

    public InputStream canonicalize() throws AlgorithmException {
        if (input_ == null) {
            throw new AlgorithmException("Algorithm.01");
        }
        return new ByteArrayInputStream(canonicalize(input_));
    }

    /** The canonical form of the node set, UTF-8 encoded. */
    static byte[] canonicalize(NodeList nodes) {
        Set<Node> set = Collections.newSetFromMap(new IdentityHashMap<Node, Boolean>());
        for (int i = 0; i < nodes.getLength(); i++) {
            set.add(nodes.item(i));
        }
        if (set.isEmpty()) {
            return new byte[0];
        }
        Node first = nodes.item(0);
        Document document = first.getNodeType() == Node.DOCUMENT_NODE ? (Document) first : first.getOwnerDocument();
        StringBuilder out = new StringBuilder();
        render(document, set, null, out);
        return out.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void render(Node node, Set<Node> set, Map<String, String> renderedNs, StringBuilder out) {
        switch (node.getNodeType()) {
        case Node.DOCUMENT_NODE:
        case Node.ENTITY_REFERENCE_NODE:
            renderChildren(node, set, renderedNs, out);
            break;
        case Node.ELEMENT_NODE:
            if (!set.contains(node)) {
                renderChildren(node, set, renderedNs, out);
                break;
            }
            Element element = (Element) node;
            Map<String, String> ns = inScopeNamespaces(element);
            out.append('<').append(element.getTagName());
            if (!ns.containsKey("") && renderedNs != null && renderedNs.containsKey("")) {
                out.append(" xmlns=\"\"");
            }
            for (Map.Entry<String, String> decl : ns.entrySet()) {
                if (renderedNs == null || !decl.getValue().equals(renderedNs.get(decl.getKey()))) {
                    out.append(decl.getKey().length() == 0 ? " xmlns" : " xmlns:" + decl.getKey());
                    appendAttributeValue(decl.getValue(), out);
                }
            }
            List<Attr> attributes = new ArrayList<Attr>();
            NamedNodeMap map = element.getAttributes();
            for (int i = 0; i < map.getLength(); i++) {
                Attr attr = (Attr) map.item(i);
                if (!XMLNS_NS.equals(attr.getNamespaceURI()) && set.contains(attr)) {
                    attributes.add(attr);
                }
            }
            Collections.sort(attributes, new Comparator<Attr>() {
                public int compare(Attr a, Attr b) {
                    String nsA = a.getNamespaceURI() == null ? "" : a.getNamespaceURI();
                    String nsB = b.getNamespaceURI() == null ? "" : b.getNamespaceURI();
                    int c = nsA.compareTo(nsB);
                    return c != 0 ? c : localName(a).compareTo(localName(b));
                }
            });
            for (Attr attr : attributes) {
                out.append(' ').append(attr.getName());
                appendAttributeValue(attr.getValue(), out);
            }
            out.append('>');
            renderChildren(element, set, ns, out);
            out.append("</").append(element.getTagName()).append('>');
            break;
        case Node.TEXT_NODE:
        case Node.CDATA_SECTION_NODE:
            if (set.contains(node)) {
                String text = node.getNodeValue();
                for (int i = 0; i < text.length(); i++) {
                    char c = text.charAt(i);
                    out.append(c == '&' ? "&amp;" : c == '<' ? "&lt;" : c == '>' ? "&gt;" : c == '\r' ? "&#xD;" : String.valueOf(c));
                }
            }
            break;
        case Node.PROCESSING_INSTRUCTION_NODE:
            if (set.contains(node)) {
                boolean outside = node.getParentNode().getNodeType() == Node.DOCUMENT_NODE;
                boolean afterRoot = outside && isAfterDocumentElement(node);
                ProcessingInstruction pi = (ProcessingInstruction) node;
                out.append(afterRoot ? "\n" : "").append("<?").append(pi.getTarget());
                if (pi.getData() != null && pi.getData().length() > 0) {
                    out.append(' ').append(pi.getData());
                }
                out.append("?>").append(outside && !afterRoot ? "\n" : "");
            }
            break;
        default:
            // comments, document types: not rendered
        }
    }

    private static void renderChildren(Node node, Set<Node> set, Map<String, String> renderedNs, StringBuilder out) {
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            render(child, set, renderedNs, out);
        }
    }

    private static boolean isAfterDocumentElement(Node node) {
        for (Node n = node.getPreviousSibling(); n != null; n = n.getPreviousSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                return true;
            }
        }
        return false;
    }

    private static String localName(Node node) {
        return node.getLocalName() == null ? node.getNodeName() : node.getLocalName();
    }

    private static void appendAttributeValue(String value, StringBuilder out) {
        out.append("=\"");
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            out.append(c == '&' ? "&amp;" : c == '<' ? "&lt;" : c == '"' ? "&quot;" : c == '\t' ? "&#x9;"
                    : c == '\n' ? "&#xA;" : c == '\r' ? "&#xD;" : String.valueOf(c));
        }
        out.append('"');
    }

    /**
     * The namespaces in scope at the element, prefix ("" for the default namespace) to URI, sorted
     * by prefix; the xml prefix and an empty default namespace are left out. Besides the xmlns
     * attributes, an element's own prefix binds its namespace where no attribute declares it.
     */
    static TreeMap<String, String> inScopeNamespaces(Element element) {
        TreeMap<String, String> ns = new TreeMap<String, String>();
        for (Node n = element; n != null && n.getNodeType() == Node.ELEMENT_NODE; n = n.getParentNode()) {
            NamedNodeMap map = n.getAttributes();
            for (int i = 0; i < map.getLength(); i++) {
                Attr attr = (Attr) map.item(i);
                if (XMLNS_NS.equals(attr.getNamespaceURI())) {
                    String prefix = "xmlns".equals(attr.getName()) ? "" : localName(attr);
                    if (!ns.containsKey(prefix)) {
                        ns.put(prefix, attr.getValue());
                    }
                }
            }
            String prefix = n.getPrefix() == null ? "" : n.getPrefix();
            if (!ns.containsKey(prefix)) {
                ns.put(prefix, n.getNamespaceURI() == null ? "" : n.getNamespaceURI());
            }
        }
        ns.remove("xml");
        if ("".equals(ns.get(""))) {
            ns.remove("");
        }
        return ns;
    }
}
