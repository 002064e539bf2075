/*
 * Holds a pair of byte arrays sized in 3-byte groups, together with static helpers that convert
 * primitives to and from byte arrays in big- and little-endian order. A sized constructor, or a
 * call to allocateBuffers after setting size, creates both arrays at size * 3 bytes. loadInput
 * fills the input array from the front. copyUnmarkedTriples spreads groups from a caller's array
 * into the output array, skipping slots the caller has marked. The conversion helpers share no
 * state with the instance; some of the readers build on other readers.
 */
package util.bytes;

import java.io.IOException;

public class TripleBuffer {

	/**
	 * Counts 3-byte groups, not bytes. Changing it after construction leaves both arrays at their
	 * old length until allocateBuffers runs again.
	 */
	public int size;
	public byte[] inputBuffer;
	public byte[] outputBuffer;

	/**
	 * Leaves size at 0 and both arrays null, so loadInput and copyUnmarkedTriples fail until size
	 * is set and allocateBuffers is called.
	 */
	public TripleBuffer() {

	}

	/**
	 * Puts the high byte first, and the byte casts keep only the low eight bits of each shift;
	 * 0x1234 gives {0x12, 0x34}.
	 */
	private static byte[] shortToBytesBE(final short arg) {
		final byte[] bout = new byte[2];
		bout[0] = (byte) (arg >> 8);
		bout[1] = (byte) (arg);
		return bout;
	}

	private static byte[] charToBytesBE(final char arg) {
		final byte[] bout = new byte[2];
		bout[0] = (byte) (arg >> 8);
		bout[1] = (byte) (arg);
		return bout;
	}

	/**
	 * For example, 0x01020304 gives {1, 2, 3, 4}.
	 */
	private static byte[] intToBytesBE(final int arg) {
		final byte[] bout = new byte[4];
		bout[0] = (byte) (arg >>> 24);
		bout[1] = (byte) (arg >> 16);
		bout[2] = (byte) (arg >> 8);
		bout[3] = (byte) (arg);
		return bout;
	}

	private static byte[] longToBytesBE(final long arg) {
		final byte[] bout = new byte[8];
		bout[0] = (byte) ((arg >> 56) & 0xFFL);
		bout[1] = (byte) ((arg >> 48) & 0xFFL);
		bout[2] = (byte) ((arg >> 40) & 0xFFL);
		bout[3] = (byte) ((arg >> 32) & 0xFFL);
		bout[4] = (byte) ((arg >> 24) & 0xFFL);
		bout[5] = (byte) ((arg >> 16) & 0xFFL);
		bout[6] = (byte) ((arg >> 8) & 0xFFL);
		bout[7] = (byte) ((arg) & 0xFFL);
		return bout;
	}

	/**
	 * Puts the low byte first: 0x1234 gives {0x34, 0x12}.
	 */
	public static byte[] shortToBytesLE(final short arg) {
		final byte[] bout = new byte[2];
		bout[0] = (byte) (arg);
		bout[1] = (byte) (arg >> 8);
		return bout;
	}

	private static byte[] charToBytesLE(final char arg) {
		final byte[] bout = new byte[2];
		bout[0] = (byte) (arg);
		bout[1] = (byte) (arg >> 8);
		return bout;
	}

	public static byte[] intToBytesLE(final int arg) {
		final byte[] bout = new byte[4];
		bout[0] = (byte) (arg);
		bout[1] = (byte) (arg >> 8);
		bout[2] = (byte) (arg >> 16);
		bout[3] = (byte) (arg >> 24);
		return bout;
	}

	// Writes the low 24 bits big-endian; the fourth byte stays zero.
	private static byte[] int24ToBytesBE(final int arg) {
		final byte[] bout = new byte[4];
		bout[0] = (byte) (arg >> 16);
		bout[1] = (byte) (arg >> 8);
		bout[2] = (byte) (arg);
		return bout;
	}

	public static byte[] longToBytesLE(final long arg) {
		final byte[] bout = new byte[8];
		bout[0] = (byte) (arg);
		bout[1] = (byte) (arg >> 8);
		bout[2] = (byte) (arg >> 16);
		bout[3] = (byte) (arg >> 24);
		bout[4] = (byte) (arg >> 32);
		bout[5] = (byte) (arg >> 40);
		bout[6] = (byte) (arg >> 48);
		bout[7] = (byte) (arg >> 56);
		return bout;
	}

