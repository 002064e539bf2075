/*
 * Parses a 71-byte packet: a one-byte id and three reserved bytes, then eight sub-records read one
 * after another from the same buffer. read hands each sub-record the running offset and advances
 * it by that record's width, so each record's size has to match what its own read consumes. size()
 * adds the same widths, which lets a caller step from one packet to the next.
 */
package decorder.format;

import decorder.model.ByteSerializable;

/* Packet record composed of the sub-records below */
public final class Packet implements ByteSerializable {
    public short id;
    private short reservedFirst;
    private short reservedSecond;
    private short reservedThird;
    /**
     * read refills these same sub-record objects rather than creating new ones, so a reference
     * taken from one of these fields shows new values after the next read.
     */
    public Coordinate headerRec = new Coordinate();
    public Descriptor dataRec = new Descriptor();
    private Descriptor dataRecExtra = new Descriptor();
    public Status statusRec = new Status();
    public Settings settingsRec = new Settings();
    public Extent extentRec = new Extent();
    public Triplet tripletRec = new Triplet();
    public Section sectionRec = new Section();
    public Header positionRec = new Header();

    /* Loads fields sequentially from byte array */
    public final void read(byte[] data, int offset) {
        // id is masked to 0..255; the four increments below step over it and the three reserved
        // bytes, so headerRec starts at offset+4.
        this.id = (short)(data[offset] & 0xFF);
        // three reserved bytes
        offset++;
        offset++;
        offset++;
        offset++;
        // Sub-record positions from the packet start: headerRec 4, dataRec 8, dataRecExtra 16,
        // statusRec 24, settingsRec 28, extentRec 47, tripletRec 55, sectionRec 59. A wrong step
        // here shifts every later field.
        this.headerRec.read(data, offset);
        offset += 4;
        this.dataRec.read(data, offset);
        offset += this.dataRec.size();
        // A second 8-byte Descriptor follows the first; its values stay in this private field.
        this.dataRecExtra.read(data, offset);
        offset += this.dataRecExtra.size();
        this.statusRec.read(data, offset);
        offset += 4;
        this.settingsRec.read(data, offset);
        offset += this.settingsRec.size();
        this.extentRec.read(data, offset);
        offset += this.extentRec.size();
        // The literal 4 matches Triplet.size(), just as the 4 after statusRec matches
        // Status.size().
        this.tripletRec.read(data, offset);
        offset += 4;
        this.sectionRec.read(data, offset);
    }

    /* Loads the fields from byte position fieldStart on, stopping once fieldEnd bytes are reached */
    private void readPartial(byte[] data, int fieldStart, int fieldEnd) {
        // Positions count from data[0], not from any offset. For example, fieldStart 0 with
        // fieldEnd 10 reads id, steps the cursor to 4, and reads headerRec (cursor 8). It then
        // reads dataRec in full (cursor 16) before returning, so a record that crosses fieldEnd is
        // still read completely.
        int cursor = 0;
        if (fieldEnd <= 0) return;
        if (fieldStart >= fieldEnd) return;
        if (fieldStart <= 0) {
            this.id = (short)(data[cursor] & 0xFF);
            cursor++;
            if (fieldEnd <= 1) return;
        }
        if (fieldStart <= cursor && fieldEnd <= ++cursor) return;
        if (fieldStart <= cursor && fieldEnd <= ++cursor) return;
        if (fieldStart <= cursor && fieldEnd <= ++cursor) return;
        if (fieldStart <= cursor) {
            this.headerRec.read(data, cursor);
            cursor += 4;
            if (fieldEnd <= cursor) return;
        }
        if (fieldStart <= cursor) {
            this.dataRec.read(data, cursor);
            cursor += this.dataRec.size();
            if (fieldEnd <= cursor) return;
        }
        if (fieldStart <= cursor) {
            this.dataRecExtra.read(data, cursor);
            cursor += this.dataRecExtra.size();
            if (fieldEnd <= cursor) return;
        }
        if (fieldStart <= cursor) {
            this.statusRec.read(data, cursor);
            cursor += 4;
            if (fieldEnd <= cursor) return;
        }
        if (fieldStart <= cursor) {
            this.settingsRec.read(data, cursor);
            cursor += this.settingsRec.size();
            if (fieldEnd <= cursor) return;
        }
        if (fieldStart <= cursor) {
            this.extentRec.read(data, cursor);
            cursor += this.extentRec.size();
            if (fieldEnd <= cursor) return;
        }
        if (fieldStart <= cursor) {
            this.tripletRec.read(data, cursor);
            cursor += 4;
            if (fieldEnd <= cursor) return;
        }
        if (fieldStart <= cursor) {
            this.sectionRec.read(data, cursor);
            if (fieldEnd <= cursor + this.sectionRec.size()) return;
        }
    }

    public final void write(byte[] buf, int offset) {
    }

    /* Returns serialized byte size */
    public final int size() {
        // 4 + 4 + 8 + 8 + 4 + 19 + 8 + 4 + 12 = 71 bytes, the same layout that read walks through.
        int size = 4;  // id + three reserved bytes
        size += this.headerRec.size();
        size += this.dataRec.size();
        size += this.dataRecExtra.size();
        size += this.statusRec.size();
        size += this.settingsRec.size();
        size += this.extentRec.size();
        size += this.tripletRec.size();
        size += this.sectionRec.size();
        return size;
    }

    private static void reset() {
    }
}
