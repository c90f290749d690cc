package com.ibm.rcp.swt.custom;

import java.text.BreakIterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Item;

/**
 * An item of a <code>WCTabFolder</code>. If showClose is true, a close image is drawn; while the mouse is over it the
 * close box is drawn through a half-transparent off-screen image.
 * 
 */
public class WCTabItem extends Item
{
	WCTabFolder parent;
	int x, y, width, height = 0;
	Control control;
	String toolTipText;
	/**
	 * A value of 2 is treated as hovered by the drawing code. It suppresses the top border and
	 * selects the hover close colors.
	 */
	int tabState = 1;
	Rectangle closeRect = new Rectangle(0, 0, 0, 0);
	/**
	 * Values 0 and 1 draw the close 'X' directly on the tab; 2 to 4 first paint a close box into
	 * an off-screen image; 3 also shifts the 'X' one pixel right and down. Any other value leaves
	 * drawClose without drawing the 'X'.
	 */
	int closeImageState = 0;
	boolean showClose = false;
	static final int LEFT_MARGIN = 7;
	static final int RIGHT_MARGIN = 7;
	static final int TOP_MARGIN = 4;
	static final int BOTTOM_MARGIN = 3;
	static final int INTERNAL_SPACING = 2;
	static final int FLAGS = 1;
	
	static final String ellipsis = "..."; //$NON-NLS-1$

	private static final int BUTTON_WIDTH = 16;
	// Minimum number of characters to be displayed in a tab title
	// currently 3(XXX)
	private static final int MIN_DISPLAY_CHARS = 3;
	// Maximum number of characters to be displayed in a tab title
	private static final int MAX_DISPLAY_CHARS = 35;
	private boolean bTitleTruncated = false;
	/**
	 * Key color of the off-screen close image. Areas left in it become transparent when the image
	 * is composited over the tab.
	 */
	private static Color transparentColor = new Color(Display.getDefault(), 0xFF, 0x00, 0xFF);

	/**
	 * Constructs a new instance of this class given its parent (which must be a <code>WCTabFolder</code>) and a style
	 * value describing its behavior and appearance. The item is added to the end of the items maintained by its parent.
	 * <p>
	 * The style value is either one of the style constants defined in class <code>SWT</code> which is applicable to
	 * instances of this class, or must be built by <em>bitwise OR</em>'ing together (that is, using the
	 * <code>int</code> "|" operator) two or more of those <code>SWT</code> style constants. The class description lists
	 * the style constants that are applicable to the class. Style bits are also inherited from superclasses.
	 * </p>
	 * 
	 * @param parent
	 *        a composite control which will be the parent of the new instance (cannot be null)
	 * @param style
	 *        the style of control to construct
	 * 
	 * @exception IllegalArgumentException
	 *            <ul>
	 *            <li>ERROR_NULL_ARGUMENT - if the parent is null</li>
	 *            </ul>
	 * @exception SWTException
	 *            <ul>
	 *            <li>ERROR_THREAD_INVALID_ACCESS - if not called from the thread that created the parent</li>
	 *            </ul>
	 * 
	 * @see SWT#CLOSE
	 */
	public WCTabItem(WCTabFolder parent, int style)
	{
		// Using the current item count as the index appends the item after all existing ones.
		this(parent, style, parent.getItemCount());
	}

	/**
	 * Constructs a new instance of this class given its parent (which must be a <code>WCTabFolder</code>), a style
	 * value describing its behavior and appearance, and the index at which to place it in the items maintained by its
	 * parent.
	 * <p>
	 * The style value is either one of the style constants defined in class <code>SWT</code> which is applicable to
	 * instances of this class, or must be built by <em>bitwise OR</em>'ing together (that is, using the
	 * <code>int</code> "|" operator) two or more of those <code>SWT</code> style constants. The class description lists
	 * the style constants that are applicable to the class. Style bits are also inherited from superclasses.
	 * </p>
	 * 
	 * @param parent
	 *        a composite control which will be the parent of the new instance (cannot be null)
	 * @param style
	 *        the style of control to construct
	 * @param index
	 *        the zero-relative index to store the receiver in its parent
	 * 
	 * @exception IllegalArgumentException
	 *            <ul>
	 *            <li>ERROR_INVALID_RANGE - if the index is not between 0 and the number of elements in the parent
	 * (inclusive)</li>
	 *            <li>ERROR_NULL_ARGUMENT - if the parent is null</li>
	 *            </ul>
	 * @exception SWTException
	 *            <ul>
	 *            <li>ERROR_THREAD_INVALID_ACCESS - if not called from the thread that created the parent</li>
	 *            </ul>
	 * 
	 * @see SWT#CLOSE
	 */
        public WCTabItem(WCTabFolder parent, int style, int index)
        {
                super(parent, checkStyle(style));
                showClose = (style & SWT.CLOSE) != 0;
                parent.createItem(this, index);
        }

