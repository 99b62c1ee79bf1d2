// Replacement for the IAIK algorithm identifier, written from this project's callers: it holds a
// BouncyCastle AlgorithmIdentifier.
package iaik.asn1.structures;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public class AlgorithmID {

    private final AlgorithmIdentifier id;

    public AlgorithmID(AlgorithmIdentifier id) {
        this.id = id;
    }

    public AlgorithmIdentifier toAlgorithmIdentifier() {
        return id;
    }
}
