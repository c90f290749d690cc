/*
 * Builds a 4x3 picture and draws a red 2x2 region at (3,1). It checks that only the part inside
 * the picture lands, that untouched pixels stay black, and that growing the picture keeps what was
 * drawn.
 */
package com.ibm.collaboration.realtime.instantshare.pages;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * Watching a partner's screen: the regions the viewer receives are put into the shared picture.
 */
public class SharingCanvasTest {

	@Test
	public void receivedRegionsBuildThePicture() {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		try {
			SharingCanvas canvas = new SharingCanvas(shell);
			// The test runs on the display thread, so runOnDisplay applies each call at once.
			canvas.resizeContainer(4, 3);

			ImageData region = new ImageData(2, 2, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
			for (int x = 0; x < 2; x++) {
				for (int y = 0; y < 2; y++) {
					region.setPixel(x, y, 0xFF0000);
				}
			}
			// Only column 3 fits, because the width clips to 4 - 3 = 1, so (3,1) and (3,2) turn
			// red.
			canvas.drawImage(region, 3, 1, 2, 2, null);

			ImageData picture = canvas.getCurrentImage();
			assertEquals(4, picture.width);
			assertEquals(new RGB(255, 0, 0), picture.palette.getRGB(picture.getPixel(3, 2)));
			// (2,1) lies left of the region, so it keeps the zero pixel a new ImageData starts
			// with.
			assertEquals(new RGB(0, 0, 0), picture.palette.getRGB(picture.getPixel(2, 1)));

			// Growing to 5x3 copies the overlap, so the red pixel at (3,1) survives.
			canvas.resizeContainer(5, 3);
			picture = canvas.getCurrentImage();
			assertEquals(new RGB(255, 0, 0), picture.palette.getRGB(picture.getPixel(3, 1)));
		} finally {
			shell.dispose();
		}
	}
}
