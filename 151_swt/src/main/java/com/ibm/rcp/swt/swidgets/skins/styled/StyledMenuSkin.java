/*
 * Styled skin for the menu body that answers per-part rectangles and sizes and paints backgrounds,
 * images, separators, grippers, scroll triangles and a drag line; item text is left to
 * StyledMenuItemSkin. The separator and gripper painters fill empty entries of the shared
 * borderColor table with the system normal-shadow colour, so after their first draw those slots
 * are no longer null. Parts not listed in a switch fall back to (1,1,1,1) rectangles, (0,0) sizes
 * or no drawing.
 */
package com.ibm.rcp.swt.swidgets.skins.styled;

import com.ibm.rcp.swt.swidgets.skins.AbstractSkinInfo;
import com.ibm.rcp.swt.swidgets.skins.SMenuSkinInfo;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

/**
 * This is the styled skin class for menus.  
 * @see com.ibm.rcp.swt.swidgets.SMenu
 */
public class StyledMenuSkin extends AbstractStyledSkin {

	/**
	 * Each gripper dot is a 2x2 block, and the dot count steps by height plus gap, 4 pixels.
	 */
	private static final int GRIPPER_DOT_HEIGHT = 2;
	private static final int GRIPPER_DOT_WIDTH = 2;
	private static final int GRIPPER_DOT_GAP = 2;
	
	public StyledMenuSkin(Display display) {
		super(display);
	}
	
	/** {@inheritDoc} */
	public Rectangle getRect(AbstractSkinInfo part) {
		// Non-SMenuSkinInfo parts and unlisted part codes keep this one-pixel rectangle.
		Rectangle r = new Rectangle(1,1,1,1);
		if (part instanceof SMenuSkinInfo) {
			SMenuSkinInfo menuPart = (SMenuSkinInfo) part;
			switch (menuPart.part) {
				case 1:
					r = new Rectangle(0,5,0,0);
					break;
				case 9:
					r = new Rectangle(0,5,0,5);
					break;
				case 10:
					r = new Rectangle(4,2,3,2);
					break;
				case 11:
					r = new Rectangle(2,2,0,0);
					break;
				default:
					break;
			}
		}
		return r;
	}
	
	/** {@inheritDoc} */
	public Point getSize(AbstractSkinInfo part) {
		// Part 4 answers a height of -1; unlisted parts and non-menu parts get (0,0).
		Point p = new Point(0,0);
		if (part instanceof SMenuSkinInfo) {
			SMenuSkinInfo menuPart = (SMenuSkinInfo) part;
			switch (menuPart.part) {
				case 3:
					p = new Point(4,8);
					break;
				case 14:
					p = new Point(7,7);
					break;
				case 4:
					p = new Point(4,-1);
					break;					
				case 5:
					p = new Point(1,1);
					break;					
				case 15:
					p = new Point(5,3);
					break;
				case 1:
					p = new Point(2,2);
					break;
				default:
					break;
			}
		}
		return p;
	}
	
	/** {@inheritDoc} */
	public void drawBorder(GC gc, Rectangle rect, AbstractSkinInfo part) {
		if (part.part == 5) {
			drawSimpleBorder(gc, rect, part);
		}
	}

	/** {@inheritDoc} */
	public void drawBackground(GC gc, Rectangle rect, AbstractSkinInfo part) {
		checkGC(gc);
		if (part instanceof SMenuSkinInfo) {
			SMenuSkinInfo menuPart = (SMenuSkinInfo) part;
			switch (menuPart.part) {
				// Parts other than 8, 16 and 18 paint no background; case 18 runs into default,
				// which only breaks.
				case 8:
						drawImageBackground(gc, rect, menuPart);
					break;
				case 16:
					drawParentBackground(gc, rect, menuPart);
					break;
				case 18:
					drawGlobalItemBackground(gc, rect, menuPart);
				default:									
					break;
			}
		}
	}
	
