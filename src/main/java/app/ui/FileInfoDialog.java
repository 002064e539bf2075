/*
 * A modal, undecorated, always-on-top dialog that shows a recording's metadata: file name,
 * version, size, start and end times, play time, two PC names and IPs, and a GUID. The constructor
 * builds a fixed absolute layout and registers listeners. showDetails fills the value labels, and
 * showAt sizes and shows the dialog. Because the dialog is modal, showDetails has to run before
 * showAt, whose setVisible blocks until the dialog is disposed. A press in the top 37-pixel strip
 * followed by a drag moves the window, the close button disposes it, and focus changes recolor the
 * background.
 */
package app.ui;

import decorder.model.MediaInfo;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import app.support.AppState;

public final class FileInfoDialog extends JDialog implements FocusListener, MouseListener, MouseMotionListener {
    private PlaybackPanel owner = null;
    private JPanel contentPanel = null;
    private JPanel detailsPanel = null;
    private JLabel fileNameLabel = null;
    private JLabel versionLabel = null;
    private JLabel sizeLabel = null;
    private JLabel startTimeLabel = null;
    private JLabel endTimeLabel = null;
    private JLabel playTimeLabel = null;
    private JLabel viewerNameLabel = null;
    private JLabel clientNameLabel = null;
    private JLabel viewerIpLabel = null;
    private JLabel clientIpLabel = null;
    private JLabel guidLabel = null;
    private IconButton closeButton = null;
    /**
     * Last press position in the coordinates of the event's source; it serves as the drag anchor.
     */
    private int dragX = 0;
    private int dragY = 0;
    /**
     * Fixed window size: showAt and every drag step set exactly these dimensions.
     */
    private int dialogWidth = 420;
    private int dialogHeight = 267;

    public FileInfoDialog(PlaybackPanel owner) {
        // Owned by the frame held in AppState; passing true makes setVisible(true) block its
        // caller until the dialog is closed.
        super(AppState.getInstance().getFrame(), true);
        this.owner = owner;
        this.buildUi();
        this.registerListeners();
    }

