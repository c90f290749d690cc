package com.ibm.rcp.swt.swidgets;

import com.ibm.rcp.swt.swidgets.skins.AbstractSkinInfo;
import com.ibm.rcp.swt.swidgets.skins.SCoolBarSkinInfo;
import com.ibm.rcp.swt.swidgets.skins.Skin;
import com.ibm.rcp.swt.swidgets.skins.styled.StyledCoolBarSkin;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TypedListener;

/**
 * Instances of this class represent a selectable user interface object
 * that represents a draggable rectangular area within an SCoolBar.
 * <p>
 * <dl>
 * <dt><b>Styles:</b></dt>
 * <dd>DROP_DOWN, RIGHT</dd>
 * <dt><b>Events:</b></dt>
 * <dd>Selection</dd>
 * </dl>
 * </p>
 */
public class SCoolItem extends Item
{

	/**
	 * Control contained in this item.
	 */
	Control control;

	/**
	 * Preferred item position.
	 */
	int preferredX = -1, preferredY = -1;

	/**
	 * Preferred item heights.
	 */
	int preferredHeight = -1, preferredWidth = -1;

	/**
	 * Minimum item heights.
	 */
	int minimumWidth, minimumHeight;

	/**
	 * Actual item width and height.
	 */
	int width = -1, height = -1;
	
	/**
	 * The white space before item.
	 */
	int hIndent = 0;
	int vIndent = 0;

	/**
	 * Is preferred postion set
	 */
	boolean isPreferredPositionSet = false;
	
	/**
	 * Is preferred size set
	 */
	boolean isPreferredSizeSet = false;

	/**
	 * Rectangle describing item location, width and height.
	 */
	Rectangle itemBounds = new Rectangle(0, 0, 0, 0);

	boolean wrap = false;

	/**
	 * True if the item is aligned to the right.
	 */
	boolean alignment = false;

	/**
	 * Down Arrow image.
	 */
	Image arrowImage = null;
	
	/**
	 * Reference to parent cool bar control.
	 */
	private SCoolBar parent = null;

	/**
	 * Widget chevron enabled
	 */
	boolean chevronEnabled = false;

	/**
	 * chevron Toolbar
	 */
	SToolBar chevron;

	/**
	 * Listener that releases the chevron when the item is disposed.
	 */
	private DisposeListener chevronDisposeListener;

	/**
	 * gripper state
	 */
	int gripperState;

	/**
	 * Item the tooltip.
	 */
	String toolTipText;

	/**
	 * Constructs a new instance of this class given its parent
	 * (which must be a <code>CoolBar</code>) and a style value
	 * describing its behavior and appearance. The item is added
	 * to the end of the items maintained by its parent.
	 * <p>
	 * The style value is either one of the style constants defined in
	 * class <code>SWT</code> which is applicable to instances of this
	 * class, or must be built by <em>bitwise OR</em>'ing together
	 * (that is, using the <code>int</code> "|" operator) two or more
	 * of those <code>SWT</code> style constants. The class description
	 * lists the style constants that are applicable to the class.
	 * Style bits are also inherited from superclasses.
	 * </p>
	 *
	 * @param parent a composite control which will be the parent of the new instance (cannot be null)
	 * @param style the style of control to construct
	 *
	 * @exception IllegalArgumentException <ul>
	 *    <li>ERROR_NULL_ARGUMENT - if the parent is null</li>
	 * </ul>
	 * @exception SWTException <ul>
	 *    <li>ERROR_THREAD_INVALID_ACCESS - if not called from the thread that created the parent</li>
	 * </ul>
	 *
	 * @see SWT#DROP_DOWN
	 * @see SWT#RIGHT
	 * @see Widget#checkSubclass
	 * @see Widget#getStyle
	 */
	public SCoolItem(SCoolBar parent, int style)
	{
		// Appends the item at the end, because the index equals the current item count.
		this(parent, style, parent.getItemCount());
	}

	/**
	 * Constructs a new instance of this class given its parent
	 * (which must be a <code>CoolBar</code>), a style value
	 * describing its behavior and appearance, and the index
	 * at which to place it in the items maintained by its parent.
	 * <p>
	 * The style value is either one of the style constants defined in
	 * class <code>SWT</code> which is applicable to instances of this
	 * class, or must be built by <em>bitwise OR</em>'ing together
	 * (that is, using the <code>int</code> "|" operator) two or more
	 * of those <code>SWT</code> style constants. The class description
	 * lists the style constants that are applicable to the class.
	 * Style bits are also inherited from superclasses.
	 * </p>
	 *
	 * @param parent a composite control which will be the parent of the new instance (cannot be null)
	 * @param style the style of control to construct
	 * @param index the index at which to store the receiver in the parent's items
	 * 
	 * @exception IllegalArgumentException <ul>
	 *    <li>ERROR_NULL_ARGUMENT - if the parent is null</li>
	 * </ul>
	 * @exception SWTException <ul>
	 *    <li>ERROR_THREAD_INVALID_ACCESS - if not called from the thread that created the parent</li>
	 * </ul>
	 *
	 * @see SWT#DROP_DOWN
	 * @see SWT#RIGHT
	 * @see Widget#checkSubclass
	 * @see Widget#getStyle
	 */
	public SCoolItem(SCoolBar parent, int style, int index)
	{
		// createItem runs last, so the parent registers an item whose chevron and alignment flags
		// are already set.
		super(parent, style);
		this.parent = parent;

		if( (style & SWT.DROP_DOWN) == SWT.DROP_DOWN )
			chevronEnabled = true;

		if( (style & SWT.RIGHT) == SWT.RIGHT )
			alignment = true;

		parent.createItem(this, index);
	}

