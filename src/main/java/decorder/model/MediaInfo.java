package decorder.model;

import java.nio.charset.StandardCharsets;

import util.bytes.TripleBuffer;

/* File header (2168 bytes, little-endian; strings are UTF-16LE, zero-padded):
   0 formatName (64 bytes), 64 version major, minor, build, revision (16-bit each),
   72 startTime, 80 endTime (64-bit, seconds since 1970), 88 totalFrames (32-bit, the number of records),
   92 fileSize (32-bit, bytes), 96 guid (80 bytes),
   176 viewer pcName (64 bytes), 240 viewer ip (32 bytes), 272 client pcName (64 bytes), 336 client ip (32 bytes),
   368 reserved up to 2168 */
public final class MediaInfo {
    public String formatName;
    public Version version = new Version();
    public long startTime;
    public long endTime;
    public long totalFrames;
    public long fileSize;
    public String guid;
    public Peer viewer = new Peer();
    public Peer client = new Peer();

    /* Version of the recorder */
    public static final class Version {
        public int major;
        public int minor;
        public int build;
        public int revision;
    }

    /* PC that took part in the session */
    public static final class Peer {
        public String pcName;
        public String ip;
    }

    /* Loads fields from the 2168-byte header */
    public final void parse(byte[] data, int offset) {
        this.formatName = readString(data, offset, 64);
        this.version.major = TripleBuffer.readShortLE(data, offset + 64) & 0xFFFF;
        this.version.minor = TripleBuffer.readShortLE(data, offset + 66) & 0xFFFF;
        this.version.build = TripleBuffer.readShortLE(data, offset + 68) & 0xFFFF;
        this.version.revision = TripleBuffer.readShortLE(data, offset + 70) & 0xFFFF;
        this.startTime = TripleBuffer.readLongLE(data, offset + 72);
        this.endTime = TripleBuffer.readLongLE(data, offset + 80);
        this.totalFrames = TripleBuffer.readIntLE(data, offset + 88) & 0xFFFFFFFFL;
        this.fileSize = TripleBuffer.readIntLE(data, offset + 92) & 0xFFFFFFFFL;
        this.guid = readString(data, offset + 96, 80);
        this.viewer.pcName = readString(data, offset + 176, 64);
        this.viewer.ip = readString(data, offset + 240, 32);
        this.client.pcName = readString(data, offset + 272, 64);
        this.client.ip = readString(data, offset + 336, 32);
    }

    /* Reads a zero-padded UTF-16LE field */
    private static String readString(byte[] data, int offset, int length) {
        String s = new String(data, offset, length, StandardCharsets.UTF_16LE);
        int end = s.indexOf('\0');
        return end < 0 ? s : s.substring(0, end);
    }
}
