// Replacement for a class of the IAIK XML-signature library, written from this project's callers.
package iaik.ixsil.algorithms;

import iaik.ixsil.exceptions.AlgorithmException;

import java.io.InputStream;
import java.security.Key;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** A signature method: signs or verifies its input stream, the canonical SignedInfo. */
public abstract class SignatureAlgorithm extends Algorithm {

    protected InputStream input_;

    public void setInput(InputStream input) {
        input_ = input;
    }

    public abstract InputStream sign() throws AlgorithmException;

    public abstract boolean verify(InputStream signature) throws AlgorithmException;

    public abstract void setVerifierKey(Key verifierKey) throws AlgorithmException;

    public abstract boolean verifierKeyUnknown();

    /** The ds:SignatureMethod element. */
    public abstract Element toElement(Document signatureDOMDoc) throws AlgorithmException;
}