	/**
	 * Adds the listener to receive events.
	 * <p>
	 * <code>widgetSelected</code> is called when the item is selected by the user.
	 * The item event details field defines buttons to recognise dropdown selection.
	 * <code>widgetDefaultSelected</code> behaves the same as <code>widgetSelected</code>
	 * for this item.
	 * 
	 * @param listener the listener which should be notified
	 *
	 * @exception IllegalArgumentException <ul>
	 *    <li>ERROR_NULL_ARGUMENT - if the listener is null</li>
	 * </ul>
	 * @exception SWTException <ul>
	 *    <li>ERROR_WIDGET_DISPOSED - if the receiver has been disposed</li>
	 *    <li>ERROR_THREAD_INVALID_ACCESS - if not called from the thread that created the receiver</li>
	 * </ul>
	 * 
	 * @see SelectionListener
	 * @see #removeSelectionListener
	 * @see SelectionEvent
	 */
	public void addSelectionListener(SelectionListener listener)
	{
		checkWidget();
		if( listener == null )
		{
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		}
		// One wrapper is registered for both events, so widgetDefaultSelected is called for
		// default selections too.
		TypedListener typedListener = new TypedListener(listener);
		addListener(SWT.Selection, typedListener);
		addListener(SWT.DefaultSelection, typedListener);
	}

	/**
	 * This overload always passes changed as true.
	 */
	public Point computeSize(int wHint, int hHint)
	{
		return computeSize(wHint, hHint, true);
	}

	/**
	 * Compute size of cool item.
	 * 
	 * @param wHint horizontal hint.
	 * @param hHint vertical hint.
	 * @param changed true if widget has changed since last compute.
	 * @return Size of cool item.
	 */
	public Point computeSize(int wHint, int hHint, boolean changed)
	{
		checkWidget();

		// get the insets that surround the cool item.
		Skin skin = parent.styledSkin;
		AbstractSkinInfo skinInfo = new SCoolBarSkinInfo();

		// A hint other than SWT.DEFAULT overrides the control's computed size in that dimension.
		int width = wHint;
		int height = hHint;

		// compute size of control contained in cool item.
		if( control != null )
		{
			Point size = control.computeSize(width, height);
			if( wHint == SWT.DEFAULT )
			{
				width = size.x;
			}
			if( hHint == SWT.DEFAULT )
			{
				height = size.y;
			}
			
			// add gripper size
			Point gripperSize = getGripperSize();
			// In a vertical bar the gripper's x adds to the height and its y is a minimum width;
			// in a horizontal bar it is the reverse. For example, a horizontal item with a 100x24
			// control and a 6x30 gripper gives 106x30 before borders.
			if( (parent.getStyle() & SWT.VERTICAL) == SWT.VERTICAL )
			{
				height += gripperSize.x;
				// A gripper dimension of SWT.DEFAULT spans the item and imposes no minimum.
				if( gripperSize.y != SWT.DEFAULT )
					width = Math.max(width, gripperSize.y);
			}
			else
			{
				width += gripperSize.x;
				if( gripperSize.y != SWT.DEFAULT )
					height = Math.max(height, gripperSize.y);
			}
		}
		else
		{
			// With no control, the size comes from the skin, and any SWT.DEFAULT dimension becomes
			// 0.
			skinInfo.part = 19;
			Point size = skin.getSize(skinInfo);
			if( height == SWT.DEFAULT )
			{
				if( size.y != SWT.DEFAULT )
					height = size.y;
				else
					height = 0;
			}
			if( width == SWT.DEFAULT )
			{
				if( size.x != SWT.DEFAULT )
					width = size.x;
				else
					width = 0;
			}
		}

		// get margins
		Rectangle borders = null;
		if( skin != null )
		{
			skinInfo.part = 21;
			borders = skin.getRect(skinInfo);
		}

		// With no skin rectangle, borders add nothing.
		if( borders == null )
		{
			borders = new Rectangle(0, 0, 0, 0);
		}

		// The border rectangle is read as insets: x and y are the leading edges, width and height
		// the trailing ones. Borders of (2,3,2,3) add 4 to the width and 6 to the height.
		width += borders.x + borders.width;
		height += borders.y + borders.height;

		return new Point(width, height);
	}

	/**
	 * Create chevron image.
	 * @return Image used inside chevron item.
	 */
	private Image createArrowImage(int width, int height)
	{
		// create an image that will be used to render chevron
		PaletteData palette = new PaletteData(0xff00, 0xff0000, 0xff000000);
		// The caller owns the returned image; updateChevron disposes the previous one when it
		// replaces it.
		ImageData imageData = new ImageData(width, height, 32, palette);
		imageData.transparentPixel = 1;
		Image arrowImage = new Image(parent.getDisplay(), imageData);
		Skin skin = parent.styledSkin;
		if( skin != null )
		{
			AbstractSkinInfo skinInfo = new SCoolBarSkinInfo();
			skinInfo.part = 14;
			skinInfo.state = 0;
			
			GC gc = new GC(arrowImage);
			
			// draw the chevron in the new image.
			skin.drawDecoration(gc, new Rectangle(0, 0, width, height), skinInfo);
			
			// Only the GC is released here; the image stays live for the chevron item.
			gc.dispose();
		}
		
		return arrowImage;
	}
	
	/**
	 * Obtain cool item borders.
	 * @return Rectangle describing position and width of borders.
	 */
	private Rectangle getItemBorders()
	{
		Skin skin = parent.styledSkin;
		Rectangle borders = null;

		// get the insets that surround the cool item.
		if( skin != null )
		{
			// get margins
			AbstractSkinInfo skinInfo = new SCoolBarSkinInfo();
			skinInfo.state = 0;
			skinInfo.part = 21;
			borders = skin.getRect(skinInfo);
		}

		// A missing skin or rectangle yields zero borders, so callers can always add or subtract
		// them.
		if( null == borders )
		{
			borders = new Rectangle(0, 0, 0, 0);
		}

		return borders;
	}

