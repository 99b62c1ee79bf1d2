// Replacement for a class of the IAIK XML-signature library, written from this project's callers.
package iaik.ixsil.core;

import iaik.ixsil.exceptions.SignatureHandlerException;
import iaik.ixsil.util.URI;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/** Base of Signer: the document the signature lives in and how its references resolve. */
public abstract class SignatureHandler {

    protected Document signatureDocOM_;
    protected URIResolverParameters uriResolverParameters_;
    /** true when signing. */
    protected boolean useCase_;

    /** A new, empty signature document. */
    protected SignatureHandler(URI baseURI) throws SignatureHandlerException {
        try {
            signatureDocOM_ = newDocumentBuilderFactory().newDocumentBuilder().newDocument();
        } catch (Exception e) {
            throw new SignatureHandlerException("SignatureHandler.01", e);
        }
        uriResolverParameters_ = new URIResolverParameters(baseURI);
    }

    protected SignatureHandler(Document document, URI baseURI) {
        signatureDocOM_ = document;
        uriResolverParameters_ = new URIResolverParameters(baseURI);
    }

    /** Parses the document; the schema arguments are not used for that. */
    protected SignatureHandler(InputStream input, URI baseURI, String schemaFilename, String schemaURI)
            throws SignatureHandlerException {
        try {
            signatureDocOM_ = newDocumentBuilderFactory().newDocumentBuilder().parse(input);
        } catch (Exception e) {
            throw new SignatureHandlerException("SignatureHandler.02", e);
        }
        uriResolverParameters_ = new URIResolverParameters(baseURI);
    }

    private static DocumentBuilderFactory newDocumentBuilderFactory() {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory;
    }
}
