/*
 * Styles tab items. initDefaultStyles replaces the colour, gradient and padding tables, using
 * system colours and a separate palette when high contrast is on. drawBorder picks between an
 * advanced border and a translucent shadow, based on the border width for the current state.
 * drawText and getFont map the state bits to the same index, so the font used to measure text
 * matches the font used to draw it. The ImageData for the shadow is cached in a field and reused
 * while the rectangle size stays the same.
 */
package com.ibm.rcp.swt.swidgets.skins.styled;

import com.ibm.rcp.swt.swidgets.skins.AbstractSkinInfo;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

public class StyledTabItemSkin extends AbstractStyledSkin {


	/**
	 * Reused across drawShadow calls. It is only rebuilt when rect.width or rect.height changes.
	 */
	private ImageData offscreenImageData3;


	public StyledTabItemSkin(Display display) {
		super(display);
	}

	protected void initDefaultStyles() {
		super.initDefaultStyles();

		if (display.getHighContrast()) {
			Color gradStartColor = display
					.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
			Color gradEndColor = display
					.getSystemColor(SWT.COLOR_WIDGET_FOREGROUND);
			Color borderColor = display
					.getSystemColor(SWT.COLOR_TITLE_BACKGROUND);
			Color borderTopColor = display
					.getSystemColor(SWT.COLOR_TITLE_FOREGROUND);

			// Five rows, one per state index. Under high contrast the rows alternate between the
			// widget background and the title background, so some states stand out without a
			// gradient.
			bgGradColor = new Color[][] { 
					{ gradStartColor },
					{ borderColor }, { gradStartColor }, { borderColor },
					{ gradStartColor } };

			foregroundColor = new Color[] {
					gradEndColor,
					borderTopColor,
					gradEndColor,
					borderTopColor,
					gradEndColor };
		} else {
			Color endGradColor = display
					.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
			Color midGradColor = display
					.getSystemColor(SWT.COLOR_WIDGET_FOREGROUND);

			// Rows 1 and 3 are two-stop gradients from the widget foreground to the widget
			// background. The other rows are solid.
			bgGradColor = new Color[][] { { endGradColor },
					{ midGradColor, endGradColor }, { endGradColor },
					{ midGradColor, endGradColor }, { endGradColor } };
		}
		bgGradPercent = new int[][] { { 100 },
				{ 100 }, { 100 }, { 100 },
				{ 100 } };

		// Four rows of five values. The second row pads by 7 and the others by 4.
		padding = new int[][] { 
				{ 4, 4, 4, 4, 4 },
				{ 7, 7, 7, 7, 7 }, { 4, 4, 4, 4, 4 }, { 4, 4, 4, 4, 4 } };
	}
	
	public void dispose(){
		super.dispose();
	}

	

	public Rectangle getRect(AbstractSkinInfo info) {
	    // Only part 8 asks the superclass. Other parts get an empty rectangle at the origin, never
	    // null.
	    Rectangle r = new Rectangle(0, 0, 0, 0);

        int part = info.part;
        switch (part) {
        case 8:
            r = super.getRect(info);
            break;
        }

        return r;
	}

	public void drawBackground(GC gc, Rectangle rect, AbstractSkinInfo info) {
		drawAdvancedBackground(gc, rect, info);
	}

	public void drawBorder(GC gc, Rectangle rect, AbstractSkinInfo info) {
		final int index = getStateIndex(info);
		int pixel = borderWidth[0][index];
		// A positive border width grows the border rectangle downward by that many pixels. For
		// example, a rect 20 high with a 1 pixel border is bordered as 21 high. A zero width draws
		// the shadow instead.
		if (pixel > 0) {
			drawAdvancedBorder(gc, new Rectangle(rect.x, rect.y, rect.width,
					rect.height + pixel), info);
		} else {
			drawShadow(gc, rect, info);
		}
	}

	public void drawImage(GC gc, Rectangle rect, Image image,
			AbstractSkinInfo info) {
		boolean advanced = gc.getAdvanced();
		gc.setAdvanced(false);
		Rectangle bounds = image.getBounds();
		gc.drawImage(image, bounds.x, bounds.y, bounds.width, bounds.height,
				rect.x, rect.y, rect.width, rect.height);
		gc.setAdvanced(advanced);
	}

