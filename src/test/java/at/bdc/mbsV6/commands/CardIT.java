/*
 * Drives the qualified-signature, PIN-change and reader-scan flows end to end through the real
 * Swing dialogs, finding components by type and text and clicking them from the test thread.
 * Before each test a software card is written to a fresh temporary folder and named in the
 * mbs.softcard property, and readerScan is run so the module finds the reader. Signature commands
 * come from BehindConfigCheck using a config jar written once for the class. Each signed result is
 * checked independently: its Ids, the embedded certificate, the digest of the rendered display
 * text, and the signature value against the card's public key.
 */
package at.bdc.mbsV6.commands;

import static org.junit.jupiter.api.Assertions.*;

import at.bdc.mbsV6.MBSEngine;
import at.bdc.mbsV6.css.HtmlViewer;
import at.bdc.mbsV6.exceptions.MBSException;
import at.bdc.mbsV6.helper.XmlSecProvider;
import at.bdc.mbsV6.pki.card.ReaderFactory;
import at.bdc.mbsV6.pki.card.SplashDialog;

import iaik.ixsil.core.Position;
import iaik.ixsil.core.Signer;
import iaik.ixsil.keyinfo.KeyManagerImpl;
import iaik.ixsil.keyinfo.x509.KeyProviderImplX509Data;
import iaik.ixsil.keyinfo.x509.X509Data;
import iaik.ixsil.util.URI;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.xml.security.Init;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The card jobs through the dialogs as a user works them, against the packaged jar and the card
 * stand-in: qualified signature, change PIN, reader scan.
 */
class CardIT {

    static final String DSIG = "http://www.w3.org/2000/09/xmldsig#";
    static final String PIN = "123456";
    /**
     * Holds two StsRpt amounts, 1 and 2, so that the view has to pick the last one. The Id Q5 on
     * AddtlSgntrInf reappears in the expected signature Ids.
     */
    static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ebz:Doc xmlns:ebz=\"urn:ebz\">"
            + "<ebz:Hdr><ebz:Nr>4711</ebz:Nr></ebz:Hdr><ebz:StsRpt><ebz:Amt>1</ebz:Amt></ebz:StsRpt>"
            + "<ebz:StsRpt><ebz:Amt>2</ebz:Amt></ebz:StsRpt><ebz:Sgntrs><ebz:AddtlSgntrInf Id=\"Q5\"/></ebz:Sgntrs></ebz:Doc>";
    /**
     * The first placeholder is text put before the amount, and the second is the StsRpt index
     * expression. The config jar uses bdc_last(), while checkSigned puts in the literal 2.
     */
    static final String VIEW = "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\""
            + " xmlns:ebz=\"urn:ebz\" xmlns=\"http://www.w3.org/1999/xhtml\"><xsl:template match=\"/\"><html><head>"
            + "<title>Auftrag</title><style type=\"text/css\">p { color: black }</style></head><body>"
            + "<p>Nr <xsl:value-of select=\"//ebz:Nr\"/></p><p>Betrag %s<xsl:value-of select=\"//ebz:StsRpt[%s]/ebz:Amt\"/> EUR</p>"
            + "</body></html></xsl:template></xsl:stylesheet>";
    /**
     * Both methods use these properties: the signature goes under Sgntrs, and an XSLT transform is
     * followed by C14N. BehindConfigCheck reads Transform_n until the first missing number, so the
     * numbering must run from 1 without gaps.
     */
    static final String PROPERTIES = "NamespaceDecls=ebz urn:ebz\nPosition=/ebz:Doc/ebz:Sgntrs\n"
            + "Transform_1=view.xsl\nTransform_1_Type=XSLT\nTransform_2=c14n\nTransform_2_Type=C14N\n";

    @TempDir
    static Path configDir;
    static File configJar;

    /**
     * Each test gets its own card folder, so PIN changes and try counters never carry over from
     * one test to the next.
     */
    @TempDir
    Path card;
    X509Certificate certificate;

