package decorder.data;

/* Cursor kept in the cache table under its level: the settings of the 0x09 message and its payload */
public final class CacheEntry {
    public byte[] source;
    public short ratio;
    public short stepD;
    public short stepE;
    public short stepA;
    public short level;
    public short cursorWidth;
    public short cursorHeight;
    public int length;
    public short tag;
    public short kind;
    public byte[] data;
    public byte[] style;
    public short foreground;
    public short background;
}
