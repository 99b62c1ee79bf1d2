// Replacement for a class of the IAIK XML-signature library, written from this project's callers.
package iaik.ixsil.keyinfo;

import iaik.ixsil.core.URIResolverParameters;

import java.security.Key;

import org.w3c.dom.Element;

/** Finds the verification key of a signature from its ds:KeyInfo element. */
public interface VerifierKeyManager {

    void setKeyInfo(Element keyInfo);

    void setURIResolverParameters(URIResolverParameters uriResolverParameters);

    Key getVerifierKey() throws Exception;
}
