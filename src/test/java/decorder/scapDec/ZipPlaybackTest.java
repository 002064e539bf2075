package decorder.scapDec;

import static org.junit.jupiter.api.Assertions.*;
import static testsupport.Records.*;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.support.AppState;
import testsupport.Records;

class ZipPlaybackTest {
    @TempDir
    Path dir;

    private final PlayerPanel viewer = Records.viewer();

    static byte[] jpeg(int w, int h, Color c) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.setColor(c);
        g.fillRect(0, 0, w, h);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    static void playToEnd(PlayerPanel viewer, File file) throws Exception {
        viewer.openRecord(file.getAbsolutePath());
        viewer.play();
        java.lang.reflect.Field player = PlayerPanel.class.getDeclaredField("player");
        player.setAccessible(true);
        ((Thread) player.get(viewer)).join(20000);
    }

    private BufferedImage play(Records records) throws Exception {
        playToEnd(viewer, records.write(Files.createTempFile(dir, "z", ".rsfx").toFile()));
        return viewer.canvas.image;
    }

    private static byte[] tiles(int left, int top, int right, int bottom, byte[] pixels) {
        return concat(bytes(0x0D, 0, 1, 0), tile(left, top, right, bottom), pixels);
    }

    @Test
    void playsKeyPictureTilesAndCursorAtTheirTimes() throws Exception {
        // 16-bit RLE: a run of 12 pure green pixels, then 4 literal pure blue ones
        byte[] rle16 = bytes(0xFF, 0xFF, 12, 0, 0xE0, 0x07, 0x1F, 0, 0x1F, 0, 0x1F, 0, 0x1F, 0);
        Records records = new Records()
                .record(0, 150, options(0, 'Z', 16, 1 | 8, 4, 64, 48))
                .record(100, 151, jpeg(64, 48, Color.RED))
                .message(900, tiles(8, 8, 12, 12, rle16))
                .message(1000, bytes(0x07, 0, 30, 0, 20, 0));
        long start = System.currentTimeMillis();
        BufferedImage img = play(records);
        assertTrue(System.currentTimeMillis() - start >= 900, "records are shown at their times");
        int key = img.getRGB(40, 40);
        assertTrue((key >> 16 & 0xFF) > 0xF0 && (key & 0xFFFF) < 0x1010, "the red key picture");
        assertEquals(0x00FC00, img.getRGB(9, 9) & 0xFFFFFF);
        assertEquals(0x0000F8, img.getRGB(11, 11) & 0xFFFFFF);

        BufferedImage shown = new BufferedImage(viewer.surface.getWidth(), viewer.surface.getHeight(), BufferedImage.TYPE_INT_RGB);
        viewer.surface.paint(shown.getGraphics());
        assertEquals(0xFFFFFF, shown.getRGB(33, 23) & 0xFFFFFF, "the cursor is shown where it moved");
        assertTrue(viewer.isReady(), "playback stops at the end");
        assertTrue(Records.labels(AppState.getInstance().getPanel()).stream().anyMatch(t -> t.startsWith(" 00:00:00 / ")),
                "the time returns to the start");
    }

    @Test
    void decodesRawAndRle8PaletteIndices() throws Exception {
        // 8 bits: raw indices; 4 bits: RLE8 with a literal, a one-byte count (0xFE) and a two-byte count (0xFF)
        BufferedImage raw = play(new Records()
                .record(0, 150, options(0, 'Z', 8, 1, 0, 64, 48))
                .message(10, tiles(0, 0, 2, 2, bytes(5, 6, 7, 8))));
        int[] rawIndices = {raw.getRaster().getSample(0, 0, 0), raw.getRaster().getSample(1, 1, 0)};
        assertArrayEquals(new int[] {5, 8}, rawIndices);

        BufferedImage rle = play(new Records()
                .record(0, 150, options(0, 'Z', 4, 1, 0, 64, 48))
                .message(10, tiles(0, 0, 64, 5, bytes(9, 0xFE, 63, 20, 0xFF, 0, 1, 30))));
        assertEquals(9, rle.getRaster().getSample(0, 0, 0));
        assertEquals(20, rle.getRaster().getSample(63, 0, 0));
        assertEquals(30, rle.getRaster().getSample(0, 1, 0));
        assertEquals(30, rle.getRaster().getSample(63, 4, 0));
    }

    @Test
    void nextRecordShowsNoCursorUntilItMovesIt() throws Exception {
        play(new Records().record(0, 150, options(0, 'Z', 16, 1 | 8, 4, 64, 48)).message(10, bytes(0x07, 0, 30, 0, 20, 0)));
        play(new Records().record(0, 150, options(0, 'Z', 8, 1 | 8, 4, 64, 48)));
        BufferedImage shown = new BufferedImage(viewer.surface.getWidth(), viewer.surface.getHeight(), BufferedImage.TYPE_INT_RGB);
        viewer.surface.paint(shown.getGraphics());
        assertEquals(0, shown.getRGB(33, 23) & 0xFFFFFF, "the black picture, no cursor");
    }

    @Test
    void optionsSetSizeDepthAndCodec() throws Exception {
        BufferedImage img = play(new Records()
                .record(0, 150, options(0, 'Z', 16, 1, 0, 64, 48))
                .message(10, concat(options(4, 'J', 24, 1, 0, 32, 16)))
                .message(20, concat(tiles(0, 0, 16, 16, bytes(0, 0)), bytes(0x01, 10, 20, 30))));
        assertEquals(32, img.getWidth());
        assertEquals(16, img.getHeight());
        assertEquals(3, viewer.canvas.bytesPerPixel);
        assertEquals(0x0A141E, img.getRGB(5, 5) & 0xFFFFFF, "a 'J' tile after the switch");
    }

    @Test
    void unknownMessageOrCodecEndsPlayback() throws Exception {
        BufferedImage img = play(new Records()
                .record(0, 150, options(0, 'Z', 16, 1, 0, 64, 48))
                .message(10, bytes(0x55, 0, 0, 0))
                .message(20, tiles(0, 0, 1, 1, bytes(0xFF, 0xFF))));
        assertEquals(0, img.getRGB(0, 0) & 0xFFFFFF, "the tile after it is not decoded");
        assertTrue(viewer.isReady());

        // options the decoder rejects ('H'): the records after them are not played
        play(new Records()
                .record(0, 150, options(0, 'H', 16, 1, 0, 64, 48))
                .record(10, 151, jpeg(64, 48, Color.RED)));
        assertTrue(viewer.isReady(), "playback ends");
    }

    @Test
    void rle8CheckPrintsTheFileLength() throws Exception {
        byte[] rect = new byte[16];
        put32(rect, 8, 4);
        put32(rect, 12, 2);
        byte[] count = new byte[8];
        put32(count, 0, 8);
        File data = new File("rle8.dat");
        Files.write(data.toPath(), concat(rect, count, bytes(1, 0xFE, 3, 2, 0xFF, 4, 0, 9)));
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            System.setOut(new PrintStream(printed));
            ZipDec.main(new String[0]);
        } finally {
            System.setOut(out);
            data.delete();
        }
        assertEquals("32", printed.toString().trim());
    }
}
