package com.ibm.rcp.swt.swidgets;

import com.ibm.rcp.swt.swidgets.skins.AbstractSkinInfo;
import com.ibm.rcp.swt.swidgets.skins.SButtonSkinInfo;
import com.ibm.rcp.swt.swidgets.skins.STabFolderSkinInfo;
import com.ibm.rcp.swt.swidgets.skins.Skin;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.TypedListener;

/**
 * Instances of this class represent a selectable user interface object
 * corresponding to a tab for a page in a STabFolder.
 *
 * @see TabFolder
 * @see TabItem
 */
public class STabItem extends Item {
	STabFolder parent;
	int x, y, width;
	int height = 0;
	Control control;
	String toolTipText;
	int tabState = 1;
	Rectangle closeRect = new Rectangle(0, 0, 0, 0);
	int closeImageState = 0;
	boolean showClose = false;
	Rectangle dropDownRect = new Rectangle(0, 0, 0, 0);
	int dropDownState = 0;
	boolean hasDropDown = false;
	static final int LEFT_MARGIN = 7;
	static final int RIGHT_MARGIN = 7;
	static final int TOP_MARGIN = 4;
	static final int BOTTOM_MARGIN = 3;
	static final int INTERNAL_SPACING = 2;
	static final int DRAW_TEXT_FLAGS = 1;
	static final String ELLIPSIS = "...";
	/**
	 * Each display count includes the three ellipsis characters.
	 */
	private static final int MIN_DISPLAY_CHARS = 7;
	private static final int MIN_DISPLAY_CHARS_ICONONLY = 5;
	private static final int MAX_DISPLAY_CHARS = 35;

	/**
	 * Set by shortenText when a title had to be cut.
	 */
	private boolean bTitleTruncated = false;
	private ArrayList menuListeners = new ArrayList(3);
	/**
	 * The drop-down is painted and measured only while this is above 0.
	 */
	private int menuItemCount = 0;

	/**
	 * Constructs a new instance of this class given its parent
	 * (which must be a <code>STabFolder</code>)
	 * and a style value describing its behavior and appearance.
	 * The item is added to the end of the items maintained by its parent.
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
	 * @param parent a STabFolder which will be the parent of the new instance (cannot be null)
	 * @param style the style of control to construct
	 *
	 * @exception IllegalArgumentException <ul>
	 *    <li>ERROR_NULL_ARGUMENT - if the parent is null</li>
	 * </ul>
	 * @exception SWTException <ul>
	 *    <li>ERROR_THREAD_INVALID_ACCESS - if not called from the thread that created the parent</li>
	 *    <li>ERROR_INVALID_SUBCLASS - if this class is not an allowed subclass</li>
	 * </ul>
	 *
	 * @see SWT#DEFAULT
	 * @see SWT#CLOSE
	 * @see #getStyle()
	 * @see Widget#checkSubclass()
	 * @see Widget#getStyle()
	 */
	public STabItem(STabFolder parent, int style) {
		// With no index given, the item is appended after the existing items.
		this(parent, style, parent.getItemCount());
	}

	/**
	 * Constructs a new instance of this class given its parent
	 * (which must be a <code>STabFolder</code>), a style value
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
	 * @param parent a STabFolder which will be the parent of the new instance (cannot be null)
	 * @param style the style of control to construct
	 * @param index the zero-relative index to store the receiver in its parent
	 *
	 * @exception IllegalArgumentException <ul>
	 *    <li>ERROR_NULL_ARGUMENT - if the parent is null</li>
	 * </ul>
	 * @exception SWTException <ul>
	 *    <li>ERROR_THREAD_INVALID_ACCESS - if not called from the thread that created the parent</li>
	 *    <li>ERROR_INVALID_SUBCLASS - if this class is not an allowed subclass</li>
	 * </ul>
	 *
	 * @see SWT#DEFAULT
	 * @see SWT#CLOSE
	 * @see #getStyle()
	 * @see Widget#checkSubclass()
	 * @see Widget#getStyle()
	 */
	public STabItem(STabFolder parent, int style, int index) {
		super(parent, checkStyle(style));
		showClose = (style & SWT.CLOSE) != 0;
		hasDropDown = ((style & SWT.DROP_DOWN) == SWT.DROP_DOWN);
		parent.createItem(this, index);
	}

	static int checkStyle (int style) {
		// Every style bit is dropped before it reaches Item.
		return 0;
	}
	
	/**
	 * Given a GC, a String and the max possible width,
	 * returns the truncated String. The truncated part is represented
	 * by "..."
	 */
	private String shortenText(GC gc, String text, int max) {
		// Returns the text unchanged when it fits. Otherwise it sets bTitleTruncated and returns
		// the longest prefix, cut on character boundaries, whose width plus the ellipsis width is
		// at most max. For example, with max 50, ellipsis 12 and 10 px per character, "abcdef"
		// becomes "abc..." (30 + 12 = 42 fits, 40 + 12 = 52 does not).
		Skin itemSkin = parent.getItemSkin();
		int w = itemSkin.textExtent(gc, text, DRAW_TEXT_FLAGS).x;
		if (w <= max) return text;
		bTitleTruncated = true;
		int ellipseW = itemSkin.textExtent(gc, ELLIPSIS, DRAW_TEXT_FLAGS).x;
		int l = 0;
		String s = "";
		BreakIterator iterator = BreakIterator.getCharacterInstance();
		iterator.setText(text);
		int end = iterator.next();
		// BreakIterator boundaries keep a surrogate pair or combining sequence in one piece, so a
		// cut never splits a visible character.
		while (end != BreakIterator.DONE && end > 0) {
			if (itemSkin.textExtent(gc, text.substring(0, end)).x + ellipseW > max) break;
			l = end;
			end = iterator.next();
		}
		// If even the first character does not fit beside the ellipsis, l stays 0 and the result
		// is the ellipsis alone.
		if (l > 0) {
			s = text.substring(0, l);
		}
		return s + ELLIPSIS;
	}

