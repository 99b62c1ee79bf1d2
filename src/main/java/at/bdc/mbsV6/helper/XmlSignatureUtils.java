package at.bdc.mbsV6.helper;

import at.bdc.mbsV6.exceptions.ErrorCodes;
import at.bdc.mbsV6.exceptions.MBSException;

import iaik.security.ecc.ecdsa.ECPublicKey;
import iaik.security.ecc.util.SignatureFormater;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.Date;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XmlSignatureUtils {


    /**
     * liest das übergebene InputStream und entfernt bei einem XML-File
     * Kommentare  
     */
    public static InputStream readFilteredStream(InputStream in, int bufSize, boolean debug, String charEncoding) throws Exception {
        // Null input gives null. The output is the input decoded with charEncoding, with XML
        // comments and carriage returns removed, then re-encoded as UTF-8.
        if (in == null) {
            return null;
        }

        Date now = null, now2 = null;
        if (debug == true) {
            now = new java.util.Date();
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[bufSize];
        int readCount = 0;
        int rd = 0, rm = 0;
        String s = null, result = "";
        // The comment flag survives across chunks, so a comment spanning several reads is dropped
        // up to its closing "-->".
        boolean comment = false;
        int index = 0;

        while ((rd = in.read(buf)) >= 0) {
            // leerer Array? dann weiter lesen ...
            if (rd == 0) {
                continue;
            }

            /*
             * Alle 1-Byte-Zeichen die ueber 127 (nach UTF-8) liegen sind 2 oder mehr Byte lange 
             * Zeichen. Bei diesen wurde das naechste Zeichen bereits mitgelesen aber keine Konvertierung durchgefuehrt
             * 
             * ein Byte-Zeichen das mit 11 beginnt gibt Auskunft darueber wieviele dieser Bytes folgen,
             * alle nachfolgenden Bytes muessen mit 10 beginnen, daraus ergibt sich die Laenge:
             * 
             * 110xxxxx = 2 Byte
             * 1110xxxx = 3 Byte
             * 11110xxx = 4 Byte
             * usw.
             * 
             */
            int lastByte = buf[rd - 1];
            if (lastByte < 0) {
                lastByte += 256;
            }
            // A chunk ending in a non-ASCII byte may cut a multibyte character. Single bytes are
            // appended until an ASCII byte ends the chunk or the stream ends. buf keeps its grown
            // length for later reads.
            while (lastByte >= 128) {
                if (debug == true) {
                    System.out.println("utf8 deteacted: " + Integer.toHexString(lastByte));
                }
                int n = in.read();
                if (n == -1) {
                    break;
                }
                byte[] tmp = new byte[rd + 1];
                System.arraycopy(buf, 0, tmp, 0, rd);
                tmp[rd] = (byte) n;
                rd++;
                buf = tmp;
                lastByte = buf[rd - 1];
                if (lastByte <= 0) {
                    lastByte += 256;
                }
            }

            s = null;
            result = "";
            byte[] rest = null;

            if (rd != buf.length) {
                rest = new byte[rd];
                System.arraycopy(buf, 0, rest, 0, rd);
                s = new String(rest, charEncoding);
            } else {
                s = new String(buf, charEncoding);
            }

            if (debug == true) {
                readCount += s.length();
            }

            /*
             * wenn der String gerade mit (zB)"<!-" oder "<!" endet,
             * dann kann es sein dass ein Kommentar oben beim buffer-Ende aufgeteilt wurde.
             * um nicht "wieder" von vor vorne suchen zu muessen nehmen wir
             * hier gleich 2 weitere Bytes mit "dazu"...
             */
            while (s.endsWith("<") || s.endsWith("<!") || s.endsWith("<!-") || s.endsWith("-")) {

                // While the text ends in a fragment of "<!--" or "-->", up to two more bytes (and
                // the rest of a character they cut) are read per pass, so a delimiter is not split
                // across chunks.
                byte[] tmp = new byte[2];
                int extra = in.read(tmp);

                // nix gelesen & nix gearbeitet --> abgebrochen
                if (extra < 0) {
                    break;
                }

                byte[] newArr = new byte[extra];
                System.arraycopy(tmp, 0, newArr, 0, extra);
                // a multibyte character cut by these bytes is read to its end, as above
                int next;
                while (newArr[extra - 1] < 0 && (next = in.read()) != -1) {
                    newArr = concat(newArr, new byte[] { (byte) next });
                    extra++;
                }

                s += new String(newArr, charEncoding);

                if (debug) {
                    byte[] rest2 = new byte[extra];
                    System.arraycopy(newArr, 0, rest2, 0, extra);
                    String s2 = new String(rest2, charEncoding);
                    readCount += s2.length();
                }
            }

            // Each pass either copies text up to the next "<!--" or, inside a comment, skips past
            // "-->". An index of -1 ends work on this chunk.
            index = 0;

            // loop durch alle gefundenen kommentare
            while (index >= 0) {

                // es wurde ein oeffnendes tag erkannt:
                // suche nun bis zum naechsten schliessenden tag
                if (comment == true) {

                    int end = s.indexOf("-->", index);
                    if (end >= 0) {
                        comment = false;
                        // rm counts removed characters only for the debug size check.
                        rm += end + ("-->".length()) - index;
                        s = s.substring(end + ("-->".length()), s.length());
                    } else {
                        rm += (s.length() - index);
                    }
                    index = end;

                    // kommentar start gefunden:
                } else {

                    if ((index = s.indexOf("<!--")) >= 0) {

                        comment = true;
                        result += s.substring(0, index);

                        // kein kommentar wurde gefunden:
                    } else {
                        result += s;
                    }
                }
            }

            if (debug) {
                String newS = result.replaceAll("\r", "");
                rm += result.length() - newS.length();
                result = newS;
                
                bos.write( result.getBytes("UTF-8") );
                
            } else {
                String s2 = result.replaceAll("\r", "");
                bos.write(s2.getBytes("UTF-8"));
            }
        }

        if (debug) {
            now2 = new java.util.Date();
            System.out.println("Diff : " + (now2.getTime() - now.getTime()));
            System.out.println("read : " + (readCount));
            System.out.println("del  : " + rm);
            System.out.println("check: " + (readCount - rm));
            System.out.println("size : " + ( new String(bos.toByteArray(), "UTF-8") ).length());

            // Debug check: the decoded output length must equal the characters read minus the
            // characters removed.
            if (( new String(bos.toByteArray(), "UTF-8")).length() != (readCount - rm)) {
                throw new Exception("size missmatch: " + ( new String(bos.toByteArray(), "UTF-8")).length() + " != " + (readCount - rm));
            }
        }

        return new ByteArrayInputStream( bos.toByteArray() );
        
    }            

    
    /*
     * sonstige Hilfsfunktionen
     */
    
	public static String toHex(byte[] data, boolean withSpace)
	{
	    if (data == null) {
	        return null;
	    }
	    
	    final String hex_chars = "0123456789ABCDEF";
	    StringBuffer strbuf = new StringBuffer();
	    for (int i = 0; i < data.length; i++) {
	        // With spaces on, a blank follows every two bytes: {0x1A,0x2B,0x3C} gives "1A2B 3C".
	        if (withSpace && i > 0 && i%2 == 0) {
	            strbuf.append(" ");
	        }
	        int     ch = data[i] & 0xFF;
	        char    hi = hex_chars.charAt(ch/16);
	        char    lo = hex_chars.charAt(ch%16);
	        strbuf.append(hi);
	        strbuf.append(lo);
	    }
	    return strbuf.toString();
	}	
	
	/**
	 * Decodes as UTF-8 and always closes input, also on failure. Null input gives an empty string.
	 */
	public static String readAllText(InputStream input) throws IOException {
	    
	    if (input != null) {
            try {
                Writer writer = new StringWriter();
                char[] buffer = new char[1024];
                Reader reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
                return writer.toString();
            }
            finally {
                input.close();
            }
	    }
	    else {
	        return "";        
	    }
	}

    public static String replaceAll(String source, String from, String to) {

        FileLogger.getInstance().log( "class Utils: replace", FileLogger.INFO );
        
        int fromLength = from.length();
        // An empty pattern would match at every position and never advance.
        if (fromLength == 0) {
            throw new IllegalArgumentException("String to be replaced must not be empty");
        }

        int start = source.indexOf(from);
        if (start == -1) {
            return source;
        }

        boolean greaterThanOrEqual = to.length() >= fromLength;
        StringBuffer bf;
        // The buffer size is only a capacity hint; it grows as needed.
        if (greaterThanOrEqual) {
            if (from.equals(to)) {
                return source;
            }
            // we're rebuilding using the stringbuffer
            // so we need to have enough characters in
            // it to start with
            bf = new StringBuffer(source.length());
        } else {
            bf = new StringBuffer();
        }

        char [] srcChars = source.toCharArray();

        int lastStart=0;
        // Matches are non-overlapping and scanned left to right: replacing "aa" with "b" in "aaa"
        // gives "ba".
        while (start != -1) {
            bf.append(srcChars, lastStart, start - lastStart);
            bf.append(to);
            lastStart = start+fromLength;
            start = source.indexOf(from, lastStart);
        }
        
        bf.append(srcChars, lastStart, srcChars.length-lastStart);            

        return bf.toString();
    }

	  public static Document parseXml(String data) throws MBSException {
		    Document doc = null;
		    try {
		      XmlParser x = new XmlParser(false, null);
		      x.parse(data);
		      doc = x.getDocument();
		    } catch (Exception e) {
		      // Any parse failure becomes this MBSException; the cause and its message are
		      // dropped.
		      throw new MBSException("XML-Document invalid", ErrorCodes.MBS_XML_INVALID);
		    }
		    return doc;
		  }	
	  
	  public static byte[] serializeXml(Element content) throws Exception {

		    FileLogger.getInstance().log("class Utils: serializeXMLContent", FileLogger.INFO);
		    ByteArrayOutputStream xStream = new ByteArrayOutputStream();
		    // No indentation, whitespace kept and no XML declaration, so the bytes hold only the
		    // element's serialized content, encoded as UTF-8.
		    OutputFormat oF = new OutputFormat();
		    oF.setIndenting(false);
		    oF.setPreserveSpace(true);
		    oF.setOmitXMLDeclaration(true);
		    oF.setEncoding("UTF-8");
		    XMLSerializer serialize = new XMLSerializer(xStream, oF);
		    serialize.serialize(content);
		    
		    return xStream.toByteArray();
		  }	  
	  
	// Signatur in R|S Format ... an java-format anpassen
    public static byte[] createIaikSignature(byte[] mySignature, ECPublicKey pubKey) throws Exception {
        // The input is R followed by S, each half the key length. The output is the encoding
        // produced by SignatureFormater.
        try {
            byte[] newArray = new byte[] { 0x00 };
            
            int keyLength = getKeyLength( pubKey );
            if (mySignature.length != keyLength) {
                throw new Exception("signature length != key length (" + mySignature.length + " != " + keyLength + ")");
            }
            
            byte[] R = subArray(mySignature, 0, keyLength/2);
            byte[] S = subArray(mySignature, keyLength/2, keyLength);
            
            // R und S vorne mit einer 0 erweitern (für java) wenn nötig
            if (R[0] < 0) {
                R = concat(newArray, R);
            }
            if (S[0] < 0) {
                S = concat(newArray, S);
            }
            return SignatureFormater.getSignature(new BigInteger(R), new BigInteger(S));
            
        } catch (Exception ex) {
            // Only the message is kept; the original exception is not chained.
            throw new Exception( "createIAIKSignatureFormat exception: " + ex.getMessage() );
            
        }
    }
    
    public static boolean isSignatureLengthValid( byte[] signature, ECPublicKey pubKey ) {
    	int keyLength = getKeyLength( pubKey );
    	
        if (signature.length != keyLength) {
            return false;
        }
    	else {
    		return true;
    	}
    }

    public static int getKeyLength( ECPublicKey pubKey ) {
        int length = 0;
        
        // R and S each take the byte length of the curve order, whatever the key's coordinates;
        // a key that is no EC key has length 0
        try {
            java.security.interfaces.ECPublicKey key = (java.security.interfaces.ECPublicKey) KeyFactory
                    .getInstance("EC").generatePublic(new X509EncodedKeySpec(pubKey.getEncoded()));
            length = (key.getParams().getOrder().bitLength() + 7) / 8 * 2;
        } catch (GeneralSecurityException e) {
        }
        
        return length;
    }    

    /**
     * Concat two arrays
     * @param a1 byte[] array 1 
     * @param a2 byte[] array 2
     * @return byte[] the concatenated array 
     */ 
    public static byte[] concat(byte[] a1, byte[] a2) {
        // Returns one argument itself, not a copy, when the other is null or empty. Null with null
        // gives null.
        if (a1 == null || a1.length == 0) 
            return a2;
        if (a2 == null || a2.length == 0)
            return a1;
        byte[] a = new byte[a1.length+a2.length]; 
        System.arraycopy(a1,0,a,0,a1.length); 
        System.arraycopy(a2,0,a,a1.length,a2.length); 
        return a;
    }    
    
    /**
     * SubArray of an array of bytes
     * @param array byte[] the array
     * @param from int the first index
     * @param to int the end index (exclusive)
     * @return byte[] the new array
     */
    public static byte[] subArray(byte[] array, int from, int to) throws Exception {
        // to is exclusive. An empty range throws, so an empty array is never returned.
        if (to <= from) {
            throw new Exception("Error 'to' lower or equal 'from'");
        }
        byte[] sub = new byte[to-from];
        System.arraycopy(array, from, sub, 0, to-from);
        return sub;
    }    
}
