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
			content = new byte[(int) size];

			try {
				while (bytes != size)
					bytes = bytes
							+ stream.read(content, bytes, (int) size - bytes);
			} catch (Exception e) {
				return null;
			}

			if (bytes != size)
				return null;
		}
		return content;
	}
}
