// Replacement for a class of the IAIK XML-signature library, written from this project's callers.
package iaik.ixsil.core;

/** The signing view of a ds:SignatureProperties. */
public interface SignerSignatureProperties {
}