	/**
	 * Float.floatToIntBits maps every NaN to one canonical bit pattern, so NaN payloads are not
	 * kept.
	 */
	private static byte[] floatToBytesBE(final float arg) {
		final int bits = Float.floatToIntBits(arg);
		final byte[] bout = new byte[4];
		bout[0] = (byte) (bits >>> 24);
		bout[1] = (byte) (bits >> 16);
		bout[2] = (byte) (bits >> 8);
		bout[3] = (byte) (bits);
		return bout;
	}

	private static byte[] doubleToBytesBE(final double arg) {
		final long bits = Double.doubleToLongBits(arg);
		final byte[] bout = new byte[8];
		bout[0] = (byte) ((bits >> 56) & 0xFFL);
		bout[1] = (byte) ((bits >> 48) & 0xFFL);
		bout[2] = (byte) ((bits >> 40) & 0xFFL);
		bout[3] = (byte) ((bits >> 32) & 0xFFL);
		bout[4] = (byte) ((bits >> 24) & 0xFFL);
		bout[5] = (byte) ((bits >> 16) & 0xFFL);
		bout[6] = (byte) ((bits >> 8) & 0xFFL);
		bout[7] = (byte) ((bits) & 0xFFL);
		return bout;
	}

	private static short readShortBE(final byte[] buffer, final int offset) {
		// Masking with 0xFF stops sign extension before the bytes are combined, and the cast back
		// to short reads bit 15 as the sign: {0xFF, 0xFE} gives -2 here, while readUnsignedShortBE
		// gives 65534.
		return (short) (((buffer[offset] & 0xFF) << 8) | ((buffer[offset + 1]) & 0xFF));
	}

	private static int readUnsignedShortBE(final byte[] buffer,
			final int offset) {
		return ((buffer[offset] & 0xFF) << 8) | ((buffer[offset + 1]) & 0xFF);
	}

	private static char readCharBE(final byte[] buffer, final int offset) {
		return (char) (((buffer[offset] & 0xFF) << 8) | ((buffer[offset + 1]) & 0xFF));
	}

	private static int readIntBE(final byte[] buffer, final int offset) {
		// The first byte is left unmasked. Its sign-extended upper bits are shifted out by << 24,
		// so {0x80, 0, 0, 1} still gives 0x80000001.
		return buffer[offset] << 24 | (buffer[offset + 1] & 0xFF) << 16
				| (buffer[offset + 2] & 0xFF) << 8 | buffer[offset + 3] & 0xFF;
	}

	private static long readLongBE(final byte[] buffer, final int offset) {
		// Each byte is widened to long before shifting, because an int shift by 32 or more takes
		// its count modulo 32 and would fold the bytes back into the low bits.
		return ((long) (buffer[offset] & 0xFF)) << 56
				| ((long) (buffer[offset + 1] & 0xFF)) << 48
				| ((long) (buffer[offset + 2] & 0xFF)) << 40
				| ((long) (buffer[offset + 3] & 0xFF)) << 32
				| ((long) (buffer[offset + 4] & 0xFF)) << 24
				| ((long) (buffer[offset + 5] & 0xFF)) << 16
				| ((long) (buffer[offset + 6] & 0xFF)) << 8
				| buffer[offset + 7] & 0xFF;
	}

	private static float readFloatBE(byte[] buffer, int offset)
			throws IOException {
		return Float.intBitsToFloat(readIntBE(buffer, offset));
	}

	private static double readDoubleBE(byte[] buffer, int offset)
			throws IOException {
		return Double.longBitsToDouble(readLongBE(buffer, offset));
	}

	/**
	 * Same decoding as the offset readers with the offset fixed at 0.
	 */
	private static short readFirstShortBE(final byte[] buffer) {
		return (short) (((buffer[0] & 0xFF) << 8) | ((buffer[1]) & 0xFF));
	}

	private static char readFirstCharBE(final byte[] buffer) {
		return (char) (((buffer[0] & 0xFF) << 8) | ((buffer[1]) & 0xFF));
	}

	private static int readFirstIntBE(final byte[] buffer) {
		return buffer[0] << 24 | (buffer[1] & 0xFF) << 16
				| (buffer[2] & 0xFF) << 8 | buffer[3] & 0xFF;
	}

	private static long readFirstLongBE(final byte[] buffer) {
		return ((long) (buffer[0] & 0xFF)) << 56
				| ((long) (buffer[1] & 0xFF)) << 48
				| ((long) (buffer[2] & 0xFF)) << 40
				| ((long) (buffer[3] & 0xFF)) << 32
				| ((long) (buffer[4] & 0xFF)) << 24
				| ((long) (buffer[5] & 0xFF)) << 16
				| ((long) (buffer[6] & 0xFF)) << 8
				| buffer[7] & 0xFF;
	}

