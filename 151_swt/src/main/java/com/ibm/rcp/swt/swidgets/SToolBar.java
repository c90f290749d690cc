/*
 * Draws a toolbar on a plain Canvas and manages an ordered list of SToolItem children. Layout,
 * painting and input all read one shared state: the item list, the hover item, the pressed item,
 * the chevron rectangle and the chevron state. updateItems sizes every item first and then places
 * them one after another along the toolbar's axis, using rectangles taken from the toolbar and
 * item skins. Mouse, keyboard, traversal and focus events are turned into hot and pressed item
 * states, and hoverItem also serves as the keyboard and accessibility focus. With the DROP_DOWN
 * style a chevron appears when the items overflow, and activating it fires a Selection event whose
 * detail is SWT.ARROW.
 */
package com.ibm.rcp.swt.swidgets;

import com.ibm.rcp.swt.swidgets.skins.AbstractSkinInfo;
import com.ibm.rcp.swt.swidgets.skins.SToolBarSkinInfo;
import com.ibm.rcp.swt.swidgets.skins.Skin;
import com.ibm.rcp.swt.swidgets.skins.styled.DefaultStyledElement;
import com.ibm.rcp.swt.swidgets.skins.styled.StyledToolBarSkin;
import com.ibm.rcp.swt.swidgets.skins.styled.StyledToolItemSkin;

import java.util.ArrayList;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.Accessible;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TypedListener;

public class SToolBar extends Canvas implements StyledWidget {

	private static final String SWTEX_RESOURCE_BUNDLE = "com.ibm.rcp.swt.swidgets.SWTEXMessages"; //$NON-NLS-1$

	/**
	 * Ordered SToolItem children. The position in this list is the index used by getItem, by the
	 * layout order and by accessibility child IDs, and the visible items are always a prefix of
	 * it.
	 */
	private ArrayList items = new ArrayList();

	/**
	 * Item shown as hot under the mouse. It doubles as the keyboard and accessibility focus item
	 * and as the selection reported by getSelectionIndex.
	 */
	SToolItem hoverItem;

	/**
	 * Item that received the last synthetic or real mouse-down. onMouseUp activates an item only
	 * if the release lands on this same item.
	 */
	private SToolItem mouseDownItem;

	/**
	 * True while showToolTip's shell is open, so onMouseHover does not open a second tip. The
	 * tip's own listener resets it.
	 */
	boolean tipShowing;

	/**
	 * Item whose text the open tooltip label shows. updateToolTip uses it to skip resizing and
	 * moving the tip when the pointer stays on the same item.
	 */
	SToolItem lastToolTipItem;

	/**
	 * Relayout gate. While false, itemChanged() does nothing. Setting it back to true through
	 * setItemChanged applies the pending relayout.
	 */
	boolean itemChanged = true;

	/**
	 * Inset applied on every side by computeTrim.
	 */
	static final int SHADOW_SIZE = 4;

	/**
	 * Compared with the skin trim and padding in setItemSize. When both equal it, items stretch
	 * across the toolbar.
	 */
	static final Rectangle emptyRectangle = new Rectangle(0, 0, 0, 0);

	/**
	 * Skins are created against this widget's display and disposed in onDispose.
	 */
	private StyledToolBarSkin styledSkin = new StyledToolBarSkin(getDisplay());

	private StyledToolItemSkin styledItemSkin = new StyledToolItemSkin(getDisplay());

	/**
	 * Dirty flag for styling. It starts true so the first skin access applies the style service,
	 * and setData sets it again for the "class" or "id" keys.
	 */
	private boolean updateStyle = true;

	/**
	 * Taken from the SWT.DROP_DOWN style bit in the constructor and never changed afterwards.
	 */
	boolean useChevron = false;

	/**
	 * Chevron area in toolbar coordinates. It is set to zero size whenever the items fit, and
	 * every chevron test checks for zero width or height to treat the chevron as absent.
	 */
	Rectangle chevronRect = new Rectangle(0, 0, 0, 0);

	/**
	 * Chevron look, holding 0, 2, 4 or 8. The mouse and key handlers move it between these values,
	 * and drawChevron turns 8 into skin state 8 and 4 into skin state 2.
	 */
	int chevronImageState = 0;

	private String chevronToolTip;

	private boolean chevronToolTipShowing = false;

	private int alignment;

	/**
	 * Recomputed at the start of each updateItems. When false, setItemLocation pushes an item that
	 * straddles the right edge fully out of view.
	 */
	private boolean allowToTruncateItem = true;

	/**
	 * Key code of the last key-down seen while an item was hovered. onKeyUp only completes a press
	 * for the same key and then resets this to 0.
	 */
	private int keyDownKeyCode = 0;

	/**
	 * Event time of the last focus hand-off by TAB_NEXT. onFocus uses it to ignore FocusIn events
	 * that arrive within 500 ms.
	 */
	private int focusEventStartTime = 0;

	/**
	 * Sends layout() calls on this toolbar to updateItems. computeSize delegates to the
	 * composite's own computeSize, which for a toolbar is the override below.
	 */
	private class SToolBarLayout extends Layout {

		protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
			return composite.computeSize(wHint, hHint, flushCache);
		}

