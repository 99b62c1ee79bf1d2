// Replacement for a class of the IAIK XML-signature library, written from this project's callers.
package iaik.ixsil.core;

/** The verifying view of a ds:SignedInfo. */
public interface VerifierSignedInfo {
}
