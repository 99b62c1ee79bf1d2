/*
 * Checks a signed JAR archive in stages. verify first confirms that the archive has a manifest and
 * at least one DSA or RSA signature block. It then recomputes every manifest digest against the
 * archived files and parses each signature block as PKCS#7. For each alias it checks the signature
 * file digests against the manifest, verifies the signature, and, when certificates are given,
 * matches the signer by SHA fingerprint. Digest mismatches and failed signatures yield false,
 * while missing or unreadable structures throw. Parsed blocks, cached digests and the last signer
 * certificate stay in fields between these steps.
 */
package at.bdc.mbsV6.jar;

import iaik.asn1.structures.AlgorithmID;
import iaik.ixsil.util.Utils;
import iaik.pkcs.pkcs7.ContentInfo;
import iaik.pkcs.pkcs7.SignedData;
import iaik.x509.X509Certificate;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;

public final class JarVerifier {

    /**
     * Opened in the constructor; every lookup of entries, signature files and signature blocks
     * goes through this archive.
     */
    private JarArchive jarFile;
    /**
     * Read once in the constructor; its section names, digest values and raw bytes drive both the
     * manifest check and the signature file check.
     */
    private SignatureFileBase manifest;
    /**
     * Assigned by verifySignature from the verified signer; when an archive has several aliases it
     * ends up holding the certificate of the last one checked.
     */
    private X509Certificate signerCertificate;
    private X509Certificate[] signerCertificates;
    /**
     * Keyed by bare algorithm name such as SHA1, one instance per algorithm; see getDigest.
     */
    private Hashtable<String, MessageDigest> digestCache = new Hashtable<String, MessageDigest>();
    /**
     * Filled by initAliases with the parsed PKCS#7 block of each alias and read back by
     * verifySignature, so initAliases must run before any signature is verified.
     */
    private Hashtable<String, ContentInfo> contentInfos = new Hashtable<String, ContentInfo>();
    /**
     * Gates most progress and failure messages printed to standard output; return values and
     * exceptions are the same either way.
     */
    private boolean debug = false;

    /**
     * Opens the archive and reads its manifest eagerly, so problems opening the file surface here
     * rather than later in verify.
     */
    public JarVerifier(File file, boolean debug) throws ZipException, IOException, SecurityException {
        this.debug = debug;
        this.signerCertificate = null;
        signerCertificates = null;
        this.jarFile = new JarArchive(file);
        manifest = jarFile.getManifest();
    }

    private void closeJarFile() {
        jarFile.close();
    }

    /**
     * Parses the signature block of every alias and caches it in contentInfos. The first alias
     * with a missing or unparsable block aborts with JarVerifyException, so any list that is
     * returned holds every input alias in input order.
     */
    private Vector initAliases(Vector aliases) throws JarVerifyException {
        if(debug) System.out.println("initAliases: start");
        
        Vector lstVerifyedAliases = new Vector();

        for (int i = 0; i < aliases.size(); i++) {
            if(debug) System.out.println("initAliases: aliases durchlaufen");
            signerCertificates = null;

            String alias = (String) aliases.elementAt(i);
            // A block is looked up per alias; an alias whose signature file has no companion block
            // is treated as a broken archive, not skipped.
            ArchiveEntry blockFile = jarFile.getSignatureBlock(alias);
            
            if(debug) System.out.println("initAliases: SignatureBlockFile vorhanden");
            
            if (blockFile == null) {
                if(debug) System.out.println("SignatureBlockFile für alias:" + alias + " ist leer");
                throw new JarVerifyException("Fehler beim Auslesen der Signatureinträge");
            }
            
            if(debug) System.out.println("initAliases: SignatureBlockFile vorhanden und nicht leer");

            ContentInfo ci;
            
            try {
            	// The bytes must decode as a PKCS#7 ContentInfo whose content is SignedData; a
            	// different content type fails the cast and is reported like a decoding error.
            	ci = new ContentInfo(new ByteArrayInputStream(blockFile.getBytes()));                                

            	SignedData signedData = (SignedData)ci.getContent();
                if(debug) System.out.println("initAliases: PKCS7 Objekt ausgelesen");
           } catch (Exception e) {
            	if(debug) System.out.println("Ungültiges SignatureBlockFile");
            	throw new JarVerifyException("Signaturinformation konnte nicht ausgelesen werden.");
            }
            
            // Only the ContentInfo is kept; verifySignature extracts the SignedData again from it.
            contentInfos.put(alias, ci);
            lstVerifyedAliases.addElement(alias);
        }       
        

        if(debug) System.out.println("initAliases: ende");
        
        return lstVerifyedAliases;
    }

