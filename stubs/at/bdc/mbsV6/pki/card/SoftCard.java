// Stand-in for the card reader and the vendor's card library, written from this project's callers:
// a software card that the native stand-in (stubs/cardlib/mbscsp20.c) hands every call on to.
// The reader is present when the system property mbs.softcard names a folder; the card is present
// when that folder holds cert.der. key.der (PKCS#8, RSA or EC) signs; pin holds the PIN and tries
// the tries left. mbs.softcard.secure=true makes it a secure reader that needs no PIN.
package at.bdc.mbsV6.pki.card;

import at.bdc.mbsV6.exceptions.ErrorCodes;
import at.bdc.mbsV6.exceptions.MBSException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

class SoftCard {

    private static File folder = scan();
    private static ByteArrayOutputStream data = new ByteArrayOutputStream();

    private static File scan() {
        String name = System.getProperty("mbs.softcard");
        return name != null && new File(name).isDirectory() ? new File(name) : null;
    }

    static Reader getReader() {
        return folder == null ? null : new Reader();
    }

    static int releaseInstance(Reader reader) {
        return 0;
    }

    static void readerScan() {
        folder = scan();
    }

    static SCard connect(Reader reader) {
        return new ECard();
    }

    static int disconnect(Reader reader) {
        return 0;
    }

    static boolean isSecure(Reader reader) {
        return Boolean.getBoolean("mbs.softcard.secure");
    }

    static int getStatus(Reader reader) {
        return new File(folder, "cert.der").isFile() ? 1 : 0;
    }

    static int getHashAlg(SCard card) {
        return 48;
    }

    static int changeToSignature(SCard card) {
        return 0;
    }

    static byte[] readSignatureCertificate(SCard card) throws MBSException {
        return read("cert.der");
    }

    static int signInit(SCard card, int hashAlg) {
        data.reset();
        return 0;
    }

    static int signUpdate(SCard card, byte[] bytes) {
        data.write(bytes, 0, bytes.length);
        return 0;
    }

    /** Secure reader: the PIN was entered on the reader. */
    static byte[] signFinal(SCard card) throws MBSException {
        return sign();
    }

    static byte[] signFinalPIN(SCard card, byte[] pin) throws MBSException {
        checkPin(new String(pin, StandardCharsets.ISO_8859_1));
        return sign();
    }

    /** The pinpad of the reader: asks for the current PIN, the new PIN and its repetition. */
    static void changePIN() throws MBSException {
        if (folder == null) {
            throw new MBSException("no reader", ErrorCodes.MBS_NO_TERMINAL);
        }
        String current = prompt("Aktuelle PIN");
        String pin = prompt("Neue PIN");
        if (!pin.equals(prompt("Neue PIN wiederholen"))) {
            throw new MBSException("PINs differ", ErrorCodes.MBS_PIN_NOT_IDENTICAL);
        }
        checkPin(current);
        write("pin", pin);
    }

    private static String prompt(String text) throws MBSException {
        JPasswordField field = new JPasswordField(12);
        int option = JOptionPane.showConfirmDialog(null, new Object[] { text, field }, "Pinpad",
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        if (option != JOptionPane.OK_OPTION) {
            throw new MBSException("cancelled", ErrorCodes.MBS_FUNCTION_ABORTED);
        }
        return new String(field.getPassword());
    }

    /** Counts a wrong PIN against the tries left (3 at first); none left blocks the PIN. */
    private static void checkPin(String pin) throws MBSException {
        int tries = new File(folder, "tries").isFile() ? Integer.parseInt(new String(read("tries")).trim()) : 3;
        if (tries <= 0) {
            throw new MBSException("PIN blocked", ErrorCodes.MBS_PIN_BLOCKED);
        }
        if (!pin.equals(new String(read("pin"), StandardCharsets.ISO_8859_1).trim())) {
            write("tries", String.valueOf(tries - 1));
            throw new MBSException("wrong PIN", ErrorCodes.MBS_PIN_ERROR_MASK | (tries - 1));
        }
        write("tries", "3");
    }

    /** SHA256withRSA, or for an EC key ECDSA with SHA-256 as R|S, of the collected data. */
    private static byte[] sign() throws MBSException {
        try {
            PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(read("key.der"));
            PrivateKey key;
            boolean ec = false;
            try {
                key = KeyFactory.getInstance("RSA").generatePrivate(spec);
            } catch (Exception notRsa) {
                key = KeyFactory.getInstance("EC").generatePrivate(spec);
                ec = true;
            }
            Signature signature = Signature.getInstance(ec ? "SHA256withECDSAinP1363Format" : "SHA256withRSA");
            signature.initSign(key);
            signature.update(data.toByteArray());
            return signature.sign();
        } catch (MBSException e) {
            throw e;
        } catch (Exception e) {
            throw new MBSException("card error: " + e.getMessage(), ErrorCodes.MBS_UNEXPECTED_ERROR);
        }
    }

    private static byte[] read(String name) throws MBSException {
        try {
            return Files.readAllBytes(new File(folder, name).toPath());
        } catch (IOException e) {
            throw new MBSException("cannot read " + name, ErrorCodes.MBS_CRYPTO_OPERATION_FAILED);
        }
    }

    private static void write(String name, String text) throws MBSException {
        try {
            Files.write(new File(folder, name).toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
        } catch (IOException e) {
            throw new MBSException("cannot write " + name, ErrorCodes.MBS_UNEXPECTED_ERROR);
        }
    }
}