        static int checkStyle(int style)
        {
                return 0;
        }

	/**
	 * If the length of text is greater than has been already set it goes through the Text and picking the last visible
	 * character it returns a shorten text
	 */
	private String shortenText(GC gc, String text, int width)
	{
		int w = gc.textExtent(text, FLAGS).x;
		if (w <= width)
		{
			return text;
		}
		// The flag is reset by each draw before it calls this method, so it reports the state of
		// the last painted title.
		bTitleTruncated = true;
		int l = gc.textExtent(ellipsis, FLAGS).x;
		int i = 0;
		int max = 0;
		String subString = ""; //$NON-NLS-1$

		BreakIterator boundary = BreakIterator.getCharacterInstance();
		boundary.setText(text);
		i = boundary.next();
		// The character instance steps over whole user-perceived characters, so a surrogate pair
		// or combining sequence is never cut before the ellipsis. The loop keeps the longest
		// prefix whose width plus the ellipsis still fits. For example, with 8 px characters, a 12
		// px ellipsis and width 50, four characters fit (32 + 12) and five do not (40 + 12).
		while (i != BreakIterator.DONE && i > 0)
		{
			w = gc.textExtent(text.substring(0, i)).x;
			if (w + l <= width)
			{
				max = i;
				i = boundary.next();
			}
			else
			{
				break;
			}
		}
		// If not even one character fits, only the ellipsis is returned, and it may still be wider
		// than width.
		if (max > 0)
		{
			subString = text.substring(0, max);
		}
		
		final String shortenText = new StringBuilder(subString).append(ellipsis).toString();
		
		return shortenText;		
	}
	
	/**
         * {@inheritDoc}
         */
	@Override
	public void dispose()
	{
		if (isDisposed())
		{
			return;
		}
		// The parent drops the item while it is still alive. References are cleared only after
		// super.dispose, and a second call returns early.
		parent.destroyItem(this);
		super.dispose();
		parent = null;
		control = null;
		toolTipText = null;
	}

