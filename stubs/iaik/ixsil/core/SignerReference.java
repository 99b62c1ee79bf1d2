// Replacement for a class of the IAIK XML-signature library, written from this project's callers.
package iaik.ixsil.core;

import iaik.ixsil.algorithms.DigestAlgorithm;
import iaik.ixsil.algorithms.Transform;
import iaik.ixsil.exceptions.AlgorithmException;
import iaik.ixsil.exceptions.ReferenceException;
import iaik.ixsil.exceptions.TransformInstructionException;
import iaik.ixsil.util.URI;

import java.io.InputStream;

/** The signing view of a ds:Reference. */
public interface SignerReference {

    void setURI(URI uri);

    void setId(String id);

    void setDigestAlgorithm(DigestAlgorithm digestAlgorithm) throws AlgorithmException;

    void insertTransformAt(Transform transform, int position) throws ReferenceException;

    void setExplicitData(InputStream data, boolean type);

    /** Runs the first n transforms, then, when asked and the result is a node set, Canonical XML. */
    java.lang.Object processTransforms(int n, boolean applyFinalC14n) throws TransformInstructionException;
}
