// Replacement for a class of the IAIK XML-signature library, written from this project's callers.
package iaik.ixsil.core;

import iaik.ixsil.exceptions.ManifestException;

import org.w3c.dom.Element;

/** A ds:Manifest; this project only creates empty ones. */
public class Manifest implements SignerManifest {

    protected Element manifestDOMElem_;
    protected URIResolverParameters uriResolverParameters_;

    protected Manifest(Element manifestDOMElem, URIResolverParameters uriResolverParameters, boolean signing)
            throws ManifestException {
        if (manifestDOMElem == null) {
            throw new ManifestException("Manifest.01", new NullPointerException("manifestDOMElem"));
        }
        manifestDOMElem_ = manifestDOMElem;
        uriResolverParameters_ = uriResolverParameters;
    }
}
