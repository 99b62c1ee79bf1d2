/*
 * Turns percent-escapes into bytes and every other character into its low byte, then decodes those
 * bytes with a charset; decode fixes the charset to ISO-8859-1.
 */
package at.bdc.mbsV6.helper;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;

public class UrlDecoder { 

    public String decode(String s) throws MalformedURLException {
        try {
            return decodeWithCharset(s, "ISO-8859-1");
        }
        catch (java.io.UnsupportedEncodingException e) {
            throw new MalformedURLException("ISO-8859-1 unavailable");        
        }
    }


  public String decodeWithCharset(String s, String charsetName) throws MalformedURLException, java.io.UnsupportedEncodingException {
    int numChars = s.length();
    // Each input character yields at most one byte, so this length always suffices.
    byte[] bytes = new byte[ numChars ];
    int numBytes = 0;
    for (int i = 0 ; i < numChars ; i++) {
      switch (s.charAt(i)) {
      case '%':
        try {
          i ++;
          // A '%' followed by fewer than two characters or by non-hex digits throws here and is
          // rethrown as MalformedURLException.
          String code = s.substring(i, i + 2);
          bytes[numBytes++] = (byte)Integer.parseInt(code, 16);
          i ++;
        }
        catch (Exception e) {
          throw new MalformedURLException("Invalid URI encoding: " + s);
        }
        break;
      default:
        bytes[numBytes++] = (byte)s.charAt(i);
        break;
      }
    }
    return new String(bytes, 0, numBytes, charsetName);
  }
}
