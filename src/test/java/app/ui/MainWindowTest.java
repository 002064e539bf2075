package app.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import app.support.AppState;
import decorder.scapDec.PlayerPanel;
import testsupport.Records;

class MainWindowTest {
    private final PlayerPanel viewer = Records.viewer();
    private final MainFrame frame = (MainFrame) AppState.getInstance().getFrame();
    private final ContentPane pane = (ContentPane) frame.getContentPane();

    static int count(Container c, Class<?> type) {
        int n = 0;
        for (Component child : c.getComponents()) {
            n += (type.isInstance(child) ? 1 : 0) + (child instanceof Container ? count((Container) child, type) : 0);
        }
        return n;
    }

    private static void send(Component source, int id, int x, int y, int clicks) {
        MouseEvent e = new MouseEvent(source, id, System.currentTimeMillis(), 0, x, y, clicks, false, MouseEvent.BUTTON1);
        for (java.awt.event.MouseListener l : source.getMouseListeners()) {
            if (id == MouseEvent.MOUSE_PRESSED) l.mousePressed(e);
            if (id == MouseEvent.MOUSE_CLICKED) l.mouseClicked(e);
        }
        for (java.awt.event.MouseMotionListener l : source.getMouseMotionListeners()) {
            if (id == MouseEvent.MOUSE_DRAGGED) l.mouseDragged(e);
            if (id == MouseEvent.MOUSE_MOVED) l.mouseMoved(e);
        }
    }

    @Test
    void startsWithTitleBarPictureAreaAndControls() {
        assertTrue(frame.isUndecorated());
        assertTrue(frame.isVisible());
        assertEquals(502, frame.getWidth());
        assertEquals(430, frame.getHeight());
        assertTrue(Records.labels(pane.getPlayerBar()).contains("RemoteCall Player"));
        assertTrue(Records.labels(pane.getSouthPanel()).contains(" 00:00:00 / 00:00:00"));
        assertEquals(7, count(pane.getSouthPanel(), IconButton.class), "open, info, play, pause, stop, rewind, forward");
        assertEquals(5, count(pane.getPlayerBar(), IconButton.class), "logo, minimise, maximise, restore, close");
        assertSame(viewer, pane.getCenterArea());
        assertEquals(Color.BLACK, viewer.getBackground());
        assertTrue(viewer.getHeight() > 200);
    }

    private static void step(Runnable r) throws Exception {
        Thread.sleep(300);
        SwingUtilities.invokeAndWait(r);
    }

    @Test
    void dragsMoveResizeAndMaximiseTheWindow() throws Exception {
        // the window system confirms each step's bounds on its own thread: each step waits for the last
        step(() -> {
            // dragging the picture moves the window
            Component picture = SwingUtilities.getDeepestComponentAt(viewer, 100, 100);
            Point before = frame.getLocation();
            send(picture, MouseEvent.MOUSE_MOVED, 100, 100, 0);
            send(picture, MouseEvent.MOUSE_PRESSED, 100, 100, 1);
            send(picture, MouseEvent.MOUSE_DRAGGED, 130, 120, 1);
            assertEquals(new Point(before.x + 30, before.y + 20), frame.getLocation());
        });
        step(() -> {
            // the bottom-right corner resizes it, never below 502x430
            frame.mouseMoved(new MouseEvent(frame, MouseEvent.MOUSE_MOVED, 0, 0, 500, 428, 0, false));
            frame.mousePressed(new MouseEvent(frame, MouseEvent.MOUSE_PRESSED, 0, 0, 500, 428, 1, false));
            frame.mouseDragged(new MouseEvent(frame, MouseEvent.MOUSE_DRAGGED, 0, 0, 560, 458, 1, false));
            assertEquals(562, frame.getWidth());
            assertEquals(460, frame.getHeight());
        });
        step(() -> {
            frame.mouseDragged(new MouseEvent(frame, MouseEvent.MOUSE_DRAGGED, 0, 0, 300, 300, 1, false));
            assertEquals(502, frame.getWidth());
            assertEquals(430, frame.getHeight());
        });
        step(() -> {
            // a double click on the title bar maximises, another restores
            send(pane.getPlayerBar(), MouseEvent.MOUSE_CLICKED, 200, 10, 2);
            assertEquals(frame.getToolkit().getScreenSize().width, frame.getWidth());
        });
        step(() -> {
            send(pane.getPlayerBar(), MouseEvent.MOUSE_CLICKED, 200, 10, 2);
            assertEquals(502, frame.getWidth());

            // the bar colours change with the focus
            Color bar = pane.getPlayerBar().getBackground();
            frame.focusLost(null);
            Color unfocused = pane.getPlayerBar().getBackground();
            frame.focusGained(null);
            assertNotEquals(bar, unfocused);
            assertNotEquals(unfocused, pane.getPlayerBar().getBackground());
        });
    }

    @Test
    void titleBarDrawsItsCaptionImageUnderTheTitle() throws Exception {
        player.skin.PlayerIcons skin = AppState.getInstance().getLoader();
        javax.swing.ImageIcon caption = skin.captionBar;
        BufferedImage opaque = new BufferedImage(502, 32, BufferedImage.TYPE_INT_RGB);
        opaque.getGraphics().fillRect(0, 0, 502, 32);
        BufferedImage shot = new BufferedImage(502, 36, BufferedImage.TYPE_INT_RGB);
        skin.captionBar = new javax.swing.ImageIcon(opaque);
        try {
            SwingUtilities.invokeAndWait(() -> pane.getPlayerBar().paint(shot.getGraphics()));
        } finally {
            skin.captionBar = caption;
        }
        int title = 0;
        for (int x = 35; x < 235; x++) {
            for (int y = 3; y < 29; y++) {
                title += shot.getRGB(x, y) == opaque.getRGB(0, 0) ? 0 : 1;
            }
        }
        assertTrue(title > 20, "title pixels not covered by the caption: " + title);
    }

    @Test
    void draggingAnyEdgeOrCornerInwardStopsAtTheMinimumSize() throws Exception {
        // press point in the 562x460 window, and the inward direction of the drag
        int[][] grips = {{3, 3, 1, 1}, {3, 457, 1, -1}, {559, 3, -1, 1}, {200, 2, 0, 1},
                         {2, 200, 1, 0}, {200, 458, 0, -1}, {559, 200, -1, 0}};
        Rectangle start = frame.getBounds();
        try {
            for (int[] g : grips) {
                SwingUtilities.invokeAndWait(() -> frame.setBounds(100, 100, 562, 460));
                step(() -> {
                    frame.mouseMoved(new MouseEvent(frame, MouseEvent.MOUSE_MOVED, 0, 0, g[0], g[1], 0, false));
                    frame.mousePressed(new MouseEvent(frame, MouseEvent.MOUSE_PRESSED, 0, 0, g[0], g[1], 1, false));
                    frame.mouseDragged(new MouseEvent(frame, MouseEvent.MOUSE_DRAGGED, 0, 0,
                            g[0] + 100 * g[2], g[1] + 100 * g[3], 1, false));
                    assertEquals(new Rectangle(g[2] > 0 ? 160 : 100, g[3] > 0 ? 130 : 100,
                            g[2] != 0 ? 502 : 562, g[3] != 0 ? 430 : 460), frame.getBounds(),
                            "grip at " + g[0] + "," + g[1]);
                });
            }
        } finally {
            SwingUtilities.invokeAndWait(() -> frame.setBounds(start));
            Thread.sleep(300);
        }
    }
}
