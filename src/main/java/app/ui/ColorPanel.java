/*
 * Swing panel whose background is yellow at construction; the private reset method sets that same
 * yellow again.
 */
package app.ui;

import java.awt.Color;

import javax.swing.JPanel;

public final class ColorPanel extends JPanel {
    public ColorPanel() {
        this.setBackground(Color.YELLOW);
    }

    private void resetColor() {
        this.setBackground(Color.YELLOW);
    }

    private static void noOp() {
    }
}