	/**
	 * Returns a rectangle describing the receiver's size and location relative to its parent.
	 * @return the receiver's size and location
	 *
	 * @exception SWTException <ul>
	 *    <li>ERROR_WIDGET_DISPOSED - if the receiver has been disposed</li>
	 *    <li>ERROR_THREAD_INVALID_ACCESS - if not called from the thread that created the receiver</li>
	 * </ul>
	 */
	public Rectangle getBounds()
	{
		checkWidget();
		// Returns a copy, so callers cannot change itemBounds through it.
		return new Rectangle(itemBounds.x, itemBounds.y, itemBounds.width, itemBounds.height);
	}
	
	/**
	 * Disposes the widget and notify listeners.
	 */
	public void dispose()
	{
		// The parent drops the item before the widget is disposed.
		parent.destroyItem(this);

		// When the chevron dispose listener runs during this call, it has already cleared the
		// chevron and arrow image, so the following steps find nothing left to release.
		super.dispose();

		// delete control created to support chevron.
		disposeChevron();

		// delete image created to render chevron.
		if (arrowImage != null)
		{
			if (!arrowImage.isDisposed())
			{
				arrowImage.dispose();
			}
			arrowImage = null;
		}
	}

	/**
	 * Dispose chevron support.
	 */
	private void disposeChevron()
	{
		if (chevron != null)
		{
			if (!chevron.isDisposed())
			{
				// get toolitem
				SToolItem toolItem = chevron.getItem(0);

				// delete image.
				Image image = toolItem.getImage();
				// The item image is arrowImage, which is why the field below is cleared without a
				// second dispose.
				if (image != null && !image.isDisposed())
				{
					image.dispose();
					toolItem.setImage(null);
				}

				// delete tool item.
				toolItem.dispose();

				// delete tool bar.
				chevron.dispose();
			}

			// The fields are cleared even if the toolbar was already disposed, so updateChevron
			// builds a new one.
			chevron = null;
			arrowImage = null;
		}
	}

	/**
	 * Returns the bounding rectangle of the receiver's gripper.
	 * The rectangle is relative to the parent widget. An empty
	 * rectangle is returned when no gripper is shown.
	 * @return rectangle describing gripper location and width/height.
	 */
	Rectangle getGripperRect()
	{
		AbstractSkinInfo skinInfo = new SCoolBarSkinInfo();
		skinInfo.state = 0;
		skinInfo.part = 1;

		// position gripper in the middle of cool bar.
		Point size = getGripperSize();
		// SWT.DEFAULT on the cross axis stretches the gripper across the item; on the layout axis
		// it means no gripper.
		if( (parent.getStyle() & SWT.VERTICAL) == SWT.VERTICAL )
		{
			if( size.y == SWT.DEFAULT )
				size.y = 0;
			if( size.x == SWT.DEFAULT )
				size.x = itemBounds.width;
		}
		else
		{
			if( size.x == SWT.DEFAULT )
				size.x = 0;
			if( size.y == SWT.DEFAULT )
				size.y = itemBounds.height;
		}

		// An empty rectangle lets callers subtract the gripper width without a check.
		if( size.x == 0 || size.y == 0 )
			return new Rectangle(0, 0, 0, 0);
		else
		{
			// Centers the gripper vertically. With an item at y 10, height 30, and a gripper
			// height of 20, y is 10 + 15 - 10 = 15.
			int y = itemBounds.y + ((itemBounds.height / 2) - (size.y / 2));
			return new Rectangle(itemBounds.x, y, size.x, size.y);
		}
	}

	/**
	 * Returns the control that is used to fill the bounds of
	 * the item.
	 *
	 * @return the control
	 *
	 * @exception SWTException <ul>
	 *    <li>ERROR_WIDGET_DISPOSED - if the receiver has been disposed</li>
	 *    <li>ERROR_THREAD_INVALID_ACCESS - if not called from the thread that created the receiver</li>
	 * </ul>
	 */
	public Control getControl()
	{
		checkWidget();
		return control;
	}

	/**
	 * Returns if the dropdown will be displayed or not.
	 *
	 * @return false if no dropdown is shown
	 *
	 * @exception SWTException <ul>
	 *    <li>ERROR_WIDGET_DISPOSED - if the receiver has been disposed</li>
	 *    <li>ERROR_THREAD_INVALID_ACCESS - if not called from the thread that created the receiver</li>
	 * </ul>
	 */
	public boolean isChevronEnabled()
	{
		checkWidget();
		return chevronEnabled;
	}

	/**
	 * Return size of chevron.
	 */
	private Point getChevronSize()
	{
		Skin skin = parent.styledSkin;
		AbstractSkinInfo skinInfo = new SCoolBarSkinInfo();

		Point size = null;

		if( skin != null )
		{
			skinInfo.part = 14;
			size = skin.getSize(skinInfo);
		}

		if( size == null )
		{
			size = new Point(0, 0);
		}

		return size;
	}

	/**
	 * Return insets to chevron item.
	 */
	private Rectangle getChevronInsets()
	{
		Skin skin = parent.styledSkin;
		AbstractSkinInfo skinInfo = new SCoolBarSkinInfo();

		Rectangle insets = null;

		if( skin != null )
		{
			skinInfo.part = 40;
			insets = skin.getRect(skinInfo);
		}

		if( insets == null )
		{
			insets = new Rectangle(0, 0, 0, 0);
		}

		return insets;
	}

