/*
 * Draws a styled tab's border onto a white 80×30 image and checks that a pixel in the middle of
 * the tab stays light. A default STabFolderSkinInfo is passed, so the border drawn is the shadow.
 */
package com.ibm.rcp.swt.swidgets.skins.styled;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.rcp.swt.swidgets.skins.STabFolderSkinInfo;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

class StyledTabItemSkinTest {

	@Test
	void aTabsBorderShadowLeavesTheTabReadable() {
		Display display = Display.getDefault();
		Image image = new Image(display, 80, 30);
		StyledTabItemSkin skin = new StyledTabItemSkin(display);
		GC gc = new GC(image);
		try {
			gc.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
			gc.fillRectangle(0, 0, 80, 30);
			// the border of a tab whose style gives no border width is its shadow
			skin.drawBorder(gc, new Rectangle(10, 5, 60, 20), new STabFolderSkinInfo());
		} finally {
			gc.dispose();
		}
		// Pixel (40, 15) lies in the middle of the 60×20 tab at (10, 5). Every channel above 200
		// means the shadow did not darken the inside of the tab.
		RGB inside = image.getImageData().palette.getRGB(image.getImageData().getPixel(40, 15));
		image.dispose();
		skin.dispose();
		assertTrue(inside.red > 200 && inside.green > 200 && inside.blue > 200, "inside the tab: " + inside);
	}
}
