// Replacement for a class of the IAIK XML-signature library, written from this project's callers.
package iaik.ixsil.util;

import iaik.ixsil.init.IXSILInit;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** XPath evaluation of the signature library. */
public interface XPathUtilsInterface {

    /** A new instance of the class named by the init property XPathUtils.ImplementingClass. */
    static XPathUtilsInterface getInstance() {
        try {
            return (XPathUtilsInterface) Class.forName(IXSILInit.getInitProperty("XPathUtils.ImplementingClass"))
                    .getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new iaik.ixsil.exceptions.IXSILRuntimeException("IXSILRuntime.01", e);
        }
    }

    /**
     * Sets the expression to evaluate. Prefixes resolve through namespaceDecls ("prefix uri prefix
     * uri ...", may be null), then through the declarations in scope at contextElement.
     */
    void setupContext(String expression, Element contextElement, String namespaceDecls, String variables)
            throws XPathExpressionException;

    /** The nodes the expression selects from the context node, in document order. */
    NodeList selectNodeSet(Node contextNode) throws XPathExpressionException;

    /** The first element the expression selects from the context node, or null. */
    Element selectElement(Node contextNode) throws XPathExpressionException;
}
