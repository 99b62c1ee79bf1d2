// Replacement for a class of the IAIK XML-signature library, written from this project's callers.
package iaik.ixsil.exceptions;

public class SignatureHandlerException extends IXSILException {

    private static final long serialVersionUID = 1L;

    public SignatureHandlerException(String code, Throwable cause) {
        super(code, cause);
    }

    public SignatureHandlerException(String code, Object[] args) {
        super(code, args);
    }
}
