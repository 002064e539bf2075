package decorder.scapDec;

import decorder.format.Coordinate;
import decorder.format.Descriptor;
import decorder.format.SectorRecord;
import decorder.format.Settings;
import decorder.format.Timing;
import decorder.model.Color2;
import decorder.model.Superblock;
import decorder.model.Tile;
import util.bytes.TripleBuffer;

/**
 * Base of the codecs: reads the stream's records from the record file.
 */
public class Decoder {
	protected int bufferLength;
	protected byte[] buffer;
	protected int bufferPos;
	protected int encodeType;
	protected Surface canvas;
	public ReadRSFX reader;
	protected StreamBuffer streamBuffer;

	private int bitDepth;
	private int state;
	private int frameMode;
	private int primaryOption;
	private int secondaryOption;

	private static int primary;
	private static int secondary;

	public Decoder() {
	}

	/* 'Z' streams are decoded by ZipDec, all others by ScapDecoder */
	static Decoder selectDecoder(Superblock sb) {
		if (sb.encodeType == 'Z') {
			return new ZipDec();
		}
		return new ScapDecoder();
	}

	static void configure(int primaryOption, int secondaryOption) {
		primary = primaryOption;
		secondary = secondaryOption;
	}

	public boolean supportsBitDepth(int depth) {
		return true;
	}

	boolean checkHeader(Superblock superblock) {
		return this.supportsBitDepth(superblock.bitDepth);
	}

	/* Reads the stream's options record */
	public boolean checkHeader(SectorRecord record) {
		byte[] data = new byte[record.size()];
		boolean read = this.readBytes(data, 0, data.length);
		record.read(data, 0);
		return read;
	}

	public void decodeFrames(Coordinate coord) {
	}

	/* Decodes as many tiles as the record counts */
	void decodeTiles(Descriptor event) {
		Coordinate coord = new Coordinate();
		coord.count = event.count;
		this.decodeFrames(coord);
	}

	public boolean readBytes(byte[] dest, int offset, int length) {
		return this.reader.readBytes(dest, offset, length);
	}

	void read(byte[] dest, int offset, int length) {
		this.readBytes(dest, offset, length);
	}

	public void setReader(ReadRSFX reader) {
		this.reader = reader;
	}

	void attachBuffer(byte[] window, StreamBuffer stream) {
		this.streamBuffer = stream;
		stream.reader = this.reader;
	}

	void bindState(DecoderState state) {
		this.canvas = state.panel.canvas;
	}

	/* Reads the message's remaining bytes after the given ones and loads the settings */
	void readSettings(Settings settings, int length, byte[] data, int offset, int have) {
		this.readBytes(data, offset + have, length);
		settings.read(data, offset);
	}

	void readTileInfo(Tile tile) {
		this.streamBuffer.readBytes(this.streamBuffer.header, 0, tile.size());
		tile.read(this.streamBuffer.header, 0);
	}

	void readTiming(Timing timing) {
		byte[] data = new byte[timing.size()];
		this.readBytes(data, 0, data.length);
		timing.read(data, 0);
	}

	void readColor(Color2 color) {
		byte[] data = new byte[4];
		this.readBytes(data, 0, data.length);
		color.read(data, 0);
	}

	/* Decoder state (12 bytes): bit depth, encode type, frame mode */
	byte[] saveState() {
		byte[] data = new byte[12];
		System.arraycopy(TripleBuffer.intToBytesLE(this.bitDepth), 0, data, 0, 4);
		System.arraycopy(TripleBuffer.intToBytesLE(this.encodeType), 0, data, 4, 4);
		System.arraycopy(TripleBuffer.intToBytesLE(this.frameMode), 0, data, 8, 4);
		return data;
	}

	/* Restores what saveState wrote; returns the bytes used */
	int loadState(byte[] data) {
		this.setBitDepth(TripleBuffer.readIntLE(data, 0));
		this.encodeType = TripleBuffer.readIntLE(data, 4);
		this.frameMode = TripleBuffer.readIntLE(data, 8);
		return 12;
	}

	int getBitDepth() {
		return this.bitDepth;
	}

	void setBitDepth(int depth) {
		this.bitDepth = depth;
		this.supportsBitDepth(depth);
	}

	int getState() {
		return this.state;
	}

	void setState(int state) {
		this.state = state;
	}

	/* 1 while playing: decoded tiles are shown at once */
	int getFrameRateFlag() {
		return this.state;
	}

	int getEncodeType() {
		return this.encodeType;
	}

	void setEncodeType(int encodeType) {
		this.encodeType = encodeType;
	}

	void setFrameMode(int frameMode) {
		this.frameMode = frameMode;
	}

	void setPrimaryOption(int option) {
		this.primaryOption = option;
	}

	void setSecondaryOption(int option) {
		this.secondaryOption = option;
	}
}
