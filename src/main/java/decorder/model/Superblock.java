package decorder.model;

import decorder.data.Extent;

/* Stream options: what the decoder is set up with */
public final class Superblock {
    public long flags;
    public int primaryOption;
    public int secondaryOption;
    public int bitDepth;
    public Extent extent = new Extent();
    public int cacheSize;
    public int frameMode;
    public int encodeType;
}
