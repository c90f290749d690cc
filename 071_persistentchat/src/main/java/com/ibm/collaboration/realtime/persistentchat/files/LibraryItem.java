package com.ibm.collaboration.realtime.persistentchat.files;

import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Item;

/**
 * Owner-drawn row of a LibraryList. It has no native widget: the list assigns its bounds through
 * setBounds and paints it by calling onPaint.
 */
public class LibraryItem extends Item {

	/**
	 * These colours and fonts are created once per class on the default display and shared by
	 * every item. They are never disposed per item.
	 */
	private static final Color A_BACKGROUND_COLOR = new Color(Display
			.getDefault(), 0xf1, 0xf1, 0xf1);
	private static final Color B_BACKGROUND_COLOR = new Color(Display
			.getDefault(), 0xfa, 0xfa, 0xfa);
	private static final Color SELECTED_BACKGROUND_COLOR = new Color(Display
			.getDefault(), 0xdb, 0xf1, 0xf8);
	private static final Color NAME_COLOR = new Color(Display.getDefault(),
			0x48, 0x48, 0x48);
	private static final Font NAME_FONT = new Font(Display.getDefault(),
			"Arial", 9, SWT.BOLD); //$NON-NLS-1$
	private static final Color TITLE_COLOR = new Color(Display.getDefault(),
			0x66, 0x66, 0x66);
	private static final Font TITLE_FONT = new Font(Display.getDefault(),
			"Arial", 8, SWT.NORMAL); //$NON-NLS-1$
	private static final Color BOTTOM_BORDER_COLOR = new Color(Display
			.getDefault(), 0xdc, 0xdb, 0xdb);

	private static final int LEFT_MARGIN = 8;
	private static final int RIGHT_MARGIN = 12;
	private static final int TOP_MARGIN = 8;

	private static final int PHOTO_SIZE = 32;
	private static final int PHOTO_TEXT_PADDING = 8;

	/**
	 * Compared with index % 2, so even rows use A_BACKGROUND_COLOR and odd rows use
	 * B_BACKGROUND_COLOR.
	 */
	private static final int ITEM_TYPE_A = 0;

	private LibraryList parent;

	private FileItem fileDetails;

	private Rectangle g_itemRect = new Rectangle(0, 0, 0, 0);
	private boolean g_bIsSelected;
	private boolean g_bIsFocusOn;

	private int g_iItemMinWidth;

	private Image icon;

	/**
	 * Constructs a new instance of this class given a parent (which must be a
	 * <code>LibraryList</code>) and a style value describing its behavior and
	 * appearance. The item is added to the end of the items maintained by its
	 * parent.
	 * <p>
	 * The style value is either one of the style constants defined in class
	 * <code>SWT</code> which is applicable to instances of this class, or must
	 * be built by <em>bitwise OR</em>'ing together (that is, using the
	 * <code>int</code> "|" operator) two or more of those <code>SWT</code>
	 * style constants. The class description lists the style constants that are
	 * applicable to the class. Style bits are also inherited from superclasses.
	 * </p>
	 * 
	 * @param parent
	 *            the parent control
	 * @param style
	 *            the style of the control to construct
	 * 
	 * @exception SWTException
	 *                <ul>
	 *                <li>ERROR_THREAD_INVALID_ACCESS - if not called from the
	 *                thread that created the parent</li>
	 *                <li>ERROR_INVALID_SUBCLASS -if this class is not an
	 *                allowed subclass</li>
	 *                </ul>
	 * 
	 * @see SWT
	 */
	public LibraryItem(LibraryList parent, int style) {
		// Appends the item by using the list's current item count as the index.
		this(parent, style, parent.getItemCount());
	}

