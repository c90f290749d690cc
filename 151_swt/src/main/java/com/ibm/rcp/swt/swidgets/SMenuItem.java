package com.ibm.rcp.swt.swidgets;

import com.ibm.rcp.swt.swidgets.skins.AbstractSkinInfo;
import com.ibm.rcp.swt.swidgets.skins.SMenuSkinInfo;
import com.ibm.rcp.swt.swidgets.skins.Skin;

import java.text.BreakIterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ArmListener;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.TypedListener;

/**
 * Self-drawn menu entry owned by an SMenu. It keeps its own style, layout bounds and paint state,
 * and draws itself through the parent's skins.
 */
public class SMenuItem extends Item {

	SMenu parent;

	SMenu menu;

	private int style = SWT.PUSH;
	private int index = 0;
	private String tooltipText = "";
	private int hotkey = 0;
	private int accelerator = 0;
	private String acceleratorText = "";
	private boolean isEnabled = true;
	private boolean isDragOver = false;
	private boolean bShowHotkey = false;
	private boolean isSelected = false;
	private boolean isGlobalItem = false;
	private boolean isMovable = false;
	/**
	 * Set by getTextSize for texts over MAX_DISPLAY_CHARS and recomputed by getLabelSize for the
	 * label; while set, every paint shortens the label.
	 */
	private boolean bLabelTruncated = false;
	private Object data = null;
	/**
	 * Layout bounds relative to the parent; getBounds and onPaint read them.
	 */
	int x;
	int y;
	int width;
	int height = 0;
	/**
	 * 8 marks the hot item, matching the bit onPaint tests; SWT.NONE clears it.
	 */
	int state = 0;
	/**
	 * Recomputed on every paint from the skin's part 10 margins; setControl replaces it with the
	 * control's bounds.
	 */
	Rectangle innerItemRect = new Rectangle(0, 0, 0, 0);
	
	private static final String ellipsis = "...";
	private static final int DRAW_TEXT_FLAGS = SWT.DRAW_TRANSPARENT;
	private static final int MAX_DISPLAY_CHARS = 40;

	/**
	 * this is the control add by menu item
	 */
	
	private Control control;

	private static final int IMAGE_SIZE_MAX = 64;
	public static final String BOOKMARK_ID = "bookmark_id";

	/**
	 * Constructs a new instance of this class given its parent, and sets the
	 * style for the instance so that the instance will be a push button, a
	 * check button, a radio button, a separator or a cascade depending on the
	 * style.
	 * 
	 * @param parent the parent menu of the new item
	 * @param style the style of menu item to construct
	 */
	public SMenuItem(SMenu parent, int style) {
		super(parent, checkStyle(style));
		this.parent = parent;
		this.style = style;
		// Appends the item after the parent's current items.
		parent.createItem(this, parent.getItemCount());
	}

	/**
	 * Constructs a new instance of this class given its parent, the index at
	 * which it should be inserted into its parent, and sets the style for the
	 * instance so that the instance will be a push button, a check button, a
	 * radio button, a separator or a cascade depending on the style.
	 * 
	 * @param parent the parent menu of the new item
	 * @param style the style of menu item to construct
	 * @param index the index to store the receiver in its parent
	 */
	public SMenuItem(SMenu parent, int style, int index) {
		super(parent, checkStyle(style));
		this.parent = parent;
		this.style = style;
		parent.createItem(this, index);
	}

	/**
	 * Unlike the public constructors this never calls createItem, so the parent's item list is not
	 * touched here; it only links the cascade menu back to this item.
	 */
	SMenuItem(SMenu parent, SMenu menu, int style, int index) {
		super(parent, checkStyle(style));
		this.parent = parent;
		this.style = style;
		this.menu = menu;
		if (menu != null)
			menu.parentMenuItem = this;
	}

	static int checkStyle(int style) {
		return style & (SWT.PUSH | SWT.CHECK | SWT.RADIO | SWT.SEPARATOR | SWT.CASCADE);
	}

