/*
 * Draws the custom title bar of the undecorated window: a logo, a title and minimize,
 * maximize/restore and close buttons at absolute positions that are recomputed on each resize. The
 * bar's own mouse presses, drags and moves are forwarded to MainFrame, which moves or resizes the
 * window. Button releases and double clicks drive closing, minimizing and maximizing. init must
 * run before the bar is used, and only after AppState's icon loader has been set.
 */
package app.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

import app.support.AppState;
import player.skin.PlayerIcons;

// Top bar class for the player
public final class PlayerBar extends JPanel implements ComponentListener, MouseListener, MouseMotionListener {

    //== Instance fields ========================================================

    private IconButton logoButton;
    private JLabel titleLabel;
    private IconButton closeButton;
    private IconButton maximizeButton;
    private IconButton minimizeButton;
    private IconButton restoreButton;
    private MainFrame mainFrame;

    //== Instance methods =======================================================

    public final void init() {
        // With a null layout, positions come from layoutComponents, which componentResized also
        // reruns whenever the bar's size changes.
        setLayout(null);
        setSize(new Dimension(502, 32));

        PlayerIcons icons = AppState.getInstance().getLoader();

        logoButton = new IconButton("", true);
        logoButton.setIcon(icons.logo);
        add(logoButton);

        titleLabel = new JLabel("RemoteCall Player");
        titleLabel.setFont(new Font("", Font.BOLD, 14));
        titleLabel.setForeground(new Color(144, 210, 235));
        add(titleLabel);

        closeButton = new IconButton("", false);
        closeButton.setIcon(icons.closeIcons[0]);
        closeButton.setRolloverIcon(icons.closeIcons[1]);
        closeButton.setPressedIcon(icons.closeIcons[2]);
        add(closeButton);

        maximizeButton = new IconButton("", false);
        maximizeButton.setIcon(icons.maxIcons[0]);
        maximizeButton.setRolloverIcon(icons.maxIcons[1]);
        maximizeButton.setPressedIcon(icons.maxIcons[2]);
        add(maximizeButton);

        minimizeButton = new IconButton("", false);
        minimizeButton.setIcon(icons.minIcons[0]);
        minimizeButton.setRolloverIcon(icons.minIcons[1]);
        minimizeButton.setPressedIcon(icons.minIcons[2]);
        add(minimizeButton);

        restoreButton = new IconButton("", false);
        restoreButton.setIcon(icons.restoreIcons[0]);
        restoreButton.setRolloverIcon(icons.restoreIcons[1]);
        restoreButton.setPressedIcon(icons.restoreIcons[2]);
        add(restoreButton);
        // Maximize and restore share one slot and only one is visible at a time; restore stays
        // hidden until the window is maximized.
        restoreButton.setVisible(false);

        addComponentListener(this);
        addMouseListener(this);
        addMouseMotionListener(this);
        // The buttons get only the mouse listener, so their releases reach mouseReleased. They
        // have no motion listener, so drags over them are not forwarded.
        closeButton.addMouseListener(this);
        maximizeButton.addMouseListener(this);
        minimizeButton.addMouseListener(this);
        restoreButton.addMouseListener(this);

        layoutComponents();
    }

    private void toggleMaximize() {
        // Window state is read from which button is visible. Swapping the buttons before calling
        // the frame keeps that flag in step with the window.
        if (!restoreButton.isVisible()) {
            maximizeButton.setVisible(false);
            restoreButton.setVisible(true);
            getMainFrame().maximizeWindow();
        } else {
            maximizeButton.setVisible(true);
            restoreButton.setVisible(false);
            getMainFrame().restoreWindow();
        }
    }

    private void addListeners() {
        addComponentListener(this);
        addMouseListener(this);
        addMouseMotionListener(this);
        closeButton.addMouseListener(this);
        maximizeButton.addMouseListener(this);
        minimizeButton.addMouseListener(this);
        restoreButton.addMouseListener(this);
    }

