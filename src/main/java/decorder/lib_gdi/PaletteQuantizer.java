package decorder.lib_gdi;

import decorder.model.Color2;
import decorder.model.LongTriple;

public final class PaletteQuantizer {

    private static int redMask16 = 63488;
    private static int greenMask16 = 2016;
    private static int blueMask16 = 31;

    private static int redMask15 = 31744;
    private static int greenMask15 = 992;
    private static int blueMask15 = 31;

    private static int redMask32 = 16711680;
    private static int greenMask32 = 65280;
    private static int blueMask32 = 255;

    private PaletteEntry[] palette;

    public PaletteQuantizer() {
        palette = new PaletteEntry[256];

        for (int i = 0; i < palette.length; i++)
            palette[i] = new PaletteEntry();
    }

    private static boolean channelsEqual(ColorConverter cc1, ColorConverter cc2) {
        if ((cc1.channels[0] == cc2.channels[0])
                && (cc1.channels[1] == cc2.channels[1])
                && (cc1.channels[2] == cc2.channels[2]))
            return true;
        else
            return false;
    }

    private int buildLookup(int iBpp, int cEntries, short[] lookup) {
        int colIndex = 0;

        if (iBpp <= cEntries) {
            return 0;
        }

        if (cEntries > 8) {
            return 0;
        }

        if (iBpp > 16) {
            iBpp = 15;
        }

        int count = 1 << iBpp;
        switch (iBpp) {

            case 15:
                for (; colIndex < count; colIndex++) {
                    int idx = nearestEntry(palette, 1 << cEntries, ColorConverter.packRgb(
                            (short) (colIndex >> 7 & 0x00F8),
                            (short) (colIndex >> 2 & 0x00F8),
                            (short) (colIndex << 3 & 0x00F8)));
                    lookup[colIndex] = (short) idx;
                }

                break;

            case 16:
                for (; colIndex < count; colIndex++) {
                    int idx = nearestEntry(palette, 1 << cEntries, ColorConverter.packRgb(
                            (short) (colIndex >> 8 & 0x00F8),
                            (short) (colIndex >> 3 & 0x00FC),
                            (short) (colIndex << 3 & 0x00F8)));
                    lookup[colIndex] = (short) idx;
                }

                break;

        }
        return colIndex;
    }

    private static int nearestEntry(PaletteEntry[] palette, int clrCount, long clrSource) {
        int min_dist = Integer.MAX_VALUE;
        int currentMin = 0;

        int qrd0 = 0;
        int qrd1 = 0;
        int qrd2 = 0;

        short red = (short) ((int) clrSource & 0xFF);
        short green = (short) ((int) clrSource >> 8 & 0xFF);
        short blue = (short) ((int) clrSource >> 16 & 0xFF);

        int i = 0;
        for ( ; i < clrCount; i++) {
            qrd0 = (red - palette[i].red) * (red - palette[i].red);
            qrd1 = (green - palette[i].green) * (green - palette[i].green);
            qrd2 = (blue - palette[i].blue) * (blue - palette[i].blue);

            qrd0 = qrd0 + qrd1 + qrd2;

            if (qrd0 < min_dist) {
                min_dist = qrd0;
                currentMin = i;

                if (0 == qrd0) {
                    break;
                }
            }
        }

        return currentMin;
    }

    private static PaletteEntry[] quadsToEntries(Color2[] quads, int numQuads) {
        PaletteEntry[] local = new PaletteEntry[numQuads];

        for (int i = 0; i < numQuads; i++) {
            local[i] = new PaletteEntry();

            local[i].setColors(quads[i].blue, quads[i].green, quads[i].red, (short) 0);
        }

        return local;
    }

    private static Color2[] entriesToQuads(PaletteEntry[] picture, int iPicture) {
        Color2[] quads = new Color2[iPicture];

        for (int i = 0; i < iPicture; i++) {
            quads[i] = new Color2();

            quads[i].red = picture[i].blue;
            quads[i].green = picture[i].green;
            quads[i].blue = picture[i].red;
        }

        return quads;
    }


    private static void copyQuadsToEntries(PaletteEntry[] p1, Color2[] p2, int iLimit) {
        for (int i = 0; i < iLimit; i++) {
            p1[i].blue = p2[i].red;
            p1[i].green = p2[i].green;
            p1[i].red = p2[i].blue;

            p1[i].flags = 0;
        }
    }

    private static void copyEntriesToQuads(Color2[] p1, PaletteEntry[] p2, int iLimit) {
        int i = 0;
        for (; i < iLimit; i++) {
            p1[i].blue = p2[i].red;
            p1[i].green = p2[i].green;
            p1[i].red = p2[i].blue;

            p1[i].alpha = 0;
        }
    }

    private static short extractRed16(int color16) {
        return (short) ((color16 & 0x7C00) >> 7);
    }

    private static short extractGreen16(int color16) {
        return (short) ((color16 & 0x3E0) >> 2);
    }

    private static short extractBlue16(int color16) {
        return (short) ((color16 & 0x1F) << 3);
    }

    private static short extractRed15(int color15) {
        return (short) ((color15 & 0xF800) >> 8);
    }

    private static short extractGreen15(int color15) {
        return (short) ((color15 & 0x7E0) >> 3);
    }

    private static short extractBlue15(int color15) {
        return (short) ((color15 & 0x1F) << 3);
    }

    private static short packRed16(long clr32) {
        return (short) ((clr32 & 0x7C00) >> 7);
    }

    private static short packGreen16(long clr32) {
        return (short) ((clr32 & 0x3E0) >> 2);
    }

    private static short packBlue16(long clr32) {
        return (short) ((clr32 & 0x001F) << 3);
    }

    private static short packRed15(long clr32) {
        return (short) ((clr32 & 0xF800) >> 8);
    }

    private static short packGreen15(long clr32) {
        return (short) ((clr32 & 0x07E0) >> 3);
    }

    private static short packBlue15(long clr32) {
        return (short) ((clr32 & 0x001F) << 3);
    }




    private static short packRedFromPixel(short pixel[]) {
        return (short) (pixel[1] << 1 & 0xF8);
    }


    private static short packGreenFromPixel(short pixel[]) {
        return (short) (pixel[0] >> 2 & 0xF8);
    }

    private static short packBlueFromPixel(short pixel[]) {
        return (short) (pixel[0] << 3);
    }

    private static short packAlphaFromPixel(short pixel[]) {
        return (short) (pixel[1] & 0xF8);
    }

    private static short packGreen6FromPixel(short pixel[]) {
        return (short) (pixel[0] >> 3 & 0xFC);
    }

    private static short packBlue5FromPixel(short pixel[]) {
        return (short) (pixel[0] << 3);
    }

    private static short packRgb555Bytes(byte[] input) {
        return (short) ((input[0] & 0xFF) >> 3 | (short) ((input[1] & 0xFF) >> 3) << 5 |
                (short) ((input[2] & 0xFF) >> 3) << 10);
    }

    private static LongTriple newColorMapData(int size) {

        return new LongTriple();
    }

    public static LongTriple createColorMap(int nBpp) {

        return new LongTriple();
    }
}