	/**
	 * Order: embedded control, then the parent's item list, then the Item itself, cascade menu
	 * last. Repeated calls return at once.
	 */
	public void dispose() {
		if (isDisposed())
			return;
		if (control != null && !control.isDisposed())
			control.dispose();
		parent.destroyItem(this);
		super.dispose();
		parent = null;
		tooltipText = null;
		if (menu != null) {
			menu.dispose();
		}
		menu = null;
	}

	public void addArmListener(ArmListener listener) {
		checkWidget();
		if (listener == null)
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		addListener(SWT.Arm, new TypedListener(listener));
	}

	public void addHelpListener(HelpListener listener) {
		checkWidget();
		if (listener == null)
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		addListener(SWT.Help, new TypedListener(listener));
	}

	public void addSelectionListener(SelectionListener listener) {
		checkWidget();
		if (listener == null)
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		// One wrapper is registered for both Selection and DefaultSelection.
		TypedListener typedListener = new TypedListener(listener);
		addListener(SWT.Selection, typedListener);
		addListener(SWT.DefaultSelection, typedListener);
	}

	public void removeArmListener(ArmListener listener) {
		checkWidget();
		if (listener == null)
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		removeListener(SWT.Arm, listener);
	}

	public void removeHelpListener(HelpListener listener) {
		checkWidget();
		if (listener == null)
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		removeListener(SWT.Help, listener);
	}

	public void removeSelectionListener(SelectionListener listener) {
		checkWidget();
		if (listener == null)
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		removeListener(SWT.Selection, listener);
		removeListener(SWT.DefaultSelection, listener);
	}
	
	
	/**
	  * Sets the application defined menu item data to the specified
	  * object.
	  *
	  * @param data the new menu item data
	  */
	public void setData(Object data) {
		checkWidget();
		this.data = data;
	}
	
	void setState(int state) {
		checkWidget();
		this.state = state;
	}
	
	public void setHotState(boolean hot) {
		checkWidget();
		if (hot) {
			setState(8);
		} else {
			setState(SWT.NONE);
		}
	}

	public void setText(String text) {
		checkWidget();
		if (text == null)
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		// Separators ignore text; getText reports "|" for them.
		if ((style & SWT.SEPARATOR) != 0)
			return;
		// Unchanged text returns before the hotkey is recomputed.
		if (text.equals(getText()))
			return;
		super.setText(text);
		// Hotkey is ALT plus the upper-cased character after the first '&'; "&File" gives SWT.ALT
		// + 'F'. No '&', or a trailing one, keeps the previous hotkey.
		int index = text.indexOf('&');
		if (0 <= index && index < text.length() - 1) {
			hotkey = SWT.ALT + Character.toUpperCase(text.charAt(index + 1));
		}
	}/* setText */

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.swt.widgets.Item#setImage(org.eclipse.swt.graphics.Image)
	 */
	public void setImage(Image image) {
		checkWidget();
		if ((style & SWT.SEPARATOR) != 0)
			return;
		if (image != null) {
			if (image.isDisposed()) {
				SWT.error(SWT.ERROR_INVALID_ARGUMENT);
			}
		}
		Image oldImage = getImage();
		// An equal image returns early; null always reaches super so the image can be cleared.
		if (image != null && image.equals(oldImage))
			return;
		super.setImage(image);
	}

	/**
	 * Sets the receiver's tool tip text to the argument, which may be null
	 * indicating that no tool tip text should be shown.
	 * 
	 */
	public void setToolTipText(final String tooltipText) {
		checkWidget();
		this.tooltipText = tooltipText;
	}

	/**
	 * Sets the receiver's hotkey to the argument.
	 * 
	 */
	public void setHotkey(final int hotkey) {
		checkWidget();
		this.hotkey = hotkey;
	}

	/**
	 * Sets the receiver's accelerator to the argument.
	 * 
	 */
	public void setAccelerator(final int accelerator) {
		checkWidget();
		this.accelerator = accelerator;
	}

	/**
	 * Sets the receiver's accelerator text to the argument, which may be null
	 * indicating that no accelerator text should be shown.
	 * 
	 */
	public void setAcceleratorText(final String acceleratorText) {
		checkWidget();
		this.acceleratorText = acceleratorText;
	}

