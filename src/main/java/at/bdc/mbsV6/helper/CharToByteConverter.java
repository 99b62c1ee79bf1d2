/*
 * Wraps a charset encoder so callers can ask whether one character can be encoded in a named
 * charset; getConverter is the only way to build one and turns a bad charset name into a checked
 * UnsupportedEncodingException.
 */
package at.bdc.mbsV6.helper;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

/**
 * helper class for charset conversions
 *
 */
public class CharToByteConverter {

    private CharsetEncoder encoder;

    private CharToByteConverter(String ecoding) {
        Charset cs = Charset.forName(ecoding);
        encoder = cs.newEncoder();
    }

    public static CharToByteConverter getConverter(String encoding)
            throws UnsupportedEncodingException {
        try {
            return new CharToByteConverter(encoding);
        } catch (IllegalArgumentException e) {
            throw new UnsupportedEncodingException(encoding);
        }
    }

    public boolean canConvert(char c) {
        return encoder.canEncode(c);
    }
}
