/*
 * Plays back a recorded file through a RandomAccessFile. The file is a 2168-byte header parsed
 * into MediaInfo, followed by records. Each record is a 20-byte RecordHeader, a one-byte type and
 * a payload handed to a lazily created DecodeWorker. playWithSeeking paces records by the gaps
 * between their timestamps, while doPlayBegin decodes every record without waiting and snapshots
 * the decoder into a DataBlock after each 20000 ms of record time. A pending seek time makes
 * playback call seekTo, which either restores the nearest earlier snapshot and decodes forward or
 * rescans from the first record, as chosen by readHeader from the media format. The loops, the
 * seeks and readBytes share one file position and the running count m_offset, so open must run
 * before either loop.
 */
package decorder.scapDec;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Vector;

import javax.imageio.ImageIO;

import app.support.AppState;
import decorder.decode.DecodeWorker;
import decorder.model.DataBlock;
import decorder.model.MediaInfo;
import decorder.model.RecordHeader;
import app.ui.PlaybackPanel;

public class ReadRSFX
{
	private ArrayList<Long[]> offsets;	
	
	/**
	 * Count of bytes requested through readBytes, used as the current record offset; it grows by
	 * the requested length even on a short read, and is reassigned whenever the file is
	 * repositioned.
	 */
	private long m_offset;
		
	/**
	 * Set by requestSeek, setWantedTime and setSeekTime; after a record each loop answers it by
	 * switching the decoder to state 0 and clearing it.
	 */
	private boolean seekRequested = false;
	
	private long lastPosition ;		
	
	/**
	 * Only waitBlock reads it: while it is nonzero, waitBlock does not update the elapsed-time
	 * display.
	 */
	private long wantedTime;
	
	public ReadRSFX()
	{
	}
	
	public int mode = 0;
	/**
	 * The argument is not read: mode becomes 11 and this reader's cache vector is registered with
	 * AppState, whose getItems list is what seekIndex, waitSeek and isBeforeEndTime scan.
	 */
	public ReadRSFX(int nMode)
	{
		this();
		mode = 11;
		AppState.getInstance().setItems(cachedBlocks);
	}
	
	private int getMode()
	{
		return mode;
	}
	
	/**
	 * Snapshots appended in file order by doPlayBegin; seekIndex walks them in that order to find
	 * the first one past a wanted time.
	 */
	private Vector cachedBlocks = new Vector();
	
	private static byte[] sharedData;
	
	/**
	 * Timestamp of the previous record; 0 means no record yet, so the first record adds no delta
	 * to viewTime.
	 */
	private long lastSampleStart;
		
	/**
	 * Milliseconds of record time played so far, summed from timestamp gaps; timestamps 5000 then
	 * 5040 add 40.
	 */
	private long viewTime;
	
	/**
	 * Divisor for the sleep in waittime: at 2, a 40 ms gap sleeps 20 ms.
	 */
	private long speedRate = 1;
	
	private boolean paused = false;
	
	private MediaInfo mediaInfo;
	
	private byte[] readBuffer = null;
	
	/**
	 * Set by setExit or open; the loops check it after each record and stop.
	 */
	private boolean isExit;
	
	private boolean opened;
	
	/**
	 * Reads the fixed 2168-byte header at the position openFile leaves. A short read leaves
	 * mediaInfo null, which makes both playback loops return at once. The same buffer is reused
	 * afterwards for the 20-byte record headers.
	 */
	private void readHeader()
	{
		mediaInfo = new MediaInfo();
		readBuffer = new byte[2168];
		if (!readBytes(readBuffer, 0, 2168))
		{
			mediaInfo = null;
			return;
		}
		mediaInfo.parse(readBuffer, 0);
		
        // A format name containing "mac" selects the rescanning seek (0) and any other the
        // cached-block seek (1); under 0, doPlayBegin returns at once, so no blocks are cached.
        if(mediaInfo.formatName.contains("mac"))
        	AppState.seekThroughCache = 0;
        else
        	AppState.seekThroughCache = 1;
	}
	
