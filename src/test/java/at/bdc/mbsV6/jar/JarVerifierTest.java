/*
 * Builds jars on the fly, signs them with the JDK JarSigner and a self-signed certificate, and
 * checks JarVerifier's answers. The public helpers newSigner, writeJar and signJar are also used
 * to make config jars elsewhere. The tampering tests copy a signed jar with one entry changed by
 * rewrite: an entry's content, the manifest, the .SF file or the signature block. Each copy must
 * then fail verification.
 */
package at.bdc.mbsV6.jar;

import static org.junit.jupiter.api.Assertions.*;

import iaik.x509.X509Certificate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Date;
import java.util.Enumeration;
import java.util.function.UnaryOperator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import jdk.security.jarsigner.JarSigner;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class JarVerifierTest {

    @TempDir
    Path dir;

    /** A self-signed certificate and its key pair, made for the test. */
    public static Object[] newSigner(String name) throws Exception {
        // Returns the key pair at index 0 and the JDK certificate at index 1; callers cast by
        // position.
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        KeyPair pair = gen.generateKeyPair();
        // Subject and issuer are the same name, so the certificate is self-signed. It is valid
        // from a minute ago until a day ahead, so small clock differences do not fail it.
        X500Name subject = new X500Name("CN=" + name);
        java.security.cert.X509Certificate cert = new JcaX509CertificateConverter().getCertificate(
                new JcaX509v3CertificateBuilder(subject, BigInteger.ONE, new Date(System.currentTimeMillis() - 60000),
                        new Date(System.currentTimeMillis() + 86400000L), subject, pair.getPublic())
                        .build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
        return new Object[] { pair, cert };
    }

    /** Writes a jar with the given entries (name, text, name, text ...). */
    public static File writeJar(File file, String... entries) throws Exception {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            // The manifest holds only its main header; signing adds the per-entry digests.
            out.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
            out.write("Manifest-Version: 1.0\r\n\r\n".getBytes(StandardCharsets.UTF_8));
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    /** Signs the jar with the signer made by newSigner, as jarsigner does. */
    public static File signJar(File unsigned, File signed, Object[] signer) throws Exception {
        KeyPair pair = (KeyPair) signer[0];
        // The certificate path holds only the one self-signed certificate. The signer name TESTKEY
        // gives the META-INF/TESTKEY.SF and TESTKEY.RSA entries that the tampering tests rewrite.
        JarSigner jarSigner = new JarSigner.Builder(pair.getPrivate(),
                java.security.cert.CertificateFactory.getInstance("X.509")
                        .generateCertPath(java.util.List.of((java.security.cert.X509Certificate) signer[1])))
                .signerName("TESTKEY").build();
        try (ZipFile zip = new ZipFile(unsigned); OutputStream out = new FileOutputStream(signed)) {
            // JarSigner writes a signed copy to the output stream and leaves the input jar as it
            // was.
            jarSigner.sign(zip, out);
        }
        return signed;
    }

    static X509Certificate iaik(Object[] signer) throws Exception {
        // Re-encodes the certificate as the iaik X509Certificate type that JarVerifier accepts and
        // returns.
        return new X509Certificate(((java.security.cert.X509Certificate) signer[1]).getEncoded());
    }

    @Test
    void verifiesJarSignedWithTrustedKey() throws Exception {
        Object[] signer = newSigner("config signer");
        File jar = signJar(writeJar(dir.resolve("u.jar").toFile(), "a/propertiesMAC.txt", "Position=//a", "b.txt", "b"),
                dir.resolve("s.jar").toFile(), signer);

        JarVerifier verifier = new JarVerifier(jar, false);
        assertTrue(verifier.isSignedJar());
        assertTrue(verifier.verify());
        assertArrayEquals(iaik(signer).getEncoded(), verifier.getSignerCertificate().getEncoded());
        // With trusted certificates given, verify succeeds only when the jar's signer is among
        // them; another self-signed key gives false.
        assertTrue(new JarVerifier(jar, false).verify(new X509Certificate[] { iaik(signer) }));
        assertFalse(new JarVerifier(jar, false).verify(new X509Certificate[] { iaik(newSigner("other")) }));
    }

    /** Copies the jar, changing the text of one entry. */
    File rewrite(File jar, String name, UnaryOperator<String> change) throws Exception {
        // The fixed file name means each call overwrites the copy made by the previous call.
        File changed = dir.resolve("changed.jar").toFile();
        try (ZipFile zip = new ZipFile(jar); ZipOutputStream out = new ZipOutputStream(new FileOutputStream(changed))) {
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
                ZipEntry entry = e.nextElement();
                // A fresh ZipEntry carrying only the name lets the new content differ in length
                // from the original.
                out.putNextEntry(new ZipEntry(entry.getName()));
                try (InputStream in = zip.getInputStream(entry)) {
                    // ISO-8859-1 maps each byte to one char and back, so unchanged entries,
                    // including the binary signature block, are copied byte for byte.
                    String text = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
                    out.write((entry.getName().equals(name) ? change.apply(text) : text).getBytes(StandardCharsets.ISO_8859_1));
                }
            }
        }
        return changed;
    }

    @Test
    void refusesChangedEntryAndUnsignedJar() throws Exception {
        File signed = signJar(writeJar(dir.resolve("u.jar").toFile(), "a.txt", "original", "b.txt", "b"),
                dir.resolve("s.jar").toFile(), newSigner("config signer"));
        // The new content no longer matches its digest in the manifest.
        File changed = rewrite(signed, "a.txt", text -> "changed!");
        // The signature files are still present, so the jar still counts as signed even though it
        // no longer verifies.
        assertTrue(new JarVerifier(changed, false).isSignedJar());
        assertFalse(new JarVerifier(changed, false).verify());

        // a file added after signing has no manifest section: it is not signed
        File added = dir.resolve("added.jar").toFile();
        try (ZipFile zip = new ZipFile(signed); ZipOutputStream out = new ZipOutputStream(new FileOutputStream(added))) {
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
                ZipEntry entry = e.nextElement();
                out.putNextEntry(new ZipEntry(entry.getName()));
                out.write(zip.getInputStream(entry).readAllBytes());
            }
            out.putNextEntry(new ZipEntry("x/propertiesMAC.txt"));
            out.write("Position=//x".getBytes(StandardCharsets.UTF_8));
        }
        assertFalse(new JarVerifier(added, false).verify());

        File unsigned = writeJar(dir.resolve("plain.jar").toFile(), "a.txt", "a");
        JarVerifier verifier = new JarVerifier(unsigned, false);
        assertFalse(verifier.isSignedJar());
        // For an unsigned jar, verify throws JarLookupException rather than returning false.
        assertThrows(JarLookupException.class, verifier::verify);
    }

    @Test
    void readsEntryOfUnknownSize() {
        byte[] text = "Position=//a".getBytes(StandardCharsets.UTF_8);
        // A size of -1 stands for unknown, and getBytes still returns the whole stream.
        assertArrayEquals(text, new ArchiveEntry("a.txt", -1, new java.io.ByteArrayInputStream(text)).getBytes());
    }

    @Test
    void refusesChangedManifestOrSignatureFile() throws Exception {
        Object[] signer = newSigner("config signer");
        File signed = signJar(writeJar(dir.resolve("u.jar").toFile(), "a.txt", "a"), dir.resolve("s.jar").toFile(), signer);
        // a further manifest section: the .SF digest of the whole manifest no longer fits
        assertFalse(new JarVerifier(rewrite(signed, "META-INF/MANIFEST.MF", text -> text + "Name: x\r\nX: y\r\n\r\n"), false).verify());
        // a further .SF header line: the digests still fit, the PKCS#7 signature over the .SF does not
        assertFalse(new JarVerifier(rewrite(signed, "META-INF/TESTKEY.SF", text -> "X-Added: 1\r\n" + text), false).verify());
        // a signature block of the same signer over other, embedded content does not sign the .SF
        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        generator.addSignerInfoGenerator(new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA",
                ((KeyPair) signer[0]).getPrivate(), (java.security.cert.X509Certificate) signer[1]));
        generator.addCertificate(new JcaX509CertificateHolder((java.security.cert.X509Certificate) signer[1]));
        // The true flag embeds the content "other" in the block, so the block signs that text and
        // not the .SF file.
        byte[] block = generator.generate(new CMSProcessableByteArray("other".getBytes(StandardCharsets.UTF_8)), true).getEncoded();
        // The trusted certificate is passed, so the failure cannot come from an unknown signer.
        assertFalse(new JarVerifier(rewrite(signed, "META-INF/TESTKEY.RSA", text -> new String(block, StandardCharsets.ISO_8859_1)),
                false).verify(new X509Certificate[] { iaik(signer) }));
    }
}
