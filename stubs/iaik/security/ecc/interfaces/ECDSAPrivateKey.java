// Replacement for the IAIK ECC interface, written from this project's callers.
package iaik.security.ecc.interfaces;

import java.security.PrivateKey;

public interface ECDSAPrivateKey extends PrivateKey {
}
