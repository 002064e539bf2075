/*
 * Provides the undecorated player window and implements its moving, resizing, maximizing and
 * focus-driven recoloring by hand. Mouse movement picks a resize edge or corner and copies the
 * current bounds into dragBounds. A press stores the start point, and each drag then applies the
 * pointer delta to dragBounds, clamped to the minimum size, or moves the window when no edge is
 * active. The frame registers itself only for mouse, focus and component events, so motion events
 * come from child panels that forward them, such as PlayerBar and SideHandle.
 */
package app.ui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JFrame;
import javax.swing.UIManager;

import app.support.AppState;
import player.skin.PlayerIcons;

// Main window frame for the player
public final class MainFrame extends JFrame implements ComponentListener, FocusListener, MouseListener, MouseMotionListener {

    //== Static fields ==========================================================

    static {
        // The library is loaded during class initialization, before any constructor runs. If it is
        // not on the library path, the class fails to initialize with an UnsatisfiedLinkError.
        System.loadLibrary("jzlib");
    }

    //== Instance fields ========================================================

    private ContentPane contentPane;
    /**
     * Holds the bounds saved by maximizeWindow and put back by restoreWindow; it stays null until
     * the first maximize.
     */
    private Rectangle restoredBounds;

    private int minWidth = 502;
    private int minHeight = 430;

    // Edge being dragged: 0-3 corners, 4-7 sides, -1 none
    private short resizeEdge = -1;
    /**
     * Holds a copy of the window bounds, taken when the pointer enters an edge zone in mouseMoved
     * and refreshed after each resize step. It is allocated in initFrame and filled in place with
     * getBounds(Rectangle).
     */
    private Rectangle dragBounds = null;
    /**
     * Holds the pointer position that drag deltas are measured from, in the coordinates of
     * whichever component delivered the event; it is zeroed on release.
     */
    private int dragStartX = 0;
    private int dragStartY = 0;

    private short characterLevel;
    private short projectileLevel;
    private short inventorySize;
    private short weaponLevel;
    private short armorLevel;
    private short helmetLevel;
    private short bootsLevel;
    private short shieldLevel;
    private short glovesLevel;
    private short accessoryLevel;
    private int itemDurabilityLeft;
    private int itemDurabilityRight;
    private int itemDurabilitySub;

    //== Constructors ===========================================================

    public MainFrame() {
        // Platform setup and the icon loader must be registered with AppState before initFrame.
        // Building the content pane creates PlayerBar, and its init reads that loader.
        AppState.initPlatform();

        PlayerIcons icons = new PlayerIcons(this);
        AppState.getInstance().setLoader(icons);

        initFrame();
        addMouseListener(this);
        addFocusListener(this);
        addComponentListener(this);
    }

    //== Instance methods =======================================================

    private void initFrame() {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        contentPane = new ContentPane(this);
        setContentPane(contentPane);
        dragBounds = new Rectangle(0, 0, 0, 0);

        // The frame is registered after the content pane exists. PlayerBar and SideHandle look it
        // up through AppState when they forward mouse events.
        AppState.getInstance().setFrame(this);
        // Without native decorations there is no system title bar or border. For that reason
        // dragging, resizing and the window buttons are handled in this class and PlayerBar.
        setUndecorated(true);
        setBackground(new Color(54, 114, 166));
        setTitle("RemoteCall");
        setSize(minWidth, minHeight);
        setLocationRelativeTo(null);
        setVisible(true);
    }

    private void registerListeners() {
        addMouseListener(this);
        addFocusListener(this);
        addComponentListener(this);
    }

    public final int getMinWidth() {
        return minWidth;
    }

    private int getMinHeight() {
        return minHeight;
    }

    public final void iconify() {
        setExtendedState(Frame.ICONIFIED);
    }

