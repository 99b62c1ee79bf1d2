// Replacement for a class of the IAIK XML-signature library, written from this project's callers.
package iaik.ixsil.core;

import iaik.ixsil.init.IXSILInit;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** A ds:Object holding text, a fragment, an element, signature properties or a manifest. */
public class Object {

    protected Element containerDOMElem_;
    protected String id_;
    protected boolean addedToSignature_;
    /** Elements inside the object that carry an Id; none are tracked here. */
    protected List containedElemsWithID_;

    protected Object(Document document, String text) {
        this(document, document.createTextNode(text));
    }

    protected Object(Document document, DocumentFragment content) {
        this(document, (Node) content);
    }

    protected Object(Document document, Element content) {
        this(document, (Node) content);
    }

    protected Object(Document document, SignatureProperties content) {
        this(document, content.signaturePropertiesDOMElem_);
    }

    protected Object(Document document, Manifest content) {
        this(document, content.manifestDOMElem_);
    }

    private Object(Document document, Node content) {
        containerDOMElem_ = document.createElementNS("http://www.w3.org/2000/09/xmldsig#",
                IXSILInit.getInitProperty("namespacePrefix.XMLSignature") + "Object");
        containerDOMElem_.appendChild(content);
    }

    /** An existing ds:Object of a signature being verified. */
    protected Object(Element objectDOMElem, Document document) {
        containerDOMElem_ = objectDOMElem;
        addedToSignature_ = true;
        String id = objectDOMElem.getAttributeNS(null, "Id");
        id_ = id.length() == 0 ? null : id;
    }
}
