/*
 * A Swing panel that serves as the control bar for record playback. It lays out a time label
 * header and a null-layout row of icon buttons, then paints a custom seek track, thumb, decode
 * percentage and speed selector over them. Button clicks and presses on the panel drive the shared
 * viewer from AppState: open, play, pause, stop, seek and speed. Positions are held as whole
 * percentages of the file duration, progressPercent for the thumb and seekPercent for the filled
 * bar, and turned into pixels against a track that is recomputed on every resize. Press, move and
 * non-thumb drag events are translated to parent coordinates and forwarded to the main frame.
 */
package app.ui;

import decorder.model.MediaInfo;
import player.skin.PlayerIcons;
import app.support.AppState;
import decorder.scapDec.PlayerPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Player control bar: the seek track, the time label, the
 * open/info/play/pause/stop/rewind/forward toolbar and the speed selector.
 */
public final class PlaybackPanel extends JPanel implements ComponentListener, MouseListener, MouseMotionListener {
	private IconButton openButton = null;
	private IconButton infoButton = null;
	private IconButton playButton = null;
	private IconButton stopButton = null;
	private IconButton pauseButton = null;
	private IconButton rewindButton = null;
	private IconButton forwardButton = null;
	private JPanel leftBorder = null;
	private JPanel rightBorder = null;
	private JPanel bottomBorder = null;
	private JPanel leftPanel = null;
	private JPanel rightPanel = null;
	/**
	 * Reused by getBounds(Rectangle) each time an event is shifted into the parent's coordinates
	 * before forwarding.
	 */
	private Rectangle bounds = new Rectangle(0, 0, 0, 0);
	private PlayerIcons images = null;
	private MediaInfo mediaInfo = null;
	private MainFrame mainFrame = null;
	private JLabel timeLabel = null;
	private String fileName = null;
	private Point resetPoint = null;
	/**
	 * Top-left corner of the 14x7 thumb image; y stays at 9 and x is clamped to the track by the
	 * helpers below.
	 */
	private Point thumb = null;
	/**
	 * Pixel length of the filled bar, derived from seekPercent and capped at the track width while
	 * painting.
	 */
	private int progressWidth = 0;
	private Color speedTextColor = null;
	private Color idleColor = null;
	private Color textColor = null;
	private Color hoverColor = null;
	private boolean recordingFlag;
	private boolean pressed = false;
	/**
	 * Volatile because the worker thread reads these flags in runPlaybackLoop while the event
	 * thread changes them.
	 */
	private volatile boolean playing = false;
	private volatile boolean paused = false;
	/**
	 * Identifies the thread allowed to run the playback loop; storing a new worker makes any older
	 * loop exit at its next check.
	 */
	private volatile Thread worker = null;
	/**
	 * Advanced by 1000 on each loop tick and overwritten by setElapsedTime; stopPlayback zeroes
	 * it.
	 */
	private long elapsedMillis = 0L;
	private long playPosition = 0L;
	private int count;
	private int durationSeconds = 0;
	/**
	 * Cycles through 1, 2, 4, 6, 8, 10 and then back to 1 on each release over the speed button.
	 */
	private int speed = 0;
	/**
	 * Whole pixels per second of record, computed in openFile and read only by toPixelX.
	 */
	private int pixelScale = 0;
	private int spareA, spareB, spareC;
	/**
	 * progressPercent places the thumb and drives seeks, while seekPercent sizes the filled bar;
	 * both are truncated whole percentages from 0 to 100.
	 */
	private int progressPercent = 0;
	private int seekPercent = 0;
	private long durationMillis = 0L;
	/**
	 * trackRight is replaced by width - 30 on each resize; the hit zone spans y 6 to 17, and x
	 * extends trackHitSlop pixels past each end.
	 */
	private int trackLeft = 158;
	private int trackRight = 470;
	private int trackHitTop = 6;
	private int trackHitBottom = 17;
	private int trackHitSlop = 3;
	private boolean initialized;
	private boolean dragging = false;
	/**
	 * Cleared by disableSeek and restored by resetColorsAfterDelay; track clicks and the two
	 * 15-second skip buttons check it.
	 */
	private boolean seekEnabled = true;
	/**
	 * The drawn track is 2 pixels tall at y 11; its width starts at 502 - 158 - 30 = 314 and is
	 * replaced once the panel is resized.
	 */
	private Rectangle trackRect = new Rectangle();
	private Color trackBackground = new Color(224, 250, 255);
	private Color progressFill = new Color(47, 155, 255);
	private Color trackBorder = new Color(0, 55, 111);
	private Color thumbColor = new Color(51, 102, 255);

