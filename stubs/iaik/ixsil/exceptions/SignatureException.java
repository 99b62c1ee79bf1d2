// Replacement for a class of the IAIK XML-signature library, written from this project's callers.
package iaik.ixsil.exceptions;

public class SignatureException extends IXSILException {

    private static final long serialVersionUID = 1L;

    public SignatureException(String code) {
        super(code);
    }

    public SignatureException(String code, Throwable cause) {
        super(code, cause);
    }

    public SignatureException(String code, Object[] args) {
        super(code, args);
    }

    public SignatureException(String code, Object[] args, Throwable cause) {
        super(code, args, cause);
    }
}
