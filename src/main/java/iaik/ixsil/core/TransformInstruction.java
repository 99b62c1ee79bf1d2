package iaik.ixsil.core;

import iaik.ixsil.algorithms.AlgorithmFactory;
import iaik.ixsil.algorithms.Transform;
import iaik.ixsil.algorithms.TransformImplCanonicalXML;
import iaik.ixsil.exceptions.ReferenceException;
import iaik.ixsil.exceptions.TransformInstructionException;
import iaik.ixsil.init.IXSILConstants;
import iaik.ixsil.init.IXSILInit;
import iaik.ixsil.util.DOMUtils;
import iaik.ixsil.util.URI;
import iaik.ixsil.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Wraps a DOM element carrying optional URI and Type attributes and a ds:Transforms child. It
 * caches the data flowing through its transform chain, so repeated processing can resume from the
 * last result.
 */
public abstract class TransformInstruction
{
    public static final boolean EXPLICITDATATYPE_RAW_    = false;
    public static final boolean EXPLICITDATATYPE_RESULT_ = true;

    protected Element transInstrDOMElem_;
    protected Attr uriAttr_;
    protected Attr typeAttr_;

    protected URIResolverParameters uriResolverParameters_;

    protected AlgorithmFactory algorithmFactory_;
    protected List transforms_;
    protected java.lang.Object cachedTransformInput_;
    /**
     * -1 means nothing is cached. 0 means dereferenced or raw explicit data is cached with no
     * transform applied. k means the cache holds the output of the first k transforms.
     */
    protected int posOfLastInvokedTransform_;
    /**
     * True only while the cached result already includes the final canonicalization.
     */
    protected boolean finalC14NApplied_;

    /**
     * Creates an instance of <code>XXXTransformInstruction</code> where <code>XXX</code> represent the
     * class of the concrete implementation. This constructor is used both during signing and verifying
     * operations. The internal data is reset if the instantiation is due to signing operation, or it is
     * initialized from the wrapped element if the instantiation is due to verifying operation.
     *
     * @param transInstrDOMElem the element which is being wrapped
     * @param uriResolverParameters the parameters used for resolving URIs
     * @param signing indicates the type of operation, true means signing and false means verifying
     * @exception TransformInstructionException if an error during the wrap operation occurs
     */
    protected TransformInstruction (Element transInstrDOMElem,
                                    URIResolverParameters uriResolverParameters,
                                    boolean signing)
            throws TransformInstructionException
    {
        uriResolverParameters_ = uriResolverParameters;

        // Signing starts from an empty chain. Verifying rebuilds the chain from the existing
        // ds:Transform children.
        if (signing)
            signingInit (transInstrDOMElem);
        else
            verifyingInit (transInstrDOMElem);
    }


    // Called by constructor during signing phase
    protected void signingInit (Element transInstrDOMElem)
    {
        transInstrDOMElem_ = transInstrDOMElem;
        uriAttr_ = null;
        typeAttr_ = null;
        algorithmFactory_ = null;
        transforms_ = new ArrayList();
        cachedTransformInput_ = null;
        // -1 marks an empty cache, so the first processing dereferences the URI.
        posOfLastInvokedTransform_ = -1;
        finalC14NApplied_ = false;
    }


