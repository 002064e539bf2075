/*
 * Configures a decoder from a stream's setup record and forwards each later record to the selected
 * decoder, the shared DecoderState and the bitmap cache. setOption (or openView) must run first:
 * initDecoder builds the DecoderState, the display image, the optional bitmap cache and the codec,
 * and the apply and handle methods then use those fields unchecked. Decoded settings are kept in
 * the global AppState.tableCache through DecoderState.storeEntry. getTableCache and
 * applyTableCache turn that table into bytes and back: a PacketHeader, then one FrameRecord and
 * its payload per entry.
 */
package decorder.scapDec;

import app.support.AppState;
import decorder.bitmap.BitmapBuffer;
import decorder.data.BitmapInfo;
import decorder.data.CacheEntry;
import decorder.model.Color2;
import decorder.data.Extent;
import decorder.data.FrameRecord;
import decorder.data.PacketHeader;
import decorder.data.Ratio;
import decorder.model.Rect;
import decorder.model.RecordBlock;
import decorder.data.SceneData;
import decorder.data.SceneInfo;
import decorder.model.Superblock;

import java.awt.Image;

import javax.swing.JPanel;

/**
 * Sets up the decoder state for a stream and forwards the stream's messages to the selected decoder.
 */
public final class ScapDecoder2 implements PlaybackControl {
	private ScapDecoder frameDecoder;
	private StreamBuffer decoderContext;
	private Decoder codec;
	public DecoderState state;
	private BitmapBuffer cache;
	private RecordBlock streamInfo;
	private long timestamp;
	private int width = 0;
	private int height = 0;
	private ReadRSFX rsfx;
	private int depth;

	public ScapDecoder2() {
		this.streamInfo = new RecordBlock();
	}

	/**
	 * Copies the bitmap header field by field into a new SceneInfo, or returns an empty SceneInfo
	 * before any setup.
	 */
	public final SceneInfo getVideoSource() {
		SceneInfo info = new SceneInfo();
		if (this.state == null) {
			return info;
		}
		SceneData target = info.format;

		SceneData source = this.state.bitmapInfo.header;

		target.size = source.size;
		target.width = source.width;
		target.height = source.height;
		target.planes = source.planes;
		target.bitCount = source.bitCount;
		target.compression = source.compression;
		target.sizeImage = source.sizeImage;
		target.xPelsPerMeter = source.xPelsPerMeter;
		target.yPelsPerMeter = source.yPelsPerMeter;
		target.colorsUsed = source.colorsUsed;
		target.colorsImportant = source.colorsImportant;

		return info;
	}

	public final byte[] getData() {
		return this.state.panel.canvas.getPngData();
	}

	public final void setImage(Image img) {
		this.state.panel.canvas.setImage(img);
	}

	/**
	 * Stream type 'R' keeps no codec state, so null is returned and nothing is saved.
	 */
	public final byte[] getCodecState() {
		if (this.codec.getEncodeType() == 'R') {
			return null;
		}
		return this.codec.saveState();
	}

	/**
	 * For type 'R' nothing is loaded and 0 is returned.
	 */
	public final int loadCodecState(byte[] codecState) {
		if (this.codec.getEncodeType() == 'R') {
			return 0;
		}
		return this.codec.loadState(codecState);
	}

	public final byte[] getBuffer() {
		return this.cache.toBytes();
	}

	public final void applyCache(byte[] cacheState) {
		this.cache.restore(cacheState, cacheState.length);
	}

