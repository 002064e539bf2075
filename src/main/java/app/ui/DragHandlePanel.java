/*
 * A 6-pixel-wide panel that passes its mouse presses, drags and moves to the MainFrame held in
 * AppState. Before passing an event on, it moves the event's point into the parent's coordinates.
 * It listens to its own events, and each forwarding method follows the same steps: refresh the
 * cached bounds, translate the point, then look up the frame. When no frame is set, the event is
 * dropped.
 */
package app.ui;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;

import app.support.AppState;

public final class DragHandlePanel extends JPanel implements MouseListener, MouseMotionListener {
    public DragHandlePanel() {
        this.setPreferredSize(new Dimension(6, 0));
        this.registerMouse();
    }

    private void registerMouse() {
        this.addMouseListener(this);
        this.addMouseMotionListener(this);
    }

    @Override
    public final void mouseClicked(MouseEvent event) {
    }

    /**
     * Reused on every event: getBounds(Rectangle) fills this object in place instead of allocating
     * a new one.
     */
    private Rectangle bounds = new Rectangle(0, 0, 0, 0);

    @Override
    public final void mouseEntered(MouseEvent event) {
    }

    @Override
    public final void mouseExited(MouseEvent event) {
    }

    @Override
    public final void mousePressed(MouseEvent event) {
        this.getBounds(this.bounds);
        // Adds this panel's offset within its parent. For example, a press at (2, 10) in a panel
        // placed at (300, 0) reaches the frame as (302, 10).
        event.translatePoint(this.bounds.x, this.bounds.y);
        MainFrame frame;
        if ((frame = (MainFrame) AppState.getInstance().getFrame()) != null) {
            frame.mousePressed(event);
        }

    }

    @Override
    public final void mouseReleased(MouseEvent event) {
    }

    @Override
    public final void mouseDragged(MouseEvent event) {
        this.getBounds(this.bounds);
        event.translatePoint(this.bounds.x, this.bounds.y);
        MainFrame frame;
        if ((frame = (MainFrame) AppState.getInstance().getFrame()) != null) {
            frame.mouseDragged(event);
        }

    }

    @Override
    public final void mouseMoved(MouseEvent event) {
        this.getBounds(this.bounds);
        event.translatePoint(this.bounds.x, this.bounds.y);
        MainFrame frame;
        if ((frame = (MainFrame) AppState.getInstance().getFrame()) != null) {
            frame.mouseMoved(event);
        }

    }

    private void resetSize() {
        this.setPreferredSize(new Dimension(6, 0));
    }

    private void resetSizeAlt() {
        this.setPreferredSize(new Dimension(6, 0));
    }
}