    // Called by constructor during verifying phase
    protected void verifyingInit (Element transInstrDOMElem) throws TransformInstructionException
    {
        try {
            transInstrDOMElem_ = transInstrDOMElem;
            uriAttr_ = transInstrDOMElem_.getAttributeNodeNS (IXSILConstants.NAMESPACE_URI_XMLSIGNATURE_ATTR_, "URI");
            typeAttr_ = transInstrDOMElem_.getAttributeNodeNS (IXSILConstants.NAMESPACE_URI_XMLSIGNATURE_ATTR_, "Type");
            // The factory is only created here. The signing path leaves it null, since transforms
            // there arrive as ready objects through insertTransformAt.
            algorithmFactory_ = AlgorithmFactory.createFactory();
            transforms_ = new ArrayList();

            // Initialize the transforms list with Transform objects created from Transform elements
            // found as child of Transforms element; if the Transforms elements is not found then
            // a "zero length" transforms list will be created
            Element transformsElem = DOMUtils.getChildElementByTagNameNS (transInstrDOMElem_,
                                                                          "http://www.w3.org/2000/09/xmldsig#",
                                                                          "Transforms",
                                                                          1);
            if (transformsElem != null) {
                Transform transform = null;
                Element transformElem = null;
                // Child positions are 1-based. The loop stops at the first missing ds:Transform,
                // so the list follows document order.
                for (int i = 1; true; i++) {
                    transformElem = DOMUtils.getChildElementByTagNameNS (transformsElem,
                                                                         "http://www.w3.org/2000/09/xmldsig#",
                                                                         "Transform",
                                                                         i);
                    if (transformElem != null) {
                        String transformAlgURIStr = transformElem.getAttributeNS (IXSILConstants.NAMESPACE_URI_XMLSIGNATURE_ATTR_, "Algorithm");
                        // Any failure while building a transform ends initialization with
                        // TransformInstruction.01.
                        transform = algorithmFactory_.createTransform (new URI (transformAlgURIStr));                                        
                        transform.setParameters (transformElem);
                        transforms_.add (transform);
                    }
                    else
                        break;
                }
            }

            cachedTransformInput_ = null;
            posOfLastInvokedTransform_ = -1;
            finalC14NApplied_ = false;
        }
        catch (Exception e) {
            throw new TransformInstructionException ("TransformInstruction.01", e);
        }
    }

    /**
     * <code>XXXTransformInstruction</code>'s object consists of a reference to a wrapped DOM element. Modifying
     * its attributes or child elements will modify the DOM element as well. The <code>setURI()</code> sets
     * the <code>URI</code> attribute in the underlying DOM element. If <code>uri</code> parameter is
     * <code>null</code> the DOM element's <code>URI</code> attribute is removed.
     *
     * @param uri a URI object representing the URI attribute of the underlying DOM element
     */
    public void setURI (URI uri)
    {
        String uriStr = uri != null ? uri.toString() : null;
        DOMUtils.setAttribute (transInstrDOMElem_,
                               IXSILConstants.NAMESPACE_URI_XMLSIGNATURE_ATTR_,
                               "",
                               "URI",
                               uriStr);
        // The cached attribute node is read back after every change. It becomes null when the
        // attribute was removed, which getURI relies on.
        uriAttr_ = transInstrDOMElem_.getAttributeNodeNS (IXSILConstants.NAMESPACE_URI_XMLSIGNATURE_ATTR_,
                                                          "URI");
    }


    /**
     * <code>XXXTransformInstruction</code>'s object consists of a reference to a wrapped DOM element. This
     * method returns a <code>String</code> object with the value of the <code>URI</code> attribute found
     * in the DOM element. If the <code>URI</code> attribute is not available <code>null</code> will be 
     * returned.
     *
     * @return a String object representing the URI attribute of the underlying DOM element or
     * <code>null</code> if there isn't an <code>URI</code> attribute 
     */
    public String getURI()
    {
        return uriAttr_ != null ? uriAttr_.getValue() : null;
    }


    /**
     * <code>XXXTransformInstruction</code>'s object consists of a reference to a wrapped DOM element.
     * Modifying its attributes or child elements will modify the DOM element as well. The <code>setType()</code>
     * sets the <code>Type</code> attribute of the underlying DOM element. If <code>uri</code> parameter is
     * <code>null</code> the DOM element's <code>Type</code> attribute is removed.
     *
     * @param uri a URI object representing the Type attribute of the underlying DOM element
     */
    public void setType (URI uri)
    {
        String typeStr = uri != null ? uri.toString() : null;
        DOMUtils.setAttribute (transInstrDOMElem_,
                               IXSILConstants.NAMESPACE_URI_XMLSIGNATURE_ATTR_,
                               "",
                               "Type",
                               typeStr);
        // Refreshed for the same reason as uriAttr_ in setURI.
        typeAttr_ = transInstrDOMElem_.getAttributeNodeNS (IXSILConstants.NAMESPACE_URI_XMLSIGNATURE_ATTR_,
                                                           "Type");
    }