	/**
	 * The scratch buffer holds 10,000,000 bytes, so the header plus every entry and its data must
	 * fit in it.
	 */
	public final byte[] getTableCache() {
		// save table to data
		byte[] saveData = new byte[10000000];
		int cacheSize = AppState.tableCache.size();

		PacketHeader header = new PacketHeader();

		// The header is written twice: here with the map size, and again at the end once
		// entryCount is known.
		header.version = 1;
		header.reserved = 0;
		header.tableSize = cacheSize; // size of cache table
		header.write(saveData, 0);
		int pos = PacketHeader.SIZE;

		// write cache data
		int realCacheSize = 0;
		for (Object value : AppState.tableCache.values()) {
			CacheEntry entry = (CacheEntry) value;
			// Null entries and entries without a source are skipped, so entryCount can be less
			// than tableSize.
			if (entry == null) {
				continue;
			}

			if (entry.source == null) {
				continue;
			}

			FrameRecord record = new FrameRecord();
			record.ratio = entry.ratio;
			record.length = entry.length;
			// The record's foreground and background come from the entry's stepD and stepE fields.
			record.foreground = entry.stepD;
			record.background = entry.stepE;
			record.stepA = entry.stepA;
			record.tag = entry.tag;
			record.kind = entry.kind;
			record.level = entry.level;
			record.cursorWidth = entry.cursorWidth;
			record.cursorHeight = entry.cursorHeight;

			// write cache element info
			record.write(saveData, pos);
			pos += FrameRecord.SIZE;

			// write cache element data
			System.arraycopy(entry.data, 0, saveData, pos, entry.length);
			pos += entry.length;
			realCacheSize++;
		}

		header.entryCount = realCacheSize; // real size of cache table
		header.write(saveData, 0);

		// Trims the result to the bytes actually written.
		byte[] data = new byte[pos];
		System.arraycopy(saveData, 0, data, 0, pos);

		// rebuild the cache table from the saved data
		PacketHeader savedHeader = new PacketHeader();
		savedHeader.read(data, 0);

		int readPos = PacketHeader.SIZE;

		int savedCount = savedHeader.entryCount;

		AppState.tableCache.clear();

		for (int i = 0; i < savedCount; i++) {
			FrameRecord record = new FrameRecord();
			record.read(data, readPos);
			readPos += FrameRecord.SIZE;

			int bufLen = record.length;
			record.allocate(bufLen);
			System.arraycopy(data, readPos, record.getData(), 0, bufLen);
			readPos += bufLen;

			decorder.format.Settings settings = new decorder.format.Settings();
			settings.foreground = record.foreground;
			settings.background = record.background;
			settings.stepA = record.stepA;
			settings.dataLength = record.length;
			settings.cursorWidth = record.cursorWidth;
			settings.cursorHeight = record.cursorHeight;
			settings.level = record.level;
			settings.ratio = record.ratio;
			settings.mode = record.tag;
			settings.flags = record.kind;
			this.state.storeEntry(settings, record.getData());
		}

		return data;
	}

	/**
	 * Reads the layout produced by getTableCache: a header, then entryCount records, each followed
	 * by its length bytes of data. The existing table is cleared first, so it ends up holding only
	 * the entries in data.
	 */
	public final void applyTableCache(byte[] data) {
		PacketHeader header = new PacketHeader();
		header.read(data, 0);

		int pos = PacketHeader.SIZE;

		int realCacheSize = header.entryCount;

		// clear existing data
		AppState.tableCache.clear();

		// readback cache data
		for (int i = 0; i < realCacheSize; i++) {
			FrameRecord record = new FrameRecord();
			record.read(data, pos);
			pos += FrameRecord.SIZE;

			int bufLen = record.length;
			record.allocate(bufLen);
			System.arraycopy(data, pos, record.getData(), 0, bufLen);
			pos += bufLen;

			decorder.format.Settings settings = new decorder.format.Settings();
			settings.foreground = record.foreground;
			settings.background = record.background;
			settings.stepA = record.stepA;
			settings.dataLength = record.length;
			settings.cursorWidth = record.cursorWidth;
			settings.cursorHeight = record.cursorHeight;
			settings.level = record.level;
			settings.ratio = record.ratio;
			settings.mode = record.tag;
			settings.flags = record.kind;
			this.state.storeEntry(settings, record.getData());
		}
	}

