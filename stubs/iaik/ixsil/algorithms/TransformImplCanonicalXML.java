// Replacement for a class of the IAIK XML-signature library, written from this project's callers.
package iaik.ixsil.algorithms;

import iaik.ixsil.exceptions.AlgorithmException;
import iaik.ixsil.exceptions.IXSILRuntimeException;
import iaik.ixsil.util.URI;

import java.io.ByteArrayInputStream;

/** The Canonical XML 1.0 transform (without comments). */
public class TransformImplCanonicalXML extends Transform {

    public TransformImplCanonicalXML() {
        try {
            setURI(new URI("http://www.w3.org/TR/2001/REC-xml-c14n-20010315"));
        } catch (Exception e) {
            throw new IXSILRuntimeException("IXSILRuntime.01", e);
        }
    }

    public Object transform() throws AlgorithmException {
        return new ByteArrayInputStream(CanonicalizationAlgorithmImplCanonicalXML.canonicalize(getInputNodeSet()));
    }
}
