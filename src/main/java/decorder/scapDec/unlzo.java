package decorder.scapDec;

public class unlzo{

	public static int decompress(byte[] zlo, byte[] out, int outLen) {
		return unlzo.lzo1xDecompress(zlo, out, outLen);
	}

	@SuppressWarnings("unused")
	private static int compress(byte[] zlo, byte[] out, int outLen) {
		return unlzo.lzo1xCompress(zlo, out, outLen);
	}

	private native static int lzo1xDecompress(byte[] anInbuf, byte[] anOutbuf, int decompressedNum);
	private native static int lzo1xCompress(byte[] anOriginalBytes, byte[] anOutbuf, int sizeToCompress);
}
