// Replacement for a class of the IAIK XML-signature library, written from this project's callers.
package iaik.ixsil.core;

import iaik.ixsil.algorithms.AlgorithmFactory;
import iaik.ixsil.algorithms.DigestAlgorithm;
import iaik.ixsil.exceptions.AlgorithmException;
import iaik.ixsil.exceptions.ReferenceException;
import iaik.ixsil.exceptions.TransformInstructionException;
import iaik.ixsil.init.IXSILInit;
import iaik.ixsil.util.DOMUtils;
import iaik.ixsil.util.URI;
import iaik.ixsil.util.Utils;

import java.io.InputStream;

import org.w3c.dom.Element;

/** A ds:Reference: its data, run through its transforms, is digested into ds:DigestValue. */
public class Reference extends TransformInstruction implements SignerReference {

    private static final String XMLSIGNATURE_NS = "http://www.w3.org/2000/09/xmldsig#";

    protected DigestAlgorithm digestAlgorithm_;

    protected Reference(Element referenceDOMElem, URIResolverParameters uriResolverParameters, boolean signing)
            throws TransformInstructionException {
        super(referenceDOMElem, uriResolverParameters, signing);
        if (!signing) {
            try {
                Element digestMethod = DOMUtils.getChildElementByTagNameNS(referenceDOMElem, XMLSIGNATURE_NS, "DigestMethod", 1);
                digestAlgorithm_ = AlgorithmFactory.createFactory()
                        .createDigestAlgorithm(new URI(digestMethod.getAttributeNS(null, "Algorithm")));
            } catch (Exception e) {
                throw new TransformInstructionException("Reference.01", e);
            }
        }
    }

    public void setId(String id) {
        DOMUtils.setAttribute(transInstrDOMElem_, null, "", "Id", id);
    }

    /** Sets the ds:DigestMethod element, which goes before ds:DigestValue. */
    public void setDigestAlgorithm(DigestAlgorithm digestAlgorithm) throws AlgorithmException {
        Element old = DOMUtils.getChildElementByTagNameNS(transInstrDOMElem_, XMLSIGNATURE_NS, "DigestMethod", 1);
        Element element = digestAlgorithm.toElement(transInstrDOMElem_.getOwnerDocument());
        if (old != null) {
            transInstrDOMElem_.replaceChild(element, old);
        } else {
            transInstrDOMElem_.insertBefore(element,
                    DOMUtils.getChildElementByTagNameNS(transInstrDOMElem_, XMLSIGNATURE_NS, "DigestValue", 1));
        }
        digestAlgorithm_ = digestAlgorithm;
    }

    public java.lang.Object processTransforms(int n, boolean applyFinalC14n) throws TransformInstructionException {
        return processTransforms(n, applyFinalC14n, true);
    }

    /** Computes the digest of the transformed data and writes it into ds:DigestValue. */
    public void computeDigest() throws ReferenceException {
        try {
            String digest = new String(Utils.base64Encode(digest()), "US-ASCII");
            Element digestValue = DOMUtils.getChildElementByTagNameNS(transInstrDOMElem_, XMLSIGNATURE_NS, "DigestValue", 1);
            if (digestValue == null) {
                digestValue = transInstrDOMElem_.getOwnerDocument().createElementNS(XMLSIGNATURE_NS,
                        IXSILInit.getInitProperty("namespacePrefix.XMLSignature") + "DigestValue");
                transInstrDOMElem_.appendChild(digestValue);
            }
            digestValue.setTextContent(digest);
        } catch (Exception e) {
            throw new ReferenceException("Reference.02", e);
        }
    }

    /** Whether ds:DigestValue holds the digest of the transformed data. */
    public boolean verifyDigest() throws ReferenceException {
        try {
            Element digestValue = DOMUtils.getChildElementByTagNameNS(transInstrDOMElem_, XMLSIGNATURE_NS, "DigestValue", 1);
            return java.util.Arrays.equals(digest(), Utils.base64Decode(digestValue.getTextContent().getBytes("US-ASCII")));
        } catch (Exception e) {
            throw new ReferenceException("Reference.03", e);
        }
    }

    private byte[] digest() throws Exception {
        if (digestAlgorithm_ == null) {
            throw new ReferenceException("Reference.04", (Throwable) null);
        }
        digestAlgorithm_.setInput((InputStream) processTransforms(transforms_.size(), true, false));
        return Utils.readFromInputStream(digestAlgorithm_.digest());
    }
}
