/*
 * Tests three helpers: readFilteredStream, which strips comments and carriage returns from XML
 * bytes; createIaikSignature, which turns a raw EC signature into DER; and UrlDecoder. The filter
 * is checked at every buffer size, and the DER output is verified by the JDK's own ECDSA verifier.
 */
package at.bdc.mbsV6.helper;

import static org.junit.jupiter.api.Assertions.*;

import iaik.security.ecc.ecdsa.ECPublicKey;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;

import org.junit.jupiter.api.Test;

class XmlSignatureUtilsTest {

    /**
     * The text is encoded in the given charset but the filtered bytes are read back as UTF-8. The
     * ISO-8859-1 case below shows that the output is UTF-8 whatever the input charset.
     */
    static String filter(String text, int bufSize, String encoding) throws Exception {
        return new String(XmlSignatureUtils.readFilteredStream(new ByteArrayInputStream(text.getBytes(encoding)), bufSize,
                false, encoding).readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    void readFilteredStreamDropsCommentsAndCarriageReturns() throws Exception {
        // Includes a comment spanning lines with markup inside, an empty comment and CRLF line
        // ends; all comments disappear and each CRLF becomes LF.
        String xml = "<?xml version='1.0'?>\r\n<a><!-- eins --><b>Grüße €</b><!-- zwei\r\n<c/> --><d/></a><!---->\r\n";
        String expected = "<?xml version='1.0'?>\n<a><b>Grüße €</b><d/></a>\n";
        // every buffer size cuts comments, delimiters and multibyte characters at other places
        for (int bufSize = 1; bufSize <= xml.length() + 1; bufSize++) {
            // The range ends one past the input length, so a buffer larger than the whole input is
            // covered too.
            assertEquals(expected, filter(xml, bufSize, "UTF-8"), "buffer size " + bufSize);
        }
        // In ISO-8859-1, ü and ß are single bytes, yet they come out as correct UTF-8 while a
        // buffer of 4 splits the comment.
        assertEquals("<a>Grüße</a>", filter("<a>Grüße<!-- x --></a>", 4, "ISO-8859-1"));
        // A null input stream gives null rather than an exception.
        assertNull(XmlSignatureUtils.readFilteredStream(null, 8, false, "UTF-8"));
    }

    @Test
    void createIaikSignatureTurnsRSIntoDerTheJdkVerifies() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("EC");
        gen.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair pair;
        ECPublicKey key;
        // a coordinate with its top bit set: its two's complement takes 33 bytes, R and S 32 each
        do {
            pair = gen.generateKeyPair();
            key = new ECPublicKey((java.security.interfaces.ECPublicKey) pair.getPublic());
        } while (key.getW().getCoordinates().getX().toByteArray().length == 32);
        // 64 is R plus S at 32 bytes each; with a 33-byte X, this checks that the length does not
        // follow the coordinate's toByteArray length.
        assertEquals(64, XmlSignatureUtils.getKeyLength(key));
        byte[] data = "signed info".getBytes(StandardCharsets.UTF_8);
        // The P1363 format produces raw R followed by S in 64 bytes. The plain SHA256withECDSA
        // verifier expects DER, so it succeeds only if the conversion is right.
        Signature signer = Signature.getInstance("SHA256withECDSAinP1363Format");
        signer.initSign(pair.getPrivate());
        signer.update(data);
        byte[] rs = signer.sign();
        Signature verifier = Signature.getInstance("SHA256withECDSA");
        verifier.initVerify(pair.getPublic());
        verifier.update(data);
        assertTrue(verifier.verify(XmlSignatureUtils.createIaikSignature(rs, key)));
        // R and S are unsigned: with their top bit set they stay positive INTEGERs
        rs[0] |= (byte) 0x80;
        rs[32] |= (byte) 0x80;
        // The output parses as a DER sequence whose first INTEGER is R and whose second is S.
        ASN1Sequence der = ASN1Sequence.getInstance(XmlSignatureUtils.createIaikSignature(rs, key));
        // BigInteger with signum 1 reads the bytes as unsigned, so equality proves that no
        // negative value was encoded.
        assertEquals(new BigInteger(1, Arrays.copyOfRange(rs, 0, 32)), ASN1Integer.getInstance(der.getObjectAt(0)).getValue());
        assertEquals(new BigInteger(1, Arrays.copyOfRange(rs, 32, 64)), ASN1Integer.getInstance(der.getObjectAt(1)).getValue());
        // The lambda needs an effectively final reference to the key.
        ECPublicKey found = key;
        // 63 bytes cannot be split into two 32-byte halves; an exception of any type is accepted.
        assertThrows(Exception.class, () -> XmlSignatureUtils.createIaikSignature(new byte[63], found));
    }

    @Test
    void urlDecoderDecodesEscapes() throws Exception {
        // %E4 alone becomes ä, so decode reads each escape as one byte in a single-byte charset.
        // decodeWithCharset with UTF-8 needs the two bytes %C3%A4.
        assertEquals("a b/ä", new UrlDecoder().decode("a%20b%2F%E4"));
        assertEquals("ä", new UrlDecoder().decodeWithCharset("%C3%A4", "UTF-8"));
        // A truncated escape and non-hex digits both raise MalformedURLException.
        assertThrows(MalformedURLException.class, () -> new UrlDecoder().decode("a%2"));
        assertThrows(MalformedURLException.class, () -> new UrlDecoder().decode("a%zz"));
    }
}