	/**
	 * Constructs a new instance of this class given a parent (which must be a
	 * <code>LibraryList</code>), a style value describing its behavior and
	 * appearance, and the index at which to place it in the items maintained by
	 * its parent.
	 * <p>
	 * The style value is either one of the style constants defined in class
	 * <code>SWT</code> which is applicable to instances of this class, or must
	 * be built by <em>bitwise OR</em>'ing together (that is, using the
	 * <code>int</code> "|" operator) two or more of those <code>SWT</code>
	 * style constants. The class description lists the style constants that are
	 * applicable to the class. Style bits are also inherited from superclasses.
	 * </p>
	 * 
	 * @param parent
	 *            a library list control which will be the parent of the new
	 *            instance (cannot be null)
	 * @param style
	 *            the style of control to construct
	 * @param index
	 *            the index to store the receiver in its parent
	 * 
	 * @exception IllegalArgumentException
	 *                <ul>
	 *                <li>ERROR_NULL_ARGUMENT - if the parent is null</li>
	 *                </ul>
	 * @exception SWTException
	 *                <ul>
	 *                <li>ERROR_THREAD_INVALID_ACCESS - if not called from the
	 *                thread that created the parent</li>
	 *                </ul>
	 * @see LibraryItem#getStyle
	 * @see LibraryItem#checkSubclass
	 */
	public LibraryItem(LibraryList parent, int style, int index) {
		super(parent, style);
		this.parent = parent;
		parent.addItem(this, index);
	}

	/**
	 * Disposes the item itself. The icon is the image cache's shared image for the file type, so
	 * it is left for other items.
	 */
	public void dispose() {
		super.dispose();
	}

	/**
	 * Fills the item's area with its background colour.
	 * 
	 * @param gc
	 *            The graphics context to draw on
	 * @param iItemType
	 *            The item type, which selects the alternating row colour
	 */
	private void drawBackground(GC gc, int iItemType) {
		if (isSelected())
			gc.setBackground(SELECTED_BACKGROUND_COLOR);
		else {
			if (iItemType == ITEM_TYPE_A)
				gc.setBackground(A_BACKGROUND_COLOR);
			else
				gc.setBackground(B_BACKGROUND_COLOR);
		}
		gc.fillRectangle(g_itemRect);
	}

	private void drawBottomBorder(GC gc) {
		gc.setForeground(BOTTOM_BORDER_COLOR);
		// The border is drawn on the last pixel row inside the item (height - 1), so it stays
		// within the item's own redraw area.
		gc.drawLine(g_itemRect.x, g_itemRect.y + g_itemRect.height - 1,
				g_itemRect.x + g_itemRect.width, g_itemRect.y
						+ g_itemRect.height - 1);
	}

	private void drawFocus(GC gc) {
		// The focus rectangle is inset 2 px on every side, hence 4 px less in width and height.
		gc.drawFocus(g_itemRect.x + 2, g_itemRect.y + 2, g_itemRect.width - 4,
				g_itemRect.height - 4);
	}

	/**
	 * Draws the item's file icon.
	 * 
	 * @param gc
	 *            The graphics context to draw on
	 */
	private void drawPhoto(GC gc) {
		// The icon is fetched on first paint and cached. setData must already have supplied a
		// FileItem, or fileDetails is null here.
		if (icon == null)
			icon = getFileIcon();
		Rectangle iconBounds = icon.getBounds();
		// Whatever the source size, the icon is scaled into a 32x32 square.
		gc.drawImage(icon, 0, 0, iconBounds.width, iconBounds.height, g_itemRect.x
				+ LEFT_MARGIN, g_itemRect.y + getTopMargin(), PHOTO_SIZE,
				PHOTO_SIZE);
	}
	
	/**
	 * Draws the item's name and file details.
	 * 
	 * @param gc
	 *            The graphics context to draw on
	 */
	private void drawText(GC gc) {
		// Text starts at x + 48 (8 margin + 32 photo + 8 padding) and is cut to the item width
		// minus 60. For example, a 300 px item cuts text at 240 px.
		int iRightMargin = 60;
		int iTextWidth = g_itemRect.width - iRightMargin;

		int iNameHeight;
		gc.setForeground(NAME_COLOR);
		gc.setFont(NAME_FONT);
		String sCutText = SwtUtils.cutText(gc, getText(), iTextWidth);

		Point nameExtent = gc.textExtent(sCutText);

		iNameHeight = nameExtent.y;
		gc.drawText(sCutText, g_itemRect.x + LEFT_MARGIN + PHOTO_SIZE
				+ PHOTO_TEXT_PADDING, g_itemRect.y + getTopMargin());

		String tagline = getFileDetails();
		// The detail line is placed directly under the name, offset by the name's measured height.
		// The null check covers subclasses, since the version here always returns text.
		if (tagline != null) {
			gc.setForeground(TITLE_COLOR);
			gc.setFont(TITLE_FONT);

			sCutText = SwtUtils.cutText(gc, tagline, iTextWidth);

			gc.drawText(sCutText, g_itemRect.x + LEFT_MARGIN + PHOTO_SIZE
					+ PHOTO_TEXT_PADDING,
					g_itemRect.y + getTopMargin() + iNameHeight);
		}
	}

