// Replacement for the IAIK PKCS#7 ContentInfo, written from this project's callers; it hands on
// to BouncyCastle's CMS classes.
package iaik.pkcs.pkcs7;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;

public class ContentInfo {

    private final org.bouncycastle.asn1.cms.ContentInfo info;

    public ContentInfo(InputStream in) throws IOException {
        info = org.bouncycastle.asn1.cms.ContentInfo.getInstance(ASN1Primitive.fromByteArray(in.readAllBytes()));
    }

    /** The SignedData this ContentInfo holds; other content types are not supported. */
    public Object getContent() throws IOException {
        if (!CMSObjectIdentifiers.signedData.equals(info.getContentType())) {
            throw new IOException("unsupported content type " + info.getContentType());
        }
        return new SignedData(org.bouncycastle.asn1.cms.SignedData.getInstance(info.getContent()));
    }

    /** The DER encoding of the content, as SignedData.decode takes it. */
    public InputStream getContentInputStream() throws IOException {
        return new ByteArrayInputStream(info.getContent().toASN1Primitive().getEncoded());
    }
}
