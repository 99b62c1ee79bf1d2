// Replacement for a class of the IAIK XML-signature library, written from this project's callers.
package iaik.ixsil.exceptions;

public class InternalReferenceResolverException extends IXSILException {

    private static final long serialVersionUID = 1L;

    public InternalReferenceResolverException(String code, Object[] args) {
        super(code, args);
    }

    public InternalReferenceResolverException(String code, Object[] args, Throwable cause) {
        super(code, args, cause);
    }
}
