/*
 * Styled skin for a button that leaves borders and backgrounds to the shared simple painters of
 * AbstractStyledSkin and draws text and images itself, using the font and colour slots the base
 * skin fills. Text and images move one pixel right and down while state mask 2 is set.
 */
package com.ibm.rcp.swt.swidgets.skins.styled;

import com.ibm.rcp.swt.swidgets.skins.AbstractSkinInfo;
import com.ibm.rcp.swt.swidgets.skins.SButtonSkinInfo;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

/**
 * Styled skin for SButton.
 * 
 * @see com.ibm.rcp.swt.swidgets.SButton
 * 
 */
public class StyledButtonSkin extends AbstractStyledSkin {

	public StyledButtonSkin(Display display) {
		super(display);
	}

	/** {@inheritDoc} */
	public Rectangle getRect(AbstractSkinInfo part) {
		Rectangle r = new Rectangle(0, 0, 0, 0);
        // Parts that are not SButtonSkinInfo get the empty rectangle made above; part 100 gets a
        // fixed 3-pixel rectangle, and any other part gets the superclass value.
        if (part instanceof SButtonSkinInfo) {
            part = (SButtonSkinInfo) part;
            switch(part.part) {
            case 8:
                //default everything to super class
                r = super.getRect(part);
                break;            
            case 100:
                r = new Rectangle(3,3,3,3);
                break;                
            default:
                r = super.getRect(part);
                break;
            }
        }
		return r;
	}

	/** {@inheritDoc} */
	public void drawBorder(GC gc, Rectangle rect, AbstractSkinInfo part) {
	    drawSimpleBorder(gc, rect, part);
	}

	/** {@inheritDoc} */
	public void drawBackground(GC gc, Rectangle rect, AbstractSkinInfo part) {
	    drawSimpleBackground(gc, rect, part);
	}
	
	/** {@inheritDoc} */
	public void drawText(GC gc, Rectangle rect, String text, int style, AbstractSkinInfo part) {
		// Advanced graphics are switched off only for this draw, and the GC's earlier mode is
		// restored afterwards.
		boolean advanced = gc.getAdvanced();
		gc.setAdvanced(false);

		int index = getStateIndex(part);
		int shift = 0;
		// With mask 2 set, text for a rect at (5,5) is drawn at (6,6).
		if ((part.state & 2) ==  2) {
			shift = 1;
		}

		gc.setFont(fonts[index]);
		gc.setForeground(foregroundColor[index]);
		gc.drawText(text, rect.x + shift , rect.y + shift, style);
		gc.setAdvanced(advanced);
	}

	/** {@inheritDoc} */
	public void drawImage(GC gc, Rectangle rect, Image image, AbstractSkinInfo part) {
		boolean advanced = gc.getAdvanced();
		gc.setAdvanced(false);

		int shift = 0;
		if ((part.state & 2) ==  2) {
			shift = 1;
		}

		gc.drawImage(image, rect.x + shift, rect.y + shift);
		gc.setAdvanced(advanced);
	}
}