    /**
     * Saves the current bounds, then covers the screen. When AppState.OSType is not 0, the window
     * starts 20 pixels down and is 60 pixels shorter, so a 1920x1080 screen gives bounds (0, 20,
     * 1920, 1020), while the content is still laid out for the full size. Turning resizing off
     * also makes mouseMoved and mouseDragged return early, so the maximized window can be neither
     * dragged nor resized.
     */
    public final void maximizeWindow() {
        restoredBounds = getBounds();
        Dimension screenSize = getToolkit().getScreenSize();
        setSize(screenSize);

        if (AppState.OSType == 0) {
            resizeContent(screenSize);
            setBounds(0, 0, screenSize.width, screenSize.height);
        } else {
            resizeContent(screenSize);
            screenSize.height -= 60;
            setBounds(0, 20, screenSize.width, screenSize.height);
        }

        setAlwaysOnTop(true);
        setResizable(false);
        validate();
    }

    /**
     * Needs an earlier maximizeWindow call, since it reapplies restoredBounds. Turning resizing
     * back on re-enables the drag handlers.
     */
    public final void restoreWindow() {
        setBounds(restoredBounds);
        setAlwaysOnTop(false);
        setResizable(true);
        validate();
    }

    /**
     * Sizes each region directly to match the BorderLayout split: a 36-pixel bar, 6-pixel side
     * handles and a 76-pixel bottom panel, with the center taking what remains. For 1920x1080 the
     * center becomes 1908 by 968.
     */
    private void resizeContent(Dimension size) {
        contentPane.getPlayerBar().setSize(size.width, 36);
        contentPane.getWestHandle().setSize(6, size.height);
        contentPane.getEastHandle().setSize(6, size.height);
        contentPane.getSouthPanel().setSize(size.width, 92 - 16);
        contentPane.getCenterArea().setSize(size.width - 6 - 6, size.height - 36 - (92 - 16));
        contentPane.setSize(size.width, size.height);
    }

    /**
     * Every dispose call terminates the JVM with status 0, rather than only releasing this
     * window's resources.
     */
    @Override
    public final void dispose() {
        exitApplication();
    }

    //== Helper methods =========================================================

    private static void exitApplication() {
        System.exit(0);
    }

    //== Methods for custom rendering ===========================================

    @Override
    public final void paint(Graphics g) {
        // Children are painted first, so the two one-pixel outlines, black at inset 1 and white at
        // inset 2, are drawn over the outer edge of the content.
        super.paint(g);
        Graphics2D g2d = (Graphics2D) g;

        g2d.setColor(Color.BLACK);
        g2d.drawRect(1, 1, getWidth() - 2, getHeight() - 2);
        g2d.setColor(Color.WHITE);
        g2d.drawRect(2, 2, getWidth() - 4, getHeight() - 4);
    }

    //== Drag-to-resize helpers ==================================================

    private Point topLeftDelta(int dx, int dy) {
        // These helpers turn a pointer delta into a size change, where a negated component means
        // dragging that way shrinks the window, as on the left or top edge. Each also calls
        // getCenterArea, which creates the center panel if needed, and discards the result.
        contentPane.getCenterArea();
        return new Point(-dx, -dy);
    }

    private Point topRightDelta(int dx, int dy) {
        contentPane.getCenterArea();
        return new Point(dx, -dy);
    }

    private Point bottomRightDelta(int dx, int dy) {
        contentPane.getCenterArea();
        return new Point(dx, dy);
    }

    private Point bottomLeftDelta(int dx, int dy) {
        contentPane.getCenterArea();
        return new Point(-dx, dy);
    }

    private Point xDelta(int dx) {
        contentPane.getCenterArea();
        return new Point(dx, 0);
    }

    private Point negXDelta(int dx) {
        contentPane.getCenterArea();
        return new Point(-dx, 0);
    }

    private Point yDelta(int dy) {
        contentPane.getCenterArea();
        return new Point(0, dy);
    }

    private Point negYDelta(int dy) {
        contentPane.getCenterArea();
        return new Point(0, -dy);
    }

    //== MouseListener interface ================================================

    public final void mouseClicked(MouseEvent e) {
    }

    public final void mouseEntered(MouseEvent e) {
    }

    public final void mouseExited(MouseEvent e) {
    }

    /**
     * Records the press point as the drag origin. SideHandle translates its events into its
     * parent's coordinates before calling this, while PlayerBar passes them unchanged.
     */
    public final void mousePressed(MouseEvent e) {
        dragStartX = e.getX();
        dragStartY = e.getY();
    }