    public X509Certificate[] getSignerCertificates() {
        return signerCertificates;
    }

    public X509Certificate getSignerCertificate() {
        return signerCertificate;
    }

    /**
     * Verifies without restricting signers: any certificate that makes the signature verify is
     * accepted.
     */
    public boolean verify() throws JarVerifyException, JarLookupException,
            JarFormatException {
        return verify((X509Certificate[]) null);
    }

    /**
     * certs, when not null, lists the accepted signers by certificate; a signer whose SHA
     * fingerprint matches none of them is not accepted.
     */
    public boolean verify(X509Certificate[] certs) throws JarVerifyException,
            JarLookupException, JarFormatException {

        boolean signOK = true;
        boolean signFileOK = true;

        if(debug) System.out.println("verify: Suche nach Signaturen");
        if (!isSignedJar()) {
            if(debug) System.out.println("JAR-File ist nicht signiert");
            throw new JarLookupException("Archiv ist nicht signiert.");
        } else {
            if(debug) System.out.println("verify: Es handelt sich um ein signiertes Jarfile");
        }

        if (debug) System.out.println("Manifest Einträge verifizieren ...");
        // Manifest digests are checked before any signature block is parsed, so a changed or
        // unlisted file ends verification with false at this point.
        signFileOK = verifyManifestDigest();
        if (!signFileOK) {
            if (debug) System.out.println("Fehler bei der Überprüfung der Manifest-Hashwerte");
            return false;
        } else {
            if(debug) System.out.println("verify: Manifest Einträge korrekt");
        }


        //Behandlung aller Signaturen
        Vector verifyedAliases = initAliases(jarFile.getSignatureFileNames());
        if (verifyedAliases.size() < 1) {
            System.out.println("Es wurde kein Signatureintrag gefunden.");
            throw new JarLookupException("Keine Signatur vorhanden");
        }

        String alias = null;

        // Every alias must pass both checks; the first failure returns false, so true means all
        // signatures in the archive were verified.
        for (int i = 0; i < verifyedAliases.size(); i++) {

            alias = (String) verifyedAliases.elementAt(i);
            if (alias != null && alias != "") {
                if (debug) System.out.println("verify: Prüfung der Signatur Datei für alias:" + alias);
                // The signature file binds the signature to the manifest, so its digests must
                // match the manifest before the signature over it is worth checking.
                signFileOK = verifySFDigest(alias);
                // prüft alle Hashwerte im Signatur-Verzeichnis
                // auf gleichheit mit dem Manifest-Verzeichnis
                if (!signFileOK) {
                    if(debug) System.out.println("Signaturprüfung von Signatur Datei fehlgeschlagen");
                    return false;
                } else {
                    if(debug) System.out.println("verify: Signatur Datei erfolgreich verifiziert");

                    if(debug) System.out.println("Signatur Prüfung für alias:" + alias);
                    signOK = verifySignature(alias, certs);
                    // prüft die Signatur und optional das Zertifikat
                    // gegen die übergebenen Zertifikate
                    if (!signOK) {
                        if(debug) System.out.println("Signaturprüfung fehlgeschlagen");
                        return false;
                    }

                }
            } else {
                if(debug) System.out.println("Alias error");
                throw new JarLookupException("Alias error");
            }

        }
        if(debug) System.out.println("verify: ende");
        return true;
    }