	public void setEnabled(final boolean isEnabled) {
		checkWidget();
		if (this.isEnabled == isEnabled)
			return;
		this.isEnabled = isEnabled;
	}

	public void setDragOver(final boolean isDragOver) {
		this.isDragOver = isDragOver;
	}

	void setShowHotkey(final boolean bShowHotkey) {
		this.bShowHotkey = bShowHotkey;
	}

	/**
	 * Sets the receiver's cascade menu to the argument. If the argument is
	 * null, then the menu item will have no cascade menu.
	 * 
	 */
	public void setMenu(final SMenu menu) {
		checkWidget();
		// Only CASCADE items may carry a submenu.
		if ((style & SWT.CASCADE) == 0) {
			SWT.error(SWT.ERROR_MENUITEM_NOT_CASCADE);
		}
		if (menu != null) {
			if (menu.isDisposed())
				SWT.error(SWT.ERROR_INVALID_ARGUMENT);
		}
		SMenu oldMenu = this.menu;
		if (oldMenu == menu)
			return;
		// The old submenu is unlinked; the new one is linked back only if no item owns it yet.
		if (oldMenu != null)
			oldMenu.parentMenuItem = null;
		this.menu = menu;
		if (menu != null) {
			if (this.menu.parentMenuItem == null) {
				this.menu.parentMenuItem = this;
			}
			// The parent's id must parse as an integer or NumberFormatException is thrown; the
			// submenu gets the next value, e.g. "2" gives "3".
			int Id = Integer.parseInt(getParent().getId());
			Id++;
			menu.setId(String.valueOf(Id));
		}
	}

	/**
	 * Sets the selection state of the receiver.
	 * 
	 */
	public void setSelection(boolean isSelected) {
		checkWidget();
		// Ignored for push, separator and cascade items.
		if ((style & (SWT.CHECK | SWT.RADIO)) == 0)
			return;
		this.isSelected = isSelected;
	}

	void setIndex(int index) {
		this.index = index;
	}
	
	
	/**
	 * Marks the receiver as a global item.
	 */
	public void setIsGlobalItem(boolean isGlobalItem) {		
		this.isGlobalItem = isGlobalItem;
	}
	
	/**
	 * Sets whether the receiver can be moved.
	 */
	public void setIsMovable(boolean isMovable) {		
		this.isMovable = isMovable;
	}	
	
	boolean isGlobalItem() {
		return isGlobalItem;
	}
	
	public boolean isMovable() {
		return isMovable;
	}	

	
	/**
	 * Returns the application defined menu item data.
	 * 
	 */
	public Object getData() {
		checkWidget();
		return data;
	}
	
	int getState() {
		checkWidget();
		return state;
	}

	public String getText() {
		checkWidget();
		if ((getStyle() & SWT.SEPARATOR) != 0)
			return "|";
		return super.getText();
	}

	public String getToolTipText() {
		checkWidget();
		return tooltipText;
	}

	public int getHotkey() {
		checkWidget();
		return hotkey;
	}

	public int getAccelerator() {
		checkWidget();
		return accelerator;
	}

	public String getAcceleratorText() {
		checkWidget();
		return acceleratorText;
	}

	Point getImageSize() {
		Point imageSize = new Point(0, 0);
		Image origImage = getImage();
		if (origImage != null) {
			imageSize.x = origImage.getBounds().width;
			imageSize.y = origImage.getBounds().height;
		}
		return imageSize;
	}

	Point getLabelSize() {
		String text = getText();
		// Without visible mnemonics the '&' markers are removed before measuring.
		if (!bShowHotkey) {
			text = getPlainText();
		}
		bLabelTruncated = text != null && text.length() > MAX_DISPLAY_CHARS;
		return getTextSize(text);
	}
	
	Point getAccelTextSize() {
		return getTextSize(getAcceleratorText());
	}
	
	private String getPlainText() {
		String text = getText();
		if (text != null) {
			int i;
			for (i=0; i<text.length(); i++) {			
				if (text.charAt(i) == '&') {
					text = text.substring(0, i) + text.substring(i+1);
				}
			}
			return text;
		}
		else {
			return text;
		}
	}
	