		protected void layout(Composite composite, boolean flushCache) {
			if (composite instanceof SToolBar) {
				((SToolBar) composite).updateItems();
			} else {
				composite.layout(flushCache);
			}
		}
	}

	/**
	 * Constructs a new instance of this class given its parent and a style value describing its
	 * behavior and appearance.
	 * <p>
	 * The style value is either one of the style constants defined in class <code>SWT</code>
	 * which is applicable to instances of this class, or must be built by <em>bitwise OR</em>'ing
	 * together (that is, using the <code>int</code> "|" operator) two or more of those
	 * <code>SWT</code> style constants. The class description lists the style constants that are
	 * applicable to the class. Style bits are also inherited from superclasses.
	 * </p>
	 * 
	 * @param parent
	 *            a widget which will be the parent of the new instance (cannot be null)
	 * @param style
	 *            the style of widget to construct
	 * 
	 * @exception IllegalArgumentException
	 *                <ul>
	 *                <li>ERROR_NULL_ARGUMENT - if the parent is null</li>
	 *                </ul>
	 * @exception SWTException
	 *                <ul>
	 *                <li>ERROR_THREAD_INVALID_ACCESS - if not called from the thread that created
	 *                the parent</li>
	 *                </ul>
	 * 
	 * @see Widget#checkSubclass
	 * @see Widget#getStyle
	 */
	public SToolBar(Composite parent, int style) {
		// Example: a style of VERTICAL | DROP_DOWN reaches Canvas without the orientation bits,
		// but with DOUBLE_BUFFERED and NO_FOCUS added, while the lines below still see the
		// original style.
		super(parent, checkStyle(style));
		alignment = (style & SWT.VERTICAL) == SWT.VERTICAL ? SWT.VERTICAL : SWT.HORIZONTAL;
		useChevron = (style & SWT.DROP_DOWN) != 0;
		if (useChevron) {
			// The bundle is only loaded when a chevron can appear. A missing bundle or key makes
			// ResourceBundle throw MissingResourceException here.
			chevronToolTip = ResourceBundle.getBundle(SWTEX_RESOURCE_BUNDLE).getString(
					"str.rcp.swtex.scoolbar.item.chevron.tooltip");//$NON-NLS-1$
		}

		// This registers the accessibility Selection and FocusIn listeners before the dispatcher
		// listener below. SWT calls listeners in the order they were added, so on FocusIn those
		// listeners may already have set hoverItem by the time onFocus runs.
		initAccessible();
		// One listener dispatches by event type. Every type in the events array below must have a
		// case here, or that event is ignored.
		Listener listener = new Listener() {

			public void handleEvent(Event event) {
				switch (event.type) {
				case SWT.Dispose:
					onDispose();
					break;
				case SWT.KeyDown:
					onKeyDown(event);
					break;
				case SWT.KeyUp:
					onKeyUp(event);
					break;
				case SWT.MouseDown:
					onMouseDown(event);
					break;
				case SWT.MouseUp:
					onMouseUp(event);
					break;
				case SWT.MouseExit:
					onMouseExit(event);
					break;
				case SWT.MouseDoubleClick:
					onMouseDoubleClick(event);
					break;
				case SWT.MouseHover:
					onMouseHover(event);
					break;
				case SWT.MouseMove:
					onMouseMove(event);
					break;
				case SWT.Paint:
					onPaint(event);
					break;
				case SWT.Resize:
					onResize(event);
					break;
				case SWT.Traverse:
					onTraverse(event);
					break;
				case SWT.FocusIn:
				case SWT.FocusOut:
					onFocus(event);
					break;
				}
			}
		};
		int[] events = new int[] { SWT.Dispose, SWT.FocusIn, SWT.FocusOut, SWT.KeyDown, SWT.KeyUp, SWT.MouseDoubleClick, SWT.MouseDown, SWT.MouseExit,
				SWT.MouseHover, SWT.MouseMove, SWT.MouseUp, SWT.Paint, SWT.Resize, SWT.Traverse };

		for (int i = 0; i < events.length; i++) {
			addListener(events[i], listener);
		}
		// Installing the custom layout makes layout() and layout(true) on this toolbar run
		// updateItems.
		setLayout(new SToolBarLayout());
	}

	/**
	 * Adds the listener to the collection of listeners who will be notified when an item in the
	 * receiver is selected by the user, by sending it one of the messages defined in the
	 * <code>SelectionListener</code> interface.
	 * 
	 * @param listener
	 *            the listener which should be notified when the receiver is selected by the user
	 * 
	 * @exception IllegalArgumentException
	 *                <ul>
	 *                <li>ERROR_NULL_ARGUMENT - if the listener is null</li>
	 *                </ul>
	 * @exception SWTException
	 *                <ul>
	 *                <li>ERROR_WIDGET_DISPOSED - if the receiver has been disposed</li>
	 *                <li>ERROR_THREAD_INVALID_ACCESS - if not called from the thread that created
	 *                the receiver</li>
	 *                </ul>
	 * 
	 * @see SelectionListener
	 * @see #removeSelectionListener(SelectionListener)
	 * @see SelectionEvent
	 */

	public void addSelectionListener(SelectionListener listener) {
		checkWidget();
		if (listener == null) {
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		}
		// One TypedListener is registered for both event types. Selection events raised by the
		// chevron carry detail SWT.ARROW, so listeners can tell them apart from item selections.
		TypedListener typedListener = new TypedListener(listener);
		addListener(SWT.Selection, typedListener);
		addListener(SWT.DefaultSelection, typedListener);
	}

	/**
	 * Returns false only when the parent is an SCoolBar and this toolbar is the control of a cool
	 * item whose chevron is enabled. Every other case, including no matching cool item, returns
	 * true.
	 */
	private boolean allowToTruncateItem() {
		if ((getStyle() & SWT.VERTICAL) == SWT.VERTICAL) {
			return true;
		}
		Composite parent = getParent();
		if (parent instanceof SCoolBar) {
			SCoolItem[] citems = ((SCoolBar) parent).getItems();
			for (int i = 0; i < citems.length; i++) {
				SCoolItem citem = citems[i];
				if (this == citem.getControl()) {
					if (citem.isChevronEnabled()) {
						return false;
					}
					return true;
				}
			}
		}
		return true;
	}

	/**
	 * see super method.
	 */
	public void setData(String key, Object value) {
		// Changing the "class" or "id" data (in any letter case) can change which style rules
		// apply, so the next skin access restyles.
		super.setData(key, value);
		if ("class".equalsIgnoreCase(key) || "id".equalsIgnoreCase(key)) { //$NON-NLS-1$ //$NON-NLS-2$
			updateStyle = true;
		}
	}

	/*
	 * Returns the toolbar skin after applying any pending style update.
	 */
	Skin getSkin() {
		// Every skin access goes through updateStyle first, so a pending restyle always happens
		// before measuring or painting.
		updateStyle();
		return styledSkin;
	}

	/*
	 * Returns the tool item skin after applying any pending style update.
	 */
	Skin getItemSkin() {
		updateStyle();
		return styledItemSkin;
	}

	/**
	 * Example: HORIZONTAL | FLAT becomes FLAT | DOUBLE_BUFFERED | NO_FOCUS. Orientation is kept
	 * separately in the alignment field.
	 */
	private static int checkStyle(int style) {
		int mask = SWT.HORIZONTAL | SWT.VERTICAL;
		style = style & ~mask;
		style |= SWT.DOUBLE_BUFFERED | SWT.NO_FOCUS;
		return style;
	}

	/**
	 * add the item to the receiver.
	 * 
	 * @param item
	 *            to be added
	 * @param index
	 *            at which to be added
	 */

	void createItem(SToolItem item, int index) {
		// The index may equal the current size, which appends. Anything outside 0..size raises
		// ERROR_INVALID_RANGE.
		if (index < 0 || index > items.size()) {
			SWT.error(SWT.ERROR_INVALID_RANGE);
		}
		items.add(index, item);
		// Adding an item changes the preferred size, so the chevron may need to appear or move.
		// Item rectangles are only recomputed by a later updateItems.
		updateChevronSize();
		redraw();
	}

	/*
	 * Method: computeSize Use: see super method.
	 */
	public Point computeSize(int wHint, int hHint, boolean changed) {
		// The size comes from skin part 32 of the toolbar (the seed), part 8 of the toolbar
		// (offset) and part 16 of the item skin (offset2). Any null rectangle counts as all zeros.
		updateStyle();
		Skin skin = getSkin();
		Skin itemSkin = getItemSkin();
		AbstractSkinInfo skinInfo = new SToolBarSkinInfo();
		skinInfo.direction = getAlignment();

		skinInfo.part = 32;
		Rectangle rect = skin.getRect(skinInfo);
		if (rect == null) {
			rect = new Rectangle(0, 0, 0, 0);
		}

		skinInfo.part = 8;
		Rectangle offset = skin.getRect(skinInfo);
		if (offset == null) {
			offset = new Rectangle(0, 0, 0, 0);
		}

		skinInfo.part = 16;
		Rectangle offset2 = itemSkin.getRect(skinInfo);
		if (offset2 == null) {
			offset2 = new Rectangle(0, 0, 0, 0);
		}

		Point size = getSize();
		int itemCount = items != null ? items.size() : 0;

		int width = 0;
		int height = 0;
		if (itemCount > 0) {
			// The seed only applies when there are items. The horizontal branch then resets the
			// width and the vertical branch resets the height, so only the cross-axis value keeps
			// it.
			width = rect.x + rect.width;
			height = rect.y + rect.height;
		}
		if (getAlignment() == SWT.HORIZONTAL) {
			// Example: offset.x 2, offset.width 2, offset2.x 1, offset2.width 1, item widths 20
			// and 30 give 4 + 22 + 32 = 58.
			width = offset.x + offset.width;
			for (int i = 0; i < itemCount; i++) {
				SToolItem item = (SToolItem) items.get(i);
				Point tt = item.computeSize(wHint, hHint, changed);
				width += tt.x + offset2.x + offset2.width;
				tt.y += offset.y + offset.height + offset2.y + offset2.height;
				height = tt.y > height ? tt.y : height;
			}
			// In the horizontal case a hint only enlarges the result and never shrinks it. Without
			// a height hint, the current height is kept if it is larger.
			if (wHint != SWT.DEFAULT && wHint >= width) {
				width = wHint;
			}
			if (hHint != SWT.DEFAULT && hHint >= height) {
				height = hHint;
			}
			if (hHint == SWT.DEFAULT && size.y > height) {
				height = size.y;
			}
		} else {
			height = offset.y + offset.height;
			for (int i = 0; i < itemCount; i++) {
				SToolItem item = (SToolItem) items.get(i);
				Point tt = null;
				tt = item.computeSize(wHint, hHint, changed);
				height += tt.y + offset2.y + offset2.height;
				// Items that host a control do not get the toolbar offset added to their width.
				if (item.getControl() == null) {
					tt.x += offset.x + offset.width;
				}
				width = tt.x > width ? tt.x : width;
			}
			// In the vertical case a hint replaces the computed value outright, even when it is
			// smaller.
			if (wHint != SWT.DEFAULT) {
				width = wHint;
			}
			if (hHint != SWT.DEFAULT) {
				height = hHint;
			}
			if (wHint == SWT.DEFAULT && size.x > width) {
				width = size.x;
			}
			if (hHint == SWT.DEFAULT && size.y > height) {
				height = size.y;
			}
		}

		return new Point(width, height);
	}

	/*
	 * Method: computeTrim Use: see super method.
	 */
	public Rectangle computeTrim(int x, int y, int wHint, int hHint) {
		// Example: (0, 0, 100, 40) gives (4, 4, 92, 32), with SHADOW_SIZE taken off each side.
		checkWidget();
		return new Rectangle(x + SHADOW_SIZE, y + SHADOW_SIZE, wHint - SHADOW_SIZE * 2,
				hHint - SHADOW_SIZE * 2);
	}

	/**
	 * remove item from the receiver.
	 */
	void destroyItem(SToolItem item) {
		// The relayout only runs while the itemChanged flag is true. The hover reference is
		// cleared in all cases so no handler works on a removed item.
		if (items.contains(item)) {
			items.remove(item);
			itemChanged(null);
		}
		if (item == hoverItem) {
			hoverItem = null;
		}
	}

	void drawChevron(GC gc) {
		// Nothing is drawn without a chevron or while chevronRect has zero size.
		if (!useChevron || chevronRect.width == 0 || chevronRect.height == 0) {
			return;
		}
		Skin skin = getSkin();
		AbstractSkinInfo info = new SToolBarSkinInfo();
		info.direction = getAlignment();
		if (skin == null) {
			return;
		}
		// Example: chevronImageState 8 gives skin state 8 and 4 gives skin state 2. The values 0
		// and 2 give state 0. Skin part 512 is the chevron decoration.
		int state = 0;
		if (chevronImageState == 8) {
			state |= 8;
		}
		if (chevronImageState == 4) {
			state |= 2;
		}
		info.part = 512;
		info.state = state;
		skin.drawDecoration(gc, chevronRect, info);
	}

	/**
	 * Searches the visible prefix cyclically, starting one step past startItem. It skips disabled
	 * items, separators, items holding a control and items starting beyond the toolbar width. It
	 * returns null after one full cycle without a match.
	 */
	private SToolItem findNextFocusItem(SToolItem startItem, boolean next) {
		int visibleItemCount = getVisibleItemCount();
		if (visibleItemCount == 0) {
			return null;
		}
		int increment = next ? 1 : -1;
		if (startItem == null) {
			// With no start item, starting at the far end makes the first step wrap. Example: with
			// 3 visible items, next starts at index 2 and wraps to 0, while previous starts at 0
			// and wraps to 2.
			if (next) {
				startItem = getItem(visibleItemCount - 1);
			} else {
				startItem = getItem(0);
			}
		}
		int index = indexOf(startItem);
		SToolItem nextItem = null;
		Rectangle rect = getBounds();
		for (int i = 0; i < visibleItemCount; i++) {
			if (increment < 0 && index == 0) {
				index = visibleItemCount - 1;
			} else if (increment > 0 && index == visibleItemCount - 1) {
				index = 0;
			} else {
				index = index + increment;
			}
			SToolItem current = getItem(index);
			Rectangle currentRect = current.getBounds();
			boolean separator = (current.getStyle() & SWT.SEPARATOR) == SWT.SEPARATOR;
			Control control = current.getControl();
			if (current.getEnabled() && currentRect.x < rect.width && !separator
					&& control == null) {
				nextItem = current;
				break;
			}
		}
		return nextItem;
	}

	/**
	 * Returns the item at the given, zero-relative index in the receiver.
	 * 
	 * @param index
	 *            the visual index of the item to return
	 * @return the item at the given visual index
	 * 
	 * @exception SWTException
	 *                <ul>
	 *                <li>ERROR_WIDGET_DISPOSED - if the receiver has been disposed</li>
	 *                <li>ERROR_THREAD_INVALID_ACCESS - if not called from the thread that created
	 *                the receiver</li>
	 *                </ul>
	 */

	public SToolItem getItem(int index) {
		checkWidget();
		// An index outside the list makes ArrayList throw IndexOutOfBoundsException rather than an
		// SWT error.
		return (SToolItem) items.get(index);
	}

	/**
	 * return the item at the point indicated.
	 */
	public SToolItem getItem(Point point) {
		checkWidget();
		int count = getItemCount();
		// Checks all items, including those hidden behind the chevron, and returns the first whose
		// bounds contain the point, or null.
		for (int i = 0; i < count; i++) {
			SToolItem item = getItem(i);
			Rectangle bounds = item.getBounds();
			if (bounds.contains(point)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Returns the number of items contained in the receiver.
	 * 
	 * @return the number of items
	 * 
	 * @exception SWTException
	 *                <ul>
	 *                <li>ERROR_WIDGET_DISPOSED - if the receiver has been disposed</li>
	 *                <li>ERROR_THREAD_INVALID_ACCESS - if not called from the thread that created
	 *                the receiver</li>
	 *                </ul>
	 */

	public int getItemCount() {
		checkWidget();
		return items.size();
	}

	/**
	 * return the items.
	 */
	public SToolItem[] getItems() {
		checkWidget();
		// Returns a new array on each call, so changing it does not change the toolbar's item
		// list.
		return (SToolItem[]) items.toArray(new SToolItem[] {});
	}

	/**
	 * Returns the character after the first '&' that is not part of a "&&" pair. Returns '\0' when
	 * there is none or when '&' is the last character.
	 */
	private char getMnemonic(String text) {
		int index = 0;
		int length = text.length();
		do {
			while ((index < length) && (text.charAt(index) != '&'))
				index++;
			if (++index >= length)
				return '\0';
			// Example: for "Save && &Exit", the '&' at index 5 is followed by '&', so the scan
			// skips past it, finds the '&' at index 8 and returns 'E'.
			if (text.charAt(index) != '&')
				return text.charAt(index);
			index++;
		} while (index < length);
		return '\0';
	}

	public int indexOf(SToolItem item) {
		checkWidget();
		return items.indexOf(item);
	}

	/**
	 * Accessibility child IDs 0 to visibleItemCount - 1 are the visible items. The ID equal to
	 * visibleItemCount stands for the chevron while it has a non-zero rectangle.
	 */
	void initAccessible() {
		Accessible accessible = getAccessible();
		accessible.addAccessibleListener(new AccessibleAdapter() {

			public void getName(AccessibleEvent e) {
				String name = null;
				int childID = e.childID;
				int visibleItemCount = getVisibleItemCount();
				if (childID >= 0 && childID < visibleItemCount) {
					name = getItem(childID).getText();
					// Strip mnemonics on name
					int stripIndex = name.indexOf('&');
					if (stripIndex >= 0) {
						name = name.substring(0, stripIndex) + name.substring(stripIndex + 1);
					}
					if (name.length() == 0) {
						name = getItem(childID).getToolTipText();
						if (name == null) {
							name = ""; //$NON-NLS-1$
						}
					}
				} else if (childID == visibleItemCount) {
					name = chevronToolTip;
					if (name == null) {
						name = ""; //$NON-NLS-1$
					}
				}
				e.result = name;
			}

			public void getHelp(AccessibleEvent e) {
				String help = null;
				int childID = e.childID;
				int visibleItemCount = getVisibleItemCount();
				if (childID == ACC.CHILDID_SELF) {
					// ACC.CHILDID_SELF reports the toolbar's own tooltip. Children report their
					// item's tooltip, and the chevron gets null.
					help = getToolTipText();
				} else if (childID >= 0 && childID < visibleItemCount) {
					help = getItem(childID).getToolTipText();
				}
				e.result = help;
			}

			public void getKeyboardShortcut(AccessibleEvent e) {
				String shortcut = null;
				int childID = e.childID;
				int visibleItemCount = getVisibleItemCount();
				if (childID >= 0 && childID < visibleItemCount) {
					String text = getItem(childID).getText();
					if (text != null) {
						// Example: the text "&Open" gives the shortcut "Alt+O", with the letter's
						// case kept as written.
						char mnemonic = getMnemonic(text);
						if (mnemonic != '\0') {
							shortcut = "Alt+" + mnemonic; //$NON-NLS-1$
						}
					}
				}
				e.result = shortcut;
			}
		});

		accessible.addAccessibleControlListener(new AccessibleControlAdapter() {

			public void getChildAtPoint(AccessibleControlEvent e) {
				// Tests items first, then the chevron, then the toolbar itself. The toolbar test
				// uses getBounds with its height reduced by the client-area height. Points that
				// hit none of these report CHILDID_NONE.
				Point pt = toControl(new Point(e.x, e.y));
				int childID = ACC.CHILDID_NONE;
				int visibleItemCount = getVisibleItemCount();
				for (int i = 0; i < visibleItemCount; i++) {
					if (getItem(i).getBounds().contains(pt)) {
						childID = i;
						break;
					}
				}
				if (childID == ACC.CHILDID_NONE && useChevron && chevronRect.width > 0
						&& chevronRect.height > 0) {
					if (chevronRect.contains(pt)) {
						childID = visibleItemCount;
					}
				}
				if (childID == ACC.CHILDID_NONE) {
					Rectangle location = getBounds();
					location.height -= getClientArea().height;
					if (location.contains(pt)) {
						childID = ACC.CHILDID_SELF;
					}
				}
				e.childID = childID;
			}

			public void getLocation(AccessibleControlEvent e) {
				Rectangle rect = null;
				int childID = e.childID;
				int visibleItemCount = getVisibleItemCount();
				if (childID >= 0 && childID < visibleItemCount) {
					rect = getItem(childID).getBounds();
				} else if (childID == visibleItemCount && useChevron && chevronRect.width > 0
						&& chevronRect.height > 0) {
					rect = chevronRect;
				}
				if (rect != null) {
					// Item rectangles are in toolbar coordinates, so they are converted to display
					// coordinates for the accessibility client.
					Point pt = toDisplay(new Point(rect.x, rect.y));
					e.x = pt.x;
					e.y = pt.y;
					e.width = rect.width;
					e.height = rect.height;
				}
			}

			public void getChildCount(AccessibleControlEvent e) {
				int visibleItemCount = getVisibleItemCount();
				// The chevron counts as one extra child only while it has a non-zero rectangle.
				if (useChevron && chevronRect.width > 0 && chevronRect.height > 0) {
					++visibleItemCount;
				}
				e.detail = visibleItemCount;
			}

			public void getDefaultAction(AccessibleControlEvent e) {
				String action = null;
				int childID = e.childID;
				int visibleItemCount = getVisibleItemCount();
				if (childID >= 0 && childID < visibleItemCount) {
					// Drop-down items report "Open". Other items and the chevron report "Press".
					// These strings are not localized.
					if ((getItem(childID).getStyle() & SWT.DROP_DOWN) == SWT.DROP_DOWN) {
						action = "Open"; //$NON-NLS-1$
					} else {
						action = "Press"; //$NON-NLS-1$
					}
				} else if (childID == visibleItemCount && useChevron && chevronRect.width > 0
						&& chevronRect.height > 0) {
					action = "Press"; //$NON-NLS-1$
				}
				e.result = action;
			}

			public void getFocus(AccessibleControlEvent e) {
				int childID = ACC.CHILDID_NONE;
				// Reports the hover item only while the toolbar holds keyboard focus. Otherwise it
				// reports CHILDID_NONE.
				if (isFocusControl()) {
					int focus = hoverItem != null ? indexOf(hoverItem) : -1;
					if (focus != -1)
						childID = focus;
				}
				e.childID = childID;
			}

			public void getRole(AccessibleControlEvent e) {
				int role = 0;
				int childID = e.childID;
				int visibleItemCount = getVisibleItemCount();
				if (childID == ACC.CHILDID_SELF) {
					role = ACC.ROLE_TOOLBAR;
				} else if (childID >= 0 && childID < visibleItemCount) {
					int style = getItem(childID).getStyle();
					// The checks run in order, so an item with both RADIO and CHECK reports a
					// radio button and DROP_DOWN only wins when neither is set.
					if ((style & SWT.RADIO) == SWT.RADIO) {
						role = ACC.ROLE_RADIOBUTTON;
					} else if ((style & SWT.CHECK) == SWT.CHECK) {
						role = ACC.ROLE_CHECKBUTTON;
					} else if ((style & SWT.DROP_DOWN) == SWT.DROP_DOWN) {
						role = ACC.ROLE_COMBOBOX;
					} else {
						role = ACC.ROLE_PUSHBUTTON;
					}
				} else if (childID == visibleItemCount && useChevron && chevronRect.width > 0
						&& chevronRect.height > 0) {
					role = ACC.ROLE_PUSHBUTTON;
				}
				e.detail = role;
			}

			public void getSelection(AccessibleControlEvent e) {
				// Unlike getFocus, this reports the hover item even when the toolbar does not have
				// focus.
				int selected = hoverItem != null ? indexOf(hoverItem) : -1;
				e.childID = selected == -1 ? ACC.CHILDID_NONE : selected;
			}

			public void getState(AccessibleControlEvent e) {
				int state = 0;
				int childID = e.childID;
				int visibleItemCount = getVisibleItemCount();
				if (childID >= 0 && childID < visibleItemCount) {
					SToolItem item = getItem(e.childID);
					if (item != null) {
						// Every enabled item counts as hot-tracked, and the hover item is also
						// focused. Checked only applies to selected RADIO or CHECK items.
						if (item.isEnabled()) {
							state |= ACC.STATE_HOTTRACKED;
							if (item == hoverItem) {
								state |= ACC.STATE_FOCUSED;
							}
						}
						if (item.getSelection()) {
							int itemStyle = item.getStyle();
							if (((itemStyle & SWT.RADIO) == SWT.RADIO)
									|| ((itemStyle & SWT.CHECK) == SWT.CHECK)) {
								state |= ACC.STATE_CHECKED;
							}
						}
					}
				} else if (childID == visibleItemCount && useChevron && chevronRect.width > 0
						&& chevronRect.height > 0) {
					state |= ACC.STATE_HOTTRACKED;
				}
				e.detail = state;
			}

			public void getChildren(AccessibleControlEvent e) {
				int visibleItemCount = getVisibleItemCount();
				if (useChevron && chevronRect.width > 0 && chevronRect.height > 0) {
					++visibleItemCount;
				}
				Object[] children = new Object[visibleItemCount];
				for (int i = 0; i < visibleItemCount; i++) {
					// The children are plain Integer child IDs, including the chevron ID when it
					// is present.
					children[i] = new Integer(i);
				}
				e.children = children;
			}
		});

		// On a Selection event while focused, the accessible focus follows hoverItem. If there is
		// none, the first focusable item is picked and assigned directly, without setHot. With no
		// focusable item, focus goes to CHILDID_NONE.
		addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				if (isFocusControl()) {
					if (hoverItem == null) {
						hoverItem = findNextFocusItem(null, true);
						if (hoverItem != null) {
							int index = indexOf(hoverItem);
							accessible.setFocus(index);
						} else {
							accessible.setFocus(ACC.CHILDID_NONE);
						}
					} else {
						int index = indexOf(hoverItem);
						accessible.setFocus(index);
					}
				}
			}
		});
		// Same as the Selection handler, but with no focusable item the accessible focus is left
		// alone. onFocus later applies the hot look to the item picked here.
		addListener(SWT.FocusIn, new Listener() {

			public void handleEvent(Event event) {
				if (isFocusControl()) {
					if (hoverItem == null) {
						hoverItem = findNextFocusItem(null, true);
						if (hoverItem != null) {
							int index = indexOf(hoverItem);
							accessible.setFocus(index);
						}
					} else {
						int index = indexOf(hoverItem);
						accessible.setFocus(index);
					}
				}
			}
		});
	}

	/**
	 * A drop-down hover item opens by the arrow key across the toolbar axis: ARROW_RIGHT when
	 * vertical, ARROW_DOWN when horizontal.
	 */
	private boolean isItemDropDownPressedByKey(Event event) {
		if (hoverItem != null && !hoverItem.isDisposed()) {
			if ((hoverItem.getStyle() & SWT.DROP_DOWN) == SWT.DROP_DOWN) {
				if (alignment == SWT.VERTICAL) {
					if (event.keyCode == SWT.ARROW_RIGHT) {
						return true;
					}
				} else {
					if (event.keyCode == SWT.ARROW_DOWN) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * The argument is ignored. Any change relays and redraws the whole toolbar, but only while the
	 * itemChanged flag is set.
	 */
	void itemChanged(SToolItem item) {
		if (itemChanged) {
			updateItems();
			redraw();
		}
	}

	/*
	 * Disposes the items and the skins of the receiver.
	 */
	void onDispose() {
		// Iterating from the end keeps the remaining indices valid if disposing an item removes it
		// from the list.
		for (int i = getItemCount() - 1; i >= 0; i--) {
			SToolItem item = getItem(i);
			if (!item.isDisposed()) {
				item.dispose();
			}
		}
		styledSkin.dispose();
		styledItemSkin.dispose();
	}

	void onFocus(Event event) {
		checkWidget();

		// With no items, focus changes leave the hover state untouched.
		if (getItemCount() == 0)
			return;
		if (event.type == SWT.FocusIn) {
			SToolItem item = hoverItem;
			if (hoverItem == null) {
				item = findNextFocusItem(null, true);
			}
			if (item != null) {
				// Clearing hoverItem first makes setHoverItem treat the item as new, so it is
				// marked hot and redrawn. This holds even when the accessibility FocusIn listener
				// already stored it.
				hoverItem = null;
				setHoverItem(item);
			} else {
				// Ignore focus events arriving within 500 ms of the last traversal
				if (event.time - focusEventStartTime < 500)
					return;
				focusEventStartTime = event.time;
				traverse(SWT.TRAVERSE_TAB_NEXT);
			}
		} else if (event.type == SWT.FocusOut) {
			SToolItem oldItem = hoverItem;
			// setHoverItem(null) removes the hot look, and then the old item is restored so the
			// next FocusIn resumes on the same item.
			setHoverItem(null);
			hoverItem = oldItem;
		}
	}

	void onKeyDown(Event event) {
		if (hoverItem == null) {
			return;
		}
		keyDownKeyCode = event.keyCode;
		// Space or Enter sends a synthetic left-button MouseDown one pixel inside the hover item.
		// findToolItem then resolves to that item, so the normal press path runs.
		if (event.character == ' ' || event.character == SWT.CR) {
			Rectangle rect = hoverItem.getBounds();
			Event e = new Event();
			e.type = SWT.MouseDown;
			e.x = rect.x + 1;
			e.y = rect.y + 1;
			e.button = 1;
			onMouseDown(e);
		} else if (isItemDropDownPressedByKey(event)) {
			Event e = new Event();
			e.type = SWT.MouseDown;
			Rectangle rect;
			// WRAP drop-down items are pressed through their whole bounds with detail 3. Others
			// are pressed on their arrow rectangle with detail SWT.DROP_DOWN.
			if ((hoverItem.getStyle() & SWT.WRAP) == SWT.WRAP) {
				rect = hoverItem.getBounds();
				e.detail = 3;
			} else {
				rect = hoverItem.getArrowRect();
				e.detail = SWT.DROP_DOWN;
			}
			e.x = rect.x + 1;
			e.y = rect.y + 1;
			e.button = 1;
			onMouseDown(e);
		} else if (event.keyCode == SWT.HOME || event.keyCode == SWT.END) {
			SToolItem item;
			if (event.keyCode == SWT.HOME) {
				// HOME searches forward from no start, which gives the first focusable visible
				// item. END searches backward, which gives the last one.
				item = findNextFocusItem(null, true);
			} else {
				item = findNextFocusItem(null, false);
			}
			setHoverItem(item);
			if (hoverItem != null) {
				int index = indexOf(hoverItem);
				if (index != -1) {
					getAccessible().setFocus(index);
				}
			}
		}
	}

	void onKeyUp(Event event) {
		boolean redrawNeeded = false;
		if (hoverItem == null) {
			return;
		}
		// Only the release of the key that started the press completes it, so a stray key-up does
		// not activate the hover item.
		if (event.keyCode == keyDownKeyCode) {
			keyDownKeyCode = 0;
			if (event.character == ' ' || event.character == SWT.CR) {
				Rectangle rect = hoverItem.getBounds();
				Event e = new Event();
				// The synthetic MouseUp hits the same point as the earlier MouseDown, so onMouseUp
				// sees the pressed item and activates it.
				e.type = SWT.MouseUp;
				e.x = rect.x + 1;
				e.y = rect.y + 1;
				e.button = 1;
				onMouseUp(e);
				redrawNeeded = true;
			} else if (isItemDropDownPressedByKey(event)) {
				Event e = new Event();
				e.type = SWT.MouseUp;
				Rectangle rect;
				if ((hoverItem.getStyle() & SWT.WRAP) == SWT.WRAP) {
					rect = hoverItem.getBounds();
					e.type = SWT.MouseUp;
				} else {
					rect = hoverItem.getArrowRect();
					e.detail = SWT.DROP_DOWN;
				}
				e.x = rect.x + 1;
				e.y = rect.y + 1;
				e.button = 1;
				onMouseUp(e);
				redrawNeeded = true;
			}
		}
		if (redrawNeeded) {
			boolean requireRedraw = false;
			// Clears the pressed look afterwards. Chevron state 4 becomes 2, 2 stays, and any
			// other non-zero value becomes 0.
			if (mouseDownItem != null) {
				this.mouseDownItem.setPressed(false);
				this.mouseDownItem.setArrowPressed(false);
				this.mouseDownItem = null;
				requireRedraw = true;
			}
			if (useChevron && chevronImageState != 0) {
				if (chevronImageState == 4) {
					chevronImageState = 2;
				} else if (chevronImageState != 2) {
					chevronImageState = 0;
				}
				requireRedraw = true;
			}
			if (requireRedraw) {
				redraw();
			}
		}
	}

	void onMouseDoubleClick(Event event) {
	}

	void onMouseDown(Event event) {
		boolean redrawNeeded = false;
		// findToolItem returns null inside the chevron, so a press there only reaches the chevron
		// branch below.
		SToolItem item = findToolItem(event.x, event.y);
		if (item != null) {
			item.onMouseDown(event);
			mouseDownItem = item;
			redrawNeeded = true;
		}
		if (useChevron && chevronRect.contains(event.x, event.y)) {
			// A press on the chevron with any button other than the first returns right away,
			// without changing state or redrawing, even if an item was pressed above.
			if (event.button != 1) {
				return;
			}
			chevronImageState = 4;
			redrawNeeded = true;
		}
		if (redrawNeeded) {
			redraw();
		}
	}

	/**
	 * Leaving the toolbar clears the hot and pressed looks. Chevron state 4 becomes 2, 2 stays,
	 * and 8 becomes 0.
	 */
	void onMouseExit(Event event) {
		boolean redrawNeeded = false;
		if (hoverItem != null) {
			hoverItem.setHot(false);
			hoverItem.setArrowHot(false);
			hoverItem = null;
			redrawNeeded = true;
		}
		if (mouseDownItem != null) {
			mouseDownItem.setPressed(false);
			mouseDownItem.setArrowPressed(false);
			mouseDownItem = null;
			redrawNeeded = true;
		}
		if (useChevron && chevronImageState != 0) {
			if (chevronImageState == 4) {
				chevronImageState = 2;
			} else if (chevronImageState != 2) {
				chevronImageState = 0;
			}
			redrawNeeded = true;
		}
		if (redrawNeeded) {
			redraw();
		}
	}

	void onMouseHover(Event event) {
		// The tip shell's own listener handles later moves, so a new tip is only opened when none
		// is showing.
		if (!tipShowing) {
			showToolTip(event.x, event.y);
		}
		redraw(findToolItem(event.x, event.y));
	}

	void onMouseMove(Event event) {
		SToolItem toolItem = findToolItem(event.x, event.y);
		// Repaints the item under the pointer and the old hover item before their hot flags
		// change. The new hover item is repainted again at the end.
		redraw(toolItem);
		if (hoverItem != null) {
			redraw(hoverItem);
		}
		// Disabled items count as empty space, so they never become the hover item.
		if (toolItem != null && !toolItem.getEnabled()) {
			toolItem = null;
		}
		if (toolItem != null) {
			if (hoverItem != toolItem) {
				toolItem.setHot(true);
				if (hoverItem != null) {
					hoverItem.setHot(false);
					hoverItem.setArrowHot(false);
				}
				hoverItem = toolItem;
			}
			// The arrow part of a drop-down item is hot only while the pointer is inside its arrow
			// rectangle.
			Rectangle arrowRect = toolItem.getArrowRect();
			if (arrowRect != null) {
				if (arrowRect.contains(event.x, event.y)) {
					toolItem.setArrowHot(true);
				} else {
					toolItem.setArrowHot(false);
				}
				redraw(arrowRect.x, arrowRect.y, arrowRect.width, arrowRect.height, true);
			}
		} else if (hoverItem != null) {
			hoverItem.setHot(false);
			hoverItem.setArrowHot(false);
			hoverItem = null;
		}
		if (useChevron) {
			// This starts as true, so the chevron area is repainted on every move while a chevron
			// is enabled.
			boolean redrawNeeded = true;
			boolean hover = false;
			if (chevronRect.contains(event.x, event.y)) {
				hover = true;
				// Entering the chevron turns state 2 into 4 and 0 into 8. Leaving it turns 4 into
				// 2 and 8 into 0, while 2 stays.
				if (chevronImageState != 4 && chevronImageState != 8) {
					if (chevronImageState == 2) {
						chevronImageState = 4;
					} else {
						chevronImageState = 8;
					}
					redrawNeeded = true;
				}
			}
			if (chevronImageState != 0 && hover == false) {
				if (chevronImageState == 4) {
					chevronImageState = 2;
				} else if (chevronImageState != 2) {
					chevronImageState = 0;
				}
				redrawNeeded = true;
			}
			if (redrawNeeded) {
				redraw(chevronRect.x, chevronRect.y, chevronRect.width, chevronRect.height, true);
			}
		}
		if (hoverItem != null) {
			redraw(hoverItem);
		}
	}

	void onMouseUp(Event event) {
		// The finally block checks isDisposed again because selection listeners notified here may
		// dispose the toolbar.
		if (isDisposed()) {
			return;
		}
		boolean redrawNeeded = false;
		try {
			SToolItem toolItem = findToolItem(event.x, event.y);
			// An item is activated only when the release is on the item that was pressed.
			// Releasing elsewhere just clears the pressed item's look.
			if (toolItem != null && toolItem == mouseDownItem) {
				redrawNeeded = true;
				toolItem.onMouseUp(event);
			} else {
				if (mouseDownItem != null) {
					redrawNeeded = true;
					mouseDownItem.setPressed(false);
					mouseDownItem.setArrowPressed(false);
				}
			}
			if (!useChevron) {
				return;
			}
			// Releasing outside the chevron resets its state to 0. The return still runs the
			// finally block, so the toolbar is redrawn.
			if (!chevronRect.contains(event.x, event.y)) {
				chevronImageState = 0;
				redrawNeeded = true;
				return;
			}
			// Only a release that finds state 4, set by a chevron press or by re-entering after
			// one, fires the Selection event. A plain click without a prior press only turns the
			// state to 8.
			boolean dropDown = chevronImageState == 4;
			chevronImageState = 8;
			redrawNeeded = true;
			if (dropDown) {
				Event evt = new Event();
				evt.type = SWT.Selection;
				evt.widget = this;
				evt.time = event.time;
				evt.x = event.x;
				evt.y = event.y;
				evt.width = event.width;
				evt.height = event.height;
				evt.doit = true;
				evt.detail = SWT.ARROW;
				notifyListeners(SWT.Selection, evt);
			}
		} finally {
			if (redrawNeeded && !isDisposed()) {
				redraw();
			}
		}
	}

	void onPaint(Event event) {
		GC gc = event.gc;
		Rectangle shell = getClientArea();
		// An empty client area draws nothing, which also skips restyling.
		if (shell.width == 0 || shell.height == 0) {
			return;
		}
		updateStyle();
		Skin skin = getSkin();
		if (skin == null) {
			return;
		}
		int state = 0;
		AbstractSkinInfo skinInfo = new SToolBarSkinInfo();
		skinInfo.state = state;
		skinInfo.direction = getAlignment();
		// Vertical toolbars are first filled with the shell background, and then skin part 16
		// paints the background over it.
		if (skinInfo.direction == SWT.VERTICAL) {
			gc.setBackground(getShell().getBackground());
			gc.fillRectangle(shell);
		}
		skinInfo.part = 16;
		skin.drawBackground(gc, shell, skinInfo);

		int itemCount = getItemCount();
		if (itemCount > 0) {
			Rectangle window = new Rectangle(event.x, event.y, event.width, event.height);
			int visibleItemCount = getVisibleItemCount();
			for (int i = 0; i < visibleItemCount; i++) {
				SToolItem item = getItem(i);
				Rectangle rect = item.getBounds();
				// Only visible items with non-empty bounds that intersect the damaged area are
				// painted. Items behind the chevron are never painted.
				if (!rect.isEmpty() && window.intersects(rect)) {
					item.onPaint(gc);
				}
			}
		}
		drawChevron(gc);

		skinInfo.part = 32;
		// draw toolbar border.
		skin.drawBorder(gc, shell, skinInfo);
		// Vertical toolbars get two more border passes, inset by one more pixel each time.
		// Example: client area (0, 0, 30, 200) is drawn with state 8 at (1, 1, 28, 198) and with
		// state 2 at (2, 2, 26, 196).
		if (skinInfo.direction == SWT.VERTICAL) {
			skinInfo.part = 32;
			skinInfo.state = 8;
			Rectangle rect = new Rectangle(shell.x + 1, shell.y + 1, shell.width - 2,
					shell.height - 2);
			skin.drawBorder(gc, rect, skinInfo);

			skinInfo.state = 2;
			rect.x++;
			rect.y++;
			rect.width -= 2;
			rect.height -= 2;
			skin.drawBorder(gc, rect, skinInfo);
		}
	}

	void onTraverse(Event event) {
		switch (event.detail) {
		case SWT.TRAVERSE_ARROW_NEXT:
		case SWT.TRAVERSE_ARROW_PREVIOUS:
			// The drop-down arrow key is left alone here so it reaches onKeyDown. Other arrow keys
			// move the hover item, and doit comes back false with detail TRAVERSE_NONE, so SWT
			// does not move focus away.
			if (!isItemDropDownPressedByKey(event)) {
				event.doit = onTraverseArrow(event);
				event.detail = SWT.TRAVERSE_NONE;
			}
			break;
		case SWT.TRAVERSE_ESCAPE:
		case SWT.TRAVERSE_TAB_NEXT:
		case SWT.TRAVERSE_TAB_PREVIOUS:
		case SWT.TRAVERSE_PAGE_PREVIOUS:
		case SWT.TRAVERSE_PAGE_NEXT:
			// Tab, Escape and page traversal are allowed to move focus out of the toolbar.
			event.doit = true;
			break;
		case SWT.TRAVERSE_MNEMONIC:
			// A matched mnemonic consumes the traversal. An unmatched one leaves the event detail
			// as it was.
			event.doit = onTraverseMnemonic(event);
			if (event.doit) {
				event.detail = SWT.TRAVERSE_NONE;
			}
			break;
		}
	}

	/*
	 * Method: onTraverseArrow Use: onTraverse helper method.
	 */
	private boolean onTraverseArrow(Event event) {
		// Returns false on every path, so arrow traversal never moves focus out of the toolbar.
		int itemCount = getItemCount();
		if (itemCount == 0) {
			return false;
		}
		if (useChevron) {
			boolean next = event.detail == SWT.TRAVERSE_ARROW_NEXT;
			SToolItem item = findNextFocusItem(hoverItem, next);
			int index = indexOf(hoverItem);
			int itemIndex = indexOf(item);
			int visibleItemCount = getVisibleItemCount();
			boolean chevronTraverse = false;
			// When items are hidden and the cyclic search wrapped, the chevron is opened instead.
			// Example: 5 items, 3 visible, hover at index 2, next finds index 0, and 0 <= 2 fires
			// the chevron Selection.
			if (itemCount > visibleItemCount) {
				if (next) {
					chevronTraverse = itemIndex <= index;
				} else {
					chevronTraverse = index <= itemIndex;
				}
			}
			if (chevronTraverse) {
				Event evt = new Event();
				evt.type = SWT.Selection;
				evt.widget = this;
				evt.time = event.time;
				// The event is positioned at the chevron's lower-left corner, with detail
				// SWT.ARROW as for a mouse click on the chevron.
				evt.x = chevronRect.x;
				evt.y = chevronRect.y + chevronRect.height;
				evt.width = event.width;
				evt.height = event.height;
				evt.doit = true;
				evt.detail = SWT.ARROW;
				notifyListeners(SWT.Selection, evt);
			} else {
				setHoverItem(item);
				if (hoverItem != null) {
					int idx = indexOf(hoverItem);
					if (idx != -1) {
						getAccessible().setFocus(idx);
					}
				}
			}
		} else {
			setHoverItem(findNextFocusItem(hoverItem, event.detail == SWT.TRAVERSE_ARROW_NEXT));
			if (hoverItem != null) {
				int idx = indexOf(hoverItem);
				if (idx != -1) {
					getAccessible().setFocus(idx);
				}
			}
		}

		return false;
	}

	/*
	 * Method: onTraverseMnemonic Use: onTraverse helper method.
	 */
	private boolean onTraverseMnemonic(Event event) {
		char mnemonic = event.character;
		int itemCount = getItemCount();
		for (int i = 0; i < itemCount; i++) {
			SToolItem item = getItem(i);
			String text = item.getText();
			if (text == null || text.length() == 0) {
				continue;
			}
			char ch = getMnemonic(text);
			// The match ignores case, and the first matching item in list order wins. The item is
			// activated by a direct onMouseUp at its rectangle's origin, skipping the press stage.
			if (ch != '\0' && Character.toLowerCase(mnemonic) == Character.toLowerCase(ch)) {
				forceFocus();
				setHoverItem(item);
				Event e = new Event();
				e.type = SWT.MouseUp;
				e.widget = item;
				e.gc = event.gc;
				e.x = item.itemRect.x;
				e.y = item.itemRect.y;
				e.button = 1;
				item.onMouseUp(e);
				return true;
			}
		}
		return false;
	}

	private void onResize(Event event) {
		// Every resize relays the items and recomputes the chevron.
		updateItems();
	}

	private SToolItem findToolItem(int mouseX, int mouseY) {
		SToolItem toolItem = null;
		// The chevron area hides any item beneath it. Only visible items are tested, and if bounds
		// overlap the last matching item is returned.
		if (useChevron && chevronRect.width != 0 && chevronRect.height != 0) {
			if (chevronRect.contains(mouseX, mouseY)) {
				return null;
			}
		}
		int visibleItemCount = getVisibleItemCount();
		for (int i = 0; i < visibleItemCount; i++) {
			if (((SToolItem) items.get(i)).getBounds().contains(mouseX, mouseY)) {
				toolItem = (SToolItem) items.get(i);
			}
		}
		return toolItem;
	}

	private void redraw(SToolItem toolItem) {
		if (toolItem != null) {
			Rectangle bounds = toolItem.getBounds();
			// Items with empty bounds are skipped. The trailing true also repaints child controls
			// inside the area.
			if (bounds.width > 0 && bounds.height > 0) {
				redraw(bounds.x, bounds.y, bounds.width, bounds.height, true);
			}
		}
	}

	/**
	 * Removes the listener from the collection of listeners who will be notified when an item in
	 * the receiver is selected by the user.
	 * 
	 * @param listener
	 *            the listener which should no longer be notified
	 * 
	 * @exception IllegalArgumentException
	 *                <ul>
	 *                <li>ERROR_NULL_ARGUMENT - if the listener is null</li>
	 *                </ul>
	 * @exception SWTException
	 *                <ul>
	 *                <li>ERROR_WIDGET_DISPOSED - if the receiver has been disposed</li>
	 *                <li>ERROR_THREAD_INVALID_ACCESS - if not called from the thread that created
	 *                the receiver</li>
	 *                </ul>
	 * 
	 * @see SelectionListener
	 * @see #addSelectionListener(SelectionListener)
	 */
	public void removeSelectionListener(SelectionListener listener) {
		checkWidget();
		if (listener == null) {
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		}
		removeListener(SWT.Selection, listener);
		removeListener(SWT.DefaultSelection, listener);
	}

	public void setBounds(int x, int y, int width, int height) {
		// Restyling waits until the toolbar gets a real size. The chevron is recomputed after the
		// bounds change because it depends on them.
		if (width > 0 && height > 0) {
			updateStyle();
		}
		super.setBounds(x, y, width, height);
		updateChevronSize();
	}

	public void setDropCueBounds(Rectangle bounds) {
		// Paints skin part 21 directly with a temporary GC, outside the paint cycle. The direction
		// is 1 when vertical and 8 otherwise, and the GC is disposed even if drawing fails.
		GC gc = new GC(this, SWT.NONE);
		try {
			SToolBarSkinInfo skinInfo = new SToolBarSkinInfo();
			skinInfo.part = 21;
			if (alignment == SWT.VERTICAL) {
				skinInfo.direction = 1;
			} else {
				skinInfo.direction = 8;
			}
			styledSkin.drawDecoration(gc, bounds, skinInfo);
		} finally {
			if (gc != null) {
				gc.dispose();
			}
		}
	}

	/**
	 * Sets the tool tip text for the chevron item.
	 * 
	 * @param value
	 *            the new tool tip text (or null)
	 * 
	 * @exception SWTException
	 *                <ul>
	 *                <li>ERROR_WIDGET_DISPOSED - if the receiver has been disposed</li>
	 *                <li>ERROR_THREAD_INVALID_ACCESS - if not called from the thread that created
	 *                the receiver</li>
	 *                </ul>
	 */

	public void setChevronToolTip(String value) {
		checkWidget();
		// Ignored without a chevron. A null value makes updateToolTip show no tip over the
		// chevron, and accessibility reports an empty name.
		if (!useChevron)
			return;
		chevronToolTip = value;
	}

	public void setEnabled(boolean enabled) {
		checkWidget();
		super.setEnabled(enabled);
		redraw();
	}

	public void setItemChanged(boolean changed) {
		checkWidget();
		// Switching from false to true runs the pending relayout at once. All other cases only
		// store the flag.
		if (changed && !itemChanged) {
			itemChanged = true;
			itemChanged(null);
		} else {
			itemChanged = changed;
		}
	}

	/**
	 * Relies on itemRect sizes from setItemSize. Trim comes from skin part 8 of the toolbar,
	 * padding from part 16 of the item skin and margin from part 32 of the item skin. Returns true
	 * if any item moved.
	 */
	boolean setItemLocation() {
		if (items.size() == 0) {
			return false;
		}
		boolean changed = false;

		// compute item display bounds
		Skin skin = getSkin();
		Skin itemSkin = getItemSkin();
		AbstractSkinInfo skinInfo = new SToolBarSkinInfo();
		skinInfo.direction = getAlignment();
		Rectangle trim = null;
		Rectangle padding = null;
		Rectangle margin = null;
		if (skin != null) {
			skinInfo.part = 8;
			trim = skin.getRect(skinInfo);
			skinInfo.part = 16;
			padding = itemSkin.getRect(skinInfo);
			skinInfo.part = 32;
			margin = itemSkin.getRect(skinInfo);
		}
		if (trim == null) {
			trim = new Rectangle(0, 0, 0, 0);
		}
		if (padding == null) {
			padding = new Rectangle(0, 0, 0, 0);
		}
		if (margin == null) {
			margin = new Rectangle(0, 0, 0, 0);
		}

		if (getAlignment() == SWT.HORIZONTAL) {
			// Example: margin.x 0, trim.x 2, padding.x 1, padding.width 1, widths 20 and 30 place
			// the items at x 3 and 3 + 20 + 2 = 25.
			int x = margin.x + trim.x + padding.x;
			for (int i = 0; i < items.size(); i++) {
				SToolItem item = (SToolItem) items.get(i);
				int destX = x;
				int destY = trim.y + padding.y;
				// Controls are re-centred and bare separators adjusted only when the position
				// actually changed.
				if (destX != item.itemRect.x || destY != item.itemRect.y) {
					changed = true;
					item.itemRect.x = destX;
					item.itemRect.y = destY;

					Control control = item.getControl();
					// A separator with no control, text or image is pinned to the top edge, at y
					// 0.
					if (((item.getStyle() & SWT.SEPARATOR) == SWT.SEPARATOR) && control == null
							&& item.getText() == null && item.getImage() == null) {
						item.itemRect.y = 0;
					} else if (control != null) {
						Rectangle bounds = control.getBounds();
						bounds.x = item.itemRect.x + (item.itemRect.width - bounds.width) / 2;
						bounds.y = item.itemRect.y + (item.itemRect.height - bounds.height) / 2;
						control.setLocation(bounds.x, bounds.y);
					}
				}
				Point size = getSize();
				// When truncation is not allowed, any item after the first that straddles the
				// right edge is moved one pixel past it, so it is not shown partly. Its control
				// goes to y 0.
				if (allowToTruncateItem == false && i != 0 && item.itemRect.x < size.x
						&& size.x < item.itemRect.x + item.itemRect.width) {
					item.itemRect.x = size.x + 1;
					Control control = item.getControl();
					if (control != null) {
						control.setLocation(item.itemRect.x, 0);
					}
				}
				// The running x advances by the item's width, not its possibly moved x, so the
				// following items keep their normal places.
				x += item.itemRect.width + padding.x + padding.width;
			}
		} else {
			int y = margin.y + trim.y + padding.y;
			for (int i = 0; i < items.size(); i++) {
				SToolItem item = (SToolItem) items.get(i);
				int destY = y;
				// In the vertical case all items share this x, and a bare separator is moved to
				// trim.x.
				int destX = trim.x + padding.x;
				if (destY != item.itemRect.y || destX != item.itemRect.x) {
					changed = true;
					item.itemRect.y = destY;
					item.itemRect.x = destX;

					Control control = item.getControl();
					if (((item.getStyle() & SWT.SEPARATOR) == SWT.SEPARATOR) && control == null
							&& item.getText() == null && item.getImage() == null) {
						item.itemRect.x = trim.x;
					} else if (control != null) {
						Rectangle bounds = control.getBounds();
						bounds.x = item.itemRect.x + (item.itemRect.width - bounds.width) / 2;
						bounds.y = item.itemRect.y + (item.itemRect.height - bounds.height) / 2;
						control.setLocation(bounds.x, bounds.y);
					}
				}
				y += item.itemRect.height + padding.y + padding.height;
			}
		}
		return changed;
	}

	/**
	 * Must run before setItemLocation, because locations are added up from these sizes. Each item
	 * is measured at SWT.DEFAULT on both axes. Returns true if any size changed.
	 */
	boolean setItemSize() {
		if (items.size() == 0) {
			return false;
		}
		boolean changed = false;

		// compute item display bounds
		Skin skin = getSkin();
		Skin itemSkin = getItemSkin();
		AbstractSkinInfo skinInfo = new SToolBarSkinInfo();
		skinInfo.direction = getAlignment();
		Rectangle trim = null;
		Rectangle padding = null;
		if (skin != null) {
			skinInfo.part = 8;
			trim = skin.getRect(skinInfo);
			skinInfo.part = 16;
			padding = itemSkin.getRect(skinInfo);
		}
		if (trim == null) {
			trim = new Rectangle(0, 0, 0, 0);
		}
		if (padding == null) {
			padding = new Rectangle(0, 0, 0, 0);
		}

		Point sizes[] = new Point[items.size()];
		for (int i = 0; i < items.size(); i++) {
			sizes[i] = ((SToolItem) items.get(i)).computeSize(-1, -1, false);
		}

		if (getAlignment() == SWT.HORIZONTAL) {
			int maxHeight = 0;
			for (int i = 0; i < items.size(); i++) {
				// Example: horizontal sizes (20, 16) and (30, 22) give widths 20 and 30, with both
				// heights set to 22.
				maxHeight = Math.max(maxHeight, sizes[i].y);
			}
			// If the trim and padding are both empty,
			// items take the full height of the toolbar
			if (emptyRectangle.equals(trim) && emptyRectangle.equals(padding)) {
				// With no trim and no padding, items take the toolbar's full height, but only
				// while that height is positive.
				int height = getSize().y;
				if (height > 0) {
					maxHeight = height;
				}
			}
			for (int i = 0; i < items.size(); i++) {
				SToolItem item = (SToolItem) items.get(i);
				Point itemSize = sizes[i];
				if (itemSize.x != item.itemRect.width) {
					changed = true;
					item.itemRect.width = itemSize.x;
				}
				if (maxHeight != item.itemRect.height) {
					changed = true;
					item.itemRect.height = maxHeight;
				}
			}
		} else {
			int maxWidth = 0;
			for (int i = 0; i < items.size(); i++) {
				maxWidth = Math.max(maxWidth, sizes[i].x);
			}
			for (int i = 0; i < items.size(); i++) {
				SToolItem item = (SToolItem) items.get(i);
				Point itemSize = sizes[i];
				if (itemSize.y != item.itemRect.height) {
					changed = true;
					item.itemRect.height = itemSize.y;
				}

				// If the trim and padding are both empty,
				// items take the full width of the toolbar
				if (emptyRectangle.equals(trim) && emptyRectangle.equals(padding)) {
					// In the vertical case the full-width stretch applies without a positive
					// check, so a toolbar with zero width gives items zero width.
					maxWidth = getSize().x;
				}

				if (maxWidth != item.itemRect.width) {
					changed = true;
					item.itemRect.width = maxWidth;
				}
			}
		}
		return changed;
	}

	public void setSize(int width, int height) {
		// Same rule as setBounds: restyle only at a real size, then recompute the chevron.
		if (width > 0 && height > 0) {
			updateStyle();
		}
		super.setSize(width, height);
		updateChevronSize();
	}

	void showToolTip(int mouseX, int mouseY) {
		// The tip is an on-top shell owned by the toolbar's shell, holding one label in the system
		// tooltip colors. It is disposed at once when there is nothing to show.
		final Shell tip = new Shell(getShell(), SWT.ON_TOP);
		final Label label = new Label(tip, SWT.CENTER);
		Display d = tip.getDisplay();
		label.setForeground(d.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
		label.setBackground(d.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
		if (!updateToolTip(mouseX, mouseY, label)) {
			tip.dispose();
			return;
		}
		final int[] events = new int[] { SWT.MouseExit, SWT.MouseHover, SWT.MouseMove,
				SWT.MouseDown, SWT.Dispose, SWT.DragDetect };
		// A one-element array lets the anonymous listener remove itself.
		final Listener[] listener = new Listener[1];
		listener[0] = new Listener() {

			public void handleEvent(Event event) {
				switch (event.type) {
				case SWT.MouseMove:
				case SWT.MouseHover:
					// Moving or hovering updates the open tip in place. When there is no text, the
					// case falls through to the teardown below.
					if (updateToolTip(event.x, event.y, label)) {
						return;
					}
				case SWT.MouseExit:
				case SWT.MouseDown:
				case SWT.DragDetect:
				case SWT.Dispose:
					// Teardown removes the listener from every event it was added for, disposes
					// the shell and lets a later hover open a new tip.
					for (int i = 0; i < events.length; i++) {
						removeListener(events[i], listener[0]);
					}
					tip.dispose();
					tipShowing = false;
					break;
				}
			}
		};
		for (int i = 0; i < events.length; i++) {
			addListener(events[i], listener[0]);
		}
		tipShowing = true;
		tip.setVisible(true);
	}

	void updateItems() {
		// The truncation flag must be set before setItemLocation reads it, and sizes before
		// locations. The chevron is placed last.
		allowToTruncateItem = allowToTruncateItem();
		setItemSize();
		setItemLocation();
		if (useChevron) {
			updateChevronSize();
		}
	}

	private void updateChevronSize() {
		if (!useChevron) {
			return;
		}
		Rectangle rect = getBounds();
		if (rect.width == 0 || rect.height == 0) {
			return;
		}
		// If the preferred size fits along the main axis, the chevron rectangle is set to zero
		// size, which turns off every chevron check.
		Point size = computeSize(SWT.DEFAULT, SWT.DEFAULT);
		if ((getAlignment() == SWT.HORIZONTAL && size.x <= rect.width)
				|| (getAlignment() == SWT.VERTICAL && size.y <= rect.height)) {
			chevronRect = new Rectangle(0, 0, 0, 0);
			return;
		}
		Skin skin = getSkin();
		AbstractSkinInfo skinInfo = new SToolBarSkinInfo();
		skinInfo.direction = getAlignment();
		skinInfo.part = 8;
		Rectangle trim = skin.getRect(skinInfo);
		skinInfo.part = 512;
		Point chevronSize = skin.getSize(skinInfo);

		int x = 0;
		int y = 0;
		if (getAlignment() == SWT.HORIZONTAL) {
			// Example: horizontal bounds 200 wide and 30 high, trim.width 2, trim.y 0, chevron
			// 12x16 give x = 200 - 2 - 12 = 186 and y = 0 + (15 - 8) = 7.
			x = rect.width - trim.width - chevronSize.x;
			y = trim.y + (rect.height / 2 - chevronSize.y / 2);
		} else {
			x = trim.x + (rect.width / 2 - chevronSize.x / 2);
			y = rect.height - trim.height - chevronSize.y;
		}
		Rectangle oldRect = chevronRect;
		chevronRect = new Rectangle(x, y, chevronSize.x, chevronSize.y);
		// Repaints only when the chevron rectangle actually changed.
		if (!chevronRect.equals(oldRect)) {
			redraw();
		}
	}

	boolean updateToolTip(int mouseX, int mouseY, Label label) {
		String toolTipText = null;
		// A fresh tip clears the remembered item, so the first update always sets the text and
		// position.
		if (!tipShowing) {
			lastToolTipItem = null;
		}
		if (useChevron && chevronRect.contains(mouseX, mouseY)) {
			lastToolTipItem = null;
			if (chevronToolTip == null) {
				chevronToolTipShowing = false;
				return false;
			}
			toolTipText = chevronToolTip;
			// Returns true without moving the tip while the chevron text is already shown.
			if (chevronToolTipShowing && toolTipText.equals(label.getText())) {
				return true;
			}
			chevronToolTipShowing = true;
		} else {
			SToolItem toolTipItem = getItem(new Point(mouseX, mouseY));
			if (toolTipItem == null) {
				lastToolTipItem = null;
				return false;
			}
			toolTipText = toolTipItem.getToolTipText();
			if (toolTipText == null || toolTipText.length() == 0) {
				lastToolTipItem = null;
				return false;
			}
			// Staying on the same item with the same text keeps the tip where it is. Items without
			// tooltip text return false, and the caller closes the tip.
			if (lastToolTipItem == toolTipItem && toolTipText.equals(label.getText())) {
				return true;
			}
			lastToolTipItem = toolTipItem;
		}
		Shell tip = label.getShell();
		label.setText(toolTipText);
		Point size = label.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		// The label gets 2 extra pixels each way, the shell is packed around it, and then the
		// label is stretched to fill the shell's client area.
		size.x += 2;
		size.y += 2;
		label.setSize(size);
		tip.pack();

		Rectangle clientArea = tip.getClientArea();
		label.setSize(clientArea.width, clientArea.height);
		Point pt = getDisplay().getCursorLocation();
		int yDelta = 21;
		size = tip.getSize();
		Rectangle dest = getMonitor().getBounds();
		// The tip is placed 23 pixels below the cursor and kept on the monitor. Example: monitor
		// (0, 0, 1920, 1080), cursor (1900, 1070), tip 100x20 gives x 1820 and, since 1093 + 20 >
		// 1080, y = 1070 - 2 - 20 = 1048.
		Point location = new Point(pt.x, pt.y + yDelta + 2);
		location.x = Math.max(location.x, dest.x);
		if (location.x + size.x > dest.x + dest.width) {
			location.x = dest.x + dest.width - size.x;
		}
		if (location.y + size.y > dest.y + dest.height) {
			location.y = pt.y - 2 - size.y;
		}
		tip.setLocation(location);
		return true;
	}

	public int getVisibleItemCount() {
		int visibleItemCount = 0;
		int itemCount = getItemCount();
		// Without an active chevron, the count stops at the first item whose origin lies beyond
		// the toolbar's width or height.
		if (!useChevron || chevronRect.width == 0 || chevronRect.height == 0) {
			Rectangle rect = getBounds();
			for (int i = 0; i < itemCount; i++) {
				Rectangle itemRect = getItem(i).getBounds();
				if (rect.width <= itemRect.x || rect.height <= itemRect.y) {
					break;
				}
				visibleItemCount++;
			}
		} else {
			for (int i = 0; i < itemCount; i++) {
				Rectangle itemRect = getItem(i).getBounds();
				// With a chevron, the count stops at the first item that overlaps it or starts
				// past its far edge, so the result is always a prefix count.
				if (chevronRect.intersects(itemRect)) {
					break;
				}
				if (getAlignment() == SWT.HORIZONTAL) {
					if (chevronRect.x + chevronRect.width < itemRect.x) {
						break;
					}
				} else {
					if (chevronRect.y + chevronRect.height < itemRect.y) {
						break;
					}
				}
				visibleItemCount++;
			}
		}
		return visibleItemCount;
	}

	/**
	 * Returns the zero-relative index of the item which is currently selected in the receiver, or
	 * -1 if no item is selected.
	 * 
	 * @return the index of the selected item
	 * 
	 * @exception SWTException
	 *                <ul>
	 *                <li>ERROR_WIDGET_DISPOSED - if the receiver has been disposed</li>
	 *                <li>ERROR_THREAD_INVALID_ACCESS - if not called from the thread that created
	 *                the receiver</li>
	 *                </ul>
	 */

	public int getSelectionIndex() {
		checkWidget();
		int index = -1;
		// Returns -1 when there is no hover item. The index counts across all items, not just the
		// visible ones.
		if (hoverItem != null) {
			index = indexOf(hoverItem);
		}
		return index;
	}

	/**
	 * Focus selection method. Used to automatically set selection to the Items in the Tool Bar,
	 * simulating Tab and Arrow traversal.
	 * 
	 * @param item
	 * 
	 * @exception SWTException
	 *                <ul>
	 *                <li>ERROR_WIDGET_DISPOSED - if the receiver has been disposed</li>
	 *                <li>ERROR_THREAD_INVALID_ACCESS - if not called from the thread that created
	 *                the receiver</li>
	 *                </ul>
	 */

	public void setHoverItem(SToolItem item) {
		// Moves the hot look from the old hover item to the new one and repaints both. null clears
		// it. Callers update the accessible focus themselves.
		checkWidget();
		if (item != null) {
			if (hoverItem != item) {
				item.setHot(true);
				if (hoverItem != null) {
					hoverItem.setHot(false);
					hoverItem.setArrowHot(false);
				}
				redraw(hoverItem); // redraw old tool item (hover off);
				hoverItem = item;
				redraw(hoverItem); // redraw current tool item (hover on);
			}
		} else if (hoverItem != null) {
			hoverItem.setHot(false);
			hoverItem.setArrowHot(false);
			redraw(hoverItem);
			hoverItem = null;
		}
	}

	/**
	 * Gets the currently selected SToolItem. Returns null when no SToolItem is selected.
	 * 
	 * @return the tool item that is currently selected in this tool bar
	 * 
	 * @exception SWTException
	 *                <ul>
	 *                <li>ERROR_WIDGET_DISPOSED - if the receiver has been disposed</li>
	 *                <li>ERROR_THREAD_INVALID_ACCESS - if not called from the thread that created
	 *                the receiver</li>
	 *                </ul>
	 */

	public SToolItem getHoverItem() {
		checkWidget();
		return hoverItem;
	}

	/**
	 * Answer the StyledElements for the widget.
	 */
	public StyledElement[] getStyledElements() {
		// Returns nine elements in total. Three are toolbar states (plain, hover, pressed) tied to
		// the toolbar skin. Six are toolitem states (plain, hover, pressed, selected,
		// hover:selected, disabled), parented to the toolbar element and tied to the item skin.
		// All share the widget's class and id.
		String classIdentifier = DefaultStyledElement.getElementClassFromWidget(this);
		String id = DefaultStyledElement.getElementIdFromWidget(this);

		DefaultStyledElement toolbarElement = new DefaultStyledElement(
				"toolbar", null, classIdentifier, null, id, styledSkin, this); //$NON-NLS-1$
		DefaultStyledElement toolbarHoverElement = new DefaultStyledElement(
				"toolbar", null, classIdentifier, //$NON-NLS-1$
				"hover", id, styledSkin, this); //$NON-NLS-1$
		DefaultStyledElement toolbarPressedElement = new DefaultStyledElement(
				"toolbar", null, classIdentifier, //$NON-NLS-1$
				"pressed", id, styledSkin, this); //$NON-NLS-1$
		DefaultStyledElement toolitemElement = new DefaultStyledElement(toolbarElement,
				"toolitem", null, null, null, id, styledItemSkin, this); //$NON-NLS-1$
		DefaultStyledElement toolitemHoverElement = new DefaultStyledElement(toolbarElement,
				"toolitem", null, null, "hover", id, //$NON-NLS-1$ //$NON-NLS-2$
				styledItemSkin, this);
		DefaultStyledElement toolitemPressedElement = new DefaultStyledElement(toolbarElement,
				"toolitem", null, null, "pressed", id, //$NON-NLS-1$ //$NON-NLS-2$
				styledItemSkin, this);
		DefaultStyledElement toolitemSelectedElement = new DefaultStyledElement(toolbarElement,
				"toolitem", null, null, "selected", id, //$NON-NLS-1$ //$NON-NLS-2$
				styledItemSkin, this);
		DefaultStyledElement toolitemSelectedHoverElement = new DefaultStyledElement(toolbarElement,
				"toolitem", null, null, "hover:selected", id, //$NON-NLS-1$ //$NON-NLS-2$
				styledItemSkin, this);
		DefaultStyledElement toolitemDisabledElement = new DefaultStyledElement(toolbarElement,
				"toolitem", null, null, "disabled", id, //$NON-NLS-1$ //$NON-NLS-2$
				styledItemSkin, this);

		return new StyledElement[] { toolbarElement, toolbarHoverElement, toolbarPressedElement,
				toolitemElement, toolitemHoverElement, toolitemPressedElement,
				toolitemSelectedElement, toolitemSelectedHoverElement, toolitemDisabledElement };
	}

	/**
	 * Sets the receiver to use/not use native.
	 * 
	 * @param useNative
	 *            use/not to use native.
	 */
	public void setNative(boolean useNative) {
		// There's no native counterpart.
	}

	/**
	 * Update the style.
	 */
	private void updateStyle() {
		// The flag is cleared before styling, so skin accesses made during styling do not restyle
		// again. Without a StyleService in the display data, nothing is applied and the flag stays
		// cleared.
		if (updateStyle) {
			updateStyle = false;
			StyleService styleService = (StyleService) getDisplay().getData(
					StyleService.class.getName());
			if (styleService != null) {
				styleService.style(this, false, true);
			}
		}
	}

	/**
	 * Returns only SWT.VERTICAL or SWT.HORIZONTAL, fixed at construction.
	 */
	int getAlignment() {
		return alignment;
	}
}