    private void buildUi() {
        // Without a title bar, the top-strip drag and the close button below stand in for window
        // moving and closing.
        this.setUndecorated(true);
        Color valueColor = new Color(144, 210, 235);
        this.contentPanel = new JPanel(null);
        this.contentPanel.setBackground(new Color(41, 45, 55));
        this.detailsPanel = new JPanel(null);
        this.detailsPanel.setBackground(new Color(6, 67, 90));
        this.contentPanel.add(this.detailsPanel);
        // detailsPanel begins at y=37, the same boundary above which a press starts a drag.
        this.detailsPanel.setBounds(8, 37, 405, 223);
        this.closeButton = new IconButton("", false);
        // Indexes 0, 1 and 2 of closeIcons are used as the normal, rollover and pressed images.
        this.closeButton.setIcon(AppState.getInstance().getLoader().closeIcons[0]);
        this.closeButton.setRolloverIcon(AppState.getInstance().getLoader().closeIcons[1]);
        this.closeButton.setPressedIcon(AppState.getInstance().getLoader().closeIcons[2]);
        this.closeButton.setBounds(385, 11, 30, 20);
        this.contentPanel.add(this.closeButton);
        JLabel versionTitle = new JLabel("File Version");
        JLabel sizeTitle = new JLabel("File Size");
        JLabel startTimeTitle = new JLabel("Start Time");
        JLabel endTimeTitle = new JLabel("End Time");
        JLabel playTimeTitle = new JLabel("Play Time");
        JLabel viewerNameTitle = new JLabel("Viewer PC Name");
        JLabel clientNameTitle = new JLabel("Client PC Name");
        JLabel viewerIpTitle = new JLabel("Viewer IP");
        JLabel clientIpTitle = new JLabel("Clienet IP");
        JLabel guidTitle = new JLabel("GUID");
        this.fileNameLabel = new JLabel();
        this.versionLabel = new JLabel();
        this.sizeLabel = new JLabel();
        this.startTimeLabel = new JLabel();
        this.endTimeLabel = new JLabel();
        this.playTimeLabel = new JLabel();
        this.viewerNameLabel = new JLabel();
        this.clientNameLabel = new JLabel();
        this.viewerIpLabel = new JLabel();
        this.clientIpLabel = new JLabel();
        this.guidLabel = new JLabel();
        versionTitle.setForeground(Color.WHITE);
        sizeTitle.setForeground(Color.WHITE);
        startTimeTitle.setForeground(Color.WHITE);
        endTimeTitle.setForeground(Color.WHITE);
        playTimeTitle.setForeground(Color.WHITE);
        viewerNameTitle.setForeground(Color.WHITE);
        clientNameTitle.setForeground(Color.WHITE);
        viewerIpTitle.setForeground(Color.WHITE);
        clientIpTitle.setForeground(Color.WHITE);
        guidTitle.setForeground(Color.WHITE);
        this.fileNameLabel.setForeground(Color.WHITE);
        this.versionLabel.setForeground(valueColor);
        this.sizeLabel.setForeground(valueColor);
        this.startTimeLabel.setForeground(valueColor);
        this.endTimeLabel.setForeground(valueColor);
        this.playTimeLabel.setForeground(valueColor);
        this.viewerNameLabel.setForeground(valueColor);
        this.clientNameLabel.setForeground(valueColor);
        this.viewerIpLabel.setForeground(valueColor);
        this.clientIpLabel.setForeground(valueColor);
        this.guidLabel.setForeground(valueColor);
        this.detailsPanel.add(versionTitle);
        this.detailsPanel.add(sizeTitle);
        this.detailsPanel.add(startTimeTitle);
        this.detailsPanel.add(endTimeTitle);
        this.detailsPanel.add(playTimeTitle);
        this.detailsPanel.add(viewerNameTitle);
        this.detailsPanel.add(clientNameTitle);
        this.detailsPanel.add(viewerIpTitle);
        this.detailsPanel.add(clientIpTitle);
        this.detailsPanel.add(guidTitle);
        this.contentPanel.add(this.fileNameLabel);
        this.detailsPanel.add(this.versionLabel);
        this.detailsPanel.add(this.sizeLabel);
        this.detailsPanel.add(this.startTimeLabel);
        this.detailsPanel.add(this.endTimeLabel);
        this.detailsPanel.add(this.playTimeLabel);
        this.detailsPanel.add(this.viewerNameLabel);
        this.detailsPanel.add(this.clientNameLabel);
        this.detailsPanel.add(this.viewerIpLabel);
        this.detailsPanel.add(this.clientIpLabel);
        this.detailsPanel.add(this.guidLabel);
        // Rows are 21 pixels apart from y=9 inside detailsPanel; paint draws its bullets at the
        // same 21-pixel pitch.
        versionTitle.setBounds(20, 9, 100, 16);
        sizeTitle.setBounds(20, 30, 100, 16);
        startTimeTitle.setBounds(20, 51, 100, 16);
        endTimeTitle.setBounds(20, 72, 100, 16);
        playTimeTitle.setBounds(20, 93, 100, 16);
        viewerNameTitle.setBounds(20, 114, 100, 16);
        clientNameTitle.setBounds(20, 135, 100, 16);
        viewerIpTitle.setBounds(20, 156, 100, 16);
        clientIpTitle.setBounds(20, 177, 100, 16);
        guidTitle.setBounds(20, 198, 100, 16);
        // The file name sits in the top strip on contentPanel, not inside detailsPanel.
        this.fileNameLabel.setBounds(18, 14, 330, 16);
        this.versionLabel.setBounds(130, 9, 270, 16);
        this.sizeLabel.setBounds(130, 30, 270, 16);
        this.startTimeLabel.setBounds(130, 51, 270, 16);
        this.endTimeLabel.setBounds(130, 72, 270, 16);
        this.playTimeLabel.setBounds(130, 93, 270, 16);
        this.viewerNameLabel.setBounds(130, 114, 270, 16);
        this.clientNameLabel.setBounds(130, 135, 270, 16);
        this.viewerIpLabel.setBounds(130, 156, 270, 16);
        this.clientIpLabel.setBounds(130, 177, 270, 16);
        this.guidLabel.setBounds(130, 198, 270, 16);
        this.setContentPane(this.contentPanel);
        this.setResizable(false);
        this.setAlwaysOnTop(true);
    }

    private void registerListeners() {
        this.contentPanel.addMouseListener(this);
        this.contentPanel.addMouseMotionListener(this);
        this.closeButton.addMouseListener(this);
        this.addFocusListener(this);
    }

    public final void showAt(int x, int y) {
        this.setBounds(x, y, this.dialogWidth, this.dialogHeight);
        this.setVisible(true);
    }

