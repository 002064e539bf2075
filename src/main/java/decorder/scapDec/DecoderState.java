package decorder.scapDec;

import app.support.AppState;
import decorder.data.BitmapInfo;
import decorder.data.CacheEntry;
import decorder.data.Ratio;
import decorder.format.Settings;
import decorder.model.Color2;
import decorder.model.DrawStyle;

/**
 * What the decoder draws into: the panel's canvas, its pixel format, and the cache table.
 */
final class DecoderState {
	BitmapInfo bitmapInfo = new BitmapInfo();
	PlayerPanel panel;
	int pixelBits;
	int rowLength;
	int position;
	int colorDepth;
	int bytesPerPixel;
	Ratio scaleX = new Ratio(1, 1);
	Ratio scaleY = new Ratio(1, 1);
	DrawStyle drawStyle = new DrawStyle();
	byte[] buffer;

	/* Keeps the cursor of a 0x09 message in the cache table under its level */
	@SuppressWarnings("unchecked")
	void storeEntry(Settings settings, byte[] payload) {
		CacheEntry entry = new CacheEntry();
		entry.source = payload;
		entry.data = payload;
		entry.length = payload.length;
		entry.ratio = settings.ratio;
		entry.stepA = settings.stepA;
		entry.cursorWidth = settings.cursorWidth;
		entry.cursorHeight = settings.cursorHeight;
		entry.stepD = settings.foreground;
		entry.stepE = settings.background;
		entry.level = settings.level;
		entry.tag = settings.mode;
		entry.kind = settings.flags;
		entry.style = payload;
		entry.foreground = settings.foreground;
		entry.background = settings.background;
		AppState.tableCache.put(String.valueOf(settings.level), entry);
	}

	/* Draws a block of cached pixels onto the canvas */
	void drawBitmap(byte[] pixels, int index, int x, int y, int width, int height, int stride) {
		for (int row = 0; row < height; row++) {
			for (int col = 0; col < width; col++) {
				this.panel.canvas.putPixel(x + col, y + row, pixels, index + row * stride + col * this.bytesPerPixel);
			}
		}
	}

	/* Copies a block of the canvas into the cache at the same place within its 64x64 slot that drawBitmap reads */
	void saveBitmap(byte[] pixels, int index, int x, int y, int width, int height, int stride) {
		index += ((width < 64 ? x & 0x3f : 0) + (height < 64 ? (y & 0x3f) << 6 : 0)) * this.bytesPerPixel;
		for (int row = 0; row < height; row++) {
			for (int col = 0; col < width; col++) {
				this.panel.canvas.getPixel(x + col, y + row, pixels, index + row * stride + col * this.bytesPerPixel);
			}
		}
	}

	void setPalette(Color2[] colors, int count) {
		this.panel.canvas.setPalette(colors, count);
	}
}
