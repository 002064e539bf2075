package decorder.scapDec;

import java.awt.Dimension;

/**
 * What ScrollPanel asks of the picture it scrolls.
 */
interface CanvasSurface {
	/* Width of the area the picture is shown in */
	int getWidthHint();

	/* Height of the area the picture is shown in */
	int getHeightHint();

	/* Size of the picture */
	Dimension getPreferredSize();

	void setPreferredSize(Dimension size);

	/* 3: the picture is shown at its recorded size */
	int getScaleMode();

	int getSelected();

	/* The scroll position changed */
	void clearBuffer();
}
