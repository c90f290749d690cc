/*
 * Styles the items of a toolbar. The padding table has seven columns per row. Sizes are fixed by
 * part and direction. Only parts 8, 16 and 32 ask the superclass for a rectangle, and every other
 * part gets an empty one. Borders and backgrounds use the advanced helpers. State bit 2 shifts
 * both text and images one pixel down and right, except when bit 1 overrides the text colour.
 * drawText and drawImage turn off advanced graphics while they draw and then restore it.
 */
package com.ibm.rcp.swt.swidgets.skins.styled;

import com.ibm.rcp.swt.swidgets.skins.AbstractSkinInfo;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

public class StyledToolItemSkin extends AbstractStyledSkin {

	public StyledToolItemSkin(Display display) {
		super(display);
	}



	protected void initDefaultStyles() {
		super.initDefaultStyles();
		padding = new int[][] { 
				{ 2, 2, 2, 2, 2, 2, 2 },
				{ 3, 3, 3, 3, 3, 3, 3 }, { 1, 1, 1, 1, 1, 1, 1 }, { 3, 3, 3, 3, 3, 3, 3 } };
	}

	public Point getSize(AbstractSkinInfo info) {
		boolean horizontal = (info.direction == 256);
		Point size = null;
		int part = info.part;
		switch (part) {
		case 3: {
			// Directions 1 and 2 give a 5 by 3 arrow. Any other direction gives 3 by 5.
			if (info.direction != 2 && info.direction != 1) {size = new Point(3, 5);}
			else {size = new Point(5, 3);}
		}
			break;
		case 19: {
				// Direction 256 fixes the height at 21; any other direction fixes the width.
				if (horizontal) { size = new Point(-1, 21); } 
				else { size = new Point(21, -1);}
		}
			break;
		case 1: {
			if (horizontal) { size = new Point(1, -1); } 
			else { size = new Point(-1, 3); }
		}
			break;
		case 20: {
			size = new Point(-1, -1);
		}
			break;
		default:
			size = new Point(-1, -1);
		}
		return size;
	}

	public Rectangle getRect(AbstractSkinInfo info) {
		Rectangle r =  new Rectangle(0, 0, 0, 0);
		int part = info.part;
		switch (part) {
		case 8:
            r = super.getRect(info);
            break;
        case 16:
            r = super.getRect(info);
            break;
		case 32:
            r = super.getRect(info);
            break;
        }
        return r;
	}
	
	public void drawBorder(GC gc, Rectangle rect, AbstractSkinInfo info) {
        drawItemBorder(gc, rect, info);
    }

    public void drawBackground(GC gc, Rectangle rect, AbstractSkinInfo info) {
        drawItemBackground(gc, rect, info);
    }

	public void drawDecoration(GC gc, Rectangle rect, AbstractSkinInfo info) {
		checkGC(gc);
		int part = info.part;
		switch (part) {
		case 3: {
			drawArrow(gc, rect, info);
		}
			break;
		case 1: {
			int index = getStateIndex(info);
			// A separator is only drawn when the state has a positive border width and state bit 2
			// or 8 is set (mask 0xa). Otherwise nothing appears.
			if ((borderWidth[0][index]) > 0) {
				if (info.direction == 512) {
					if ((info.state & 0xa) != 0) {
						gc.setForeground(borderColor[0][index]);
						gc.drawLine(rect.x, rect.y + rect.height / 2, rect.x
								+ rect.width - 1, rect.y + rect.height / 2);
					}
				} else {
					if ((info.state & 0xa) != 0) {
						gc.setForeground(borderColor[0][index]);
						gc.drawLine(rect.x + rect.width / 2, rect.y, rect.x
								+ rect.width / 2, rect.y + rect.height - 1);
					}
				}
			}
		}
			break;
        case 2:
            drawFocus(gc, rect, info.state);
            break;
		}
	}

	public void drawText(GC gc, Rectangle rect, String text, int flags,
			AbstractSkinInfo info) {
		boolean advaced = gc.getAdvanced();
		gc.setAdvanced(false);
		int part = info.part;
		switch (part) {
		// Only part 7 draws text; other parts draw nothing, but the advanced flag is still
		// restored.
		case 7:
			drawItemText(gc, rect, text, flags, info);
			break;
		}
		
		gc.setAdvanced(advaced);

	}

	public void drawImage(GC gc, Rectangle rect, Image image, AbstractSkinInfo info) {
		boolean advaced = gc.getAdvanced();
		gc.setAdvanced(false);
		int offset = 0;
		// Bit 2 moves the image by one pixel. It is drawn at its natural size, not scaled to rect.
		if((info.state & 2) == 2){
			offset = 1;
		}
		gc.drawImage(image, rect.x + offset, rect.y + offset);
		gc.setAdvanced(advaced);

	}

	private void drawItemText(GC gc, Rectangle rect, String text, int flags, AbstractSkinInfo info) {
        int index = getStateIndex(info);
        gc.setFont(fonts[index]);
        int offset = 0;
		gc.setForeground(foregroundColor[index]);
        // Bit 1 takes priority and swaps in foregroundColor[4] without any offset. Bit 2 is only
        // checked when bit 1 is clear.
        if((info.state & 1) == 1){
    		gc.setForeground(foregroundColor[4]);	
    	} else if ((info.state & 2) == 2) {
            offset = 1;
        }
        gc.drawText(text, rect.x + offset, rect.y + offset, flags);
    }
    private void drawItemBackground(GC gc, Rectangle rect, AbstractSkinInfo info) {
    	drawAdvancedBackground(gc, rect, info);
    }

    private void drawItemBorder(GC gc, Rectangle rect, AbstractSkinInfo info) {
    	drawAdvancedBorder(gc, rect, info);
    }

	private void drawFocus(GC gc, Rectangle rect, int state) {
		gc.drawFocus(rect.x, rect.y, rect.width, rect.height);
	}

}
