// Replacement for a class of the IAIK XML-signature library, written from this project's callers.
package iaik.ixsil.core;

import iaik.ixsil.exceptions.SignatureException;

/** The verifying view of a ds:Signature. */
public interface VerifierSignature {

    VerifierSignedInfo getVerifierSignedInfo();

    void verify() throws SignatureException;
}