       /**
        * Draws the Close button of the Item
        * 
        * @param gc
        */
	void drawClose(GC gc)
	{
		// Nothing is drawn until the folder has given closeRect a non-empty size.
		if (closeRect.width == 0 || closeRect.height == 0)
		{
			return;
		}
		int index = parent.indexOf(this);
		boolean selected = index == parent.selectedIndex;

		Rectangle ca = getBounds();
		Image closeImage = null;
		GC closeGc = gc;
        int closeBoxOffset = 0;
		int margin = marginRight(selected);
		
                // The offset is 3 plus half the right margin: 4 when the margin is 3, and 5 when
                // it is 4. It places the 10 by 10 pixel 'X' inside closeRect.
                int offset = Math.max(1, BOTTOM_MARGIN) + margin / 2;
		
		int xCloseTop = closeRect.x + offset;
		int yCloseTop = closeRect.y + offset;
		
        // in state 3 the 'X' is shifted by one pixel
        if (closeImageState == 3){
        	xCloseTop++;
        	yCloseTop++;
        }
		
		try
		{

                        switch (closeImageState)
                        {
                                // states 2 to 4: the close box is drawn into an off-screen image
                                case 2:
                                case 3:
                                case 4:
                                        PaletteData palette = new PaletteData(0xFF00, 0xFF0000, 0xFF000000);
                                        ImageData imgData = new ImageData(ca.width, ca.height, 32, palette);

                                        // The transparent pixel packs blue, green and red into the
                                        // top three bytes, matching the palette masks above. For
                                        // the magenta key color this gives 0xFF00FF00, so every
                                        // pixel still in that color is skipped when the image is
                                        // drawn onto the tab.
                                        imgData.transparentPixel = ((((((transparentColor.getBlue() << 8) | transparentColor
                                                .getGreen()) << 8) | transparentColor.getRed()) << 8));

                                        imgData.type = 0;
                                        closeImage = new Image(null, imgData);
                                        closeGc = new GC(closeImage, getStyle());

                                        // The off-screen image covers the whole tab, so
                                        // subtracting ca.x turns parent x coordinates into image x
                                        // coordinates. In states 0 and 1 this stays 0 and drawing
                                        // goes straight to gc.
                                        closeBoxOffset = ca.x;
                                        closeGc.setBackground(transparentColor);
                                        closeGc.fillRectangle(0, 0, ca.width, ca.height);

                                        // Set foreground color to use for all drawing operations
                                        closeGc.setForeground(gc.getForeground());
                                        // Set background color to use for all drawing operations
                                        closeGc.setBackground(gc.getBackground());

                                        // The loop runs once and serves only as a block that high
                                        // contrast can leave early, skipping the gradient.
                                        for (;;)
                                        {
                                                if (getDisplay().getHighContrast())
                                                {
                                                        // fill the area next to close box
                                                        closeGc.fillRectangle(closeRect.x - closeBoxOffset, ca.y, ca.x + ca.width - closeRect.x + margin,
                                                                ca.height - 2);
                                                        break;
                                                }
                                                // draw tab close box
                                                if (selected)
                                                {
                                                        closeGc.setBackground(parent.activeHoverCloseBoxGradientColor);
                                                        closeGc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
                                                }
                                                else
                                                {
                                                        // draw tab background close box
                                                        closeGc.setBackground(parent.hoverCloseBoxGradientColor);
                                                        closeGc.setForeground(parent.hoverCloseBoxGradientForegroundColor);
                                                }
                                                closeGc.fillGradientRectangle(closeRect.x - closeBoxOffset, ca.y, ca.x + ca.width - closeRect.x
                                                        + margin, 6, true);
                                                closeGc.fillRectangle(closeRect.x - closeBoxOffset, ca.y + 6, ca.x + ca.width - closeRect.x + margin,
                                                        ca.height - 6);

                                                break;
                                        }

                                        // draw border
                                        // Set foreground color to use for all drawing operations
                                        if (selected)
                                        {
                                                closeGc.setForeground(parent.activeTabColor);
                                        }
                                        else
                                        {
                                                closeGc.setForeground(parent.normalTabBorderColor);
                                        }

                                        // draw beveled edged rectangle
                                        closeGc.drawPoint(closeRect.x + 2 - closeBoxOffset, ca.y + 1);
                                        closeGc.drawPoint(closeRect.x + 1 - closeBoxOffset, ca.y + 2);
                                        closeGc.drawLine(closeRect.x - closeBoxOffset, ca.y + 3, closeRect.x - closeBoxOffset, ca.y + ca.height - 3);
                                        closeGc.drawPoint(closeRect.x + 1 - closeBoxOffset, ca.y + ca.height - 2);
                                        closeGc.drawPoint(closeRect.x + 2 - closeBoxOffset, ca.y + ca.height - 1);

                                        // draw top and right line
                                        closeGc.drawLine(closeRect.x - closeBoxOffset, ca.y, ca.x + ca.width + margin - closeBoxOffset, ca.y);

                                        if (!selected)
                                        {
                                                // Draw inactive tab right border
                                                closeGc.drawLine(ca.x + ca.width - 1 - closeBoxOffset, ca.y, ca.x + ca.width - 1 - closeBoxOffset, ca.y
                                                        + ca.height);
                                        }

                                        // Set foreground color to use for all drawing operations
                                        closeGc.setForeground(transparentColor);

                                        // create transparent edge
                                        closeGc.drawPoint(closeRect.x - closeBoxOffset, ca.y);
                                        closeGc.drawPoint(closeRect.x + 1 - closeBoxOffset, ca.y);
                                        closeGc.drawPoint(closeRect.x - closeBoxOffset, ca.y + 1);
                                        closeGc.drawPoint(closeRect.x + 1 - closeBoxOffset, ca.y + 1);
                                        closeGc.drawPoint(closeRect.x - closeBoxOffset, ca.y + 2);
                                        closeGc.drawPoint(closeRect.x - closeBoxOffset, ca.y + ca.height - 2);
                                        closeGc.drawPoint(closeRect.x - closeBoxOffset, ca.y + ca.height - 1);
                                        closeGc.drawPoint(closeRect.x + 1 - closeBoxOffset, ca.y + ca.height - 1);

                                        break;
                        }

			// draw the 'X'
			int[] closePolygon = null;
			// Set background color to use for all drawing operations
			closeGc.setBackground(parent.normalCloseBoxColor);
			closeGc.setForeground(parent.normalCloseColor);
			int xClose = xCloseTop - closeBoxOffset;

			for (;;)
			{
				switch (closeImageState)
				{
					case 0:
					case 1:
					case 2:
					case 3:
					case 4:
					{
						closePolygon = new int[]{ xClose, yCloseTop, xClose + 2, yCloseTop,
							xClose + 4, yCloseTop + 2, xClose + 5, yCloseTop + 2,
							xClose + 7, yCloseTop, xClose + 9, yCloseTop,
							xClose + 9, yCloseTop + 2, xClose + 7, yCloseTop + 4,
							xClose + 7, yCloseTop + 5, xClose + 9, yCloseTop + 7,
							xClose + 9, yCloseTop + 9, xClose + 7, yCloseTop + 9,
							xClose + 5, yCloseTop + 7, xClose + 4, yCloseTop + 7,
							xClose + 2, yCloseTop + 9, xClose, yCloseTop + 9,
							xClose, yCloseTop + 7, xClose + 2, yCloseTop + 5,
							xClose + 2, yCloseTop + 4, xClose, yCloseTop + 2 };
                                if (index == parent.selectedIndex)
                                {                                     
                                        closeGc.setBackground(parent.activeCloseBoxColor);
                                        closeGc.setForeground(parent.activeCloseColor);
                                }
                                else
                                { 
                                        // tab is hovered
                                        if (tabState == 2)
                                        {
                                                
                                                closeGc.setBackground(parent.hoverCloseBoxColor);
                                                closeGc.setForeground(parent.hoverCloseColor);
                                        }
                                }


						if (closePolygon != null)
						{
							closeGc.fillPolygon(closePolygon);
							closeGc.drawPolygon(closePolygon);
						}
						// Only in states 2 to 4 is closeGc a separate GC, and the finished image
						// is then copied onto the tab at its bounds.
						if (gc != closeGc)
						{
							gc.drawImage(closeImage, ca.x, ca.y);
						}
						break;
					}

					default:
							return;
				}
				break;
			}
		}
		finally
		{
			// Runs on every exit, including the early return for an unknown state. The GC is
			// disposed only when it was created here, never the caller's gc.
			if (closeImage != null)
			{
				closeImage.dispose();
			}
			if (closeGc != gc)
			{
				closeGc.dispose();
			}
		}
	}

