/*
 * Exposes a native decompression routine through a static Java call; the native library must be
 * loaded before decompress runs.
 */
package decorder.scapDec;

public class unlzo{

	/**
	 * Returns the native routine's result unchanged; outLen passes through as the output size.
	 */
	public static int decompress(byte[] compressed, byte[] out, int outLen) {
		return unlzo.lzo1xDecompress(compressed, out, outLen);
	}

	@SuppressWarnings("unused")
	private static int compress(byte[] original, byte[] out, int length) {
		return unlzo.lzo1xCompress(original, out, length);
	}

	private native static int lzo1xDecompress(byte[] anInbuf, byte[] anOutbuf, int decompressedNum);
	private native static int lzo1xCompress(byte[] anOriginalBytes, byte[] anOutbuf, int sizeToCompress);
}
