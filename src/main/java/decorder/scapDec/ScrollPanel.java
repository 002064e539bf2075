/*
 * A Swing panel that shows one content component in the centre of a BorderLayout, with a vertical
 * scroll bar on the east and a horizontal one on the south, both driven by a CanvasSurface.
 * setCanvas records the displayed component and the surface separately. updateScrollBars reads the
 * surface's width and height hints and its preferred size to decide which bars to show, then calls
 * doLayout, whose layout pass sets each visible bar's range. Both bars start hidden, and every
 * change to a bar's value clears the surface's buffer, so a surface must be set before either bar
 * moves.
 */
package decorder.scapDec;

import java.awt.Adjustable;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;

public final class ScrollPanel extends JPanel implements MouseListener {
    private Component content;
    private CanvasSurface canvas;
    private static int margin = 10;
    private JLayeredPane layers;
    JScrollBar verticalBar, horizontalBar;
    private int scrollOffset;
    public int contentWidth, contentHeight;

    public ScrollPanel() {
        this.canvas = null;
        this.scrollOffset = 0;
        this.setLayout(new BorderLayout());
        // The arguments are value 0, visible amount 0 and range 0 to 300, which hold only until
        // layout reconfigures a visible bar.
        this.verticalBar = new JScrollBar(JScrollBar.VERTICAL, 0, 0, 0, 300);
        this.horizontalBar = new JScrollBar(JScrollBar.HORIZONTAL, 0, 0, 0, 300);
        this.setOpaque(false);
        // Paint messages from the windowing system are ignored for this panel, so drawing happens
        // only when code asks for it.
        this.setIgnoreRepaint(true);
        this.setBackground(Color.BLACK);
        final ScrollListener scrollListener;
        (scrollListener = new ScrollListener()).owner = this;
        this.verticalBar.addAdjustmentListener(scrollListener);
        this.horizontalBar.addAdjustmentListener(scrollListener);
        this.verticalBar.addMouseListener(this);
        this.horizontalBar.addMouseListener(this);
        this.verticalBar.setVisible(false);
        this.horizontalBar.setVisible(false);
        this.verticalBar.setFocusable(false);
        this.horizontalBar.setFocusable(false);
        new JLayeredPane();
        // The bars are added with explicit BorderLayout positions, so they are not recorded as
        // content the way the one-argument add records its component.
        super.add(this.verticalBar, "East");
        super.add(this.horizontalBar, "South");
        this.addMouseListener(this);
        // This listener calls canvas.clearBuffer on every value change of either bar, so it needs
        // setCanvas to have run before a bar can move.
        final AdjustmentListener clearListener = new AdjustmentListener() {
            public final void adjustmentValueChanged(final AdjustmentEvent adjustmentEvent) {
                ScrollPanel.this.canvas.clearBuffer();
            }
        };
        this.verticalBar.addAdjustmentListener(clearListener);
        this.horizontalBar.addAdjustmentListener(clearListener);
        this.canvas = null;
    }

    /**
     * In scale mode 3, or when getSelected is neither 0 nor 1, a bar shows only when the preferred
     * size is larger than the hint on that axis; otherwise both bars are hidden. For example,
     * widthHint 800 with preferred width 1024 shows the horizontal bar, and heightHint 600 with
     * preferred height 600 hides the vertical one.
     */
    public final void updateScrollBars() {
        final int widthHint = this.canvas.getWidthHint();
        final int heightHint = this.canvas.getHeightHint();
        final int width = this.canvas.getPreferredSize().width;
        final int height = this.canvas.getPreferredSize().height;
        if (this.canvas.getScaleMode() == 3) {
            if (widthHint >= width) {
                this.horizontalBar.setVisible(false);
            } else {
                this.horizontalBar.setVisible(true);
            }
            if (heightHint >= height) {
                this.verticalBar.setVisible(false);
            } else {
                this.verticalBar.setVisible(true);
            }
        } else if (this.canvas.getSelected() != 0 && this.canvas.getSelected() != 1) {
            if (widthHint >= width) {
                this.horizontalBar.setVisible(false);
            } else {
                this.horizontalBar.setVisible(true);
            }
            if (heightHint >= height) {
                this.verticalBar.setVisible(false);
            } else {
                this.verticalBar.setVisible(true);
            }
        } else {
            this.verticalBar.setVisible(false);
            this.horizontalBar.setVisible(false);
        }
        // Writing back the preferred size read above makes it an explicitly set value before
        // layout.
        this.canvas.setPreferredSize(new Dimension(width, height));
        // The layout pass that follows sets the range of whichever bars were just made visible.
        this.doLayout();
    }

    private static void noOp() {
    }

    @Override
    public final Component add(final Component component) {
        super.add(component, "Center");
        this.content = component;
        return component;
    }

    private Component addContent(final Component component, final CanvasSurface canvas) {
        super.add(component, "Center");
        this.content = component;
        this.canvas = canvas;
        return component;
    }

    public final Component setCanvas(final JCanvasJPanel jCanvasJPanel, final CanvasSurface canvas) {
        super.add(jCanvasJPanel, "Center");
        this.content = jCanvasJPanel;
        this.canvas = canvas;
        return jCanvasJPanel;
    }

    private Component getContent() {
        return this.content;
    }

    private CanvasSurface getCanvas() {
        return this.canvas;
    }

    private Dimension getCanvasSize() {
        return new Dimension(this.canvas.getWidthHint(), this.canvas.getHeightHint());
    }