    private boolean verifySignature(String alias, X509Certificate[] certs)
            throws JarFormatException, JarLookupException, JarVerifyException {

        if(debug) System.out.println("verifySignature: start");
        
        boolean verified = false;
        // The signature file, its block and the signed bytes are each required; a missing one
        // throws instead of returning false.
        SignatureFile sf = jarFile.getSignatureFile(alias);
        if (sf == null) {
            if(debug) System.out.println("Signatur Datei nicht gefunden");
            throw new JarLookupException("Keine Signaturfiles vorhanden.");
        }

        ArchiveEntry blockFile = jarFile.getSignatureBlock(alias);
        if (blockFile == null) {
            if(debug) System.out.println("SignatureBlockFile nicht gefunden");
            throw new JarLookupException("Signaturblock konnte nicht ausgelesen werden.");
        }

        byte[] data = sf.getBytes();
        if (data == null) {
            if(debug) System.out.println("Signierte Daten nicht gefunden");
            throw new JarLookupException("Signaturdaten sind leer.");
        }

        String name = blockFile.getName();
        // Only blocks named .DSA or .RSA are checked; for any other block name the method returns
        // false without verifying anything.
        if (name.endsWith(".DSA") || name.endsWith(".RSA")) {
            try {
                ContentInfo ci = contentInfos.get(alias);
                SignedData cms = (SignedData)ci.getContent();
                // Detached signature: the SignedData carries no content, so it is rebuilt with the
                // signature file bytes as content and the original digest algorithms, and the
                // signer infos are decoded again from the cached ContentInfo.
                if(cms.getContent() == null) {
                	AlgorithmID[] algorithms = cms.getDigestAlgorithms(); 
                	
                	cms = new SignedData(data, algorithms);
                	cms.decode(ci.getContentInputStream());
                } else if (!bytesEqual(cms.getContent(), data)) {
                	// embedded content is signed only when it is the signature file itself
                	if(debug) System.out.println("Signierte Daten passen nicht zur Signatur Datei");
                	return false;
                }
                // Verifies the signer info at index 0 and returns its certificate; further signers
                // in the same block are not examined.
                signerCertificate = cms.verify(0);
                
                // Prüfung ob angemledete Zertifikate und verifyete zertifikate übereinstimmen
                boolean lblnCertFound = false;
                
                // Certificates are compared by SHA fingerprint, so equal certificates held in
                // different objects still match; a null certs array accepts any signer.
                if (certs != null) {
                	for(int i = 0; i < certs.length; i ++) {
                		if (bytesEqual(signerCertificate.getFingerprintSHA(), certs[i].getFingerprintSHA())) {
                			lblnCertFound = true;
                			break;
                		}
                	}
                } else {
                	lblnCertFound = true;
                }
                
                if(lblnCertFound) {
                	verified = true;
                } else {
                    if (debug) System.out.println("Zertikate stimmen nicht überein");
                    throw new JarFormatException("Zertikate stimmen nicht überein.");
                }
                
            } catch (NoSuchAlgorithmException e) {
                // An unknown algorithm and a read error throw JarVerifyException, while an invalid
                // signature only returns false.
                if(debug) System.out.println("Fehler bei der Signaturprüfung (NoSuchAlgorithmException):" + e.getMessage());
                throw new JarVerifyException("Der Signaturalgorithmus ist unbekannt." );
            } catch (SignatureException se) {
                if(debug) System.out.println("Fehler bei der Signaturprüfung (SignatureException):" + se.getMessage());
                return false;
            } catch (IOException ioe) {
                if(debug) System.out.println("Fehler bei der Signaturprüfung (IOException):" + ioe.getMessage());
                throw new JarVerifyException("Fehler beim lesen der Daten.");
            } catch (Exception ie) {
                    ie.printStackTrace();
            }
        }
        if(debug) System.out.println("verifySignature: ende");
        return verified;
    }

    /**
     * True when the manifest exists and at least one signature file name has a block; for example
     * the name cert is looked up as META-INF/CERT.DSA and META-INF/CERT.RSA.
     */
    public boolean isSignedJar() {
        if(debug) System.out.println("isSignedJar: start");
        
        if (jarFile == null) {
            if(debug) System.out.println("Jarfile ist null.");
            return false;
        }
        
        Vector lstAliases = jarFile.getSignatureFileNames();
        String[] keyAlgorithms = {".DSA", ".RSA"};
        boolean blnResult = false;
        
        // Bei keinem Alias = keine Signatur gefunden
        if (lstAliases.size() < 1) {
            if(debug) System.out.println("Kein Signaturalias gefunden (DSA o. RSA).");
            return false;
        }
        
        // Prüfen ob META-INF/MANIFEST.MF existiert
        if (!jarFile.hasEntry(ManifestConstants.manifestPath)) {
            if(debug) System.out.println(ManifestConstants.manifestPath + " exisitert nicht.");
            return false;

        }
        
        for (int i = 0; i < lstAliases.size(); i++) {
            String stCheckFile1 = ManifestConstants.metaInfDirectory + "/" + lstAliases.elementAt(i);
                                                
            // The lookup uses the upper-case path, so a block stored under a lower-case name is
            // not found.
            stCheckFile1 = stCheckFile1.toUpperCase();
            // The break ends only the algorithm loop for this name; the outer loop goes on, so one
            // name with a block is enough for true.
            for (int j = 0; j < keyAlgorithms.length; j++ ) {
                if (jarFile.hasEntry(stCheckFile1 + keyAlgorithms[j])) {
                    blnResult = true;
                    break;
                }
            }
        }
        
        if(debug) System.out.println("isSignedJar: ende");
        
        return blnResult;      
    }

