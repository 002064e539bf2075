package decorder.scapDec;

import static decorder.scapDec.JPlaybackTest.*;
import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static testsupport.Records.*;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.support.AppState;
import decorder.data.CacheEntry;
import decorder.decode.DecodeWorker;
import testsupport.Records;
import util.bytes.TripleBuffer;

class ScapRulesTest {
    @TempDir
    Path dir;

    static final byte[] NONE = new byte[0];

    @BeforeEach
    void clearTable() {
        AppState.tableCache.clear();
    }

    DecodeWorker decode(Records records) throws Exception {
        File f = records.write(Files.createTempFile(dir, "r", ".rsfx").toFile());
        ReadRSFX in = new ReadRSFX();
        in.open(f.getAbsolutePath());
        DecodeWorker worker = new DecodeWorker(Records.viewer());
        worker.setSource(in);
        byte[] head = new byte[20];
        byte[] type = new byte[1];
        for (long i = 0; i < in.getMediaInfo().totalFrames; i++) {
            in.readBytes(head, 0, 20);
            in.readBytes(type, 0, 1);
            int t = type[0] & 0xFF;
            if (t >= 150) worker.dispatch(t, TripleBuffer.readIntLE(head, 12));
            else worker.processMessage(t);
        }
        return worker;
    }

    static Records stream() {
        return new Records().record(0, 150, options(0, 'J', 24, 1 | 8, 4, 64, 16));
    }

    static Map<String, String> table() {
        Map<String, String> m = new TreeMap<>();
        AppState.tableCache.forEach((k, v) -> {
            CacheEntry e = (CacheEntry) v;
            m.put((String) k, String.format("level=%d ratio=%d tag=%d kind=%d a=%d b=%d c=%d d=%d e=%d fg=%d bg=%d data=%s style=%s",
                    e.level, e.ratio, e.tag, e.kind, e.stepA, e.cursorWidth, e.cursorHeight, e.stepD, e.stepE, e.foreground,
                    e.background, Arrays.toString(e.data), Arrays.toString(e.style)));
        });
        return m;
    }

    static byte[] cursor(int level, int size, int fg, int bg, byte[] mask) {
        byte[] m = bytes(0x09, 1, 0, 0, 0, 0, level, mask.length, 0, 2, 7, size, size, fg, bg, 0, 0, 0);
        return concat(m, mask);
    }

    @Test
    void paletteIndicesReferToCacheWhereNewColoursReplaceUnusedEntries() throws Exception {
        byte[] p1 = concat(bytes(0x03, 0x07, 1, 1, 1, 2, 2, 2, 3, 3, 3), new byte[64]);
        byte[] p2 = concat(bytes(0x02, 0x02, 2, 4, 4, 4), new byte[32]);
        byte[] p3 = halves(bytes(0x02, 0x00, 1, 0));
        decode(stream().message(10, tiles(0, 0, 48, 16, NONE, p1, p2, p3)));
        assertAll(rgb(0x030303, 20, 8), rgb(0x020202, 34, 8), rgb(0x040404, 44, 8));
    }

    @Test
    void jpegTileSplitOverTwoChunks() throws Exception {
        Color c = new Color(0, 160, 90);
        byte[] small = ZipPlaybackTest.jpeg(16, 16, c);
        byte[] big = new byte[small.length + 65537];
        big[0] = (byte) 0xFF;
        big[1] = (byte) 0xD8;
        System.arraycopy(bytes(0xFF, 0xFE, 0xFF, 0xFF), 0, big, 2, 4);
        System.arraycopy(small, 2, big, 65539, small.length - 2);
        byte[] restLen = new byte[2];
        put16(restLen, 0, big.length - 0xFFFF);
        byte[] body = concat(bytes(0x0D, 0, 1, 0), tile(0, 0, 16, 16), bytes(0xFF, 0xFF),
                Arrays.copyOf(big, 0xFFFF), restLen, Arrays.copyOfRange(big, 0xFFFF, big.length), bytes(254));
        decode(stream().message(10, body));
        assertAll(near(c, 8, 8));
    }

    @Test
    void bitmapCacheRestoredFrom153GivesSavedPixels() throws Exception {
        DecodeWorker saved = decode(stream()
                .message(10, tiles(16, 0, 32, 16, NONE, halves(bytes(0x02, 0x03, 9, 8, 7, 6, 5, 4))))
                .message(20, cacheOp(0, 2, 16, 0, 16, 16)));
        byte[] cache = saved.getBitmapCache();
        decode(stream().record(10, 153, cache).message(20, cacheOp(72, 2, 16, 0, 16, 16)));
        assertAll(rgb(0x090807, 18, 4), rgb(0x060504, 30, 12));
    }

    @Test
    void cacheTableSurvivesGetTableCacheAndRecord154() throws Exception {
        DecodeWorker saved = decode(stream()
                .message(10, cursor(0, 2, 200, 30, bytes(1, 0, 0, 1)))
                .message(20, cursor(3, 3, 90, 10, bytes(0, 1, 0, 1, 1, 1, 0, 1, 0))));
        Map<String, String> before = table();
        byte[] status = saved.getTableCache();
        Map<String, String> afterSave = table();
        AppState.tableCache.clear();
        decode(stream().record(10, 154, status));
        Map<String, String> restored = table();
        assertAll(() -> assertEquals(before, afterSave, "table after getTableCache"),
                () -> assertEquals(before, restored, "table after record 154"));
    }

    @Test
    void decoderStateRestoredByRecord152() throws Exception {
        byte[] state = decode(new Records().record(0, 150, options(2, 'J', 24, 1 | 8, 4, 64, 16))).getCodecState();
        DecodeWorker restored = assertTimeoutPreemptively(Duration.ofSeconds(10), () -> decode(new Records()
                .record(0, 150, options(0, 'J', 16, 1 | 8, 4, 64, 16)).record(10, 152, state)));
        assertArrayEquals(state, restored.getCodecState());
    }
}