    /**
     * The inner size uses the left and top insets twice each, so it assumes matching insets on
     * opposite sides. For example, a size of 820 with insets of 2 and a bar width of 16 gives a
     * view width of 800. Whenever a canvas is set, the canvas's preferred size is returned instead
     * of the enlarged content size. Layout calls this only in that case.
     */
    private Dimension computeViewSize() {
        final Dimension size = this.getSize();
        final Insets insets = this.getInsets();
        final int innerWidth = size.width - (insets.left << 1);
        final int innerHeight = size.height - (insets.top << 1);
        final Dimension dimension = new Dimension(this.content.getPreferredSize());
        final int verticalBarWidth = this.getVerticalBarWidth();
        final int horizontalBarHeight = this.getHorizontalBarHeight();
        final int viewWidth = innerWidth - verticalBarWidth;
        final int viewHeight = innerHeight - horizontalBarHeight;
        if (dimension.width < viewWidth) {
            dimension.width = viewWidth;
        }
        if (dimension.height < viewHeight) {
            dimension.height = viewHeight;
        }
        if (this.canvas != null) {
            return this.canvas.getPreferredSize();
        }
        return dimension;
    }

    private int getHorizontalBarHeight() {
        int height = 0;
        if (this.horizontalBar != null) {
            height = this.horizontalBar.getHeight();
        }
        return height;
    }

    /**
     * A bar's width is its laid-out size, so it is 0 before the first layout pass.
     */
    private int getVerticalBarWidth() {
        int width = 0;
        if (this.verticalBar != null) {
            width = this.verticalBar.getWidth();
        }
        return width;
    }

    private int getOffset() {
        return 0;
    }

    @Override
    public final void doLayout() {
        this.layout();
    }

    @Override
    public final void layout() {
        // The BorderLayout places the bars and the content before their ranges are set.
        super.layout();
        if (this.content != null && this.canvas != null) {
            // getScrollPoint throws when the panel has no children, so this call also checks that
            // the content was added.
            new Point(this.getScrollPoint());
            final Dimension viewSize = this.computeViewSize();
            final Dimension visibleSize = new Dimension(this.canvas.getWidthHint(), this.canvas.getHeightHint());
            this.getInsets();
            this.content.getSize();
            if (this.horizontalBar.isVisible()) {
                // The range is the canvas's preferred width and the visible amount is its width
                // hint. For example, 1024 and 800 allow values from 0 to 224.
                this.configureBar(this.horizontalBar, 0, viewSize.width, visibleSize.width);
            }
            if (this.verticalBar.isVisible()) {
                this.configureBar(this.verticalBar, 0, viewSize.height, visibleSize.height);
            }
        }
    }

    /**
     * The maximum is kept at least 1, and the visible amount is kept between 1 and the range. The
     * block increment is 90% of the visible amount, for example 720 for 800. The current value is
     * then clamped into the new range.
     */
    private void configureBar(final JScrollBar scrollBar, final int n, final int total, final int visible) {
        scrollBar.setMinimum(0);
        scrollBar.setMaximum(Math.max(total, scrollBar.getMinimum() + 1));
        scrollBar.setVisibleAmount(Math.min(visible, scrollBar.getMaximum() - scrollBar.getMinimum()));
        scrollBar.setVisibleAmount(Math.max(scrollBar.getVisibleAmount(), 1));
        scrollBar.setBlockIncrement(Math.max((int) (visible * 0.9), 1));
        clampValue(scrollBar, scrollBar.getValue());
    }

    /**
     * The value is clamped to the range from the minimum to the maximum minus the visible amount,
     * and it is set only when it changes, which avoids firing an extra adjustment event. For
     * example, 300 with a maximum of 1024 and a visible amount of 800 becomes 224.
     */
    private static void clampValue(final JScrollBar scrollBar, final int value) {
        final int clamped;
        if ((clamped = Math.min(Math.max(value, scrollBar.getMinimum()), scrollBar.getMaximum() - scrollBar.getVisibleAmount())) != scrollBar.getValue()) {
            scrollBar.setValue(clamped);
        }
    }

    private Point getScrollPoint() {
        if (this.getComponentCount() <= 0) {
            throw new NullPointerException("child is null");
        }
        // The x coordinate comes from the vertical bar and the y coordinate from the horizontal
        // bar.
        return new Point(this.verticalBar.getValue(), this.horizontalBar.getValue());
    }

    public final JScrollBar getHorizontalBar() {
        return this.horizontalBar;
    }

    public final JScrollBar getVerticalBar() {
        return this.verticalBar;
    }

    public final int getHorizontalValue() {
        return this.horizontalBar.getValue();
    }

    public final int getVerticalValue() {
        return this.verticalBar.getValue();
    }

    final class ScrollListener implements AdjustmentListener {
        private ScrollPanel owner;

        public final void adjustmentValueChanged(final AdjustmentEvent adjustmentEvent) {
            final Adjustable adjustable = adjustmentEvent.getAdjustable();
            // Events fired while a bar is still being dragged stop here, so only the settled value
            // passes.
            if (adjustmentEvent.getValueIsAdjusting()) {
                return;
            }
            final int value = adjustmentEvent.getValue();
            final int orientation = adjustable.getOrientation();
            final int adjustmentType = adjustmentEvent.getAdjustmentType();
        }
    }

    @Override
    public final void mouseClicked(final MouseEvent mouseEvent) {
    }

    @Override
    public final void mouseEntered(final MouseEvent mouseEvent) {
    }

    @Override
    public final void mouseExited(final MouseEvent mouseEvent) {
    }

    @Override
    public final void mousePressed(final MouseEvent mouseEvent) {
    }

    @Override
    public final void mouseReleased(final MouseEvent mouseEvent) {
    }
}