	/**
	 * Measures text in the skin's label font with a GC created and disposed on each call. Null or
	 * empty text gives (0, 0). Text over MAX_DISPLAY_CHARS is measured as its first 40 characters
	 * plus the ellipsis, e.g. a 50-letter label as 40 letters and "...".
	 */
	private Point getTextSize(String text) {
		int flags = DRAW_TEXT_FLAGS;
		if (bShowHotkey) {
			flags = flags | SWT.DRAW_MNEMONIC;
		}
		Point size = new Point(0, 0);
		Skin skin = parent.getItemSkin();
		GC gc = new GC(parent);
		AbstractSkinInfo skinInfo = new SMenuSkinInfo();
		skinInfo.part = 13;

		gc.setFont(skin.getFont(skinInfo));
		if (text != null) {
			skin.checkGC(gc);
			if (text.length() > MAX_DISPLAY_CHARS) {
				String s = "";
				BreakIterator iterator = BreakIterator.getCharacterInstance();
				iterator.setText(text);
				int start = iterator.next();
				int i = 0;
				// Steps by character boundaries so the cut never splits a surrogate pair or
				// combining sequence.
				while (i < MAX_DISPLAY_CHARS && start != BreakIterator.DONE && start > 0) {
					s = text.substring(0, start);
					start = iterator.next();
					i++;
				}
				size = skin.textExtent(gc, s + ellipsis, flags);
				// Side effect: marks the label to be shortened when painted.
				bLabelTruncated = true;
			} 
			else if (text.length() > 0) {
				size = skin.textExtent(gc, text, flags);
			}
		}
		gc.dispose();
		return size;
	}
	
	/**
	 * Keeps the longest boundary-aligned prefix whose width plus the ellipsis fits in width; e.g.
	 * width 100 with a 12-pixel ellipsis allows an 88-pixel prefix. If nothing fits, only "..." is
	 * returned.
	 */
	private String shortenText(GC gc, String text, int width) {
		Skin skin = parent.getItemSkin();
		AbstractSkinInfo skinInfo = new SMenuSkinInfo();
		skinInfo.part = 13;
		gc.setFont(skin.getFont(skinInfo));
		
		int flags = DRAW_TEXT_FLAGS;
		if (bShowHotkey) {
			flags = flags | SWT.DRAW_MNEMONIC;
		}

		int ellipsisWidth = skin.textExtent(gc, ellipsis, flags).x;
		String s = "";
		BreakIterator iterator = BreakIterator.getCharacterInstance();
		iterator.setText(text);
		int start = iterator.next();
		int len = 0;
		while (start != BreakIterator.DONE && start > 0
			&& skin.textExtent(gc, text.substring(0, start)).x + ellipsisWidth <= width) {
			len = start;
			start = iterator.next();
		}
		
		if (len > 0) {
			s = text.substring(0, len);
		}
		return s + ellipsis ;
	}

	public boolean getEnabled() {
		checkWidget();
		return isEnabled;
	}
	
	/**
	 * Also requires the parent to be enabled; getEnabled reports only the item's own flag.
	 */
	public boolean isEnabled(){
		if(isEnabled && parent.isEnabled())
		    return true;
		else
		    return false;
	}

	boolean getShowHotkey() {
		checkWidget();
		return bShowHotkey;
	}

	public boolean getSelection() {
		checkWidget();
		return isSelected;
	}

	int getIndex() {
		return index;
	}

	/**
	 * Returns the receiver's parent, which must be a Menu.
	 * 
	 * @return the receiver's parent menu
	 * 
	 * @exception org.eclipse.swt.SWTException
	 *                <ul>
	 *                <li>ERROR_WIDGET_DISPOSED - if the receiver has been
	 *                disposed</li>
	 *                <li>ERROR_THREAD_INVALID_ACCESS - if not called from the
	 *                thread that created the receiver</li>
	 *                </ul>
	 */
	public SMenu getParent() {
		checkWidget();
		return parent;
	}

