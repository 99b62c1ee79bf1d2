// Replacement for the IAIK XML-signature library's utility class, written from this project's
// callers: argument checks, reading a stream, Base64 and bytes as text for the debug log.
package iaik.ixsil.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Utils {

    public static void checkArgForNull(Object arg, String name) {
        if (arg == null) {
            throw new IllegalArgumentException("Argument \"" + name + "\" must not be null.");
        }
    }

    /** Throws when the condition, which describes an invalid argument, holds. */
    public static void checkArgForCondition(String name, boolean invalid) {
        if (invalid) {
            throw new IllegalArgumentException("Argument \"" + name + "\" is not valid.");
        }
    }

    public static byte[] readFromInputStream(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    public static byte[] base64Encode(byte[] data) {
        return Base64.getEncoder().encode(data);
    }

    public static byte[] base64Decode(byte[] data) {
        return Base64.getMimeDecoder().decode(data);
    }

    public static String byteArrayToString(byte[] data) {
        return new String(data, StandardCharsets.UTF_8);
    }
}