	/**
	 * The icon loader must come from AppState before any applyIcons call. getWidth() is still 0
	 * here, so the preferred widths below are 0 and only the heights (26 and 44) matter.
	 * layoutButtons therefore places the buttons left of the origin, for example open at x = -236,
	 * until the first componentResized recentres them. The constructor registers the panel in
	 * AppState last, once every child exists.
	 */
	public PlaybackPanel() {
		this.images = AppState.getInstance().getLoader();
		this.resetPoint = new Point(151, 9);
		this.thumb = new Point(151, 9);
		this.idleColor = Color.GRAY;
		this.textColor = Color.BLACK;
		this.hoverColor = new Color(255, 136, 0);
		this.speedTextColor = this.idleColor;
		this.speed = 1;
		this.setLayout(new BorderLayout());
		JPanel content = new JPanel(new BorderLayout());
		this.leftBorder = new JPanel();
		this.leftBorder.setBackground(new Color(66, 69, 77));
		this.leftBorder.setPreferredSize(new Dimension(6, 0));
		this.rightBorder = new JPanel();
		this.rightBorder.setBackground(new Color(66, 69, 77));
		this.rightBorder.setPreferredSize(new Dimension(6, 0));
		this.bottomBorder = new JPanel();
		this.bottomBorder.setBackground(new Color(66, 69, 77));
		this.bottomBorder.setPreferredSize(new Dimension(0, 6));
		this.leftPanel = new JPanel();
		this.leftPanel.setBackground(new Color(66, 69, 77));
		this.leftPanel.setPreferredSize(new Dimension(6, 0));
		this.rightPanel = new JPanel();
		this.rightPanel.setBackground(new Color(66, 69, 77));
		this.rightPanel.setPreferredSize(new Dimension(6, 0));
		JPanel timePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		timePanel.setBackground(new Color(66, 69, 77));
		this.timeLabel = new JLabel();
		this.timeLabel.setText(" " + formatTime(0L) + " / " + formatTime(0L));
		this.timeLabel.setForeground(Color.WHITE);
		timePanel.add(this.timeLabel);
		// Blank label used as spacing after the time text.
		timePanel.add(new JLabel("         "));
		timePanel.setPreferredSize(new Dimension(this.getWidth(), 26));
		JPanel headerPanel = new JPanel(new BorderLayout());
		headerPanel.setBackground(new Color(66, 69, 77));
		headerPanel.add(this.leftPanel, "West");
		headerPanel.add(this.rightPanel, "East");
		headerPanel.add(timePanel, "Center");
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(null);
		buttonPanel.setBackground(Color.WHITE);
		buttonPanel.setPreferredSize(new Dimension(this.getWidth(), 44));
		this.openButton = new IconButton("", false);
		this.infoButton = new IconButton("", false);
		this.playButton = new IconButton("", false);
		this.pauseButton = new IconButton("", false);
		this.stopButton = new IconButton("", false);
		this.rewindButton = new IconButton("", false);
		this.forwardButton = new IconButton("", false);
		this.openButton.addMouseListener(this);
		this.infoButton.addMouseListener(this);
		this.playButton.addMouseListener(this);
		this.pauseButton.addMouseListener(this);
		this.stopButton.addMouseListener(this);
		this.rewindButton.addMouseListener(this);
		this.forwardButton.addMouseListener(this);
		// Only the open button starts usable. Pause begins hidden because it shares the play
		// button's bounds, so exactly one of the two shows at a time.
		this.infoButton.setEnabled(false);
		this.playButton.setEnabled(false);
		this.pauseButton.setVisible(false);
		this.stopButton.setEnabled(false);
		this.rewindButton.setEnabled(false);
		this.forwardButton.setEnabled(false);
		// Each icon array is read as normal, rollover, pressed and disabled at indices 0 to 3.
		buttonPanel.add(applyIcons(this.openButton, this.images.openIcons));
		buttonPanel.add(applyIcons(this.infoButton, this.images.infoIcons));
		buttonPanel.add(applyIcons(this.playButton, this.images.playIcons));
		buttonPanel.add(applyIcons(this.pauseButton, this.images.pauseIcons));
		buttonPanel.add(applyIcons(this.stopButton, this.images.stopIcons));
		buttonPanel.add(applyIcons(this.rewindButton, this.images.backwardIcons));
		buttonPanel.add(applyIcons(this.forwardButton, this.images.forwardIcons));
		content.add(this.leftBorder, "West");
		content.add(this.rightBorder, "East");
		content.add(this.bottomBorder, "South");
		content.add(headerPanel, "North");
		content.add(buttonPanel, "Center");
		this.add(content, "South");
		this.trackRect.x = this.trackLeft;
		this.trackRect.y = 11;
		this.trackRect.width = 502 - this.trackLeft - 30;
		this.trackRect.height = 2;
		this.layoutButtons();
		this.addMouseListener(this);
		this.addMouseMotionListener(this);
		this.addComponentListener(this);
		AppState.getInstance().setPanel(this);
	}

