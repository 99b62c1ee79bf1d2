// Replacement for a class of the IAIK XML-signature library, written from this project's callers.
package iaik.ixsil.core;

import iaik.ixsil.init.IXSILInit;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** A ds:SignatureProperties element, new or (when given) an existing one. */
public class SignatureProperties implements SignerSignatureProperties {

    protected Element signaturePropertiesDOMElem_;

    protected SignatureProperties(Document document, Element existing) {
        signaturePropertiesDOMElem_ = existing != null ? existing
                : document.createElementNS("http://www.w3.org/2000/09/xmldsig#",
                        IXSILInit.getInitProperty("namespacePrefix.XMLSignature") + "SignatureProperties");
    }
}
