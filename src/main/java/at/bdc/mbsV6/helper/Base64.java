package at.bdc.mbsV6.helper;

/**
 * Base64 is the class which performs the encoding/decoding of
 * base64-encoded strings.
 *
 */
public class Base64 {

    /**
     * The line separator string of the operating system.
     */
    private static final String LINE_SEPARATOR =
            System.getProperty("line.separator");

    /**
     * mapping table from 6-bit nibbles to Base64 characters.
     */
    private static final char[] ENCODE_ALPHABET = new char[64];

    static {
        // fill the alphabet array.
        // positions 0 through 25 represent ascii characters "A" through "Z";
        // 26 through 51 "a" through "z";
        // 52 through 61 "0" through "9"; 62 "+"; and 63 "/"
        int i = 0;
        // add ASCII characters "A" through "Z" (ascii code 65 through 90)
        for (char c = 'A'; c <= 'Z'; c++)
            ENCODE_ALPHABET[i++] = c;
        // add ASCII characters "a" through "z" (ascii code 97 through 122)
        for (char c = 'a'; c <= 'z'; c++)
            ENCODE_ALPHABET[i++] = c;
        // add digits "0" through "9"
        for (char c = '0'; c <= '9'; c++)
            ENCODE_ALPHABET[i++] = c;
        // add "+"
        ENCODE_ALPHABET[i++] = '+';
        // add "/"
        ENCODE_ALPHABET[i++] = '/';
    }

    /**
     * mapping table from Base64 characters to 6-bit nibbles.
     */
    private static final byte[] DECODE_TABLE = new byte[128];

    static {
        // fill the translation table.
        // set all positions to "-1", which represents that a character has
        // no meaning for the Base64 encoding scheme.
        for (int i = 0; i < DECODE_TABLE.length; i++)
            DECODE_TABLE[i] = -1;
        // map each Base64 character to its 6-bit value.
        for (int i = 0; i < 64; i++)
            DECODE_TABLE[ENCODE_ALPHABET[i]] = (byte) i;
    }

    /**
     * encodes a string (in the platform's default charset) as base64 string.
     *
     * @param str the string that should be Base64 encoded.
     * @return the base64 encoded string.
     */
    public static String encodeString(String str) {
        return new String(
                Base64.encode(str.getBytes()));
    }

    /**
     * encodes a byte array <code>bytes</code> as base64 string.
     *
     * @param bytes the byte array to encode.
     * @return a base64 encoded string.
     */
    public static String encodeLines(byte[] bytes) {
        return Base64.encodeChunked(
                bytes, 0, bytes.length,
                76, LINE_SEPARATOR);
    }

    /**
     * Encode the specified data of a byte array into a sequence of
     * chunks of the specified length.  Each chunk is
     * followed by the specified separator.
     *
     * @param key      The data to encode.
     * @param offset   The first byte to be encoded.
     * @param length   The length of the encoding.
     * @param chunkLen The length of the chunks.
     * @param newLine  The separator each chunk is followed by.
     * @return String Contains the Base64 encoded data.
     */
    public static String encodeChunked(byte[] key,
                                       int offset,
                                       int length,
                                       int chunkLen,
                                       String newLine) {
        // determine lengths
        int chunkSize = 3 * chunkLen / 4;
        if (chunkSize <= 0)
            throw new IllegalArgumentException();
        int chunksCount = (length + chunkSize - 1) / chunkSize;
        int totalLength = (length + 2) / 3 * 4 + chunksCount * newLine.length();

        // loop through chunks.
        StringBuilder sb = new StringBuilder(totalLength);
        for (int i = 0; i < length; i += chunkSize) {
            int currentLength = Math.min(length - i, chunkSize);
            // encode and append the current chunk plus separator.
            sb.append(Base64.encode(key, offset + i, currentLength))
                    .append(newLine);
        }
        // return the encoded data.
        return sb.toString();
    }