	/**
	 * Disposes the widget.
	 */
	public void dispose() {
		if (isDisposed()) return;
		// The parent releases the item while parent is still set. The fields are cleared only
		// after super.dispose, and a second call returns at once.
		parent.destroyItem(this);
		super.dispose();
		this.parent = null;
		this.control = null;
		this.toolTipText = null;
	}
	/**
	 * Returns a rectangle describing the receiver's size and location
	 * relative to its parent.
	 *
	 * @return the receiver's bounding rectangle
	 *
	 * @exception SWTException <ul>
	 *    <li>ERROR_WIDGET_DISPOSED - if the receiver has been disposed</li>
	 *    <li>ERROR_THREAD_INVALID_ACCESS - if not called from the thread that created the receiver</li>
	 * </ul>
	 */
	public Rectangle getBounds () {
		checkWidget();
		return new Rectangle(x, y, width, height);
	}
	/**
	 * Returns the control that is used to fill the client area of
	 * the tab folder when the user selects the tab item.
	 *
	 * @return the control
	 *
	 * @exception SWTException <ul>
	 *    <li>ERROR_WIDGET_DISPOSED - if the receiver has been disposed</li>
	 *    <li>ERROR_THREAD_INVALID_ACCESS - if not called from the thread that created the receiver</li>
	 * </ul>
	 */
	public Control getControl () {
		checkWidget();
		return control;
	}
	/**
	 * Returns the receiver's parent, which must be a STabFolder.
	 *
	 * @return the receiver's parent
	 *
	 * @exception SWTException <ul>
	 *    <li>ERROR_WIDGET_DISPOSED - if the receiver has been disposed</li>
	 *    <li>ERROR_THREAD_INVALID_ACCESS - if not called from the thread that created the receiver</li>
	 * </ul>
	 */
	public STabFolder getParent () {
		checkWidget();
		return parent;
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
	 *
	 * @see #setToolTipText
	 */
	public String getToolTipText () {
		checkWidget();
		return toolTipText;
	}
	/**
	 * Return whether this item is currently visible.
	 *
	 * @return true if the item is showing
	 */
	boolean isShowing() {
		if (isDisposed() || parent == null) return false;
		int index = parent.indexOf(this);
		// In single mode only the selected item counts as showing, whatever its position.
		if (parent.single) {
			return parent.getSelection() == this;
		}

		if (index < 0) return false;
		// A selected item is showing when at most one item is displayed.
		if (parent.displayedItemCount <= 1 && this.equals(parent.getSelection())) return true;
		if (index == 0) {
			/*
			 * Give special treatment to the first item: it is always shown when selected.
			 */
			if (this.equals(parent.getSelection())) return true;
			// An unselected first item needs only its left edge within the visible area.
			return x <= parent.getRightItemEdge();
		}
		// Every other item must fit entirely, right edge included.
		return x + width <= parent.getRightItemEdge();
	}
	int paddingLeft(boolean selected) {
		// Defaults to 3 when the item skin is null. The selected flag does not change the result.
		int s = 3;
		Skin skin = parent.getItemSkin();
		if (skin != null) {
			AbstractSkinInfo info = new STabFolderSkinInfo();
			info.part = 8;
			s = skin.getRect(info).x;
		}
		return s;
	}
	int paddingRight(boolean selected) {
		int s = 3;
		Skin skin = parent.getItemSkin();
		if (skin != null) {
			AbstractSkinInfo info = new STabFolderSkinInfo();
			info.part = 8;
			s = skin.getRect(info).width;
		}
		return s;
	}
	int paddingTop(boolean selected) {
		int s = 3;
		Skin skin = parent.getItemSkin();
		if (skin != null) {
			AbstractSkinInfo info = new STabFolderSkinInfo();
			info.part = 8;
			s = skin.getRect(info).y;
		}
		return s;
	}
	int paddingBottom(boolean selected) {
		int s = 3;
		Skin skin = parent.getItemSkin();
		if (skin != null) {
			AbstractSkinInfo info = new STabFolderSkinInfo();
			info.part = 8;
			s = skin.getRect(info).height;
		}
		return s;
	}
	Rectangle computePaintBounds(Rectangle bounds, boolean selected) {
		Skin skin = parent.getSkin();
		if (skin == null) return bounds;
		// In single mode both rectangles stay empty. The result then matches bounds, but as a new
		// object.
		Rectangle tab = new Rectangle(0, 0, 0, 0);
		Rectangle button = new Rectangle(0, 0, 0, 0);
		if (!parent.single) {
			AbstractSkinInfo info = new STabFolderSkinInfo();
			info.part = 108;
			tab = skin.getRect(info);
			info.part = 111;
			button = skin.getRect(info);
		}
		Rectangle rect = null;
		if (selected) {
			int addWidth = 0;
			// A selected tab widens by twice the tab margin width only when the button rect has
			// height. It also extends up to the tab's y offset.
			if (button.height != 0) {
				addWidth += tab.width * 2;
			}
			rect = new Rectangle(bounds.x, (bounds.y + tab.y), (bounds.width + addWidth), (bounds.height - tab.y));
		} else {
			// Unselected tabs sit lower, shifted down by the margin's y plus its height.
			rect = new Rectangle(bounds.x, (bounds.y + tab.y + tab.height), bounds.width, (bounds.height - tab.y - tab.height));
		}
		return rect;
	}
	void onPaint(GC gc, boolean selected) {
		if (width == 0 || height == 0) return;
		if (!isShowing()) return;
		if (selected && (getStyle() & 2) == 2 ) {
			selected = false;
		}
		Skin skin = parent.getSkin();
		Skin itemSkin = parent.getItemSkin();
		AbstractSkinInfo info = new STabFolderSkinInfo();
		if (skin == null) return;

		Rectangle bounds = getBounds(); //x, y, width, height
		// The selected look wins over tabState. The value 8 is used only for an unselected item
		// whose tabState is 2.
		int state = (selected) ? 4 : 0;
		if (state == 0) {
			state = tabState == 2 ? 8 : 0;
		}
		bounds = computePaintBounds(bounds, selected);
		// the item only shows its icon when it is narrower than its minimum width
		boolean iconOnly = parent.enableMinimumWidthWithIconOnly() && bounds.width < getMinimumWidth(gc, selected, false) ? true : false;
		
		boolean closeOnTabs = parent.getShowCloseOnTabs();
		
		// make sure we don't allow items to extend past the last visible item
		int cutoff = Math.min(bounds.x + bounds.width, parent.getRightItemEdge());

		Rectangle paintRect = new Rectangle(bounds.x, bounds.y, bounds.width, bounds.height);
		
		info.part = 105;
		info.state = state;
		info.part = 32;
		info.state = state;
		// With a positive top padding, the background starts below it. The border is still drawn
		// over the full paintRect.
		int pad = itemSkin.getRect(info).y;
		if (pad > 0) {
			// paint the background below the top padding
			itemSkin.drawBackground(gc, new Rectangle(paintRect.x, paintRect.y + pad, paintRect.width, paintRect.height - pad), info);
		} else {
			// paint the background
			itemSkin.drawBackground(gc, paintRect, info);
		}
		
		// paint the border for the tab
		info.part = 104;
		itemSkin.drawBorder(gc, paintRect, info);

		// get padding values
		info.part = 8;
		Rectangle bgInfo = itemSkin.getRect(info);

		// the tab padding and button area margin come from the folder skin
		info.part = 106;
		Rectangle tabPadding = skin.getRect(info);
		info.part = 111;
		Rectangle btnInfo = skin.getRect(info);

		// Compute the bounds of the text area from the padding
		int x = paintRect.x + bgInfo.x; // bgInfo.x now the horizontal margin

		// Add the image - check to make sure it is valid first
		Image image = getImage();
		// A disposed image is dropped before anything measures or draws it. setImage(null) also
		// makes the parent update its layout and redraw.
		boolean imageDisposed = false;
		if (image != null && image.isDisposed()) {
			setImage(null);
			imageDisposed = true;
			image = null;
		}
		if (image != null) {
			// skip the image if it does not fit beside the close button
			info.part = 107;
			info.state = state;
			Point imgSize = skin.getSize(info);
			Rectangle dims;
			if (imgSize != null && imgSize.y != -1) {
				dims = new Rectangle(0, 0, imgSize.x, imgSize.y);
			} else {
				dims = image.getBounds();
			}
			// Image space runs from x to the cutoff, minus the right padding, and minus the close
			// button and its margin when there is one. Without a close button the image is always
			// drawn.
			int imgAvailable = cutoff - x - bgInfo.width;
			if (closeRect.width > 0) imgAvailable -= (closeRect.width + btnInfo.height);
			if (closeRect.width == 0 || dims.width <= imgAvailable) {
				int imageW = dims.width;
				int imageH = dims.height;
				// Centres the image vertically: a 24 px tab and a 16 px image give a top offset of
				// 4.
				int imageY = bounds.y + (bounds.height - imageH) / 2;
				// imageH equals dims.height, so the width keeps its value, for example 16 * 16 /
				// 16 = 16. Math.max keeps a zero-height image from dividing by zero.
				imageW = imageW * imageH / Math.max(1, dims.height);
				Rectangle r = new Rectangle(x, imageY, imageW, imageH);
				info.part = 118;
				info.state = state;
				itemSkin.drawImage(gc, r, image, info);
				x += imageW;
			}
		}
		// Add the text after the image
		int availableWidth = 0;
		if (!iconOnly) {
			// Reset on every text paint, so isTitleTruncated reports only the most recent paint.
			bTitleTruncated = false;
			if (image != null) {
				x += tabPadding.x;
			}
			int w = computeMinMaxWidth();
			// Text width is what remains after the left margin and image, the right padding, and
			// the space computeMinMaxWidth reserves for the single-mode buttons. For example,
			// bounds 120 wide, text starting 26 px in, padding 7 and no buttons leaves 120 - 26 -
			// 7 = 87.
			availableWidth = bounds.width - (x - bounds.x) - bgInfo.width - w;
			// The close button and its margin come out of the same space. So does the drop-down
			// when it is painted, which is only when the item has menu entries.
			if (closeRect.width > 0) availableWidth -= (closeRect.width + btnInfo.height);
			if (hasDropDown && menuItemCount > 0) {
				availableWidth -= (tabPadding.y + dropDownRect.width);
			}
			if (availableWidth > 0) {
				info.state = state;
				Font font = itemSkin.getFont(info);
				if (font != null) gc.setFont(font);
				skin.checkGC(gc);
				String text = getText();
				// replace line delimiters with space as text does not line break
				if (text != null && text.length() > 0) text = text.replaceAll("\n", " ");
				// Newlines have already become spaces, because the tab text is drawn on one line.
				text = shortenText(gc, text, availableWidth);
				Point extent = itemSkin.textExtent(gc, text, DRAW_TEXT_FLAGS);
				int textY = bounds.y + (bounds.height - extent.y) / 2;
				Rectangle r = new Rectangle(x, textY, availableWidth, bounds.height);
				info.part = 100;
				info.state = state;
				itemSkin.drawText(gc, r, text, DRAW_TEXT_FLAGS, info);
				// x moves by the whole text area, not by the drawn text width. In multi-tab mode
				// the drop-down therefore sits at the right end of the area.
				x += availableWidth;
			}
		}
		
		if (hasDropDown && menuItemCount > 0) {
			x += tabPadding.y;
			
			info.part = 110;
			info.state = state;
			Rectangle tabDropDivider = skin.getRect(info);
			Rectangle dbounds = null;
			if (tabDropDivider != null) {
				int extra = 0;
				if (parent.single) {
					extra += parent.getMinimizeVisible() ? parent.minButton.getSize().x : 0;
					extra += parent.getMaximizeVisible() ? parent.maxButton.getSize().x : 0;
					
					// In single mode the drop-down is placed just after the measured text instead.
					// x - availableWidth gives back the start of the text area.
					int j = x - availableWidth + itemSkin.textExtent(gc, getText(), DRAW_TEXT_FLAGS).x;
					dbounds = new Rectangle(j, bounds.y + tabPadding.width, dropDownRect.width, bounds.height - (tabPadding.width + tabPadding.height));
				} else {
					dbounds = new Rectangle(x, bounds.y + tabPadding.width, dropDownRect.width, bounds.height - (tabPadding.width + tabPadding.height));
				}
				// Only the position and height of dropDownRect are recorded here. Its width is set
				// by preferredWidth, so that must run before painting.
				dropDownRect.x = dbounds.x;
				dropDownRect.y = dbounds.y;
				dropDownRect.height = dbounds.height;
				
				// A dropDownState of 3 or 2 adds its bit to the tab state. Otherwise a selected
				// tab forces state 4 for the drop-down.
				int menuState = state;
				if (dropDownState == 3) {
					menuState |= 2;
				} else if (dropDownState == 2) {
					menuState |= 8;
				} else if (selected)
					// if this is the selected item draw the area as selected
					menuState = 4;
				
				info.part = 119;
				Font ddFont = skin.getFont(info);
				if (ddFont != null) {
					gc.setFont(ddFont);
				}
				// Get Count
				String num = Integer.toString(menuItemCount);
				Skin menuSkin = parent.getMenuItemSkin();
				
				// paint the drop down button
				info = new SButtonSkinInfo();
				info.state = menuState;
				menuSkin.drawBackground(gc, dbounds, info);
				menuSkin.drawBorder(gc, dbounds, info);
				
				dbounds.x = dbounds.x + tabDropDivider.x;
				Point extent = menuSkin.textExtent(gc, num, DRAW_TEXT_FLAGS);
				dbounds.width = extent.x;
				// The top edge is saved so that the arrow can be centred from the same top as the
				// count text.
				int tmp = dbounds.y;
				dbounds.y = dbounds.y + (dbounds.height / 2) - (extent.y / 2);
				menuSkin.drawText(gc, dbounds, num, DRAW_TEXT_FLAGS, info);
				
				Point arrow = getArrowSize();
				dbounds.x = dbounds.x + dbounds.width + tabDropDivider.y;
				dbounds.width = arrow.x;
				dbounds.y = tmp;
				dbounds.y = dbounds.y + (dbounds.height / 2) - (arrow.y / 2);
				dbounds.height = arrow.y;
				info.part = 4;
				menuSkin.drawDecoration(gc, dbounds, info);
			} else {
				// Without a divider rectangle from the skin, nothing is drawn and dropDownRect is
				// emptied.
				dropDownRect.x = 0;
				dropDownRect.y = 0;
				dropDownRect.width = 0;
				dropDownRect.height = 0;
			}
		}
		if (showClose && closeOnTabs && closeRect.width > 0 && closeRect.height > 0) {
			if (closeImageState == 2) {
				info.state = 8;
			} else if (closeImageState == 3) {
				info.state = 2;
			} else {
				// When the tab uses state 8 and the close button has no state of its own, the
				// close button is drawn with state 1.
				if (state == 8) {
					info.state = 1;
				} else {
					info.state = state;
				}
			}
			info.part = 1;
			paintRect = new Rectangle(closeRect.x, closeRect.y, closeRect.width, closeRect.height);
			parent.getCloseButtonSkin().drawDecoration(gc, paintRect, info);
		}
		// draw focus
		if (selected && parent.isFocusControl()) {
			// The focus rectangle is inset 3 left, 2 top, 2 right and 1 bottom. Bounds of
			// 0,0,100,24 give 3,2,95,21.
			paintRect = new Rectangle(bounds.x, bounds.y, bounds.width, bounds.height);
			paintRect.x += 3;
			paintRect.width -= 5;
			paintRect.y += 2;
			paintRect.height -= 3;

			Rectangle clipBounds = new Rectangle(bounds.x, bounds.y, bounds.width, bounds.height);
			// A corner that lands outside the bounds falls back to the matching bounds edge or
			// size.
			if (!clipBounds.contains(paintRect.x, paintRect.y)) {
				paintRect.x = clipBounds.x;
				paintRect.y = clipBounds.y;
			}
			if (!clipBounds.contains(paintRect.x + paintRect.width, paintRect.y + paintRect.height)) {
				paintRect.width = clipBounds.width;
				paintRect.height = clipBounds.height;
			}

			info.part = 2;
			info.state = state;
			skin.drawDecoration(gc, paintRect, info);
		}
		if (imageDisposed) setImage(null);
	}

	/**
	 * Given a GC, gets the preferredHeight of the item
	 */
	int preferredHeight(GC gc, boolean selected) {
		Skin skin = parent.getSkin();
		Skin itemSkin = parent.getItemSkin();
		int h, imageH = 0;
		Rectangle tabPadding, tabMargin;
		AbstractSkinInfo info = new STabFolderSkinInfo();
		Font f =null;
		int state = selected ? 4 : 0;
		Image image = getImage();
		if (image != null) {
			info.part = 107;
			info.state = state;
			Point size = skin.getSize(info);
			if (size != null && size.y != -1) {
				imageH = size.y;
			} else {
				imageH = image.getBounds().height;
			}
		}
		final String text = getText();
		if (skin != null) {
			info.part = 116;
			info.state = state;
			f = itemSkin.getFont(info);
		}
		if(f!=null
				&& f != gc.getFont()){
			gc.setFont(f);
		}


		
		// Height is the taller of the image and the text, plus the item padding above and below,
		// plus the folder's top margin. Only unselected tabs also add the bottom margin.
		h = Math.max(imageH, itemSkin.textExtent(gc, text, DRAW_TEXT_FLAGS).y);
		if (skin == null) {
			h += LEFT_MARGIN;
		} else {
			info.part = 8;
			info.state = state;
			tabPadding = itemSkin.getRect(info);

			h += tabPadding.y + tabPadding.height;

			info.part = 108;
			info.state = state;
			tabMargin = skin.getRect(info);
			h += tabMargin.y;
			if (!selected) {
				h += tabMargin.height;
			}
			
			info.part = 106;
			info.state = state;
			tabPadding = skin.getRect(info);
			if (tabPadding == null) {
				tabPadding = new Rectangle(0, 0, 0, 0);
			}
			
			//Compute Drop down
			if (hasDropDown) {
				int tmp = 0;
				String num = Integer.toString(menuItemCount);
				Point extent = null;
				if (skin != null) {
					info.part = 119;
					info.state = state;
					gc.setFont(skin.getFont(info));
				}
				extent = itemSkin.textExtent(gc, num, DRAW_TEXT_FLAGS);
				// The drop-down and the close button raise the height to at least their own height
				// plus the tab padding width and height.
				tmp = extent.y + tabPadding.width + tabPadding.height;
				h = Math.max(h, tmp);
			}
			if (isCloseVisible()) {
				// Use button's height as the basis of how big small tab height is
				info.part = 1;
				Point extent = parent.getCloseButtonSkin().getSize(info);
				if (extent == null) {
					extent = new Point(0, 0);
				}
				h = Math.max(h, extent.y + tabPadding.width + tabPadding.height);
			}
		}
		return h;
	}

	/**
	 * Given a GC, gets the minimumWidth of the item
	 */
	int getMinimumWidth(GC gc, boolean selected, boolean force) {
		if (isDisposed()) return 0;
		Skin skin = parent.getSkin();
		Skin itemSkin = parent.getItemSkin();
		skin.checkGC(gc);
		AbstractSkinInfo info = new STabFolderSkinInfo();
		int w = 0, state;
		Rectangle tabPadding = null, tabMargin = null;
		Font f = null;
		state = selected ? 4 : 0;
		if (skin != null) {
			info.part = 8;
			info.state = state;
			tabPadding = itemSkin.getRect(info);
			
			info.part = 106;
			tabMargin = skin.getRect(info);
			
			info.part = 116;
			f = itemSkin.getFont(info);
		}
		if (tabPadding == null) {
			tabPadding = new Rectangle(0, 0, 0, 0);
		}
		if (tabMargin == null) {
			tabMargin = new Rectangle(0, 0, 0, 0);
		}
		if(f!=null
				&& f != gc.getFont()){
			gc.setFont(f);
		}
		w = tabPadding.x;
		Image image = getImage();

		boolean imageShown = image != null && (selected || parent.showUnselectedImage);
		if (imageShown) {
			info.part = 107;
			info.state = state;
			Point size = skin.getSize(info);
			if (size != null && size.x != -1) {
				w += size.x;
			} else {
				Rectangle r = image.getBounds();
				w += r.width;
			}
		}

		// the text is left out only when forced and the image is shown
		if (!imageShown || !force) {
			String text = getText();
			if (text != null) {
				if (image != null) w += tabMargin.x;
				// The number of characters kept before the ellipsis is the display count minus 3:
				// 2 in icon-only mode, otherwise 4.
				int iconCount = parent.enableMinimumWidthWithIconOnly() ? MIN_DISPLAY_CHARS_ICONONLY : MIN_DISPLAY_CHARS;
				// Shorter text counts as the width of "XX". Longer text counts as its first
				// characters plus "...", so "Documents" is measured as "Docu...". Text of exactly
				// that length is measured as it is.
				if (text.length() < iconCount - ELLIPSIS.length()) {
					w += skin.textExtent(gc, "XX", DRAW_TEXT_FLAGS).x;
				} else if (text.length() > iconCount - ELLIPSIS.length()) {
					String s = "";
					BreakIterator iterator = BreakIterator.getCharacterInstance();
					iterator.setText(text);
					int end = iterator.next();
					// Text with fewer characters than the limit keeps all of them, because the
					// loop stops taking characters at DONE.
					for (int i = 0; i < iconCount - ELLIPSIS.length(); i++) {
						if (end != BreakIterator.DONE && end > 0) {
							s = text.substring(0, end);
							end = iterator.next();
						}
					}
					w += skin.textExtent(gc, s + ELLIPSIS, DRAW_TEXT_FLAGS).x;
				} else {
					w += skin.textExtent(gc, text, DRAW_TEXT_FLAGS).x;
				}
			} else {
				if (image == null) w += skin.textExtent(gc, "XX", DRAW_TEXT_FLAGS).x;
			}
		}
		

		if (hasDropDown && menuItemCount > 0) {
			info.state = state;
			Point dropDownSize = getArrowSize();
			info.part = 110;
			Rectangle buttonInfo = skin.getRect(info);
			
			w += tabMargin.y;
			
			String num = Integer.toString(menuItemCount);
			// Compute Drop-Down text Rect
			Point extent = null;
			if (skin != null) {
				info.part = 119;
				gc.setFont(skin.getFont(info));
			}
			extent = skin.textExtent(gc, num, DRAW_TEXT_FLAGS);
			w += extent.x;
			
			if (dropDownSize != null) {
				w += dropDownSize.x;
			}
			if (buttonInfo != null) {
				w += buttonInfo.x + buttonInfo.y + buttonInfo.width;
			}
		}
		if (isCloseVisible()) {
			info.part = 1;
			Point size = parent.getCloseButtonSkin().getSize(info);
			if (size != null) {
				w += size.x;
			}
			info.part = 111;
			info.state = state;
			Rectangle buttonInfo = skin.getRect(info);
			if (buttonInfo != null) {
				// add the button area margin
				w += buttonInfo.height;
			}
		}
		w += tabPadding.width;

		if (selected) {
			if (skin != null) {
				// add the left and right button area margin
				info.part = 111;
				info.state = state;
				Rectangle margin = skin.getRect(info);
				if (margin != null) w += margin.y * 2;
			}
		}

		// take into account minimum tab size if it is set
		Point minTabSize = parent.minTabSize;
		// minTabSize only raises the result. There is no upper cap on the minimum.
		if (minTabSize != null && minTabSize.x > w) w = minTabSize.x;
		return w;
	}

	/**
	 * Given a GC, gets the preferredWidth of the item
	 */
	int preferredWidth(GC gc, boolean selected) {
		if (isDisposed()) return 0;
		Skin skin = parent.getSkin();
		Skin itemSkin = parent.getItemSkin();
		
		skin.checkGC(gc);
		AbstractSkinInfo info = new STabFolderSkinInfo();
		int w = 0;
		Rectangle tabPadding = null, tabMargin = null;
		Font f = null;
		info.state = selected ? 4 : 0;
		if (skin != null) {
			info.part = 8;
			tabPadding = itemSkin.getRect(info);
	
			info.part = 106;
			tabMargin = skin.getRect(info);
	
			info.part = 116;
			f = itemSkin.getFont(info);
		}
		if (tabPadding == null) {
			tabPadding = new Rectangle(0, 0, 0, 0);
		}
		if (tabMargin == null) {
			tabMargin = new Rectangle(0, 0, 0, 0);
		}
		if(f!=null
				&& f != gc.getFont()){
			gc.setFont(f);
		}
		w = tabPadding.x;
		Image image = getImage();
		if (image != null && (selected || parent.showUnselectedImage) ) {
			info.part = 107;
			Point size = skin.getSize(info);
			if (size != null && size.x != -1) {
				w += size.x;
			} else {
				Rectangle r = image.getBounds();
				w += r.width;
			}
		}

		String text = getText();
		if (text != null && text.length() > 0) {
			if (image != null) w += tabMargin.x;
			// Short titles are measured as at least the width of "XXX", so tiny titles still get a
			// usable tab.
			if (text.length() < MIN_DISPLAY_CHARS) {
				Point textSize = skin.textExtent(gc, text, DRAW_TEXT_FLAGS);
				Point tempSize = skin.textExtent(gc, "XXX", DRAW_TEXT_FLAGS);
				if (textSize.x < tempSize.x) textSize = tempSize;
				w += textSize.x;
			} else if (text.length() > MAX_DISPLAY_CHARS) {
				// Titles over 35 characters are measured as their first 35 characters plus the
				// ellipsis.
				String s = "";
				BreakIterator iterator = BreakIterator.getCharacterInstance();
				iterator.setText(text);
				int end = iterator.next();
				for (int i = 0; i < MAX_DISPLAY_CHARS; i++) {
					if (end != BreakIterator.DONE && end > 0) {
						s = text.substring(0, end);
						end = iterator.next();
					}
				}
				w += skin.textExtent(gc, s + ELLIPSIS, DRAW_TEXT_FLAGS).x;
			} else {
				w += skin.textExtent(gc, text, DRAW_TEXT_FLAGS).x;
			}
		}

		if (hasDropDown && menuItemCount > 0) {
			Point dropDownSize = getArrowSize();
			
			info.part = 110;
			Rectangle buttonInfo = skin.getRect(info);
			
			w += tabMargin.y;
			w += tabMargin.y;
			
			String num = Integer.toString(menuItemCount);
			// Compute Drop-Down text Rect
			Point extent = null;
			if (skin != null) {
				info.part = 119;
				gc.setFont(skin.getFont(info));
			}
			extent = skin.textExtent(gc, num, DRAW_TEXT_FLAGS);
			// Side effect: this is where dropDownRect.width is set, and onPaint relies on it.
			dropDownRect.width = extent.x;
			
			if (dropDownSize != null) {
				dropDownRect.width += dropDownSize.x;
			}
			if (buttonInfo != null) {
				dropDownRect.width += buttonInfo.x + buttonInfo.y + buttonInfo.width;
			}
			w += dropDownRect.width;
		}
		if (isCloseVisible()) {
			info.part = 1;
			Point buttonSize = parent.getCloseButtonSkin().getSize(info);
			if (buttonSize != null) {
				w += buttonSize.x;
				w += tabMargin.y;
			}
		}
		w += tabPadding.width;
		w += tabMargin.y;

		if (selected) {
			if (skin != null) {
				// add the left and right button area margin
				info.part = 111;
				Rectangle margin = skin.getRect(info);
				if (margin != null) w += margin.y * 2;
			}
		}

		// take into account the minimum tab and maximum tab size if set
		Point minSize = parent.minTabSize;
		Point maxSize = parent.maxTabSize;
		if (minSize != null && minSize.x > w) w = minSize.x;
		// maxTabSize caps the width only when its x is positive. It is applied after minTabSize,
		// so it wins when the two conflict.
		if (maxSize != null && maxSize.x > 0 && maxSize.x < w) w = maxSize.x;
		return w;
	}
	private boolean isCloseVisible() {
		// The close button needs the folder setting, SWT.CLOSE in the item's style, and a close
		// size that is non-empty in both directions.
		if (parent.getShowCloseOnTabs() && showClose && parent.getItemCloseSize().x > 0 && parent.getItemCloseSize().y > 0) {
			return true;
		}
		return false;
	}
	/**
	 * Given a GC, gets the minimumHeight of the item
	 */
	int getMinimumHeight(GC gc, boolean selected) {
		if (isDisposed()) return 0;
		Skin skin = parent.getSkin();
		Skin itemSkin = parent.getItemSkin();
		
		AbstractSkinInfo info = new STabFolderSkinInfo();
		int w = 0, state;
		Rectangle tabPadding = null, tabMargin = null;
		Font f = null;
		
		state = selected ? 4 : 0;
		if (skin != null) {
			info.part = 8;
			info.state = state;
			tabPadding = itemSkin.getRect(info);
	
			info.part = 106;
			tabMargin = skin.getRect(info);
			
			info.part = 116;
			f = itemSkin.getFont(info);
		}
		if (tabPadding == null) {
			tabPadding = new Rectangle(0, 0, 0, 0);
		}
		if (tabMargin == null) {
			tabMargin = new Rectangle(0, 0, 0, 0);
		}
		if(f!=null
				&& f != gc.getFont()){
			gc.setFont(f);
		}
		// Despite its name, w holds a height here: the parts are stacked vertically.
		w = tabPadding.y;
		Image image = getImage();
		if (image != null && (selected || parent.showUnselectedImage) ) {
			info.part = 107;
			info.state = state;
			Point size = skin.getSize(info);
			if (size != null && size.y != -1) {
				w += size.y;
			} else {
				Rectangle r = image.getBounds();
				w += r.height;
			}
		}
		String text = getText();
		if (text != null && text.length() > 0) {
			if (image != null) w += tabMargin.y;
			skin.checkGC(gc);
			Point s = skin.textExtent(gc, text, DRAW_TEXT_FLAGS);
			w += s.y;
		} else {
			if (image == null) w += skin.textExtent(gc, "X", DRAW_TEXT_FLAGS).y;
		}
		

		if (hasDropDown && menuItemCount > 0) {
			info.state = state;
			Point dropDownSize = getArrowSize();
			info.part = 110;
			Rectangle buttonInfo = skin.getRect(info);
			
			w += tabMargin.x;
			
			// The count text, the arrow and the divider rect are stacked on top of what came
			// before, not taken as a maximum.
			int tmp = w;
			
			String num = Integer.toString(menuItemCount);
			// Compute Drop-Down text Rect
			Point extent = null;
			if (skin != null) {
				info.part = 119;
				gc.setFont(skin.getFont(info));
			}
			extent = skin.textExtent(gc, num, DRAW_TEXT_FLAGS);
			tmp += extent.y;
			
			if (dropDownSize != null) {
				tmp += dropDownSize.y;
			}
			if (buttonInfo != null) {
				tmp += buttonInfo.y + buttonInfo.x + buttonInfo.height;
			}
			w = tmp;
		}
		if (isCloseVisible()) {
			info.part = 1;
			Point size = parent.getCloseButtonSkin().getSize(info);
			if (size != null) {
				w += size.y;
			}
			info.part = 111;
			info.state = state;
			Rectangle buttonInfo = skin.getRect(info);
			if (buttonInfo != null) {
				// add the button area margin
				w += buttonInfo.width;
			}
		}
		w += tabPadding.height;

		if (selected) {
			if (skin != null) {
				// add the top and bottom button area margin
				info.part = 111;
				info.state = state;
				Rectangle margin = skin.getRect(info);
				if (margin != null) w += margin.x * 2;
			}
		}

		// take into account minimum tab size if it is set
		Point minSize = parent.minTabSize;
		if (minSize != null && minSize.y > w) w = minSize.y;
		return w;
	}
	/**
	 * Sets the control that is used to fill the client area of
	 * the tab folder when the user selects the tab item.
	 * <p>
	 * The control must have been created with the parent
	 * associated with this tab item, but need not be a child
	 * of the tab item.
	 * </p>
	 *
	 * @param control the new control (or null)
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
	public void setControl (Control control) {
		checkWidget();
		if (control != null) {
			if (control.isDisposed()) SWT.error(SWT.ERROR_INVALID_ARGUMENT);
			if (control.getParent() != parent) SWT.error(SWT.ERROR_INVALID_PARENT);
		}
		// The old control is hidden, unless it is already disposed, before it is replaced.
		if (this.control != null && !this.control.isDisposed()) {
			this.control.setVisible(false);
		}
		this.control = control;
		if (this.control != null) {
			// The new control is shown and sized to the client area only when this item is
			// selected. Otherwise it is hidden.
			if (parent.indexOf(this) == parent.getSelectionIndex()) {
				this.control.setBounds(parent.getClientArea());
				this.control.setVisible(true);
			} else {
				this.control.setVisible(false);
			}
		}
	}
	/**
	 * Sets the receiver's image to the argument, which may be
	 * null indicating that no image should be displayed.
	 *
	 * @param image the image to display on the receiver (may be null)
	 *
	 * @exception IllegalArgumentException <ul>
	 *	<li>ERROR_INVALID_ARGUMENT - if the image has been disposed</li>
	 * </ul>
	 * @exception SWTException <ul>
	 *    <li>ERROR_WIDGET_DISPOSED - if the receiver has been disposed</li>
	 *    <li>ERROR_THREAD_INVALID_ACCESS - if not called from the thread that created the receiver</li>
	 * </ul>
	 */
	public void setImage (Image image) {
		checkWidget();
		if (image != null && image.isDisposed()) SWT.error(SWT.ERROR_INVALID_ARGUMENT);
		// Setting the same image again is a no-op. Null always goes through and triggers a
		// relayout.
		if (image != null && image.equals(getImage())) return;
		super.setImage(image);
		// If updateTabHeight returns false, updateItems is called instead.
		if (!parent.updateTabHeight(parent.tabHeight, false)) parent.updateItems();
		parent.redraw();
	}
	/**
	 * Sets the receiver's text.
	 * <p>
	 * The string may include the mnemonic character and line delimiters.
	 * </p>
	 * @param string the new text
	 *
	 * @exception IllegalArgumentException <ul>
	 *    <li>ERROR_NULL_ARGUMENT - if the string is null</li>
	 * </ul>
	 * @exception SWTException <ul>
	 *    <li>ERROR_WIDGET_DISPOSED - if the receiver has been disposed</li>
	 *    <li>ERROR_THREAD_INVALID_ACCESS - if not called from the thread that created the receiver</li>
	 * </ul>
	 *
	 * @see SWT#DRAW_MNEMONIC
	 * @see SWT#DRAW_DELIMITER
	 * @see SWT#DRAW_TAB
	 */
	public void setText (String string) {
		checkWidget();
		if (string == null) SWT.error(SWT.ERROR_NULL_ARGUMENT);
		if (string.equals(getText())) return;
		super.setText(string);
		parent.updateItems();
		parent.redraw();
	}
	/**
	 * Sets the receiver's tool tip text to the argument, which
	 * may be null indicating that the default tool tip for the
	 * control will be shown. For a control that has a default
	 * tool tip, such as the Tree control on Windows, setting
	 * the tool tip text to an empty string replaces the default,
	 * causing no tool tip text to be shown.
	 * <p>
	 * The mnemonic indicator (character '&amp;') is not displayed in a tool tip.
	 * To display a single '&amp;' in the tool tip, the character '&amp;' can be 
	 * escaped by doubling it in the string.
	 * </p>
	 * 
	 * @param string the new tool tip text (or null)
	 *
	 * @exception SWTException <ul>
	 *    <li>ERROR_WIDGET_DISPOSED - if the receiver has been disposed</li>
	 *    <li>ERROR_THREAD_INVALID_ACCESS - if not called from the thread that created the receiver</li>
	 * </ul>
	 */
	public void setToolTipText (String string){
		checkWidget();
		toolTipText = (string != null) ? string.replaceAll("\n", " ") : null;
	}
	boolean isTitleTruncated() {
		return bTitleTruncated;
	}

	public void addMenuListener(MenuListener listener) {
		// Duplicates are ignored. There is no thread or disposal check here, unlike the selection
		// listener methods.
		if (!menuListeners.contains(listener)) {
			menuListeners.add(listener);
		}
	}
	/**
	 * Adds the listener to receive selection events.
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
	public void addSelectionListener(SelectionListener listener) {
		checkWidget();
		if (listener == null) SWT.error(SWT.ERROR_NULL_ARGUMENT);
		TypedListener typedListener = new TypedListener(listener);
		addListener(SWT.Selection, typedListener);
		addListener(SWT.DefaultSelection, typedListener);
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
	 * @see SWTEventListener
	 * @see #addSelectionListener
	 */
	public void removeSelectionListener(SelectionListener listener) {
		checkWidget();
		if (listener == null) SWT.error(SWT.ERROR_NULL_ARGUMENT);
		removeListener(SWT.Selection, listener);
		removeListener(SWT.DefaultSelection, listener);
	}

	public void removeMenuListener(MenuListener listener) {
		if (menuListeners.contains(listener)) {
			menuListeners.remove(listener);
		}
	}

	public void setMenuItemCount(int numMenuItems) {
		if (parent == null || parent.isDisposed())
			return;
		this.menuItemCount = numMenuItems;
		// The count changes the drop-down's size, so the tab height and the item layout are both
		// recomputed. Nothing happens once the parent is gone or disposed.
		parent.updateTabHeight(-1, true);
		parent.updateItems();
		parent.redraw();
	}

	private Point getArrowSize() {
		int state = 0;
		if (this.equals(getParent().getSelection())) {
			state = 4;
		}
		Skin skin = parent.getMenuItemSkin();
		AbstractSkinInfo info = new SButtonSkinInfo();
		info.part = 4;
		info.state = state;
		return skin.getSize(info);
	}
	public int getMenuItemCount() {
		// After dispose, parent is null, so the count reads as 0.
		if (parent == null || isDisposed())
			return 0;
		return menuItemCount;
	}
	/**
	 * Notifies the menu listeners that the drop down menu is shown.
	 */
	void activateMenu() {
		Iterator it = menuListeners.iterator();
		while (it.hasNext()) {
			MenuListener l = (MenuListener)it.next();
			if (l != null) {
				// Each listener gets its own event, with both widget and item set to this tab.
				// Null entries are skipped.
				Event e = new Event();
				e.widget = this;
				e.item = this;
				l.menuShown(new MenuEvent(e));
			}
		}
	}

	private int computeMinMaxWidth() {
		int width =  0;
		// Width is reserved only in single mode: the min and max buttons when showMax is set, plus
		// the top-right control. In all other cases it is 0.
		if (parent.single) {
			int wMin = 0;
			int wMax = 0;
			int wTopR = 0;
	
			if (parent.showMax && parent.minButton != null) {
				wMin = parent.minButton.getSize().x;
			}
			if (parent.showMax && parent.maxButton != null) {
				wMax = parent.maxButton.getSize().x;
			}
			if (parent.topRight != null) {
				wTopR = parent.topRightRect.width;
			}
			width = wMin + wMax + wTopR;
		} 
		return width;
	}

}
