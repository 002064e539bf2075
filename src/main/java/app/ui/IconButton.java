/*
 * A flat JButton with no painted border, content fill or focus, using the AppState font. It can
 * draw a text label, a point-size caption and a colored underline over its content when the
 * matching fields are set. When built through the public constructor, it also installs a hover
 * adapter: on entry it fills the button blue if hover is enabled, and on exit it clears the fill.
 * The button listens to its own mouse events and forwards only presses to the MainFrame from
 * AppState.
 */
package app.ui;

import java.awt.AWTEvent;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.border.LineBorder;

import app.support.AppState;

public final class IconButton extends JButton implements MouseListener, MouseMotionListener {
    /**
     * Foreground restored by the hover adapter when the pointer leaves.
     */
    Color normalForeground = Color.white;
    private boolean selectedFlag;
    private Icon icon;
    private Icon rolloverIcon;
    private Color highlightColor = null;
    private int pixelSize;
    private int pointSize = 0;
    private String labelText;
    private boolean pressedFlag;
    private boolean multiClick = false;
    private boolean hovered;

    public IconButton(String text, boolean flag) {
        super(text);

        // The flag is set before initButton, because initButton reads it to decide whether to
        // install the hover adapter.
        multiClick = true;
        initButton();
    }

    private IconButton(boolean flag) {
        initButton();
    }

    /**
     * Overridden with an empty body, so calls that set a selected icon store nothing.
     */
    @Override
    public final void setSelectedIcon(Icon selectedIcon) {
    }

    public final void applyIcon(Icon newIcon) {
    }

    private void setHighlightColor(Color color) {
        this.highlightColor = color;
        this.repaint();
    }

    private Color getHighlightColor() {
        return this.highlightColor;
    }

    /**
     * Starts false; the entered handler fills the button only while this is true.
     */
    private boolean hoverEnabled = false;

    private void setFlagged(boolean flag) {
    }

    private void setHovered(boolean enabled) {
        this.hoverEnabled = enabled;
    }

    private void initButton() {
        this.addMouseListener(this);
        this.setBorderPainted(false);
        this.setContentAreaFilled(false);
        this.setDefaultCapable(false);
        this.setFocusPainted(false);
        // Presses that come within 100 ms of the previous one do not fire a further action.
        this.setMultiClickThreshhold(100L);
        this.setBorder(new LineBorder(Color.WHITE));
        this.setFont(AppState.getInstance().getFont());
        this.setBackground(Color.YELLOW);
        if (this.multiClick) {
            this.addMouseListener(new MouseAdapter() {
                @Override
                public final void mouseEntered(MouseEvent event) {
                    if (IconButton.this.isEnabled() && IconButton.this.hoverEnabled) {
                        // While the button is opaque, the look-and-feel fills it with the
                        // background color. On exit the button turns non-opaque again, so the blue
                        // stays set but is no longer painted.
                        IconButton.this.setOpaque(true);
                        IconButton.this.setBackground(new Color(45, 172, 211));
                    }
                }

                @Override
                public final void mouseExited(MouseEvent event) {
                    if (IconButton.this.isEnabled()) {
                        IconButton.this.setForeground(IconButton.this.normalForeground);
                        IconButton.this.setOpaque(false);
                    }
                }
            });
        }

        // Not focusable, so clicking the button does not take keyboard focus from other
        // components.
        this.setFocusable(false);
    }

    private boolean labelVisible = false;
    private String labelString;

    private void setLabelText(String text, boolean visible) {
        this.labelVisible = visible;
        this.labelString = text;
    }

    private void setPointSize(int size) {
        this.pointSize = size;
    }

    private int labelX = -1;
    private int labelY = 0;

    @Override
    public final void paintComponent(Graphics graphics) {
        super.paintComponent(graphics);
        Graphics2D g2 = (Graphics2D) graphics;
        if (this.labelVisible && this.isEnabled()) {
            g2.setColor(Color.WHITE);
            // labelX starts at -1, so the label is drawn at x=8 with its baseline at y=18.
            g2.drawString(this.labelString, this.labelX + 9, 18);
        }

        // Zero hides the caption; for example, a size of 12 draws "12pt" at (8, 10).
        if (this.pointSize != 0) {
            g2.setColor(Color.WHITE);
            g2.drawString(this.pointSize + "pt", 8, 10);
        }

        // A 3-pixel-thick line from x=5 to x=25 at y=19 underlines the content in the highlight
        // color.
        if (this.highlightColor != null) {
            g2.setColor(this.highlightColor);
            g2.setStroke(new BasicStroke(3.0F));
            g2.drawLine(5, 19, 25, 19);
        }
    }

    private void setNormalForeground(Color color) {
        this.normalForeground = color;
    }

    @Override
    public final void processEvent(AWTEvent event) {
        super.processEvent(event);
    }

    @Override
    public final void mouseDragged(MouseEvent event) {
    }

    @Override
    public final void mouseMoved(MouseEvent event) {
    }

    @Override
    public final void mouseClicked(MouseEvent event) {
    }

    @Override
    public final void mouseEntered(MouseEvent event) {
    }

    @Override
    public final void mouseExited(MouseEvent event) {
    }

    @Override
    public final void mousePressed(MouseEvent event) {
        // Unlike DragHandlePanel, this button forwards the press untranslated, in its own
        // coordinates.
        MainFrame frame;
        if ((frame = (MainFrame) AppState.getInstance().getFrame()) != null) {
            frame.mousePressed(event);
        }

    }

    @Override
    public final void mouseReleased(MouseEvent event) {
    }
}
