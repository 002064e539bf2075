/*
 * Serves as the 6-pixel west strip of the content pane and turns pointer activity on it into
 * resize input for MainFrame. Each press, move and drag is shifted by the handle's position within
 * its parent and passed to the frame's matching handler. There it can hit the frame's left-edge
 * and left-corner zones.
 */
package app.ui;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;

import app.support.AppState;

/**
 * Side panel on the west side of the player. Mouse events on it are passed,
 * in window coordinates, to the main frame, which uses them to resize the window.
 */
public final class SideHandle extends JPanel implements MouseListener, MouseMotionListener {

    //== Instance fields ========================================================

    private Rectangle bounds = new Rectangle(0, 0, 0, 0);

    //== Constructors ===========================================================

    public SideHandle() {
        // BorderLayout uses only the preferred width of a WEST component, so the width of 6 sets
        // the strip's width while the layout supplies the height.
        setPreferredSize(new Dimension(6, 0));
        registerListeners();
    }

    //== Instance methods =======================================================

    private void registerListeners() {
        addMouseListener(this);
        addMouseMotionListener(this);
    }

    private void applyHandleSize() {
        setPreferredSize(new Dimension(6, 0));
    }

    private void applyDefaultSize() {
        setPreferredSize(new Dimension(6, 0));
    }

    //== Implementation of MouseListener interface ==============================

    public final void mouseClicked(MouseEvent e) { ; }

    public final void mouseEntered(MouseEvent e) { ; }

    public final void mouseExited(MouseEvent e) { ; }

    public final void mousePressed(MouseEvent event) {
        // The event is shifted in place by the handle's offset: with the handle at (0, 32), a
        // press at (3, 100) reaches the frame as (3, 132). The bounds rectangle is reused, so no
        // new one is allocated per event.
        getBounds(bounds);
        event.translatePoint(bounds.x, bounds.y);
        // The frame is fetched and cast on each event. The null check skips forwarding until a
        // frame has been registered with AppState.
        MainFrame frame = (MainFrame) AppState.getInstance().getFrame();
        if (frame != null) {
            frame.mousePressed(event);
        }
    }

    public final void mouseReleased(MouseEvent e) { ; }

    //== Implementation of MouseMotionListener interface ========================

    public final void mouseDragged(MouseEvent event) {
        getBounds(bounds);
        event.translatePoint(bounds.x, bounds.y);
        MainFrame frame = (MainFrame) AppState.getInstance().getFrame();
        if (frame != null) {
            frame.mouseDragged(event);
        }
    }

    public final void mouseMoved(MouseEvent event) {
        getBounds(bounds);
        event.translatePoint(bounds.x, bounds.y);
        MainFrame frame = (MainFrame) AppState.getInstance().getFrame();
        if (frame != null) {
            frame.mouseMoved(event);
        }
    }
}
