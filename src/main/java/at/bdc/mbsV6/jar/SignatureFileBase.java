package at.bdc.mbsV6.jar;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

// Parses a manifest or signature file: the main section, then one section per
// "Name: " entry holding "<algorithm>-Digest: <value>" attributes. Lines longer
// than 72 bytes go on in continuation lines starting with a space.
class SignatureFileBase {

  private static final String ENCODING = "UTF-8";

  // The text of the whole file.
  protected String content = "";

  // The line separator the file uses ("\r\n", "\n" or "\r").
  protected String lineSeparator = "\r\n";

  // The name of the file.
  protected String name;

  private byte[] bytes;


  // Reads the file of the given size from the stream.
  public SignatureFileBase(long size, InputStream stream) {
    try {
      bytes = stream.readAllBytes();
      content = new String(bytes, ENCODING);
    } catch (Exception e) {
      bytes = null;
    }
    if (content.indexOf("\r\n") == -1) {
      lineSeparator = content.indexOf("\n") != -1 ? "\n" : "\r";
    }
  }




  // Returns the raw bytes of the whole file.
  public byte[] getBytes() {
    return bytes;
  }




  // Returns the names of all the sections, in the order of the file.
  public Vector getSectionNames() {
    Vector names = new Vector();
    String[] sections = getSections();
    for (int i = 1; i < sections.length; i++) {
      String value = getAttribute(sections[i], "Name");
      if (value != null) names.addElement(value);
    }
    return names;
  }




  // Returns the digest attributes ("<algorithm>-Digest") of the named section.
  public Vector getDigestAlgorithms(String name) {
    Vector algorithms = new Vector();
    String section = getSection(name);
    if (section == null) return algorithms;
    String[] lines = joinLines(section).split(lineSeparator);
    for (int i = 0; i < lines.length; i++) {
      int colon = lines[i].indexOf(": ");
      if (colon != -1 && lines[i].substring(0, colon).endsWith("-Digest"))
        algorithms.addElement(lines[i].substring(0, colon));
    }
    return algorithms;
  }




  // Returns the value of the digest attribute of the section of the entry.
  public String getDigestValue(ArchiveEntry entry, String algorithm) {
    return getDigestValue(entry.getName(), algorithm);
  }




  // Returns the value of the digest attribute of the named section.
  public String getDigestValue(String name, String algorithm) {
    String section = getSection(name);
    return section == null ? null : getAttribute(section, algorithm);
  }




  // Returns the raw bytes of the named section, the blank line closing it included.
  public byte[] getSectionBytes(String name) {
    String section = getSection(name);
    if (section == null) return null;
    try {
      return section.getBytes(ENCODING);
    } catch (UnsupportedEncodingException e) {
      return null;
    }
  }




  // Splits the text into sections; each but the last ends with its blank line.
  private String[] getSections() {
    String separator = lineSeparator + lineSeparator;
    Vector sections = new Vector();
    int from = 0;
    int end;
    while ((end = content.indexOf(separator, from)) != -1) {
      sections.addElement(content.substring(from, end + separator.length()));
      from = end + separator.length();
    }
    if (from < content.length()) sections.addElement(content.substring(from));
    return (String[]) sections.toArray(new String[sections.size()]);
  }




  private String getSection(String name) {
    String[] sections = getSections();
    for (int i = 1; i < sections.length; i++) {
      if (name.equals(getAttribute(sections[i], "Name"))) return sections[i];
    }
    return null;
  }




  private String joinLines(String text) {
    return text.replace(lineSeparator + " ", "");
  }




  private String getAttribute(String section, String attribute) {
    String[] lines = joinLines(section).split(lineSeparator);
    for (int i = 0; i < lines.length; i++) {
      if (lines[i].startsWith(attribute + ": "))
        return lines[i].substring(attribute.length() + 2).trim();
    }
    return null;
  }

}
