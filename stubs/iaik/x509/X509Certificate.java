// Replacement for the IAIK X.509 certificate class, written from this project's callers; it hands
// on to the JDK's certificate factory. EC keys come back as iaik.security.ecc.ecdsa.ECPublicKey.
package iaik.x509;

import iaik.security.ecc.ecdsa.ECPublicKey;

import java.io.ByteArrayInputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

/**
 * Unlike IAIK's class, which extends java.security.cert.X509Certificate, this stub only wraps one,
 * so it cannot stand where the JDK type is expected.
 */
public class X509Certificate {

    private final java.security.cert.X509Certificate cert;

    public X509Certificate(byte[] der) throws CertificateException {
        cert = (java.security.cert.X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(der));
    }

    public PublicKey getPublicKey() {
        PublicKey key = cert.getPublicKey();
        if (key instanceof java.security.interfaces.ECPublicKey) {
            return new ECPublicKey((java.security.interfaces.ECPublicKey) key);
        }
        return key;
    }

    public void verify(PublicKey key) throws GeneralSecurityException {
        cert.verify(key instanceof ECPublicKey ? ((ECPublicKey) key).getJavaKey() : key);
    }

    public byte[] getFingerprintSHA() throws GeneralSecurityException {
        return MessageDigest.getInstance("SHA-1").digest(cert.getEncoded());
    }

    public byte[] getEncoded() throws CertificateException {
        return cert.getEncoded();
    }
}
