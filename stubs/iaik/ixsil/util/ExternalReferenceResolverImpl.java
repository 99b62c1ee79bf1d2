// Replacement for a class of the IAIK XML-signature library, written from this project's callers.
package iaik.ixsil.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/** Resolves a URI that is not a same-document reference by opening it as a URL. */
public class ExternalReferenceResolverImpl {

    public InputStream resolve(URI uri) throws IOException {
        return new URL(uri.toString()).openStream();
    }
}