    public final void mouseReleased(MouseEvent e) {
        dragStartX = 0;
        dragStartY = 0;
    }

    //== MouseMotionListener interface ==========================================

    public final void mouseDragged(MouseEvent event) {
        // Both resizing and moving are blocked while the frame is not resizable, which is the case
        // while it is maximized.
        if (!isResizable()) {
            return;
        }

        int currentX;
        int currentY;
        int deltaX;
        int deltaY;

        switch (resizeEdge) {
            // Top-left corner: the origin moves by the delta and the size changes by its negation.
            // With width 600 and dragStartX 3, a pointer at -10 gives deltaX -13, so x drops by 13
            // and the width becomes 613. dragStartX stays 3, because the pointer is again 3 pixels
            // inside the moved window. With width 510 and deltaX 20, the clamp cuts deltaX to 8
            // and the width stops at 502.
            case 0:
                currentX = event.getX();
                currentY = event.getY();
                deltaX = currentX - dragStartX;
                deltaY = currentY - dragStartY;
                if (dragBounds.width - deltaX < getMinWidth()) {
                    deltaX = dragBounds.width - getMinWidth();
                }
                if (dragBounds.height - deltaY < getMinHeight()) {
                    deltaY = dragBounds.height - getMinHeight();
                }
                setBounds(dragBounds.x - topLeftDelta(deltaX, deltaY).x,
                          dragBounds.y - topLeftDelta(deltaX, deltaY).y,
                          dragBounds.width + topLeftDelta(deltaX, deltaY).x,
                          dragBounds.height + topLeftDelta(deltaX, deltaY).y);
                // Refreshing dragBounds makes the next event work from the bounds just applied, so
                // resizing builds up step by step rather than from the original press.
                getBounds(dragBounds);
                dragStartX = currentX - deltaX;
                dragStartY = currentY - deltaY;
                validate();
                break;

            // Bottom-left corner: x and width follow the horizontal delta as on the left edge.
            // Only the height grows with the vertical delta, so the vertical start point simply
            // follows the pointer.
            case 1:
                currentX = event.getX();
                currentY = event.getY();
                deltaX = currentX - dragStartX;
                deltaY = currentY - dragStartY;
                if (dragBounds.width - deltaX < getMinWidth()) {
                    deltaX = dragBounds.width - getMinWidth();
                }
                if (dragBounds.height + deltaY < getMinHeight()) {
                    deltaY = getMinHeight() - dragBounds.height;
                }
                setBounds(dragBounds.x - bottomLeftDelta(deltaX, deltaY).x,
                          dragBounds.y,
                          dragBounds.width + bottomLeftDelta(deltaX, deltaY).x,
                          dragBounds.height + bottomLeftDelta(deltaX, deltaY).y);
                getBounds(dragBounds);
                dragStartX = currentX - deltaX;
                dragStartY = currentY;
                validate();
                break;

            // Bottom-right corner: the origin never moves, so both sizes grow by the raw delta and
            // the start point becomes the current pointer. With width 510 and deltaX -20, the
            // clamp gives deltaX -8 and a width of 502.
            case 2:
                currentX = event.getX();
                currentY = event.getY();
                deltaX = currentX - dragStartX;
                deltaY = currentY - dragStartY;
                if (dragBounds.width + deltaX < getMinWidth()) {
                    deltaX = getMinWidth() - dragBounds.width;
                }
                if (dragBounds.height + deltaY < getMinHeight()) {
                    deltaY = getMinHeight() - dragBounds.height;
                }
                setBounds(dragBounds.x,
                          dragBounds.y,
                          dragBounds.width + bottomRightDelta(deltaX, deltaY).x,
                          dragBounds.height + bottomRightDelta(deltaX, deltaY).y);
                getBounds(dragBounds);
                dragStartX = currentX;
                dragStartY = currentY;
                validate();
                break;

            // Top-right corner: the top edge behaves as in the top-left case and the width as in
            // the bottom-right case.
            case 3:
                currentX = event.getX();
                currentY = event.getY();
                deltaX = currentX - dragStartX;
                deltaY = currentY - dragStartY;
                if (dragBounds.width + deltaX < getMinWidth()) {
                    deltaX = getMinWidth() - dragBounds.width;
                }
                if (dragBounds.height - deltaY < getMinHeight()) {
                    deltaY = dragBounds.height - getMinHeight();
                }
                setBounds(dragBounds.x,
                          dragBounds.y - topRightDelta(deltaX, deltaY).y,
                          dragBounds.width + topRightDelta(deltaX, deltaY).x,
                          dragBounds.height + topRightDelta(deltaX, deltaY).y);
                getBounds(dragBounds);
                dragStartX = currentX;
                dragStartY = currentY - deltaY;
                validate();
                break;

            // Top edge: only y and height change, y by +deltaY and height by -deltaY, through the
            // negated component of negYDelta.
            case 4:
                currentX = event.getX();
                currentY = event.getY();
                deltaY = currentY - dragStartY;
                if (dragBounds.height - deltaY < getMinHeight()) {
                    deltaY = dragBounds.height - getMinHeight();
                }
                setBounds(dragBounds.x,
                          dragBounds.y - negYDelta(deltaY).y,
                          dragBounds.width + negYDelta(deltaY).x,
                          dragBounds.height + negYDelta(deltaY).y);
                getBounds(dragBounds);
                dragStartX = currentX;
                dragStartY = currentY - deltaY;
                validate();
                break;

            // Left edge: the horizontal counterpart of the top edge, moving x and shrinking the
            // width by the same amount.
            case 5:
                currentX = event.getX();
                currentY = event.getY();
                deltaX = currentX - dragStartX;
                if (dragBounds.width - deltaX < getMinWidth()) {
                    deltaX = dragBounds.width - getMinWidth();
                }
                setBounds(dragBounds.x - negXDelta(deltaX).x,
                          dragBounds.y,
                          dragBounds.width + negXDelta(deltaX).x,
                          dragBounds.height + negXDelta(deltaX).y);
                getBounds(dragBounds);
                dragStartX = currentX - deltaX;
                dragStartY = currentY;
                validate();
                break;

            // Bottom and right edges change only the size with the origin fixed, so the start
            // point is simply reset to the pointer.
            case 6:
                currentX = event.getX();
                currentY = event.getY();
                deltaY = currentY - dragStartY;
                if (dragBounds.height + deltaY < getMinHeight()) {
                    deltaY = getMinHeight() - dragBounds.height;
                }
                setBounds(dragBounds.x,
                          dragBounds.y,
                          dragBounds.width + yDelta(deltaY).x,
                          dragBounds.height + yDelta(deltaY).y);
                getBounds(dragBounds);
                dragStartX = currentX;
                dragStartY = currentY;
                validate();
                break;

            case 7:
                currentX = event.getX();
                currentY = event.getY();
                deltaX = currentX - dragStartX;
                if (dragBounds.width + deltaX < getMinWidth()) {
                    deltaX = getMinWidth() - dragBounds.width;
                }
                setBounds(dragBounds.x,
                          dragBounds.y,
                          dragBounds.width + xDelta(deltaX).x,
                          dragBounds.height + xDelta(deltaX).y);
                getBounds(dragBounds);
                dragStartX = currentX;
                dragStartY = currentY;
                validate();
                break;

            // With no edge active, a drag on the title bar or the center area moves the whole
            // window. Pressing at (100, 10) and dragging to (130, 15) shifts the window by (30,
            // 5). The start point stays (100, 10), because the pointer is back there relative to
            // the moved bar.
            default:
                if (event.getSource() == contentPane.getPlayerBar() || event.getSource() == contentPane.getCenterArea()) {
                    int posX = event.getX();
                    int posY = event.getY();
                    int moveX = posX - dragStartX;
                    int moveY = posY - dragStartY;
                    Rectangle bounds = getBounds();
                    setBounds(bounds.x + moveX, bounds.y + moveY, getWidth(), getHeight());
                    show();
                    dragStartX = posX - moveX;
                    dragStartY = posY - moveY;
                }
                break;
        }
    }

