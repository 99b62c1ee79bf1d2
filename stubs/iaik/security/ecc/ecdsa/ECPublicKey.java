// Replacement for the IAIK ECDSA public key, written from this project's callers: it wraps the
// JDK's EC public key and gives its point as getW().getCoordinates().getX()/getY().
package iaik.security.ecc.ecdsa;

import iaik.security.ecc.interfaces.ECDSAPublicKey;

import java.math.BigInteger;

public class ECPublicKey implements ECDSAPublicKey {

    private static final long serialVersionUID = 1L;

    private final java.security.interfaces.ECPublicKey key;

    public ECPublicKey(java.security.interfaces.ECPublicKey key) {
        this.key = key;
    }

    public java.security.interfaces.ECPublicKey getJavaKey() {
        return key;
    }

    public Point getW() {
        return new Point();
    }

    public String getAlgorithm() {
        return key.getAlgorithm();
    }

    public String getFormat() {
        return key.getFormat();
    }

    public byte[] getEncoded() {
        return key.getEncoded();
    }

    /** The public point; it serves as its own affine coordinates. */
    public class Point {

        public Point getCoordinates() {
            return this;
        }

        public BigInteger getX() {
            return key.getW().getAffineX();
        }

        public BigInteger getY() {
            return key.getW().getAffineY();
        }
    }
}
