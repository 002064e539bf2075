package decorder.scapDec;

import java.awt.Image;

import decorder.data.SceneInfo;
import decorder.format.Coordinate;
import decorder.format.Descriptor;
import decorder.format.Extent;
import decorder.format.Header;
import decorder.format.Settings;
import decorder.format.Status;
import decorder.model.RecordBlock;

/**
 * The stream's message handlers and decoder snapshots, as DecodeWorker calls them.
 */
public interface PlaybackControl {
	SceneInfo getVideoSource();

	byte[] getData();

	void setImage(Image img);

	byte[] getCodecState();

	int loadCodecState(byte[] codecState);

	byte[] getBuffer();

	void applyCache(byte[] cacheState);

	byte[] getTableCache();

	void applyTableCache(byte[] data);

	boolean setOption(RecordBlock record, PlayerPanel view);

	void setSource(ReadRSFX rsfx);

	void setState(int mode);

	void applyRecord(Header hdr);

	void handleRecord(Settings settings, byte[] data, int offset);

	void applyDataRecord(Descriptor event);

	void applyTileCacheRecord(Status status);

	void applyBlock(byte[] data, int offset);

	int applyHeaderRecord(Coordinate coord);

	void applyColorMap(Extent extent);
}