	void drawSelected(GC gc)
	{
		if (!isShowing())
		{
			return;
		}
		int textX = x;
		// Get absolute coordinates for the item end
		int rightEdge = Math.min(textX + width, parent.getRightItemEdge());

		// Set font to use and set the print start coordinates for the item
		gc.setFont(parent.activeFont);

		// Fillup the item background with activeTabColor
		gc.setBackground(this.parent.activeTabColor);

		// Get item bounds
		Rectangle ca = getBounds();

		// Fill the selected item
		gc.fillRectangle(ca);

		if (getDisplay().getHighContrast())
		{
			gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
			gc.fillRectangle(ca.x, ca.y, ca.width, ca.height);
			gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
		}
		else
		{
			// Fill rectangle with gradients
			gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
			gc.fillGradientRectangle(ca.x, ca.y, ca.width, ca.y + 6, true);

			// draw border
			gc.setForeground(this.parent.activeTabColor);
			gc.drawRectangle(ca.x, ca.y, ca.width, ca.height);

			gc.setForeground(this.parent.activeTabTextColor);
		}

		textX = x + LEFT_MARGIN;
		Image image = getImage();
		if (image != null)
		{
			Rectangle imageBounds = image.getBounds();
			int w = rightEdge - textX - RIGHT_MARGIN;
			if (closeRect.width > 0)
				w -= (closeRect.width + INTERNAL_SPACING);
			// The image is drawn only when there is no close box or it is narrower than the space
			// left. Since ih equals the image height, iw equals its width, so the image is drawn
			// at its natural size.
			if (closeRect.width == 0 || imageBounds.width < w)
			{
				int iy = ca.y + (ca.height - imageBounds.height) / 2;
				int ih = imageBounds.height;
				int iw = imageBounds.width * ih / imageBounds.height;
				gc.drawImage(image, imageBounds.x, imageBounds.y, imageBounds.width, imageBounds.height, textX, iy, iw,
					ih);
				textX += iw + INTERNAL_SPACING;
			}

		}
		// Reset before measuring so isTitleTruncated reflects only this paint.
		bTitleTruncated = false;
		int w = ca.x + ca.width - textX;
		if (closeRect.width > 0)
			w -= (closeRect.width + INTERNAL_SPACING);
		if (w > 0)
		{
			String text = shortenText(gc, this.getText(), w);
			Point shorttextSize = gc.textExtent(text, FLAGS);
			gc.drawText(text, textX, ca.y + (ca.height - shorttextSize.y) / 2, FLAGS);
		}

		if (this.parent.showClose || showClose)
		{
			drawClose(gc);
		}

		if (this.parent.isFocusControl())
		{
			Rectangle rect = getBounds();
			// Insets the focus rectangle inside the tab. For bounds (0, 0, 100, 24) it becomes (4,
			// 3, 93, 19).
			rect.x += 4;
			rect.width -= 7;
			rect.y += 3;
			rect.height -= 5;
			gc.drawFocus(rect.x, rect.y, rect.width, rect.height);
		}
	}

