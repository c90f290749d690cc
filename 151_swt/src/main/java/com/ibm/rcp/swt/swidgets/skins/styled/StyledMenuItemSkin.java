/*
 * Styled skin for menu items that draws item backgrounds, text, a check mark and a submenu arrow.
 * All of them take their colour from a state slot picked the same way: mask 1 selects slot 4,
 * otherwise mask 8 selects slot 1, otherwise slot 0. Slot 1 is reset to the system list-selection
 * colours, so items with mask 8 set draw in selection colours. Borders and images draw nothing,
 * and getRect and getSize return null for every part.
 */
package com.ibm.rcp.swt.swidgets.skins.styled;

import com.ibm.rcp.swt.swidgets.skins.AbstractSkinInfo;
import com.ibm.rcp.swt.swidgets.skins.SMenuSkinInfo;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

public class StyledMenuItemSkin extends AbstractStyledSkin {

	public StyledMenuItemSkin(Display display) {
		super(display);
	}
	
	/** {@inheritDoc} */
	protected void initDefaultStyles() {
		// The base defaults are set first, so only slot 1 is overridden here.
		super.initDefaultStyles();
		bgColor[1] = display.getSystemColor(SWT.COLOR_LIST_SELECTION);
		foregroundColor[1] = display.getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT);
	}

	/** {@inheritDoc} */
	public void drawBackground(GC gc, Rectangle rect, AbstractSkinInfo part) {
		drawSimpleBackground(gc, rect, part);
	}
	
	/** {@inheritDoc} */
	public void drawBorder(GC gc, Rectangle rect, AbstractSkinInfo part) {
	}
	
	/** {@inheritDoc} */
	public void drawDecoration(GC gc, Rectangle rect, AbstractSkinInfo part) {
		checkGC(gc);
		// Only SMenuSkinInfo parts are drawn: part 14 gets the check mark and part 3 the arrow,
		// and other parts draw nothing.
		if (part instanceof SMenuSkinInfo) {
			SMenuSkinInfo menuPart = (SMenuSkinInfo) part;
			switch (part.part) {
				case 14:
					drawCheckMark(gc, rect, menuPart.state);
					break;
				case 3: 
					drawArrow(gc, rect, menuPart.direction, menuPart.state);
					break;				
				default:
					break;
			}			
		}
	}	
	
	/** {@inheritDoc} */
	public void drawImage(GC gc, Rectangle rect, Image image, AbstractSkinInfo part) {
	}
	
	/** {@inheritDoc} */
	public void drawText(GC gc, Rectangle rect, String text, int style, AbstractSkinInfo part) {
		boolean advanced = gc.getAdvanced();
		gc.setAdvanced(false);

		int index = 0;
        // Mask 1 takes precedence over mask 8, so a state of 9 uses slot 4.
        if ((part.state & 1) == 1) {
            index = 4;
        } else if ((part.state & 8) == 8) {
        	index = 1;
        }

		gc.setFont(fonts[index]);
		gc.setForeground(foregroundColor[index]);
		gc.drawText(text, rect.x, rect.y, style);
		gc.setAdvanced(advanced);
	}
	
	/** {@inheritDoc} */
	public Font getFont(AbstractSkinInfo part) {
		// The slot is picked the same way as in drawText, so measured and drawn text use the
		// same font.
		int index = 0;
        if ((part.state & 1) == 1) {
            index = 4;
        } else if ((part.state & 8) == 8) {
        	index = 1;
        }
		return fonts[index];
	}
	
	/** {@inheritDoc} */
	public Rectangle getRect(AbstractSkinInfo part) {
		return null;
	}
	
	/** {@inheritDoc} */
	public Point getSize(AbstractSkinInfo part) {
		return null;
	}
	
	/**
	 * Fills a triangle whose tip points right; for rect (0,0,4,8) the points are (0,0), (0,8) and
	 * (4,4).
	 */
	private void drawArrow(GC gc, Rectangle rect, int direction, int state) {
		checkGC(gc);

		int index = 0;
        if ((state & 1) == 1) {
            index = 4;
        } else if ((state & 8) == 8) {
        	index = 1;
        }

        // The triangle is filled with the foreground colour of the same slot, so it matches the
        // item text.
        gc.setBackground(foregroundColor[index]);
        int[] points = null;
        
        points = new int[]{rect.x, rect.y, rect.x, rect.y + rect.height, rect.x + rect.width, rect.y + rect.height / 2};        	        	
        
        gc.fillPolygon(points);        
	}	


	/**
	 * Draws a tick three pixels thick from three copies of a two-segment line, each one pixel
	 * lower; for a 7x7 rect at the origin the top copy runs from (0,2) to (2,4) to (6,0).
	 */
	private void drawCheckMark(GC gc, Rectangle rect, int state) {
		checkGC(gc);
		
		int index = 0;
        if ((state & 1) == 1) {
        	index = 4;
        }
        else if ((state & 8) == 8) {
    		index = 1;
    	}

        gc.setForeground(foregroundColor[index]);
        
        int midY1 = rect.y + 2;
        int midY2 = rect.y + 4;
        gc.drawLine(rect.x, midY1, rect.x + 2, midY2);
        gc.drawLine(rect.x + 2, midY2, rect.x + rect.width - 1, rect.y);
        gc.drawLine(rect.x, midY1 + 1, rect.x + 2, midY2 + 1);
        gc.drawLine(rect.x + 2, midY2 + 1, rect.x + rect.width - 1, rect.y + 1);
        gc.drawLine(rect.x, midY1 + 2, rect.x + 2, midY2 + 2);
        gc.drawLine(rect.x + 2, midY2 + 2, rect.x + rect.width - 1, rect.y + 2);

	}
}