    /**
     * <code>XXXTransformInstruction</code>'s object consists of a reference to a wrapped DOM element. This
     * method returns a <code>String</code> object with the value of the <code>Type</code> attribute found
     * in the DOM element. If the <code>Type</code> attribute is not available <code>null</code> will be 
     * returned.
     *
     * @return a String object representing the Type attribute of the underlying DOM element or
     * <code>null</code> if there isn't a <code>Type</code> attribute 
     */
    public String getType()
    {
        return typeAttr_ != null ? typeAttr_.getValue() : null;
    }


    /**
     * Inserts a <code>Transform</code> at the specified position.
     *
     * @param transform a Transform encapsulating the transform and its parameters
     * @param position position at which the transform will be inserted, counting start at 0
     * @exception IllegalArgumentException if transform is null or position less than zero or greater
     * than the current number of transforms in this TransformInstruction
     */
    public void insertTransformAt (Transform transform, int position) throws ReferenceException
    {
        Utils.checkArgForNull (transform, "transform");
        // Valid positions run from 0 to the current size inclusive. The size itself means append.
        Utils.checkArgForCondition ("position", position < 0 || position > transforms_.size());
        // The size before insertion decides below whether a ds:Transform element exists to insert
        // before.
        int oldSize = transforms_.size();
        
        try {
            transforms_.add (position, transform);

            // Retrieve the ds:TransformS element if it exists
            Element transformsElem = DOMUtils.getChildElementByTagNameNS (transInstrDOMElem_,
                                                                          "http://www.w3.org/2000/09/xmldsig#",
                                                                          "Transforms",
                                                                          1);
            // If the ds:Transforms doesn't exist then create it and insert it in the ds:TransformInstruction
            if (transformsElem == null)
                transformsElem = createAndInsertTransforms();

            // Insert the transform element at then specified position; if the position is equal to transforms
            // length then append the transform element at then end of the parent element
            if (position < oldSize) {
                // DOM child positions are 1-based, so position + 1 is the ds:Transform currently
                // at that list index. For example, position 0 inserts before the first
                // ds:Transform.
                Element dummy = DOMUtils.getChildElementByTagNameNS (transformsElem,
                                                                     "http://www.w3.org/2000/09/xmldsig#",
                                                                     "Transform",
                                                                     position + 1);
                // The element is built by the wrapped element's own document, so it can be
                // inserted without importing.
                transformsElem.insertBefore (transform.toElement (transInstrDOMElem_.getOwnerDocument()), dummy);
            }
            else
                transformsElem.appendChild (transform.toElement (transInstrDOMElem_.getOwnerDocument()));
        }
        catch (Exception e) {
            throw new ReferenceException ("TransformInstruction.02", e);
        }
    }


    protected Element createAndInsertTransforms()
    {
        Document ownerDoc = transInstrDOMElem_.getOwnerDocument();
        Element transformsElem = ownerDoc.createElementNS ("http://www.w3.org/2000/09/xmldsig#",
                                                           IXSILInit.getInitProperty ("namespacePrefix.XMLSignature") +
                                                           "Transforms");

        // Insert the newly created ds:Transforms int the ds:TransformInstruction; ds:Transforms
        // must be inserted before DigestMethod if present or, if not, before the DigestValue
        Element dummyElem = null;
                    
        if ((dummyElem = DOMUtils.getChildElementByTagNameNS (transInstrDOMElem_,
                                                              "http://www.w3.org/2000/09/xmldsig#",
                                                              "DigestMethod",
                                                              1)) == null)
            dummyElem = DOMUtils.getChildElementByTagNameNS (transInstrDOMElem_,
                                                             "http://www.w3.org/2000/09/xmldsig#",
                                                             "DigestValue",
                                                             1);

        // With neither DigestMethod nor DigestValue present, ds:Transforms goes last.
        if (dummyElem == null)
            transInstrDOMElem_.appendChild (transformsElem);
        else
            transInstrDOMElem_.insertBefore (transformsElem, dummyElem);

        return transformsElem;
    }


