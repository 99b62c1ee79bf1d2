package at.bdc.mbsV6.jar;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

// Represents a signature file. Contains the digest values of the
// manifest file.
final class SignatureFile extends SignatureFileBase {

  // The hashtable used to store all the entry-names/entry-digest pairs contained
  // in the signature file header.
  private Hashtable<String, String> entryDigests;


  // Creates an new instance of the SignatureFile class with the specified name.
  public SignatureFile(String name, long signatureFileSize,
                       InputStream signatureFileStream) {
    super(signatureFileSize, signatureFileStream);
    entryDigests  = new Hashtable<String, String>();
    this.name     = name;
    parseEntries();
  }




// Parses the header and stores every "<algorithm>-Digest-Manifest" entry,
// keyed by "<algorithm>-Digest". See the JAR File Specification. A
// "Signature File Header" looks as follows:
//
// Signature-Version: 1.0
// Created-By: Sun signing tools, version jdk1.1, library 1.1A-20000110
// SHA1-Digest-Manifest: ji0EDdOnkdW9+PwjXqTbv1jPDNU=
// Digest-Algorithms: SHA1
// SHA1-Digest: F7+o7DLVlMVjzkpm75iYlLm2W3g=
  private void parseEntries() {   
    // a signature file without entry sections is all header
    int end = content.indexOf(lineSeparator + ManifestConstants.nameAttribute);
    String summary = end == -1 ? content : content.substring(0, end);
    
    
    int offset;
    // join continuation lines
    while ((offset = summary.indexOf(lineSeparator + " ")) != -1) {
        summary = summary.substring(0, offset) + summary.substring(offset + lineSeparator.length() + 1, summary.length());
    }
    Vector lstTemp = new Vector();
    int fromIndex = 0;

    while((offset = summary.indexOf(lineSeparator, fromIndex)) != -1) {
        lstTemp.addElement(summary.substring(fromIndex, offset));
        fromIndex = offset + lineSeparator.length();
    }
    
    
    // getting digest entries from summary list
    for (int i = 0; i < lstTemp.size(); i++) {
        // LOOKING FOR {ALGORITM}-Manifest
        String row = (String) lstTemp.elementAt(i);
        int pos = row.indexOf("-Manifest: ");
        if(pos != -1){

            String name = row.substring(0,pos);
            String value = row.substring(pos+11);
            entryDigests.put(name, value);
        }
    }
  }




  // Returns the digest value of a given signature file (or manifest) entry as
  // a String in BASE64-encoded Form.
  public String getEntryDigest(String name) {
    return entryDigests.get(name);
  }




  // Returns the names of all the header digest entries.
  public Vector getEntryNames() {
    Enumeration keys = entryDigests.keys();
    Vector entryNames = new Vector();
    while (keys.hasMoreElements())
      entryNames.addElement(keys.nextElement());
    return entryNames;
  }




  // Returns the aliasname of the signature key.
  public String getAliasName() {
    if (name.indexOf(".") == -1) return null;
    return name.substring(name.lastIndexOf("/") + 1, name.lastIndexOf("."));
  }


}