	private static float readFirstFloatBE(byte[] buffer)
			throws IOException {
		return Float.intBitsToFloat(readFirstIntBE(buffer));
	}

	private static double readFirstDoubleBE(byte[] buffer)
			throws IOException {
		return Double.longBitsToDouble(readFirstLongBE(buffer));
	}

	public static short readShortLE(final byte[] buffer, final int offset) {
		// For example, {0xFE, 0xFF} gives -2.
		return (short) ((0xFF & buffer[offset]) | ((0xFF & buffer[offset + 1]) << 8));
	}

	private static int readUnsignedShortLE(final byte[] buffer,
			final int offset) {
		return (0xFF & buffer[offset]) | ((0xFF & buffer[offset + 1]) << 8);
	}

	/**
	 * Takes three bytes, low byte first, and the result is never negative, from 0 to 16777215; {1,
	 * 2, 3} gives 0x030201.
	 */
	private static int readInt24LE(final byte[] buffer, final int offset) {
		int ret = 0;
		int off = 0;
		for (int shift = 0; shift < 24; shift += 8) {
			ret |= (buffer[offset + off] & 0xFF) << shift;
			off++;
		}
		return ret;
	}

	public static int readIntLE(final byte[] buffer, final int offset) {
		int ret = 0;
		int off = 0;
		for (int shift = 0; shift < 32; shift += 8) {
			// Shifts run 0, 8, 16, 24, so the fourth byte lands in the sign bit and the result can
			// be negative.
			ret |= (buffer[offset + off] & 0xFF) << shift;
			off++;
		}
		return ret;
	}

	// Reads up to four bytes from the start; shorter arrays give a partial value.
	public static int readIntLEPrefix(final byte[] buffer) {
		// For example, {0x01, 0x02} gives 0x0201, which is 513, and an empty array gives 0.
		final int buflen = buffer.length;
		int ret = 0;
		int off = 0;
		for (int shift = 0; shift < 32 && buflen > off; shift += 8) {
			ret |= (buffer[off] & 0xFF) << shift;
			off++;
		}
		return ret;
	}

	public static long readUnsignedIntLE(final byte[] buffer,
			final int offset) {
		long ret = 0;
		int off = 0;
		for (int shift = 0; shift < 32; shift += 8) {
			// The long cast before the shift keeps the top byte out of the sign, so four 0xFF
			// bytes give 4294967295 instead of -1.
			ret |= (long) (buffer[offset + off] & 0xFF) << shift;
			off++;
		}
		return ret;
	}

	public static long readLongLE(final byte[] buffer, final int offset) {
		long ret = 0L;
		int off = 0;
		for (int shift = 0; shift < 64; shift += 8) {
			// The long cast is needed for shifts of 32 and above, which an int would take modulo
			// 32.
			ret |= (long) (buffer[offset + off] & 0xFF) << shift;
			off++;
		}
		return ret;
	}

	// Reads up to eight bytes from the start of the array; offset is not used.
	public static long readLongLEPrefix(final byte[] buffer, final int offset) {
		final int buflen = buffer.length;
		long ret = 0L;
		int off = 0;
		for (int shift = 0; shift < 64 && buflen > off; shift += 8) {
			// For example, a three-byte array {1, 2, 3} gives 0x030201, with the missing high
			// bytes left zero.
			ret |= (long) (buffer[off] & 0xFF) << shift;
			off++;
		}
		return ret;
	}

	/**
	 * Builds the bits in the same way as readLongLE, then reinterprets them as an IEEE double.
	 */
	private static double readDoubleLE(final byte[] buffer, final int offset) {
		long ret = 0L;
		int off = 0;
		for (int shift = 0; shift < 64; shift += 8) {
			ret |= (long) (buffer[offset + off] & 0xFF) << shift;
			off++;
		}
		return Double.longBitsToDouble(ret);
	}

	private static float readFloatLE(final byte[] buffer, final int offset) {
		int ret = 0;
		int off = 0;
		for (int shift = 0; shift < 32; shift += 8) {
			ret |= (buffer[offset + off] & 0xFF) << shift;
			off++;
		}
		return Float.intBitsToFloat(ret);
	}

	private static short readFirstShortLE(final byte[] buffer) {
		return (short) ((0xFF & buffer[0]) | ((0xFF & buffer[1]) << 8));
	}

