// Replacement for a class of the IAIK XML-signature library, written from this project's callers.
package iaik.ixsil.core;

import iaik.ixsil.util.ExternalReferenceResolverImpl;
import iaik.ixsil.util.InternalReferenceResolverImpl;
import iaik.ixsil.util.InternalReferenceResolverInterface;
import iaik.ixsil.util.URI;

/** What references are resolved with: the base URI and the resolvers. */
public class URIResolverParameters {

    public URI baseURI_;
    public InternalReferenceResolverInterface internalRefResolver_ = new InternalReferenceResolverImpl();
    public ExternalReferenceResolverImpl externalRefResolver_ = new ExternalReferenceResolverImpl();

    public URIResolverParameters(URI baseURI) {
        baseURI_ = baseURI;
    }
}
