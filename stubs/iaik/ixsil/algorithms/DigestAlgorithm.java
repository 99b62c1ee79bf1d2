// Replacement for a class of the IAIK XML-signature library, written from this project's callers.
package iaik.ixsil.algorithms;

import iaik.ixsil.exceptions.AlgorithmException;

import java.io.InputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** A digest method: digests its input stream. */
public abstract class DigestAlgorithm extends Algorithm {

    protected InputStream input_;

    public void setInput(InputStream input) {
        input_ = input;
    }

    public abstract InputStream digest() throws AlgorithmException;

    /** The ds:DigestMethod element. */
    public abstract Element toElement(Document signatureDOMDoc) throws AlgorithmException;
}
