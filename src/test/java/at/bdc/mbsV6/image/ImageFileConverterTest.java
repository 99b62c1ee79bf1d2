/*
 * Runs ImageFileConverter.main on a small generated PNG and checks the three files it writes next
 * to a base name: the raw bytes as a list, the Base64 text's bytes as a list, and the Base64 text
 * itself. It also checks that the stored text decodes back to the same pixel, and that loadImage
 * finds only stored images.
 */
package at.bdc.mbsV6.image;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImageFileConverterTest {

    /**
     * Java bytes are signed, so values at or above 0x80 print as negatives; for example, 0x89
     * appears as -119.
     */
    static String byteList(byte[] data) {
        StringBuilder list = new StringBuilder();
        for (byte b : data) {
            list.append(b).append(", ");
        }
        return list.toString();
    }

    @Test
    void writesByteListBase64ListAndStoreText(@TempDir Path dir) throws Exception {
        BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
        // One non-black pixel gives the round trip something specific to check.
        image.setRGB(1, 1, 0xff8000);
        File png = dir.resolve("in.png").toFile();
        ImageIO.write(image, "png", png);
        byte[] data = Files.readAllBytes(png.toPath());
        String base64 = Base64.getEncoder().encodeToString(data);
        String newName = dir.resolve("out").toString();

        ImageFileConverter.main(new String[] { png.getPath(), newName });

        // The three outputs are the base name with the suffixes b, 64 and s.
        assertEquals(byteList(data), Files.readString(Path.of(newName + "b")));
        assertEquals(byteList(base64.getBytes()), Files.readString(Path.of(newName + "64")));
        assertEquals(base64, Files.readString(Path.of(newName + "s")));
        // Decodes with the module's own Base64 class. getRGB returns ARGB, so the mask drops the
        // alpha byte before comparing.
        BufferedImage back = ImageIO.read(new java.io.ByteArrayInputStream(at.bdc.mbsV6.helper.Base64.decode(base64)));
        assertEquals(0xff8000, back.getRGB(1, 1) & 0xffffff);
    }

    @Test
    void loadsStoredImagesOnly() {
        // A known name loads an image; an unknown name gives null instead of throwing.
        assertNotNull(ImageFileConverter.loadImage("cancel"));
        assertNull(ImageFileConverter.loadImage("unknown"));
    }
}