    /**
     * Encode a byte array into a character array.
     *
     * @param key The data to encode.
     * @return The encoded data.
     */
    public static char[] encode(byte[] key) {
        return encode(key, 0, key.length);
    }

    /**
     * Encode a portion of a byte array into a character array.
     *
     * @param key    The data to encode.
     * @param length The length of the data to encode.
     * @return The encoded data.
     */
    public static char[] encode(byte[] key, int length) {
        return encode(key, 0, length);
    }

    /**
     * Encode a portion of a byte array into a character array.
     *
     * @param key    The data to encode.
     * @param offset The first byte to be encoded.
     * @param length The length of the encoding.
     * @return The encoded data.
     */
    public static char[] encode(final byte[] key,
                                final int offset,
                                final int length) {
        // determine lengths
        int sixtetsCount = (length + 2) / 3;
        int byteLength = sixtetsCount * 4;
        // count of characters carrying data; the rest is '=' padding
        int dataLength = (length * 4 + 2) / 3;

        // set up data structures
        int bytePointer = offset;
        int endOfKey = offset + length;
        int charArrayPointer = 0;
        char[] code = new char[byteLength];
        int pattern1;
        int pattern2;
        int pattern3;
        int value;

        // loop through byte array and extract groups of four resulting
        // 6-bit quantities. each of these quantities is represented by
        // one character.
        while (bytePointer < endOfKey) {
            // get the first of the three bytes. 
            // the 'and' operation converts the signed byte to an
            // unsigned value
            pattern1 = key[bytePointer++] & 0xFF;

            // get the second of the three bytes.
            pattern2 = bytePointer < endOfKey
                    ? key[bytePointer++] & 0xFF
                    : 0;

            // get the third of the three bytes.
            pattern3 = bytePointer < endOfKey
                    ? key[bytePointer++] & 0xFF
                    : 0;

            // fill the encoding array.
            // first character is determined by the 6 leftmost bits of the
            // first byte.
            value = pattern1 >>> 2;
            code[charArrayPointer++] = ENCODE_ALPHABET[value];

            // second character is determined by:
            // * the last 2 bits of the first byte (shifted by 4 to the left)
            // * the first 4 bits of the second byte
            value = ((pattern1 & 3) << 4) | (pattern2 >>> 4);
            code[charArrayPointer++] = ENCODE_ALPHABET[value];

            // third character is determined by:
            // * the last 4 bits of the second byte (shifted by 2 to the left)
            // * the first 2 bits of the third byte
            value = ((pattern2 & 0xF) << 2) | (pattern3 >>> 6);
            code[charArrayPointer] =
                    charArrayPointer < dataLength
                            ? ENCODE_ALPHABET[value]
                            : '=';
            charArrayPointer++;

            // fourth characterit determined by:
            // * the last 6 bits of the third byte
            value = pattern3 & 0x3F;
            code[charArrayPointer] =
                    charArrayPointer < dataLength
                            ? ENCODE_ALPHABET[value]
                            : '=';
            charArrayPointer++;
        }
        return code;
    }

    /**
     * decodes a base64 encoded String contained in <code>encoded</code>.
     *
     * @param encoded the base64-encoded string containing the
     *                base64-encoded string.
     * @return the decoded content of <code>encoded</code> as a string
     *         in the platform's default charset.
     */
    public static String decodeToString(String encoded) {
        return new String(Base64.decode(encoded));
    }

    /**
     * Decodes a string of base64-encoded characters. All whitespace characters are ignored inside the base64
     * data.
     *
     * @param data the characters which represent the base 64 encoded data.
     * @return a byte array decoded from the passed characters.
     */
    public static byte[] decodeIgnoringWhitespace(String data) {

        // allocate buffer for the non-whitespace data.
        char[] helpBuffer = new char[data.length()];
        // total length of the non-whitespace data
        int length = 0;
        // loop through all characters.
        for (int i = 0; i < data.length(); i++) {
            // save character, if it is not a whitespace character.
            char curChar = data.charAt(i);
            switch (curChar) {
                case ' ':
                case '\r':
                case '\n':
                case '\t':
                    break;
                default:
                    helpBuffer[length++] = curChar;
            }
        }

        return Base64.decode(helpBuffer, 0, length);
    }