	/** {@inheritDoc} */
	public void drawDecoration(GC gc, Rectangle rect, AbstractSkinInfo part) {
		checkGC(gc);
		if (part instanceof SMenuSkinInfo) {
			SMenuSkinInfo menuPart = (SMenuSkinInfo) part;
			switch (part.part) {
				case 1:
					drawSeparator(gc, rect, menuPart.state);
					break;
				case 4:
					drawGripper(gc, rect, menuPart.state);
					break;					
				case 15:
					drawScroller(gc, rect, menuPart.direction);
					break;					
				case 21:
					drawDragLine(gc, rect);
					break;					
				default:
					break;
			}			
		}
	}

	/** {@inheritDoc} */
	public void drawText(GC gc, Rectangle rect, String text, int style, AbstractSkinInfo part) {
		//Text is drawn by StyledMenuItemSkin.
	}

	/** {@inheritDoc} */
	public void drawImage(GC gc, Rectangle rect, Image image, AbstractSkinInfo part) {
		checkGC(gc);
		// An image that fits is drawn at natural size at the top-left. An image larger in either
		// dimension is scaled to fill rect exactly, so a 32x32 image in a 16x16 rect becomes 16x16
		// and its aspect ratio is not kept.
		if (image.getBounds().width <= rect.width && image.getBounds().height <= rect.height) {
			gc.drawImage(image, rect.x, rect.y);
		}
		else {
			gc.drawImage(image, 0, 0, image.getBounds().width, image.getBounds().height, rect.x, rect.y, rect.width, rect.height);
		}
	}
	
	private void drawParentBackground(GC gc, Rectangle rect, AbstractSkinInfo part) {
		// A gradient for slot 0 wins, and only its last colour is used as a solid fill; without
		// one, the fill uses bgColor[0], or else the system list background.
		if (bgGradColor[0] == null) {
			if (bgColor[0] != null) {
				gc.setBackground(bgColor[0]);	
			}
			else {
				gc.setBackground(display.getSystemColor(SWT.COLOR_LIST_BACKGROUND));				
			}
		}
		else {
			gc.setBackground(bgGradColor[0][bgGradColor[0].length-1]);
		}
		gc.fillRectangle(rect.x, rect.y, rect.width, rect.height);
	}

	private void drawGlobalItemBackground(GC gc, Rectangle rect, AbstractSkinInfo part) {
		drawSimpleBackground(gc, rect, part);
	}

	private void drawImageBackground(GC gc, Rectangle rect, AbstractSkinInfo part) {
		checkGC(gc);
		// Nothing is painted unless borderColor[3][1] has been set.
		if (borderColor[3][1] != null) {
			gc.setBackground(borderColor[3][1]);				
			gc.fillRectangle(rect);
		}
	}
	
