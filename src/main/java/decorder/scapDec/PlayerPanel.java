package decorder.scapDec;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import app.support.AppState;
import app.ui.ContentPane;
import app.ui.MainFrame;
import decorder.model.MediaInfo;

/**
 * The picture area: plays the opened record onto its canvas, for the control panel.
 */
public class PlayerPanel extends JPanel {
	public ReadRSFX decoder = new ReadRSFX(0);
	Surface canvas = new Surface();
	JCanvasJPanel surface = new JCanvasJPanel(this.canvas);
	private ScrollPanel view = new ScrollPanel();
	int imageWidth;
	int imageHeight;
	private Thread player;
	private volatile boolean stopped;

	public PlayerPanel(ContentPane pane, final MainFrame frame) {
		super(new BorderLayout());
		this.setBackground(Color.BLACK);
		this.canvas.output = this;
		this.view.setCanvas(this.surface, this.surface);
		this.add(this.view, BorderLayout.CENTER);
		this.decoder.setViewer(this);

		// dragging the picture moves the window, as the title bar does
		MouseAdapter forward = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				frame.mousePressed(toFrame(e));
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				frame.mouseReleased(toFrame(e));
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				frame.mouseDragged(toFrame(e));
			}

			@Override
			public void mouseMoved(MouseEvent e) {
				frame.mouseMoved(toFrame(e));
			}
		};
		this.surface.addMouseListener(forward);
		this.surface.addMouseMotionListener(forward);
		this.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				syncView();
			}
		});
		AppState.getInstance().setViewer(this);
	}

	private MouseEvent toFrame(MouseEvent e) {
		MouseEvent event = SwingUtilities.convertMouseEvent(this.surface, e, this);
		event.translatePoint(this.getX(), this.getY());
		return event;
	}

	/* Sizes the picture and shows scroll bars where it is larger than the area */
	void syncView() {
		this.surface.setPreferredSize(new Dimension(this.imageWidth, this.imageHeight));
		this.view.updateScrollBars();
		this.surface.repaint();
	}

	/* True while no playback loop runs */
	public boolean isReady() {
		return this.decoder.isIdle();
	}

	public MediaInfo openRecord(String absolutePath) {
		this.decoder.open(absolutePath);
		return this.decoder.getMediaInfo();
	}

	/* Resumes a paused playback, or plays the record from its start after decoding it ahead for seeking */
	public void play() {
		if (this.decoder.isPaused()) {
			this.decoder.clearPaused();
			return;
		}
		final Thread previous = this.player;
		this.player = new Thread() {
			@Override
			public void run() {
				try {
					if (previous != null) {
						previous.join();
					}
				} catch (InterruptedException ignored) {
				}
				// the previous loop stops the panel as it ends
				stopped = false;
				if (decoder.getPercent() < 100) {
					decoder.doPlayBegin();
				}
				if (!stopped) {
					decoder.playWithSeeking();
				}
			}
		};
		this.player.start();
	}

	public void pause() {
		this.decoder.setPaused();
	}

	public void stop() {
		this.stopped = true;
		this.decoder.setExit();
		this.decoder.clearPaused();
		// wakes the playback loop from its wait for the next record
		if (this.player != null) {
			this.player.interrupt();
		}
	}

	public void seekTo(long time) {
		this.decoder.requestSeek(time);
	}

	public void setTimeOffset(long time) {
		this.decoder.setSeekTime(time);
	}

	public void setWantedTime(long time) {
		this.decoder.setWantedTime(time);
	}

	public void setSpeedRate(int speed) {
		this.decoder.setSpeedRate(speed);
	}

	public long getTime() {
		return this.decoder.getPlayedTime();
	}
}
