/*
 * Opens a jar as a ZipFile and answers lookups for its manifest, signature files, signature blocks
 * and other entries by name, mostly under META-INF. The manifest is read once in the constructor;
 * the other lookups query or scan the zip on each call. Each returned entry wraps its own input
 * stream from the zip, so its bytes should be read before close, since ZipFile.close also closes
 * the streams it opened.
 */
package at.bdc.mbsV6.jar;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

final class JarArchive {

	private ZipFile zip;

	private String fileName;

	private SignatureFileBase manifest;

	public JarArchive(File archivedName) throws ZipException, IOException,
			SecurityException {
		zip = new ZipFile(archivedName);
		fileName = zip.getName();

		readManifest();
	}

	private void readManifest() throws IOException {
		ZipEntry e = zip.getEntry("META-INF/MANIFEST.MF");

		if (e != null) {
			// The entry's size is -1 when the zip does not record it.
			manifest = new SignatureFileBase(e.getSize(), zip.getInputStream(e));
		}
	}

	public SignatureFileBase getManifest() {
		return this.manifest;
	}

	public boolean hasEntry(String entry) {
		return zip.getEntry(entry) != null;
	}

	public SignatureFile getSignatureFile(String name) {
		ZipEntry e = zip.getEntry("META-INF/" + name + ".SF");

		try {
			if (e == null) {
				return null;
			}

			return new SignatureFile(e.getName(), e.getSize(), zip
					.getInputStream(e));
		} catch (IOException ioe) {
		}
		return null;
	}

	/**
	 * Uppercases the name and returns the first META-INF entry whose name starts with it and ends,
	 * ignoring case, in name.DSA or name.RSA; "cert" matches META-INF/CERT.RSA. The prefix test is
	 * case-sensitive, so a lowercase file name is not found.
	 */
	public ArchiveEntry getSignatureBlock(String name) {
		Enumeration elements = zip.entries();
		ZipEntry element = null;
		name = name.toUpperCase();

		while (elements.hasMoreElements()) {
			element = (ZipEntry) elements.nextElement();

			try {
				if (element.getName().startsWith("META-INF/" + name)) {
					if (element.getName().toUpperCase()
							.endsWith(name + ".DSA")
							|| element.getName().toUpperCase().endsWith(
									name + ".RSA")) {
						return new ArchiveEntry(element.getName(), element
								.getSize(), zip.getInputStream(element));
					}
				}
			} catch (IOException ioe) {
			}
		}
		return null;
	}

	/**
	 * Collects every entry whose name starts with META-INF/ plus name, except those ending in .sf;
	 * each opens a stream at once, and entries whose stream fails are skipped.
	 */
	public Vector<ArchiveEntry> getMetaInfEntries(String name) {
		Vector<ArchiveEntry> s = new Vector<ArchiveEntry>();
		ZipEntry e = null;
		Enumeration elements = zip.entries();

		while (elements.hasMoreElements()) {
			e = (ZipEntry) elements.nextElement();

			try {
				if ((e.getName().startsWith("META-INF/" + name))
						&& !(e.getName().toLowerCase().endsWith(".sf"))) {
					s.addElement(new ArchiveEntry(e.getName(), e.getSize(), zip
							.getInputStream(e)));
				}
			} catch (IOException ioe) {
			}
		}
		return s;
	}

	public ArchiveEntry getEntry(String name) {
		ZipEntry e = null;

		try {
			e = zip.getEntry(name);
		} catch (Exception pex) {
			System.out.println("Eintrag nicht gefunden: " + name + " --> "
					+ pex.getMessage());
		}

		// not in the archive: try to read the name as a URL instead
		if (e == null) {
			URL url = null;

			try {
				url = new URL(name);
			} catch (MalformedURLException nue) {
				return null;
			} catch (Exception nue) {
				return null;
			}

			try {
				URLConnection connection = url.openConnection();
				// A URL entry takes its size from the content length, which is -1 when unknown, so
				// getBytes then reads the stream to its end.
				return new ArchiveEntry(url.getFile(), connection
						.getContentLength(), connection.getInputStream());
			} catch (Exception ioe) {
				return null;
			}
		}

		try {
			if (e == null) {
				return null;
			}

			return new ArchiveEntry(e.getName(), e.getSize(), zip
					.getInputStream(e));
		} catch (IOException ioe) {
		}
		return null;
	}

	public String getName() {
		return this.fileName;
	}

	public Enumeration entries() {
		return zip.entries();
	}

	/**
	 * Lists base names of .sf files directly in META-INF, so META-INF/CERT.SF gives CERT; files in
	 * subfolders are skipped because the text before the last slash must equal META-INF.
	 */
	public Vector<String> getSignatureFileNames() {
		Vector<String> names = new Vector<String>();
		Enumeration elements = zip.entries();
		ZipEntry element = null;

		String cache = null;
		int lastSlash = -1;

		while (elements.hasMoreElements()) {
			element = (ZipEntry) elements.nextElement();
			cache = element.getName().replace('\\', '/');
			lastSlash = element.getName().lastIndexOf("/");
			if (lastSlash != -1)
				if (cache.substring(0, lastSlash).equals("META-INF"))
					if (cache.toLowerCase().endsWith(".sf"))
						names.addElement(cache.substring(lastSlash + 1, cache
								.length() - 3));
		}
		return names;
	}

	public boolean close() {
		try {
			zip.close();
			return true;
		} catch (IOException ex) {
			return false;
		}
	}
}
