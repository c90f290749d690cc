package com.ibm.rtc.meetings.library.ui.table;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * The ActionButton class will paint a button on the screen for the given ActionLink.
 */
public class ActionButton
{
	/**
	 * Vertical padding added above and below the text by computeSize.
	 */
	private final static int TOP_BOTTOM_MARGIN = 3;
	private final static int LEFT_RIGHT_MARGIN = 6;
	
	/**
	 * paints a button with the given information.
	 */
	public void paint(ActionLink actionLink, GC gc, Color background, Color borderColor, Color textColor, Font font)
	{
		Rectangle bounds = actionLink.bounds;
		gc.setBackground(background);
		gc.setForeground(borderColor);
		// The outline is drawn first and the fill is inset by one pixel so it does not paint over
		// the border's top and left edges; both use the same 8-pixel corner arc.
		gc.drawRoundRectangle(bounds.x, bounds.y, bounds.width, bounds.height, 8, 8);
		gc.fillRoundRectangle(bounds.x+1, bounds.y+1, bounds.width-1, bounds.height-1, 8, 8);
		
		gc.setFont(font);
		Point textBounds = gc.stringExtent(actionLink.getText());
		
		int textWidth = textBounds.x;
		int textHeight = textBounds.y;
		
		// Centres the text in the bounds: a width of 80 and a text width of 50 give an offset of
		// 15, and bounds.x is then added to make it absolute.
		int xOffset = (bounds.width - textWidth) / 2;
		int yOffset = (bounds.height - textHeight) / 2;

		xOffset = xOffset + bounds.x;
		yOffset = yOffset + bounds.y;
		
		gc.setForeground(textColor);
		gc.drawString(actionLink.getText(), xOffset, yOffset);
	}
	
	/**
	 * returns a rectangle bounded around an ActionButton with the given text.
	 * Uses padding of ActionButton.LEFT_RIGHT_MARGIN around the text horizontally and
	 * ActionButton.TOP_BOTTOM_MARGIN vertically for the height.
	 */
	public Point computeSize(GC gc, Font font, String text)
	{
		Point bounds = gc.stringExtent(text);
		// Margins are added on both sides, so a 40x15 text extent becomes 52x21.
		bounds.y += ActionButton.TOP_BOTTOM_MARGIN * 2;
		bounds.x += ActionButton.LEFT_RIGHT_MARGIN * 2;
		return bounds;
	}
}
