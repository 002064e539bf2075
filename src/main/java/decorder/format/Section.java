/*
 * Parses a section sub-record: read skips one leading byte and stores the next, masked to 0..255,
 * as the public version. size() reports the section as 12 bytes, and Packet.size() adds that
 * figure to its total. The nested part classes each report byte widths of their own. ExtraPart
 * also offers a greatest-common-divisor helper.
 */
package decorder.format;

/* Section record with its sub-parts */
public final class Section {
    private static int KIND_A = 1;
    private static int KIND_B = 2;
    private static int KIND_C = 3;
    private static int KIND_D = 4;
    private short kind;
    public short version;
    private int length;
    private HeaderPart headerPart = new HeaderPart();
    private DataPart dataPart = new DataPart();
    private TrailerPart trailerPart = new TrailerPart();
    private ExtraPart extraPart = new ExtraPart();

    /* Loads fields sequentially from byte array */
    public final void read(byte[] data, int offset) {
        // the first byte is skipped
        offset++;
        // Because version comes from offset+1, the buffer needs at least two bytes from offset.
        this.version = (short)(data[offset] & 0xFF);
    }

    private static void reset() {
    }

    /* Returns serialized byte size */
    public final int size() {
        return 12;
    }

    final class HeaderPart {
        private long offsetA;
        private long offsetB;
        private Section owner;

        public final void read(byte[] data, int offset) {
        }

        private static void reset() {
        }

        public static int size() {
            return 4 + 4;
        }
    }

    final class DataPart {
        private long offsetA;
        private long offsetB;
        private Section owner;

        public final void read(byte[] data, int offset) {
        }

        private static void reset() {
        }

        private static int size() {
            return 4 + 4;
        }
    }

    final class TrailerPart {
        private long offset;
        private Section owner;

        public final void read(byte[] data, int offset) {
        }

        private static void reset() {
        }

        private static int size() {
            return 4;
        }
    }

    public class ExtraPart {
        private long offset;
        private Section owner;

        ExtraPart(Section owner) {
        }

        public final void read(byte[] data, int offset) {
        }

        private static void reset() {
        }

        private static int size() {
            return 4;
        }

        public ExtraPart() {
        }

        /* Euclidean algorithm — returns greatest common divisor of two integers */
        public static int gcd(int a, int b) {
            // When both arguments are zero this returns 1, not 0, so dividing by the result cannot
            // divide by zero. With one zero argument the other is returned, for example gcd(0, 5)
            // gives 5.
            if (a == 0 && b == 0) return 1;
            // Tracing gcd(12, 18), the pairs go (18, 12), (12, 6), (6, 0), so 6 is returned.
            // Because Java's % keeps the dividend's sign, gcd(4, -6) returns -2.
            while (b != 0) {
                int t = a % b;
                a = b;
                b = t;
            }
            return a;
        }
    }

    /* Loads the fields from the given field index on, stopping after the given byte count */
    private void readPartial(byte[] data, int offset, int fieldStart, int fieldEnd) {
        // Both bounds count from offset. fieldStart 0 steps over the leading byte, and each check
        // returns once cursor - offset reaches fieldEnd. For example, fieldStart 0 with fieldEnd 1
        // stops after the skip and leaves version unchanged, while fieldEnd 2 also reads version
        // at offset+1.
        int cursor = offset;
        if (fieldStart <= 0) {
            cursor++;
        }
        if (cursor - offset >= fieldEnd) return;
        if (1 >= fieldStart) {
            this.version = (short)(data[cursor] & 0xFF);
            cursor++;
        }
        if (cursor - offset >= fieldEnd) return;
    }
}
