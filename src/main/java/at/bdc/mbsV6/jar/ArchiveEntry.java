/*
 * Named archive entry whose bytes are read from its stream on the first getBytes call and then
 * cached; an unknown (negative) size is replaced by the actual length read.
 */
package at.bdc.mbsV6.jar;

import java.io.InputStream;

class ArchiveEntry {

	protected String name;

	private long size;

	private byte content[] = null;

	private InputStream stream;

	public ArchiveEntry(String name, long size, InputStream stream) {
		this.name = name;
		this.size = size;
		this.stream = stream;
	}

	public String getName() {
		return this.name;
	}

	public long getSize() {
		return this.size;
	}

	public byte[] getBytes() {
		int bytes = 0;

		if (content == null) {
			// kept only once it is read completely
			byte[] read;

			try {
				// an unknown size (-1) reads the stream to its end
				read = size < 0 ? stream.readAllBytes() : new byte[(int) size];
				if (size < 0)
					size = bytes = read.length;
				// A single read may return fewer bytes than asked, so reads repeat until the
				// declared size is reached.
				while (bytes != size)
					bytes = bytes
							+ stream.read(read, bytes, (int) size - bytes);
			} catch (Exception e) {
				return null;
			}

			if (bytes != size)
				return null;
			content = read;
		}
		return content;
	}
}
