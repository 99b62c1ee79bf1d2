// Replacement for a class of the IAIK XML-signature library, written from this project's callers.
package iaik.ixsil.exceptions;

/** Base of the library's exceptions: a message code such as "Signer.02", optional arguments and a cause. */
public class IXSILException extends Exception {

    private static final long serialVersionUID = 1L;

    public IXSILException(String code) {
        this(code, null, null);
    }

    public IXSILException(String code, Throwable cause) {
        this(code, null, cause);
    }

    public IXSILException(String code, Object[] args) {
        this(code, args, null);
    }

    public IXSILException(String code, Object[] args, Throwable cause) {
        super(code + (args == null ? "" : " " + java.util.Arrays.toString(args))
                + (cause == null ? "" : ": " + cause), cause);
    }
}