	public SMenu getMenu() {
		return menu;
	}

	/**
	 * Returns a rectangle describing the receiver's size and location relative
	 * to its parent.
	 * 
	 * @return the receiver's bounding rectangle
	 * 
	 * @exception org.eclipse.swt.SWTException
	 *                <ul>
	 *                <li>ERROR_WIDGET_DISPOSED - if the receiver has been
	 *                disposed</li>
	 *                <li>ERROR_THREAD_INVALID_ACCESS - if not called from the
	 *                thread that created the receiver</li>
	 *                </ul>
	 */
	public Rectangle getBounds() {
		checkWidget();
		return new Rectangle(x, y, width, height);
	}

	/**
	 * Lays out columns left to right: check mark, image, label, accelerator, arrow. Each shown
	 * column advances xNext by the parent's shared column size plus gaps, even when this item has
	 * nothing in it, so columns line up across items.
	 */
	void onPaint(GC gc) {
		Skin skin = parent.getSkin();
		Skin itemSkin = parent.getItemSkin();
		AbstractSkinInfo skinInfo = new SMenuSkinInfo();
		if(skin == null) return;
				
		int xTemp = x;
		int yTemp = y;
		
		// 1 = disabled, 8 = hot
		int state = 0;
		if (!isEnabled) 
			state |= 1;
		if (this.state == 8) {
			state |= 8;
		}
		Point size;

		skinInfo.state = state;
		skinInfo.part  = 11;
		// The x of the part 11 rect is the gap placed on each side of a column.
		int gap = skin.getRect(skinInfo).x;
		
		skinInfo.part  = 10;
		Rectangle r = skin.getRect(skinInfo);
		innerItemRect.x = xTemp + r.x; 
		innerItemRect.y = yTemp + r.y;
		// Inner area is the bounds minus the skin margins; e.g. width 200 with r.x 4 and r.width 6
		// leaves 190.
		innerItemRect.width = width - r.x - r.width;
		innerItemRect.height = height - r.y - r.height;
		
		int xNext = innerItemRect.x;
		int yNext = innerItemRect.y;
		
		// Separators draw only their decoration and drag line and skip every column.
		if ((style & SWT.SEPARATOR) != 0) {
			skinInfo.part = 1;
			size = skin.getSize(skinInfo);
			int sepYTemp = yTemp + height / 2 - size.y / 2;
			Rectangle rect = new Rectangle(xTemp, sepYTemp, width, size.y);
			skinInfo.part = 1;
			skin.drawDecoration(gc, rect, skinInfo);

			if (isDragOver) {
				drawDragLine(gc);
			}
			return;
		}

		if ((skinInfo.state & 8) == 8) {			
			Rectangle rect = new Rectangle(xTemp, yTemp, width,  height);
			skinInfo.part = 17;
			itemSkin.drawBackground(gc, rect, skinInfo);
		}	
		
		
		if(parent.getShowCheckMark()) {
			// This local holds an x coordinate and shadows the width field.
			int width = innerItemRect.x + gap;
			if((getStyle() & SWT.CHECK) != 0) {
				if(isSelected) {
					skinInfo.part = 14;
					size = skin.getSize(skinInfo);			
					int checkYTemp = innerItemRect.y + (innerItemRect.height - size.y)/2;				
					Rectangle rect = new Rectangle(width, checkYTemp, size.x, size.y);
					itemSkin.drawDecoration(gc, rect, skinInfo);
				}
			} 
			// The check column is reserved even for items without a check mark.
			skinInfo.part = 14;
			width += skin.getSize(skinInfo).x + gap;
			xNext = width;
		}
		
		if(parent.getShowImage()) {
			// image
			int xTemp_ = xNext + gap;
			Image image = getImage();
			if (image != null) {
				int imageWidth = Math.min(getImageSize().x, IMAGE_SIZE_MAX);
				int imageHeight = Math.min(getImageSize().y, IMAGE_SIZE_MAX);
				int imageYTemp = innerItemRect.y + (innerItemRect.height - imageHeight)/2;
				Rectangle dstRect = new Rectangle(xTemp_, imageYTemp, imageWidth, imageHeight);
		
				skinInfo.part = 8;
				skin.drawImage(gc, dstRect, image, skinInfo);
			}
			// Column width is capped at IMAGE_SIZE_MAX like the drawn image, e.g. 80 becomes 64,
			// matching getNormalItemSize.
			if (parent.getItemImageSize().x > IMAGE_SIZE_MAX){
				xTemp_ = xTemp_ + IMAGE_SIZE_MAX;
			} else {
				xTemp_ = xTemp_ + parent.getItemImageSize().x;
			}
			xNext  = xTemp_ + gap;
		}
		
		if(parent.getShowLabel()) {
			int labelTaceWidth = parent.getItemLabelSize().x;			

			// text
			int s = xNext + gap;
			String text = getText();
			int flags = DRAW_TEXT_FLAGS;
			
			if (bShowHotkey) {
				flags = flags | SWT.DRAW_MNEMONIC;
			} else {
				text = getPlainText();
			}

			String labelText = text;
			if (bLabelTruncated) {
				labelText = shortenText(gc, text, labelTaceWidth);
				// A truncated label supplies its full plain text as tooltip only when none was
				// set, and this overwrites the field.
				if (tooltipText == null || tooltipText.length() == 0) {
					tooltipText = getPlainText();
				}
			}
			if (labelText != null && labelText.length() > 0) {
				int textYTemp = innerItemRect.y + (innerItemRect.height - getLabelSize().y)/2;
				Rectangle dstRect = new Rectangle(s, textYTemp, getLabelSize().x, getLabelSize().y);
				skinInfo.part = 7;
				itemSkin.drawText(gc, dstRect, labelText, flags, skinInfo);
			}

			xNext  = s + parent.getItemLabelSize().x + gap;
		}			

		if (parent.getShowAccelerator()) {
			// accel text
			int accelWidth = xNext + gap;
			String accelText = getAcceleratorText();		
			if (accelText != null && accelText.length() > 0) {
				int accelTextYTemp = innerItemRect.y + (innerItemRect.height - getAccelTextSize().y)/2;
				Rectangle accelTextRect = new Rectangle(accelWidth, accelTextYTemp, getAccelTextSize().x, getAccelTextSize().y);
				skinInfo.part = 7;
				itemSkin.drawText(gc, accelTextRect, accelText, DRAW_TEXT_FLAGS, skinInfo);
			}
			xNext = accelWidth + parent.getItemAccelTextSize().x + gap;
		}

		if(parent.getShowArrow()) {
			int cascadeWidth = xNext + gap;
			// The arrow never starts left of the parent's item control width.
			cascadeWidth = Math.max(cascadeWidth, parent.getItemControlSize().x);
			if((getStyle() & SWT.CASCADE) != 0) {
				skinInfo.part = 3;
				size = skin.getSize(skinInfo);
				int cascadeYTemp = innerItemRect.y + (innerItemRect.height - size.y)/2;			
				Rectangle rect = new Rectangle(cascadeWidth, cascadeYTemp, size.x, size.y);
				itemSkin.drawDecoration(gc, rect, skinInfo);
			}
		}

		if (isDragOver) {
			drawDragLine(gc);
			
		}
	}
	private void drawDragLine(GC gc) {
		Skin skin = parent.getSkin();
		AbstractSkinInfo skinInfo = new SMenuSkinInfo();
		if(skin == null) return;
		
		skinInfo.part = 21;
		Rectangle rect = new Rectangle(x, y, width, 4);  // dragline height is always 4.
		skin.drawDecoration(gc, rect, skinInfo);
	}
	
