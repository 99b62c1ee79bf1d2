// Replacement for the IAIK ECC interface, written from this project's callers.
package iaik.security.ecc.interfaces;

import java.security.PublicKey;

public interface ECDSAPublicKey extends PublicKey {
}
