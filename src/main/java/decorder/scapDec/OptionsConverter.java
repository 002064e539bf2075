package decorder.scapDec;

import decorder.format.SectorRecord;
import decorder.model.RecordBlock;
import decorder.model.Superblock;

/**
 * Copies the stream's options record into the decoder set-up:
 * first is the frame mode, second the encode type ('J' or 'Z'), third the bit depth,
 * fourth the flags (1: select the codec, 8: bitmap cache), count the bitmap cache size in blocks,
 * quad the recorded screen.
 */
public final class OptionsConverter {

	public static void copyFromOptions(RecordBlock block, SectorRecord options) {
		Superblock sb = block.superblock;
		sb.frameMode = options.first;
		sb.encodeType = options.second;
		sb.bitDepth = options.third;
		sb.flags = options.fourth;
		sb.cacheSize = options.count;
		block.screen.bounds = options.quad;
	}
}
