// Replacement for a class of the IAIK XML-signature library, written from this project's callers.
package iaik.ixsil.keyinfo.x509;

import iaik.x509.X509Certificate;

import java.util.ArrayList;
import java.util.List;

/** The certificates of a ds:X509Data element. */
public class X509Data {

    protected final List<X509Certificate> certificates = new ArrayList<X509Certificate>();

    public void insertHintAt(X509Certificate certificate, int position) {
        certificates.add(position, certificate);
    }
}