	public static int readFirstIntLE(final byte[] buffer) {
		int ret = 0;
		int off = 0;
		for (int shift = 0; shift < 32; shift += 8) {
			ret |= (buffer[off] & 0xFF) << shift;
			off++;
		}
		return ret;
	}

	public static int readFirstUnsignedShortLE(final byte[] buffer) {
		return (0xFF & buffer[0]) | ((0xFF & buffer[1]) << 8);
	}

	public static int unsignedByteToInt(final byte arg) {
		// Masking drops the sign extension: (byte) -1 gives 255.
		return 0 | (arg & 0xff);
	}

	private static long readFirstLongLE(final byte[] buffer) {
		long ret = 0L;
		int off = 0;
		for (int shift = 0; shift < 64; shift += 8) {
			ret |= (long) (buffer[off] & 0xFF) << shift;
			off++;
		}
		return ret;
	}

	private static double readFirstDoubleLE(final byte[] buffer) {
		long ret = 0L;
		int off = 0;
		for (int shift = 0; shift < 64; shift += 8) {
			ret |= (long) (buffer[off] & 0xFF) << shift;
			off++;
		}
		return Double.longBitsToDouble(ret);
	}

	private static float readFirstFloatLE(final byte[] buffer) {
		int ret = 0;
		int off = 0;
		for (int shift = 0; shift < 32; shift += 8) {
			ret |= (buffer[off] & 0xFF) << shift;
			off++;
		}
		return Float.intBitsToFloat(ret);
	}

	public static short unsignedByteToShort(final byte arg) {
		return (short) (0 | (arg & 0xff));
	}

	private static int unsignedShortToInt(final short arg) {
		// For example, (short) -1 gives 65535.
		return (0 | (arg & 0xffff));
	}

	private static long unsignedIntToLong(final int arg) {
		// The long mask keeps the result positive: -1 gives 4294967295.
		return (0L | (arg & 0xffffffffL));
	}

	// Writes the string as UTF-16LE, optionally followed by a two-byte zero terminator.
	private static void writeChars(final String arg, final byte[] buf,
			final boolean eos) {
		// buf must hold 2 * length bytes, plus 2 more when eos is set. Characters outside the
		// Basic Multilingual Plane go out as their two surrogate chars. "AB" with eos gives {0x41,
		// 0, 0x42, 0, 0, 0}.
		int i = 0;
		for (; i < arg.length(); i += 1) {
			final char ch = arg.charAt(i);
			buf[i * 2] = (byte) ch;
			buf[i * 2 + 1] = (byte) (ch >> 8);
		}
		if (eos) {
			buf[i * 2] = 0;
			buf[i * 2 + 1] = 0;
		}
	}

	public TripleBuffer(int size) {
		this.size = size;
		allocateBuffers();

	}

	public void allocateBuffers() {
		// A negative size throws NegativeArraySizeException, and a size above 715827882 overflows
		// size * 3 in int arithmetic.
		inputBuffer = new byte[size * 3];
		outputBuffer = new byte[size * 3];

	}

	public static void noOp() {
	}

	/**
	 * Returns the live array, so writes through the result change this object's buffer.
	 */
	public byte[] getInputBuffer() {
		return inputBuffer;
	}

	public byte[] getOutputBuffer() {
		return outputBuffer;
	}

	public void loadInput(byte[] data, int tripleCount) {
		// Copies tripleCount * 3 bytes from the start of data. It throws IndexOutOfBoundsException
		// if either array is too short, and bytes past the copied range keep their earlier
		// contents.
		System.arraycopy(data, 0, inputBuffer, 0, tripleCount * 3);
	}

	// Copies consecutive 3-byte groups into the output slots whose mark is false.
	public void copyUnmarkedTriples(byte[] source, int count,
			boolean[] markArray) {
		// Nothing happens when count is zero or negative. For example, with count 2 and marks
		// {true, false, true, false}, source group 0 goes to slot 1 (bytes 3 to 5) and group 1
		// goes to slot 3 (bytes 9 to 11). Marked slots are never written.
		if (count > 0) {
			int j = 0;
			for (int i = 0; i < count; i++) {

				// Skips past marked slots. markArray must contain at least count false entries
				// from index 0, or this scan runs off the end and throws
				// ArrayIndexOutOfBoundsException.
				while (markArray[j])
					j++;
				System.arraycopy(source, i * 3, outputBuffer, j * 3, 3);
				j++;
			}
		}
	}
}