    @BeforeAll
    static void writeConfig() throws Exception {
        Init.init();
        XmlSecProvider.getInstance();
        // The q1 and bad methods differ only in the text inserted before the amount in their view.
        configJar = BehindConfigCheck.writeConfigJar(configDir.resolve("bdcConfig.jar").toFile(),
                "q1/propertiesQual.txt", PROPERTIES, "q1/view.xsl", String.format(VIEW, "", "bdc_last()"),
                "bad/propertiesQual.txt", PROPERTIES, "bad/view.xsl", String.format(VIEW, "\u2603 ", "bdc_last()"));
    }

    @BeforeEach
    void insertCard() throws Exception {
        // Every test starts with an RSA card; signsWithEcCard overwrites the same files with an EC
        // card.
        certificate = writeCard(card, "RSA");
        System.setProperty("mbs.softcard", card.toString());
        // secureReaderSignsWithoutPinDialog sets this property, so it is cleared here to keep it
        // from carrying into later tests.
        System.clearProperty("mbs.softcard.secure");
        // Runs after the property is set, because readerScanReadsTheReaderSettingAgain shows the
        // setting is read at scan time.
        MBSEngine.readerScan();
    }

    @AfterEach
    void closeWindows() throws Exception {
        // Disposes every window, including those a failed test left open, so the next await cannot
        // match a stale component.
        SwingUtilities.invokeAndWait(() -> {
            for (Window window : Window.getWindows()) {
                window.dispose();
            }
        });
    }

