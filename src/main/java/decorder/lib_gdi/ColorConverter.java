package decorder.lib_gdi;

import decorder.model.Color2;

public class ColorConverter {

    public short[] channels;

    PaletteQuantizer palette;

    public ColorConverter() {
    }

    public static short getRed(long rgb) {
        return (short) (rgb & 0xFF);
    }

    public static short getGreen(long rgb) {
        return (short) (rgb >> 8 & 0xFF);
    }

    public static short getBlue(long rgb) {
        return (short) (rgb >> 16 & 0xFF);
    }

    private static short getAlpha(long rgb) {
        return (short) (rgb >> 24);
    }

    public static long packRgb(short r,short g, short b) {

        return ((long)r) | ((long)g) << 8 | ((long)b) << 16;
    }

    public static long fromRgb15(long color15) {
        short r = (short) (color15 >> 7 & 0xF8);
        short g = (short) (color15 >> 2 & 0xF8);
        short b = (short) (color15 << 3 & 0xF8);
        return packRgb(r,g,b);
    }

    public static long fromRgb16(long color16) {
        short r = (short) (color16 >> 8 & 0xF8);
        short g = (short) (color16 >> 3 & 0xFC);
        short b = (short) (color16 << 3 & 0xF8);
        return packRgb(r,g,b);
    }

    private static long swapRedBlue(long color) {
        return (color & 0xFF) << 16 | (color & 0xFF0000) >> 16 | color & 0xFF00;
    }

    private static long packPaletteEntry(int index, PaletteEntry[] entries) {
        return ColorConverter.packRgb(
                entries[index].red,
                entries[index].green,
                entries[index].blue);
    }

    private static long packQuadEntry(int iColor, Color2[] quads) {
        return ColorConverter.packRgb(quads[iColor].blue,
                quads[iColor].green,
                quads[iColor].red);
    }

    private static int packColor16(int r, int g, int b) {
        return (r & 0xF8) >> 3 | (g & 0xFC) << 3 | (b & 0xF8) << 8;
    }

    private static int packRgb15(short[] rgb) {
        return (short) (rgb[0] >> 3 | (rgb[1] >> 3) << 5 | (rgb[2] >> 3) << 10);
    }

    private ColorConverter(PaletteQuantizer palette) {
        this.channels = new short[3];
    }


}