	/**
	 * Returns the minimum size of the item, taking into account item
	 * borders, the gripper and, when shown, the chevron.
	 *
	 * @return a point containing the minimum width and minimum height of the item
	 *
	 * @exception SWTException <ul>
	 *    <li>ERROR_WIDGET_DISPOSED - if the receiver has been disposed</li>
	 *    <li>ERROR_THREAD_INVALID_ACCESS - if not called from the thread that created the receiver</li>
	 * </ul>
	 */
	Point getMinimumItemSize()
	{
		checkWidget();

		// minimum size takes into account item minimum size, item borders,
		// gripper and possibly chevron (is visible).
		int width = minimumWidth;

		Rectangle borders = getItemBorders();
		width += borders.x + borders.width;

		// does item need srevron
		Rectangle gripperRect = getGripperRect();
		width += gripperRect.width;

		// Chevron space is added only for SToolBar items with the chevron enabled whose minimum
		// width is below the preferred width. For example, a minimum of 40, borders 2+2, and a
		// gripper of 6 give 50; with a preferred width of 120, the chevron width and its insets
		// are added.
		if( control instanceof SToolBar )
		{
			if( chevronEnabled )
			{
				if( width < preferredWidth )
				{
					Point size = getChevronSize();
					Rectangle insets = getChevronInsets();
					width += insets.x + size.x + insets.width;
				}
			}
		}

		// The height is the application minimum alone, with no borders or gripper.
		return new Point(width, minimumHeight);
	}

	/**
	 * Returns the minimum size that the application specified for the item.
	 * <p>
	 * Initially, this will have the default value (0,0) but this will
	 * not prevent the caller from collapsing an item to zero width
	 * or height. The default value is provided as a hint for when
	 * the application is in control of the sizing.
	 * </p>
	 *
	 * @return a point containing the minimum width and height of the item
	 *
	 * @exception SWTException <ul>
	 *    <li>ERROR_WIDGET_DISPOSED - if the receiver has been disposed</li>
	 *    <li>ERROR_THREAD_INVALID_ACCESS - if not called from the thread that created the receiver</li>
	 * </ul>
	 */
	public Point getMinimumSize()
	{
		checkWidget();
		return new Point(minimumWidth, minimumHeight);
	}

	/**
	 * Returns the receiver's parent, which must be a <code>CoolBar</code>.
	 * @return the receiver's parent
	 *
	 * @exception SWTException <ul>
	 *    <li>ERROR_WIDGET_DISPOSED - if the receiver has been disposed</li>
	 *    <li>ERROR_THREAD_INVALID_ACCESS - if not called from the thread that created the receiver</li>
	 * </ul>
	 */
	public Control getParent()
	{
		// There is no checkWidget here, so this also works on a disposed item.
		return parent;
	}

	/**
	 * Returns the preferred location where the item is placed inside 
	 * the cool bar. In horizontal cool bar the x value will be used 
	 * and in vertical y will be used.
	 * @return Point describing preferred location.
	 */
	public Point getPreferredLocation()
	{
		checkWidget();
		return new Point(preferredX, preferredY);
	}

	/**
	 * Returns the preferred size of the item.
	 * <p>
	 * When the preferred width or height has not been specified, it is
	 * computed from the control and includes borders and gripper.
	 * </p>
	 * @return a point containing the preferred width and height of the item
	 *
	 * @exception SWTException <ul>
	 *    <li>ERROR_WIDGET_DISPOSED - if the receiver has been disposed</li>
	 *    <li>ERROR_THREAD_INVALID_ACCESS - if not called from the thread that created the receiver</li>
	 * </ul>
	 */
	public Point getPreferredSize()
	{
		checkWidget();

		// Both preferred fields start at -1, which equals SWT.DEFAULT, so they are computed until
		// set.
		int width = preferredWidth;
		int height = preferredHeight;

		// Once either dimension is unset, the gripper and insets are added to both, including an
		// explicitly set one.
		if( control != null && (preferredWidth == SWT.DEFAULT || preferredHeight == SWT.DEFAULT) )
		{
			Point size = control.computeSize(width, height);
			if( preferredWidth == SWT.DEFAULT )
				width = size.x;
			if( preferredHeight == SWT.DEFAULT )
				height = size.y;

			// get the insets that surround the cool item.
			Skin skin = parent.styledSkin;
			AbstractSkinInfo skinInfo = new SCoolBarSkinInfo();
			
			// add gripper size
			Point gripperSize = getGripperSize();
			if( (parent.getStyle() & SWT.VERTICAL) == SWT.VERTICAL )
			{
				height += gripperSize.x;
				if( gripperSize.y != SWT.DEFAULT )
					width = Math.max(width, gripperSize.y);
			}
			else
			{
				width += gripperSize.x;
				if( gripperSize.y != SWT.DEFAULT )
					height = Math.max(height, gripperSize.y);
			}

			// get margins
			Rectangle insets = null;
			if( skin != null )
			{
				// These insets come from a different skin part than getItemBorders, so this size
				// and computeSize can differ.
				skinInfo.part = 5;
				insets = skin.getRect(skinInfo);
			}

			if( null == insets )
			{
				insets = new Rectangle(0, 0, 0, 0);
			}

			width += insets.x + insets.width;
			height += insets.y + insets.height;
		}

		return new Point(width, height);
	}