	void drawUnselected(GC gc, boolean first)
	{
		if (!isShowing())
		{
			return;
		}
		int textX = x;
		Display display = getDisplay();
		Rectangle ca = getBounds();

		if (display.getHighContrast())
		{
			gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
			gc.fillRectangle(ca.x, ca.y, ca.width, ca.height);
			gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
		}
		else
		{
			gc.setForeground(display.getSystemColor(SWT.COLOR_WHITE));
			gc.setBackground(this.parent.normalTabColor);
			gc.fillGradientRectangle(ca.x, ca.y, ca.width, ca.height - 1, true);

		}

		/*
         * On Hover draw a highlighted gradient
         */
		if (tabState == 2)
		{
			if (getDisplay().getHighContrast())
			{
				gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
			}
			else
			{
				// draw border
				gc.setForeground(this.parent.normalTabBorderColor);
			}
			gc.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
			gc.fillGradientRectangle(ca.x, ca.y, ca.width, ca.y + 5, true);
		}
		/*
         * The top edge is not drawn while hovering. The left edge is drawn only for the first item.
         */
		gc.setForeground(this.parent.normalTabBorderColor);
		// The top edge is left out while the tab is hovered.
		if (tabState != 2)
		{
			gc.drawLine(ca.x, ca.y, ca.x + ca.width - 1, ca.y);
		}
		// Only the first item draws a left border. Each item draws its own right border, which
		// then separates it from the next item.
		if (first)
		{
			gc.drawLine(ca.x, ca.y, ca.x, ca.y + ca.height - 1);
		}
		gc.drawLine(ca.x + ca.width - 1, ca.y, ca.x + ca.width - 1, ca.y + ca.height - 1);

		gc.setFont(this.parent.getFont());

		if (getDisplay().getHighContrast())
		{
			gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
			gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		}
		else
		{
			gc.setForeground(this.parent.normalTabTextColor);
			gc.setBackground(this.parent.normalTabColor);
		}

		textX = x + LEFT_MARGIN;
		Image image = getImage();
		if (image != null)
		{
			Rectangle imageBounds = image.getBounds();
			int w = this.parent.getRightItemEdge() - textX - RIGHT_MARGIN;
			if (closeRect.width > 0)
				w -= (closeRect.width + INTERNAL_SPACING);
			if (closeRect.width == 0 || imageBounds.width < w)
			{
				int iy = ca.y + (ca.height - imageBounds.height) / 2;
				int ih = imageBounds.height;
				int iw = imageBounds.width * ih / imageBounds.height;
				gc.drawImage(image, imageBounds.x, imageBounds.y, imageBounds.width, imageBounds.height, textX, iy, iw,
					ih);
				textX += iw + INTERNAL_SPACING;
			}			
		}
		bTitleTruncated = false;
		int w = ca.width - LEFT_MARGIN;
		if (closeRect.width > 0)
			w -= (closeRect.width + INTERNAL_SPACING);
		if (w > 0)
		{
			String text = shortenText(gc, this.getText(), w);
			Point shorttextSize = gc.textExtent(text, FLAGS);
			gc.drawText(text, textX, ca.y + (ca.height - shorttextSize.y) / 2, FLAGS);
		}

		// Unselected tabs show the close box only when the folder allows it for unselected items.
		if (this.parent.showUnselectedClose && (this.parent.showClose || showClose))
		{
			drawClose(gc);
		}
	}

