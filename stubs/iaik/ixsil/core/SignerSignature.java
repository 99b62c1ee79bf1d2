// Replacement for a class of the IAIK XML-signature library, written from this project's callers.
package iaik.ixsil.core;

import iaik.ixsil.exceptions.SignatureException;
import iaik.ixsil.keyinfo.SignerKeyManager;

import org.w3c.dom.Element;

/** The signing view of a ds:Signature. */
public interface SignerSignature {

    SignerSignedInfo getSignerSignedInfo();

    void setId(String id);

    void setKeyManager(SignerKeyManager keyManager) throws SignatureException;

    void sign() throws SignatureException;

    /** The ds:SignatureValue element, once signed. */
    Element getSignatureDOMElement();
}