	/**
	 * Reduces the ratio in place by its greatest common divisor, then scales value and rounds up;
	 * a zero numerator or denominator returns value unchanged. Example: value 10 with 3/4 keeps
	 * 3/4 and gives (30 + 3) / 4 = 8; 2/4 becomes 1/2, and value 1000 gives 1001 / 2 = 500.
	 */
	private static int scaleDimension(int value, Ratio r) {
		if (((r.numerator != 0) && (r.denominator != 0))){
		
			
		int num = r.numerator;
		int den = r.denominator;
		if (num != 0) {
			if (den != 0) {
				int dividend = num;
				int divisor = den;

				// greatest common divisor
				while (true) {
					
					int remainder = dividend % divisor;
					if (remainder != 0) {
						dividend = divisor;
						divisor = remainder;
					} else {
						break;
					}
				}

				// Euclid's loop leaves the divisor holding the greatest common divisor.
				den = divisor;
			} else {
				den = 1;
			}
		}
		int gcd = den;
		r.numerator = (r.numerator / gcd);
		r.denominator = (r.denominator / gcd);

		// Equal terms mean a ratio of 1, so value is returned without rounding.
		if (r.numerator == r.denominator) {
			return value;
		}

		return (value * r.numerator + r.denominator - 1) / r.denominator;
		}
		else
		return value;
	}

	/**
	 * Returns false if there is no panel to draw on, if no decoder matches the stream or if the
	 * encode type is 'H'.
	 */
	private boolean initDecoder(Superblock sb, Rect rect, PlayerPanel panel) {

		// Create the stream buffer on first use
		if (this.decoderContext == null) {
			this.decoderContext = new StreamBuffer();
		}

		this.streamInfo.superblock.primaryOption = sb.primaryOption;
		this.streamInfo.superblock.secondaryOption = sb.secondaryOption;

		// Reset stays true on first setup and when the bit depth changes; an unchanged depth on an
		// existing state clears it.
		boolean reset = true;
		int oldDepth = 0;

		if (this.state != null) {
			oldDepth = this.state.pixelBits;
			if (oldDepth != sb.bitDepth) {
				reset = true;
			} else {
				reset = false;
			}
		}

		new Ratio(1, 1);
		new Ratio(1, 1);

		// An existing state is reused with its counters, scales and style set back to defaults;
		// otherwise a new one is bound to the panel.
		if (this.state != null) {

			this.state.rowLength = 0;
			this.state.pixelBits = 0;
			this.state.position = 0;

			this.state.scaleX.denominator = 1;
			this.state.scaleX.numerator = 1;

			this.state.scaleY.denominator = 1;
			this.state.scaleY.numerator = 1;

			this.state.drawStyle.secondary = 0;
			this.state.drawStyle.primary = 0;

		} else {
			this.state = new DecoderState();
			this.state.panel = panel;
		}

		if (this.state == null) {
			return false;
		}

		// compute physical and logical image dimensions
		this.width = rect.width();
		this.height = rect.height();

		Extent extent = sb.extent;

		// A positive extent gives the size directly; otherwise the screen rectangle is scaled by
		// the extent's ratios.
		if (extent.width > 0L && extent.height > 0L) {
			this.width = (int) extent.width;
			this.height = (int) extent.height;
		} else {
			this.width = scaleDimension(this.width, extent.scaleX);
			this.height = scaleDimension(this.height, extent.scaleY);
		}

		int bitDepth = sb.bitDepth;

		DecoderState ds = this.state;

		int w = this.width;
		int h = this.height;

		ds.colorDepth = bitDepth;
		// Rounds the depth to whole bytes: 15 gives 16, 24 gives 24, 8 gives 8, and 4 gives 0,
		// which the next steps raise to 8 bits.
		ds.pixelBits = ((bitDepth + 1) / 8 << 3);

		// fill in the bitmap header
		BitmapInfo info = new BitmapInfo();

		info.header.width = w;
		// A negative height marks the rows as top-down.
		info.header.height = -h; // negative height: rows are stored top-down

		info.header.bitCount = Math.max(8, ds.pixelBits);

		// Example: width 800 at 16 bits gives 1600 bytes per row, times the height.
		info.header.sizeImage = w * info.header.bitCount / 8 * h;

		// Compression is set to 0 only for 24-bit and 8-bit-or-less depths; otherwise it keeps its
		// default.
		if (bitDepth == 24 || bitDepth <= 8) {
			info.header.compression = 0L;
		}

		info.header.colorsUsed = 0L;
		ds.buffer = new byte[2000000];
		ds.bitmapInfo = info;
		ds.bytesPerPixel = ds.bitmapInfo.header.bitCount / 8;

		if (ds.bytesPerPixel == 1) {
			ds.rowLength = (w * ds.bitmapInfo.header.bitCount / 8);
		} else {
			ds.rowLength = w;
		}

		// Create java instance of image for display.
		boolean canvasOk = false;
		if (ds.panel != null) {

			ds.panel.canvas.setBytesPerPixel(ds.bytesPerPixel); 
			ds.panel.imageWidth = w;
			ds.panel.imageHeight = h;

			ds.panel.canvas.createImage(w, h, bitDepth);

			ds.panel.syncView();
			canvasOk = true;
		}
		if (canvasOk == false) {
			return false;
		}

		// check for bitmap cache support
		if ((sb.flags & 8L) != 0L) {
			// Flag bit 8 enables the bitmap cache, sized by the stream's cacheSize in units of
			// bytesPerPixel.
			this.streamInfo.superblock.cacheSize = 0;
			if (sb.cacheSize > 0) {
				this.cache = new BitmapBuffer(sb.cacheSize, this.state.bytesPerPixel);

				this.streamInfo.superblock.cacheSize = sb.cacheSize;
				this.streamInfo.superblock.frameMode = sb.frameMode;
			}
		}

		this.streamInfo.superblock.frameMode = sb.frameMode;

		// check for decoder support
		if ((sb.flags & 1L) != 0L) {
			// Flag bit 1 selects a new decoder; the previous decoder's state value is carried over
			// into it.
			int oldState = 0;
			if (this.codec != null) {
				oldState = this.codec.getState();
			}

			this.codec = Decoder.selectDecoder(sb);
			if (this.codec == null) {
				return false;
			}
			this.codec.setState(oldState);
			this.codec.setEncodeType(sb.encodeType);
			this.codec.setBitDepth(sb.bitDepth);

			this.streamInfo.superblock.encodeType = sb.encodeType;
		}

		if (reset) {
			this.codec.setBitDepth(sb.bitDepth);
		}
		if (this.codec.getEncodeType() == 'H')
		{
			return false;
		}

		this.codec.setReader(this.rsfx);

		return true;
	}