	/**
	 * Returns a point describing the receiver's size. The
	 * x coordinate of the result is the width of the item.
	 * The y coordinate of the result is the height of the
	 * item.
	 *
	 * @return the receiver's size
	 *
	 * @exception SWTException <ul>
	 *    <li>ERROR_WIDGET_DISPOSED - if the receiver has been disposed</li>
	 *    <li>ERROR_THREAD_INVALID_ACCESS - if not called from the thread that created the receiver</li>
	 * </ul>
	 */
	public Point getSize()
	{
		checkWidget();
		// Recreates an empty rectangle so a null itemBounds reads as size 0x0.
		if( itemBounds == null )
		{
			itemBounds = new Rectangle(0, 0, 0, 0);
		}
		return new Point(itemBounds.width, itemBounds.height);
	}

	/**
	 * Returns the receiver's tool tip text, or null if it has
	 * not been set.
	 *
	 * @return the receiver's tool tip text
	 *
	 * @exception SWTException <ul>
	 *    <li>ERROR_WIDGET_DISPOSED - if the receiver has been disposed</li>
	 *    <li>ERROR_THREAD_INVALID_ACCESS - if not called from the thread that created the receiver</li>
	 * </ul>
	 */
	public String getToolTipText()
	{
		checkWidget();
		return toolTipText;
	}

	/**
	 * Handle chevron selection.
	 * @param event Widget selection event.
	 */
	private void onChevronSelection(Event event)
	{
		Rectangle bounds = chevron.getBounds();

		Event e = new Event();
		// ARROW in detail tells selection listeners that the chevron was pressed.
		e.detail = SWT.ARROW;
		// Only horizontal bars get a popup anchor, just below the chevron; in vertical bars x and
		// y stay 0.
		if( (parent.getStyle() & SWT.VERTICAL) != SWT.VERTICAL )
		{
			e.x = bounds.x;
			e.y = bounds.y + bounds.height;
		}
		notifyListeners(SWT.Selection, e);
	}

	/**
	 * Removes the listener.
	 *
	 * @param listener the listener which should no longer be notified
	 *
	 * @exception IllegalArgumentException <ul>
	 *    <li>ERROR_NULL_ARGUMENT - if the listener is null</li>
	 * </ul>
	 * @exception SWTException <ul>
	 *    <li>ERROR_WIDGET_DISPOSED - if the receiver has been disposed</li>
	 *    <li>ERROR_THREAD_INVALID_ACCESS - if not called from the thread that created the receiver</li>
	 * </ul>
	 *
	 * @see SelectionListener
	 * @see #addSelectionListener
	 */
	public void removeSelectionListener(SelectionListener listener)
	{
		checkWidget();
		if( listener == null )
		{
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		}
		// Removes both registrations made by addSelectionListener.
		removeListener(SWT.Selection, listener);
		removeListener(SWT.DefaultSelection, listener);
	}

	/**
	 * Sets the receiver's size and location to the rectangular
	 * area specified by the arguments. The <code>x</code> and
	 * <code>y</code> fields of the rectangle are relative to
	 * the receiver's parent.
	 * 
	 * @param x the new x coordinate for the receiver
	 * @param y the new y coordinate for the receiver
	 * @param width the new width for the receiver
	 * @param height the new height for the receiver
	 */
	public void setBounds(int x, int y, int width, int height)
	{
		// The public variant never changes the preferred location.
		setBounds(x, y, width, height, false);
	}

	/**
	 * Sets the receiver's size and location to the rectangular
	 * area specified by the arguments. The <code>x</code> and
	 * <code>y</code> fields of the rectangle are relative to
	 * the receiver's parent.
	 * 
	 * @param x the new x coordinate for the receiver
	 * @param y the new y coordinate for the receiver
	 * @param width the new width for the receiver
	 * @param height the new height for the receiver
	 * @param updatePreferred true if preferred location is defined by item geometry
	 */
	void setBounds(int x, int y, int width, int height, boolean updatePreferred)
	{
		checkWidget();

		// itemBounds is written first because getGripperRect and updateChevron read it.
		itemBounds.x = x;
		itemBounds.y = y;
		itemBounds.width = width;
		itemBounds.height = height;

		if( control != null )
		{
			Rectangle oldBounds = control.getBounds();

			// compute the new size of the control
			int newWidth = 0;
			Rectangle gripperRect = getGripperRect();
			// An item no wider than its gripper gives the control the gripper width instead of
			// zero or less. A width of 100, a gripper of 6, and borders 2+2 give 90; a 12-pixel
			// chevron with insets 1+1 reduces that to 76.
			if( width > gripperRect.width )
			{
				newWidth = width - gripperRect.width;
			}
			else
			{
				newWidth = gripperRect.width;
			}
			Rectangle insets = getItemBorders();
			newWidth -= insets.x + insets.width;

			int newY = y;
			int newHeight = height - (insets.y + insets.height);

			// does item need srevron
			if( control instanceof SToolBar )
			{
				if( chevronEnabled )
				{
					if( itemBounds.width < preferredWidth )
					{
						Point size = getChevronSize();
						insets = getChevronInsets();
						newWidth -= insets.x + size.x + insets.width;
					}
				}
			}

			// The control's x is offset by the gripper width only.
			int newX = itemBounds.x + gripperRect.width;
			Rectangle newBounds = new Rectangle(newX, newY, newWidth, newHeight);
			// The control is resized only when its bounds change, which avoids redundant resize
			// events.
			if( !newBounds.equals(oldBounds) )
			{
				control.setBounds(newBounds);
			}
		}
		// Runs after the control is resized, because updateChevron reads the control's size.
		updateChevron();

		// Records the placed position as the preferred location.
		if( updatePreferred )
			setPreferredLocation(x, y);
	}