    /**
     * Zones are tested in order, so corners win over edges. First come 7-pixel squares at the
     * top-left (0), top-right (3) and bottom-left (1) and a 15-pixel square at the bottom-right
     * (2). Then come 5-pixel strips for the top (4), left (5), bottom (6) and right (7). The tests
     * compare against this frame's width and height, so forwarded events need coordinates aligned
     * with the frame's. Each hit snapshots the bounds for the coming drag.
     */
    public final void mouseMoved(MouseEvent e) {
        if (!isResizable()) {
            return;
        }

        if (e.getX() < 7 && e.getY() < 7) {
            setCursor(Cursor.NW_RESIZE_CURSOR);
            resizeEdge = 0;
            getBounds(dragBounds);
        } else if (e.getX() > getWidth() - 7 && e.getY() < 7) {
            setCursor(Cursor.NE_RESIZE_CURSOR);
            resizeEdge = 3;
            getBounds(dragBounds);
        } else if (e.getX() < 7 && e.getY() > getHeight() - 7) {
            setCursor(Cursor.SW_RESIZE_CURSOR);
            resizeEdge = 1;
            getBounds(dragBounds);
        } else if (e.getX() > getWidth() - 15 && e.getY() > getHeight() - 15) {
            setCursor(Cursor.SE_RESIZE_CURSOR);
            resizeEdge = 2;
            getBounds(dragBounds);
        } else if (e.getY() < 5) {
            setCursor(Cursor.N_RESIZE_CURSOR);
            resizeEdge = 4;
            getBounds(dragBounds);
        } else if (e.getX() < 5) {
            setCursor(Cursor.W_RESIZE_CURSOR);
            resizeEdge = 5;
            getBounds(dragBounds);
        } else if (e.getY() > getHeight() - 5) {
            setCursor(Cursor.S_RESIZE_CURSOR);
            resizeEdge = 6;
            getBounds(dragBounds);
        } else if (e.getX() > getWidth() - 5) {
            setCursor(Cursor.E_RESIZE_CURSOR);
            resizeEdge = 7;
            getBounds(dragBounds);
        } else {
            // Outside every zone, resizeEdge becomes -1, which sends a following drag to the move
            // branch.
            setCursor(Cursor.DEFAULT_CURSOR);
            resizeEdge = -1;
        }
    }

