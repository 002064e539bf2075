package decorder.scapDec;

import decorder.format.SectorRecord;
import decorder.model.RecordBlock;
import decorder.model.Superblock;

/**
 * Copies the stream's options record into the decoder set-up:
 * the frame mode, the encode type ('J' or 'Z'), the bit depth,
 * the flags (1: select the codec, 8: bitmap cache), the bitmap cache size in blocks,
 * the recorded screen.
 */
public final class OptionsConverter {

	public static void copyFromOptions(RecordBlock block, SectorRecord options) {
		Superblock sb = block.superblock;
		sb.frameMode = options.frameMode;
		sb.encodeType = options.encodeType;
		sb.bitDepth = options.bitDepth;
		sb.flags = options.flags;
		sb.cacheSize = options.cacheSize;
		block.screen.bounds = options.screen;
	}
}
