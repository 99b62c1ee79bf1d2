// Replacement for a class of the IAIK XML-signature library, written from this project's callers.
package iaik.ixsil.keyinfo;

import iaik.ixsil.core.URIResolverParameters;
import iaik.ixsil.init.IXSILInit;
import iaik.ixsil.keyinfo.x509.KeyProviderImplX509Data;
import iaik.ixsil.util.Utils;

import java.io.ByteArrayInputStream;
import java.security.Key;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Key manager: builds ds:KeyInfo from its key providers, or reads the key of an X509Certificate in it. */
public class KeyManagerImpl implements SignerKeyManager, VerifierKeyManager {

    private static final String XMLSIGNATURE_NS = "http://www.w3.org/2000/09/xmldsig#";

    private Document document;
    private final List<KeyProviderImplX509Data> providers = new ArrayList<KeyProviderImplX509Data>();
    private Element keyInfo;

    public KeyManagerImpl() {
    }

    public KeyManagerImpl(Document document) {
        this.document = document;
    }

    public void addKeyProvider(KeyProviderImplX509Data provider) {
        providers.add(provider);
    }

    public Element getKeyInfo() throws Exception {
        if (providers.isEmpty()) {
            return null;
        }
        Element element = document.createElementNS(XMLSIGNATURE_NS,
                IXSILInit.getInitProperty("namespacePrefix.XMLSignature") + "KeyInfo");
        for (KeyProviderImplX509Data provider : providers) {
            provider.appendTo(element);
        }
        return element;
    }

    public String getId() {
        return null;
    }

    public void setKeyInfo(Element keyInfo) {
        this.keyInfo = keyInfo;
    }

    public void setURIResolverParameters(URIResolverParameters uriResolverParameters) {
    }

    public Key getVerifierKey() throws Exception {
        NodeList certificates = keyInfo.getElementsByTagNameNS(XMLSIGNATURE_NS, "X509Certificate");
        if (certificates.getLength() == 0) {
            throw new Exception("KeyInfo holds no X509Certificate");
        }
        byte[] der = Utils.base64Decode(certificates.item(0).getTextContent().getBytes("US-ASCII"));
        return CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der)).getPublicKey();
    }
}
