package decorder.scapDec;

import decorder.format.SectorRecord;

/**
 * Holds the options record read from the stream's 0x04 message.
 */
public final class SettingsHolder {
	public SectorRecord settings = new SectorRecord();
}
