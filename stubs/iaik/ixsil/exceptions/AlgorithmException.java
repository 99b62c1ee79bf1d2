// Replacement for a class of the IAIK XML-signature library, written from this project's callers.
package iaik.ixsil.exceptions;

public class AlgorithmException extends IXSILException {

    private static final long serialVersionUID = 1L;

    public AlgorithmException(String code) {
        super(code);
    }

    public AlgorithmException(String code, Throwable cause) {
        super(code, cause);
    }
}