    /** A software card: key pair of the algorithm, its certificate, the PIN. */
    static X509Certificate writeCard(Path folder, String algorithm) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm);
        // EC keys are 256 bits and RSA keys 2048; the certificate's signature algorithm follows
        // the same choice.
        generator.initialize(algorithm.equals("EC") ? 256 : 2048);
        KeyPair pair = generator.generateKeyPair();
        X500Name name = new X500Name("CN=Karteninhaber");
        // The certificate is self-signed, with subject and issuer the same name and serial number
        // 10. It is valid for one day, 86400000 ms from now.
        X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
                name, java.math.BigInteger.TEN, new java.util.Date(), new java.util.Date(System.currentTimeMillis() + 86400000L),
                name, pair.getPublic()).build(new JcaContentSignerBuilder(algorithm.equals("EC") ? "SHA256withECDSA"
                        : "SHA256withRSA").build(pair.getPrivate())));
        Files.write(folder.resolve("cert.der"), certificate.getEncoded());
        // The private key is written in its standard JCA encoding, which is PKCS#8 for RSA and EC
        // keys.
        Files.write(folder.resolve("key.der"), pair.getPrivate().getEncoded());
        Files.writeString(folder.resolve("pin"), PIN);
        return certificate;
    }

    /** Runs the splash dialog on the command as MBSEngine.generateSignatureQual does, without waiting. */
    static class Splash extends Thread {
        final QualifiedSignatureGenerator command;
        SplashDialog dialog;

        Splash(String method) throws Exception {
            // The command is built on the test thread before start(), so a config error fails the
            // test directly and run always finds it ready.
            command = BehindConfigCheck.qualified(configJar, method, XML);
            start();
        }

        public void run() {
            JFrame mainFrame = new JFrame();
            dialog = new SplashDialog(mainFrame);
            dialog.setCommand(command);
            // releaseCard and the frame disposal run only after setVisible returns, and finish
            // relies on the thread having ended.
            dialog.setVisible(true);
            command.releaseCard();
            mainFrame.dispose();
        }

        void finish() throws InterruptedException {
            // Waits at most 30 s, so a dialog that never closes fails the test instead of hanging
            // it.
            join(30000);
            assertFalse(isAlive(), "the splash dialog closed");
        }
    }

    /**
     * Searches depth first in component order and returns the first match, or null. A matching
     * container is returned before its children are searched.
     */
    static <T extends Component> T find(Container container, Class<T> type, Predicate<T> test) {
        for (Component child : container.getComponents()) {
            if (type.isInstance(child) && test.test(type.cast(child))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits for a shown window that holds such a component. */
    static <T extends Component> T await(Class<T> type, Predicate<T> test) throws Exception {
        // Polls up to 300 times at 100 ms, about 30 s. Only showing, enabled components in showing
        // windows count, so disposed or hidden dialogs are skipped.
        for (int i = 0; i < 300; i++) {
            for (Window window : Window.getWindows()) {
                T found = window.isShowing() ? find(window, type, c -> c.isShowing() && c.isEnabled() && test.test(c)) : null;
                if (found != null) {
                    return found;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no window shows the " + type.getSimpleName());
    }

    static JLabel label(String text) throws Exception {
        // Label text is trimmed before comparing, and a null text maps to null, which never equals
        // the wanted text.
        return await(JLabel.class, l -> text.equals(l.getText() == null ? null : l.getText().trim()));
    }

    static void click(JLabel label) throws Exception {
        // A JLabel has no doClick, so a single MOUSE_CLICKED event at (1,1) is dispatched to it.
        // invokeLater keeps the test thread free when the click opens a modal dialog.
        SwingUtilities.invokeLater(() -> label.dispatchEvent(
                new MouseEvent(label, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false)));
    }

    static void press(String button) throws Exception {
        JButton found = await(JButton.class, b -> button.equals(b.getText()));
        // invokeLater rather than invokeAndWait, because a button that opens a modal dialog would
        // block until that dialog closed.
        SwingUtilities.invokeLater(found::doClick);
    }

    /** Types into the password field on screen and confirms, then waits for it to close. */
    static void typePin(String pin) throws Exception {
        JPasswordField field = await(JPasswordField.class, f -> true);
        // invokeAndWait makes sure the PIN is in the field before OK is clicked.
        SwingUtilities.invokeAndWait(() -> field.setText(pin));
        // OK is searched only in the field's own window, not in some other dialog that also has an
        // OK button.
        JButton ok = find(SwingUtilities.getWindowAncestor(field), JButton.class, b -> "OK".equals(b.getText()));
        SwingUtilities.invokeLater(ok::doClick);
        // Waits up to 100 × 50 ms, 5 s, for the field to hide. It stops early once hidden and does
        // not fail if the field stays shown.
        for (int i = 0; i < 100 && field.isShowing(); i++) {
            Thread.sleep(50);
        }
    }

    /** The text of the message box on screen, after closing it. */
    static String message() throws Exception {
        // Only panes with a String message count. The pinpad prompts in changePin carry a
        // component, which is why that code matches the opposite case.
        JOptionPane pane = await(JOptionPane.class, p -> p.getMessage() instanceof String);
        String text = (String) pane.getMessage();
        // The box is disposed directly rather than through its button, so the message can be read
        // whatever buttons it shows.
        SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(pane).dispose());
        return text;
    }

    static Document parse(String xml) throws Exception {
        return GenerateSignatureMACTest.parse(xml);
    }

    /** Checks the signed document independently and returns its SignedInfo in canonical form. */
    byte[] checkSigned(CharSequence signed) throws Exception {
        Document doc = parse(signed.toString());
        Element signature = GenerateSignatureMACTest.child(doc, DSIG, "Signature");
        // The expected Ids join the method name q1 with the Id Q5 of AddtlSgntrInf from XML.
        assertEquals("q1-Q5", signature.getAttribute("Id"));
        assertEquals("q1-Q5-2_ref", GenerateSignatureMACTest.child(doc, DSIG, "Reference").getAttribute("Id"));
        // The certificate embedded in the signature must be exactly the one on the card, compared
        // as Base64 of its DER encoding.
        assertEquals(Base64.getEncoder().encodeToString(certificate.getEncoded()),
                GenerateSignatureMACTest.child(doc, DSIG, "X509Certificate").getTextContent());
        ByteArrayOutputStream html = new ByteArrayOutputStream();
        // Renders XML with an empty prefix and index 2, the last of the two StsRpt elements, in
        // place of bdc_last(). The SHA-256 of the canonical HTML must match DigestValue, so the
        // signature covers exactly what the viewer shows.
        TransformerFactory.newInstance().newTransformer(new StreamSource(new StringReader(String.format(VIEW, "", "2"))))
                .transform(new StreamSource(new StringReader(XML)), new StreamResult(html));
        byte[] display = GenerateSignatureMACTest.c14n(parse(html.toString(StandardCharsets.UTF_8)));
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(display),
                Base64.getDecoder().decode(GenerateSignatureMACTest.child(doc, DSIG, "DigestValue").getTextContent()));
        // The canonical SignedInfo is the byte string that the card's signature value is checked
        // against.
        return GenerateSignatureMACTest.c14n(GenerateSignatureMACTest.child(doc, DSIG, "SignedInfo"));
    }

    static byte[] signatureValue(CharSequence signed) throws Exception {
        // The MIME decoder ignores line breaks that may wrap the Base64 text of SignatureValue.
        return Base64.getMimeDecoder().decode(GenerateSignatureMACTest.child(parse(signed.toString()), DSIG, "SignatureValue").getTextContent());
    }

    boolean verifies(String algorithm, byte[] data, byte[] signature) throws Exception {
        Signature verifier = Signature.getInstance(algorithm);
        // Uses the certificate of the current card, which signsWithEcCard replaces before signing.
        verifier.initVerify(certificate.getPublicKey());
        verifier.update(data);
        return verifier.verify(signature);
    }

    @Test
    void signsWithRsaCardAfterShowingTheDisplayText() throws Exception {
        Splash splash = new Splash("q1");
        // Waits for the ready label before any click, so the first click cannot reach a dialog
        // that is still loading.
        label("Bereit zum Signieren");
        click(label("anzeigen"));
        JTextPane viewer = await(JTextPane.class, p -> true);
        assertTrue(viewer.getText().contains("Nr 4711"));
        assertTrue(viewer.getText().contains("Betrag 2 EUR"));
        // The close button is found by its accessible name, not by its text.
        JButton close = find(SwingUtilities.getWindowAncestor(viewer), JButton.class,
                b -> "Schliessen".equals(b.getAccessibleContext().getAccessibleName()));
        SwingUtilities.invokeLater(close::doClick);
        click(label("signieren"));
        typePin(PIN);
        splash.finish();

        // After a successful signature the dialog is expected to stay in STATE_SIGNING rather than
        // move to another state.
        assertEquals(SplashDialog.STATE_SIGNING, splash.dialog.getState());
        CharSequence signed = splash.dialog.getResult();
        assertTrue(verifies("SHA256withRSA", checkSigned(signed), signatureValue(signed)));
    }

    @Test
    void viewerShowsTheTextAsSigned() throws Exception {
        // the style's units are swapped for the pane, the text stays; every self-closing tag is
        // expanded, also those that earlier expansions push past the text's first length
        String html = "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>Auftrag</title><style type=\"text/css\">"
                + "p { font-size: 12pt; }</style></head><body><p>Konzept;" + "<br/>".repeat(20)
                + "</p><p><br class=\"x\"/></p><div><h1/>Text</div></body></html>";
        new Thread(() -> {
            try {
                // display runs on its own thread so the test thread can read the pane while it is
                // shown.
                new HtmlViewer(new JFrame()).display(html);
            } catch (MBSException e) {
                throw new IllegalStateException(e);
            }
        }).start();
        String shown = await(JTextPane.class, p -> true).getText();
        // The 12pt font size is expected to appear as 12px in the pane.
        assertTrue(shown.contains("font-size: 12px"));
        assertTrue(shown.contains("Konzept;"));
        // The self-closing h1 must be expanded, so the Text that follows it must not end up inside
        // the h1.
        assertFalse(shown.matches("(?s).*<h1>\\s*Text.*"));
    }

    @Test
    void keyInfoIsReplacedWhenTheKeyManagerIsSetAgain() throws Exception {
        // Builds a signature skeleton directly through IXSIL to test KeyInfo handling, with no
        // dialog or card involved.
        Signer signer = new Signer(parse(XML), new URI("xmldsig", null, "mbs-xml-signature", null, null),
                new Position("/ebz:Doc/ebz:Sgntrs", "ebz urn:ebz", 999999));
        Document doc = signer.toDocument();
        X509Data data = new X509Data();
        data.insertHintAt(new iaik.x509.X509Certificate(certificate.getEncoded()), 0);
        KeyProviderImplX509Data provider = new KeyProviderImplX509Data(doc);
        provider.insertX509DataAt(data, 0);
        KeyManagerImpl keyManager = new KeyManagerImpl(doc);
        keyManager.addKeyProvider(provider);
        signer.getSignature().setKeyManager(keyManager);
        // Setting the same key manager twice must still leave one KeyInfo, and setting null must
        // remove it.
        signer.getSignature().setKeyManager(keyManager);
        assertEquals(1, doc.getElementsByTagNameNS(DSIG, "KeyInfo").getLength());
        signer.getSignature().setKeyManager(null);
        assertEquals(0, doc.getElementsByTagNameNS(DSIG, "KeyInfo").getLength());
    }

    @Test
    void signsWithEcCard() throws Exception {
        certificate = writeCard(card, "EC");
        Splash splash = new Splash("q1");
        click(label("signieren"));
        typePin(PIN);
        splash.finish();

        CharSequence signed = splash.dialog.getResult();
        // Verifying with the P1363 variant proves that the module writes the ECDSA value as
        // concatenated r and s, as XML-DSig requires, not as DER.
        assertTrue(verifies("SHA256withECDSAinP1363Format", checkSigned(signed), signatureValue(signed)));
    }

    @Test
    void wrongPinLeavesTriesAndTheButtonsComeBack() throws Exception {
        Splash splash = new Splash("q1");
        click(label("signieren"));
        typePin("999999");
        // A wrong PIN leaves two tries, shows a message, and brings back the buttons for another
        // attempt.
        assertEquals("Die PIN ist ungültig. Sie haben noch 2 Versuche.", message());
        click(label("signieren"));
        typePin(PIN);
        splash.finish();
        assertTrue(verifies("SHA256withRSA", checkSigned(splash.dialog.getResult()), signatureValue(splash.dialog.getResult())));
        // The correct PIN resets the try counter file to 3.
        assertEquals("3", Files.readString(card.resolve("tries")));
    }

    @Test
    void blockedPinAndCancel() throws Exception {
        // A counter of 0 makes the card report its PIN as blocked before any PIN check.
        Files.writeString(card.resolve("tries"), "0");
        Splash splash = new Splash("q1");
        click(label("signieren"));
        typePin(PIN);
        assertEquals("Die PIN ist gesperrt.", message());
        click(label("beenden"));
        splash.finish();
        assertEquals(SplashDialog.STATE_CANCELLED, splash.dialog.getState());
        // Cancelling after the block leaves no result.
        assertNull(splash.dialog.getResult());
    }

    @Test
    void secureReaderSignsWithoutPinDialog() throws Exception {
        // With a secure reader, one click on signieren is expected to finish signing with no PIN
        // dialog, so typePin is not called.
        System.setProperty("mbs.softcard.secure", "true");
        Splash splash = new Splash("q1");
        click(label("signieren"));
        splash.finish();
        assertTrue(verifies("SHA256withRSA", checkSigned(splash.dialog.getResult()), signatureValue(splash.dialog.getResult())));
    }

    @Test
    void refusesWithoutReaderAndDisplayDataOutsideTheRules() throws Exception {
        Splash bad = new Splash("bad");
        // The bad method fails with no click at all, which shows it is refused before the dialog
        // offers signing.
        bad.finish();
        assertEquals(SplashDialog.STATE_FAILED, bad.dialog.getState());
        assertEquals(0x80000013, bad.dialog.getError().getErrorCode());

        System.clearProperty("mbs.softcard");
        // After the setting is removed, the scan finds no reader, and signing fails with the
        // terminal message.
        MBSEngine.readerScan();
        Splash noReader = new Splash("q1");
        noReader.finish();
        assertEquals(SplashDialog.STATE_FAILED, noReader.dialog.getState());
        assertEquals("Es konnte kein geeignetes Terminal gefunden werden.", noReader.dialog.getError().getMessage());
    }

    @Test
    void asksForTheCardUntilItIsInserted() throws Exception {
        // With the certificate file moved away, the card counts as not inserted and the card
        // status dialog shows instead.
        Path cert = Files.move(card.resolve("cert.der"), card.resolve("cert.out"));
        Splash splash = new Splash("q1");
        JButton setup = await(JButton.class, b -> "Kartenleser einstellen".equals(b.getText()));
        assertEquals("Karten - Status", ((Dialog) SwingUtilities.getWindowAncestor(setup)).getTitle());
        // The file is moved back before the reader setup is pressed, so the retry finds the card
        // and the ready label appears.
        Files.move(cert, card.resolve("cert.der"));
        press("Kartenleser einstellen");
        press("OK");
        label("Bereit zum Signieren");
        click(label("beenden"));
        splash.finish();
        assertEquals(SplashDialog.STATE_CANCELLED, splash.dialog.getState());
    }

    /** MBSEngine.changePIN with the stand-in's pinpad prompts, on a thread as the caller's. */
    static String changePin(String current, String pin, String repeat) throws Exception {
        // changePIN blocks on its dialogs, so it runs on a separate thread while this one answers
        // them.
        Thread caller = new Thread(MBSEngine::changePIN);
        caller.start();
        for (String text : new String[] { current, pin, repeat }) {
            // A null answer cancels the current prompt by setting CANCEL_OPTION and ends the loop,
            // so any later entries are ignored.
            if (text == null) {
                JOptionPane prompt = await(JOptionPane.class, p -> !(p.getMessage() instanceof String));
                SwingUtilities.invokeLater(() -> prompt.setValue(JOptionPane.CANCEL_OPTION));
                break;
            }
            typePin(text);
        }
        String message = message();
        // Waits up to 10 s for changePIN to return after its final message is closed.
        caller.join(10000);
        return message;
    }

    @Test
    void changesThePin() throws Exception {
        assertEquals("Die PIN wurde erfolgreich geändert.", changePin(PIN, "654321", "654321"));
        assertEquals("654321", Files.readString(card.resolve("pin")));
        // Mismatched new PINs leave the PIN unchanged; only the start of the message is checked.
        assertTrue(changePin("654321", "111111", "222222").startsWith("Die eingegebenen PINs sind nicht identisch."));
        // A wrong old PIN costs one try, leaving two.
        assertEquals("Die alte PIN ist nicht korrekt. Sie haben noch 2 Versuche.", changePin(PIN, "111111", "111111"));
        assertEquals("Der Vorgang wurde durch den Benutzer abgebrochen.", changePin(null, null, null));
        // The last three attempts failed or were cancelled, so the PIN is still the one set by the
        // first change.
        assertEquals("654321", Files.readString(card.resolve("pin")));
    }

    @Test
    void readerScanReadsTheReaderSettingAgain() throws Exception {
        assertNotNull(ReaderFactory.getReader());
        // Points the setting at a folder that does not exist; the next scan must then find no
        // reader.
        System.setProperty("mbs.softcard", card.resolve("missing").toString());
        MBSEngine.readerScan();
        assertNull(ReaderFactory.getReader());
    }
}
