// Replacement for a class of the IAIK XML-signature library, written from this project's callers.
package iaik.ixsil.algorithms;

import iaik.ixsil.exceptions.AlgorithmException;
import iaik.ixsil.init.IXSILInit;
import iaik.ixsil.util.URI;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** Base of the algorithms: the algorithm's identifying URI. */
public abstract class Algorithm {

    protected static final String XMLSIGNATURE_NS = "http://www.w3.org/2000/09/xmldsig#";

    protected URI uri_;

    public void setURI(URI uri) {
        uri_ = uri;
    }

    public URI getURI() {
        return uri_;
    }

    /** A new ds:&lt;name&gt; element whose Algorithm attribute is this algorithm's URI. */
    protected Element createElement(Document document, String name) throws AlgorithmException {
        if (uri_ == null) {
            throw new AlgorithmException("Algorithm.20");
        }
        Element element = document.createElementNS(XMLSIGNATURE_NS,
                IXSILInit.getInitProperty("namespacePrefix.XMLSignature") + name);
        element.setAttributeNS(null, "Algorithm", uri_.toString());
        return element;
    }
}
