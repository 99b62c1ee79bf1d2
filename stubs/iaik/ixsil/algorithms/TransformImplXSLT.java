// Replacement for a class of the IAIK XML-signature library, written from this project's callers.
package iaik.ixsil.algorithms;

import iaik.ixsil.exceptions.AlgorithmException;
import iaik.ixsil.exceptions.IXSILRuntimeException;
import iaik.ixsil.util.URI;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The XSLT transform (http://www.w3.org/TR/1999/REC-xslt-19991116) through javax.xml.transform.
 * A node set input is canonicalized first; the output is the octet stream the style sheet writes.
 */
public class TransformImplXSLT extends Transform {

    protected Element styleSheet_;
    protected URI styleSheetBaseURI_;
    protected URIResolver uriResolver_;

    public TransformImplXSLT() {
        try {
            setURI(new URI("http://www.w3.org/TR/1999/REC-xslt-19991116"));
        } catch (Exception e) {
            throw new IXSILRuntimeException("IXSILRuntime.01", e);
        }
    }

    /** The xsl:stylesheet element; relative references in it resolve against baseURI. */
    public void setStyleSheet(Element styleSheet, URI baseURI) {
        styleSheet_ = styleSheet;
        styleSheetBaseURI_ = baseURI;
    }

    /** Resolves xsl:include, xsl:import and document() while transforming. */
    public void setURIResolver(URIResolver uriResolver) {
        uriResolver_ = uriResolver;
    }

    public Object transform() throws AlgorithmException {
        if (styleSheet_ == null) {
            throw new AlgorithmException("Algorithm.05");
        }
        try {
            InputStream input = inputStream_ != null ? inputStream_
                    : new ByteArrayInputStream(CanonicalizationAlgorithmImplCanonicalXML.canonicalize(inputNodeSet_));
            TransformerFactory factory = TransformerFactory.newInstance();
            if (uriResolver_ != null) {
                factory.setURIResolver(uriResolver_);
            }
            // the JDK's XSLT compiler takes a style sheet document rather than its root element
            Node styleSheet = styleSheet_.getOwnerDocument().getDocumentElement() == styleSheet_
                    ? styleSheet_.getOwnerDocument() : styleSheet_;
            Transformer transformer = factory.newTransformer(new DOMSource(styleSheet,
                    styleSheetBaseURI_ == null ? null : styleSheetBaseURI_.toString()));
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            transformer.transform(new StreamSource(input), new StreamResult(output));
            return new ByteArrayInputStream(output.toByteArray());
        } catch (Exception e) {
            throw new AlgorithmException("Algorithm.06", e);
        }
    }

    /** Takes the style sheet from the child element of a ds:Transform element, as a document of its own. */
    public void setParameters(Element transformElement) throws AlgorithmException {
        for (Node child = transformElement.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                try {
                    Document styleSheet = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
                    styleSheet_ = (Element) styleSheet.appendChild(styleSheet.importNode(child, true));
                } catch (Exception e) {
                    throw new AlgorithmException("Algorithm.08", e);
                }
            }
        }
    }

    /** The ds:Transform element holding the style sheet. */
    public Element toElement(Document signatureDOMDoc) throws AlgorithmException {
        Element transform = super.toElement(signatureDOMDoc);
        transform.appendChild(signatureDOMDoc.importNode(styleSheet_, true));
        return transform;
    }
}
