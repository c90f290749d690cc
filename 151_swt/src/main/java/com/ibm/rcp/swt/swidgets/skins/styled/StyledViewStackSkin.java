/*
 * Skin for a view stack that fills the background with the state's background color and draws a
 * simple border. For parts 1 and 4 it paints a filled triangular arrow in the foreground color,
 * and for part 5 it draws a top and a bottom line. Text and image drawing do nothing, and size and
 * rect queries return null.
 */
package com.ibm.rcp.swt.swidgets.skins.styled;

import com.ibm.rcp.swt.swidgets.skins.AbstractSkinInfo;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

public class StyledViewStackSkin extends AbstractStyledSkin
{

	private final static int	GRIPPER_WIDTH	= 7;
	private final static int	ARROW_HEIGHT	= 8;
	private final static int	ARROW_WIDTH		= 4;

	public StyledViewStackSkin(Display display)
	{
		super(display);
	}

	@Override
	public Point getSize(AbstractSkinInfo keys)
	{
		return null;
	}

	@Override
	public Rectangle getRect(AbstractSkinInfo keys)
	{
		return null;
	}

	public void drawBorder(GC gc, Rectangle bounds, AbstractSkinInfo keys)
	{
		drawSimpleBorder(gc, bounds, keys);
	}

	public void drawBackground(GC gc, Rectangle bounds, AbstractSkinInfo keys)
	{
		checkGC(gc);
		int index = getStateIndex(keys);
		gc.setBackground(bgColor[index]);
		gc.fillRectangle(bounds);
	}

	@Override
	public void drawDecoration(GC gc, Rectangle bounds, AbstractSkinInfo keys)
	{
		checkGC(gc);

		int index = getStateIndex(keys);

		if ((keys.part == 1)
			|| (keys.part == 4))
		{
			this.drawArrow(gc, bounds, keys);
		}

		if (keys.part == 5)
		{
			// The first row of borderColor is used. The lines sit at y=0 and y=height-1, spanning
			// x=0 to width, without using bounds.x or bounds.y.
			gc.setForeground(borderColor[0][index]);
			gc.drawLine(0, 0, bounds.width, 0);
			gc.drawLine(0, bounds.height - 1, bounds.width, bounds.height - 1);
		}
	}

	public void drawText(GC gc, Rectangle bounds, String title, int flags, AbstractSkinInfo keys)
	{
	}

	public void drawImage(GC gc, Rectangle bounds, Image image, AbstractSkinInfo keys)
	{
	}

	/**
	 * Draws an arrow for a button.
	 */
	@Override
	protected void drawArrow(GC gc, Rectangle bounds, AbstractSkinInfo keys)
	{
		Rectangle imgRect = new Rectangle(0, 0, 0, 0);

		int index = getStateIndex(keys);

		// Only a part-4 arrow with direction 4 is placed at the right, inside the gripper width;
		// width 100 gives x = 94.
		if ((keys.direction == 4 && (keys.part == 4)))
		{
			imgRect.x = bounds.width - GRIPPER_WIDTH + 1;
		}
		else
		{
			imgRect.x = bounds.x;
		}

		// The arrow is centred vertically: for a height of 20, y = bounds.y + 6.
		imgRect.y = bounds.y + (bounds.height - ARROW_HEIGHT) / 2;
		imgRect.width = ARROW_WIDTH;
		imgRect.height = ARROW_HEIGHT;

		int[] poly = null;

		//Right-pointing arrow
		if (keys.part == 1)
		{
			// The vertical edge is at x+1, from y to y+8, and the tip is at (x+5, y+4).
			poly =
				new int[] { imgRect.x + 1, imgRect.y, imgRect.x + 1, imgRect.y + imgRect.height,
							imgRect.x + 1 + imgRect.width, imgRect.y + imgRect.height / 2 };
		}
		//Left-pointing arrow
		else if (keys.part == 4)
		{
			// Mirrored: the vertical edge is at x+5 and the tip is at (x+1, y+4).
			poly =
				new int[] { imgRect.x + imgRect.width + 1, imgRect.y, imgRect.x + imgRect.width + 1, imgRect.y + imgRect.height,
							imgRect.x + 1, imgRect.y + imgRect.height / 2 };

		}

		gc.setBackground(foregroundColor[index]);
		gc.fillPolygon(poly);
	}

}
