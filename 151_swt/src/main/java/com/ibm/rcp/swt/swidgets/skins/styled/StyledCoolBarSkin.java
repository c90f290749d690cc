/*
 * Styled skin for a cool bar that answers fixed sizes and rectangles by part code. It paints only
 * backgrounds, borders and two decorations: a chevron of points for part 14 and a rounded gripper
 * for part 41. Text and image requests draw nothing, and parts not listed in getRect or getSize
 * get null, so callers must handle null.
 */
package com.ibm.rcp.swt.swidgets.skins.styled;

import com.ibm.rcp.swt.swidgets.skins.AbstractSkinInfo;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

/**
 * This class is a custom skin for SCoolBars if the styled skin option is used.
 * @see com.ibm.rcp.swt.swidgets.SCoolBar
 * @see com.ibm.rcp.swt.swidgets.internal.SCoolBarSkin
 */
public class StyledCoolBarSkin extends AbstractStyledSkin {
	public StyledCoolBarSkin(Display display) {
		super(display);
	}
	
	/** {@inheritDoc} */
	public Rectangle getInsets(AbstractSkinInfo part) {
		// No insets are given for any part; callers receive null.
		return null;
	}

	/** {@inheritDoc} */
	public Rectangle getRect(AbstractSkinInfo part) {
		// Only parts 5, 21, 40 and 11 have fixed rectangles; every other part falls through to
		// null.
		switch (part.part) {
	    	case 5 :
	    		return new Rectangle(0, 0, 1, 0);
	    	case 21 :
	    		return new Rectangle(0, 0, 2, 0);
	    	case 40 :
				return new Rectangle(3,8,4,3);
	    	case 11 :
	    		return new Rectangle(0, 0, 0, 0);
			default:
		}
		return null;
	}

	/** {@inheritDoc} */
    public void drawBackground(GC gc, Rectangle rect, AbstractSkinInfo part) {
        drawSimpleBackground(gc, rect, part);
    }

	/** {@inheritDoc} */
	public void drawBorder(GC gc, Rectangle rect, AbstractSkinInfo part) {
	    drawSimpleBorder(gc, rect, part);
	}
	
	/** {@inheritDoc} */
	public void drawText(GC gc, Rectangle rect, String text, int style, AbstractSkinInfo part) {
	}

	/** {@inheritDoc} */
	public void drawImage(GC gc, Rectangle rect, Image image, AbstractSkinInfo part) {
	}
	
	/**
	 * Draws two stacked V shapes of five dark grey points each around the centre of rect, the
	 * second three rows below the first; state is not read.
	 */
	private void drawChevron(GC gc, Rectangle rect, int state) {
        int shift = 0;
        gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));
        gc.drawPoint(rect.x + rect.width/2-2+shift, rect.y + rect.height/2-1+shift);
        gc.drawPoint(rect.x + rect.width/2+2+shift, rect.y + rect.height/2-1+shift);
        gc.drawPoint(rect.x + rect.width/2-1+shift, rect.y + rect.height/2+shift);
        gc.drawPoint(rect.x + rect.width/2+1+shift, rect.y + rect.height/2+shift);
        gc.drawPoint(rect.x + rect.width/2+shift, rect.y + rect.height/2+1+shift);
        gc.drawPoint(rect.x + rect.width/2-2+shift, rect.y + rect.height/2+3+shift);
        gc.drawPoint(rect.x + rect.width/2+2+shift, rect.y + rect.height/2+3+shift);
        gc.drawPoint(rect.x + rect.width/2-1+shift, rect.y + rect.height/2+4+shift);
        gc.drawPoint(rect.x + rect.width/2+1+shift, rect.y + rect.height/2+4+shift);
        gc.drawPoint(rect.x + rect.width/2+shift, rect.y + rect.height/2+5+shift);
	}
	
    private void drawGripper(GC gc, Rectangle rect, int state) {
        // The outline spans 65% of rect's height and is centred vertically: for a height of 20 it
        // is 13 tall and starts 4 pixels below rect.y (10 - 6). It starts 2 pixels in and is
        // rect.width - 7 wide.
        int height = (int)(rect.height * .65f);
        int y = rect.y + (rect.height/2 - height/2);
        gc.setForeground(display.getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));
        gc.drawRoundRectangle(rect.x + 2, y, rect.width - 7, height, 2, 2);
    }
	
    /** {@inheritDoc} */
    public void drawDecoration(GC gc, Rectangle rect, AbstractSkinInfo part) {
        checkGC(gc);
        
        // Parts other than 14 and 41 draw nothing.
        switch (part.part) {
            case 14 :
                drawChevron(gc, rect, part.state);
                break;
            case 41 :
                drawGripper(gc, rect, part.state);
                break;    
            default:
        }
    }	
		
	/** {@inheritDoc} */
	public Point getSize(AbstractSkinInfo part) {
		// Part 20 answers (-1, -1) and part 41 a height of -1; other unlisted parts get null.
		switch (part.part) {
		    case 14 :
		        return new Point(15, 18);
		    case 19 :
		    	return new Point(26, 26);
		    case 20 :
		    	return new Point(-1, -1);
		    case 41 :
		    	return new Point(10, -1);
			default:
		}
		return null;
	}
	
}