	/**
	 * Builds the same component tree and track geometry as the constructor, but registers neither
	 * the panel's own listeners nor the panel in AppState; registerListeners covers the listeners.
	 */
	private void initLayout() {
		this.images = AppState.getInstance().getLoader();
		this.resetPoint = new Point(151, 9);
		this.thumb = new Point(151, 9);
		this.idleColor = Color.GRAY;
		this.textColor = Color.BLACK;
		this.hoverColor = new Color(255, 136, 0);
		this.speedTextColor = this.idleColor;
		this.speed = 1;
		this.setLayout(new BorderLayout());
		JPanel content = new JPanel(new BorderLayout());
		this.leftBorder = new JPanel();
		this.leftBorder.setBackground(new Color(66, 69, 77));
		this.leftBorder.setPreferredSize(new Dimension(6, 0));
		this.rightBorder = new JPanel();
		this.rightBorder.setBackground(new Color(66, 69, 77));
		this.rightBorder.setPreferredSize(new Dimension(6, 0));
		this.bottomBorder = new JPanel();
		this.bottomBorder.setBackground(new Color(66, 69, 77));
		this.bottomBorder.setPreferredSize(new Dimension(0, 6));
		this.leftPanel = new JPanel();
		this.leftPanel.setBackground(new Color(66, 69, 77));
		this.leftPanel.setPreferredSize(new Dimension(6, 0));
		this.rightPanel = new JPanel();
		this.rightPanel.setBackground(new Color(66, 69, 77));
		this.rightPanel.setPreferredSize(new Dimension(6, 0));
		JPanel timePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		timePanel.setBackground(new Color(66, 69, 77));
		this.timeLabel = new JLabel();
		this.timeLabel.setText(" " + formatTime(0L) + " / " + formatTime(0L));
		this.timeLabel.setForeground(Color.WHITE);
		timePanel.add(this.timeLabel);
		timePanel.add(new JLabel("         "));
		timePanel.setPreferredSize(new Dimension(this.getWidth(), 26));
		JPanel headerPanel = new JPanel(new BorderLayout());
		headerPanel.setBackground(new Color(66, 69, 77));
		headerPanel.add(this.leftPanel, "West");
		headerPanel.add(this.rightPanel, "East");
		headerPanel.add(timePanel, "Center");
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(null);
		buttonPanel.setBackground(Color.WHITE);
		buttonPanel.setPreferredSize(new Dimension(this.getWidth(), 44));
		this.openButton = new IconButton("", false);
		this.infoButton = new IconButton("", false);
		this.playButton = new IconButton("", false);
		this.pauseButton = new IconButton("", false);
		this.stopButton = new IconButton("", false);
		this.rewindButton = new IconButton("", false);
		this.forwardButton = new IconButton("", false);
		this.openButton.addMouseListener(this);
		this.infoButton.addMouseListener(this);
		this.playButton.addMouseListener(this);
		this.pauseButton.addMouseListener(this);
		this.stopButton.addMouseListener(this);
		this.rewindButton.addMouseListener(this);
		this.forwardButton.addMouseListener(this);
		this.infoButton.setEnabled(false);
		this.playButton.setEnabled(false);
		this.pauseButton.setVisible(false);
		this.stopButton.setEnabled(false);
		this.rewindButton.setEnabled(false);
		this.forwardButton.setEnabled(false);
		buttonPanel.add(applyIcons(this.openButton, this.images.openIcons));
		buttonPanel.add(applyIcons(this.infoButton, this.images.infoIcons));
		buttonPanel.add(applyIcons(this.playButton, this.images.playIcons));
		buttonPanel.add(applyIcons(this.pauseButton, this.images.pauseIcons));
		buttonPanel.add(applyIcons(this.stopButton, this.images.stopIcons));
		buttonPanel.add(applyIcons(this.rewindButton, this.images.backwardIcons));
		buttonPanel.add(applyIcons(this.forwardButton, this.images.forwardIcons));
		content.add(this.leftBorder, "West");
		content.add(this.rightBorder, "East");
		content.add(this.bottomBorder, "South");
		content.add(headerPanel, "North");
		content.add(buttonPanel, "Center");
		this.add(content, "South");
		this.trackRect.x = this.trackLeft;
		this.trackRect.y = 11;
		this.trackRect.width = 502 - this.trackLeft - 30;
		this.trackRect.height = 2;
		this.layoutButtons();
	}

	/**
	 * Runs at the end of every paint. It queues a repaint of all seven buttons and prints one
	 * console line per paint.
	 */
	private void refreshButtons() {
		this.openButton.repaint();
		this.infoButton.repaint();
		this.playButton.repaint();
		this.pauseButton.repaint();
		this.stopButton.repaint();
		this.rewindButton.repaint();
		this.forwardButton.repaint();
		System.out.println("refreshButtonPanel");
	}

	/**
	 * Moves the thumb to match progressPercent. At 0 it pins to trackLeft and at 100 it stops 14
	 * pixels short of trackRight so the image stays inside. Other values scale linearly over the
	 * full span. For example, with 158 and 470 at 50 percent, x = 158 + 156 = 314.
	 */
	private void updateThumbX() {
		if (this.progressPercent == 0) {
			this.thumb.x = this.trackLeft;
			return;
		}
		if (this.progressPercent == 100) {
			this.thumb.x = this.trackRight - 14;
			return;
		}
		this.thumb.x = this.trackLeft + (int)((this.trackRight - this.trackLeft) * (this.progressPercent / 100.0F));
	}

	/**
	 * The time is in milliseconds and is compared against the duration in milliseconds, then
	 * truncated. For example, 90000 ms of a 600-second record gives 15.
	 */
	private void setProgressFromTime(long time) {
		this.progressPercent = (int)((float)time / (this.durationSeconds * 1000) * 100.0F);
		this.updateThumbX();
	}

	private void setSeekPosition(long time) {
		this.seekPercent = (int)((float)time / (this.durationSeconds * 1000) * 100.0F);
		this.updateBarWidth();
	}

	/**
	 * Converts seekPercent into the filled bar length. For example, a 314-pixel track at 25
	 * percent gives 78 pixels; 0 and 100 map exactly to the ends.
	 */
	private void updateBarWidth() {
		if (this.seekPercent == 0) {
			this.progressWidth = 0;
			return;
		}
		if (this.seekPercent == 100) {
			this.progressWidth = this.trackRect.width;
			return;
		}
		this.progressWidth = (int)(this.trackRect.width * (this.seekPercent / 100.0F));
	}

	/**
	 * Sets only the percentage and leaves the thumb where it is; callers then place the thumb with
	 * thumbXFromProgress.
	 */
	private void setProgressPosition(long time) {
		this.progressPercent = (int)((float)time / (this.durationSeconds * 1000) * 100.0F);
	}

	/**
	 * Repeats the geometry part of componentResized but does not reposition the buttons.
	 */
	private void relayout() {
		this.trackRight = this.getWidth() - 30;
		this.trackRect.x = this.trackLeft;
		this.trackRect.width = this.trackRight - this.trackLeft;
		this.updateThumbX();
		this.updateBarWidth();
	}

	/**
	 * Every x is an offset from the horizontal centre. With a width of 600, open lands at 64 and
	 * play/pause at 217. Play and pause share one 47x42 box.
	 */
	private void layoutButtons() {
		this.openButton.setBounds(this.getWidth() / 2 - 236, 7, 27, 27);
		this.infoButton.setBounds(this.getWidth() / 2 - 206, 7, 27, 27);
		this.playButton.setBounds(this.getWidth() / 2 - 83, 0, 47, 42);
		this.pauseButton.setBounds(this.getWidth() / 2 - 83, 0, 47, 42);
		this.stopButton.setBounds(this.getWidth() / 2 - 22, 8, 27, 27);
		this.rewindButton.setBounds(this.getWidth() / 2 + 7, 8, 27, 27);
		this.forwardButton.setBounds(this.getWidth() / 2 + 36, 8, 27, 27);
		this.repaint();
	}

