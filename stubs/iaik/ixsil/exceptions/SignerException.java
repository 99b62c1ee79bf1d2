// Replacement for a class of the IAIK XML-signature library, written from this project's callers.
package iaik.ixsil.exceptions;

public class SignerException extends SignatureHandlerException {

    private static final long serialVersionUID = 1L;

    public SignerException(String code, Throwable cause) {
        super(code, cause);
    }

    public SignerException(String code, Object[] args) {
        super(code, args);
    }
}