	/**
	 * Returns a rectangle describing the receiver's size and location relative
	 * to its parent.
	 * 
	 * @return the receiver's bounding rectangle
	 * 
	 * @exception SWTException
	 *                <ul>
	 *                <li>ERROR_WIDGET_DISPOSED - if the receiver has been
	 *                disposed</li>
	 *                <li>ERROR_THREAD_INVALID_ACCESS - if not called from the
	 *                thread that created the receiver</li>
	 *                </ul>
	 */
	public Rectangle getBounds() {
		checkWidget();

		// Returns a copy, so callers cannot move the item by editing the result.
		return new Rectangle(g_itemRect.x, g_itemRect.y, g_itemRect.width,
				g_itemRect.height);
	}

	/** @return The minimum width required for the LibraryList to draw this item */
	int getItemMinWidth() {
		return g_iItemMinWidth;
	}
	
	private Image getFileIcon() {
		return fileDetails.getIcon();
		
	}
	
	protected String getFileDetails() {
		// Builds "timestamp | size" from the attached FileItem.
		StringBuilder details = new StringBuilder(String.valueOf(fileDetails.timestamp));
		details.append(" | "); //$NON-NLS-1$
		details.append(fileDetails.getSize());
		
		return details.toString();
	}

	/**
	 * @return The top margin of this item
	 */
	private int getTopMargin() {
		return TOP_MARGIN;
	}

	/**
	 * Returns <code>true</code> if the receiver is selected, and false
	 * otherwise.
	 * 
	 * @return the receiver's selection state
	 */
	public boolean isSelected() {
		return g_bIsSelected;
	}

	/**
	 * Paints the item. Called by the library list's on paint method.
	 * 
	 * @param p_chatGc
	 *            The graphics context of the LibraryList control.
	 */
	void onPaint(GC p_chatGc) {
		// Row colour alternates by the item's current position in the list, not by its creation
		// order.
		drawBackground(p_chatGc, parent.indexOf(this) % 2);

		drawPhoto(p_chatGc);

		drawText(p_chatGc);

		drawBottomBorder(p_chatGc);

		if (g_bIsFocusOn) {
			drawFocus(p_chatGc);
		}
	}

	void redraw() {
		// Repaints only this item's rectangle. false means the list's children are not redrawn.
		if (parent == null || parent.isDisposed())
			return;
		parent.redraw(g_itemRect.x, g_itemRect.y, g_itemRect.width,
				g_itemRect.height, false);
	}

	/** Called by the library list to set the bounds of the item. */
	void setBounds(Rectangle p_bounds) {
		// The rectangle is stored as given, so later changes to the same object move this item.
		g_itemRect = p_bounds;
	}

	public void setData(Object data) {
		super.setData(data);
		// Only FileItem data updates fileDetails. Other data leaves the previous details in place.
		if (data instanceof FileItem) {
			if (data != fileDetails) {
				icon = null;
			}
			fileDetails = (FileItem) getData();
		}
	}

	/**
	 * Sets if the item has focus.
	 * 
	 * @param isFocused
	 *            true if the item should be drawn with the focus rectangle.
	 */
	void setFocus(boolean isFocused) {
		g_bIsFocusOn = isFocused;

		redraw();
	}

	/**
	 * Sets the selection state of the item.
	 * 
	 * @param isSelected
	 *            true if the item should be drawn as 'selected'.
	 */
	void setSelected(boolean isSelected) {
		g_bIsSelected = isSelected;

		redraw();
	}
}
