// Replacement for a class of the IAIK XML-signature library, written from this project's callers.
package iaik.ixsil.init;

public interface IXSILConstants {

    /** XML-Signature attributes are unqualified. */
    String NAMESPACE_URI_XMLSIGNATURE_ATTR_ = null;

    String NL_ = "\n";
}
