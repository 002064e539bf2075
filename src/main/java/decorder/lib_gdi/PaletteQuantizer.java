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

    private int buildLookup(int iBpp, int paletteBits, short[] lookup) {
        int colIndex = 0;

        if (iBpp <= paletteBits) {
            return 0;
        }

        if (paletteBits > 8) {
            return 0;
        }

        if (iBpp > 16) {
            iBpp = 15;
        }

        int count = 1 << iBpp;
        switch (iBpp) {

            case 15:
                for (; colIndex < count; colIndex++) {
                    int idx = nearestEntry(palette, 1 << paletteBits, ColorConverter.packRgb(
                            (short) (colIndex >> 7 & 0x00F8),
                            (short) (colIndex >> 2 & 0x00F8),
                            (short) (colIndex << 3 & 0x00F8)));
                    lookup[colIndex] = (short) idx;
                }

                break;

            case 16:
                for (; colIndex < count; colIndex++) {
                    int idx = nearestEntry(palette, 1 << paletteBits, ColorConverter.packRgb(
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

        int distance = 0;
        int greenDistance = 0;
        int blueDistance = 0;

        short red = (short) (clrSource & 0xFF);
        short green = (short) (clrSource >> 8 & 0xFF);
        short blue = (short) (clrSource >> 16 & 0xFF);

        int i = 0;
        for ( ; i < clrCount; i++) {
            distance = (red - palette[i].red) * (red - palette[i].red);
            greenDistance = (green - palette[i].green) * (green - palette[i].green);
            blueDistance = (blue - palette[i].blue) * (blue - palette[i].blue);

            distance = distance + greenDistance + blueDistance;

            if (distance < min_dist) {
                min_dist = distance;
                currentMin = i;

                if (0 == distance) {
                    break;
                }
            }
        }

        return currentMin;
    }

    private static PaletteEntry[] quadsToEntries(Color2[] quads, int numQuads) {
        PaletteEntry[] entries = new PaletteEntry[numQuads];

        for (int i = 0; i < numQuads; i++) {
            entries[i] = new PaletteEntry();

            entries[i].setColors(quads[i].blue, quads[i].green, quads[i].red, (short) 0);
        }

        return entries;
    }

    private static Color2[] entriesToQuads(PaletteEntry[] entries, int count) {
        Color2[] quads = new Color2[count];

        for (int i = 0; i < count; i++) {
            quads[i] = new Color2();

            quads[i].red = entries[i].blue;
            quads[i].green = entries[i].green;
            quads[i].blue = entries[i].red;
        }

        return quads;
    }


    private static void copyQuadsToEntries(PaletteEntry[] entries, Color2[] quads, int iLimit) {
        for (int i = 0; i < iLimit; i++) {
            entries[i].blue = quads[i].red;
            entries[i].green = quads[i].green;
            entries[i].red = quads[i].blue;

            entries[i].flags = 0;
        }
    }

    private static void copyEntriesToQuads(Color2[] quads, PaletteEntry[] entries, int iLimit) {
        int i = 0;
        for (; i < iLimit; i++) {
            quads[i].blue = entries[i].red;
            quads[i].green = entries[i].green;
            quads[i].red = entries[i].blue;

            quads[i].alpha = 0;
        }
    }

    private static short extractRed15(int color15) {
        return (short) ((color15 & 0x7C00) >> 7);
    }

    private static short extractGreen15(int color15) {
        return (short) ((color15 & 0x3E0) >> 2);
    }

    private static short extractBlue15(int color15) {
        return (short) ((color15 & 0x1F) << 3);
    }

    private static short extractRed16(int color16) {
        return (short) ((color16 & 0xF800) >> 8);
    }

    private static short extractGreen16(int color16) {
        return (short) ((color16 & 0x7E0) >> 3);
    }

    private static short extractBlue16(int color16) {
        return (short) ((color16 & 0x1F) << 3);
    }

    private static short packRed15(long color15) {
        return (short) ((color15 & 0x7C00) >> 7);
    }

    private static short packGreen15(long color15) {
        return (short) ((color15 & 0x3E0) >> 2);
    }

    private static short packBlue15(long color15) {
        return (short) ((color15 & 0x001F) << 3);
    }

    private static short packRed16(long color16) {
        return (short) ((color16 & 0xF800) >> 8);
    }

    private static short packGreen16(long color16) {
        return (short) ((color16 & 0x07E0) >> 3);
    }

    private static short packBlue16(long color16) {
        return (short) ((color16 & 0x001F) << 3);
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
        return (short) ((input[0] & 0xFF) >> 3 | ((input[1] & 0xFF) >> 3) << 5 |
                ((input[2] & 0xFF) >> 3) << 10);
    }

    private static LongTriple newColorMapData(int size) {

        return new LongTriple();
    }

    public static LongTriple createColorMap(int nBpp) {

        return new LongTriple();
    }
}
