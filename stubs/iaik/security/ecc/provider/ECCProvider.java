// Replacement for the IAIK ECC provider, written from this project's callers. It offers the
// signature "RawECDSA", which signs and verifies a ready digest, handed on to BouncyCastle's
// NONEwithECDSA.
package iaik.security.ecc.provider;

import iaik.security.ecc.ecdsa.ECPublicKey;

import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.SignatureSpi;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class ECCProvider extends Provider {

    private static final long serialVersionUID = 1L;

    public ECCProvider() {
        super("IAIK_ECC", "1.0", "replacement ECC provider");
        put("Signature.RawECDSA", RawECDSA.class.getName());
    }

    public static class RawECDSA extends SignatureSpi {

        private final Signature ecdsa;

        public RawECDSA() throws Exception {
            ecdsa = Signature.getInstance("NONEwithECDSA", new BouncyCastleProvider());
        }

        protected void engineInitVerify(PublicKey key) throws InvalidKeyException {
            ecdsa.initVerify(key instanceof ECPublicKey ? ((ECPublicKey) key).getJavaKey() : key);
        }

        protected void engineInitSign(PrivateKey key) throws InvalidKeyException {
            ecdsa.initSign(key);
        }

        protected void engineUpdate(byte b) throws SignatureException {
            ecdsa.update(b);
        }

        protected void engineUpdate(byte[] b, int off, int len) throws SignatureException {
            ecdsa.update(b, off, len);
        }

        protected byte[] engineSign() throws SignatureException {
            return ecdsa.sign();
        }

        protected boolean engineVerify(byte[] sig) throws SignatureException {
            return ecdsa.verify(sig);
        }

        @Deprecated
        protected void engineSetParameter(String param, Object value) {
            throw new UnsupportedOperationException();
        }

        @Deprecated
        protected Object engineGetParameter(String param) {
            throw new UnsupportedOperationException();
        }
    }
}
