/*
 * Defines the geometry and painting of a styled toolbar. getSize returns fixed sizes for some
 * parts and (-1, -1) for unknown parts; only part 512 asks the superclass. Borders and backgrounds
 * use the advanced drawing helpers. Decorations cover an arrow, separators, a drop cue and focus.
 * Text and images are not drawn.
 */
package com.ibm.rcp.swt.swidgets.skins.styled;

import com.ibm.rcp.swt.swidgets.skins.AbstractSkinInfo;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

public class StyledToolBarSkin extends AbstractStyledSkin {
	/**
	 * White, set once in the constructor. It is the second line of a vertical separator.
	 */
	protected Color separatorColor2;


	public StyledToolBarSkin(Display display) {
		super(display);
		separatorColor2 = display.getSystemColor(SWT.COLOR_WHITE);
	}

	public Point getSize(AbstractSkinInfo info) {
		Point size = null;
		int part = info.part;
		switch (part) {
		case 1:
			size = new Point(8, -1);
			break;
		case 3:
			size = new Point(5, 3);
			break;
		case 19: {
				// Direction 256 moves the fixed 21 pixels from the width to the height.
				if (info.direction != 256) {
					size = new Point(21, -1);
				} else {
					size = new Point(-1, 21);
				}
			}
			break;
		case 20: {
			size = new Point(-1, -1);
			break;
		}
		case 512: {
				size = super.getSize(info);
			}
			break;
		default:
			size = new Point(-1, -1);
		}

		return size;
	}

	public void drawBorder(GC gc, Rectangle rect, AbstractSkinInfo info) {
		drawAdvancedBorder(gc, rect, info);
	}

	public void drawBackground(GC gc, Rectangle rect, AbstractSkinInfo info) {
		drawAdvancedBackground(gc, rect, info);
	}

	public void drawDecoration(GC gc, Rectangle rect, AbstractSkinInfo info) {
		checkGC(gc);
		int part = info.part;
		switch (part) {
		case 3:
			drawArrow(gc, rect, 1024, info);
			break;
		case 1:
			checkGC(gc);
			gc.setForeground(foregroundColor[0]);
			if (info.direction == 512) {
				int index = 0;
				// Horizontal separators take the first colour in border row 3. If that is null,
				// they use the system widget foreground.
				if (borderColor[3][index] != null) {
					gc.setForeground(borderColor[3][index]);
				} else {
					gc.setForeground(display
							.getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
				}
				gc.drawLine(rect.x, rect.y + rect.height / 2, rect.x
						+ rect.width - 1, rect.y + rect.height / 2);
			} else {
				// For a vertical separator, two adjacent lines are drawn at the centre. With a
				// width of 8 they fall at x+4 in foregroundColor[0] and x+5 in white.
				gc.drawLine(rect.x + rect.width / 2, rect.y, rect.x + rect.width
						/ 2, rect.y + rect.height - 1);
				gc.setForeground(separatorColor2);
				gc.drawLine(rect.x + rect.width / 2 + 1, rect.y, rect.x
						+ rect.width / 2 + 1, rect.y + rect.height - 1);
			}
			break;
		case 21:
			drawDropCue(gc, rect, info);
			break;
		case 2:
			drawFocus(gc, rect, info.state);
			break;
		default:
			super.drawDecoration(gc, rect, info);
			break;

		}
	}

	public void drawText(GC gc, Rectangle rect, String text, int flags,
			AbstractSkinInfo info) {
		// do nothing

	}

	public void drawImage(GC gc, Rectangle rect, Image image, AbstractSkinInfo info) {

	}

	private void drawFocus(GC gc, Rectangle rect, int state) {
		gc.drawFocus(rect.x, rect.y, rect.width, rect.height);
	}

	private void drawArrow(GC gc, Rectangle rect, int orientation,
			AbstractSkinInfo info) {
		checkGC(gc);
		int index = getStateIndex(info);
		gc.setForeground(foregroundColor[index]);
		// Rows shrink by one pixel at each end. For the 5 by 3 size of part 3 this gives rows of
		// 5, 3 and 1 pixels, a small downward triangle.
		gc.drawLine(rect.x, rect.y, rect.x + rect.width - 1, rect.y);
		gc.drawLine(rect.x + 1, rect.y + 1, rect.x + rect.width - 2,
				rect.y + 1);
		gc.drawPoint(rect.x + 2, rect.y + 2);
	}

	private void drawDropCue(GC gc, Rectangle rect, AbstractSkinInfo info) {
		checkGC(gc);
		int index = getStateIndex(info);
		gc.setForeground(foregroundColor[index]);
		// Direction 1 draws a horizontal bar with end ticks; anything else draws a vertical bar
		// with top and bottom caps. Unlike the tab folder version, this does not change the GC's
		// advanced setting.
		if (info.direction == 1) {
			gc.setBackground(foregroundColor[0]);
			gc.fillRectangle(rect.x + 2, rect.y + 2, rect.width, 2);
			gc.fillRectangle(rect.x + 2, rect.y, 1, 6);
			gc.fillRectangle(rect.x + 3, rect.y + 1, 1, 4);
			gc.fillRectangle(rect.x + rect.width + 1, rect.y, 1, 6);
			gc.fillRectangle(rect.x + rect.width, rect.y + 1, 1, 4);
		} else {
			gc.setBackground(foregroundColor[0]);
			gc.fillRectangle(rect.x, rect.y, 6, 1);
			gc.fillRectangle(rect.x + 1, rect.y + 1, 4, 1);
			gc.fillRectangle(rect.x, rect.y + rect.height - 1, 6, 1);
			gc.fillRectangle(rect.x + 1, rect.y + rect.height - 2, 4, 1);
			gc.fillRectangle(rect.x + 2, rect.y + 2, 2, rect.height - 4);
		}

	}
}
