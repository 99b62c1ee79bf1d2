/*
 * Checks that MBSEngine.generateSignatureMAC refuses to sign unless a signed config jar is in
 * place, and that it rejects bad arguments first. Every case runs through the public entry point
 * and compares the MBSException error code, and sometimes its message. The config jar is written
 * into the directory that holds XMLDSIGConfig's classes and is deleted after each test, so no test
 * sees another test's config.
 */
package at.bdc.mbsV6.commands;

import static org.junit.jupiter.api.Assertions.*;

import at.bdc.mbsV6.MBSEngine;
import at.bdc.mbsV6.exceptions.MBSException;
import at.bdc.mbsV6.helper.XmlSignatureUtils;
import at.bdc.mbsV6.jar.JarVerifierTest;

import java.io.File;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The config check in force: through MBSEngine, as a caller uses it. */
class ConfigCheckTest {

    static final String XML = "<ebz:Doc xmlns:ebz='urn:ebz'><ebz:Sgntrs/></ebz:Doc>";

    /** bdcConfig.jar beside the module's classes, where XMLDSIGConfig looks for it. */
    static File configJar() throws Exception {
        // Converting the code-source location through its URI decodes escaped characters such as
        // spaces before the path is used as a directory.
        return new File(new File(XMLDSIGConfig.class.getProtectionDomain().getCodeSource().getLocation().toURI()),
                "bdcConfig.jar");
    }

    @AfterEach
    void removeConfig() throws Exception {
        // File.delete just returns false when the jar is absent, so this is harmless after tests
        // that never wrote one.
        configJar().delete();
    }

    static MBSException refusal(CharSequence method, CharSequence xml, CharSequence key) {
        return assertThrows(MBSException.class, () -> MBSEngine.generateSignatureMAC(method, xml, key));
    }

    @Test
    void refusesMissingUnsignedAndForeignSignedConfig() throws Exception {
        // Deleting first makes the missing-config case hold even if an earlier run left a jar
        // behind.
        configJar().delete();
        assertEquals(-2147483647, refusal("m1", XML, "key").getErrorCode());

        String[] entries = { "m1/propertiesMAC.txt", "NamespaceDecls=ebz urn:ebz\nPosition=/ebz:Doc/ebz:Sgntrs\n" };
        // The jar holds one usable properties entry but no signature files, so the refusal can
        // only come from the missing signature.
        BehindConfigCheck.writeConfigJar(configJar(), entries);
        MBSException unsigned = refusal("m1", XML, "key");
        assertEquals(-2147483647, unsigned.getErrorCode());
        assertTrue(unsigned.getMessage().contains("Config not signed."));

        File plain = BehindConfigCheck.writeConfigJar(File.createTempFile("config", ".jar"), entries);
        // The copy carries a valid signature from a freshly made self-signed key. The error code
        // matches the unsigned case, and only the message tells the two apart.
        JarVerifierTest.signJar(plain, configJar(), JarVerifierTest.newSigner("not the vendor"));
        plain.delete();
        MBSException foreign = refusal("m1", XML, "key");
        assertEquals(-2147483647, foreign.getErrorCode());
        assertTrue(foreign.getMessage().contains("Config has invalid signature"));
    }

    @Test
    void refusesMissingArgumentsBeforeTheConfig() {
        // This test writes no config jar, so these codes show that a null method, a null key and
        // an empty key are rejected before the config is looked up.
        assertEquals(-2147483627, refusal(null, XML, "key").getErrorCode());
        assertEquals(-2147483627, refusal("m1", XML, null).getErrorCode());
        assertEquals(-2147483627, refusal("m1", XML, "").getErrorCode());
        // the document is parsed after the config is read, the way the constructor does it
        assertEquals(-2147483630, assertThrows(MBSException.class, () -> XmlSignatureUtils.parseXml("<a><b></a>")).getErrorCode());
    }
}