    /**
     * Returns the number of transforms in this TransformInstruction object,
     *
     * @return number of transforms in this TransformInstruction
     */
    public int getTransformsNumber()
    {
        return transforms_.size();
    }


    /**
     * Removes a transform at a specified position
     *
     * @param position position of the transform to be removed, counting start at 0;
     * if the <code>Transforms</code> elements becomes empty as a result of removing operation the
     * the whole <code>Transforms</code> is removed from the tree
     * @exception IllegalArgumentException if position value is negative or not less than the current
     * number of transforms in this TransformInstruction
     */
    public void removeTransformAt (int position)
    {
        Utils.checkArgForCondition ("position", position < 0 || position >= transforms_.size());

        // Holds the count left after the removal below. 0 means the chain becomes empty, and the
        // whole ds:Transforms element is dropped.
        int oldTransformsNo = transforms_.size() - 1;
        transforms_.remove (position);

        Element transformsElem = DOMUtils.getChildElementByTagNameNS (transInstrDOMElem_,
                                                                      "http://www.w3.org/2000/09/xmldsig#",
                                                                      "Transforms",
                                                                      1);

        if (oldTransformsNo == 0)
            transInstrDOMElem_.removeChild (transformsElem);
        else
            transformsElem.removeChild (DOMUtils.getChildElementByTagNameNS (transformsElem,
                                                                             "http://www.w3.org/2000/09/xmldsig#",
                                                                             "Transform",
                                                                             position + 1));
    }

    /**
     * Returns a list of <code>Transform</code> objects encapsulating transform algorithms and their parameters
     * present in this TransformInstruction.
     *
     * @return an <code>Transform[]</code> representing the Transform objects present in this TransformInstruction or
     * <code>null</code> if there are no transforms
     */
    public Transform[] getTransforms()
    {
        // An empty chain yields null, not an empty array.
        if (transforms_.size() == 0)
            return (null);

        Transform[] retTransforms = new Transform[transforms_.size()];
        for (int i = 0; i < transforms_.size(); i++)
            retTransforms[i] = (Transform) transforms_.get (i);

        return retTransforms;
    }


    /**
     * Allows to set one of the following raw/result data:
     * <UL>
     * <LI>applications can submit data to be used as raw/result input to a Transform object</LI>
     * <LI>applications can use raw/result explicit data obtained from Transform objects' processing</LI>
     * </UL>
     * <p>
     * Passing a raw input explicit data to the transform chain represents an "override" to the automatic 
     * decision regarding the dereferenced octet stream (explicit data) that should be used to initiate
     * the Transform object chain. The fact that the application knows what kind of raw input data to supply
     * to the transform chain can simplify and protect the application from making a wrong automatic
     * decision to that regard.
     *
     * @param data explicit data that an application can use to initiate transform execution by providing raw input data or
     * to supply to the Reference or KeyInfo object as raw input
     * @param type indicates the type of explicit data, <code>EXPLICITDATATYPE_RAW_</code> for raw explicit data
     * and <code>EXPLICITDATATYPE_RESULT_</code> for result explicit data
     * @exception IllegalArgumentException if data is null
     */
    public void setExplicitData (InputStream data, boolean type)
    {
        Utils.checkArgForNull (data, "explicitData");

        cachedTransformInput_ = data;
        // Raw data stands in for the dereferenced input, so processing starts at transform 0
        // without resolving the URI. Result data marks the whole chain as run. For example, with 3
        // transforms, result data sets the position to 3 and processTransforms(3, ...) runs no
        // transform. finalC14NApplied_ is left unchanged.
        posOfLastInvokedTransform_ = type == EXPLICITDATATYPE_RAW_ ? 0 : transforms_.size();
    }