	/**
	 * After setup, the codec gets the stream buffer, the shared state and the frame mode; type 'J'
	 * streams also pass their two options globally through Decoder.configure.
	 */
	public final boolean setOption(RecordBlock record, PlayerPanel view) {
		Superblock sb = record.superblock;
		Rect rect = record.screen.bounds;

		if (!this.initDecoder(sb, rect, view)) {
			return false;
		}

		this.codec.attachBuffer(null, this.decoderContext);
		this.codec.bindState(this.state);
		this.codec.setFrameMode(this.streamInfo.superblock.frameMode);
		if (record.superblock.encodeType == 'J') {
			this.codec.setPrimaryOption(record.superblock.primaryOption);
			this.codec.setSecondaryOption(record.superblock.secondaryOption);
			Decoder.configure(record.superblock.primaryOption, record.superblock.secondaryOption);
		}
		return true;
	}

	public final boolean openView(RecordBlock block, JPanel panel) {
		return this.setOption(block, (PlayerPanel) panel);
	}

	public final int applyHeaderRecord(decorder.format.Coordinate coord) {
		this.codec.decodeFrames(coord);
		return 0;
	}

	public final void applyDataRecord(decorder.format.Descriptor event) {
		this.codec.decodeTiles(event);
	}

	/**
	 * The first byte selects the record type. Type 8 restyles the canvas from the cached entry
	 * whose key is the level as a string; any other type reads a settings block, then dataLength
	 * payload bytes, and stores them as a new table entry.
	 */
	public final void handleRecord(decorder.format.Settings settings, byte[] data, int offset) {

		byte firstByte = data[0];
		short type = (short) (firstByte & 255);

		// type 8 applies the settings of the cached entry with the given level
		if (type == 8){
			this.codec.readSettings(settings, 3, data, 0, 4);


			DecoderState current = this.state;
			short level = settings.level;

			CacheEntry entry = (CacheEntry) AppState.tableCache.get(String.valueOf(level));
			if(entry != null){
				current.panel.canvas.applyStyle(entry.style);
				current.panel.canvas.applyForeground(entry.foreground);
				current.panel.canvas.applyBackground(entry.background);
				current.panel.canvas.applyCursorWidth(entry.cursorWidth);
				current.panel.canvas.applyCursorHeight(entry.cursorHeight);
			}
		}
		else{

			this.codec.readSettings(settings, 14, data, 0, 4);

			byte[] payload = new byte[settings.dataLength];

			this.codec.read(payload, 0, settings.dataLength);

			this.state.storeEntry(settings, payload);
		}
		
	}