	public void drawText(GC gc, Rectangle rect, String text, int flags,
			AbstractSkinInfo info) {
		boolean advanced = gc.getAdvanced();
		gc.setAdvanced(false);
		
		int colorIndex = 0;
		// Bit 4 is checked first, so it wins over bit 8. Both bits give index 3; bit 8 alone gives
		// 1; neither gives 0.
		if ((info.state & 4) == 4) {
			colorIndex = 3;
		} else if ((info.state & 8) == 8) {
			colorIndex = 1;
		}
		gc.setFont(fonts[colorIndex]);
		gc.setForeground(foregroundColor[colorIndex]);
		gc.drawText(text, rect.x, rect.y, flags);
		gc.setAdvanced(advanced);
	}

	public Font getFont(AbstractSkinInfo info) {
		int index = 0;
		// Uses the same mapping as drawText, so text measured with this font matches the text that
		// is drawn.
		if ((info.state & 4) == 4) {
			index = 3;
		} else if ((info.state & 8) == 8) {
			index = 1;
		}
		return fonts[index];
	}

	private void drawShadow(GC gc, Rectangle rect, AbstractSkinInfo info) {
		final int index = getStateIndex(info);
		if (!display.getHighContrast()) {
			Image offscreenImage = null;
			// create an offscreen image to draw
			Image shadowImage = null;
			// The shadow is 4 pixels wider and 1 pixel taller than rect. It is later drawn at
			// (x-2, y-1), so it sticks out 2 pixels on each side and 1 pixel above.
			final Rectangle offscreenBounds = new Rectangle(0, 0, rect.width + 4,
					rect.height + 1);

			PaletteData palette = new PaletteData(0xFF00, 0xFF0000, 0xFF000000);
			if (offscreenImageData3 == null
					|| offscreenImageData3.width != rect.width
					|| offscreenImageData3.height != rect.height) {
				offscreenImageData3 = new ImageData(rect.width,
						rect.height, 32, palette);
				offscreenImageData3.type = 0;
			}
			offscreenImage = new Image(null,
					offscreenImageData3);

			GC offscreenGC = new GC(offscreenImage);

			if (offscreenGC == null) {
				offscreenGC = gc;
			}
			try {

				offscreenGC.setBackground(Display.getDefault()
						.getSystemColor(SWT.COLOR_BLACK));
				offscreenGC.fillRectangle(0, 0, offscreenBounds.width,
						offscreenBounds.height);

				// These keep the shadow clear of the rounded corners. For example, an arc width of
				// 10 gives 7, so on a 54 pixel row only columns 7 to 46 of the top row get alpha.
				int borderTopLeftEnd = Math.max(0,
						arcWidth[0][index] / 2 + 2);
				int borderLeftTopEnd = Math.max(0,
						arcHeight[0][index] / 2 + 1);
				byte[] alphas = new byte[offscreenBounds.width
						* offscreenBounds.height];
				java.util.Arrays.fill(alphas, (byte) 0x00);

				// Without a row offset, this fill touches only the first row. That row becomes the
				// top edge of the shadow.
				java.util.Arrays.fill(alphas, borderTopLeftEnd,
						offscreenBounds.width - borderTopLeftEnd, (byte) 0x12);
				//
				// Draw left and right sides
				for (int i = borderLeftTopEnd; i < offscreenBounds.height; i++) {
					// Column 1 gets alpha 0x0C and the second-to-last column gets 0x12. Both start
					// below the corner arc and run to the bottom.
					alphas[i * offscreenBounds.width + 1] = 0x0C;
					alphas[i * offscreenBounds.width + offscreenBounds.width - 2] = 0x12;
				}

				PaletteData paletteData = new PaletteData(0xFF00, 0xFF0000,
						0xFF000000);
				ImageData shadowData = new ImageData(offscreenBounds.width,
						offscreenBounds.height, 32, paletteData);
				// All pixel data is zeroed, so the shadow is black and its look comes only from
				// the alpha values.
				java.util.Arrays.fill(shadowData.data, (byte) 0x00);

				shadowData.setAlphas(0, 0, alphas.length, alphas, 0);

				shadowImage = new Image(Display.getDefault(), shadowData);

				gc.drawImage(shadowImage, rect.x - 2, rect.y - 1);

			} finally {
				// The images and the GC are released here even if drawing throws, so native
				// resources are not left behind.
				if (offscreenImage != null
						&& offscreenImage.isDisposed() == false) {
					offscreenImage.dispose();
				}
				if (shadowImage != null && shadowImage.isDisposed() == false) {
					shadowImage.dispose();
				}
				if (offscreenGC != null && offscreenGC.isDisposed() == false) {
					offscreenGC.dispose();
				}
			}
		} else {
			// Under high contrast, a plain rectangle in the state's foreground colour replaces the
			// shadow.
			gc.setForeground(foregroundColor[index]);
			gc.drawRectangle(rect);
		}
	}


}
