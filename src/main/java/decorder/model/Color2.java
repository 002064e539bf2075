package decorder.model;

/* Palette colour (4 bytes): red, green, blue, alpha */
public final class Color2 {
    public short red;
    public short green;
    public short blue;
    public short alpha;

    /* Loads fields sequentially from byte array */
    public final void read(byte[] data, int offset) {
        this.red = (short)(data[offset] & 0xFF);
        this.green = (short)(data[offset + 1] & 0xFF);
        this.blue = (short)(data[offset + 2] & 0xFF);
        this.alpha = (short)(data[offset + 3] & 0xFF);
    }

    /* Serializes fields into byte array */
    public final void write(byte[] buf, int offset) {
        buf[offset] = (byte) this.red;
        buf[offset + 1] = (byte) this.green;
        buf[offset + 2] = (byte) this.blue;
        buf[offset + 3] = (byte) this.alpha;
    }
}