	public final void applyRecord(decorder.format.Header hdr) {
		// The cursor is moved and redrawn only while AppState.mouseMode is 0.
		if (AppState.mouseMode == 0)
		{
			short x = hdr.position.first;
			short y = hdr.position.second;

			this.state.panel.canvas.setCursorPosition(x, y);
			this.state.panel.canvas.refresh();
		}
	}

	/**
	 * Code 72 copies count cached bitmaps to the screen; any other code saves count screen regions
	 * into the cache, with a row stride of 64 pixels.
	 */
	public final void applyTileCacheRecord(decorder.format.Status status) {
		int count = status.value;
		decorder.format.Timing timing = new decorder.format.Timing();

		// code 72: draw cached bitmaps onto the screen
		if (status.code == 72) {
			while (count-- > 0) {
				this.codec.readTiming(timing);
				int offset = this.cache.toOffset(timing.cacheIndex); 
				// Indexes the cache cannot place are skipped.
				if (offset == -1) {
					continue;
				}

				Rect region = new Rect();
				region.left = timing.copyBounds.x;
				region.top = timing.copyBounds.y;
				region.right = (region.left + timing.copyBounds.width);
				region.bottom = (region.top + timing.copyBounds.height);

				int slotOffset = 0;

				// Narrow or short regions start inside their 64 by 64 cache tile: left 70 and top
				// 130 give 6 + (2 << 6) = 134 pixels, times bytesPerPixel.
				if (timing.copyBounds.width < 64) {
					slotOffset = region.left & 0x3f;
				}

				if (timing.copyBounds.height < 64) {
					slotOffset += ((region.top & 0x3f) << 6);
				}

				int index = offset + slotOffset * this.state.bytesPerPixel;

				this.state.drawBitmap(this.cache.getPixels(), index, region.left, region.top, timing.copyBounds.width, timing.copyBounds.height,
						this.cache.getWidth());

				this.state.panel.canvas.refreshRegion(region);
			}
			return;
		}

		while (count-- > 0) {
			this.codec.readTiming(timing);
			int index = this.cache.toStride(timing.cacheIndex);   
			if (index == -1) {
				continue;
			}

			this.state.saveBitmap(this.cache.getPixels(), index, timing.bounds.x, timing.bounds.y, timing.bounds.width, timing.bounds.height, (this.state.bytesPerPixel * 64));
		}

	}

	public final void applyBlock(byte[] data, int offset) { 
		this.codec.read(data, 4, 4); 
	}

	/**
	 * Reads extent.count colors from the codec in order and installs them as the palette.
	 */
	public final void applyColorMap(decorder.format.Extent extent) {

		int count = extent.count;
		Color2[] colors = new Color2[count];

		for (int i = 0; i < colors.length; i++) {
			colors[i] = new Color2();
			this.codec.readColor(colors[i]); 
		}

		this.state.setPalette(colors, count);
	}

	public final void handleEnd(decorder.format.Packet header) {
	}

	/**
	 * The playback queries here report no info, not playing and not paused, and start and stop do
	 * nothing.
	 */
	public final RecordBlock getInfo() {
		return null;
	}

	public final boolean isPlaying() {
		return false;
	}

	public final void start() {
	}

	public final void stop() {
	}

	public final boolean isPaused() {
		return false;
	}

	/**
	 * The reader is handed to the codec at the end of each initDecoder call, so it must be set
	 * before setOption.
	 */
	public final void setSource(ReadRSFX rsfx) {
		this.rsfx = rsfx;
	}

	public final void setState(int mode) {
		this.codec.setState(mode);
	}
}