	/**
	 * Returns a rectangle describing the receiver's size and location relative to its parent.
	 * 
	 * @return the receiver's bounding rectangle
	 * 
	 * @exception SWTException
	 *            <ul>
	 *            <li>ERROR_WIDGET_DISPOSED - if the receiver has been disposed</li>
	 *            <li>ERROR_THREAD_INVALID_ACCESS - if not called from the thread that created the receiver</li>
	 *            </ul>
	 */
	public Rectangle getBounds()
	{
		checkWidget();
		return new Rectangle(x, y, width, height);
	}

	/**
	 * Returns the control that is used to fill the client area of the tab folder when the user selects the tab item. If
	 * no control has been set, return <code>null</code>.
	 * <p>
	 * 
	 * @return the control
	 * 
	 * @exception SWTException
	 *            <ul>
	 *            <li>ERROR_WIDGET_DISPOSED - if the receiver has been disposed</li>
	 *            <li>ERROR_THREAD_INVALID_ACCESS - if not called from the thread that created the receiver</li>
	 *            </ul>
	 */
	public Control getControl()
	{
		checkWidget();
		return control;
	}

	/**
	 * Returns the receiver's parent, which must be a <code>WCTabFolder</code>.
	 * 
	 * @return the receiver's parent
	 * 
	 * @exception SWTException
	 *            <ul>
	 *            <li>ERROR_WIDGET_DISPOSED - if the receiver has been disposed</li>
	 *            <li>ERROR_THREAD_INVALID_ACCESS - if not called from the thread that created the receiver</li>
	 *            </ul>
	 */
	public WCTabFolder getParent()
	{
		checkWidget();
		return parent;
	}

	/**
	 * Gets the tool tip text for the item.
	 * 
	 * @return the tool tip text
	 * 
	 * @exception SWTException
	 *            <ul>
	 *            <li>ERROR_WIDGET_DISPOSED - if the receiver has been disposed</li>
	 *            <li>ERROR_THREAD_INVALID_ACCESS - if not called from the thread that created the receiver</li>
	 *            </ul>
	 */
	public String getToolTipText()
	{
		checkWidget();
		return toolTipText;
	}

	public boolean isShowing()
	{
		int index = parent.indexOf(this);

		// Items before firstIndex are scrolled out. The first visible item counts as showing while
		// its left edge is inside the item area, even if it is clipped. Every later item must fit
		// entirely.
		if (index < parent.firstIndex)
		{
			return false;
		}
		else
		{
			if (parent.firstIndex == index)
			{
				if (x <= parent.getRightItemEdge())
				{
					return true;
				}
			}
			else
			{
				if (x + width <= parent.getRightItemEdge())
				{
					return true;
				}
			}
		}
		return false;
	}

	int marginLeft(boolean selected)
	{
		// The margin shrinks to 3 when an image is shown, and stays 4 otherwise.
		boolean drawImage = getImage() != null && (selected || parent.showUnselectedImage);
		return drawImage ? 3 : 4;
	}

	int marginRight(boolean selected)
	{
		// The margin shrinks to 3 when a close box is shown, and stays 4 otherwise.
		boolean drawClose = (parent.showClose || showClose) && (selected || parent.showUnselectedClose);
		return drawClose ? 3 : 4;
	}

	void onPaint(GC gc, boolean selected, boolean first)
	{
		// Zero-sized tabs have not been laid out and are not painted.
		if (width == 0 || height == 0)
			return;

		if (selected)
			drawSelected(gc);
		else
			drawUnselected(gc, first);

	}

	int preferredHeight(GC gc)
	{
		Image image = getImage();
		int imageHeight = image != null ? image.getBounds().height : 0;
		// For example, 15 px text beside a 16 px image gives 16 + 4 + 3 = 23.
		return Math.max(imageHeight, gc.textExtent(this.getText(), FLAGS).y) + TOP_MARGIN + BOTTOM_MARGIN;
	}
	
