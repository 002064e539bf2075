package decorder.model;

/* Decoder snapshot cached while a record is decoded ahead, for seeking */
public final class DataBlock {
    public long startOffset;
    public long endOffset;
    public byte[] keyMaterial;
    public byte[] ivBytes;
    public byte[] tagBytes;
    public byte[] signatureBytes;
}