	/**
	 * Returns the same button so the call can be nested in add(); the array needs at least four
	 * entries.
	 */
	private static IconButton applyIcons(IconButton button, ImageIcon[] icons) {
		button.setIcon(icons[0]);
		button.setRolloverIcon(icons[1]);
		button.setPressedIcon(icons[2]);
		button.setDisabledIcon(icons[3]);
		return button;
	}

	/**
	 * Takes seconds, not milliseconds. For example, 3725 gives 01:02:05. Hours do not wrap, so
	 * very long times print more than two hour digits.
	 */
	public static String formatTime(long seconds) {
		long totalMinutes = seconds / 60L;
		long secs = seconds % 60L;
		long minutes = totalMinutes % 60L;
		long hours = totalMinutes / 60L;
		return String.format("%02d:%02d:%02d", hours, minutes, secs);
	}

	/**
	 * Picks the record folder under the user's home, using backslash separators when
	 * AppState.OSType is 0 and slash separators otherwise.
	 */
	private static String getRecordDirectory() {
		String userHome = System.getProperty("user.home");
		String clipDir;
		if (AppState.OSType == 0) {
			clipDir = userHome + "\\download\\cam";
		} else {
			clipDir = userHome + "/Vendorsoft/cam";
		}

		return clipDir;
	}