    /**
     * decodes the base64-encoded data contained in <code>base64String</code>.
     *
     * @param base64String a string array which contains base64 encoded data.
     * @return the decoded data.
     */
    public static byte[] decode(String base64String) {
        return Base64.decode(base64String.toCharArray());
    }

    /**
     * decodes a character array with base64 encoded data.
     *
     * @param base64CharArray the characters with the base64-encoded data.
     * @return the decoded data.
     */
    public static byte[] decode(char[] base64CharArray) {
        return Base64.decode(base64CharArray, 0, base64CharArray.length);
    }

    /**
     * decodes a sequence of base64 encoded characters.  Characters that are not meaningful for
     * the base64 scheme cause an <code>IllegalArgumentException</code>.
     *
     * @param base64CharArray a char array which contains a sequence of base64 encoded data.
     * @param offset          index of the first character to be decoded in <code>base64CharArray</code>.
     * @param length          count of characters to be decoded in <code>base64CharArray</code>.
     * @return the bytes represented by <code>base64CharArray</code>.
     */
    public static byte[] decode(
            char[] base64CharArray,
            int offset,
            int length) {

        // length needs to be a multiple of four
        if (length % 4 != 0)
            throw new IllegalArgumentException("Length of Base64 encoded " +
                    "input string is not a multiple of 4.");

        // ignore the '=' padding characters at the end of the array.
        while (length > 0 && base64CharArray[offset + length - 1] == '=')
            length--;

        // allocate the return buffer.
        byte[] buffer = new byte[length * 3 / 4];

        // pointer to the current character position.
        int base64Index = offset;
        // end of the characters to be decoded.
        int charIndex = offset + length;
        // pointer to the next place in buffer to put a resulting byte.
        int bufferIndex = 0;

        // process four base64 chars at a time
        while (base64Index < charIndex) {

            // Translate four base64 characters into three bytes.
            // 1) get next four chars
            char base64Char0 = base64CharArray[base64Index++];
            char base64Char1 = base64CharArray[base64Index++];
            char thirdChar = (base64Index < charIndex)
                    ? base64CharArray[base64Index++]
                    : 'A';
            char fourthChar = (base64Index < charIndex)
                    ? base64CharArray[base64Index++]
                    : 'A';

            // 2) assert characters are within allowed ascii range.
            if (base64Char0 > 127 ||
                    base64Char1 > 127 ||
                    thirdChar > 127 ||
                    fourthChar > 127)
                throw new IllegalArgumentException(
                        "Illegal character in Base64 encoded data.");

            // 3) map the characters to 6-bit nibbles.
            byte b0 = DECODE_TABLE[base64Char0];
            byte b1 = DECODE_TABLE[base64Char1];
            byte b2 = DECODE_TABLE[thirdChar];
            byte b3 = DECODE_TABLE[fourthChar];

            // 3.1) assert that each byte represents a base64 character.
            if (b0 < 0 ||
                    b1 < 0 ||
                    b2 < 0 ||
                    b3 < 0)
                throw new IllegalArgumentException(
                        "Illegal character in Base64 encoded data.");

            // 4) convert the four base64-encoded chars to the
            // three uncoded bytes.
            int firstTriple = b0 << 2 | b1 >>> 4;
            int secondTriple = (b1 & 0xf) << 4 | b2 >>> 2;
            int thirdTriple = (b2 & 3) << 6 | b3;

            // 5) save each triple in the returning array.
            buffer[bufferIndex++] = (byte) firstTriple;
            if (bufferIndex < buffer.length)
                buffer[bufferIndex++] = (byte) secondTriple;
            if (bufferIndex < buffer.length)
                buffer[bufferIndex++] = (byte) thirdTriple;
        }
        return buffer;
    }
}
