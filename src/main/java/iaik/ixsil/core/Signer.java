package iaik.ixsil.core;

import iaik.ixsil.exceptions.IXSILRuntimeException;
import iaik.ixsil.exceptions.ManifestException;
import iaik.ixsil.exceptions.SignatureHandlerException;
import iaik.ixsil.exceptions.SignerException;
import iaik.ixsil.init.IXSILInit;
import iaik.ixsil.util.URI;
import iaik.ixsil.util.Utils;
import iaik.ixsil.util.XPathUtilsInterface;

import java.io.InputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Signer extends SignatureHandler
{
    protected Position signaturePosition_;
    protected SignerSignature signature_;

    public Signer (URI baseURI)
            throws SignatureHandlerException
    {
        super (baseURI);
        // useCase_ must be set before the Signature is built, because its value is passed to the
        // Signature constructor below.
        useCase_ = true;

        try {
            // Create the ds:Signature element
            Element sigElem = signatureDocOM_.createElementNS ("http://www.w3.org/2000/09/xmldsig#",
                                                              IXSILInit.getInitProperty ("namespacePrefix.XMLSignature") +
                                                              "Signature");

            // Declare the XML Signature namespace on ds:Signature for it and all descendants
            String nsPrefix = IXSILInit.getInitProperty ("namespacePrefix.XMLSignature");
            // The configured prefix is expected to end in a separator, which is cut off to get the
            // prefix name, so "ds:" gives the attribute xmlns:ds. An empty prefix gives a plain
            // xmlns default-namespace declaration instead.
            sigElem.setAttributeNS ("http://www.w3.org/2000/xmlns/", "".equals (nsPrefix) ?
                                                                     "xmlns" :
                                                                     "xmlns" + ":" +
                                                                     nsPrefix.substring (0, nsPrefix.length() - 1),
                                    "http://www.w3.org/2000/09/xmldsig#");
            // The new element becomes the document element, so this document contains only the
            // signature; no position in a data document applies, hence the null position.
            signatureDocOM_.appendChild (sigElem);
            signaturePosition_ = null;
            signature_ = new Signature (sigElem, uriResolverParameters_, useCase_);
        }
        catch (Exception e) {
            // Any failure while building the element or the Signature is reported under the code
            // Signer.01.
            throw new SignerException ("Signer.01", e);
        }
    }


    public Signer (Document dataDocument,
                   URI baseURI,
                   Position signaturePosition)
            throws SignatureHandlerException
    {
        super (dataDocument, baseURI);
        // Checked here because insertSignature dereferences the position's fields straight away.
        Utils.checkArgForNull (signaturePosition, "signaturePosition");
        useCase_ = true;
        insertSignature (signaturePosition);
    }


    public Signer (InputStream input,
                   URI baseURI,
                   Position signaturePosition)
            throws SignatureHandlerException
    {
        // Delegates with null schema filename and schema URI.
        this (input, baseURI, signaturePosition, null, null);
    }


    public Signer (InputStream input,
                   URI baseURI,
                   Position signaturePosition,
                   String schemaFilename,
                   String schemaURI)
            throws SignatureHandlerException
    {
        super (input, baseURI, schemaFilename, schemaURI);
        Utils.checkArgForNull (signaturePosition, "signaturePosition");
        useCase_ = true;
        insertSignature (signaturePosition);
    }


    public SignerManifest createManifest()
    {
        try {
            Element manifestElem = signatureDocOM_.createElementNS ("http://www.w3.org/2000/09/xmldsig#",
                                                                   IXSILInit.getInitProperty ("namespacePrefix.XMLSignature") +
                                                                   "Manifest");
            // The Manifest element is created in the signature document but is not appended by
            // this method. The checked ManifestException is rewrapped as an unchecked exception,
            // so callers need no throws clause.
            return new Manifest (manifestElem, uriResolverParameters_, true);
        }
        catch (ManifestException e) {
            throw new IXSILRuntimeException ("IXSILRuntime.01", e);
        }
    }


    public SignatureProperties createSignatureProperties()
    {
        return new SignatureProperties (signatureDocOM_, null);
    }


    public SignerSignature getSignature()
    {
        return signature_;
    }


    public Document toDocument()
    {
        // Returns the live document, so later changes to the signature wrapper show up in it.
        return signatureDocOM_;
    }


    //------------------------------------------------------------------------
    //
    // Protected methods, used for internal purposes
    //
    // -----------------------------------------------------------------------
    protected void insertSignature (Position signaturePosition) throws SignatureHandlerException
    {
        try {
            signaturePosition_ = signaturePosition;

            // Select a container element using signaturePosition
            XPathUtilsInterface xPathUtils = XPathUtilsInterface.getInstance();
            xPathUtils.setupContext (signaturePosition.containerXPathExpr_,
                                     signatureDocOM_.getDocumentElement(),
                                     signaturePosition.containerXPathPrefixes_,
                                     null);
            // The XPath is evaluated with the data document's root element as context, and the
            // resulting element becomes the container for the signature.
            Element containerElem = xPathUtils.selectElement (signatureDocOM_.getDocumentElement());

            // Create the ds:Singature element
            Element sigElem = signatureDocOM_.createElementNS ("http://www.w3.org/2000/09/xmldsig#",
                                                               IXSILInit.getInitProperty ("namespacePrefix.XMLSignature") +
                                                               "Signature");

            // Declare the XML Signature namespace on ds:Signature for it and all descendants
            String nsPrefix = IXSILInit.getInitProperty ("namespacePrefix.XMLSignature");
            sigElem.setAttributeNS ("http://www.w3.org/2000/xmlns/", "".equals (nsPrefix) ?
                                                                     "xmlns" :
                                                                     "xmlns" + ":" +
                                                                     nsPrefix.substring (0, nsPrefix.length() - 1),
                                    "http://www.w3.org/2000/09/xmldsig#");

            // Finally insert the ds:Signature element at the position indicated by the signaturePosition
            NodeList childrenList = containerElem.getChildNodes();

            // A negative offset is rejected with Signer.02, which carries the XPath expression and
            // the offset for the message.
            if (signaturePosition.containerOffset_ < 0)
                throw new SignerException ("Signer.02", new java.lang.Object[] {signaturePosition.containerXPathExpr_,
                                                                                new Integer (signaturePosition.containerOffset_)});

            // The offset counts all child nodes, including text and comment nodes, not only
            // elements. With three child nodes, an offset of 1 inserts before the second node,
            // while offsets of 3 or 5 append at the end.
            if (signaturePosition.containerOffset_ < childrenList.getLength())
                containerElem.insertBefore (sigElem, childrenList.item (signaturePosition.containerOffset_));
            else
                containerElem.appendChild (sigElem);

            // Setup the Signature object
            signature_ = new Signature (sigElem, uriResolverParameters_, useCase_);
        }
        catch (Exception e) {
            // A SignerException is rethrown as is, so the Signer.02 offset error is not rewrapped
            // under Signer.03.
            if (e instanceof SignerException)
                throw (SignerException) e;
            throw new SignerException ("Signer.03", e);
        }
    }
}
