/*
 * Signs a sample document through the config check and then verifies the result with independent
 * tools: the JDK Mac, the XML security canonicalizer and a separate XSLT run. The config jar
 * defines two methods: m1 applies an XPath filter and then canonical XML, and m2 applies an XSLT
 * and then canonical XML. checkSignedDocument checks where the signature sits, its Ids and its
 * algorithm, recomputes the HMAC over SignedInfo and returns the DigestValue. Each test compares
 * that digest with SHA-256 of what its transforms should produce. The last test drives the iaik
 * XPath Filter 2 transform directly.
 */
package at.bdc.mbsV6.commands;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import iaik.ixsil.algorithms.TransformImplCanonicalXML;
import iaik.ixsil.algorithms.TransformImplXPath2;

import org.apache.xml.security.Init;
import org.apache.xml.security.c14n.Canonicalizer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class GenerateSignatureMACTest {

    static final String DSIG = "http://www.w3.org/2000/09/xmldsig#";
    /**
     * The non-ASCII letter makes the key's byte encoding matter; checkSignedDocument takes the key
     * bytes as UTF-8.
     */
    static final String KEY = "geheimer Schlüssel";
    /**
     * The sample has a default namespace, an entity, non-ASCII text, two StsRpt elements and a
     * trailing comment inside Sgntrs, so placement and canonicalisation are exercised on more than
     * plain text.
     */
    static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<ebz:Doc xmlns:ebz=\"urn:ebz\" xmlns=\"urn:default\">\n"
            + "  <ebz:Hdr><ebz:Nr>4711</ebz:Nr><Note a=\"1\">Grüße &amp; mehr</Note></ebz:Hdr>\n"
            + "  <ebz:StsRpt><ebz:Amt>1</ebz:Amt></ebz:StsRpt>\n"
            + "  <ebz:StsRpt><ebz:Amt>2</ebz:Amt></ebz:StsRpt>\n"
            + "  <ebz:Sgntrs><ebz:AddtlSgntrInf Id=\"A77\">info</ebz:AddtlSgntrInf><!-- last --></ebz:Sgntrs>\n"
            + "</ebz:Doc>";
    /**
     * Position names the container the signature is appended to, and NamespaceDecls binds the
     * prefix it uses.
     */
    static final String PROPERTIES = "NamespaceDecls=ebz urn:ebz\nPosition=/ebz:Doc/ebz:Sgntrs\n";
    /**
     * Both %s slots are filled by String.format: with bdc_last() and bdc_include_by_ID() for the
     * config, and with the literal values 2 and A77 for the reference run.
     */
    static final String XSLT = "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\""
            + " xmlns:ebz=\"urn:ebz\" xmlns=\"http://www.w3.org/1999/xhtml\"><xsl:template match=\"/\"><html><body>"
            + "<p>Nr <xsl:value-of select=\"//ebz:Nr\"/></p><xsl:comment>Hinweis</xsl:comment>"
            + "<p>Letzter: <xsl:value-of select=\"//ebz:StsRpt[%s]/ebz:Amt\"/> Ref %s</p></body></html></xsl:template>"
            + "</xsl:stylesheet>";

    @TempDir
    static Path dir;
    static File configJar;

    @BeforeAll
    static void writeConfig() throws Exception {
        // Apache XML Security must be initialised before Canonicalizer.getInstance is used.
        Init.init();
        // The static @TempDir field is already set inside @BeforeAll. writeConfigJar takes
        // alternating entry names and texts.
        configJar = BehindConfigCheck.writeConfigJar(dir.resolve("bdcConfig.jar").toFile(),
                "m1/propertiesMAC.txt", PROPERTIES + "Transform_1=filter.xp\nTransform_1_Type=XPATH2\n"
                        + "Transform_2=c14n\nTransform_2_Type=C14N\n",
                "m1/filter.xp", "/ebz:Doc/ebz:Hdr | //ebz:AddtlSgntrInf[@Id=\"bdc_include_by_ID()\"]\n",
                "m2/propertiesMAC.txt", PROPERTIES + "Transform_1=view.xsl\nTransform_1_Type=XSLT\n"
                        + "Transform_2=c14n\nTransform_2_Type=C14N\n",
                "m2/view.xsl", String.format(XSLT, "bdc_last()", "bdc_include_by_ID()"));
    }

    static Document parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed for getElementsByTagNameNS and getLocalName to find
        // elements by namespace.
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    static byte[] c14n(Node node) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Inclusive canonical XML without comments; the expected bytes and the recomputed
        // SignatureValue are both built in this form.
        Canonicalizer.getInstance(Canonicalizer.ALGO_ID_C14N_OMIT_COMMENTS).canonicalizeSubtree(node, out);
        return out.toByteArray();
    }

    static Element child(Document doc, String ns, String name) {
        // Takes the first match in document order and yields null when there is none, so a missing
        // element fails later with a NullPointerException.
        return (Element) doc.getElementsByTagNameNS(ns, name).item(0);
    }

    /** Checks the signed document independently of the signing code and returns its DigestValue. */
    static byte[] checkSignedDocument(String signed, String method, String id, String refId) throws Exception {
        Document doc = parse(signed);
        Element signature = child(doc, DSIG, "Signature");
        assertEquals("Sgntrs", signature.getParentNode().getLocalName());
        assertNull(signature.getNextSibling(), "the signature is the container's last child");
        // The Signature Id is the method name joined to the AddtlSgntrInf Id, for example m1 and
        // A77 give m1-A77.
        assertEquals(method + "-" + id, signature.getAttribute("Id"));
        Element reference = child(doc, DSIG, "Reference");
        assertEquals(refId, reference.getAttribute("Id"));
        // An empty URI makes the reference cover the document that holds the signature, before the
        // transforms narrow it.
        assertEquals("", reference.getAttribute("URI"));
        assertEquals("http://www.w3.org/2001/04/xmldsig-more#hmac-sha256",
                child(doc, DSIG, "SignatureMethod").getAttribute("Algorithm"));

        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        // The SignatureValue must equal HMAC-SHA256 over the canonical SignedInfo bytes, computed
        // here without the signing code.
        byte[] expected = mac.doFinal(c14n(child(doc, DSIG, "SignedInfo")));
        assertEquals(Base64.getEncoder().encodeToString(expected), child(doc, DSIG, "SignatureValue").getTextContent());
        return Base64.getDecoder().decode(child(doc, DSIG, "DigestValue").getTextContent());
    }

    /**
     * Feeding the parts in order gives the same hash as hashing their concatenation.
     */
    static byte[] sha256(byte[]... parts) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        for (byte[] part : parts) {
            digest.update(part);
        }
        return digest.digest();
    }

    @Test
    void signsWithXPathFilterAndCanonicalXml() throws Exception {
        String signed = BehindConfigCheck.mac(configJar, "m1", XML, KEY).process().toString();

        byte[] digest = checkSignedDocument(signed, "m1", "A77", "m1-A77-0_ref");
        Document original = parse(XML);
        // The filter keeps Hdr and the AddtlSgntrInf whose Id is A77, so the expected digest
        // hashes the two canonical subtrees one after the other. Inclusive canonicalisation writes
        // the in-scope namespace declarations onto each subtree root.
        assertArrayEquals(sha256(c14n(child(original, "urn:ebz", "Hdr")), c14n(child(original, "urn:ebz", "AddtlSgntrInf"))), digest);
        // the data outside the signature is as it was
        assertTrue(signed.contains("<ebz:Hdr><ebz:Nr>4711</ebz:Nr><Note a=\"1\">Grüße &amp; mehr</Note></ebz:Hdr>"));
    }

    @Test
    void signsWithXsltOfTheRawInputFirst() throws Exception {
        String signed = BehindConfigCheck.mac(configJar, "m2", XML, KEY).process().toString();

        // bdc_last() counts //ebz:StsRpt, bdc_include_by_ID() is the Id of Position/ebz:AddtlSgntrInf
        byte[] digest = checkSignedDocument(signed, "m2", "A77", "m2-A77-2_ref");
        ByteArrayOutputStream html = new ByteArrayOutputStream();
        // The reference run puts in the values the functions should resolve to: 2, the number of
        // StsRpt elements, and A77, the Id found under Position.
        TransformerFactory.newInstance().newTransformer(new StreamSource(new StringReader(String.format(XSLT, "2", "A77"))))
                .transform(new StreamSource(new StringReader(XML)), new StreamResult(html));
        // The HTML output is parsed and canonicalised without comments, so the xsl:comment drops
        // out, matching the C14N step configured after the XSLT.
        byte[] expected = c14n(parse(html.toString(StandardCharsets.UTF_8)));
        // Confirms that the expected page really picked the second StsRpt, so the digest
        // comparison tests the resolved functions.
        assertTrue(new String(expected, StandardCharsets.UTF_8).contains("Letzter: 2 Ref A77"));
        assertArrayEquals(sha256(expected), digest);
    }

    /**
     * Takes pairs of an XPath and a filter type. The expected results below show that 0
     * intersects, 1 subtracts and 2 unites.
     */
    static String xpathFilter2(Object... filters) throws Exception {
        TransformImplXPath2 filter = new TransformImplXPath2();
        for (int i = 0; i < filters.length; i += 2) {
            filter.addXPathFilter((String) filters[i], (Integer) filters[i + 1], null);
        }
        // Every call filters this same small document, so only the filter list changes from case
        // to case.
        filter.setInput(new ByteArrayInputStream("<a><b><c/></b><d x='1'/></a>".getBytes(StandardCharsets.UTF_8)), null);
        TransformImplCanonicalXML c14n = new TransformImplCanonicalXML();
        // The filter yields a node list, which the canonical XML transform turns into a byte
        // stream.
        c14n.setInput((NodeList) filter.transform(), null);
        return new String(((InputStream) c14n.transform()).readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    void xpathFilter2IntersectsSubtractsAndUnites() throws Exception {
        // Intersecting with //b keeps b and its child c. Subtracting //c from /a keeps a, b and d
        // with its attribute but drops c. Uniting //c with //d keeps just those two subtrees,
        // without their ancestors.
        assertEquals("<b><c></c></b>", xpathFilter2("//b", 0));
        assertEquals("<a><b></b><d x=\"1\"></d></a>", xpathFilter2("/a", 0, "//c", 1));
        assertEquals("<c></c><d x=\"1\"></d>", xpathFilter2("//c", 0, "//d", 2));
    }
}
