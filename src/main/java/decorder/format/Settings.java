/*
 * Parses a 19-byte settings block: unsigned single bytes for mode, flags, level and seven further
 * one-byte fields, two 16-bit position halves, and unsigned 16-bit dataLength and limit. read
 * takes the fields in layout order starting at offset. readPartial fills only the fields at or
 * after a given byte position and can stop after a given byte count. Packet advances past this
 * block using size().
 */
package decorder.format;

import decorder.model.ByteSerializable;
import decorder.model.ShortPair;
import util.bytes.TripleBuffer;

/* Settings record (19 bytes) */
public final class Settings implements ByteSerializable {
    public short mode;
    public short flags;
    public ShortPair position = new ShortPair();
    public short level;
    public int dataLength;
    public short ratio;
    public short stepA;
    public short cursorWidth;
    public short cursorHeight;
    public short foreground;
    public short background;
    public short stepF;
    public int limit;
    private short reserved;
    /**
     * These are byte positions inside the block: level at 6, dataLength at 7 and 8, and the
     * reserved byte at 18. readPartial compares them with fieldStart, next to literal positions
     * for the other fields.
     */
    private static int LEVEL_OFFSET = 6;
    private static int DATA_LENGTH_OFFSET = 7;
    private static int LAST_OFFSET = 18;

    /* Loads fields sequentially from byte array */
    public final void read(byte[] data, int offset) {
        this.mode = (short)(data[offset] & 0xFF);
        offset++;
        this.flags = (short)(data[offset] & 0xFF);
        offset++;
        // The position halves skip the 0xFFFF mask that dataLength and limit get, so their values
        // are kept as readShortLE returns them.
        this.position.first = TripleBuffer.readShortLE(data, offset);
        offset += 2;
        this.position.second = TripleBuffer.readShortLE(data, offset);
        offset += 2;
        this.level = (short)(data[offset] & 0xFF);
        offset++;
        this.dataLength = TripleBuffer.readShortLE(data, offset) & 0xFFFF;
        offset += 2;
        this.ratio = (short)(data[offset] & 0xFF);
        offset++;
        this.stepA = (short)(data[offset] & 0xFF);
        offset++;
        this.cursorWidth = (short)(data[offset] & 0xFF);
        offset++;
        this.cursorHeight = (short)(data[offset] & 0xFF);
        offset++;
        this.foreground = (short)(data[offset] & 0xFF);
        offset++;
        this.background = (short)(data[offset] & 0xFF);
        offset++;
        this.stepF = (short)(data[offset] & 0xFF);
        offset++;
        // limit ends at byte 17, so read leaves byte 18, the reserved byte that size() still
        // counts, unread.
        this.limit = TripleBuffer.readShortLE(data, offset) & 0xFFFF;
    }

    /* Loads the fields from the given field offset on, stopping after the given byte count */
    private void readPartial(byte[] data, int offset, int fieldStart, int fieldEnd) {
        // Fields before fieldStart are neither read nor counted, so offset must already point at
        // the first wanted field. For example, fieldStart 6 reads level from data[offset] and
        // dataLength from offset+1.
        int cursor = offset;
        if (fieldStart <= 0) {
            this.mode = (short)(data[offset] & 0xFF);
            cursor++;
        }
        // Each check compares the bytes consumed since offset with fieldEnd. For example,
        // fieldStart 0 with fieldEnd 6 reads mode, flags and both position halves, then returns
        // before level.
        if (cursor - offset >= fieldEnd) return;
        if (1 >= fieldStart) {
            this.flags = (short)(data[cursor] & 0xFF);
            cursor++;
        }
        if (cursor - offset >= fieldEnd) return;
        // Position 2 covers both 16-bit halves, so a fieldStart of 3, 4 or 5 skips position
        // entirely and level is the next field read.
        if (2 >= fieldStart) {
            this.position.first = TripleBuffer.readShortLE(data, cursor);
            cursor += 2;
            this.position.second = TripleBuffer.readShortLE(data, cursor);
            cursor += 2;
        }
        if (cursor - offset >= fieldEnd) return;
        if (LEVEL_OFFSET >= fieldStart) {
            this.level = (short)(data[cursor] & 0xFF);
            cursor++;
        }
        if (cursor - offset >= fieldEnd) return;
        if (DATA_LENGTH_OFFSET >= fieldStart) {
            this.dataLength = TripleBuffer.readShortLE(data, cursor) & 0xFFFF;
            cursor += 2;
        }
        if (cursor - offset >= fieldEnd) return;
        if (9 >= fieldStart) {
            this.ratio = (short)(data[cursor] & 0xFF);
            cursor++;
        }
        if (cursor - offset >= fieldEnd) return;
        if (10 >= fieldStart) {
            this.stepA = (short)(data[cursor] & 0xFF);
            cursor++;
        }
        if (cursor - offset >= fieldEnd) return;
        if (11 >= fieldStart) {
            this.cursorWidth = (short)(data[cursor] & 0xFF);
            cursor++;
        }
        if (cursor - offset >= fieldEnd) return;
        if (12 >= fieldStart) {
            this.cursorHeight = (short)(data[cursor] & 0xFF);
            cursor++;
        }
        if (cursor - offset >= fieldEnd) return;
        if (13 >= fieldStart) {
            this.foreground = (short)(data[cursor] & 0xFF);
            cursor++;
        }
        if (cursor - offset >= fieldEnd) return;
        if (14 >= fieldStart) {
            this.background = (short)(data[cursor] & 0xFF);
            cursor++;
        }
        if (cursor - offset >= fieldEnd) return;
        if (15 >= fieldStart) {
            this.stepF = (short)(data[cursor] & 0xFF);
            cursor++;
        }
        if (cursor - offset >= fieldEnd) return;
        if (16 >= fieldStart) {
            this.limit = TripleBuffer.readShortLE(data, cursor) & 0xFFFF;
            cursor += 2;
        }
        if (cursor - offset >= fieldEnd) return;
        // Byte 18 only advances the cursor. With fieldStart 0 and fieldEnd 19, readPartial reaches
        // this step after 18 bytes, passes over the reserved byte and stops without storing it.
        if (LAST_OFFSET >= fieldStart) {
            // the reserved byte is skipped
            cursor++;
        }
        if (cursor - offset >= fieldEnd) return;
    }

    public final void write(byte[] buf, int offset) {
    }

    /* Returns serialized byte size (19 bytes) */
    public final int size() {
        // 1 + 1 + 4 + 1 + 2 + 7 one-byte fields + 2 + 1 reserved = 19, the width Packet uses to
        // reach extentRec.
        return 19;
    }
}