    //== Other listeners ==========================================================

    private void repaintSides() {
        // Repaints the bottom and center panels from a separate thread after a 100 ms pause.
        // Swing's repaint only queues a request, so calling it off the event thread is allowed.
        new Thread() {
            @Override
            public final void run() {
                try {
                    sleep(100L);
                    contentPane.getSouthPanel().repaint();
                    contentPane.getCenterArea().repaint();
                    System.out.println("reposAllSide");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Gaining and losing focus both call toggleTheme, so the colors flip on every focus change.
     */
    public final void focusGained(FocusEvent e) {
        toggleTheme();
    }

    public final void focusLost(FocusEvent e) {
        toggleTheme();
    }

    private void toggleTheme() {
        // The current state is read back from the title bar's background. Exactly the dark color
        // (66, 69, 77) switches the bar and handles to light gray; any other color switches them
        // to dark.
        if (contentPane.getPlayerBar().getBackground().equals(new Color(66, 69, 77))) {
            contentPane.getPlayerBar().setBackground(new Color(168, 170, 173));
            contentPane.getWestHandle().setBackground(new Color(168, 170, 173));
            contentPane.getEastHandle().setBackground(new Color(168, 170, 173));
            ((PlaybackPanel) contentPane.getSouthPanel()).setLightTheme();
        } else {
            contentPane.getPlayerBar().setBackground(new Color(66, 69, 77));
            contentPane.getWestHandle().setBackground(new Color(66, 69, 77));
            contentPane.getEastHandle().setBackground(new Color(66, 69, 77));
            ((PlaybackPanel) contentPane.getSouthPanel()).setDarkTheme();
        }
        repaint();
    }

    public final void componentHidden(ComponentEvent e) {
    }

    public final void componentMoved(ComponentEvent e) {
    }

    /**
     * Repainting redraws the outline from paint at the new size.
     */
    public final void componentResized(ComponentEvent e) {
        repaint();
    }

    public final void componentShown(ComponentEvent e) {
    }
}
