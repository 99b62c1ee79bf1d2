// Replacement for a class of the IAIK XML-signature library, written from this project's callers.
package iaik.ixsil.keyinfo.x509;

import iaik.ixsil.init.IXSILInit;
import iaik.ixsil.util.Utils;
import iaik.x509.X509Certificate;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** Key provider that writes its X509Data as ds:X509Data/ds:X509Certificate (Base64 DER). */
public class KeyProviderImplX509Data {

    private static final String XMLSIGNATURE_NS = "http://www.w3.org/2000/09/xmldsig#";

    private final Document document;
    private final List<X509Data> x509Data = new ArrayList<X509Data>();

    public KeyProviderImplX509Data(Document document) {
        this.document = document;
    }

    public void insertX509DataAt(X509Data data, int position) {
        x509Data.add(position, data);
    }

    /** Appends a ds:X509Data element per X509Data to the ds:KeyInfo element. */
    public void appendTo(Element keyInfo) throws Exception {
        String prefix = IXSILInit.getInitProperty("namespacePrefix.XMLSignature");
        for (X509Data data : x509Data) {
            Element dataElement = document.createElementNS(XMLSIGNATURE_NS, prefix + "X509Data");
            for (X509Certificate certificate : data.certificates) {
                Element certificateElement = document.createElementNS(XMLSIGNATURE_NS, prefix + "X509Certificate");
                certificateElement.setTextContent(new String(Utils.base64Encode(certificate.getEncoded()), "US-ASCII"));
                dataElement.appendChild(certificateElement);
            }
            keyInfo.appendChild(dataElement);
        }
    }
}
