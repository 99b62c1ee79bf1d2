// Replacement for a class of the IAIK XML-signature library, written from this project's callers.
package iaik.ixsil.util;

import iaik.ixsil.exceptions.InternalReferenceResolverException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/** Resolves same-document references to a node set. */
public interface InternalReferenceResolverInterface {

    NodeList resolve(URI uri, Document xmlDocumentOM, NodeList optionalInput) throws InternalReferenceResolverException;
}