	/**
	 * Enables or disables the chevron that is shown when the item
	 * is narrower than its preferred width.
	 * 
	 * @param chevronEnabled the new chevronEnabled flag.
	 *
	 * @exception SWTException <ul>
	 *    <li>ERROR_WIDGET_DISPOSED - if the receiver has been disposed</li>
	 *    <li>ERROR_THREAD_INVALID_ACCESS - if not called from the thread that created the receiver</li>
	 * </ul>
	 */
	public void setChevronEnabled(boolean chevronEnabled)
	{
		checkWidget();

		// exit if style has not changed.
		if( this.chevronEnabled == chevronEnabled )
			return;

		// set requested style.
		this.chevronEnabled = chevronEnabled;

		// update cool item.
		updateChevron();
	}

	/**
	 * Sets the control that is used to fill the bounds of
	 * the item.
	 *
	 * @param control the new control
	 *
	 * @exception IllegalArgumentException <ul>
	 *    <li>ERROR_INVALID_ARGUMENT - if the control has been disposed</li>
	 *    <li>ERROR_INVALID_PARENT - if the control is not in the same widget tree</li>
	 * </ul>
	 * @exception SWTException <ul>
	 *    <li>ERROR_WIDGET_DISPOSED - if the receiver has been disposed</li>
	 *    <li>ERROR_THREAD_INVALID_ACCESS - if not called from the thread that created the receiver</li>
	 * </ul>
	 */
	public void setControl(Control control)
	{
		checkWidget();
		if( control != null )
		{
			if( control.isDisposed() )
				SWT.error(SWT.ERROR_INVALID_ARGUMENT);
			// The control must be a direct child of this item's SCoolBar.
			if( control.getParent() != parent )
				SWT.error(SWT.ERROR_INVALID_PARENT);
		}
		// Null clears the control and leaves the previous control's bounds unchanged.
		this.control = control;
		if( control != null )
		{
			// compute the position of the control
			int newX = itemBounds.x;
			int newY = itemBounds.y;
			int newWidth = 0;
			int newHeight = itemBounds.height;

			// compute new width of the control
			Rectangle insets = getItemBorders();
			// There is no lower bound here, so an unsized item yields a zero or negative width.
			newWidth = itemBounds.width - insets.x - insets.width;
			Rectangle gripperRect = getGripperRect();
			newWidth -= gripperRect.width;

			// is chevron shown, take one into account
			if( control instanceof SToolBar )
			{
				if( chevronEnabled )
				{
					// width here is itemBounds.width, as in setBounds.
					if( itemBounds.width < preferredWidth )
					{
						Point size = getChevronSize();
						insets = getChevronInsets();
						newWidth -= insets.x + size.x + insets.width;
					}
				}
			}

			control.setBounds(newX, newY, newWidth, newHeight);
		}
	}

	/**
	 * Sets the minimum size to the specified width and height.
	 * <p>
	 * Initially, this will have the default values (0,0), but this will
	 * not prevent the caller from collapsing an item to zero width
	 * or height. The default values are provided as a hint for when
	 * the application is in control of the sizing.
	 *
	 * @param width the minimum width of the item
	 * @param height the minimum height of the item
	 *
	 * @exception SWTException <ul>
	 *    <li>ERROR_WIDGET_DISPOSED - if the receiver has been disposed</li>
	 *    <li>ERROR_THREAD_INVALID_ACCESS - if not called from the thread that created the receiver</li>
	 * </ul>
	 *
	 */
	public void setMinimumSize(int width, int height)
	{
		checkWidget();
		// Values are stored as given, without validation.
		minimumWidth = width;
		minimumHeight = height;
	}

	/**
	 * Sets the minimum size with the specified point.
	 * <p>
	 * Initially, this will have the default values (0,0), but this will
	 * not prevent the caller from collapsing an item to zero width
	 * or height. The default values are provided as a hint for when
	 * the application is in control of the sizing.
	 *
	 * @param size a point containing the new minimum width and height of the item
	 *
	 * @exception IllegalArgumentException <ul>
	 *    <li>ERROR_NULL_ARGUMENT when the size is null</li>
	 * </ul>
	 * @exception SWTException <ul>
	 *    <li>ERROR_WIDGET_DISPOSED - if the receiver has been disposed</li>
	 *    <li>ERROR_THREAD_INVALID_ACCESS - if not called from the thread that created the receiver</li>
	 * </ul>
	 *
	 */
	public void setMinimumSize(Point size)
	{
		checkWidget();
		if( size == null )
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		setMinimumSize(size.x, size.y);
	}

	/**
	 * Sets the preferred location for the item. Usually developer wants
	 * to set preferred location only of fixed sized items (e.g. drop down)
	 * so that coolbar could layout items in narrow space by comparing
	 * their preferred positions with layout steps tool items use.
	 * @param point Point describing preferred location.
	 */
	public void setPreferredLocation(Point point)
	{
		setPreferredLocation(point.x, point.y);
	}

	/**
	 * Sets the preferred location for the item by providing its top-left corner.
	 * Usually developer wants to set preferred location only of fixed sized items 
	 * (e.g. drop down)so that coolbar could layout items in narrow space by 
	 * comparing their preferred positions with layout steps tool items use.
	 * 
	 * @param x x value for preferred location.
	 * @param y y value for preferred location.
	 *
	 * @exception SWTException <ul>
	 *    <li>ERROR_WIDGET_DISPOSED - if the receiver has been disposed</li>
	 *    <li>ERROR_THREAD_INVALID_ACCESS - if not called from the thread that created the receiver</li>
	 * </ul>
	 */
	public void setPreferredLocation(int x, int y)
	{
		checkWidget();
		// Both coordinates must be non-negative to count as set; passing -1 clears the preferred
		// position.
		isPreferredPositionSet = (x >= 0 && y >= 0) ? true : false;
		preferredX = x;
		preferredY = y;
		
		// Preposition the right hand side of the cool bar.
		if( (getStyle() & SWT.RIGHT) == SWT.RIGHT )
		{
			alignment = preferredX == -1 ? true : false;
		}

	}