    public final void showDetails(String fileName, MediaInfo info) {
        this.fileNameLabel.setText(fileName);
        this.versionLabel.setText(": " + info.version.major + "." + info.version.minor + "." + info.version.build + "."
                + info.version.revision);
        // fileSize / 1000L is integer division, so the result is already whole before Math.round
        // sees it: 1999 bytes shows as ": 1 KB".
        this.sizeLabel.setText(": " + Math.round(info.fileSize / 1000L) + " KB");
        // Pattern gives year-month-day, then the AM/PM marker (a), then a 12-hour time (hh), all
        // in the default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd a hh:mm:ss");
        // startTime and endTime are used as seconds since the epoch, so they are multiplied by
        // 1000 to get the milliseconds Date expects.
        Date startDate = new Date(info.startTime * 1000L);
        this.startTimeLabel.setText(": " + format.format(startDate));
        Date endDate = new Date(info.endTime * 1000L);
        this.endTimeLabel.setText(": " + format.format(endDate));
        // The difference in seconds is passed to PlaybackPanel.formatTime, which produces the
        // displayed text.
        this.playTimeLabel.setText(": " + PlaybackPanel.formatTime(info.endTime - info.startTime));
        this.viewerNameLabel.setText(": " + info.viewer.pcName);
        this.clientNameLabel.setText(": " + info.client.pcName);
        this.viewerIpLabel.setText(": " + info.viewer.ip);
        this.clientIpLabel.setText(": " + info.client.ip);
        this.guidLabel.setText(": " + info.guid);
    }

    @Override
    public final void paint(Graphics graphics) {
        // Children are painted first, so the borders and bullets drawn afterwards appear on top of
        // them.
        super.paint(graphics);
        Graphics2D g2 = (Graphics2D) graphics;
        g2.setColor(Color.BLACK);
        // Two nested outlines, black then white, one pixel apart, frame the undecorated window.
        g2.drawRect(1, 1, this.getWidth() - 2, this.getHeight() - 2);
        g2.setColor(Color.WHITE);
        g2.drawRect(2, 2, this.getWidth() - 4, this.getHeight() - 4);
        g2.setColor(new Color(150, 162, 174));
        // Outline drawn two pixels inside the detailsPanel area, which is placed at (8, 37) with
        // size 405x223.
        g2.drawRect(10, 39, 401, 219);
        int offset = 0;

        // Ten 3x3 bullets, one per row. With detailsPanel at y=37 and labels at 9 + 21*row, label
        // tops fall at 46, 67, and so on, and bullets fall 5 pixels lower at 51, 72, up to 240,
        // just left of each title.
        for (int row = 0; row < 10; ++row) {
            g2.fillRect(18, offset + 51, 3, 3);
            offset += 21;
        }

    }

    private boolean dragging = false;

    @Override
    public final void mousePressed(MouseEvent event) {
        this.dragX = event.getX();
        this.dragY = event.getY();
        // Presses on the close button also arrive here, but in the button's own coordinates.
        if (this.dragY < 37) {
            this.dragging = true;
        }

    }

    @Override
    public final void mouseReleased(MouseEvent event) {
        this.dragging = false;
    }

    @Override
    public final void mouseDragged(MouseEvent event) {
        if (this.dragging) {
            int x = event.getX();
            int y = event.getY();
            int dx = x - this.dragX;
            int dy = y - this.dragY;
            Rectangle bounds = this.getBounds();
            this.setBounds(bounds.x + dx, bounds.y + dy, this.dialogWidth, this.dialogHeight);
            // x - dx equals the previous anchor, so the anchor never changes during a drag: the
            // window moves by the pointer's offset from the grab point. For example, with anchor
            // (50, 10), an event at (55, 12) moves the window by (5, 2) and the anchor stays (50,
            // 10).
            this.dragX = x - dx;
            this.dragY = y - dy;
        }

    }

    @Override
    public final void mouseClicked(MouseEvent event) {
        // Clicks arrive from both contentPanel and the close button; only a click on the button
        // closes the dialog.
        if (event.getSource() == this.closeButton) {
            this.dispose();
        }

    }

    @Override
    public final void mouseEntered(MouseEvent event) {
    }

    @Override
    public final void mouseExited(MouseEvent event) {
    }

    @Override
    public final void mouseMoved(MouseEvent event) {
    }

    @Override
    public final void focusGained(FocusEvent event) {
        // Dark background while the dialog has focus.
        this.contentPanel.setBackground(new Color(41, 45, 55));
        this.repaint();
    }

    @Override
    public final void focusLost(FocusEvent event) {
        // Lighter gray once focus leaves, marking the dialog as inactive.
        this.contentPanel.setBackground(new Color(108, 114, 125));
        this.repaint();
    }
}
