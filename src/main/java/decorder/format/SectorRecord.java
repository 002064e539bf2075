/*
 * Parses and writes a fixed 44-byte record made of four single bytes, a 32-bit value, two 16-bit
 * values, two pairs of 16-bit values, two 32-bit times and four 32-bit screen edges. read and
 * write walk the same byte order field by field, using TripleBuffer helpers for the multi-byte
 * values. A record read from a buffer and written back therefore occupies the same positions.
 * Unsigned fields are masked when read and narrowed by casts when written.
 */
package decorder.format;

import decorder.model.ByteSerializable;
import decorder.model.IntPair;
import decorder.model.Rect;
import util.bytes.TripleBuffer;

/* Options record of a stream (44 bytes) */
public final class SectorRecord implements ByteSerializable {
    private static char CHAR_QUESTION = '?';
    private static char CHAR_UPPER_G = 'G';
    private static char CHAR_UPPER_D = 'D';
    private static char CHAR_LOWER_D = 'd';
    private static char CHAR_UPPER_P = 'P';
    private static char CHAR_UPPER_F = 'F';
    public short frameMode;
    private static int FIRST_TYPE_ZERO = 0;
    private static int FIRST_TYPE_ONE = 1;
    private static int FIRST_TYPE_TWO = 2;
    public short encodeType;
    public short bitDepth;
    private static int THIRD_TYPE_ZERO = 0;
    private static int THIRD_TYPE_ONE = 1;
    private static int THIRD_TYPE_TWO = 2;
    private static int THIRD_TYPE_THREE = 3;
    public short flags;
    private static int FOURTH_FLAG_1 = 1;
    private static int FOURTH_FLAG_2 = 2;
    private static int FOURTH_FLAG_4 = 4;
    private static int FOURTH_FLAG_8 = 8;
    private static int FOURTH_FLAG_32 = 32;
    private static int FOURTH_FLAG_64 = 64;
    private static int FOURTH_FLAG_128 = 128;
    private static int FOURTH_FLAG_1024 = 1024;
    private static int FOURTH_FLAG_256 = 256;
    private static int FOURTH_FLAG_512 = 512;
    private long bigValue;
    public int cacheSize;
    private int smallValue;
    /* Pair of 16-bit values (2+2 bytes, little-endian) */
    private IntPair pairA = new IntPair();
    /* Pair of 16-bit values (2+2 bytes, little-endian) */
    private IntPair pairB = new IntPair();
    private long timeA;
    private long timeB;
    public Rect screen = new Rect();

    /* Loads fields sequentially from byte array */
    public final void read(byte[] data, int offset) {
        this.frameMode = (short)(data[offset] & 0xFF);
        offset++;
        this.encodeType = (short)(data[offset] & 0xFF);
        offset++;
        this.bitDepth = (short)(data[offset] & 0xFF);
        offset++;
        this.flags = (short)(data[offset] & 0xFF);
        offset++;
        // Masking with 0xFFFFFFFFL keeps the 32-bit value unsigned inside the long, so a read
        // value of -1 becomes 4294967295. cacheSize and smallValue are masked to 0..65535 in the
        // same way.
        this.bigValue = TripleBuffer.readIntLE(data, offset) & 0xFFFFFFFFL;
        offset += 4;
        this.cacheSize = TripleBuffer.readShortLE(data, offset) & 0xFFFF;
        offset += 2;
        this.smallValue = TripleBuffer.readShortLE(data, offset) & 0xFFFF;
        offset += 2;
        // Each pair is read as two separate 16-bit halves, while write emits each pair with
        // IntPair.writeTo and then advances by 4, so that call has to fill exactly those four
        // bytes.
        this.pairA.first = TripleBuffer.readShortLE(data, offset) & 0xFFFF;
        offset += 2;
        this.pairA.second = TripleBuffer.readShortLE(data, offset) & 0xFFFF;
        offset += 2;
        this.pairB.first = TripleBuffer.readShortLE(data, offset) & 0xFFFF;
        offset += 2;
        this.pairB.second = TripleBuffer.readShortLE(data, offset) & 0xFFFF;
        offset += 2;
        this.timeA = TripleBuffer.readIntLE(data, offset) & 0xFFFFFFFFL;
        offset += 4;
        this.timeB = TripleBuffer.readIntLE(data, offset) & 0xFFFFFFFFL;
        offset += 4;
        // The screen edges are not masked, so negative coordinates keep their sign; they fill
        // bytes 28 to 43.
        this.screen.left = TripleBuffer.readIntLE(data, offset);
        offset += 4;
        this.screen.top = TripleBuffer.readIntLE(data, offset);
        offset += 4;
        this.screen.right = TripleBuffer.readIntLE(data, offset);
        offset += 4;
        this.screen.bottom = TripleBuffer.readIntLE(data, offset);
    }

    /* Serializes fields into byte array */
    public final void write(byte[] buf, int offset) {
        // Write offsets must stay in step with read: bytes 0 to 3 hold single bytes, then bigValue
        // at 4, cacheSize at 8, smallValue at 10, pairA at 12, pairB at 16, timeA at 20, timeB at
        // 24 and the screen edges from 28.
        buf[offset] = (byte) this.frameMode;
        offset++;
        buf[offset] = (byte) this.encodeType;
        offset++;
        buf[offset] = (byte) this.bitDepth;
        offset++;
        buf[offset] = (byte) this.flags;
        offset++;
        // Casting the long to int keeps its low 32 bits, so a value read as 4294967295 is written
        // back as the same four bytes. The short casts likewise keep every value in 0..65535
        // intact.
        System.arraycopy(TripleBuffer.intToBytesLE((int) this.bigValue), 0, buf, offset, 4);
        offset += 4;
        System.arraycopy(TripleBuffer.shortToBytesLE((short) this.cacheSize), 0, buf, offset, 2);
        offset += 2;
        System.arraycopy(TripleBuffer.shortToBytesLE((short) this.smallValue), 0, buf, offset, 2);
        offset += 2;
        this.pairA.writeTo(buf, offset);
        offset += 4;
        this.pairB.writeTo(buf, offset);
        offset += 4;
        System.arraycopy(TripleBuffer.intToBytesLE((int) this.timeA), 0, buf, offset, 4);
        offset += 4;
        System.arraycopy(TripleBuffer.intToBytesLE((int) this.timeB), 0, buf, offset, 4);
        offset += 4;
        System.arraycopy(TripleBuffer.intToBytesLE(this.screen.left), 0, buf, offset, 4);
        offset += 4;
        System.arraycopy(TripleBuffer.intToBytesLE(this.screen.top), 0, buf, offset, 4);
        offset += 4;
        System.arraycopy(TripleBuffer.intToBytesLE(this.screen.right), 0, buf, offset, 4);
        offset += 4;
        System.arraycopy(TripleBuffer.intToBytesLE(this.screen.bottom), 0, buf, offset, 4);
    }

    /* Returns serialized byte size */
    public final int size() {
        // 4 single bytes + 4 + 2 + 2 + 4 + 4 + 4 + 4 + 16 = 44, with the last byte written at
        // offset+43. When fewer bytes follow offset, the final System.arraycopy in write throws
        // IndexOutOfBoundsException.
        return 44;
    }
}
