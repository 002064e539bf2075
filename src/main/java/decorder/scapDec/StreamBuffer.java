package decorder.scapDec;

/**
 * Reads a codec's data from the record file.
 */
final class StreamBuffer {
	ReadRSFX reader;
	byte[] header = new byte[16];
	byte[] window = new byte[1 << 17];
	boolean eof;
	private byte[] one = new byte[1];

	void readBytes(byte[] dest, int offset, int length) {
		this.eof = !this.reader.readBytes(dest, offset, length);
	}

	byte readByte() {
		this.readBytes(this.one, 0, 1);
		return this.one[0];
	}

	int readUnsignedByte() {
		return this.readByte() & 0xFF;
	}

	void readShortInto(byte[] dest) {
		this.readBytes(dest, 0, 2);
	}

	void fetch(byte[] dest, int offset, int length) {
		this.readBytes(dest, offset, length);
	}
}
