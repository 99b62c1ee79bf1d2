// Replacement for a class of the IAIK XML-signature library, written from this project's callers.
package iaik.ixsil.util;

import iaik.ixsil.exceptions.DOMUtilsException;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** DOM helpers of the signature library. */
public class DOMUtils {

    /** Sets the attribute, or removes it when value is null. */
    public static void setAttribute(Element element, String namespaceURI, String prefix, String localName, String value) {
        if (value == null) {
            element.removeAttributeNS(namespaceURI, localName);
        } else {
            String qualifiedName = prefix == null || prefix.length() == 0 ? localName : prefix + ":" + localName;
            element.setAttributeNS(namespaceURI, qualifiedName, value);
        }
    }

    /** Declares the element's Id attribute an ID, so that getElementById and id() find it. */
    public static void registerID(Document document, Element element, String id) throws DOMUtilsException {
        try {
            if (!id.equals(element.getAttributeNS(null, "Id"))) {
                element.setAttributeNS(null, "Id", id);
            }
            element.setIdAttributeNS(null, "Id", true);
        } catch (Exception e) {
            throw new DOMUtilsException("DOMUtils.01", e);
        }
    }

    /** Undoes registerID for the element that holds the ID, if there is one. */
    public static void unregisterID(Document document, String id) throws DOMUtilsException {
        try {
            Element element = document.getElementById(id);
            if (element != null) {
                element.setIdAttributeNS(null, "Id", false);
            }
        } catch (Exception e) {
            throw new DOMUtilsException("DOMUtils.02", e);
        }
    }

    /** The occurrence-th (counting from 1) child element with this namespace and local name, or null. */
    public static Element getChildElementByTagNameNS(Element parent, String namespaceURI, String localName, int occurrence) {
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE && localName.equals(child.getLocalName())
                    && namespaceURI.equals(child.getNamespaceURI()) && --occurrence == 0) {
                return (Element) child;
            }
        }
        return null;
    }

    public static NodeList listToNodeList(final List list) {
        return new NodeList() {
            public Node item(int index) {
                return index < list.size() ? (Node) list.get(index) : null;
            }

            public int getLength() {
                return list.size();
            }
        };
    }
}
