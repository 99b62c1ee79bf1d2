// Replacement for a class of the IAIK XML-signature library, written from this project's callers.
package iaik.ixsil.algorithms;

import iaik.ixsil.exceptions.AlgorithmException;

import java.io.InputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** A canonicalization method: serializes a node set. */
public abstract class CanonicalizationAlgorithm extends Algorithm {

    protected NodeList input_;

    public void setInput(NodeList input) {
        input_ = input;
    }

    public abstract InputStream canonicalize() throws AlgorithmException;

    /** The ds:CanonicalizationMethod element. */
    public Element toElement(Document signatureDOMDoc) throws AlgorithmException {
        return createElement(signatureDOMDoc, "CanonicalizationMethod");
    }
}