	private void drawSeparator(GC gc, Rectangle rect, int state) {
		int midX = rect.width / 2;
		int midY = rect.height / 2;
		Color acrossColor = display.getSystemColor(SWT.COLOR_WHITE);
		
		// Empty slots are filled in the shared table, not only for this call.
		if (borderColor[3][0] == null) {
			borderColor[3][0] = display.getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);
		}
		if (borderColor[1][0] == null) {
			borderColor[1][0] = display.getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);			
		}
		gc.setForeground(borderColor[1][0]);
		gc.setBackground(borderColor[3][0]);
		// With vertical false each gradient runs left to right, so the top row fades from
		// borderColor[1][0] to borderColor[3][0] at the centre and back again. The row below does
		// the same with white at the centre. For a rect 40 wide and 2 high, each half is 20 by 1.
		gc.fillGradientRectangle(rect.x, rect.y, midX, midY, false);
		gc.setForeground(borderColor[3][0]);
		gc.setBackground(borderColor[1][0]);
		gc.fillGradientRectangle(rect.x + midX, rect.y, midX, midY, false);
		
		gc.setForeground(borderColor[1][0]);
		gc.setBackground(acrossColor);			
		gc.fillGradientRectangle(rect.x, rect.y + 1, midX, midY, false);
		gc.setForeground(acrossColor);
		gc.setBackground(borderColor[1][0]);
		gc.fillGradientRectangle(rect.x + midX, rect.y + 1, midX, midY, false);
	}
	
	
	private void drawScroller(GC gc, Rectangle rect, int direction) {
		gc.setBackground(foregroundColor[0]);
		int[] points = null;
		// Direction 19 gives a triangle with its apex at top centre; any other direction puts the
		// apex at bottom centre.
		if (direction == 19) {
			points = new int[]{rect.x + rect.width / 2, rect.y, rect.x, rect.y + rect.height, rect.x + rect.width, rect.y + rect.height};
		}
		else {
			points = new int[]{rect.x, rect.y, rect.x + rect.width, rect.y, rect.x + rect.width / 2, rect.y + rect.height};
		}
		gc.fillPolygon(points);
	}
	

	private void drawGripper(GC gc, Rectangle rect, int state) {
		if (borderColor[2][0] == null) {
			borderColor[2][0] = display.getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);	
		}
		if (borderColor[2][1] == null) {
			borderColor[2][1] = display.getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);
		}
		Color acrossColor = display.getSystemColor(SWT.COLOR_WHITE);
    	Color darkBorderColor = display.getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);
	    // Normal dots have a white top-left pixel and selected dots a white lower-left pixel;
	    // disabled dots use the shadow colour throughout.
	    Color[] normalDot = new Color[] {acrossColor, borderColor[2][0], borderColor[2][0], borderColor[2][0]};
	    Color[] selectedDot = new Color[] {borderColor[2][1], borderColor[2][1], acrossColor, borderColor[2][1]};
	    Color[] disabledDot = new Color[] {darkBorderColor, darkBorderColor, darkBorderColor, darkBorderColor};
	    
		int dots = 0;
	    // Counts one dot per 4-pixel step below rect.height; a height of 20 gives steps 4, 8, 12
	    // and 16, so 4 dots.
	    for (int i=GRIPPER_DOT_HEIGHT + GRIPPER_DOT_GAP; i < rect.height; i+=GRIPPER_DOT_HEIGHT + GRIPPER_DOT_GAP) {
	        dots++;
	    }
		int midX = rect.x + rect.width / 2;
		int x = midX;
		int y = rect.y + 2;

		Color[] currentDot = normalDot;
		// Mask 1 takes precedence over mask 8, as in the item skin.
		if ((state & 1) == 1) {
			currentDot = disabledDot;
		}
		else if ((state & 8) == 8) {
			currentDot = selectedDot;
		}

		// A dot's four colours go to (x,y), (x+1,y), (x,y+1) and (x+1,y+1). After each dot y has
		// moved down 2, and the extra 2 leaves a 2-pixel gap before the next dot.
		for (int i=1; i < dots + 1; i++) {
			for (int j=1; j < currentDot.length + 1; j++) {
				gc.setForeground(currentDot[j-1]);
				gc.drawPoint(x, y);
			    if ((j % 2) == 0) {
			        x = midX;
			        y++;
			    }
			    else {
			        x++;
			    }
			}
		    x = midX;
		    y += GRIPPER_DOT_WIDTH;
		}
	}
	
	private void drawDragLine(GC gc, Rectangle rect) {
        int x = rect.x;
        int y = rect.y;
        // width holds the right end x, one past the rect: for x 10 and width 20 it is 31. That
        // gives 2-pixel end posts at x 10-11 and 30-31, joined by a 2-pixel bar from 12 to 29 on
        // rows y+1 and y+2.
        int width = rect.x + rect.width + 1;
        gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
        gc.drawLine(x, y, x, y + 3);
        gc.drawLine(x + 1, y, x + 1, y + 3);
        gc.drawLine(x + 2, y + 1, width - 2, y + 1);
        gc.drawLine(x + 2, y + 2, width - 2, y + 2);
        gc.drawLine(width - 1, y, width - 1, y + 3);
        gc.drawLine(width, y, width, y + 3);		
	}
}