	/**
	 * Shows a chooser limited to one record extension, starting in the record folder. On approval
	 * it stops current playback, waits for the viewer, then opens the file. A null MediaInfo
	 * clears the name, disables info and returns false. Otherwise it stores the duration as whole
	 * seconds and sets pixelScale: with minWidth 789 and 300 seconds, (789 - 189) / 300 = 2.
	 * Math.max keeps a zero duration from dividing by zero. The method returns true only when the
	 * chooser was approved and the record opened.
	 */
	private boolean openFile() {
		boolean ret = false;
		String userHome = System.getProperty("user.home");
		String clipDir;
		if (AppState.OSType == 0) {
			clipDir = userHome + "\\download\\cam";
		} else {
			clipDir = userHome + "/Vendorsoft/cam";
		}

		JFileChooser fc = new JFileChooser(clipDir);
		ExtensionFileFilter filter = new ExtensionFileFilter();
		filter.addExtension("rsfx");
		filter.setDescription("Record File");
		fc.setFileFilter(filter);
		int returnVal = fc.showOpenDialog(AppState.getInstance().getFrame());
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			ret = true;
			// Clearing the playing flag first makes the old worker loop exit before the new record
			// takes over.
			if (this.playing) {
				this.stopPlayback();
			}

			// Blocks the caller in 100 ms steps until the viewer reports ready; interruptions are
			// ignored and polling goes on.
			while(!AppState.getInstance().getViewer().isReady()) {
				try {
					Thread.sleep(100L);
				} catch (Exception ignored) {
				}
			}

			File f = fc.getSelectedFile();
			String fName = f.getAbsolutePath();
			this.fileName = f.getName();
			this.mediaInfo = AppState.getInstance().getViewer().openRecord(fName);
			if (this.mediaInfo == null) {
				this.fileName = null;
				this.infoButton.setEnabled(false);
				return false;
			}
			this.progressWidth = 0;
			this.durationSeconds = (int)(this.mediaInfo.endTime - this.mediaInfo.startTime);
			this.durationMillis = this.durationSeconds * 1000;
			int minWidth = ((MainFrame)AppState.getInstance().getFrame()).getMinWidth();
			this.pixelScale = (minWidth - 189) / Math.max(this.durationSeconds, 1);
			this.timeLabel.setText(" " + formatTime(0L) + " / " + formatTime(this.durationSeconds));
			return ret;
		} else {
			return ret;
		}
	}

	private void registerListeners() {
		this.addMouseListener(this);
		this.addMouseMotionListener(this);
		this.addComponentListener(this);
	}

	/**
	 * External updates arrive in milliseconds. While the user drags the thumb, the stored time
	 * still updates, but the thumb keeps the user's position.
	 */
	public final void setElapsedTime(long time) {
		this.elapsedMillis = time;
		if (!this.dragging) {
			this.progressPercent = (int)((float)this.elapsedMillis / (this.durationSeconds * 1000) * 100.0F);
			this.updateThumbX();
		}
	}

	/**
	 * Drives the filled bar rather than the thumb, and always repaints, even mid-drag.
	 */
	public final void setPlayPosition(long time) {
		this.playPosition = time;
		if (!this.dragging) {
			this.seekPercent = (int)((float)this.playPosition / (this.durationSeconds * 1000) * 100.0F);
			this.updateBarWidth();
		}
		this.repaint();
	}

	public final boolean isPlaying() {
		return this.playing;
	}

	/**
	 * Playback ticker loop: advances the elapsed counter once per speed-scaled
	 * tick, refreshing the time label and track, until playback stops or the
	 * counter reaches the duration.
	 */
	public final void runPlaybackLoop() {
		// Keeps running only while playing and while this thread is still the registered worker.
		// Calling it from any other thread returns at once.
		while (this.playing && this.worker == Thread.currentThread()) {
			if (!this.paused) {
				try {
					// Each tick adds one displayed second, so at speed 4 the counter gains a
					// second every 250 ms.
					Thread.sleep(1000 / this.speed);
					// Re-checks after sleeping, so a stop or a new worker during the sleep does
					// not advance the counter once more.
					if (!this.playing || this.worker != Thread.currentThread()) {
						break;
					}

					this.elapsedMillis += 1000L;
					this.timeLabel.setText(" " + formatTime(this.elapsedMillis / 1000L) + " / " + formatTime(this.durationSeconds));
					this.repaintTrack();
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}

				// Ends the loop only when the elapsed seconds equal the duration exactly;
				// otherwise it keeps ticking.
				if (this.elapsedMillis / 1000L != this.durationSeconds) {
					continue;
				}
				break;
			}
		}

	}

	/**
	 * Starts the viewer and a new worker but never sets playing, so the worker's loop ends
	 * immediately unless playing is already true.
	 */
	private void startSliderThread() {
		AppState.getInstance().getViewer().play();
		this.worker = new PlaybackWorker(this);
		this.worker.start();
	}

	/**
	 * Marks the panel paused and pauses the viewer without swapping the play and pause buttons.
	 */
	private void pausePlayback() {
		this.paused = true;
		AppState.getInstance().getViewer().pause();
	}

	/**
	 * These three convert progressPercent back into milliseconds and differ only in which viewer
	 * method receives the value. For example, a 600-second record at 25 percent gives 150000.
	 */
	private void seekToProgress() {
		long time = (int)(this.durationMillis * (this.progressPercent / 100.0F));
		AppState.getInstance().getViewer().seekTo(time);
	}

	private void scrubToProgress() {
		long time = (int)(this.durationMillis * (this.progressPercent / 100.0F));
		AppState.getInstance().getViewer().setTimeOffset(time);
	}

	private void jumpToProgress() {
		long seekPosition = (int)(this.durationMillis * (this.progressPercent / 100.0F));
		AppState.getInstance().getViewer().setWantedTime(seekPosition);
	}

	/**
	 * Fetches the frame from AppState on first use and caches it for later calls.
	 */
	private MainFrame getMainFrame() {
		if (this.mainFrame == null) {
			this.mainFrame = (MainFrame)AppState.getInstance().getFrame();
		}

		return this.mainFrame;
	}

	/**
	 * Resets the toolbar to its idle state and clears playing, which ends the worker loop at its
	 * next check. It stops the viewer and shows zero against the full duration. The thumb and bar
	 * are left where they were.
	 */
	public final void stopPlayback() {
		if (this.mainFrame == null) {
			this.mainFrame = (MainFrame)AppState.getInstance().getFrame();
		}

		this.mainFrame.setBackground(new Color(54, 114, 166));
		this.playButton.setVisible(true);
		this.pauseButton.setVisible(false);
		this.stopButton.setEnabled(false);
		this.rewindButton.setEnabled(false);
		this.forwardButton.setEnabled(false);
		this.playing = false;
		this.speedTextColor = this.idleColor;
		AppState.getInstance().getViewer().stop();
		this.elapsedMillis = 0L;
		this.resetPoint.x = 151;
		this.timeLabel.setText(" " + formatTime(0L) + " / " + formatTime(this.durationSeconds));
		this.repaint();
	}

	/**
	 * playing must be set before the worker starts, because runPlaybackLoop tests it on entry.
	 * Replacing worker also retires any loop still running. paused is cleared so a resume after
	 * pause ticks again.
	 */
	private void startPlayback() {
		AppState.getInstance().getFrame().setBackground(Color.BLACK);
		this.playButton.setVisible(false);
		this.pauseButton.setVisible(true);
		this.stopButton.setEnabled(true);
		this.rewindButton.setEnabled(true);
		this.forwardButton.setEnabled(true);
		this.playing = true;
		this.paused = false;
		this.speedTextColor = this.textColor;
		AppState.getInstance().getViewer().play();
		this.worker = new PlaybackWorker(this);
		this.worker.start();
		this.repaint();
	}

	/**
	 * Read on every paint to draw the percentage beside the toolbar.
	 */
	private static int getDecodePercent() {
		return AppState.getInstance().getViewer().decoder.getPercent();
	}

	private void applySpeed() {
		AppState.getInstance().getViewer().setSpeedRate(this.speed);
	}

	/** Scales a time offset in seconds to an x position on the current panel width. */
	private int toPixelX(int x) {
		// All arithmetic is integer, so the division truncates before Math.round. For example,
		// with pixelScale 2, 30 seconds, and a width equal to minWidth 789, the result is 151 +
		// 2*30*600/600 = 211.
		return 151 + Math.round(this.pixelScale * x * (this.getWidth() - 189) / (((MainFrame)AppState.getInstance().getFrame()).getMinWidth() - 189));
	}

	public final void setDarkTheme() {
		this.leftBorder.setBackground(new Color(66, 69, 77));
		this.rightBorder.setBackground(new Color(66, 69, 77));
		this.bottomBorder.setBackground(new Color(66, 69, 77));
		this.leftPanel.setBackground(new Color(66, 69, 77));
		this.rightPanel.setBackground(new Color(66, 69, 77));
	}

	public final void setLightTheme() {
		this.leftBorder.setBackground(new Color(168, 170, 173));
		this.rightBorder.setBackground(new Color(168, 170, 173));
		this.bottomBorder.setBackground(new Color(168, 170, 173));
		this.leftPanel.setBackground(new Color(168, 170, 173));
		this.rightPanel.setBackground(new Color(168, 170, 173));
	}

	/**
	 * Dispatches on the event source. A successful open enables play and info and starts playback
	 * at once. The skip buttons read the viewer's own time rather than elapsedMillis. They move 15
	 * seconds, clamped to 0 at the start and to one second before the end.
	 */
	public final void mouseClicked(MouseEvent event) {
		if (event.getSource() == this.openButton) {
			if (!this.openFile()) {
				return;
			}

			if (this.fileName != null && !this.fileName.equals("")) {
				this.playButton.setEnabled(true);
				this.infoButton.setEnabled(true);
				this.startPlayback();
				return;
			}
		} else {
			if (event.getSource() == this.infoButton && this.infoButton.isEnabled()) {
				MainFrame mainFrame = (MainFrame)AppState.getInstance().getFrame();
				FileInfoDialog dialog = new FileInfoDialog(this);
				dialog.showDetails(this.fileName, this.mediaInfo);
				// Centres the dialog on the frame, treating it as 405x223 and lifting it by an
				// extra 50 pixels of height.
				dialog.showAt(mainFrame.getX() + (mainFrame.getWidth() - 405) / 2, mainFrame.getY() + (mainFrame.getHeight() - 223 - 50) / 2);
				return;
			}

			if (event.getSource() == this.playButton) {
				if (this.fileName != null && !this.fileName.equals("")) {
					this.startPlayback();
				}

				return;
			}

			// Matches pausePlayback but also swaps the pause button back to play.
			if (event.getSource() == this.pauseButton) {
				this.playButton.setVisible(true);
				this.pauseButton.setVisible(false);
				this.paused = true;
				AppState.getInstance().getViewer().pause();
				return;
			}

			if (event.getSource() == this.stopButton) {
				this.stopPlayback();
				return;
			}

			if (event.getSource() == this.rewindButton) {
				if (!this.seekEnabled) {
					return;
				}

				long currentTime = this.getElapsed();
				currentTime -= 15000L;
				if (currentTime < 0L) {
					currentTime = 0L;
				}

				this.setProgressPosition(currentTime);
				this.scrubToProgress();
				this.thumb.x = this.thumbXFromProgress();
				this.repaintTrack();
			} else if (event.getSource() == this.forwardButton) {
				if (!this.seekEnabled) {
					return;
				}

				long currentTime = this.getElapsed();
				currentTime += 15000L;
				// Past the end it clamps to one second short. For example, 590000 + 15000 in a
				// 600-second record becomes 599000, which is 99 percent.
				if (currentTime > this.durationSeconds * 1000) {
					currentTime = this.durationSeconds * 1000 - 1000;
				}

				this.setProgressPosition(currentTime);
				this.scrubToProgress();
				this.thumb.x = this.thumbXFromProgress();
				this.repaintTrack();
			}

			return;
		}

	}

	/**
	 * x must be strictly above 155 and at most 473 with the default bounds; y is tested against
	 * fixed rows 6 to 17, not against trackRect.
	 */
	private boolean isInTrack(int x, int y) {
		boolean ret = false;
		if (x > this.trackLeft - this.trackHitSlop && x <= this.trackRight + this.trackHitSlop) {
			if (y >= this.trackHitTop && y <= this.trackHitBottom) {
				ret = true;
			}

			return ret;
		} else {
			return ret;
		}
	}

	/**
	 * Inclusive hit box matching the 14x7 thumb image at its current position.
	 */
	private boolean isOnThumb(int x, int y) {
		boolean ret = false;
		if (x >= this.thumb.x && x <= this.thumb.x + 14) {
			if (y >= this.thumb.y && y <= this.thumb.y + 7) {
				ret = true;
			}

			return ret;
		} else {
			return ret;
		}
	}

	/**
	 * Tests x only, widening the thumb by 3 pixels on each side.
	 */
	private boolean isNearThumb(int x) {
		boolean ret = false;
		if (x >= this.thumb.x - 3 && x <= this.thumb.x + 14 + 3) {
			ret = true;
		}

		return ret;
	}

	/**
	 * Hot zone to the right of centre covering the speed label, rows 41 to 60. It reports a hit
	 * only while playing, so speed cannot change when stopped.
	 */
	private boolean isOnSpeedButton(int x, int y) {
		boolean ret = false;
		if (x >= this.getWidth() / 2 + 152 && x <= this.getWidth() / 2 + 231 && y >= 41 && y <= 60 && this.playing) {
			ret = true;
		}

		return ret;
	}

	/** Centres the thumb on x; the track bounds are checked against the raw x. */
	private int clampThumb(int x) {
		// For example, x = 300 gives 293. Any x below 158 gives 158, and with a 314-pixel track
		// any x above 458 gives 460.
		int thumbX = x - 7;
		if (x < this.trackLeft) {
			return this.trackLeft;
		}

		if (x > this.trackRect.x + this.trackRect.width - 14) {
			return this.trackRect.x + this.trackRect.width - 12;
		}

		return thumbX;
	}

	/**
	 * Same mapping as updateBarWidth but offset by the track's x. The result is clamped the same
	 * way as clampThumb, so at 100 percent of a 314-pixel track it gives 460.
	 */
	private int thumbXFromProgress() {
		int tx = (int)(this.trackRect.width * (this.progressPercent / 100.0F)) + this.trackRect.x;
		if (tx < this.trackLeft) {
			tx = this.trackLeft;
		}

		if (tx > this.trackRect.x + this.trackRect.width - 14) {
			tx = this.trackRect.x + this.trackRect.width - 12;
		}

		return tx;
	}

	/**
	 * Inverse of the thumb placement over the thumb's travel range, width minus 14. For example,
	 * thumb x 236 with range 298 gives 78 / 298 = 26 percent. A zero range makes the float
	 * division infinite, or NaN when x is also 0. The clamps handle the infinite case, and NaN
	 * casts to 0. A zero result snaps the thumb to the left end.
	 */
	private void updateProgressFromThumb() {
		int thumbRelX = this.thumb.x - this.trackLeft;
		int thumbRange = this.trackRight - this.trackLeft - 14;
		if (thumbRange < 0) {
			thumbRange = 0;
		}

		float percent = (float)thumbRelX / thumbRange;
		percent *= 100.0F;
		if (percent < 0.0F) {
			percent = 0.0F;
		}

		if (percent > 100.0F) {
			percent = 100.0F;
		}

		this.progressPercent = (int)percent;
		if (this.progressPercent == 0) {
			this.thumb.x = this.trackLeft;
		}
	}

	/**
	 * Same calculation as updateProgressFromThumb, but from a raw pointer x instead of the thumb's
	 * stored position.
	 */
	private void setProgressFromX(int x) {
		int thumbRelX = x - this.trackLeft;
		int thumbRange = this.trackRight - this.trackLeft - 14;
		if (thumbRange < 0) {
			thumbRange = 0;
		}

		float percent = (float)thumbRelX / thumbRange;
		percent *= 100.0F;
		if (percent < 0.0F) {
			percent = 0.0F;
		}

		if (percent > 100.0F) {
			percent = 100.0F;
		}

		this.progressPercent = (int)percent;
		if (this.progressPercent == 0) {
			this.thumb.x = this.trackLeft;
		}
	}

	/**
	 * A press on the thumb returns without forwarding, leaving mouseDragged to start the drag. A
	 * track press scrubs at once. A press on the speed button only sets the pressed flag that
	 * shifts its label. translatePoint changes the event itself, so the local hit tests must come
	 * before it.
	 */
	public final void mousePressed(MouseEvent event) {
		if (this.isOnThumb(event.getX(), event.getY())) {
			return;
		}

		if (this.isInTrack(event.getX(), event.getY())) {
			if (!this.seekEnabled) {
				return;
			}

			this.setProgressFromX(event.getX());
			this.scrubToProgress();
			this.thumb.x = this.clampThumb(event.getX());
			this.repaintTrack();
		} else if (this.isOnSpeedButton(event.getX(), event.getY())) {
			this.pressed = true;
			this.repaint();
		}

		this.getBounds(this.bounds);
		event.translatePoint(this.bounds.x, this.bounds.y);
		MainFrame frame = (MainFrame)AppState.getInstance().getFrame();
		if (frame != null) {
			frame.mousePressed(event);
		}

	}

	/**
	 * The result is treated as milliseconds by the callers below.
	 */
	private long getElapsed() {
		return AppState.getInstance().getViewer().getTime();
	}

	/**
	 * Same logic as the forward button's branch in mouseClicked.
	 */
	private void seekForward() {
		if (!this.seekEnabled) {
			return;
		}

		long currentTime = this.getElapsed();
		currentTime += 15000L;
		if (currentTime > this.durationSeconds * 1000) {
			currentTime = this.durationSeconds * 1000 - 1000;
		}

		this.setProgressPosition(currentTime);
		this.scrubToProgress();
		this.thumb.x = this.thumbXFromProgress();
		this.repaintTrack();
	}

	/**
	 * Same logic as the rewind button's branch in mouseClicked.
	 */
	private void seekBackward() {
		if (!this.seekEnabled) {
			return;
		}

		long currentTime = this.getElapsed();
		currentTime -= 15000L;
		if (currentTime < 0L) {
			currentTime = 0L;
		}

		this.setProgressPosition(currentTime);
		this.scrubToProgress();
		this.thumb.x = this.thumbXFromProgress();
		this.repaintTrack();
	}

	private static PlayerPanel getViewer() {
		return AppState.getInstance().getViewer();
	}

	/**
	 * A drag sends only one scrub, at the release point. dragging is cleared before the speed
	 * test, and each release over the speed button advances the cycle and sends the new rate to
	 * the viewer.
	 */
	public final void mouseReleased(MouseEvent event) {
		this.pressed = false;
		if (this.dragging) {
			this.setProgressFromX(event.getX());
			this.scrubToProgress();
			this.thumb.x = this.clampThumb(event.getX());
			this.repaint();
		}

		this.dragging = false;
		if (this.isOnSpeedButton(event.getX(), event.getY())) {
			if (this.speed == 1) {
				++this.speed;
			} else if (this.speed != 10) {
				this.speed += 2;
			} else {
				this.speed = 1;
			}

			AppState.getInstance().getViewer().setSpeedRate(this.speed);
			this.repaint();
		}

	}

	/**
	 * Dirty region reaches 10 pixels past each end of the track and covers rows 8 to 15, enough
	 * for the thumb drawn at y 9.
	 */
	private void repaintTrack() {
		this.repaint(this.trackRect.x - 10, this.trackRect.y - 3, this.trackRect.width + 20, this.trackRect.height + 6);
	}

	private void startDelayedThread() {
		Thread delayThread = new Thread() {
			@Override
			public final void run() {
				try {
					sleep(1000L);
				} catch (Exception ignored) {
					return;
				}
			}
		};
		delayThread.start();
	}

	/**
	 * Matches the 13 + 59 + 13 = 85 pixel box that paint fills with the speed images.
	 */
	private void repaintSpeed() {
		this.repaint(this.getWidth() / 2 + 149, 35, 85, 27);
	}

	/**
	 * A drag is captured only if it begins on the thumb. After that, each move recomputes the
	 * thumb and percentage but sends nothing to the viewer until release. Drags that begin
	 * elsewhere go to the frame.
	 */
	public final void mouseDragged(MouseEvent event) {
		if (this.dragging) {
			this.thumb.x = this.clampThumb(event.getX());
			this.updateProgressFromThumb();
			this.repaintTrack();
		} else {
			if (this.isOnThumb(event.getX(), event.getY())) {
				this.dragging = true;
				this.thumb.x = this.clampThumb(event.getX());
				this.updateProgressFromThumb();
				this.repaintTrack();
				return;
			}

			this.getBounds(this.bounds);
			event.translatePoint(this.bounds.x, this.bounds.y);
			MainFrame frame = (MainFrame)AppState.getInstance().getFrame();
			if (frame != null) {
				frame.mouseDragged(event);
			}
		}

	}

	/**
	 * Inside the speed button the label turns to the hover colour. In the surrounding ring, from
	 * centre + 137 to + 246 and rows 31 to 70, it goes back to the normal colour. Moves beyond the
	 * ring leave the colour unchanged.
	 */
	public final void mouseMoved(MouseEvent event) {
		if (event.getX() >= this.getWidth() / 2 + 152 && event.getX() <= this.getWidth() / 2 + 231 && event.getY() >= 41 && event.getY() <= 60) {
			this.speedTextColor = this.hoverColor;
			this.repaintSpeed();
		} else if (event.getX() >= this.getWidth() / 2 + 137 && event.getX() <= this.getWidth() / 2 + 246 && event.getY() >= 31 && event.getY() <= 70) {
			this.speedTextColor = this.textColor;
			this.repaintSpeed();
		}

		this.getBounds(this.bounds);
		event.translatePoint(this.bounds.x, this.bounds.y);
		MainFrame frame = (MainFrame)AppState.getInstance().getFrame();
		if (frame != null) {
			frame.mouseMoved(event);
		}

	}

	/**
	 * Greys the bar and thumb and blocks track clicks and skips until resetColorsAfterDelay runs.
	 */
	public final void disableSeek() {
		this.seekEnabled = false;
		this.progressFill = new Color(204, 204, 204);
		this.thumbColor = new Color(204, 204, 204);
		this.repaintTrack();
	}

	/**
	 * After about half a second on a separate thread, restores seeking and the blue colours used
	 * at construction.
	 */
	public final void resetColorsAfterDelay() {
		Thread resetThread = new Thread() {
			@Override
			public final void run() {
				try {
					sleep(500L);
				} catch (Exception ignored) {
				}

				PlaybackPanel.this.seekEnabled = true;
				PlaybackPanel.this.progressFill = new Color(47, 155, 255);
				PlaybackPanel.this.thumbColor = new Color(51, 102, 255);
				PlaybackPanel.this.repaintTrack();
			}
		};
		resetThread.start();
	}

	public final void mouseEntered(MouseEvent event) {
	}

	public final void mouseExited(MouseEvent event) {
	}

	/**
	 * Children paint first through super.paint, so everything drawn afterwards lies over them. The
	 * order is track background, fill outline, border, progress bar, then thumb, toolbar art,
	 * decode percent, speed selector and edge bevels.
	 */
	@Override
	public final void paint(Graphics graphics) {
		super.paint(graphics);
		Graphics2D g2d = (Graphics2D)graphics;
		g2d.setColor(this.trackBackground);
		// The background line's right end follows the panel width rather than trackRect.
		g2d.drawLine(this.trackRect.x + 1, this.trackRect.y + 1, this.getWidth() - 31, this.trackRect.y + 1);
		g2d.setColor(this.progressFill);
		g2d.drawRect(this.trackRect.x + 1, this.trackRect.y, this.trackRect.width - 1, 2);
		g2d.setColor(this.trackBorder);
		g2d.drawRect(this.trackRect.x, this.trackRect.y - 1, this.trackRect.width, 4);
		g2d.setColor(this.thumbColor);
		if (this.progressWidth > this.trackRect.width) {
			this.progressWidth = this.trackRect.width;
		}

		// A zero bar width gives drawRect a width of -2, and nothing is drawn.
		g2d.drawRect(this.trackRect.x + 1, this.trackRect.y + 1, this.progressWidth - 2, 1);
		graphics.drawImage(this.images.seekThumb.getImage(), this.thumb.x, this.thumb.y, 14, 7, this);
		graphics.drawImage(this.images.toolBackground.getImage(), 7, 26, this.getWidth() - 14, 43, this);
		graphics.setColor(new Color(0, 95, 125));
		graphics.fillRect(this.getWidth() / 2 - 89, 27, 194, 42);
		graphics.drawImage(this.images.toolBackgroundCenter.getImage(), this.getWidth() / 2 - 77, 26, 156, 43, this);
		graphics.drawImage(this.images.toolBarLeft.getImage(), this.getWidth() / 2 - 97, 26, 27, 43, this);
		graphics.drawImage(this.images.toolBarRight.getImage(), this.getWidth() / 2 + 79, 26, 27, 43, this);
		graphics.setColor(Color.BLACK);
		graphics.setFont(new Font("", Font.BOLD, 13));
		graphics.drawString(getDecodePercent() + "%", this.getWidth() / 2 + 111, 53);
		graphics.drawImage(this.images.speedLeft.getImage(), this.getWidth() / 2 + 149, 35, 13, 27, this);
		graphics.drawImage(this.images.speedCenter.getImage(), this.getWidth() / 2 + 162, 35, 59, 27, this);
		graphics.drawImage(this.images.speedRight.getImage(), this.getWidth() / 2 + 221, 35, 13, 27, this);
		graphics.setColor(this.speedTextColor);
		int offset = 0;
		if (this.pressed) {
			offset = 1;
		}

		// Shifted one pixel down and right while the speed button is pressed, to give a pressed
		// look.
		graphics.drawString(this.speed + "x Speed", this.getWidth() / 2 + 161 + offset, 52 + offset);
		g2d.setColor(Color.BLACK);
		g2d.drawLine(1, 0, 1, this.getHeight() - 1);
		g2d.drawLine(1, this.getHeight() - 1, this.getWidth() - 1, this.getHeight() - 1);
		g2d.drawLine(this.getWidth() - 1, 0, this.getWidth() - 1, this.getHeight() - 1);
		g2d.setColor(Color.WHITE);
		g2d.drawLine(2, 0, 2, this.getHeight() - 2);
		g2d.drawLine(2, this.getHeight() - 2, this.getWidth() - 2, this.getHeight() - 2);
		g2d.drawLine(this.getWidth() - 2, 0, this.getWidth() - 2, this.getHeight() - 2);
		this.refreshButtons();
	}

	public final void componentHidden(ComponentEvent event) {
	}

	public final void componentMoved(ComponentEvent event) {
	}

	/**
	 * For example, a width of 800 gives trackRight 770 and a track width of 612. The thumb and bar
	 * are then re-derived from their stored percentages, and the buttons are re-centred.
	 */
	public final void componentResized(ComponentEvent event) {
		this.trackRight = this.getWidth() - 30;
		this.trackRect.x = this.trackLeft;
		this.trackRect.width = this.trackRight - this.trackLeft;
		this.updateThumbX();
		this.updateBarWidth();
		this.layoutButtons();
	}

	public final void componentShown(ComponentEvent event) {
	}
}
