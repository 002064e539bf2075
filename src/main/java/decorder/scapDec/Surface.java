package decorder.scapDec;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import decorder.lib_gdi.ColorConverter;
import decorder.model.Color2;
import decorder.model.Rect;

/**
 * The decoded picture: the codecs write its pixels, the panel's JCanvasJPanel shows it with the cursor.
 * Pixels are bytesPerPixel bytes each: 1 a palette index, 2 a 16-bit RGB565 value, 3 or more an RGB triple.
 */
public final class Surface {
	int bytesPerPixel = 1;
	int depth;
	PlayerPanel output;
	BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);

	private boolean cursorShown;
	private short cursorX;
	private short cursorY;
	private byte[] style;
	private short foreground = 255;
	private short background = 0;
	private short cursorWidth = 8;
	private short cursorHeight = 8;

	void setBytesPerPixel(int bytesPerPixel) {
		this.bytesPerPixel = bytesPerPixel;
	}

	/* A black picture; palette indices up to 8 bits a pixel */
	void createImage(int width, int height, int bitDepth) {
		this.depth = bitDepth;
		// a new record's cursor: hidden until it moves, of the default shape until it sets one
		this.cursorShown = false;
		this.style = null;
		this.foreground = 255;
		this.background = 0;
		this.cursorWidth = 8;
		this.cursorHeight = 8;
		this.image = new BufferedImage(width, height, bitDepth <= 8 ? BufferedImage.TYPE_BYTE_INDEXED : BufferedImage.TYPE_INT_RGB);
	}

	void setImage(Image img) {
		Graphics g = this.image.getGraphics();
		g.drawImage(img, 0, 0, null);
		g.dispose();
		this.refresh();
	}

	/* The picture as PNG */
	byte[] getPngData() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(this.image, "png", out);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return out.toByteArray();
	}

	void putPixels(byte[] buf, int offset, Rect rect) {
		for (int y = rect.top; y < rect.bottom; y++) {
			for (int x = rect.left; x < rect.right; x++) {
				this.putPixel(x, y, buf, offset);
				offset += this.bytesPerPixel;
			}
		}
	}

	/* RGB triples, rect.width() * 3 bytes a row */
	void writeRegion(byte[] tile, int offset, Rect rect) {
		for (int y = rect.top; y < rect.bottom; y++) {
			for (int x = rect.left; x < rect.right; x++) {
				this.image.setRGB(x, y, (tile[offset] & 0xFF) << 16 | (tile[offset + 1] & 0xFF) << 8 | tile[offset + 2] & 0xFF);
				offset += 3;
			}
		}
	}

	void putPixel(int x, int y, byte[] buf, int pos) {
		if (this.bytesPerPixel == 1) {
			this.image.getRaster().setSample(x, y, 0, buf[pos] & 0xFF);
		} else if (this.bytesPerPixel == 2) {
			long rgb = ColorConverter.fromRgb16(buf[pos] & 0xFF | (buf[pos + 1] & 0xFF) << 8);
			this.image.setRGB(x, y, (ColorConverter.getRed(rgb) & 0xFF) << 16 | (ColorConverter.getGreen(rgb) & 0xFF) << 8
					| ColorConverter.getBlue(rgb) & 0xFF);
		} else {
			this.image.setRGB(x, y, (buf[pos] & 0xFF) << 16 | (buf[pos + 1] & 0xFF) << 8 | buf[pos + 2] & 0xFF);
		}
	}

	void getPixel(int x, int y, byte[] buf, int pos) {
		if (this.bytesPerPixel == 1) {
			buf[pos] = (byte) this.image.getRaster().getSample(x, y, 0);
			return;
		}
		int rgb = this.image.getRGB(x, y);
		if (this.bytesPerPixel == 2) {
			int value = (rgb >> 8 & 0xF800) | (rgb >> 5 & 0x7E0) | (rgb >> 3 & 0x1F);
			buf[pos] = (byte) value;
			buf[pos + 1] = (byte) (value >> 8);
		} else {
			buf[pos] = (byte) (rgb >> 16);
			buf[pos + 1] = (byte) (rgb >> 8);
			buf[pos + 2] = (byte) rgb;
		}
	}

	void setPalette(Color2[] colors, int count) {
		byte[] red = new byte[count];
		byte[] green = new byte[count];
		byte[] blue = new byte[count];
		for (int i = 0; i < count; i++) {
			red[i] = (byte) colors[i].red;
			green[i] = (byte) colors[i].green;
			blue[i] = (byte) colors[i].blue;
		}
		this.image = new BufferedImage(new IndexColorModel(8, count, red, green, blue), this.image.getRaster(), false, null);
		this.refresh();
	}

	void setCursorPosition(short x, short y) {
		this.cursorShown = true;
		this.cursorX = x;
		this.cursorY = y;
	}

	/* The cursor: cursorWidth x cursorHeight pixels, foreground where the style mask is set (all of it without one), background elsewhere */
	void paintCursor(Graphics g, int left, int top) {
		if (!this.cursorShown) {
			return;
		}
		for (int y = 0; y < this.cursorHeight; y++) {
			for (int x = 0; x < this.cursorWidth; x++) {
				boolean set = this.style == null ? x > 0 && y > 0 && x < this.cursorWidth - 1 && y < this.cursorHeight - 1
						: y * this.cursorWidth + x < this.style.length && this.style[y * this.cursorWidth + x] != 0;
				short level = set ? this.foreground : this.background;
				g.setColor(new Color(level, level, level));
				g.fillRect(left + this.cursorX + x, top + this.cursorY + y, 1, 1);
			}
		}
	}

	void refresh() {
		this.output.surface.repaint();
	}

	void refreshRegion(Rect rect) {
		this.refresh();
	}

	void applyStyle(byte[] mask) {
		this.style = mask;
	}

	void applyForeground(short level) {
		this.foreground = level;
	}

	void applyBackground(short level) {
		this.background = level;
	}

	void applyCursorWidth(short width) {
		this.cursorWidth = width;
	}

	void applyCursorHeight(short height) {
		this.cursorHeight = height;
	}
}