	/**
	 * Sets the preferred size of the item to the specified point.
	 * <p>
	 * Usually developer wants to set preferred size only of fixed sized items so 
	 * that coolbar could layout items of non-fixed sizes in narrow space.
	 * </p>
	 * @param size Point describing the preferred size of the widget.
	 */
	public void setPreferredSize(Point size)
	{
		setPreferredSize(size.x, size.y);
	}

	/**
	 * Sets the preferred width and height of the item to the specified width and height.
	 * <p>
	 * Usually developer wants to set preferred size only of fixed sized items so 
	 * that coolbar could layout items of non-fixed sizes in narrow space.
	 * </p>
	 * @param width Preferred width of the cool item.
	 * @param height Preferred height of the cool item.
	 *
	 * @exception SWTException <ul>
	 *    <li>ERROR_WIDGET_DISPOSED - if the receiver has been disposed</li>
	 *    <li>ERROR_THREAD_INVALID_ACCESS - if not called from the thread that created the receiver</li>
	 * </ul>
	 */
	public void setPreferredSize(int width, int height)
	{
		checkWidget();
		// After this, setSize stops writing itemBounds.
		this.isPreferredSizeSet = true;
		this.preferredWidth = width;
		this.preferredHeight = height;
	}

	/**
	 * Sets the size of the receiver to the specified width and height.
	 * 
	 * @param width the new width for the receiver
	 * @param height the new height for the receiver
	 *
	 * @exception SWTException <ul>
	 *    <li>ERROR_WIDGET_DISPOSED - if the receiver has been disposed</li>
	 *    <li>ERROR_THREAD_INVALID_ACCESS - if not called from the thread that created the receiver</li>
	 * </ul>
	 */
	public void setSize(int width, int height)
	{
		checkWidget();

		// fetch minimum width and height
		int minWidth = Math.max(width, minimumWidth);

		// adjust size if preferred size is not set by user
		if( !isPreferredSizeSet )
		{
			itemBounds.width = minWidth;
			itemBounds.height = height;
		}

		// use values from basic size if preferred size is not set
		if( preferredWidth == SWT.DEFAULT )
			preferredWidth = minWidth;
		if( preferredHeight == SWT.DEFAULT )
			preferredHeight = height;

		// is the size of the tool item affecting chevron visibility?
		boolean chevronCheck = false;
		if( control instanceof SToolBar )
		{
			if( chevronEnabled )
			{
				if( minWidth < preferredWidth )
				{
					chevronCheck = true;
				}
			}
		}

		// compute control size when necessary.
		if( control != null )
		{
			// get the insets that surround the cool item.
			StyledCoolBarSkin skin = parent.styledSkin;
			AbstractSkinInfo skinInfo = new SCoolBarSkinInfo();

			// get margins
			Point size = null;
			if( skin != null )
			{
				skinInfo.part = 1;
				size = getGripperSize();
			}

			if( null == size )
			{
				size = new Point(0, 0);
			}

			int newWidth = 0;
			// Uses the same gripper-width fallback as setBounds for very narrow items.
			if( minWidth > size.x )
			{
				newWidth = minWidth - size.x;
			}
			else
			{
				newWidth = size.x;
			}
			Rectangle insets = getItemBorders();
			newWidth -= insets.x + insets.width;

			// For example, a height of 30 with top and bottom borders of 3 gives the control 24.
			int newHeight = height - (insets.y + insets.height);

			// is chevron shown, take one into account
			if( chevronCheck )
			{
				Point chevronSize = getChevronSize();
				insets = getChevronInsets();
				newWidth -= insets.x + chevronSize.x + insets.width;
			}

			// store computed control size
			Point controlSize = new Point(newWidth, newHeight);

			control.setSize(controlSize);
		}

		// notify parent about size change.
		parent.relayout();

		// control chevron size.
		updateChevron();
	}

	/**
	 * Sets the receiver's size to the specified size.
	 *
	 * @param size the new size for the receiver
	 *
	 * @exception IllegalArgumentException <ul>
	 *    <li>ERROR_NULL_ARGUMENT - if the point is null</li>
	 * </ul>
	 * @exception SWTException <ul>
	 *    <li>ERROR_WIDGET_DISPOSED - if the receiver has been disposed</li>
	 *    <li>ERROR_THREAD_INVALID_ACCESS - if not called from the thread that created the receiver</li>
	 * </ul>
	 */
	public void setSize(Point size)
	{
		checkWidget();
		if( size == null )
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		setSize(size.x, size.y);
	}

	/**
	 * Sets the receiver's tool tip text to the argument, which
	 * may be null indicating that no tool tip text should be shown.
	 *
	 * @param string the new tool tip text (or null)
	 *
	 * @exception SWTException <ul>
	 *    <li>ERROR_WIDGET_DISPOSED - if the receiver has been disposed</li>
	 *    <li>ERROR_THREAD_INVALID_ACCESS - if not called from the thread that created the receiver</li>
	 * </ul>
	 */
	public void setToolTipText(String string)
	{
		checkWidget();
		toolTipText = string;
	}

