// Replacement for the IAIK JCE provider, written from this project's callers. It offers the
// SecretKeyFactory "PBE", whose key is the key text encoded as UTF-8.
package iaik.security.provider;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.Provider;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class IAIK extends Provider {

    private static final long serialVersionUID = 1L;

    private static IAIK instance;

    public IAIK() {
        super("IAIK", "1.0", "replacement JCE provider");
        put("SecretKeyFactory.PBE", PBE.class.getName());
    }

    public static synchronized IAIK getInstance() {
        if (instance == null) {
            instance = new IAIK();
        }
        return instance;
    }

    public static class PBE extends SecretKeyFactorySpi {

        protected SecretKey engineGenerateSecret(KeySpec spec) throws InvalidKeySpecException {
            if (!(spec instanceof PBEKeySpec)) {
                throw new InvalidKeySpecException("PBEKeySpec expected");
            }
            String text = new String(((PBEKeySpec) spec).getPassword());
            return new SecretKeySpec(text.getBytes(StandardCharsets.UTF_8), "PBE");
        }

        protected KeySpec engineGetKeySpec(SecretKey key, Class<?> spec) throws InvalidKeySpecException {
            throw new InvalidKeySpecException("not supported");
        }

        protected SecretKey engineTranslateKey(SecretKey key) throws InvalidKeyException {
            return key;
        }
    }
}
