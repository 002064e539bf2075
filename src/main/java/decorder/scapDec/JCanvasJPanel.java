package decorder.scapDec;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;

import decorder.model.Tile;

/**
 * Shows the decoded picture and the cursor, scrolled by the ScrollPanel around it.
 */
public final class JCanvasJPanel extends JPanel implements CanvasSurface {
	private final Surface canvas;

	JCanvasJPanel(Surface canvas) {
		this.canvas = canvas;
		this.setBackground(Color.BLACK);
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		int left = -this.getScroll().getHorizontalValue();
		int top = -this.getScroll().getVerticalValue();
		g.drawImage(this.canvas.image, left, top, null);
		this.canvas.paintCursor(g, left, top);
	}

	private ScrollPanel getScroll() {
		return (ScrollPanel) this.getParent();
	}

	/* Shows a decoded tile at once */
	void drawTile(Tile tile) {
		this.repaint(tile.left - this.getScroll().getHorizontalValue(), tile.top - this.getScroll().getVerticalValue(),
				tile.right - tile.left, tile.bottom - tile.top);
	}

	/* Shows a decoded tile with the next repaint */
	void drawTileFlag(Tile tile, boolean now) {
		this.repaint();
	}

	boolean isReady() {
		return this.isShowing();
	}

	public int getWidthHint() {
		return this.getParent().getWidth();
	}

	public int getHeightHint() {
		return this.getParent().getHeight();
	}

	public int getScaleMode() {
		return 3;
	}

	public int getSelected() {
		return 0;
	}

	public void clearBuffer() {
		this.repaint();
	}
}
