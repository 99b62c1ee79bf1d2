// Replacement for a class of the IAIK XML-signature library, written from this project's callers.
package iaik.ixsil.core;

import iaik.ixsil.algorithms.CanonicalizationAlgorithm;
import iaik.ixsil.algorithms.SignatureAlgorithm;
import iaik.ixsil.exceptions.AlgorithmException;
import iaik.ixsil.exceptions.TransformInstructionException;

/** The signing view of a ds:SignedInfo. */
public interface SignerSignedInfo {

    void setCanonicalizationAlgorithm(CanonicalizationAlgorithm algorithm) throws AlgorithmException;

    void setSignatureAlgorithm(SignatureAlgorithm algorithm) throws AlgorithmException;

    /** A new reference of this SignedInfo; it becomes part of it through addReference. */
    SignerReference createReference() throws TransformInstructionException;

    void addReference(SignerReference reference);
}