    /**
     * This method provides the raw explicit data (<code>type = EXPLICITDATATYPE_RAW_</code>)
     * resolved by URI resolver or the proper result explicit data (<code>type = EXPLICITDATATYPE_RESULT_</code>)
     * added by applications or resulting from Transform objects processing. Before returning the result explicit data
     * this method simply validates the fact there are no transforms, or all transforms have executed.
     *
     * @param type indicates the type of explicit data requested
     * @return data to return as raw data to <code>Reference</code> or <code>KeyInfo</code> object or a proper result of transforms processing,
     * or <code>null</code> if it is not available as an octet stream
     */
    public InputStream getExplicitData (boolean type)
    {
        // Raw data is only available while no transform has run over the cache. A cached node set
        // gives null.
        if (type == EXPLICITDATATYPE_RAW_ && posOfLastInvokedTransform_ == 0)
            return cachedTransformInput_ instanceof InputStream ? (InputStream) cachedTransformInput_ : null;

        // With an empty chain, position 0 satisfies both the raw and the result case.
        if (type == EXPLICITDATATYPE_RESULT_ && posOfLastInvokedTransform_ == transforms_.size())
            return cachedTransformInput_ instanceof InputStream ? (InputStream) cachedTransformInput_ : null;

        return (null);
    }

