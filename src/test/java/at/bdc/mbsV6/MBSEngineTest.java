/*
 * Checks that the module version gains a developer suffix exactly while a Developer_Version.txt
 * file exists at the root of the test classpath.
 */
package at.bdc.mbsV6;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;

class MBSEngineTest {

    @Test
    void moduleVersionTellsDeveloperVersion() throws Exception {
        assertEquals("2.0.2", MBSEngine.getModuleVersion());
        assertFalse(MBSEngine.isDeveloperVersion());
        File marker = new File(new File(MBSEngineTest.class.getResource("/").toURI()), "Developer_Version.txt");
        try {
            assertTrue(marker.createNewFile());
            assertTrue(MBSEngine.isDeveloperVersion());
            assertEquals("2.0.2 (Developer-Version)", MBSEngine.getModuleVersion());
        } finally {
            // The marker is deleted even when an assertion fails, so later tests see the normal
            // version.
            marker.delete();
        }
    }
}
