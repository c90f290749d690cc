/*
 * Skin for a view form that reports part sizes and draws its pieces, choosing what to do by the
 * part number in the AbstractSkinInfo. Each draw method checks info.part and does nothing for
 * parts it does not list. Border and title-bar background drawing are handed to the inherited
 * advanced helpers. drawText and drawImage switch advanced graphics off while drawing and then
 * restore the caller's setting. loadImage is a static helper that builds an Image from a
 * class-relative resource, returning null if the resource is missing or cannot be decoded.
 */
package com.ibm.rcp.swt.swidgets.skins.styled;

import com.ibm.rcp.swt.swidgets.skins.AbstractSkinInfo;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

public class StyledViewFormSkin extends AbstractStyledSkin {
	
	/**
	 * 
	 * @param display
	 */
	public StyledViewFormSkin(Display display) {
		super(display);
	}
	
	@Override
	public Point getSize(AbstractSkinInfo info) {

		// Part 19 gets a fixed height of 26 with width -1, and part 20 gets -1 for both. Every
		// other part returns null, so callers must handle null.
		switch (info.part) {
		case 19:
			return new Point(-1,26);
		case 20:
			return new Point(-1, -1);
		}		
		
		return null;
	}
	
	@Override
	public Rectangle getRect(AbstractSkinInfo info) {
		return null;
	}
	
	public void drawBorder(GC gc, Rectangle bounds, AbstractSkinInfo info) {
		super.drawAdvancedBorder(gc, bounds, info);
	}
	
	public void drawBackground(GC gc, Rectangle bounds, AbstractSkinInfo info) {
		checkGC(gc);
		// Only part 25 paints anything; for other parts the GC is only checked.
		switch(info.part) {
		case 25:
			drawTitleBarBackground(gc, bounds, info);
			break;
		}
	}

	@Override
	public void drawDecoration(GC gc, Rectangle bounds, AbstractSkinInfo info) {
		checkGC(gc);
		switch (info.part) {
			case 2:
				gc.drawFocus(bounds.x, bounds.y, bounds.width, bounds.height);
				break;
		}

	}

	public void drawText(GC gc, Rectangle bounds, String text, int flags, AbstractSkinInfo info) {
		// The caller's advanced flag is saved here and put back at the end, so this method leaves
		// the GC as it found it.
		boolean isAdv = gc.getAdvanced();
		gc.setAdvanced(false);
		// The state index picks the matching entries of the fonts and foregroundColor arrays.
		int index = getStateIndex(info);
		switch(info.part) {
			case 6:
				gc.setFont(fonts[index]);
				gc.setForeground(foregroundColor[index]);
				gc.drawText(text, bounds.x, bounds.y, flags);
				break;
		}
		gc.setAdvanced(isAdv);

	}

	public void drawImage(GC gc, Rectangle bounds, Image image, AbstractSkinInfo info) {
		boolean isAdv = gc.getAdvanced();
		gc.setAdvanced(false);
		switch (info.part) {
			case 8:
				drawCenteredImage(gc, bounds, image);
				break;
		}
		gc.setAdvanced(isAdv);
	}
	
	@Override
	public void dispose() {
		super.dispose();
	}
	
	/**
	 * @param gc
	 * @param bounds
	 * @param info
	 */
	private void drawTitleBarBackground(GC gc, Rectangle bounds, AbstractSkinInfo info) {
		drawAdvancedBackground(gc, bounds, info);
	}

	/**
	 * 
	 * @param gc
	 * @param bounds
	 * @param image
	 */
	private void drawCenteredImage(GC gc, Rectangle bounds, Image image) {
		if (image != null) {
			// Integer division truncates toward zero: bounds x=10, width=20 and a 16-wide image
			// give x = 10 + 2 + 1 = 13.
			Rectangle r = image.getBounds();
			//centered in the bounds, then moved one pixel to the right
			Rectangle imageBounds = new Rectangle(bounds.x + ((bounds.width - r.width) / 2) + 1, bounds.y + ((bounds.height - r.height) / 2), r.width, r.height);
			gc.drawImage(image, imageBounds.x, imageBounds.y);
		}
	}
	
	static Image loadImage(Display display, Class clazz, String string) {
	// getResourceAsStream resolves the name against clazz's package unless it starts with a slash.
	InputStream is = clazz.getResourceAsStream(string);
	if (is == null) return null;
	Image image = null;
	try {
	  // An SWTException from unreadable image data is swallowed, so the method returns null.
	  image = new Image(display, is);
	} catch (SWTException ex) {
	} finally {
	  // The stream is closed on both success and failure, and any IOException from close is
	  // ignored.
	  try {
	    is.close();
	  } catch (IOException ex) {
	  }
	}
	return image;
}

}