	/**
	 * A hint replaces that dimension; otherwise the part 10 margins are added on both sides, the
	 * same margins onPaint subtracts.
	 */
	public Point computeSize(int wHint, int hHint, boolean changed) {
		checkWidget();
		Skin skin = parent.getSkin();
		AbstractSkinInfo skinInfo = new SMenuSkinInfo();		

		skinInfo.part = 10;
		Point totalSize = getTotalSize();
		Rectangle rect = skin.getRect(skinInfo);
		if (wHint == SWT.DEFAULT) {
			totalSize.x += rect.x;
			totalSize.x += rect.width;
		} else {
			totalSize.x = wHint;
		}

		if (hHint == SWT.DEFAULT) {
			totalSize.y += rect.y;
			totalSize.y += rect.height;
		} else {
			totalSize.y = hHint;
		}
		return totalSize;
	}
	
	private Point getTotalSize() {
		Point totalSize = new Point(0, 0);
		// An embedded control's preferred size replaces the skin layout.
		if(control != null){
			return control.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		}
			
		Skin skin = parent.getSkin();
		AbstractSkinInfo skinInfo = new SMenuSkinInfo();
		if ((getStyle() & SWT.SEPARATOR) != 0) {
			skinInfo.part = 1;
			totalSize.y = skin.getSize(skinInfo).y;
			// Separator height is its decoration height plus the part 1 rect's y above and below.
			totalSize.y += skin.getRect(skinInfo).y * 2;
			return totalSize;
		}
		return getNormalItemSize();
	}

