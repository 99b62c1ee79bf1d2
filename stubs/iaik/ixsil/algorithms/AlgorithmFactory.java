// Replacement for a class of the IAIK XML-signature library, written from this project's callers.
package iaik.ixsil.algorithms;

import iaik.ixsil.exceptions.AlgorithmException;
import iaik.ixsil.init.IXSILInit;
import iaik.ixsil.util.URI;

/** Makes algorithms from their URIs through the classes the algorithm properties name. */
public class AlgorithmFactory {

    public static AlgorithmFactory createFactory() {
        return new AlgorithmFactory();
    }

    public Transform createTransform(URI uri) throws AlgorithmException {
        return (Transform) create("Transform.", uri);
    }

    public DigestAlgorithm createDigestAlgorithm(URI uri) throws AlgorithmException {
        return (DigestAlgorithm) create("Digest.", uri);
    }

    public SignatureAlgorithm createSignatureAlgorithm(URI uri) throws AlgorithmException {
        return (SignatureAlgorithm) create("Signature.", uri);
    }

    public CanonicalizationAlgorithm createCanonicalizationAlgorithm(URI uri) throws AlgorithmException {
        return (CanonicalizationAlgorithm) create("Canonicalization.", uri);
    }

    private Algorithm create(String kind, URI uri) throws AlgorithmException {
        try {
            Algorithm algorithm = (Algorithm) Class.forName(IXSILInit.getAlgorithmProperty(kind + uri))
                    .getDeclaredConstructor().newInstance();
            algorithm.setURI(uri);
            return algorithm;
        } catch (Exception e) {
            throw new AlgorithmException("Algorithm.07", e);
        }
    }
}