    /**
     * Dereferences the content of a URI attribute and invokes all or a fraction of Transform objects (if available)
     * associated with this TransformInstruction by building an internal chain. Iteratively processes as many
     * transforms as requested by passed positionOfLastIncludedTransform and applyFinalC14n parameters, caching
     * the result during processing in order to make it available for future calls.
     *
     * @param positionOfLastIncludedTransform indicates the (forward processing) position of the last transform included in the processing
     * @param bufferResult when this parameter is <code>true</code> an octet stream result is buffered before returned, if it is
     * <code>false</code> no buffering is done
     * @return an InputStream or a NodeList representing the result of processing from preceding to positionOfLastIncludedTransform (inclusive)
     * positioned transforms
     * @param applyFinalC14n canonicalization option applied by Reference object on the result of processing (if necessary)
     * @exception TransformInstructionException if an error occurred during transform execution
     */
    protected java.lang.Object processTransforms (int positionOfLastIncludedTransform,
                                                  boolean applyFinalC14n,
                                                  boolean bufferResult) throws TransformInstructionException
    {
        // Requesting more transforms than the chain holds is rejected. This check lies outside the
        // try, so its exception isn't wrapped.
        Utils.checkArgForCondition ("positionOfLastIncludedTransform", positionOfLastIncludedTransform > transforms_.size());

        // Without a URI there must already be cached input, which only explicit data can supply.
        if (uriAttr_ == null && posOfLastInvokedTransform_ < 0)
            throw new TransformInstructionException ("TransformInstruction.03");

        // If the cached result can't be reused (it was produced by later transforms, or it
        // includes a final C14n which isn't wanted now) reset the cache by clearing
        // cachedTransformInput_, posOfLastInvokedTransform_ and finalC14NApplied_
        if (positionOfLastIncludedTransform < posOfLastInvokedTransform_ ||
            (positionOfLastIncludedTransform == posOfLastInvokedTransform_ &&
             finalC14NApplied_ == true && applyFinalC14n == false)) {
            // For example, after 3 transforms ran, a request for 2 clears the cache. The URI is
            // then dereferenced again and transforms 1 and 2 rerun.
            cachedTransformInput_ = null;
            posOfLastInvokedTransform_ = -1;
            finalC14NApplied_ = false;
        }

        try {
            // Get the data object from the given Reference URI
            URI referenceURI = uriAttr_ == null ? null : new URI (uriAttr_.getValue());
            // Stays null for a missing, empty or same-document URI. Otherwise it receives the
            // reference URI made absolute against the resolver's base URI, and that value is
            // passed to every transform as its base.
            URI baseURI = null;

            // If the referenceURI isn't an empty nor a reference URI then "absolutize" it
            // with the baseURI
            if (referenceURI != null && !referenceURI.isEmpty() && !referenceURI.isReference())
                baseURI = URI.absolutizeURI (uriResolverParameters_.baseURI_, referenceURI);

            // Dereferences only when nothing is cached, including after the reset above.
            if (posOfLastInvokedTransform_ < 0) {
                // Retrieve explicit data and store dereferenced data (octet stream or XPath node set)
                // in cachedTransformInput_
                URI uri = new URI (uriAttr_.getValue());
                // The URI attribute itself is handed to the internal resolver as a one-node list.
                ArrayList elements = new ArrayList();                
                elements.add (uriAttr_);
                // The timestamps only feed the debug output.
                Date before = new Date();

                // Resolve URI
                if (uri.isEmpty() || uri.isReference())
                    cachedTransformInput_ = uriResolverParameters_.internalRefResolver_.resolve (uri, transInstrDOMElem_.getOwnerDocument(), DOMUtils.listToNodeList (elements));
                else
                    cachedTransformInput_ = uriResolverParameters_.externalRefResolver_.resolve (uri);
                Date after = new Date();
                posOfLastInvokedTransform_ = 0;

                // Debug messages
                if (IXSILInit.getPrintDebugLog()) {
                    // Pads the milliseconds to five digits, e.g. 42 becomes 00042.
                    DecimalFormat duration = new DecimalFormat ("00000");
                    IXSILInit.getDebugLogPrintStream().print ("-------------------- Result of URI resolving: Start of output ");
                    IXSILInit.getDebugLogPrintStream().println ("------------------");
                    if (cachedTransformInput_ instanceof InputStream) {
                        // Reading the stream for the log consumes it, so it is replaced by a byte
                        // array copy of the same content.
                        byte[] contBytes = Utils.readFromInputStream ((InputStream) cachedTransformInput_);
                        IXSILInit.getDebugLogPrintStream().println (new String (contBytes));
                        cachedTransformInput_ = new ByteArrayInputStream (contBytes);
                    }
                    else {
                        IXSILInit.getDebugLogPrintStream().println ("  Result is a XPath node set");
                        IXSILInit.getDebugLogPrintStream().println ("  No. of nodes: " + ((NodeList) cachedTransformInput_).getLength());
                    }                    
                    IXSILInit.getDebugLogPrintStream().print ("---------- Result of URI resolving: End of output ");
                    IXSILInit.getDebugLogPrintStream().println ("(Duration = " + duration.format (after.getTime() - before.getTime()) + "ms) ---------");
                }
            }

            // Run the transforms from the last invoked position up to positionOfLastIncludedTransform
            for (int i = posOfLastInvokedTransform_; i < positionOfLastIncludedTransform; i++) {
                // Resumes after the last cached step. For example, with position 1 cached and 3
                // requested, the transforms at indices 1 and 2 run. Each transform takes the
                // previous output as an octet stream or a node set, whichever it is.
                if (cachedTransformInput_ instanceof InputStream)
                    ((Transform) transforms_.get (i)).setInput ((InputStream) cachedTransformInput_, baseURI);
                else
                    ((Transform) transforms_.get (i)).setInput ((NodeList) cachedTransformInput_, baseURI);

                Date before = new Date();
                cachedTransformInput_ = ((Transform) transforms_.get (i)).transform();
                Date after = new Date();

                // Debug messages
                if (IXSILInit.getPrintDebugLog()) {
                    DecimalFormat duration = new DecimalFormat ("00000");
                    // Shows the 1-based transform number, e.g. index 0 prints 001.
                    DecimalFormat forward  = new DecimalFormat ("000");
                    IXSILInit.getDebugLogPrintStream().println ("------------------------ " + forward.format (i + 1) + ". Transform: Start of output -----------------------");
                    if (cachedTransformInput_ instanceof InputStream) {
                        byte[] contBytes = Utils.readFromInputStream ((InputStream) cachedTransformInput_);
                        IXSILInit.getDebugLogPrintStream().println (new String (contBytes));
                        cachedTransformInput_ = new ByteArrayInputStream (contBytes);
                    }
                    else {
                        IXSILInit.getDebugLogPrintStream().println ("  Result is a XPath node set");
                        IXSILInit.getDebugLogPrintStream().println ("  No. of nodes: " + ((NodeList) cachedTransformInput_).getLength());
                    }
                    IXSILInit.getDebugLogPrintStream().println ("--------------- " + forward.format (i + 1) + ". Transform: End of output (Duration = " + duration.format (after.getTime() - before.getTime()) + "ms) -------------");
                }
            }

            // Set even when no transform ran, so the cache now reflects exactly the requested
            // position.
            posOfLastInvokedTransform_ = positionOfLastIncludedTransform;

            // Apply the final c14n only if necessary -- it is necessary if all transforms were executed, the
            // final C14n wasn't applied yet, it is demanded and the result of the transforms is a node set
            if (posOfLastInvokedTransform_ == transforms_.size() &&
                finalC14NApplied_ == false &&
                applyFinalC14n == true &&
                cachedTransformInput_ instanceof NodeList) {

                Transform c14NTransform = new TransformImplCanonicalXML();
                c14NTransform.setInput ((NodeList) cachedTransformInput_, baseURI);
                Date before = new Date();
                cachedTransformInput_ = c14NTransform.transform();
                Date after = new Date();
                // Lets a later call with the same position reuse this result, or clear it when no
                // final canonicalization is wanted.
                finalC14NApplied_ = true;

                // Debug messages
                if (IXSILInit.getPrintDebugLog()) {
                    DecimalFormat duration = new DecimalFormat ("00000");
                    IXSILInit.getDebugLogPrintStream().print ("--------------------- Final C14n Transform: Start of output ");
                    IXSILInit.getDebugLogPrintStream().println ("--------------------");
                    // The canonicalization output is read as an octet stream.
                    byte[] contBytes = Utils.readFromInputStream ((InputStream) cachedTransformInput_);
                    IXSILInit.getDebugLogPrintStream().println (new String (contBytes));
                    cachedTransformInput_ = new ByteArrayInputStream (contBytes);
                    IXSILInit.getDebugLogPrintStream().print ("------------ Final C14n Transform: End of output ");
                    IXSILInit.getDebugLogPrintStream().println ("(Duration = " + duration.format (after.getTime() - before.getTime()) + "ms) ----------");
                }
            }

            // Buffer an octet stream result, keeping a fresh copy in the cache
            if (bufferResult && cachedTransformInput_ instanceof InputStream) {
                // The caller gets its own stream over the same bytes, so reading it doesn't
                // consume the cached copy.
                byte[] stepInputData = Utils.readFromInputStream ((InputStream) cachedTransformInput_);
                cachedTransformInput_ = new ByteArrayInputStream (stepInputData);
                return (new ByteArrayInputStream (stepInputData));
            }

            // Without buffering, the cached object itself is returned, so reading such a stream
            // also drains the cache.
            return (cachedTransformInput_);
        }
        catch (Exception e) {
            // Every failure inside the try, resolver and transform errors alike, surfaces as
            // TransformInstruction.04.
            throw new TransformInstructionException ("TransformInstruction.04", e);
        }
    }
}
