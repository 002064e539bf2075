package decorder.data;

/* Bitmap header of the decoded picture (BITMAPINFOHEADER fields) */
public final class SceneData {
    public int size;
    public int width;
    public int height;
    public int planes;
    public int bitCount;
    public long compression;
    public int sizeImage;
    public int xPelsPerMeter;
    public int yPelsPerMeter;
    public long colorsUsed;
    public long colorsImportant;
}
