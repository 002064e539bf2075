package decorder.lib_gdi;

public final class PaletteEntry {

    public short red;
    public short green;
    public short blue;
    public short flags;

    public final void setColors(short peRed, short peGreen, short peBlue, short peFlags) {
        red = peRed;
        green = peGreen;
        blue = peBlue;
        flags = peFlags;
    }

    private void setFromArray(short[] val) {
        this.red = val[0];
        this.green = val[1];
        this.blue = val[2];
        this.flags = val[3];
    }

    private static int entrySize() {
        return 4;
    }
}