	private int dataIndex = 0;
					
	private long position;	
		
	private boolean isRunning = true;

	private int width;

	private int height;

	private int left;

	private int top;

	private long startTick;
	
	/**
	 * Adds the gap since the previous record to viewTime and sleeps for it, divided by speedRate,
	 * so records are decoded at their recorded pace. The first record neither waits nor counts.
	 * The display is skipped while a seek is pending, and any exception, including an interrupted
	 * sleep, is swallowed.
	 */
	private void waittime(RecordHeader header)
	{
		if (lastSampleStart <= 0)
			return;
				
		long delta = header.timeStamp - lastSampleStart;
		
		try
		{		
			viewTime = viewTime + delta;
			Thread.sleep(delta/speedRate);
			
			if (seekTime != 0) return;
			
			getPanel().setElapsedTime(viewTime);		
		}
		catch (Exception ex) {}
	}
	
	private void position(long time)
	{
		if (lastSampleStart <= 0)
			return;
		
		if (seekTime == 0)
		{
			getPanel().setPlayPosition(time);
		}
	}
	
	/**
	 * endTime is in seconds and the panel takes milliseconds.
	 */
	private void endtime()
	{
		getPanel().setElapsedTime(mediaInfo.endTime*1000L);
	}
	private void starttime()
	{
		getPanel().setElapsedTime(0);
	}
							
	/**
	 * Like waittime but without sleeping: it only advances viewTime, and it leaves the display
	 * alone while wantedTime is set.
	 */
	private void waitBlock(RecordHeader header)
	{
		if (lastSampleStart <= 0)
			return;
				
		long delta = header.timeStamp - lastSampleStart;		
		
		try
		{		
			viewTime = viewTime + delta;
			
			if (wantedTime != 0) return;
			
			getPanel().setElapsedTime(viewTime);		
		}
		catch (Exception ex) {}
	}
	
	private void disableSeek()
	{		
		getPanel().disableSeek();
	}	
	
	private void resetColors()
	{
		getPanel().resetColorsAfterDelay();
	}
	
	/**
	 * Called after a record header is read but before its type byte, so startOffset is 20 bytes
	 * past the record start; seekIndex subtracts those 20. viewTime already includes that record's
	 * gap.
	 */
	private void cacheData()
	{
		DataBlock b = new DataBlock();
		b.startOffset = m_offset;
		b.viewTime = viewTime;
		b.screenImage = getDecodeWorker().getScreenImage();
		b.codecState = getDecodeWorker().getCodecState();
		b.bitmapCache = getDecodeWorker().getBitmapCache();
		b.tableCache = getDecodeWorker().getTableCache();
		cachedBlocks.add(b);
	}
	
	public final void setReady(boolean flag)
	{		
		getDecodeWorker().setReady(flag);
	}
	
	private long videoTimeUnused;
	
