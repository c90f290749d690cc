package com.ibm.collaboration.realtime.instantshare.ui.custom;

import com.ibm.collaboration.realtime.util.OSUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;

/**
 * Base class for all custom buttons.
 */
public abstract class CustomButton extends Canvas implements TraverseListener, PaintListener, DisposeListener,
		FocusListener
{
	private static final int DEFAULT_IMAGE_SPACING = 4;

	/**
	 * Inset used to place the image and text left-aligned in drop-down buttons.
	 */
	public static final int HOVER_SIZE = 2;

	/** A normal push button. */
	private static final int TYPE_PUSH = 0;
	/** A toggle button. */
	private static final int TYPE_TOGGLE = 1;
	/** The key for the main image. */
	public static final String IMAGE = "image";
	/** The key for the hover image. */
	public static final String IMAGE_HOVER = "hoverImage";
	/** The key for the disabled image. */
	public static final String IMAGE_DISABLED = "disabledImage";

	/** The list of selection listeners. */
	private List<SelectionListener> selectionListeners = null;

	/** The style for the current button. */
	protected ButtonStyle currentStyle = null;
	/** The text to display as this button's label. */	
	private String buttonText = null;
	/** The font to be used to draw the button's label. */
	private Font textFont = null;

	/** Flag to indicate if the button is focused. */
	protected boolean isFocused = false;
	/** Flag to indicate if the button is depressed. */
	protected boolean isDepressed = false;
	/** Flag to indicate if the button is toggled. */
	protected boolean isToggled = false;
	/** Flag to indicate if the button is hovered. */
	private boolean isHovered = false;
	/** Flag to indicate if the button is enabled. */
	protected boolean isEnabled = true;
	/** Flag to indicate if the button is drop down. */
	private boolean isDropDown = false;
	/** The image to be displayed as the drop down arrow's image. */
	private Image dropDownArrow = null;
	/** The type of this button (push or toggle). */
	int buttonType = TYPE_PUSH;
	/** The action associated with this button. */
	private Action action = null;
	/** The listener that listens to property changes of the action associated with this button. */
	private ActionPropertyListener actionHandler = null;
	/** Flag to indicate whether to use the given image or just plain text. */
	private boolean useImages = false;
	/** The menu creator for this button, used to create the dropdown menu. */
	private IMenuCreator menuCreator = null;
	/** The color to mark a widget that is gaining the focus. */
	protected Color outerFocusColor = null;

	/** The main image to be displayed in this button. */
	private Image image = null;
	/** The image to be displayed when hovering over this button. */
	private Image hoverImage = null;
	/** The image to be displayed when this button is disabled. */
	private Image disabledImage = null;
	/** The image to be displayed when this button is pushed down. */
	private Image depressedImage = null;

	/** Flag to indicate if the image should be disposed. */
	private boolean shouldDisposeImage = false;
	/** Flag to indicate if the hover image should be disposed. */
	private boolean shouldDisposeHoverImage = false;
	/** Flag to indicate if the disabled image should be disposed. */
	private boolean shouldDisposeDisabledImage = false;
	/** Flag to indicate if the depressed image should be disposed. */
	private boolean shouldDisposeDepressedImage = false;

	private int imageSpacing;

	/**
	 * Initialize a new CustomButton with a parent and style. Default style is PUSH.
	 * 
	 * @param parent the parent of this widget
	 * @param style the style for this widget
	 */
	public CustomButton(Composite parent, int style)
	{
		// Only SWT.DOUBLE_BUFFERED reaches the Canvas; the given style bits serve only to pick the
		// button type and drop-down flag below.
		super(parent, SWT.DOUBLE_BUFFERED);

		// PUSH is tested first, so a style with both PUSH and TOGGLE gives a push button; with
		// neither it stays a push button.
		if ((style & SWT.PUSH) != 0)
		{
			buttonType = TYPE_PUSH;
		}
		else if ((style & SWT.TOGGLE) != 0)
		{
			buttonType = TYPE_TOGGLE;
		}

		if ((style & SWT.ARROW) != 0)
		{
			isDropDown = true;
		}

		if (OSUtils.isMac())
		{
			// The color is created here and disposed with the other resources; on other platforms
			// it stays null.
			outerFocusColor = new Color(parent.getDisplay(), 139, 192, 233); // mac's focus color
		}

		imageSpacing = DEFAULT_IMAGE_SPACING;

		selectionListeners = new ArrayList<SelectionListener>();

		addTraverseListener(this);
		addPaintListener(this);
		// The listener is attached to the button itself, so fonts, colors, images and the action
		// listener are released when the button is disposed.
		addDisposeListener(this);
		addFocusListener(this);
		addMouseListener(new MouseHandler());
		addKeyListener(new KeyHandler());
		addMouseTrackListener(new MouseTrackHandler());

		// This must come after the style bits are read, because it creates the text font and, only
		// when isDropDown is already set, the arrow image.
		setButtonStyle(new ButtonStyle());
	}

	/**
	 * Initialize a new CustomButton with a parent, style and an action.
	 * 
	 * @param action the action associated with this button
	 * @param parent the parent of this widget
	 * @param style the style for this widget
	 */
	public CustomButton(Action action, Composite parent, int style)
	{
		this(parent, style);

		this.action = action;

		// hook property change listener to catch updates to the action
		actionHandler = new ActionPropertyListener();
		this.action.addPropertyChangeListener(actionHandler);

		// set up image and check for menus
		if (this.action.getMenuCreator() != null)
		{
			setMenuCreator(this.action.getMenuCreator());
		}
		
		setText(this.action.getText());
		setEnabled(this.action.isEnabled());

		updateImagesFromAction();

		// The tooltip is taken from the action only when the action has no text, so labelled
		// buttons show no tooltip from it.
		if (this.action.getToolTipText() != null
				&& (action.getText() == null || action.getText().equals("")))
		{
			setToolTipText(this.action.getToolTipText());
		}
	}

	/**
	 * Initialize a new CustomButton with a parent, style, and a menu creator. This
	 * constructor should be used if custom drop down support is desired.
	 * 
	 * @param parent the parent of this widget
	 * @param style the style for this widget
	 * @param creator the menu creator to be used for the dropdown
	 */
	public CustomButton(Composite parent, int style, IMenuCreator creator)
	{
		this(parent, style);

		setMenuCreator(creator);
	}

	/**
	 * Set the style of the button.
	 * 
	 * @param style the new style
	 */
	public void setStyle(int style)
	{
		if ((style & SWT.PUSH) != 0)
		{
			buttonType = TYPE_PUSH;
		}
		else if ((style & SWT.TOGGLE) != 0)
		{
			buttonType = TYPE_TOGGLE;
		}

		// ARROW can only turn drop-down mode on; a style without it never turns it off.
		if ((style & SWT.ARROW) != 0)
		{
			isDropDown = true;
			if (dropDownArrow == null)
			{
				createDropDownArrow(currentStyle.getColor("COLOR_TEXT"));
			}
		}

		redraw();
	}

	@Override
	public void widgetDisposed(DisposeEvent event)
	{
		if (textFont != null)
		{
			textFont.dispose();
		}

		if (action != null)
		{
			// Detaching the listener keeps the action from calling back into a disposed button.
			action.removePropertyChangeListener(actionHandler);
		}

		if (dropDownArrow != null)
		{
			dropDownArrow.dispose();
		}
	
		if (outerFocusColor != null)
		{
			outerFocusColor.dispose();
		}

		if (currentStyle != null)
		{
			currentStyle.dispose();
		}

		disposeImages();
	}

	private void disposeImages()
	{
		// Only images this button created, or was handed with shouldDispose true, are disposed.
		// The isDisposed check lets this run again at disposal after updateImagesFromAction
		// already disposed them, because the flags are not reset.
		if (shouldDisposeImage && image != null && !image.isDisposed())
		{
			image.dispose();
		}
		
		if (shouldDisposeHoverImage && hoverImage != null && !hoverImage.isDisposed())
		{
			hoverImage.dispose();
		}
		
		if (shouldDisposeDisabledImage && disabledImage != null && !disabledImage.isDisposed())
		{
			disabledImage.dispose();
		}
		
		if (shouldDisposeDepressedImage && depressedImage != null && !depressedImage.isDisposed())
		{
			depressedImage.dispose();
		}
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		isEnabled = enabled;

		redraw();
	}

	public boolean isEnabled()
	{
		return isEnabled;
	}

	/**
	 * Returns the selection state of the receiver.
	 * 
	 * @return <code>true</code> for selected and <code>false</code> for deselected
	 */
	public boolean getSelection()
	{
		return isToggled;
	}

	/**
	 * Set this button to selected or deselected.
	 * 
	 * @param selected <code>true</code> for selected and <code>false</code> for deselected
	 */
	public void setSelection(boolean selected)
	{
		isToggled = selected;

		redraw();
	}

	/**
	 * Set the text of this button.
	 * 
	 * @param text the text to display as this button's name.
	 */
	public void setText(String text)
	{
		buttonText = text;
	}

	/**
	 * Get the text of this button.
	 * 
	 * @return the text of this button.
	 */
	public String getText()
	{
		return buttonText;
	}

	/**
	 * Get the action of this button.
	 * 
	 * @return the action associated with this button if it has been set, null otherwise
	 */
	public Action getAction()
	{
		return action;
	}

	/**
	 * Set the menu creator for this custom menu button.
	 * 
	 * @param creator the menu creator that provides us with the dropdown menu
	 */
	public void setMenuCreator(IMenuCreator creator)
	{
		menuCreator = creator;
	}
	
	/**
	 * Set the image used by this button.
	 * 
	 * @param image the image for this button
	 * @param shouldDispose Flag to indicate if the image should be disposed
	 */
	public void setImage(Image image, boolean shouldDispose)
	{
		if (image != null)
		{
			this.image = image;
			shouldDisposeImage = shouldDispose;
			this.useImages = true;
		}
		else
		{
			// A null image only switches to text; the previous image and its dispose flag are
			// kept.
			this.useImages = false;
		}
	}
	
	/**
	 * Set whether to use images or just plain text.
	 * 
	 * @param useImages Flag to indicate whether to use the given image or just plain text
	 */
	public void setUseImages(boolean useImages)
	{
		this.useImages = useImages;
	}

	/**
	 * Set the image used by this button.
	 * 
	 * @param image the image descriptor for this button
	 */
	public void setImage(ImageDescriptor image)
	{
		// This does not set useImages; callers such as updateImagesFromAction set it themselves.
		this.image = image.createImage(Display.getDefault());
		shouldDisposeImage = true;
	}

	/**
	 * Set the hover image used by this button.
	 * 
	 * @param image The descriptor for the hover image
	 */
	public void setHoverImage(ImageDescriptor image)
	{
		this.hoverImage = image.createImage(Display.getDefault());
		shouldDisposeHoverImage = true;
	}

	/**
	 * Set the hover image used by this button.
	 * 
	 * @param image The hover image
	 * @param shouldDispose The flag to indicate if the image should be disposed
	 */
	public void setHoverImage(Image image, boolean shouldDispose)
	{
		// A null hover image is ignored and the previous one stays.
		if (image != null)
		{
			this.hoverImage = image;
			shouldDisposeHoverImage = shouldDispose;
		}
	}

	/**
	 * Set the disabled image used by this button.
	 * If a disabled image is not set, the disabled image will be a copy of the 
	 * regular image, but it will be grayed out.
	 * 
	 * @param image The disabled image.
	 */
	public void setDisabledImage(ImageDescriptor image)
	{
		this.disabledImage = image.createImage(Display.getDefault());
		shouldDisposeDisabledImage = true;
	}

	/**
	 * Set the depressed image used by this button.
	 * If a depressed image is not set, the hover image is used instead.
	 * 
	 * @param image The depressed image.
	 */
	public void setDepressedImage(ImageDescriptor image)
	{
		this.depressedImage = image.createImage(Display.getDefault());
		shouldDisposeDepressedImage = true;
	}

	/**
	 * Set the look of this button by the style.
	 * 
	 * @param style the ButtonStyle specifying the style of the button
	 */
	public void setButtonStyle(ButtonStyle style)
	{
		if (currentStyle != null)
		{
			// The button owns its style and disposes it when replaced or when the parent is
			// disposed.
			currentStyle.dispose();
		}

		currentStyle = style;

		if (textFont != null)
		{
			textFont.dispose();
		}

		if (currentStyle.getAttribute("FONT") != null)
		{
			// The font is always a new instance owned by this button, from the style's FONT data
			// or else the first FontData of the system font.
			textFont = new Font(getDisplay(), (FontData) currentStyle.getAttribute("FONT"));
		}
		else
		{
			textFont = new Font(getDisplay(), getDisplay().getSystemFont().getFontData()[0]);
		}

		// Without the attribute the spacing from the previous style, or the default of 4, is kept.
		if (currentStyle.containsAttribute("ATTRIBUTE_IMAGE_SPACING"))
		{
			imageSpacing = (Integer) currentStyle.getAttribute("ATTRIBUTE_IMAGE_SPACING");
		}

		if (isDropDown)
		{
			createDropDownArrow(currentStyle.getColor("COLOR_TEXT"));
		}

		redraw();
	}

	/**
	 * Creates the dropdown arrow image in the given color.
	 * 
	 * @param color the color to use for the dropdown arrow
	 */
	private void createDropDownArrow(Color color)
	{
		// dispose the existing image
		if (dropDownArrow != null)
		{
			dropDownArrow.dispose();
			dropDownArrow = null;
		}

		Image arrow = null;
		Color backgroundColor = null;
		// if the desired color is not black, then make the background black
		if (!color.equals(getDisplay().getSystemColor(SWT.COLOR_BLACK)))
		{
			arrow = new Image(getDisplay(), 7, 4);
			ImageData imageData = arrow.getImageData();
			imageData.transparentPixel = 0;
			dropDownArrow = new Image(getDisplay(), imageData);
			backgroundColor = getDisplay().getSystemColor(SWT.COLOR_BLACK);
		}
		else
		// else make the background white
		{
			arrow = new Image(getDisplay(), 7, 4);
			ImageData imageData = arrow.getImageData();
			imageData.transparentPixel = imageData.palette.getPixel(new RGB(255, 255, 255));
			dropDownArrow = new Image(getDisplay(), imageData);
			backgroundColor = getDisplay().getSystemColor(SWT.COLOR_WHITE);
		}

		arrow.dispose();

		// now add the arrow to the image
		GC arrowGC = new GC(dropDownArrow);
		arrowGC.setBackground(backgroundColor);
		arrowGC.fillRectangle(0, 0, 7, 4);
		arrowGC.setForeground(color);
		// Row i runs from x = i to x = 6 - i, giving widths 7, 5, 3 and 1, a downward-pointing
		// triangle in the 7x4 image.
		for (int i = 0; i < 4; i++)
		{
			arrowGC.drawLine(i, i, 6 - i, i);
		}
		arrowGC.dispose();
	}

	/**
	 * Compute the size of the button for layout purposes.
	 * 
	 * @see org.eclipse.swt.widgets.Widget#computeSize(int, int, boolean)
	 * @return the size of the button if the hints are SWT.DEFAULT
	 */
	public Point computeSize(int wHint, int hHint, boolean changed)
	{
		GC gc = new GC(this);
		Point size = null;

		if (buttonText != null && !buttonText.equals(""))
		{
			gc.setFont(textFont);

			size = gc.textExtent(buttonText, SWT.DRAW_MNEMONIC);

			// The horizontal padding attribute must be present; unboxing a null attribute throws a
			// NullPointerException. It is added on both sides, whereas the vertical padding
			// attribute is added once as a total.
			size.x += (Integer) currentStyle.getAttribute("ATTRIBUTE_HORIZONTAL_PADDING") * 2;
			if (currentStyle.containsAttribute("ATTRIBUTE_VERTICAL_PADDING"))
			{
				size.y += (Integer) currentStyle.getAttribute("ATTRIBUTE_VERTICAL_PADDING");
			}
			else
			// default vertical padding is 5 pixels per side
			{
				size.y += 10;
			}
		}
		else
		{
			size = new Point(0, 0);
		}

		if (useImages)
		{
			// With spacing 4, image size 16 and edge width 1 this is 8 + 16 + 2 = 26, and edge
			// type 2 adds another 2 for 28.
			int imageSize = 2 * imageSpacing
					+ (Integer) currentStyle.getAttribute("ATTRIBUTE_IMAGE_SIZE")
					+ 2 * (Integer) currentStyle.getAttribute("EDGE_WIDTH");

			if ((Integer) currentStyle.getAttribute("ATTRIBUTE_EDGE_TYPE") == 2)
			{
				imageSize += 2 * (Integer) currentStyle.getAttribute("EDGE_WIDTH");
			}

			size.x += imageSize;

			if (size.y < imageSize)
			{
				size.y = imageSize;
			}
		}

		// do hint checking
		if (hHint != SWT.DEFAULT)
		{
			if (hHint > size.y)
			{
				size.y = hHint;
			}
		}
		if (wHint != SWT.DEFAULT)
		{
			if (wHint > size.x)
			{
				size.x = wHint;
			}
		}

		gc.dispose();

		return size;
	}

	/**
	 * Paint the button.
	 * 
	 * @param gc the GC to use for painting
	 */
	private void paint(GC gc)
	{
		Rectangle bounds = getClientArea();
		int width = bounds.width;
		int height = bounds.height;

		int edgeWidth = paintEdge(gc);
		// The gradient is inset by half the edge width on each side, so with edge 2 it is drawn at
		// (1, 1) and is 2 pixels smaller in each dimension.
		int margin = edgeWidth / 2;
		paintGradient(gc, new Rectangle(margin, margin, width - edgeWidth, height - edgeWidth));
		paintFocus(gc, bounds, edgeWidth);

		// paint the dropdown arrow on top if we are a dropdown button
		if (isDropDown)
		{
			// The arrow is 4 high and centered vertically; horizontally it gets 2 pixels on each
			// side of its 7-pixel width, so width 80 with edge 2 gives x = 80 - 1 - 11 = 68.
			int arrowY = (bounds.height - 4) / 2;
			int arrowX = bounds.width - margin - 2 - 7 - 2;
			gc.drawImage(dropDownArrow, arrowX, arrowY);
		}

		int imageSize = (Integer) currentStyle.getAttribute("ATTRIBUTE_IMAGE_SIZE");

		drawImages(gc, bounds, imageSize, edgeWidth);
		drawText(gc, bounds, imageSize, edgeWidth);
	}

	/**
	 * Paints the edge of the button. Subclasses must override to provide their own edge.
	 * 
	 * @param gc the GC to use for painting
	 * @return the paint inset
	 */
	protected abstract int paintEdge(GC gc);

	/**
	 * Paints the gradient for the button.
	 * 
	 * @param gc the GC to use for painting
	 */
	protected abstract void paintGradient(GC gc, Rectangle bounds);

	/**
	 * Paints the focus ring for the button.
	 * 
	 * @param gc The GC to use for painting
	 * @param bounds The current bounds of the button
	 * @param edgeWidth The edge width
	 */
	protected abstract void paintFocus(GC gc, Rectangle bounds, int edgeWidth);

	/**
	 * Draw the images for this button.
	 * 
	 * @param gc the GC to paint with
	 * @param bounds the bounds of the button
	 * @param imageSize the size of the images to draw
	 * @param edgeWidth the width of the edges of this widget
	 */
	private void drawImages(GC gc, Rectangle bounds, int imageSize, int edgeWidth)
	{ 
		if (useImages)
		{
			Point imageLocation = new Point(0, 0);
			imageLocation.y = (bounds.height - imageSize) / 2;

			Image imageToDraw = null;
			// pick the correct image to display
			if (!isEnabled)
			{
				if (disabledImage != null)
				{
					imageToDraw = disabledImage;
				}
				else
				{
					// we don't have a disabled button image, so copy from
					// the regular image
					// and generate a disabled image
					setDisabledImage(ImageDescriptor.createWithFlags(
							ImageDescriptor.createFromImage(image), SWT.IMAGE_DISABLE));
					imageToDraw = disabledImage;
				}
			}
			// if we are hovered, see if a hover image has been defined
			else if (isHovered)
			{
				// if a depressed image has been defined and we are depressed,
				// use that image instead of the hover image
				if (isDepressed && depressedImage != null)
				{
					imageToDraw = depressedImage;	
				}
				else
				{
					imageToDraw = hoverImage;
				}
				
				// no hover image, so use the normal image
				if (imageToDraw == null)
				{
					imageToDraw = image;
				}
			}
			else
			{
				imageToDraw = image;
			}

			if (buttonText == null && !isDropDown)
			{
				imageLocation.x = (bounds.width - imageSize) / 2;
			}
			else if (buttonText != null && !isDropDown)
			{
				gc.setFont(textFont);
				Point textSize = gc.textExtent(buttonText, SWT.DRAW_MNEMONIC);
				// Image and text are centered as one group: width 100, image 16, spacing 4 and
				// text 40 give x = 20, and drawText places the text at 20 + 16 + 4 = 40.
				imageLocation.x = (bounds.width - imageSize - imageSpacing - textSize.x) / 2;
			}
			else
			{
				// In a drop-down button the image is left-aligned after half the edge, the hover
				// inset and the spacing.
				imageLocation.x = (edgeWidth / 2) + HOVER_SIZE + imageSpacing;
			}

			gc.setInterpolation(SWT.HIGH);
			gc.setAntialias(SWT.ON);
			
			// The whole source image is scaled to an imageSize square whatever its own size.
			gc.drawImage(imageToDraw, 0, 0, imageToDraw.getBounds().width,
					                     imageToDraw.getBounds().height, 
					                     imageLocation.x, 
					                     imageLocation.y,
					                     imageSize,
					                     imageSize);
		}
	}

	/**
	 * Draws the text for the button.
	 * 
	 * @param gc The GC to use for painting
	 * @param bounds The bounds of this button
	 * @param imageSize The size of the image
	 * @param edgeWidth The width of the edge
	 */
	private void drawText(GC gc, Rectangle bounds, int imageSize, int edgeWidth)
	{
		if (buttonText != null)
		{
			gc.setFont(textFont);
			if (isEnabled)
			{
				gc.setForeground(currentStyle.getColor("COLOR_TEXT"));
			}
			else
			{
				gc.setForeground(currentStyle.getColor("COLOR_DISABLED_TEXT"));
			}
			Point textSize = gc.textExtent(buttonText, SWT.DRAW_MNEMONIC);

			Point buttonTextLocation = new Point(0, 0);
			// the vertical location is the same for all cases
			buttonTextLocation.y = (bounds.height - textSize.y) / 2;

			// set the horizontal location
			if (useImages && !isDropDown)
			{
				buttonTextLocation.x = (bounds.width - imageSize - imageSpacing - textSize.x) / 2
						+ imageSize + imageSpacing;
			}
			else if (!isDropDown)
			{
				buttonTextLocation.x = (bounds.width - textSize.x) / 2;
			}
			else if (useImages && isDropDown)
			{
				// The text starts where the left-aligned image ends.
				buttonTextLocation.x = imageSpacing + (edgeWidth / 2) +
										HOVER_SIZE + imageSize;
			}
			else
			{
				buttonTextLocation.x = (edgeWidth / 2) + HOVER_SIZE + 2;
			}

			gc.drawText(buttonText, buttonTextLocation.x, buttonTextLocation.y, SWT.DRAW_MNEMONIC | SWT.DRAW_TRANSPARENT);
		}
	}

	@Override
	public void paintControl(PaintEvent e)
	{
		paint(e.gc);
	}

	public void keyTraversed(TraverseEvent e)
	{
		if (e.detail == SWT.TRAVERSE_MNEMONIC)
		{
			int mnemonic = localFindMnemonic(getText());
			// The mnemonic character is compared case-insensitively with the typed character.
			if (mnemonic != -1
					&& String.valueOf(getText().charAt(mnemonic)).equalsIgnoreCase(
							String.valueOf(e.character)))
			{
				handleToggle();

				Point menuPosition = getButtonMenuPosition();

				handleMenus(menuPosition.x, menuPosition.y);

				Event event = new Event();
				event.widget = this;

				fireSelectionEvent(event);
				// Consuming the traversal keeps the mnemonic from being handled again by other
				// controls.
				e.doit = false;
			}
		}

		else if (e.detail == SWT.TRAVERSE_ARROW_NEXT || e.detail == SWT.TRAVERSE_ARROW_PREVIOUS
				|| e.detail == SWT.TRAVERSE_TAB_NEXT || e.detail == SWT.TRAVERSE_TAB_PREVIOUS)
		{
			// Tab and arrow traversal are allowed so focus can leave the button.
			e.doit = true;
		}
	}

	/**
	 * Convenience method to find a mnemonic on the button label.
	 * 
	 * @param characters the text of the button
	 * @return the index of the character
	 */
	private int localFindMnemonic(String characters)
	{
		if (characters == null)
		{
			return -1;
		}

		// A single '&' marks the next character as the mnemonic and "&&" is an escaped ampersand
		// that is skipped. For "Save && E&xit" the pair at 5–6 is skipped and 10 (the 'x') is
		// returned. A trailing '&' or no marker returns -1.
		int index = 0;
		int length = characters.length();
		do
		{
			while (index < length && characters.charAt(index) != '&')
			{
				index++;
			}

			if (++index >= length)
			{
				return -1;
			}

			if (characters.charAt(index) != '&')
			{
				return index;
			}

			index++;
		}
		while (index < length);

		return -1;
	}

	/**
	 * Strips the mnemonic character from the given text.
	 * 
	 * @param text the string to be stripped of its mnemonic
	 * @return the string without its mnemonic
	 */
	private String stripMnemonic(String text)
	{
		String result = null;
		int mnemonic = localFindMnemonic(text);

		StringBuilder sb = new StringBuilder();
		if (mnemonic != -1)
		{
			// The returned index points just past the '&', so cutting at mnemonic - 1 drops only
			// the marker: "&File" gives index 1 and "File". Escaped "&&" pairs are left doubled.
			sb.append(text.substring(0, mnemonic - 1));
			sb.append(text.substring(mnemonic, text.length()));
			result = sb.toString();
		}
		else
		{
			result = text;
		}

		return result;
	}

	@Override
	public void focusGained(FocusEvent e)
	{
		isFocused = true;

		redraw();
	}

	@Override
	public void focusLost(FocusEvent e)
	{
		isFocused = false;

		redraw();
	}

	/**
	 * Adds a selection listener for this Button
	 * 
	 * @param listener the listener to add to this button
	 */
	public void addSelectionListener(SelectionListener listener)
	{
		selectionListeners.add(listener);
	}

	/**
	 * Removes a selection listener for this Button
	 * 
	 * @param listener the listener to remove from this button
	 */
	public void removeSelectionListener(SelectionListener listener)
	{
		selectionListeners.remove(listener);
	}

	/**
	 * Fires a Selection Event
	 * 
	 * @param event the original Event
	 */
	private void fireSelectionEvent(Event event)
	{
		// A disabled button does nothing; otherwise the action runs before the selection listeners
		// are notified.
		if (isEnabled)
		{
			if (action != null)
			{
				action.run();
			}

			SelectionEvent selectionEvent = new SelectionEvent(event);
			for (SelectionListener listener : selectionListeners)
			{
				listener.widgetSelected(selectionEvent);
			}
		}
	}

	/**
	 * Handles the toggling of the button.
	 */
	private void handleToggle()
	{
		if (buttonType == TYPE_TOGGLE)
		{
			isToggled = !isToggled;
		}

		if (action != null && (action.getStyle() == IAction.AS_CHECK_BOX || action.getStyle() == IAction.AS_RADIO_BUTTON))
		{
			// The checked state is set before fireSelectionEvent runs the action, so the action
			// sees the new state: a check box flips, a radio button is checked.
			action.setChecked(action.getStyle() == IAction.AS_RADIO_BUTTON || !action.isChecked());
		}
	}

	/**
	 * Display the menu from the menu creator, if there is one.
	 * 
	 * @param menuX the x position to display the menu
	 * @param menuY the y position to display the menu
	 */
	private void handleMenus(int menuX, int menuY)
	{
		// if we have a menu creator, show the menu
		if (menuCreator != null)
		{
			// The creator is asked for the menu on every activation.
			Menu menu = menuCreator.getMenu(this);
			menu.setLocation(menuX, menuY);
			menu.setVisible(true);
		}
	}

	/**
	 * Updates the images from the action
	 */
	private void updateImagesFromAction()
	{
		// clear all of our current images
		disposeImages();
	
		ImageDescriptor baseImage = action.getImageDescriptor();

		if (baseImage != null)
		{
			// Set before setImage because the descriptor variant of setImage leaves this flag
			// unchanged.
			useImages = true;
			setImage(baseImage);
			
			ImageDescriptor hoverImage = action.getHoverImageDescriptor();
			
			// no hover image, so set the base image as the hover image
			if (hoverImage != null)
			{
				setHoverImage(hoverImage);
			}
			else
			{
				// The fallback hover image is a separate image made from the same descriptor, so
				// each one is disposed independently.
				setHoverImage(baseImage);
			}
			
			ImageDescriptor disabledImage = action.getDisabledImageDescriptor();
			
			// insert the correct disabledImage
			if (disabledImage != null)
			{
				setDisabledImage(disabledImage);
			}
			// no disabled image, so set it to be the grayed out version of the 
			// base image 
			else
			{
				// copy the image data from the base image
				setDisabledImage(ImageDescriptor.createWithFlags(baseImage, SWT.IMAGE_DISABLE));
			}
		}
		else
		{
			useImages = false;
		}
	}

	/**
	 * Gets the location to display the menu from the button.
	 * 
	 * @return the location of the button's menu
	 */
	private Point getButtonMenuPosition()
	{
		Rectangle bounds = getBounds();

		// Uses the same 2 + 7 + 2 offset as the painted arrow, so the menu opens at the arrow's
		// left edge and the button's vertical middle, converted to display coordinates.
		return toDisplay(bounds.width - 2 - 7 - 2, bounds.height / 2);
	}

	/**
	 * The mouse tracking handler
	 */
	private class MouseTrackHandler implements MouseTrackListener
	{
		@Override
		public void mouseEnter(MouseEvent e)
		{
			isHovered = true;
			redraw();
		}

		@Override
		public void mouseExit(MouseEvent e)
		{
			isHovered = false;
			redraw();
		}

		@Override
		public void mouseHover(MouseEvent e)
		{
		}
		
	}
	/**
	 * The mouse handler
	 */
	private class MouseHandler implements MouseListener
	{

		@Override
		public void mouseDoubleClick(MouseEvent e)
		{			
		}

		@Override
		public void mouseDown(MouseEvent e)
		{
			// Only the first mouse button presses or activates the button.
			if (e.button == 1 && isEnabled)
			{
				isDepressed = true;
				redraw();
			}						
		}

		@Override
		public void mouseUp(MouseEvent e)
		{
			if (e.button == 1 && isEnabled)
			{				
				Event event = new Event();
				event.button = e.button;
				event.widget = CustomButton.this;
				
				// The pressed look is cleared before the menu opens and listeners run.
				isDepressed = false;
				redraw();
							
				// The button's rectangle and the release point are both in display coordinates so
				// they can be compared.
				Point p = toDisplay(0, 0);
				Rectangle global = new Rectangle(p.x, p.y, getBounds().width, getBounds().height);
				p = toDisplay(e.x, e.y);
				
				// on the Mac, only act when the mouse is released over the button
				if (global.contains(p) || !OSUtils.isMac())
				{
					handleToggle();
					// The menu opens at the mouse release point rather than at the arrow.
					handleMenus(p.x, p.y);
					fireSelectionEvent(event);
				}
			}						
		}	
	}
	
	/**
	 * The key handler.
	 */
	private class KeyHandler implements KeyListener
	{
		@Override
		public void keyPressed(KeyEvent e)
		{			
			if (e.keyCode == SWT.SPACE && isEnabled)
			{
				isDepressed = true;
				redraw();
			}
			else
				if (e.keyCode == SWT.TAB)
				{
					// do nothing for keyboard navigation
				}
		}

		@Override
		public void keyReleased(KeyEvent e)
		{			
			// Enter and space both activate on release, but only space shows the pressed look on
			// key down.
			if ((e.keyCode == SWT.CR || e.keyCode == SWT.SPACE) && isEnabled)
			{
				handleToggle();
				Event event = new Event();
				event.widget = CustomButton.this;
				
				Point menuPosition = getButtonMenuPosition();

				handleMenus(menuPosition.x, menuPosition.y);
				
				fireSelectionEvent(event);
			}
			
			if (isDepressed)
			{
				isDepressed = false;
				
				// fireSelectionEvent runs the action and listeners, which may have disposed the
				// button, so the redraw is skipped then.
				if (!isDisposed())
				{
					redraw();
				}
			}
		}	
	}
	
	/**
	 * The action listener to monitor the associated action for changes.
	 */
	private class ActionPropertyListener implements IPropertyChangeListener
	{

		@Override
		public void propertyChange(final PropertyChangeEvent event)
		{
			Display display = getDisplay();
			
			// ensure that only the thread that created the control is the only
			// one updating it
			if (display.getThread() == Thread.currentThread())
			{
				// run in the same thread as the button
				update(event);				
			}
			else
			{
				// run the update in the button's thread
				display.asyncExec(new Runnable()
				{
					public void run()
					{
						update(event);
					}
				});
			}
		}

		/**
		 * Update the button for the property change.
		 * 
		 * @param event The property change event
		 */
		private void update(PropertyChangeEvent event)
		{
			if (event.getProperty().equals(Action.TOOL_TIP_TEXT))
			{
				setToolTipText((String) event.getNewValue());
			}
			else
				if (event.getProperty().equals(Action.TEXT))
				{
					setText((String) event.getNewValue());
				}
				else
					if (event.getProperty().equals(Action.ENABLED))
					{
						setEnabled((Boolean) event.getNewValue());
					}
					else
						if (event.getProperty().equals(Action.IMAGE))
						{
							updateImagesFromAction();								
						}

			// always need to be regenerated
			getParent().layout(true);
			redraw();

			CustomButton.this.getAccessible().setFocus(ACC.CHILDID_SELF);
		}
		
	}
	
	public void getDescription(AccessibleEvent e)
	{
		// The tooltip is preferred; otherwise the label is reported without its mnemonic marker.
		if (!isDisposed() && getToolTipText() != null)
		{
			e.result = getToolTipText();
		}
		else if (!isDisposed() && getText() != null)
		{
			e.result = stripMnemonic(getText());
		}
	}
	
}
