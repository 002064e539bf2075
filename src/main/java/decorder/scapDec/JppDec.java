package decorder.scapDec;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * JPEG tiles of a ScapDecoder region. The region's JPEG picture comes in chunks of at most 0xFFFF bytes
 * (a chunk of exactly 0xFFFF bytes is continued by the next); it holds the region's JPEG tiles in 16x16 cells,
 * row by row, in the order the tiles are decoded.
 */
final class JppDec {
	private static final int MAX_CHUNK_SIZE = 0xFFFF;
	private byte[] data = new byte[0];
	private int length;
	private int lastChunk;
	private BufferedImage picture;
	private int cell;

	JppDec(ScapDecoder owner) {
	}

	void setJpgData(byte[] chunk, int chunkLength) {
		if (this.lastChunk != MAX_CHUNK_SIZE) {
			this.length = 0;
		}
		if (this.data.length < this.length + chunkLength) {
			byte[] grown = new byte[this.length + chunkLength];
			System.arraycopy(this.data, 0, grown, 0, this.length);
			this.data = grown;
		}
		System.arraycopy(chunk, 0, this.data, this.length, chunkLength);
		this.length += chunkLength;
		this.lastChunk = chunkLength;
		this.picture = null;
		this.cell = 0;
	}

	/* Gives the next JPEG tile its pixels as RGB triples, width * 3 bytes a row */
	void decode(int width, int height, byte[] out, boolean whole) {
		try {
			if (this.picture == null) {
				this.picture = ImageIO.read(new ByteArrayInputStream(this.data, 0, this.length));
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		if (this.picture == null) {
			return;
		}
		int columns = Math.max(1, this.picture.getWidth() / 16);
		int left = this.cell % columns * 16;
		int top = this.cell / columns * 16;
		this.cell++;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int rgb = this.picture.getRGB(left + x, top + y);
				int pos = (y * width + x) * 3;
				out[pos] = (byte) (rgb >> 16);
				out[pos + 1] = (byte) (rgb >> 8);
				out[pos + 2] = (byte) rgb;
			}
		}
	}
}
