package decorder.model;

/* Decoder snapshot cached while a record is decoded ahead, for seeking */
public final class DataBlock {
    public long startOffset;
    public long viewTime;
    public byte[] screenImage;
    public byte[] codecState;
    public byte[] bitmapCache;
    public byte[] tableCache;
}
