// Replacement for a class of the IAIK XML-signature library, written from this project's callers.
package iaik.ixsil.keyinfo;

import org.w3c.dom.Element;

/** Gives the ds:KeyInfo element of a signature being made. */
public interface SignerKeyManager {

    Element getKeyInfo() throws Exception;

    /** The Id of the ds:KeyInfo element, or null. */
    String getId();
}