    private MainFrame getMainFrame() {
        // The frame is looked up on first use rather than in init. MainFrame registers itself with
        // AppState only after the content pane, and so this bar, has been built.
        if (mainFrame == null) {
            mainFrame = (MainFrame) AppState.getInstance().getFrame();
        }
        return mainFrame;
    }

    private void layoutComponents() {
        logoButton.setBounds(5, 3, 26, 26);
        titleLabel.setForeground(new Color(144, 210, 235));
        titleLabel.setBounds(35, 3, 200, 26);
        // Leaves 73 pixels on the right for the buttons. At width 502, rightEdge is 429, which
        // puts minimize at 429, maximize or restore at 449 and close at 469. Each button is 30
        // wide, so neighbours overlap by 10 pixels.
        int rightEdge = getWidth() - 60 - 10 - 3;
        minimizeButton.setBounds(rightEdge, 6, 30, 20);
        maximizeButton.setBounds(rightEdge + 20, 6, 30, 20);
        restoreButton.setBounds(rightEdge + 20, 6, 30, 20);
        closeButton.setBounds(rightEdge + 40, 6, 30, 20);
    }

    //== Implementation of ComponentListener interface ==========================

    public final void componentHidden(ComponentEvent e) {
    }

    public final void componentMoved(ComponentEvent e) {
    }

    public final void componentResized(ComponentEvent e) {
        layoutComponents();
    }

    public final void componentShown(ComponentEvent e) {
    }

    //== Implementation of MouseListener interface ==============================

    public final void mouseClicked(MouseEvent e) {
        // Only double clicks whose source is the bar itself toggle maximizing; clicks on the
        // buttons do not.
        if (e.getClickCount() == 2 && e.getSource() == this) {
            toggleMaximize();
        }
    }

    public final void mouseEntered(MouseEvent e) {
    }

    public final void mouseExited(MouseEvent e) {
    }

    public final void mousePressed(MouseEvent e) {
        MainFrame frame = getMainFrame();
        if (frame != null) {
            frame.mousePressed(e);
        }
    }

    public final void mouseReleased(MouseEvent event) {
        // Closing first stops any active playback and waits half a second on the event thread,
        // then hands closing to AppState.
        if (event.getSource() == closeButton) {
            // The playback panel is reached through the frame's content pane, which must be a
            // ContentPane for the casts to succeed.
            PlaybackPanel playbackPanel = (PlaybackPanel) ((ContentPane)
                    AppState.getInstance().getFrame().getContentPane())
                    .getSouthPanel();
            if (playbackPanel.isPlaying()) {
                playbackPanel.stopPlayback();
                try {
                    Thread.sleep(500L);
                }
                catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
            AppState.getInstance().closeWindow();
            return;
        }

        if (event.getSource() == maximizeButton) {
            toggleMaximize();
        } else if (event.getSource() == minimizeButton) {
            getMainFrame().iconify();
        } else if (event.getSource() == restoreButton) {
            toggleMaximize();
        }
    }

    //== Implementation of MouseMotionListener interface ========================

    public final void mouseDragged(MouseEvent e) {
        // Drags and moves are forwarded in the bar's own coordinates. The bar starts at the
        // top-left corner of the content pane, so near the top these match the edge tests in
        // MainFrame.
        MainFrame frame = getMainFrame();
        if (frame != null) {
            frame.mouseDragged(e);
        }
    }

    public final void mouseMoved(MouseEvent e) {
        MainFrame frame = getMainFrame();
        if (frame != null) {
            frame.mouseMoved(e);
        }
    }

    //== Methods for custom rendering ===========================================

    @Override
    protected final void paintComponent(Graphics graphics) {
        super.paintComponent(graphics);
        Graphics2D g = (Graphics2D) graphics;
        // The caption image is stretched over the default background to the bar's current width
        // and a fixed height of 32 pixels.
        g.drawImage(AppState.getInstance().getLoader().captionBar.getImage(),
                    0, 0, getWidth(), 32, this);
    }
}
