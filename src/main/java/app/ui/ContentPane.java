/*
 * Builds the player's root panel as a BorderLayout with a title bar on top, narrow handles on the
 * west and east, a playback panel at the bottom and the player area in the center. Each region is
 * created lazily by its accessor and cached. That way the layout code and the main frame, which
 * later resizes and recolors these regions, always work on the same instances.
 */
package app.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JPanel;

import decorder.scapDec.PlayerPanel;

// Main content panel -- root container of the player UI
public final class ContentPane extends JPanel {

    //== Instance fields ========================================================

    private PlayerBar playerBar;
    private SideHandle westHandle;
    private DragHandlePanel eastHandle;
    private PlaybackPanel southPanel;
    private ColorPanel altCenterPanel;
    private PlayerPanel centerArea;
    private MainFrame frame;

    //== Constructors ===========================================================

    public ContentPane() {
        buildLayout();
    }

    /**
     * The frame has to be stored before buildLayout, because the center area is created there and
     * receives it. The no-argument constructor leaves it null for that panel.
     */
    public ContentPane(MainFrame frame) {
        this.frame = frame;
        buildLayout();
    }

    //== Instance methods =======================================================

    private void buildLayout() {
        setLayout(new BorderLayout());
        setSize(new Dimension(394, 200));
        // Because the panel is non-opaque, Swing does not fill it with the background color set
        // next; only the child regions paint.
        setOpaque(false);
        setBackground(new Color(66, 69, 77));
        add(getPlayerBar(), BorderLayout.NORTH);
        add(getWestHandle(), BorderLayout.WEST);
        add(getEastHandle(), BorderLayout.EAST);
        add(getSouthPanel(), BorderLayout.SOUTH);
        add(getCenterArea(), BorderLayout.CENTER);
    }

    //== Helper methods =========================================================

    private static void doNothing() {}

    //== Accessors ==============================================================

    public final JPanel getPlayerBar() {
        if (playerBar == null) {
            playerBar = new PlayerBar();
            // A preferred height of 32 fixes the height of the NORTH strip under BorderLayout.
            // init runs after this and reads the icon loader that MainFrame registers with
            // AppState before building this pane.
            playerBar.setPreferredSize(new Dimension(502, 32));
            playerBar.init();
        }
        return playerBar;
    }

    public final JPanel getWestHandle() {
        if (westHandle == null) {
            westHandle = new SideHandle();
        }
        return westHandle;
    }

    public final JPanel getEastHandle() {
        if (eastHandle == null) {
            eastHandle = new DragHandlePanel();
        }
        return eastHandle;
    }

    public final JPanel getSouthPanel() {
        if (southPanel == null) {
            southPanel = new PlaybackPanel();
        }
        return southPanel;
    }

    public final PlayerPanel getCenterArea() {
        if (centerArea == null) {
            centerArea = new PlayerPanel(this, frame);
        }
        return centerArea;
    }

    private JPanel getAltCenterPanel() {
        if (altCenterPanel == null) {
            altCenterPanel = new ColorPanel();
        }
        return altCenterPanel;
    }
}
