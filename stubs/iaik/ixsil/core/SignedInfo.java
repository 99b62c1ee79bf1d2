// Replacement for a class of the IAIK XML-signature library, written from this project's callers.
package iaik.ixsil.core;

import iaik.ixsil.algorithms.AlgorithmFactory;
import iaik.ixsil.algorithms.CanonicalizationAlgorithm;
import iaik.ixsil.algorithms.SignatureAlgorithm;
import iaik.ixsil.exceptions.AlgorithmException;
import iaik.ixsil.exceptions.SignatureException;
import iaik.ixsil.exceptions.TransformInstructionException;
import iaik.ixsil.init.IXSILInit;
import iaik.ixsil.util.DOMUtils;
import iaik.ixsil.util.URI;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/** A ds:SignedInfo: canonicalization method, signature method and references. */
public class SignedInfo implements SignerSignedInfo, VerifierSignedInfo {

    private static final String XMLSIGNATURE_NS = "http://www.w3.org/2000/09/xmldsig#";

    protected Element signedInfoDOMElem_;
    protected URIResolverParameters uriResolverParameters_;
    protected CanonicalizationAlgorithm canonicalizationAlgorithm_;
    protected SignatureAlgorithm signatureAlgorithm_;
    protected List<Reference> references_ = new ArrayList<Reference>();

    /** When verifying, the algorithms and references are read from the element. */
    protected SignedInfo(Element signedInfoDOMElem, URIResolverParameters uriResolverParameters, boolean signing)
            throws SignatureException {
        signedInfoDOMElem_ = signedInfoDOMElem;
        uriResolverParameters_ = uriResolverParameters;
        if (signing) {
            return;
        }
        try {
            AlgorithmFactory factory = AlgorithmFactory.createFactory();
            canonicalizationAlgorithm_ = factory.createCanonicalizationAlgorithm(new URI(DOMUtils.getChildElementByTagNameNS(
                    signedInfoDOMElem, XMLSIGNATURE_NS, "CanonicalizationMethod", 1).getAttributeNS(null, "Algorithm")));
            signatureAlgorithm_ = factory.createSignatureAlgorithm(new URI(DOMUtils.getChildElementByTagNameNS(
                    signedInfoDOMElem, XMLSIGNATURE_NS, "SignatureMethod", 1).getAttributeNS(null, "Algorithm")));
            Element reference;
            for (int i = 1; (reference = DOMUtils.getChildElementByTagNameNS(signedInfoDOMElem, XMLSIGNATURE_NS, "Reference", i)) != null; i++) {
                references_.add(new Reference(reference, uriResolverParameters, false));
            }
        } catch (Exception e) {
            throw new SignatureException("SignedInfo.01", e);
        }
    }

    /** Sets ds:CanonicalizationMethod, the first child. */
    public void setCanonicalizationAlgorithm(CanonicalizationAlgorithm algorithm) throws AlgorithmException {
        setMethod("CanonicalizationMethod", algorithm.toElement(signedInfoDOMElem_.getOwnerDocument()),
                signedInfoDOMElem_.getFirstChild());
        canonicalizationAlgorithm_ = algorithm;
    }

    public CanonicalizationAlgorithm getCanonicalizationAlgorithm() {
        return canonicalizationAlgorithm_;
    }

    /** Sets ds:SignatureMethod, which follows ds:CanonicalizationMethod. */
    public void setSignatureAlgorithm(SignatureAlgorithm algorithm) throws AlgorithmException {
        Element canonicalizationMethod = DOMUtils.getChildElementByTagNameNS(signedInfoDOMElem_, XMLSIGNATURE_NS,
                "CanonicalizationMethod", 1);
        setMethod("SignatureMethod", algorithm.toElement(signedInfoDOMElem_.getOwnerDocument()),
                canonicalizationMethod == null ? signedInfoDOMElem_.getFirstChild() : canonicalizationMethod.getNextSibling());
        signatureAlgorithm_ = algorithm;
    }

    public SignatureAlgorithm getSignatureAlgorithm() {
        return signatureAlgorithm_;
    }

    private void setMethod(String name, Element element, org.w3c.dom.Node before) {
        Element old = DOMUtils.getChildElementByTagNameNS(signedInfoDOMElem_, XMLSIGNATURE_NS, name, 1);
        if (old != null) {
            signedInfoDOMElem_.replaceChild(element, old);
        } else {
            signedInfoDOMElem_.insertBefore(element, before);
        }
    }

    public SignerReference createReference() throws TransformInstructionException {
        return new Reference(signedInfoDOMElem_.getOwnerDocument().createElementNS(XMLSIGNATURE_NS,
                IXSILInit.getInitProperty("namespacePrefix.XMLSignature") + "Reference"), uriResolverParameters_, true);
    }

    public void addReference(SignerReference reference) {
        references_.add((Reference) reference);
        signedInfoDOMElem_.appendChild(((Reference) reference).transInstrDOMElem_);
    }

    public SignerReference[] getSignerReferences() {
        return references_.toArray(new Reference[references_.size()]);
    }
}