	int getMinimumWidth(GC gc, boolean selected)
	{
		if (isDisposed())
			return 0;		
		int width = 0;
		Image image = getImage();
		if (image != null && (selected || parent.showUnselectedImage))
		{		
			width += image.getBounds().width;
		}		
		int minCharLength = MIN_DISPLAY_CHARS;
		String text = getText();		
		if (text != null)
		{
			if (width > 0)
			{
				width += INTERNAL_SPACING;
			}
			// Titles shorter than MIN_DISPLAY_CHARS reserve the width of "XXX". Longer ones
			// reserve their first three characters plus the ellipsis, and a title of exactly three
			// characters is measured as is. The length test counts UTF-16 units, while the prefix
			// counts whole characters.
			if (text.length() < minCharLength) 
			{
				width += gc.textExtent("XXX", FLAGS).x;
			}
			else if (text.length() > minCharLength)
			{			
				String subString = ""; //$NON-NLS-1$

				BreakIterator boundary = BreakIterator.getCharacterInstance();
				boundary.setText(text);
				int i = boundary.next();
				for (int j = 0; j < minCharLength; j++)
				{
					if (i != -1 && i > 0)
					{
						subString = text.substring(0, i);
						i = boundary.next();
					}
					else
					{
						break;
					}
				}			
				String shortenText = new StringBuilder(subString).append(ellipsis).toString();
				width += gc.textExtent(shortenText, FLAGS).x;
			}
			else
			{			
				width += gc.textExtent(text, FLAGS).x;
			}
		}
		else if (image == null)
		{		
			width += gc.textExtent("XXX", FLAGS).x;
		} 
		if ((parent.showClose || showClose) && (selected || parent.showUnselectedClose))
		{
			if (width > 0)
			{
				width += INTERNAL_SPACING;
			}
			// Space reserved for the close box.
			width += 15;
		}

		// The margins add 7 + (3 or 4) + (3 or 4), that is 13 to 15 px. For example, a selected
		// tab with a 16 px image and the close box shown gets 16 + 2 + text + 2 + 15 + 13.
		width += LEFT_MARGIN + marginLeft(selected)
			+ marginRight(selected);
		return width;
	}

	int preferredWidth(GC gc, boolean selected)
	{
		if (isDisposed())
			return 0;		
		int width = 0;
		Image image = getImage();
		if (image != null && (selected || parent.showUnselectedImage))
		{		
			width += image.getBounds().width;
		}		
		int maxCharLength = MAX_DISPLAY_CHARS;
		String text = getText();		
		if (text != null)
		{
			if (width > 0)
			{
				width += INTERNAL_SPACING;
			}
			if (text.length() < MIN_DISPLAY_CHARS) 
			{
				width += gc.textExtent("XXX", FLAGS).x;
			}
			else if (text.length() > maxCharLength)
			{			
				String subString = ""; //$NON-NLS-1$			
				BreakIterator boundary = BreakIterator.getCharacterInstance();
				boundary.setText(text);
				int i = boundary.next();
				for (int j = 0; j < maxCharLength; j++)
				{
					if (i != -1 && i > 0)
					{
						subString = text.substring(0, i);
						i = boundary.next();
					}
					else
					{
						break;
					}
				}			
				String shortenText = new StringBuilder(subString).append(ellipsis).toString();
				width += gc.textExtent(shortenText, FLAGS).x;
			}
			else
			{			
				width += gc.textExtent(text, FLAGS).x;
			}
		}
		
		if ((parent.showClose || showClose) && (selected || parent.showUnselectedClose))
		{
			if (width > 0)
			{
				width += INTERNAL_SPACING;
			}
			width += 15;
		}

		width += LEFT_MARGIN + marginLeft(selected)
			+ marginRight(selected);
		return width;
	}

