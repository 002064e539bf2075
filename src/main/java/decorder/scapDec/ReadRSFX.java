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
	
	private long m_index;
		
	private boolean inseek = false;
	
	private long lastPosition ;		
	
	private long videoTime;
	
	public ReadRSFX()
	{
		self = this;	
	}
	
	public int mode = 0;
	public ReadRSFX(int nMode)
	{
		this();
		mode = 11;
		AppState.getInstance().setItems(vviews);
	}
	
	private int getMode()
	{
		return mode;
	}
	
	private Vector vviews = new Vector();
	
	private static byte[] sharedData;
	
	private long lastSampleStart;
		
	private long viewTime;
	
	private long speedTime = 1;
	
	private boolean isseek = false;
	
	private MediaInfo mediaInfo;
	
	private byte[] readBuffer = null;
	
	private boolean isExit;
	
	private boolean opened;
	
	private ReadRSFX self;
	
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
		
		String hs = mediaInfo.formatName;
        if(hs.contains("mac"))
        	AppState.totalFrames = 0;
        else
        	AppState.totalFrames = 1;
	}
	
	private int dataIndex = 0;
					
	private long position;	
		
	private boolean isRunning = true;

	private int width;

	private int height;

	private int left;

	private int top;

	private long startTick;
	
	private void waittime(RecordHeader header)
	{
		if (lastSampleStart <= 0)
			return;
				
		long delta = header.timeStamp - lastSampleStart;
		
		try
		{		
			viewTime = viewTime + delta;
			Thread.sleep(delta/speedTime);
			
			if (maxPlayTime != 0) return;
			
			getPanel().setElapsedTime(viewTime);		
		}
		catch (Exception ex) {}
	}
	
	private void position(long time)
	{
		if (lastSampleStart <= 0)
			return;
		
		if (maxPlayTime == 0)
		{
			getPanel().setPlayPosition(time);
		}
	}
	
	private void endtime()
	{
		getPanel().setElapsedTime(mediaInfo.endTime*1000L);
	}
	private void starttime()
	{
		getPanel().setElapsedTime(0);
	}
							
	private void waitBlock(RecordHeader header)
	{
		if (lastSampleStart <= 0)
			return;
				
		long delta = header.timeStamp - lastSampleStart;		
		
		try
		{		
			viewTime = viewTime + delta;
			
			if (videoTime != 0) return;
			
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
	
	private void cacheData()
	{
		DataBlock b = new DataBlock();
		b.startOffset = m_index;
		b.endOffset = viewTime;
		b.keyMaterial = getDecodeWorker().getPixels();
		b.ivBytes = getDecodeWorker().getHeader();
		b.tagBytes = getDecodeWorker().getCursorData();
		b.signatureBytes = getDecodeWorker().getAux();
		vviews.add(b);
	}
	
	public final void setReady(boolean flag)
	{		
		getDecodeWorker().setReady(flag);
	}
	
	private long videoTimeUnused;
	
	// Seeks by scanning the file from the first record; used when no cached blocks exist.
	private int seeks4(long maxPlayTime)
	{
		int result = 0;
		
		long pos3 = 0;
		long viewTime3 = 0;
		boolean restored = false;
		long size3 = 0;
		long lastSampleStart3 = 0;
		long totalSamples = 0;
		
		try
		{	
			m_index = 2168;
	        file.seek(m_index);
		}
		catch(Exception ex) {}
		
		viewTime = 0;
		lastSampleStart = 0;
		
		if(maxPlayTime >= mediaInfo.endTime*1000L) result = 2;	
		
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
			
			if (maxPlayTime <= viewTime) 
			{
				if (restored)
				{
					seekHeader = header;
					return 1;
				}
				
				// rewind to the last full frame before the wanted time
				try
				{							
					if (pos3 == 0)
					{	
						pos3 = 2289;
						size3 = size;
					}
					
					m_index = pos3;											
					viewTime = viewTime3;
					lastSampleStart = lastSampleStart3;
					
					file.seek(m_index);
				}						
		        catch(Exception ex)	{ }
		        
		        restored = true;
			}
			
			try
			{
				int type = readType();
				
				switch (type)
				{						
					case 150:
						if (restored) dispatchSized(type, header.dataSize);
						break;	
					
					case 151:
						if (!restored)
						{
							pos3 = (m_index - 1);
							size3 = header.dataSize;
							viewTime3 = viewTime;
							lastSampleStart3 = lastSampleStart;
							break;
						}							
						dispatchSized(type, size3);
						break;
																	
					case 152:
					case 153:								
					case 154:
						if (restored) dispatchSized(type, header.dataSize);
						break;
					
					default:		
						size--;
						if (restored) processType(type);							
						break;
				}
				
				if (!restored)
				{				
					m_index = m_index + size;					
					file.seek(m_index);
				}
			}
			catch (Exception ex)
			{
				
			}
		}		
		
		return result;
	}
	
	
	private void seekFile(long value)
	{		
		try { file.seek(value); }
		catch (Exception ex) { ex.printStackTrace(); }
	}
	
	private static boolean isBeforeEndTime(long maxPlayTime3)
	{		
		boolean result = false;
		
		Vector vv1 = AppState.getInstance().getItems();
		
		if (vv1.size() > 0)
		{
			DataBlock b = (DataBlock)vv1.elementAt(vv1.size() - 1);
			
			if (maxPlayTime3 > b.endOffset)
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
	
	private void waitSeek(long value)
	{
		boolean result = true;
		
		// the blocks are cached before playback: once that has stopped, none will come
		while (result == true && caching)
		{
			Vector vv1 = AppState.getInstance().getItems();
			
			result = false;
			
			if (vv1.size() > 0)
			{
				DataBlock b = (DataBlock)vv1.elementAt(vv1.size() - 1);
				
				if (value > b.endOffset)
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
	private int seekIndex(long maxPlayTime)
	{
		int result = 0;
		
		RecordHeader header = null;
		
		m_index = 2168;
		seekFile(m_index);
		
		viewTime = 0;
		lastSampleStart = 0;
		
		if(maxPlayTime >= mediaInfo.endTime*1000L) result = 2;	
				
		
		long totalSamples = 0;
		
		Vector vv = AppState.getInstance().getItems();
		
		waitSeek(maxPlayTime);
		
		if (maxPlayTime > 20000)
		{
			for (int ii = 0; ii < vv.size(); ii++)
			{
				DataBlock b = (DataBlock)vv.elementAt(ii);
				
				if (maxPlayTime <= b.endOffset)
				{
					if (ii == 0) break;
					
					DataBlock previous = (DataBlock)vv.elementAt(ii-1);
					
					drawBlock(previous);		
					m_index = previous.startOffset - 20;	
					seekFile(m_index);
															
					viewTime = previous.endOffset;
					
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
			
			if (maxPlayTime > viewTime)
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
	
	private void waitPlay()
	{
		if (!isseek) return;
		
		while (isseek == true) {
			 if (isExit) {
			  isseek = false;
			  break;
			 }
			
			 try {
			  Thread.sleep(200);
			 } catch (Exception ex) {}
		}		
	}

	public final boolean isPlaying()
	{
		return playing;
	}
	
	private void playBegin()
	{
		getPanel().setPlayPosition((mediaInfo.endTime - mediaInfo.startTime)*1000L);
	}
	
	public final void doPlayBegin()
	{
		if (AppState.totalFrames == 0) return;
		
		if (mediaInfo == null || readBuffer == null) return;
		
		playing = false;
		caching = true;
		
		try
		{				
			file.seek(2168);
			
			m_index = file.getFilePointer();				

		}
		catch (IOException ex) {ex.printStackTrace();}
		
		dataIndex = 0;
		lastSampleStart = 0;
		viewTime = 0;
		isseek = false;
		isExit = false;
		int cacheSpan = 0;
		
		setDecodeState(0);		
		
		while (dataIndex < mediaInfo.totalFrames)
		{			
			RecordHeader header = new RecordHeader();
			if (!readBytes(readBuffer, 0, 20)) break;
			header.parse(readBuffer, 0);
			dataIndex = (int)header.index;
			percent = (int)(dataIndex * 100L / mediaInfo.totalFrames);
			if (lastSampleStart > 0)
			{
				long delta = header.timeStamp - lastSampleStart;
				viewTime = viewTime + delta;
				
				cacheSpan = (int)(cacheSpan + delta);
				
				if (cacheSpan > 20000)
				{
					System.out.println("cache data");
					System.out.println("cache dataIndex : " + header.index);
					System.out.println("cache m_index : " + m_index);
					
					cacheData();
					
					cacheSpan = 0;
				}
			}			

			long start = viewTime;
			
			if (lastSampleStart > 0)
			{
				if (maxPlayTime == 0)
				{
					getPanel().setPlayPosition(start);
				}
			}	
			
			lastSampleStart = header.timeStamp;
			
			int type = readType();
											
			switch (type)
			{
				case 150:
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
			if (inseek)
			{				
				setDecodeState(0);
								
				inseek = false;
			}					
		}
		
		caching = false;
		playBegin();
		
		playing = true;
	}
	
	private int seekTo(long time)
	{
		int result;
		
		if (AppState.totalFrames == 1)
			result = seekIndex(time);
		else
			result = seeks4(time);
		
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

	private void drawBlock(DataBlock b)
	{
		Image bmp = decodeImage(b.keyMaterial);
		
		getDecodeWorker().drawImage(bmp);
		
		getDecodeWorker().decodeBlock(b.ivBytes);
		getDecodeWorker().applyCache(b.tagBytes);
		getDecodeWorker().applyCursor(b.signatureBytes);	
	}
	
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

	public final void setSpeedTime(int nSpeed)
	{
		speedTime = nSpeed;
	}
	
	private void endtime1()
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

	public final void setSeek()
	{
		isseek = true;
	}
	
	public final void clearSeek()
	{
		isseek = false;
	}
	
	public final boolean isSeek()
	{
		return isseek;
	}
	
	public final void setExit()
	{
		isExit = true;
	}

	public final void requestSeek(long time)
	{
		inseek = true;
	}	
	
	public final void setWantedTime(long time)
	{
		inseek = true;
		videoTime = time;
	}
	
	public final void setMaxPlayTime(long time)
	{
		inseek = true;
		maxPlayTime = time;		
		
		if (maxPlayTime == 0)
		{			
			maxPlayTime = 1;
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


	private int readType()
	{
		byte[] b = new byte[1];

		readBytes(b,0,1);

		int temp = b[0] & 0xff;

		return temp;
	}

	private long maxPlayTime = 0;
	
	// the header of the record a seek stops at, which the seek has read already
	private RecordHeader seekHeader;
	
	private PlayerPanel m_viewer;

	private DecodeWorker m_decoder;
	
	private DecodeWorker getDecodeWorker()
	{
		if (m_decoder == null)
		{
			m_decoder = new DecodeWorker(m_viewer);
			m_decoder.setSource(self);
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
	
	private boolean dispatchSized(int i, long datasize)
	{
		return getDecodeWorker().dispatch(i, datasize);		
	}
	
	private void dispatchValue(int i, int j)
	{
		getDecodeWorker().dispatch(i, j);
	}
	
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
		
		m_index = m_index + length;
		
		return result;
	}

	private String myFile = "";

	private long m_fileSize;

	public final void open(String fileName)
	{
		myFile = fileName;
		
		/* --- Clear cache data -----*/
		vviews.clear();
		percent = 0;
		/*--------------------------*/
		
		// stop any running playback loop
		isExit = true;
		isseek = false;
		
		openFile();
		readHeader();
	}		
	
	private RandomAccessFile file = null;
	private void openFile()
	{
		m_index = 0;
		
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
		
	public final void playWithSeeking()
	{
		if (mediaInfo == null || readBuffer == null) return;
		
		playing = false;
		
		try
		{				
			file.seek(2168);
			
			m_index = file.getFilePointer();				

		}
		catch (IOException ex) {ex.printStackTrace();}
		
		dataIndex = 0;
		lastSampleStart = 0;
		viewTime = 0;
		isseek = false;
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
			
			if (maxPlayTime == 0)
			{
				waittime(header);
			}
			else
			{
				disableSeek();
				
				switch (seekTo(maxPlayTime))
				{
					case 1:
						header = seekHeader;
						setDecodeState(1);
						maxPlayTime = 0;
						lastSampleStart = header.timeStamp;
						break;
					
					case 0:
					case 2:
					default:
						maxPlayTime = 0;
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
						endtime1();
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
						endtime1();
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
			if (inseek)
			{
				setDecodeState(0);
				inseek = false;
			}
		}
		
		getDecodeWorker().setReady(false);
		
		playing = true;
		endtime1();		
	}
	
	private boolean playing = true;
	
	private boolean caching;

	private int percent;

	// how much of the record doPlayBegin has decoded and cached
	public final int getPercent()
	{
		return percent;
	}

}
