package testsupport;

import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;

import app.support.AppState;
import app.ui.MainFrame;
import decorder.scapDec.PlayerPanel;

/** Writes .rsfx records for the tests: the 2168-byte file header, then 20-byte record headers and records. */
public final class Records {
    private final ByteArrayOutputStream body = new ByteArrayOutputStream();
    private int count;
    public String formatName = "rsfx";
    public long startTime = 1700000000L;
    public long endTime = 1700000060L;

    /** Record 150-154: the type byte, then the payload (dataSize counts the payload). */
    public Records record(long timeMs, int type, byte[] payload) {
        header(timeMs, payload.length);
        body.write(type);
        body.writeBytes(payload);
        return this;
    }

    /** A message record: its first byte is the message type (dataSize counts all of it). */
    public Records message(long timeMs, byte[] message) {
        header(timeMs, message.length);
        body.writeBytes(message);
        return this;
    }

    private void header(long timeMs, int dataSize) {
        byte[] h = new byte[20];
        put32(h, 0, ++count);
        put64(h, 4, timeMs);
        put32(h, 12, dataSize);
        body.writeBytes(h);
    }

    public File write(File file) throws IOException {
        byte[] head = new byte[2168];
        putString(head, 0, 64, formatName);
        put16(head, 64, 1);
        put16(head, 66, 2);
        put16(head, 68, 3);
        put16(head, 70, 4);
        put64(head, 72, startTime);
        put64(head, 80, endTime);
        put32(head, 88, count);
        put32(head, 92, 2168 + body.size());
        putString(head, 96, 80, "{0A1B2C3D-0000-1111-2222-333344445555}");
        putString(head, 176, 64, "VIEWER-PC");
        putString(head, 240, 32, "10.0.0.1");
        putString(head, 272, 64, "CLIENT-PC");
        putString(head, 336, 32, "10.0.0.2");
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        all.writeBytes(head);
        all.writeBytes(body.toByteArray());
        Files.write(file.toPath(), all.toByteArray());
        return file;
    }

    /** The 44-byte options record (150, or a 0x04 message when first is 4). */
    public static byte[] options(int first, char encodeType, int bitDepth, int flags, int cacheSize, int width, int height) {
        byte[] o = new byte[44];
        o[0] = (byte) first;
        o[1] = (byte) encodeType;
        o[2] = (byte) bitDepth;
        o[3] = (byte) flags;
        put16(o, 8, cacheSize);
        put32(o, 36, width);
        put32(o, 40, height);
        return o;
    }

    /** A tile header: left, top, right, bottom. */
    public static byte[] tile(int left, int top, int right, int bottom) {
        byte[] t = new byte[8];
        put16(t, 0, left);
        put16(t, 2, top);
        put16(t, 4, right);
        put16(t, 6, bottom);
        return t;
    }

    public static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }

    public static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.writeBytes(p);
        }
        return out.toByteArray();
    }

    public static void put16(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
    }

    public static void put32(byte[] b, int at, long v) {
        for (int i = 0; i < 4; i++) {
            b[at + i] = (byte) (v >> (8 * i));
        }
    }

    public static void put64(byte[] b, int at, long v) {
        put32(b, at, v);
        put32(b, at + 4, v >> 32);
    }

    private static void putString(byte[] b, int at, int size, String s) {
        byte[] chars = s.getBytes(StandardCharsets.UTF_16LE);
        System.arraycopy(chars, 0, b, at, Math.min(size, chars.length));
    }

    /** The texts of the labels under a component. */
    public static List<String> labels(Container c) {
        List<String> out = new ArrayList<>();
        for (Component child : c.getComponents()) {
            if (child instanceof JLabel) {
                out.add(((JLabel) child).getText());
            }
            if (child instanceof Container) {
                out.addAll(labels((Container) child));
            }
        }
        return out;
    }

    private static MainFrame frame;

    /** The player window as RSPlayer starts it, once per test run. */
    public static synchronized PlayerPanel viewer() {
        if (frame == null) {
            frame = new MainFrame();
        }
        return AppState.getInstance().getViewer();
    }
}