    /**
     * Checks the signature file against the manifest in two passes: header digests cover the whole
     * manifest, section digests cover single manifest sections. Returns false on the first
     * mismatch and throws JarVerifyException when hashing fails.
     */
    private boolean verifySFDigest(String alias) throws JarVerifyException {

        if(debug) System.out.println("verifySFDigest: start");
        String name;
        String digValue;
        String algorithm;
        byte[] digBuffer = null;
        MessageDigest mdSf = null;

        SignatureFile sf = jarFile.getSignatureFile(alias);
        if (sf == null) {
            throw new JarVerifyException("Kein Signaturfile vorhanden.");
        }

        Vector lstSigEntries = sf.getEntryNames();
        for (int i = 0; i < lstSigEntries.size(); i++) {
            name = (String) lstSigEntries.elementAt(i);
            digValue = sf.getEntryDigest(name);
            // Header keys look like SHA1-Digest, because SignatureFile cuts off the -Manifest
            // part, and getDigest then strips -Digest to get SHA1.
            algorithm = name;
            mdSf = getDigest(algorithm);

            try {
                digBuffer = manifest.getBytes();
                if(digBuffer == null)
                {
                    throw new JarVerifyException("Das Manifest File enthälte keinen Eintrag.");
                }

                mdSf.update(digBuffer, 0, digBuffer.length);
                byte[] digest = mdSf.digest();

                String encoding = "ASCII";
                // The Base64 text is trimmed so that only the bare digest string is compared with
                // the value read from the file.
                String readDigest = new String(Utils.base64Encode(digest),encoding).trim();

                if (!digValue.equals(readDigest)) {
                    if(debug) System.out.println("Hashwert-Prüfung von Manifest Datei fehlgeschlagen");
                    return false;
                }

            } catch (Exception ex) {
                if(debug) System.out.println("Fehler bei der Hashwert-Prüfung der Manifest Datei:" + ex.getMessage());
                throw new JarVerifyException("Fehler bei der Hashwert-Prüfung der Manifest Datei.");
            }
        }

        // Each named section of the signature file holds digests of the matching manifest section
        // rather than of the archived file, so only manifest bytes are hashed here.
        Vector lstSections = sf.getSectionNames();
        for (int i = 0; i < lstSections.size(); i++) {
            name = (String) lstSections.elementAt(i);
            Vector lstSectionDigEntries = sf.getDigestAlgorithms(name);

            for (int x = 0; x < lstSectionDigEntries.size(); x++) {
                algorithm = (String) lstSectionDigEntries.elementAt(x);
                digValue = sf.getDigestValue(name, algorithm);
                digBuffer = manifest.getSectionBytes(name);
                mdSf = getDigest(algorithm);

                try {

                    mdSf.update(digBuffer, 0, digBuffer.length);

                    byte[] digest = mdSf.digest();
                    String encoding = "ASCII";
                    String newDigest = new String(Utils.base64Encode(digest),encoding).trim();

                    boolean rv = digValue.equals(newDigest);
                    if (rv == false) {
                        if (debug) System.out.println("Hashwert Prüfung von Datei:" + name + " fehlgeschlagen");
                        return false;
                    }

                } catch (Exception ex) {
                    if (debug) System.out.println("Fehler bei der Hashwert-Prüfung von Datei:" + ex.getMessage());
                    throw new JarVerifyException("Fehler bei der Hashwert-Prüfung von Datei:" + ex.getMessage());
                }
            }
        }
        if(debug) System.out.println("verifySFDigest: ende");
        
        return true;

    }