	// Seeks by scanning the file from the first record; used when no cached blocks exist.
	private int seekByScan(long time)
	{
		// Returns 1 with seekHeader set when a record at or past the time is reached after the
		// rewind. Returns 2 if the time is at or past the end and no such record was reached, and
		// 0 if the records ran out first.
		int result = 0;
		
		long keyFramePos = 0;
		long keyFrameViewTime = 0;
		boolean restored = false;
		long keyFrameSize = 0;
		long keyFrameSampleStart = 0;
		long totalSamples = 0;
		
		try
		{	
			m_offset = 2168;
	        file.seek(m_offset);
		}
		catch(Exception ex) {}
		
		viewTime = 0;
		lastSampleStart = 0;
		
		// endTime 300 gives 300000 ms, so a seek to 300000 or beyond yields 2 unless a record
		// reaches it.
		if(time >= mediaInfo.endTime*1000L) result = 2;	
		
		while(totalSamples < mediaInfo.totalFrames)
		{
			RecordHeader header = new RecordHeader();
			if (!readBytes(readBuffer, 0, 20)) break;
			header.parse(readBuffer, 0);
			
			long size = header.dataSize;		
			
			totalSamples = header.index;
										
			if (lastSampleStart != 0)
			{
				long delta = header.timeStamp - lastSampleStart;
				viewTime = viewTime + delta;
			}
				
			lastSampleStart = header.timeStamp;				
			
			// The first time this holds, the scan jumps back to the last type-151 record seen and
			// restores its time, then decodes forward. After that, the next record at or past the
			// time ends the seek with its header already read.
			if (time <= viewTime) 
			{
				if (restored)
				{
					seekHeader = header;
					return 1;
				}
				
				// rewind to the last full frame before the wanted time
				try
				{							
					// With no type-151 record seen yet, a fixed position and the current record's
					// size are used.
					if (keyFramePos == 0)
					{	
						keyFramePos = 2289;
						keyFrameSize = size;
					}
					
					m_offset = keyFramePos;											
					viewTime = keyFrameViewTime;
					lastSampleStart = keyFrameSampleStart;
					
					file.seek(m_offset);
				}						
		        catch(Exception ex)	{ }
		        
		        restored = true;
			}
			
			try
			{
				// Before the rewind, records are only skipped, but a type-151 record has its
				// position (m_offset less the type byte just read), size and time saved.
				int type = readType();
				
				switch (type)
				{						
					case 150:
						if (restored) dispatchSized(type, header.dataSize);
						break;	
					
					case 151:
						if (!restored)
						{
							keyFramePos = (m_offset - 1);
							keyFrameSize = header.dataSize;
							keyFrameViewTime = viewTime;
							keyFrameSampleStart = lastSampleStart;
							break;
						}							
						// After the rewind, a type-151 record is decoded with the size saved at
						// the rewind point, not the current header's.
						dispatchSized(type, keyFrameSize);
						break;
																	
					case 152:
					case 153:								
					case 154:
						if (restored) dispatchSized(type, header.dataSize);
						break;
					
					default:		
						// Other types skip one byte less than dataSize past the type byte.
						size--;
						if (restored) processType(type);							
						break;
				}
				
				// After the rewind no skip is made, so the position stays where the decoder calls
				// leave it.
				if (!restored)
				{				
					m_offset = m_offset + size;					
					file.seek(m_offset);
				}
			}
			catch (Exception ex)
			{
				
			}
		}		
		
		return result;
	}
	
	
	/**
	 * Errors are printed and otherwise ignored; m_offset is not touched here, so callers set it
	 * themselves.
	 */
	private void seekFile(long value)
	{		
		try { file.seek(value); }
		catch (Exception ex) { ex.printStackTrace(); }
	}
	
