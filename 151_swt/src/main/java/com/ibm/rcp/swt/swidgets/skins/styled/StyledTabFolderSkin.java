/*
 * Supplies sizes, rectangles and painting for the parts of a styled tab folder. Each method
 * switches on info.part and falls back to AbstractStyledSkin for some parts. The draw methods call
 * checkGC before touching the GC. Text is never drawn, and images are stretched to fill the target
 * rectangle.
 */
package com.ibm.rcp.swt.swidgets.skins.styled;

import com.ibm.rcp.swt.swidgets.skins.AbstractSkinInfo;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

public class StyledTabFolderSkin extends AbstractStyledSkin {


	public StyledTabFolderSkin(Display display) {
		super(display);

	}

	public Point getSize(AbstractSkinInfo info) {
		Point size = null;
		int part = info.part;
		switch (part) {
		// Part 107 has a fixed 16 by 16 size. Every other part takes its size from the superclass.
		case 107:
			size = new Point(16, 16);
			break;
		default:
			size = super.getSize(info);
			break;
		}
		return size;
	}

	public Rectangle getRect(AbstractSkinInfo info) {
		Rectangle r = null;
		int part = info.part;
		switch (part) {
		case 32:
			r = super.getRect(info);
			break;
		case 106:
			// Setting state bit 4 widens the box at (4, 5) from 3 by 3 to 4 by 4.
			if ((info.state & 4) == 4) {
				r = new Rectangle(4, 5, 4, 4);
			} else {
				r = new Rectangle(4, 5, 3, 3);
			}
			break;
		case 108:
			// This assignment changes the caller's info object, so its part stays 8 after the
			// call. The superclass then computes the rectangle for part 8, not for part 108.
			info.part = 8;
			Rectangle bounds = super.getRect(info);
			// Only the y of the part-8 bounds is kept. For bounds (10, 6, 80, 20) the result is
			// (0, 6, 0, 0).
			r = new Rectangle(0, bounds.y, 0, 0);
			break;
		case 109:
			r = new Rectangle(4, 5, 4, 9);
			break;
		case 110:
			r = new Rectangle(3, 2, 3, 0);
			break;
		case 111:
			info.part = 8;
			bounds = super.getRect(info);
			// Takes the x and width of the part-8 bounds but fixes y at 0 and the height at 3,
			// giving a strip along the top.
			r = new Rectangle(bounds.x, 0, bounds.width, 3);
			break;
		case 117:
			info.part = 8;
			bounds = super.getRect(info);
			r = new Rectangle(3, bounds.y, 4, 3);
			break;
		}
		// Any part that no case above matches returns null, not an empty rectangle.
		return r;
	}

	public void drawBorder(GC gc, Rectangle rect, AbstractSkinInfo info) {
		checkGC(gc);
		int part = info.part;
		switch (part) {
		case 32:
			drawSimpleBorder(gc, rect, info);
			break;
		}

	}

	public void drawBackground(GC gc, Rectangle rect, AbstractSkinInfo info) {
		checkGC(gc);
		int part = info.part;
		switch (part) {
		case 113:
			drawItemAreaBackground(gc, rect, info);
			break;
		}
	}

	private void drawItemAreaBackground(GC gc, Rectangle rect,
			AbstractSkinInfo info) {
		drawSimpleBackground(gc, rect, info);
	}

	public void drawDecoration(GC gc, Rectangle rect, AbstractSkinInfo info) {
		checkGC(gc);
		int part = info.part;
		switch (part) {
		case 64:
			drawSeparator(gc, rect, info);
			break;
		case 2:
			drawFocus(gc, rect, info.state);
			break;
		case 120:
			drawDropCue(gc, rect, info.direction);
			break;
		default:
			super.drawDecoration(gc, rect, info);
			break;
		}
	}

	private void drawSeparator(GC gc, Rectangle rect, AbstractSkinInfo info) {
		// The colour comes from the first border colour row, indexed by the widget's state. The
		// line is one pixel wide and runs from rect.y to rect.y + height.
		int index = getStateIndex(info);
		gc.setForeground(borderColor[0][index]);
		gc.drawLine(rect.x, rect.y, rect.x, rect.y + rect.height);
	}

	public void drawText(GC gc, Rectangle rect, String text, int flags,
			AbstractSkinInfo info) {
		// do nothing
	}

	public void drawImage(GC gc, Rectangle rect, Image image, AbstractSkinInfo info) {
		checkGC(gc);
		Rectangle bounds = image.getBounds();
		gc.drawImage(image, bounds.x, bounds.y, bounds.width, bounds.height,
				rect.x, rect.y, rect.width, rect.height);
	}

	private void drawFocus(GC gc, Rectangle rect, int state) {
		gc.drawFocus(rect.x, rect.y, rect.width, rect.height);
	}


	private void drawDropCue(GC gc, Rectangle rect, int style) {
		// Advanced graphics is switched off while drawing the cue and turned back on afterwards.
		// This keeps the pixel rectangles from being antialiased.
		boolean outerBounds = gc.getAdvanced();
		gc.setAdvanced(false);
		// Style 1 draws a 2 pixel horizontal bar with taller ticks at both ends. Any other style
		// draws a vertical bar with caps. For a height of 20, the vertical bar covers y+2 to y+17
		// and the caps sit on rows y, y+1, y+18 and y+19.
		if (style == 1) {
			gc.setBackground(foregroundColor[0]);
			gc.fillRectangle(rect.x + 2, rect.y + 2, rect.width, 2);
			gc.fillRectangle(rect.x + 2, rect.y, 1, 6);
			gc.fillRectangle(rect.x + 3, rect.y + 1, 1, 4);
			gc.fillRectangle(rect.x + rect.width - 1, rect.y, 1, 6);
			gc.fillRectangle(rect.x + rect.width - 2, rect.y + 1, 1, 4);
		} else {
			gc.setBackground(foregroundColor[0]);
			gc.fillRectangle(rect.x, rect.y, 6, 1);
			gc.fillRectangle(rect.x + 1, rect.y + 1, 4, 1);
			gc.fillRectangle(rect.x, rect.y + rect.height - 1, 6, 1);
			gc.fillRectangle(rect.x + 1, rect.y + rect.height - 2, 4, 1);
			gc.fillRectangle(rect.x + 2, rect.y + 2, 2, rect.height - 4);
		}
		gc.setAdvanced(outerBounds);
	}



}