    /**
     * Recomputes every digest listed in the manifest from the archived file bytes, then requires
     * every file outside the top level of META-INF to be listed in the manifest. Mismatches,
     * unreadable entries and hashing errors all return false.
     */
    private boolean verifyManifestDigest() throws JarVerifyException {

        if(debug) System.out.println("verifyManifestDigest: start");
        
        String name;
        String digValue;
        String algorithm;
        byte[] digBuffer = null;
        MessageDigest mdManifest = null;
        ArchiveEntry jeManifestEntry = null;

        Vector lstVctFileNames = manifest.getSectionNames();
        for (int i = 0; i < lstVctFileNames.size(); i++) {
            name = (String) lstVctFileNames.elementAt(i);
            jeManifestEntry = jarFile.getEntry(name);

            // A manifest section with no matching archive entry is an error only if its name
            // contains a dot; names without a dot are skipped.
            if (jeManifestEntry == null) {
                if (name.indexOf(".") != -1) {
                    throw new JarVerifyException("File '" + name
                            + "' ist nicht in der Biliothek '" + jarFile.getName()
                            + "' enthalten.");
                }
            } else {
                Vector lstAlgorithms = manifest.getDigestAlgorithms(name);
                for (int x = 0; x < lstAlgorithms.size(); x++) {
                    algorithm = (String) lstAlgorithms.elementAt(x);
                    // The stored value is looked up through the entry itself, not through the
                    // section name.
                    digValue = manifest.getDigestValue(jeManifestEntry,
                            algorithm);
                    mdManifest = getDigest(algorithm);

                    try {
                        digBuffer = jeManifestEntry.getBytes();
                        // An entry whose bytes come back null counts as a failed check rather than
                        // an error.
                        if (digBuffer == null) {
                            return false;
                        }

                        mdManifest.update(digBuffer, 0, digBuffer.length);
                        byte[] digest = mdManifest.digest();
                        String encoding = "ASCII";
                        String newDigest = new String(
                                Utils.base64Encode(digest), encoding)
                                .trim();

                        if (!digValue.equals(newDigest)) {
                            if(debug) System.out.println("Hashwert der Datei:" + name + " nicht korrekt");                            
                            return false;
                        }

                    } catch (Exception ex) {
                        if(debug) System.out.println("Fehler bei der Hashwert Prüfung der Datei:" + name);                        
                        // Unlike verifySFDigest, a hashing exception here yields false instead of
                        // JarVerifyException.
                        return false;
                    }
                }
            }
        }
        // the files directly in META-INF are the manifest and the signature files; every other
        // file must be listed in the manifest, else it is not signed
        for (Enumeration entries = jarFile.entries(); entries.hasMoreElements();) {
            ZipEntry entry = (ZipEntry) entries.nextElement();
            name = entry.getName();
            // META-INF/CERT.SF has its last slash at index 8, the length of META-INF, so it is
            // exempt, and so is META-INF/MANIFEST.MF; META-INF/sub/a.txt has its last slash at 12
            // and must be listed.
            boolean signatureFile = name.startsWith(ManifestConstants.metaInfDirectory + "/")
                    && name.lastIndexOf('/') == ManifestConstants.metaInfDirectory.length();
            if (!entry.isDirectory() && !signatureFile && !lstVctFileNames.contains(name)) {
                if(debug) System.out.println("Datei:" + name + " ist nicht im Manifest enthalten");
                return false;
            }
        }
        if(debug) System.out.println("verifyManifestDigest: ende");
        return true;

    }

    // caches one MessageDigest instance per algorithm
    private MessageDigest getDigest(String s) {
        
    	// The name may carry a -Digest suffix: SHA1-Digest and SHA1 both map to the key SHA1, so
    	// the manifest and signature file checks share one instance.
    	int idx = s.indexOf("-Digest");
        if (idx != -1) {
            s = s.substring(0, idx);
        }
        // A cached instance is reset before it is handed out, and callers get the same object, so
        // each digest must be finished before the same algorithm is requested again.
        if (digestCache.containsKey(s)) {
            MessageDigest md = digestCache.get(s);
            md.reset();
            return md;
        }
        try {
            MessageDigest md = MessageDigest.getInstance(s);
            digestCache.put(s, md);
            return md;
        } catch (NoSuchAlgorithmException e) {
            // An algorithm that no installed provider supports yields null rather than an
            // exception.
            return null;
        }
    }
    
    
    

    /**
     * Prüft zwei byte-Arrays auf byte gleichheit
     * @param bytes1 erstes Array
     * @param bytes2 zweites Array
     * @return true, wenn beide Arrays nicht leer und byteweise gleich sind
     */
    public boolean bytesEqual(byte[] bytes1, byte[] bytes2) {
        if (bytes1 == null || bytes2 == null) {
            return false;
        }
        // Empty arrays never match, not even each other: bytesEqual(new byte[0], new byte[0]) is
        // false, so empty embedded content or an empty fingerprint is never accepted.
        if (bytes1.length == 0 || bytes2.length == 0) {
            return false;
        }
        if (bytes1.length != bytes2.length) {
            return false;
        }
        for (int i = 0; i < bytes1.length; i++) {
            if (bytes1[i] != bytes2[i]) {
                return false;
            }
        }
        return true;
    }
}