	/**
	 * True only when at least one block is cached and time is not past the last block's viewTime;
	 * an empty cache gives false.
	 */
	private static boolean isBeforeEndTime(long time)
	{		
		boolean result = false;
		
		Vector blocks = AppState.getInstance().getItems();
		
		if (blocks.size() > 0)
		{
			DataBlock b = (DataBlock)blocks.elementAt(blocks.size() - 1);
			
			if (time > b.viewTime)
			{
				result = false;
			}
			else
			{
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * Polls every 500 ms until the last cached block reaches value, and returns at once when
	 * caching is false.
	 */
	private void waitSeek(long value)
	{
		boolean result = true;
		
		// the blocks are cached before playback: once that has stopped, none will come
		while (result == true && caching)
		{
			Vector blocks = AppState.getInstance().getItems();
			
			result = false;
			
			if (blocks.size() > 0)
			{
				DataBlock b = (DataBlock)blocks.elementAt(blocks.size() - 1);
				
				if (value > b.viewTime)
				{
					result = true;
				}
				else
				{
					result = false;
				}
			}
			else
			{
				result = true;
			}		
			
			if (result)
			{
				try 
				{
					Thread.sleep(500);
				}
				catch (Exception ex) {}
			}
		}	
	}
	
	
	// Seeks using the cached blocks, then decodes forward to the wanted time.
	private int seekIndex(long time)
	{
		// Returns 1 with seekHeader set when a record at or past time is reached. Returns 2 for a
		// time at or past the end when none is reached, or when the decoder rejects a record, and
		// 0 when the records run out. Every record before the time is decoded, starting from the
		// nearest snapshot or the first record.
		int result = 0;
		
		RecordHeader header = null;
		
		m_offset = 2168;
		seekFile(m_offset);
		
		viewTime = 0;
		lastSampleStart = 0;
		
		if(time >= mediaInfo.endTime*1000L) result = 2;	
				
		
		long totalSamples = 0;
		
		Vector blocks = AppState.getInstance().getItems();
		
		waitSeek(time);
		
		// A time up to 20000 ms is never past the first block's time, which exceeds 20000, so the
		// scan would stop at index 0 anyway.
		if (time > 20000)
		{
			for (int ii = 0; ii < blocks.size(); ii++)
			{
				DataBlock b = (DataBlock)blocks.elementAt(ii);
				
				// The first block at or past time is found, and the one before it is restored:
				// blocks at 20040, 40080 and 60120 with time 50000 restore the 40080 block.
				if (time <= b.viewTime)
				{
					if (ii == 0) break;
					
					DataBlock previous = (DataBlock)blocks.elementAt(ii-1);
					
					drawBlock(previous);		
					// Steps back to re-read that record's header; with lastSampleStart still 0 it
					// adds no delta, so viewTime stays at the snapshot's.
					m_offset = previous.startOffset - 20;	
					seekFile(m_offset);
															
					viewTime = previous.viewTime;
					
					break;
				}
			}
		}
		
		while(totalSamples < mediaInfo.totalFrames)
		{
			
			header = new RecordHeader();
			if (!readBytes(readBuffer, 0, 20)) break;
			header.parse(readBuffer, 0);		
			
			totalSamples = header.index;
										
			if (lastSampleStart != 0)
			{
				long delta = header.timeStamp - lastSampleStart;
				viewTime = viewTime + delta;
			}
				
			lastSampleStart = header.timeStamp;	
			
			if (time > viewTime)
			{
				try
				{
					int type = readType();
					
					switch (type)
					{								
						case 150:	
							if (!dispatchSized(type, header.dataSize)) return 2;
							break;
						
						case 151:
							dispatchSized(type, header.dataSize);
							break;									
						
						case 152:
						case 153:	
							dispatchSized(type, header.dataSize);												
							break;
						
						case 154:
							dispatchSized(type, header.dataSize);
							break;
						
						default:									
							if (!processType(type)) return 2;							
							break;
					}
				}
				catch(Exception ex) {}
				
			}
			else
			{
				seekHeader = header;
				result = 1;
				break;
			}
		}
				
		return result;
	}
	
	private boolean isRunning()
	{
		return isRunning;
	}	
	
	/**
	 * Holds the playback thread in 200 ms steps while paused; setExit ends the wait and clears
	 * paused.
	 */
	private void waitPlay()
	{
		if (!paused) return;
		
		while (paused == true) {
			 if (isExit) {
			  paused = false;
			  break;
			 }
			
			 try {
			  Thread.sleep(200);
			 } catch (Exception ex) {}
		}		
	}

	public final boolean isIdle()
	{
		return idle;
	}
	
	/**
	 * Sets the position to the full duration in milliseconds: start 0 and end 90 give 90000.
	 */
	private void playBegin()
	{
		getPanel().setPlayPosition((mediaInfo.endTime - mediaInfo.startTime)*1000L);
	}
	
	/**
	 * Decodes every record without pacing, in decoder state 0, to build the snapshot cache and the
	 * percent figure. It does nothing when the file seeks by rescanning or no header was read.
	 * caching stays true until it ends, which keeps waitSeek waiting for later blocks.
	 */
	public final void doPlayBegin()
	{
		if (AppState.seekThroughCache == 0) return;
		
		if (mediaInfo == null || readBuffer == null) return;
		
		idle = false;
		caching = true;
		
		try
		{				
			file.seek(2168);
			
			m_offset = file.getFilePointer();				

		}
		catch (IOException ex) {ex.printStackTrace();}
		
		dataIndex = 0;
		lastSampleStart = 0;
		viewTime = 0;
		paused = false;
		isExit = false;
		int cacheSpan = 0;
		
		setDecodeState(0);		
		
		while (dataIndex < mediaInfo.totalFrames)
		{			
			RecordHeader header = new RecordHeader();
			if (!readBytes(readBuffer, 0, 20)) break;
			header.parse(readBuffer, 0);
			dataIndex = (int)header.index;
			// Long arithmetic keeps index times 100 from overflowing: index 250 of 1000 gives 25.
			percent = (int)(dataIndex * 100L / mediaInfo.totalFrames);
			if (lastSampleStart > 0)
			{
				long delta = header.timeStamp - lastSampleStart;
				viewTime = viewTime + delta;
				
				// Once more than 20000 ms have passed since the last snapshot, a new one is taken;
				// with 40 ms gaps that is every 501 records.
				cacheSpan = (int)(cacheSpan + delta);
				
				if (cacheSpan > 20000)
				{
					System.out.println("cache data");
					System.out.println("cache dataIndex : " + header.index);
					System.out.println("cache m_index : " + m_offset);
					
					cacheData();
					
					cacheSpan = 0;
				}
			}			

			if (lastSampleStart > 0)
			{
				if (seekTime == 0)
				{
					getPanel().setPlayPosition(viewTime);
				}
			}	
			
			lastSampleStart = header.timeStamp;
			
			int type = readType();
											
			switch (type)
			{
				case 150:
					// A rejected type-150 record, or a rejected message below, ends caching early.
					if (!dispatchSized(type, header.dataSize))
					{
						caching = false;
						playBegin();
						return;
					}
					
					setDecodeState(0);
					break;				
				
				case 151:					
					dispatchSized(type, header.dataSize);	
					break;	
				
				case 152:
				case 153:	
					dispatchSized(type, header.dataSize);												
					break;
				
				case 154:
					dispatchSized(type, header.dataSize);
					break;
				
				default:									
					if (!processType(type)) 
					{
						caching = false;
						playBegin();
						return;
					}
					break;
			}			
			
			if (isExit) break;
			
	        // apply a pending seek request
			if (seekRequested)
			{				
				setDecodeState(0);
								
				seekRequested = false;
			}					
		}
		
		caching = false;
		playBegin();
		
		idle = true;
	}
	
	/**
	 * Picks the seek by the flag readHeader set: 1 uses the cached blocks, any other value
	 * rescans.
	 */
	private int seekTo(long time)
	{
		int result;
		
		if (AppState.seekThroughCache == 1)
			result = seekIndex(time);
		else
			result = seekByScan(time);
		
		return result;
	}
	
	private static void idle()
	{	}
	
	private static boolean isEmpty()
	{
		return false;
	}
	
	private static boolean isEmptyBase()
	{
		return false;
	}

	/**
	 * Draws the snapshot's stored image, then reloads the codec state and both caches so decoding
	 * can resume from that point.
	 */
	private void drawBlock(DataBlock b)
	{
		Image bmp = decodeImage(b.screenImage);
		
		getDecodeWorker().drawImage(bmp);
		
		getDecodeWorker().loadCodecState(b.codecState);
		getDecodeWorker().applyCache(b.bitmapCache);
		getDecodeWorker().applyTableCache(b.tableCache);	
	}
	
	/**
	 * Returns null when ImageIO finds no reader for the data or the read fails.
	 */
	private static Image decodeImage(byte[] data)
	{		
		ByteArrayInputStream bais = new ByteArrayInputStream(data);		
		BufferedInputStream jpegInputStream = new BufferedInputStream(bais);	
		BufferedImage jpegImage = null;
		
		try
		{
			jpegImage = ImageIO.read(jpegInputStream);
		}
		catch(IOException ex) {ex.printStackTrace();}
		
		try { jpegInputStream.close(); }
		catch (IOException ex) {}
		try { bais.close(); }
		catch (IOException ex) {}
		
		return jpegImage;
	}

	public final void setSpeedRate(int nSpeed)
	{
		speedRate = nSpeed;
	}
	
	private void endPlayback()
	{
		starttime();
		getPanel().stopPlayback();
	}
	
	private static PlaybackPanel getPanel()
	{
		return AppState.getInstance().getPanel();
	}

	public final MediaInfo getMediaInfo()
	{
		return mediaInfo;
	}

	public final void setPaused()
	{
		paused = true;
	}
	
	public final void clearPaused()
	{
		paused = false;
	}
	
	public final boolean isPaused()
	{
		return paused;
	}
	
	public final void setExit()
	{
		isExit = true;
	}

	public final void requestSeek(long time)
	{
		seekRequested = true;
	}	
	
	public final void setWantedTime(long time)
	{
		seekRequested = true;
		wantedTime = time;
	}
	
	/**
	 * seekTime 0 means no seek is pending, so a seek to 0 is stored as 1 ms to stay visible to
	 * playWithSeeking.
	 */
	public final void setSeekTime(long time)
	{
		seekRequested = true;
		seekTime = time;		
		
		if (seekTime == 0)
		{			
			seekTime = 1;
		}
	}
	
	public final long getPlayedTime()
	{
		return viewTime;
	}

	public final void setViewer(PlayerPanel viewer)
	{
		m_viewer = viewer;
	}


	/**
	 * Gives the type as 0 to 255; a failed read yields 0, since a new array starts zeroed.
	 */
	private int readType()
	{
		byte[] b = new byte[1];

		readBytes(b,0,1);

		return b[0] & 0xff;
	}

	private long seekTime = 0;
	
	// the header of the record a seek stops at, which the seek has read already
	private RecordHeader seekHeader;
	
	private PlayerPanel m_viewer;

	private DecodeWorker m_decoder;
	
	/**
	 * Created on first use with the viewer stored by then, so setViewer only takes effect if
	 * called first. The decoder gets this reader as its source.
	 */
	private DecodeWorker getDecodeWorker()
	{
		if (m_decoder == null)
		{
			m_decoder = new DecodeWorker(m_viewer);
			m_decoder.setSource(this);
		}
		
		return m_decoder;
	}
	
	private void setDecodeState(int value)
	{
		getDecodeWorker().setState(value);
	}
	
	private boolean processType(int type)
	{
		return getDecodeWorker().processMessage(type);
	}
	
	private boolean dispatchSized(int type, long datasize)
	{
		return getDecodeWorker().dispatch(type, datasize);		
	}
	
	private void dispatchValue(int type, int j)
	{
		getDecodeWorker().dispatch(type, j);
	}
	
	/**
	 * Synchronized so calls on the shared file position do not interleave. Returns true only if
	 * the whole length was read.
	 */
	public final synchronized boolean readBytes(byte[] dest, int idx, int length) { 
		
		boolean result = false;
		try
		{
			long i;
			i = file.getFilePointer();	
			
			result = file.read(dest, idx, length) == length;
		
			i = file.getFilePointer();						
		}
		catch(Exception ex) {ex.printStackTrace();}				
		
		m_offset = m_offset + length;
		
		return result;
	}

	private String myFile = "";

	private long m_fileSize;

	/**
	 * Clears the previous file's snapshots and progress, and sets isExit so a loop still running
	 * stops at its next check; each loop clears isExit again when it starts.
	 */
	public final void open(String fileName)
	{
		myFile = fileName;
		
		/* --- Clear cache data -----*/
		cachedBlocks.clear();
		percent = 0;
		/*--------------------------*/
		
		// stop any running playback loop
		isExit = true;
		paused = false;
		
		openFile();
		readHeader();
	}		
	
	private RandomAccessFile file = null;
	/**
	 * Errors are swallowed; the header read then comes up short and mediaInfo ends up null.
	 */
	private void openFile()
	{
		m_offset = 0;
		
		try
		{		
			if (file != null) file.close();
			file = new RandomAccessFile(myFile, "r");
			file.length();
		}
		catch(Exception ex)
		{
		
		}			
	}

	public static void main(String args[])
	{
		ReadRSFX fx = new ReadRSFX();		
		fx.openFile();
		fx.readHeader();
		fx.playWithSeeking();
	}
		
	/**
	 * Paces records in decoder state 1 until the last frame index, a short read, setExit, a
	 * decoder rejection or a failed seek. Each pass reads a header and waits out any pause. It
	 * then either sleeps the timestamp gap or runs the pending seek before decoding.
	 */
	public final void playWithSeeking()
	{
		if (mediaInfo == null || readBuffer == null) return;
		
		idle = false;
		
		try
		{				
			file.seek(2168);
			
			m_offset = file.getFilePointer();				

		}
		catch (IOException ex) {ex.printStackTrace();}
		
		dataIndex = 0;
		lastSampleStart = 0;
		viewTime = 0;
		paused = false;
		isExit = false;		
		
		setDecodeState(1);	
		
		while (dataIndex < mediaInfo.totalFrames)
		{			
			RecordHeader header = new RecordHeader();
			if (!readBytes(readBuffer, 0, 20)) break;
			header.parse(readBuffer, 0);
			dataIndex = (int)header.index;		
			
			// pause here
			waitPlay();
			
			if (isExit)
			{
				getDecodeWorker().setReady(false);
				break;
			}
			
			boolean keepPlaying = true;
			
			if (seekTime == 0)
			{
				waittime(header);
			}
			else
			{
				disableSeek();
				
				// A seek that ends at a record continues with the header it already read; any
				// other result stops playback.
				switch (seekTo(seekTime))
				{
					case 1:
						header = seekHeader;
						setDecodeState(1);
						seekTime = 0;
						lastSampleStart = header.timeStamp;
						break;
					
					case 0:
					case 2:
					default:
						seekTime = 0;
						starttime();
						keepPlaying = false;
						break;
				}
				
				resetColors();
			}
			
			if (!keepPlaying) break;
			
			lastSampleStart = header.timeStamp;	
			
			int stop = 0;
			
			int type = readType();
											
			switch (type)
			{
				case 150:
					if (!dispatchSized(type, header.dataSize))
					{
						endPlayback();
						stop = 1;
						break;
					}
					
					setDecodeState(1);
					break;	
				
				case 151:	
					dispatchSized(type, header.dataSize);
					break;						
				
				case 152:
				case 153:	
					dispatchSized(type, header.dataSize);												
					break;
				
				case 154:
					dispatchSized(type, header.dataSize);
					break;
				
				default:									
					if (!processType(type)) 
					{
						endPlayback();
						stop = 1;
					}
					
					break;
			}			
			
			if (stop == 1) break;			
			if (isExit)
			{
				getDecodeWorker().setReady(false);
				break;
			}
			if (seekRequested)
			{
				setDecodeState(0);
				seekRequested = false;
			}
		}
		
		// Every way out of the loop reaches this: the decoder is marked not ready, idle is set and
		// the panel is stopped.
		getDecodeWorker().setReady(false);
		
		idle = true;
		endPlayback();		
	}
	
	private boolean idle = true;
	
	/**
	 * True while doPlayBegin builds the cache; waitSeek waits only while it is set.
	 */
	private boolean caching;

	private int percent;

	// how much of the record doPlayBegin has decoded and cached
	public final int getPercent()
	{
		return percent;
	}

}