	/**
	 * Sets the control that is used to fill the client area of the tab folder when the user selects the tab item.
	 * <p>
	 * 
	 * @param control
	 *        the new control (or null)
	 * 
	 * @exception IllegalArgumentException
	 *            <ul>
	 *            <li>ERROR_INVALID_ARGUMENT - if the control has been disposed</li>
	 *            <li>ERROR_INVALID_PARENT - if the control is not in the same widget tree</li>
	 *            </ul>
	 * @exception SWTException
	 *            <ul>
	 *            <li>ERROR_WIDGET_DISPOSED - if the receiver has been disposed</li>
	 *            <li>ERROR_THREAD_INVALID_ACCESS - if not called from the thread that created the receiver</li>
	 *            </ul>
	 */
	public void setControl(Control control)
	{
		checkWidget();
		if (control != null)
		{
			if (control.isDisposed())
				SWT.error(SWT.ERROR_INVALID_ARGUMENT);
			// The control must be a direct child of the folder, not just any widget inside it.
			if (control.getParent() != this.parent)
				SWT.error(SWT.ERROR_INVALID_PARENT);
		}
		// The previous control is hidden before being replaced, unless it has already been
		// disposed.
		if (this.control != null && !this.control.isDisposed())
		{
			this.control.setVisible(false);
		}
		this.control = control;
		if (this.control != null)
		{
			int index = this.parent.indexOf(this);
			int selectionIndex = this.parent.getSelectionIndex();
			// Only the selected item's control is made visible and sized to the folder's client
			// area. Any other control is hidden until its tab is selected.
			if (index == selectionIndex)
			{
				this.control.setBounds(this.parent.getClientArea());
				this.control.setVisible(true);
			}
			else
			{
				this.control.setVisible(false);
			}
		}
	}

	/**
	 * Sets the receiver's image to the argument, which may be null indicating that no image should be displayed.
	 * 
	 * @param image
	 *        the image to display on the receiver (may be null)
	 * 
	 * @exception IllegalArgumentException
	 *            <ul>
	 *            <li>ERROR_INVALID_ARGUMENT - if the image has been disposed</li>
	 *            </ul>
	 * @exception SWTException
	 *            <ul>
	 *            <li>ERROR_WIDGET_DISPOSED - if the receiver has been disposed</li>
	 *            <li>ERROR_THREAD_INVALID_ACCESS - if not called from the thread that created the receiver</li>
	 *            </ul>
	 */
	@Override
	public void setImage(Image image)
	{
		checkWidget();
		if (image != null && image.isDisposed())
			SWT.error(SWT.ERROR_INVALID_ARGUMENT);
		// Setting the same image again does nothing. A null image always proceeds and triggers
		// layout.
		if (image != null && image.equals(getImage()))
			return;
		super.setImage(image);
		// If updateTabHeight returns false, the items are laid out here so that the image's width
		// change still takes effect.
		if (!this.parent.updateTabHeight(this.parent.tabHeight, false))
		{
			this.parent.updateItems();
		}
		this.parent.redraw();
	}

	/**
	 * Sets the receiver's text.
	 * <p>
	 * 
	 * @exception IllegalArgumentException
	 *            <ul>
	 *            <li>ERROR_NULL_ARGUMENT - if the string is null</li>
	 *            </ul>
	 * @exception SWTException
	 *            <ul>
	 *            <li>ERROR_WIDGET_DISPOSED - if the receiver has been disposed</li>
	 *            <li>ERROR_THREAD_INVALID_ACCESS - if not called from the thread that created the receiver</li>
	 *            </ul>
	 */
	@Override
	public void setText(String string)
	{
		checkWidget();
		// Unchanged text returns without a relayout or redraw.
		if (string.equals(getText()))
			return;
		super.setText(string);
		this.parent.updateItems();
		this.parent.redraw();
	}
	/**
	 * Sets the receiver's tool tip text to the argument, which may be null indicating that no tool tip text should be
	 * shown.
	 * 
	 * @param string
	 *        the new tool tip text (or null)
	 * 
	 * @exception SWTException
	 *            <ul>
	 *            <li>ERROR_WIDGET_DISPOSED - if the receiver has been disposed</li>
	 *            <li>ERROR_THREAD_INVALID_ACCESS - if not called from the thread that created the receiver</li>
	 *            </ul>
	 */
	public void setToolTipText(String string)
	{
		checkWidget();
		toolTipText = string;
	}

	/**
	 * This method returns whether the tab title truncated or complete without truncation.
	 **/
	public boolean isTitleTruncated()
	{
		// Reflects the most recent paint of this item; it is false until the item has been
		// painted.
		return bTitleTruncated;
	}
}
