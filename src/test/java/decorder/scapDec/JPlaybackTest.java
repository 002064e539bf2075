package decorder.scapDec;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testsupport.Records.*;

import java.awt.Color;
import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.api.function.Executable;

import testsupport.Records;

class JPlaybackTest {
    @TempDir
    Path dir;

    static byte[] tiles(int l, int t, int r, int b, byte[] jpeg, byte[]... cells) {
        byte[] len = new byte[2];
        put16(len, 0, jpeg.length);
        return concat(bytes(0x0D, 0, 1, 0), tile(l, t, r, b), len, jpeg, concat(cells));
    }

    static byte[] cacheOp(int code, int slot, int x, int y, int w, int h) {
        byte[] m = bytes(0x6E, code, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        put32(m, 4, slot);
        put16(m, 8, x);
        put16(m, 10, y);
        put16(m, 12, w);
        put16(m, 14, h);
        return m;
    }

    static byte[] halves(byte[] paletteOp) {
        byte[] px = new byte[32];
        for (int i = 1; i < 32; i += 2) px[i] = (byte) 0xFF;
        return concat(paletteOp, px);
    }

    static Executable rgb(int expected, int x, int y) {
        return () -> assertEquals(Integer.toHexString(expected),
                Integer.toHexString(Records.viewer().canvas.image.getRGB(x, y) & 0xFFFFFF), "pixel " + x + "," + y);
    }

    static Executable near(Color c, int x, int y) {
        return () -> {
            Color p = new Color(Records.viewer().canvas.image.getRGB(x, y));
            assertTrue(Math.abs(p.getRed() - c.getRed()) < 16 && Math.abs(p.getGreen() - c.getGreen()) < 16
                    && Math.abs(p.getBlue() - c.getBlue()) < 16, "pixel " + x + "," + y + " is " + p + ", expected " + c);
        };
    }

    @Test
    void playsKeyPictureTilesAndCachedBlock() throws Exception {
        Color key = new Color(60, 60, 60), orange = new Color(255, 128, 0), purple = new Color(128, 0, 255);
        byte[] none = new byte[0];
        File f = new Records()
                .record(0, 150, options(0, 'J', 24, 1 | 8, 4, 128, 64))
                .record(100, 151, ZipPlaybackTest.jpeg(128, 64, key))
                .message(300, tiles(0, 0, 16, 16, none, bytes(0x01, 200, 30, 30)))
                .message(600, tiles(16, 0, 32, 16, none, halves(bytes(0x02, 0x03, 10, 200, 10, 250, 250, 0))))
                .message(900, tiles(32, 0, 48, 16, none, halves(bytes(0x02, 0x02, 1, 0, 200, 200))))
                .message(1200, tiles(48, 0, 64, 16, ZipPlaybackTest.jpeg(16, 16, orange), bytes(254)))
                .message(1500, tiles(0, 16, 16, 32, ZipPlaybackTest.jpeg(16, 16, purple),
                        bytes(255, 1, 0x01, 255, 255, 255, 0, 0, 0, 1, 0x33, 0x44)))
                .message(1800, cacheOp(0, 1, 16, 0, 16, 16))
                .message(1900, cacheOp(72, 1, 80, 0, 16, 16))
                .write(dir.resolve("j.rsfx").toFile());
        ZipPlaybackTest.playToEnd(Records.viewer(), f);
        assertAll(near(key, 100, 50), rgb(0xC81E1E, 8, 8),
                rgb(0x0AC80A, 18, 8), rgb(0xFAFA00, 30, 8),
                rgb(0xFAFA00, 34, 8), rgb(0x00C8C8, 46, 8),
                near(orange, 56, 8),
                rgb(0xFFFFFF, 5, 21), near(purple, 12, 28),
                rgb(0x0AC80A, 82, 8), rgb(0xFAFA00, 94, 8));
    }
}