	boolean isSubmenuGetFocus() {		
		boolean isGetFoucs = false;
		if (menu != null) {			
			isGetFoucs = menu.isMenuGetFocus();			
		}
		return isGetFoucs;
	}

	/**
	 * Matches the BOOKMARK_ID data value; on no match the search continues in the cascade menu. id
	 * must be non-null when this item has a bookmark id.
	 */
	SMenuItem findItemById(final String id) {
		SMenuItem result = null;
		String menuItemId = (String) getData(BOOKMARK_ID);
		if (menuItemId != null && id.compareTo(menuItemId) == 0) {
			result = this;
		} else {
			if (menu != null) {
				return menu.findItemById(id);								
			}
		}
		return result;
	}
	
	
	public Control getControl() {
		return control;
	}
	
	public void setControl(Control control) {
		this.control = control;
		if (control != null) {			
			Point cp = control.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			// The control sits at x 5 with its preferred size. Passing null keeps the old inner
			// rectangle and does not redraw.
			innerItemRect = new Rectangle(5, 0, cp.x, cp.y);
			control.setBounds(innerItemRect);
			parent.redraw();
		} 
	}	
	
	public static int getMaximumTextSize(){
		return MAX_DISPLAY_CHARS;
	}	
	
	/**
	 * Sums each shown column with a gap on each side; height is the tallest column. Must stay in
	 * step with the x advance in onPaint.
	 */
	private Point getNormalItemSize(){
		Skin skin = parent.getSkin();
		AbstractSkinInfo skinInfo = new SMenuSkinInfo();

		skinInfo.part = 11;
		int gap = skin.getRect(skinInfo).x;
		Point size = new Point(0, 0);
		if(parent.getShowCheckMark()){
			skinInfo.part = 14;			
			Point cs = skin.getSize(skinInfo);	
			size.x += gap;
			size.x += cs.x;
			size.x += gap;
			size.y = cs.y;
		}
		if(parent.getShowImage()){
			size.x += gap;
			Point is = parent.getItemImageSize();
			is.x = Math.min(is.x, IMAGE_SIZE_MAX);
			is.y = Math.min(is.y, IMAGE_SIZE_MAX);
			size.x += is.x;
			size.x += gap;
			size.y = Math.max(size.y, is.y); 
		}
		if(parent.getShowLabel()){
			size.x += gap;
			Point ls = parent.getItemLabelSize();
			size.x += ls.x;
			size.x += gap;
			size.y = Math.max(size.y, ls.y); 
		}
		if(parent.getShowAccelerator()){
			size.x += gap;
			Point as = parent.getItemAccelTextSize();
			size.x += as.x ;
			size.x += gap;
			size.y = Math.max(size.y, as.y); 
		}
		if(parent.getShowArrow()){
			skinInfo.part = 3;
			Point rs = skin.getSize(skinInfo);
			size.x += gap;
			size.x += rs.x;
			size.x += gap;
			size.y = Math.max(size.y, rs.y); 
		}			
		return size;		
		
	}
	
}
