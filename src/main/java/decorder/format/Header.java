package decorder.format;

import decorder.model.ShortPair;

/* Cursor position record */
public final class Header {
    private short type;
    public short flags;
    public ShortPair position = new ShortPair();
    private short checksum;

    /* Writes fields to a byte array */
    private void writeTo(byte[] buf, int offset) {
        buf[offset] = (byte) this.type; offset++;
        buf[offset] = (byte) this.flags; offset++;
        // position takes 4 bytes, so checksum lands at offset + 6, giving the 7 bytes that size
        // reports.
        this.position.writeTo(buf, offset); offset += 4;
        buf[offset] = (byte) this.checksum;
    }

    /* Reads fields from a byte array */
    private void readFrom(byte[] buf, int offset) {
        // Mirrors writeTo byte for byte; the two must change together.
        this.type = (short)(buf[offset] & 0xFF); offset++;
        this.flags = (short)(buf[offset] & 0xFF); offset++;
        this.position.readFrom(buf, offset); offset += 4;
        this.checksum = (short)(buf[offset] & 0xFF);
    }

    /* Loads fields from the start of the array; the offset is ignored */
    public final void read(byte[] data, int offset) {
        // checksum is not loaded here and keeps its earlier value.
        this.type = (short)(data[0] & 0xFF);
        this.flags = (short)(data[1] & 0xFF);
        this.position.readFrom(data, 2);
    }

    private static int size() {
        return 7;
    }
}