	/**
	 * Update chevron when dropdown selected or item width changed.
	 */
	private void updateChevron()
	{
		// dispose chevron if not enabled.
		if( !chevronEnabled )
		{
			// Disabling the chevron releases the toolbar and image instead of just hiding them.
			disposeChevron();
			return;
		}

		// exit is there is not control in this item.
		if( control == null )
		{
			return;
		}

		// exit if this is not a toolbar control item
		if( !(control instanceof SToolBar) )
		{
			return;
		}

		// exit if width is not known
		if( itemBounds.width == 0 )
		{
			// A zero width means the item has not been laid out yet, so no chevron is created.
			return;
		}

		// get chevron size and insets
		Point size = getChevronSize();
		Rectangle insets = getChevronInsets();

		// get item borders.
		Rectangle borders = getItemBorders();

		// retrieve current width of item.
		int updatedWidth = itemBounds.width;

		// the chevron is not displayed when the preferred width of the item
		// fits into the current width of the cool item.
		if( preferredWidth <= updatedWidth )
		{
			// The chevron is hidden but kept, for reuse when the item shrinks again.
			if( chevron != null )
			{
				chevron.setVisible(false);
			}
			return;
		}

		if( chevron == null )
		{
			// create areas used to manage chevron.
			chevron = new SToolBar(parent, SWT.NONE);
			chevron.setData("class","chevron");
			SToolItem toolItem = null;

			// create chevron tool item
			toolItem = new SToolItem(chevron, SWT.PUSH);
			toolItem.addListener(SWT.Selection, new Listener()
			{

				public void handleEvent(Event event)
				{
					onChevronSelection(event);
				}

			});
			
			// A mouse-up with any button other than the first also fires chevron selection; the
			// first button is left to the item's Selection listener.
			chevron.addListener(SWT.MouseUp, new Listener()
			{

				public void handleEvent(Event event)
				{
					if( event.button != 1 )
						onChevronSelection(event);
				}

			});
			
			// Registered only once, so a chevron rebuilt after disposal adds no further listener.
			if( chevronDisposeListener == null )
			{
			chevronDisposeListener = new DisposeListener()
			{
				public void widgetDisposed(DisposeEvent e)
				{
					
					disposeChevron();
					chevron = null;
				}			
			};
			addDisposeListener(chevronDisposeListener);
			}
		}

		// get width of control contained within cool bar item and
		// the size of the current arrow image.
		int controlWidth = 0;
		int arrowSize = 0;

		// controlWidth holds the control's extent across the bar: x in vertical bars, y in
		// horizontal ones.
		if( (parent.getStyle() & SWT.VERTICAL) == SWT.VERTICAL )
		{
			controlWidth = control.getSize().x;

			if( arrowImage != null )
			{
				arrowSize = arrowImage.getBounds().width;
			}
		}
		else
		{
			controlWidth = control.getSize().y;

			if( arrowImage != null )
			{
				arrowSize = arrowImage.getBounds().height;
			}
		}

		// take into account current height of control and height
		// of item.
		controlWidth = Math.min(controlWidth, itemBounds.height);
		// At least 1, so the image is never zero high. A control extent of 24 with insets 2+2
		// gives 20.
		int arrowHeight = Math.max(1, controlWidth - insets.y - insets.height);

		// create new image if arrow height has changed
		if( arrowSize != arrowHeight )
		{
			Image image = createArrowImage(size.x, arrowHeight);
			chevron.getItem(0).setImage(image);

			// dispose old arrow image
			if( arrowImage != null )
				arrowImage.dispose();
			arrowImage = image;
		}

		// get location of chevron
		int chevronX = itemBounds.x + updatedWidth - size.x - insets.width - borders.width;
		int chevronY = itemBounds.y;
		int chevronHeight = controlWidth;
		Rectangle chevronRect = new Rectangle(chevronX, chevronY, size.x, chevronHeight);

		// change chevron size
		chevron.setBounds(chevronRect);
		chevron.getItem(0).setWidth(size.x);
		
		// An existing tooltip is replaced only when the parent supplies one.
		if(parent.getItemChevronToolTipText()!=null)
		{
			chevron.getItem(0).setToolTipText(parent.getItemChevronToolTipText());
		}
		// make chevron visible
		chevron.setVisible(true);
		Control[] list = parent.getTabList();
		parent.setTabList(list);
	}

	/**
	 * Paints the gripper of the item.
	 * @param gc GC used to paint decorations.
	 * @param state state of the item.
	 */
	void paint(GC gc, int state)
	{
		AbstractSkinInfo skinInfo = new SCoolBarSkinInfo();

		skinInfo.state = state;

		// paint gripper. 
		if( !parent.getLocked() )
		{
			Rectangle gripperRect = getGripperRect();
			skinInfo.state = gripperState;
			if( gripperRect != null )
			{
				Point size = null;
				skinInfo.part = 1;
				size = parent.styledGripperSkin.getSize(skinInfo);

				// draw gripper from the gripper skin. 
				if( size != null && size.x != 0 && size.y != 0 )
				{
					skinInfo.part = 1;
					parent.styledGripperSkin.drawDecoration(gc, gripperRect, skinInfo);
				}
				// draw default gripper.
				else
				{
					skinInfo.part = 41;
					parent.styledSkin.drawDecoration(gc, gripperRect, skinInfo);
				}
			}
		}
	}

	/**
	 * Return size of gripper. If no gripper is defined (0,0) is returned to
	 * indicate that no gripper image is drawn.
	 */
	Point getGripperSize()
	{
		Point size = null;
		AbstractSkinInfo skinInfo = new SCoolBarSkinInfo();
		// With no gripper skin, the size falls back to 0x0, so getGripperRect returns an empty
		// rectangle.
		if( parent.styledGripperSkin != null )
		{
			// get gripper size from gripper skin.
			skinInfo.part = 1;
			size = parent.styledGripperSkin.getSize(skinInfo);

			// if no size available from gripper skin use the default gripper
			if( size == null || size.x == 0 || size.y == 0 )
			{
				skinInfo.part = 41;
				size = parent.styledSkin.getSize(skinInfo);
			}
		}

		if( size == null )
		{
			size = new Point(0, 0);
		}
		
		return size;
	}

}
