// Replacement for the IAIK PKCS#7 SignedData, written from this project's callers; it hands on to
// BouncyCastle's CMS classes. A detached signature is verified by making a SignedData from the
// signed bytes and the digest algorithms, then decoding the signature structure into it.
package iaik.pkcs.pkcs7;

import iaik.asn1.structures.AlgorithmID;
import iaik.x509.X509Certificate;

import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.util.Collection;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.OperatorCreationException;

public class SignedData {

    private org.bouncycastle.asn1.cms.SignedData signedData;
    private byte[] content;
    private AlgorithmID[] digestAlgorithms;

    SignedData(org.bouncycastle.asn1.cms.SignedData signedData) {
        setSignedData(signedData);
    }

    public SignedData(byte[] content, AlgorithmID[] digestAlgorithms) {
        this.content = content;
        this.digestAlgorithms = digestAlgorithms;
    }

    private void setSignedData(org.bouncycastle.asn1.cms.SignedData signedData) {
        this.signedData = signedData;
        ASN1Encodable encapsulated = signedData.getEncapContentInfo().getContent();
        if (encapsulated != null) {
            content = ASN1OctetString.getInstance(encapsulated).getOctets();
        }
        digestAlgorithms = new AlgorithmID[signedData.getDigestAlgorithms().size()];
        for (int i = 0; i < digestAlgorithms.length; i++) {
            digestAlgorithms[i] = new AlgorithmID(AlgorithmIdentifier.getInstance(signedData.getDigestAlgorithms().getObjectAt(i)));
        }
    }

    public byte[] getContent() {
        return content;
    }

    public AlgorithmID[] getDigestAlgorithms() {
        return digestAlgorithms;
    }

    public void decode(InputStream in) throws IOException {
        byte[] keep = content;
        setSignedData(org.bouncycastle.asn1.cms.SignedData.getInstance(ASN1Primitive.fromByteArray(in.readAllBytes())));
        if (content == null) {
            content = keep;
        }
    }

    /** Verifies the signature of signer number index and returns the signer's certificate. */
    @SuppressWarnings("unchecked")
    public X509Certificate verify(int index) throws SignatureException, NoSuchAlgorithmException {
        try {
            CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(content),
                    new org.bouncycastle.asn1.cms.ContentInfo(CMSObjectIdentifiers.signedData, signedData));
            SignerInformation signer = (SignerInformation) cms.getSignerInfos().getSigners().toArray()[index];
            Collection<X509CertificateHolder> certs = cms.getCertificates().getMatches(signer.getSID());
            if (certs.isEmpty()) {
                throw new SignatureException("signer certificate not found");
            }
            X509CertificateHolder holder = certs.iterator().next();
            if (!signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(new BouncyCastleProvider()).build(holder))) {
                throw new SignatureException("signature is not valid");
            }
            return new X509Certificate(holder.getEncoded());
        } catch (SignatureException e) {
            throw e;
        } catch (OperatorCreationException e) {
            throw new NoSuchAlgorithmException(e.getMessage());
        } catch (Exception e) {
            throw new SignatureException(e.getMessage(), e);
        }
    }
}
