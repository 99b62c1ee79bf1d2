// Replacement for a class of the IAIK XML-signature library, written from this project's callers.
package iaik.ixsil.util;

import iaik.ixsil.exceptions.URIException;

import java.net.URISyntaxException;

/** A URI reference after RFC 2396: empty, fragment only ("reference") or absolute / relative. */
public class URI {

    private final java.net.URI uri;

    public URI(String uri) throws URIException {
        try {
            this.uri = new java.net.URI(uri);
        } catch (URISyntaxException e) {
            throw new URIException("URI.01", e);
        }
    }

    public URI(String scheme, String authority, String path, String query, String fragment) throws URIException {
        try {
            // a scheme without authority makes an opaque URI such as "xmldsig:mbs-xml-signature"
            this.uri = authority == null && scheme != null && !path.startsWith("/")
                    ? new java.net.URI(scheme, path + (query == null ? "" : "?" + query), fragment)
                    : new java.net.URI(scheme, authority, path, query, fragment);
        } catch (URISyntaxException e) {
            throw new URIException("URI.01", e);
        }
    }

    private URI(java.net.URI uri) {
        this.uri = uri;
    }

    public boolean isEmpty() {
        return uri.toString().length() == 0;
    }

    /** True for a same-document reference that consists of a fragment only. */
    public boolean isReference() {
        return uri.toString().startsWith("#");
    }

    /** The fragment of the URI, unescaped; null if it has none. */
    public String getReference() {
        return uri.getFragment();
    }

    public static URI absolutizeURI(URI base, URI relative) {
        return base == null ? relative : new URI(base.uri.resolve(relative.uri));
    }

    public String toString() {
        return uri.toString();
    }
}
