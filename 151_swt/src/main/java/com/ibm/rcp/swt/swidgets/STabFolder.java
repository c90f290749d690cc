/*
 * A custom-painted tab folder that keeps an ordered array of tab items and a selected index, and
 * lays out the tabs, trim buttons (folder close, minimize, maximize), a chevron overflow button
 * and an optional top-right control inside one tab strip. Layout runs through updateItems:
 * setButtonBounds places the buttons and chevron, setItemSize measures tab widths and shrinks them
 * toward minimum widths when they overflow, and setItemLocation assigns positions and swaps a
 * requested hidden tab into the last visible slot. Painting goes from onPaint to drawTabArea,
 * which draws through styled skins that are restyled lazily by a StyleService after a class or id
 * change. Mouse and keyboard handlers change per-button and per-item state fields and request
 * repaints. Folder listeners receive close, minimize, maximize, restore and list requests, and can
 * veto each one by clearing the event's doit flag.
 */
package com.ibm.rcp.swt.swidgets;

import com.ibm.rcp.swt.swidgets.skins.AbstractSkinInfo;
import com.ibm.rcp.swt.swidgets.skins.SButtonSkinInfo;
import com.ibm.rcp.swt.swidgets.skins.STabFolderSkinInfo;
import com.ibm.rcp.swt.swidgets.skins.Skin;
import com.ibm.rcp.swt.swidgets.skins.styled.DefaultStyledElement;
import com.ibm.rcp.swt.swidgets.skins.styled.StyledButtonSkin;
import com.ibm.rcp.swt.swidgets.skins.styled.StyledTabFolderSkin;
import com.ibm.rcp.swt.swidgets.skins.styled.StyledTabItemSkin;

import java.text.MessageFormat;
import java.util.Map;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.Accessible;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TypedListener;

public class STabFolder extends Canvas implements StyledWidget {
	/**
	 * Detail codes placed in close events, telling listeners whether the tab being closed was the
	 * selected one.
	 */
	private static final int TAB_SELECTED_CLOSE_EVENT = 0;
	private static final int TAB_UNSELECTED_CLOSE_EVENT = 1;
	
	/**
	 * Margins around the client area; computeTrim, getClientArea and the layout methods add them
	 * on both sides.
	 */
	public int marginWidth = 0;
	public int marginHeight = 0;
	public int MIN_TAB_WIDTH = 4;
	int TAB_OVERLAP = 0;
	/**
	 * Top-left corner of the client area in folder coordinates. The item sizing methods recompute
	 * it and getClientArea returns it.
	 */
	int xClient, yClient;
	/**
	 * Height of the tab strip. updateTabHeight sets it to the largest preferred height of any
	 * item, selected or not, then clamps it by minTabSize.y and maxTabSize.y.
	 */
	int tabHeight;
	int tabWidth;
	/**
	 * A component of -1 means no bound. minTabSize also decides, through
	 * enableMinimumWidthWithIconOnly, whether icon-only minimum widths are tried; the default (0,
	 * 0) turns them on.
	 */
	Point minTabSize = new Point( 0, 0 );
	Point maxTabSize = new Point( -1, -1 );
	/**
	 * Items in display order. Every insert or removal replaces the array with a new one instead of
	 * changing it in place.
	 */
	STabItem [] items = new STabItem [0];
	/**
	 * Index into items of the selected tab, or -1. createItem and destroyItem shift it so it keeps
	 * pointing at the same tab.
	 */
	int selectedIndex = -1;
	
	/**
	 * Number of leading tabs whose right edge fits before the right item edge. While it is below
	 * items.length the chevron is laid out and the list menu has entries.
	 */
	int displayedItemCount = 0;
	/**
	 * Index of a tab outside the fitting range that has been swapped into the last visible slot,
	 * or -1 when no swap is active.
	 */
	int lastDisplayedIndex = -1;
	/**
	 * Copy-on-write array; add and remove build a new array each time, so a loop that fires events
	 * keeps iterating the array it started with.
	 */
	STabFolderListener[] folderListeners = new STabFolderListener [0];
	boolean showUnselectedImage = true;
	boolean showClose = false;
	boolean showUnselectedClose = true;
	boolean showCloseOnTabs = false;
	/**
	 * Bounds of the chevron button. A zero width or height means it is hidden; drawChevron and the
	 * hit tests rely on that.
	 */
	Rectangle chevronRect = new Rectangle (0, 0, 0, 0);
	int chevronImageState = NORMAL;
	boolean showMin = false;
	boolean minimized = false;
	boolean showMax = false;
	boolean maximized = false;
	Control topRight;
	Rectangle topRightRect = new Rectangle (0, 0, 0, 0);
	/**
	 * State of the folder-level close button, using the state constants below.
	 */
	int closeButtonState = NORMAL;
	boolean tipShowing;
	
	/**
	 * Border widths in pixels. The constructor and setBorderVisible set them all to 1 or 0;
	 * updateRects loads them from the skin instead.
	 */
	int borderLeft = 0;
	int borderRight = 0;
	int borderTop = 0;
	int borderBottom = 0;
	
	int highlight_margin = 0;

	/**
	 * Set in onDispose before the items are disposed, so destroyItem does not rebuild the array
	 * while disposal walks it.
	 */
	boolean inDispose = false;
	final boolean isVertical = false;
	static final int DEFAULT_WIDTH	= 64;
	static final int DEFAULT_HEIGHT	= 0;
	static final int CHEVRON_INNER_SPACING = 3;
	static final int CHEVRON_MIN_WIDTH = 13;
	static final int CHEVRON_MIN_HEIGHT = 17;
	static final int TAB_SPACING = 0;
	static final int CHEVRON_HINKY_HEIGHT = 4;
	static final int CHEVRON_HINKY_WIDTH = 7;
	
	/* State variables */
	static final int NONE = 0;
	/**
	 * Shared state values for tabs, close buttons, drop-downs and the chevron. NORMAL_DOWN marks a
	 * button that was pressed and then left by the pointer; returning over it turns it back into
	 * SELECTED.
	 */
	static final int NORMAL = 1;
	static final int HOT = 2;
	static final int SELECTED = 3;
	static final int NORMAL_DOWN = 4;
	static final int DISABLED = 5;

	private DropTarget dropTarget;

	private DragSource dragSource = null;
	
	/**
	 * Tab under the last button-1 press on a tab body. MouseUp selects a tab only when the release
	 * lands on this same item; drag detection clears it.
	 */
	private STabItem mouseDownItem = null;
		
	private String chevronToolTip;

	private STabItem lastToolTipItem;

	/* Whether or not the chevron tooltip is showing */
	private boolean chevronToolTipShowing = false;
	
	/* Internal skins */
	private StyledTabFolderSkin styledSkin = new StyledTabFolderSkin(getDisplay());
	/**
	 * Separate skins for tab items, tab drop-down menus, per-tab close buttons, the folder close
	 * button, the trim buttons and the chevron. getStyledElements exposes each one to styling, and
	 * onDispose disposes all of them.
	 */
	private StyledTabItemSkin styledTabItemSkin = new StyledTabItemSkin(getDisplay());
	private StyledButtonSkin styledTabItemMenuSkin = new StyledButtonSkin(getDisplay());
	private StyledButtonSkin styledTabItemCloseButtonSkin = new StyledButtonSkin(getDisplay());
	private StyledButtonSkin styledCloseButtonSkin = new StyledButtonSkin(getDisplay());
	
	private StyledButtonSkin styledMinButtonSkin = new StyledButtonSkin(getDisplay());
	private StyledButtonSkin styledMaxButtonSkin = new StyledButtonSkin(getDisplay());
	private StyledButtonSkin styledRestoreButtonSkin = new StyledButtonSkin(getDisplay());
	
	private StyledButtonSkin styledChevronButtonSkin = new StyledButtonSkin(getDisplay());
	
	/**
	 * When true, the next skin lookup asks the StyleService to style the folder. setData sets it
	 * again when the class or id changes.
	 */
	private boolean updateStyle = true;
	
	/**
	 * Each trim button gets a second skin that it uses while the folder is in the state the button
	 * toggles (maximized or minimized).
	 */
	STrimItem maxButton = new STrimItem(this, SWT.MAX, styledMaxButtonSkin, styledRestoreButtonSkin);
	STrimItem minButton = new STrimItem(this, SWT.MIN, styledMinButtonSkin, styledRestoreButtonSkin);
	
	/**
	 * In single mode only the selected tab is given a size. It spans the full width, and the
	 * chevron is never shown.
	 */
	boolean single;
	
	// cached themed background image
	private Image backgroundImage;
	
    /**
     * Tab highlighted by hovering or by arrow-key traversal. Return selects it. Selection, focus
     * changes and mouse presses clear it.
     */
    private STabItem focusItem;
   
	/* Nls resource bundle string */
	private static final String SWTEX_RESOURCE_BUNDLE = "com.ibm.rcp.swt.swidgets.SWTEXMessages";	

/**
 * Constructs a new instance of this class given its parent
 * and a style value describing its behavior and appearance.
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
 * @param parent a widget which will be the parent of the new instance (cannot be null)
 * @param style the style of control to construct
 *
 * @see SWT
 */
public STabFolder(Composite parent, int style) {
	super(parent, checkStyle(style));
	showClose = (super.getStyle() & SWT.CLOSE) != 0;

	int border =  (style & SWT.BORDER) != 0 ? 1 : 0;
	this.borderTop = border;
	this.borderBottom = border;
	this.borderLeft = border;
	this.borderRight = border;

	// Accessibility listeners are registered before the folder's own listeners. Their FocusIn and
	// Selection handlers therefore run first on the same events.
	initAccessible();
	
	// One listener dispatches every folder event type to its handler. The mouse handlers share
	// onMouse, which switches on the event type again.
	Listener listener = new Listener () {
		public void handleEvent (Event event) {
			switch (event.type) {
				case SWT.Paint:
					onPaint (event);
					break;
				case SWT.Resize:
					onResize ();
					break;
				case SWT.Dispose:
					onDispose ();
					break;
				case SWT.FocusIn	:
				case SWT.FocusOut	:
					onFocus (event);					
					break;
				case SWT.MouseDown:
					onMouse (event);
					break;
				case SWT.MouseUp:
					onMouse (event);
					break;
				case SWT.MouseMove:
					onMouse (event);
					break;
				case SWT.MouseHover:
					onMouseHover (event);
					break;
				case SWT.MouseDoubleClick:
					onMouseDoubleClick (event);
					break;
				case SWT.MouseExit:
					onMouse (event);
					break;
				case SWT.DragDetect:
					onMouse (event);
					break;
				case SWT.Traverse:
					onTraverse (event);
					break;
				case SWT.Settings:
					onSettings ();
					break;
			}
		}
	};
	int [] folderEvents = new int [] {
		SWT.Dispose, SWT.FocusIn, SWT.FocusOut, SWT.MouseDoubleClick, SWT.MouseDown, SWT.MouseExit, 
		SWT.MouseHover, SWT.MouseMove, SWT.MouseUp, SWT.DragDetect, SWT.Paint, SWT.Resize, SWT.Traverse,
		SWT.Settings
	};
	for (int i = 0; i < folderEvents.length; i++) {
		addListener (folderEvents [i], listener);
	}
	this.addListener(SWT.KeyDown, new Listener() {
    	public void handleEvent(Event e) {
    		return;
    	}});
	
	// The default chevron tooltip comes from the resource bundle; ResourceBundle.getBundle throws
	// MissingResourceException if the bundle or the key is absent.
	chevronToolTip = ResourceBundle.getBundle(SWTEX_RESOURCE_BUNDLE).getString("str.rcp.swtex.stabfolder.chevron.tooltip");
}

public void setData(String key, Object value) {
	super.setData(key, value);
	
	// Style rules are keyed by class and id, so changing either marks the skins for restyling on
	// their next use.
	if ("class".equalsIgnoreCase(key) || "id".equalsIgnoreCase(key)) {
		updateStyle = true;
	}
}

/**
 * Every skin getter calls updateStyle first, so a pending restyle is applied before any measuring
 * or drawing.
 */
Skin getSkin() {
	updateStyle();
	return styledSkin;
}

Skin getItemSkin() {
	updateStyle();
	return styledTabItemSkin;
}

Skin getMenuItemSkin() {
	updateStyle();
	return styledTabItemMenuSkin;
}

Skin getCloseButtonSkin() {
	updateStyle();
	return styledTabItemCloseButtonSkin;
}

/**
 * Keeps only the listed bits, removes the scroll bits and always adds DOUBLE_BUFFERED. For
 * example, CLOSE | BORDER | H_SCROLL becomes CLOSE | DOUBLE_BUFFERED.
 */
static int checkStyle(int style) {
	int mask = SWT.CLOSE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.NO_FOCUS | SWT.FLAT | SWT.LEFT_TO_RIGHT | SWT.RIGHT_TO_LEFT;
	return style & mask & ~(SWT.H_SCROLL | SWT.V_SCROLL) | SWT.DOUBLE_BUFFERED;
}
/**
 * Adds the listener to receive folder events (close, minimize,
 * maximize, restore and list requests).
 *
 * @param listener the listener which should be notified
 *
 * @exception IllegalArgumentException <ul>
 *    <li>ERROR_NULL_ARGUMENT - if the listener is null</li>
 * </ul>
 * @exception SWTException <ul>
 *    <li>ERROR_WIDGET_DISPOSED - if the control has been disposed</li>
 *    <li>ERROR_DEVICE_DISPOSED - if the device associated with the receiver has been disposed</li>
 *    <li>ERROR_THREAD_INVALID_ACCESS - if not called from the thread that created the receiver</li>
 * </ul>
 */
public void addSTabFolderListener(STabFolderListener listener) {
	checkWidget ();
	if (listener == null) SWT.error (SWT.ERROR_NULL_ARGUMENT);
	// Grows the listener array by one and appends at the end, so listeners are called in the order
	// they were added.
	STabFolderListener[] newFolderListeners = new STabFolderListener [folderListeners.length + 1];
	System.arraycopy(folderListeners, 0, newFolderListeners, 0, folderListeners.length);
	folderListeners = newFolderListeners;
	folderListeners[folderListeners.length - 1] = listener;
}
/**
 * Adds the listener to receive events.
 * <p>
 *
 * @param listener the listener which should be notified
 *
 * @exception IllegalArgumentException <ul>
 *    <li>ERROR_NULL_ARGUMENT - if the listener is null</li>
 * </ul>
 * @exception SWTException <ul>
 *    <li>ERROR_WIDGET_DISPOSED - if the control has been disposed</li>
 *    <li>ERROR_DEVICE_DISPOSED - if the device associated with the receiver has been disposed</li>
 *    <li>ERROR_THREAD_INVALID_ACCESS - if not called from the thread that created the receiver</li>
 * </ul>
 */
public void addSelectionListener (SelectionListener listener) {
	checkWidget();
	if (listener == null) SWT.error (SWT.ERROR_NULL_ARGUMENT);
	// The same TypedListener wraps both event types, so widgetDefaultSelected runs for the
	// double-click DefaultSelection from onMouseDoubleClick.
	TypedListener typedListener = new TypedListener (listener);
	addListener (SWT.Selection,typedListener);
	addListener (SWT.DefaultSelection,typedListener);
}
/**
 * Draws up to two polylines that trace the given outline one pixel outside it (dark) and one pixel
 * inside it (light). Each is coloured four fifths of the way from baseColor toward the target. For
 * example, base red 200 and dark red 100 give 200 + 4 * (-100) / 5 = 120.
 */
void antialias(int[] points, RGB baseColor, RGB light, RGB dark, GC gc) {
	// Returns without drawing anything on the carbon platform.
	if ("carbon".equals(SWT.getPlatform())) return;
	if (dark != null) {
		int index = 0;
		boolean left = true;
		int height = getSize().y;
		int[] darkPoints = new int[points.length];	
		for (int j = 0; j < points.length / 2; j++) {
			// The walk treats points as left-side points while each next y is no greater than the
			// current one, that is while the outline climbs. Once the next y is greater, the
			// outline is descending and every remaining point is right-side.
			if (left && index + 3 < points.length) {
				left = height >= points[index + 3];
				height = points[index + 1];
			}
			// Left-side points move left by one and right-side points move right by one, which
			// puts the dark line outside the shape.
			darkPoints[index] = points[index++] + (left ? -1 : 1);
			darkPoints[index] = points[index++];
		}
		RGB color = baseColor, color1 = dark;
		color = new RGB(
			color.red + (4 * (color1.red - color.red)/5),
			color.green + (4 * (color1.green - color.green)/5),
			color.blue + (4 * (color1.blue - color.blue)/5)
		);
		
		Color sColor = new Color (getDisplay(), color);
		gc.setForeground(sColor);
		gc.drawPolyline(darkPoints);
		// Each Color is an operating-system resource. It is disposed right after the polyline is
		// drawn because the GC keeps no use for it.
		sColor.dispose();
	}
	if (light != null) {
		int[] lightPoints = new int[points.length];
		int index = 0;
		boolean left = true;
		int height = getSize().y;
		for (int j = 0; j < points.length / 2; j++) {
			if (left && index + 3 < points.length) {
				left = height >= points[index + 3];
				height = points[index + 1];
			}
			// The light line uses the opposite offsets, which puts it inside the shape.
			lightPoints[index] = points[index++] + (left ? 1 : -1);
			lightPoints[index] = points[index++];
		}
		RGB color = baseColor, color1 = light;
		color = new RGB(
			color.red + (4 * (color1.red - color.red)/5),
			color.green + (4 * (color1.green - color.green)/5),
			color.blue + (4 * (color1.blue - color.blue)/5)
		);

		Color sColor = new Color (getDisplay(), color);
		gc.setForeground(sColor);
		gc.drawPolyline(lightPoints);
		sColor.dispose();
	}
}

/**
 * {@inheritDoc}
 * @exception SWTException <ul>
 *    <li>ERROR_WIDGET_DISPOSED - if the control has been disposed</li>
 *    <li>ERROR_DEVICE_DISPOSED - if the device associated with the receiver has been disposed</li>
 *    <li>ERROR_THREAD_INVALID_ACCESS - if not called from the thread that created the receiver</li>
 * </ul>
 */
public Point computeSize (int wHint, int hHint, boolean changed) {
	// The width is the sum of every tab's preferred width plus the visible trim buttons and the
	// top-right control, widened to the widest item control. The height is the tallest item
	// control, or 0 while minimized. computeTrim then adds borders, margins and the tab strip.
	checkWidget();
	int width = 0;
	// A GC is needed to measure tab text; checkGC lets the skin set it up first, and it is
	// disposed right after measuring.
	GC gc = new GC (this);
	getSkin().checkGC(gc);
	Point minSize = minButton.computeSize(SWT.DEFAULT, SWT.DEFAULT);
	Point maxSize = maxButton.computeSize(SWT.DEFAULT, SWT.DEFAULT);
	for (int i = 0; i < items.length; i++) {
		width += items[i].preferredWidth(gc, i == selectedIndex);
	}
	gc.dispose();
	// Example: tabs of 60 and 80 plus a 16-pixel maximize button give 140 + 16 + 3 = 159 before
	// the item controls are considered.
	if (showMax) width += maxSize.x + CHEVRON_INNER_SPACING;
	if (showMin) width += minSize.x + CHEVRON_INNER_SPACING;
	if(topRight!=null) width += topRight.computeSize(SWT.DEFAULT, tabHeight).x;
	
	int maxControlWidth = 0, maxControlHeight = 0;
	for (int i = 0; i < items.length; i++) {
		Control control = items [i].getControl ();
		if (control != null && !control.isDisposed ()) {
			Point size = control.computeSize (wHint, hHint);
			maxControlWidth = Math.max (maxControlWidth, size.x);
			maxControlHeight = Math.max (maxControlHeight, size.y);				
		}
	}
	width = Math.max (width, maxControlWidth);
	int height = minimized ? 0 : maxControlHeight;
	// An empty folder falls back to DEFAULT_WIDTH of 64 pixels.
	if (width == 0) width = DEFAULT_WIDTH;
	if (height == 0) height = DEFAULT_HEIGHT;
	// A hint replaces the computed size but is never allowed below getMinimumSize, so a tiny hint
	// still leaves room for the selected tab and the buttons.
	if (wHint != SWT.DEFAULT) {
		width = Math.max(wHint, this.getMinimumSize().x);
	}
	if (hHint != SWT.DEFAULT) {
		height = Math.max(hHint, this.getMinimumSize().y);
	}
	Rectangle trim = computeTrim (0, 0, width, height);
	return new Point (trim.width, trim.height);
}

/**
 * Draws the drop cue with the given bounds.
 * 
 * @param dropCueBounds
 *            Rectangle describing bounds of drop cue.
 */
public void setDropCueBounds(Rectangle dropCueBounds) {
	
	// Draws onto a GC of its own, outside the paint cycle. Nothing in drawTabArea draws this cue,
	// so a later repaint of the folder paints over it.
	GC gc = new GC(this, SWT.NONE);
	try
	{
		STabFolderSkinInfo stabFolderSkinInfo = new STabFolderSkinInfo();
		stabFolderSkinInfo.part = 120;
		stabFolderSkinInfo.direction = 8;
		styledSkin.drawDecoration(gc, dropCueBounds, stabFolderSkinInfo);
	}
	finally
	{
		if (gc != null) {
			gc.dispose();
		}
	}
}

public Rectangle computeTrim (int x, int y, int width, int height) {
	checkWidget ();
	
	// Example: border 1, margins 0 and tab height 24 turn a 100x50 client area at (0, 0) into a
	// trim of x -1, y -25, width 102, height 76.
	x -= marginWidth + highlight_margin + borderLeft;
	width += borderLeft + borderRight + 2 * marginWidth + 2 * highlight_margin;
	
	// While minimized the requested height is ignored; only the borders and the tab strip remain.
	if (minimized) {
		y -= tabHeight + borderTop;
		height = borderTop + borderBottom + tabHeight;
	} else {
		y -= marginHeight + tabHeight + borderTop;
		height += borderTop + borderBottom + 2 * marginHeight + tabHeight + highlight_margin;
	}
	return new Rectangle (x, y, width, height);
	
}
/**
 * index may equal items.length, which appends; any other value outside 0..length raises
 * ERROR_INVALID_RANGE.
 */
void createItem (STabItem item, int index) {
	if (!(0 <= index && index <= items.length)) {
		SWT.error (SWT.ERROR_INVALID_RANGE);
	}
	STabItem[] newItems = new STabItem [items.length + 1];
	System.arraycopy (items, 0, newItems, 0, index);
	newItems [index] = item;
	System.arraycopy (items, index, newItems, index + 1, items.length - index);
	items = newItems;
	item.parent = this;
	
	// Inserting at or before the selected position moves the selected tab one slot right, so the
	// index is shifted to follow it.
	if (selectedIndex >= index) selectedIndex ++;
	// For the first item the tab height is recomputed. If it changed, the Resize event it fires
	// reaches onResize, which lays out the items; otherwise updateItems runs here.
	if (items.length == 1) {
		if (!updateTabHeight(tabHeight, false)) updateItems ();
		redraw ();
	} else {
		updateItems ();
		// Later items trigger a repaint only if they landed in the visible range.
		if (item.isShowing ()) redraw ();
	}
	
}
void destroyItem (STabItem item) {
	// During onDispose the items are disposed while the array is walked, so removal is skipped.
	if (inDispose) return;
	int index = indexOf (item);
	if (index == -1) return;
	// Removing the last item empties the folder: the selection is cleared, its control is hidden,
	// and the tab height is recomputed from no items.
	if (items.length == 1) {
		items = new STabItem [0];
		selectedIndex = -1;
		Control control = item.getControl ();
		if (control != null && !control.isDisposed ()) {
			control.setVisible (false);
		}
		updateTabHeight(tabHeight, false);
		redraw ();
		return;
	}
	STabItem[] newItems = new STabItem [items.length - 1];
	System.arraycopy (items, 0, newItems, 0, index);
	System.arraycopy (items, index + 1, newItems, index, items.length - index - 1);
	items = newItems;
	// Keeps the swapped slot pointing at the same tab: it is dropped if that tab was removed and
	// shifted left if the removed tab came before it.
	if (lastDisplayedIndex == index) lastDisplayedIndex = -1;
	else if (lastDisplayedIndex > index) lastDisplayedIndex --;
	if (selectedIndex == index) {
			Control control = item.getControl ();
			// Clearing selectedIndex first makes the setSelection call below take the full path
			// instead of the shortcut for reselecting the same index.
			selectedIndex = -1;
			if (selectedIndex == -1) {
				// The left neighbour of the removed tab becomes selected, or index 0 when the
				// first tab was removed, and Selection listeners are notified. For example,
				// removing selected index 2 of 4 selects index 1.
				setSelection (Math.max (0, index - 1), true);
				if (control != null && !control.isDisposed ()) {
					control.setVisible (false);
				}
			}
	} else {
		// A selection after the removed position moves one slot left.
		if (selectedIndex > index) selectedIndex --;
	}
	updateItems ();
	redraw ();
}
/*
 * Draw the chevron
 */
void drawChevron(GC gc) {	

	// A zero-sized chevron rectangle means there are no hidden tabs, so nothing is drawn.
	if ((chevronRect.width == 0) || (chevronRect.height == 0)) {
		return;
	}
	
	Skin skin = getSkin();
	AbstractSkinInfo info = new STabFolderSkinInfo();
	
	if(skin==null) {
		return;
	}
	
	// State flags passed to the skin: 8 while hot and 2 while pressed, the same values the
	// close-button code uses.
	int state = 0;
	if (chevronImageState == HOT)
		state |= 8;			
	if (chevronImageState == SELECTED) 			
		state |= 2;
	
	info.part = 512;
	info.state = state;	
	styledChevronButtonSkin.drawBackground(gc, chevronRect, info);
	styledChevronButtonSkin.drawBorder(gc, chevronRect, info);
	styledChevronButtonSkin.drawDecoration(gc, chevronRect, info);
}
/**
 * Paints in a fixed order: strip background, unselected tabs, the selected tab (drawn last so it
 * overlaps its neighbours), chevron, trim buttons, folder close button, and finally the border
 * around the contents.
 */
void drawTabArea (GC gc, Event event) {

	Point pt = getSize();
	if(pt.x == 0 || pt.y == 0) {
		return;
	}
				
	Skin skin = getSkin();
	AbstractSkinInfo info = new STabFolderSkinInfo();
		
	if(skin==null) {
		return;
	}
	Rectangle parentBounds = getClientArea();
	Rectangle bgRect = new Rectangle(parentBounds.x, this.borderTop, parentBounds.width, tabHeight);
	if (!this.single) {
		info.part = 113;
    	skin.drawBackground(gc, bgRect, info);

    	for(int i=0; i < items.length; i++) {					
    		// The selected tab is skipped here because it is painted afterwards. The tab displaced
    		// by an overflow swap is also skipped, since updateLastDisplayedTab moved it to a slot
    		// beyond the visible range.
    		if (!( i == selectedIndex || (lastDisplayedIndex != -1 && displayedItemCount - 1 == i ))) {
    			items[i].onPaint (gc, false );
    		}
    	}
	} else {
		// Single mode fills the whole control with the parent's background instead of drawing the
		// tab strip background.
		gc.setBackground(getParent().getBackground());
		gc.fillRectangle(0, 0, pt.x, pt.y);
	}

	int state = 0;
	if (selectedIndex != -1) {
		STabItem item = items [selectedIndex];
		item.onPaint (gc, true);
		
		// Close button state is 8 when hot, 2 when pressed, 0 otherwise, and 1 when the selected
		// tab does not allow closing. With no selection it stays 0.
		if(item.showClose) {
			switch(closeButtonState) {
			case HOT:
				state = 8;
				break;
			case SELECTED:
				state = 2;
				break;
			default:
				state = 0;
				break;
			}
		} else {
			state = 1;
		}
	}
	
	drawChevron(gc);	
	drawTrimItems(gc);
	
	// The folder close button is drawn only when the style has CLOSE, at least one tab exists, and
	// close buttons are not on the tabs. It uses the same geometry as getCloseRect, which the
	// mouse handlers use for hit testing.
	if (showClose && (items.length > 0) && !showCloseOnTabs) {
		info.part = 109;
		info.state = state;
		Rectangle rectTmp = skin.getRect( info );
		
		info.part = 1;
		info.state = state;
		Point btnSize = styledCloseButtonSkin.getSize(info);
				
		// The button is right-aligned inside the strip, inset by the skin rectangle's x. For
		// example, a 300-wide strip with an inset of 4 and a 16-wide button puts it at x 280.
		bgRect.x = ((bgRect.x+bgRect.width)-rectTmp.x)-btnSize.x;
		bgRect.y += rectTmp.y;
				
		bgRect.width = btnSize.x;
		bgRect.height = btnSize.y;		
				
		info.part = 1;
		styledCloseButtonSkin.drawDecoration(gc, bgRect, info);		
	}

	Point cSize = getSize();	
	int offset = 0;
	// In single mode the content border starts below the tab strip, at the client y.
	if (single) offset = yClient;
	Rectangle contentsRect = new Rectangle(0,offset, cSize.x, cSize.y-offset);
		
	info.part = 32;		
	skin.drawBorder(gc, contentsRect, info);
} 

private void drawTrimItems(GC gc) {
	
	if(showMin)
		minButton.draw(gc);
	
	if(showMax)
		maxButton.draw(gc);
}

public Rectangle getClientArea () {
	checkWidget ();
	// While minimized the client area collapses to zero size at its origin, so controls laid out
	// into it disappear.
	if (minimized)
	{
		
		return new Rectangle(xClient, yClient, 0, 0);			
	}
	else
	{
		Point size = getSize();
		// Example: a 200x150 folder with borders of 1, no margins and a tab height of 24 gives a
		// client area of 198 by 124.
		int width = (size.x - borderLeft - borderRight -   2*marginWidth - 2*highlight_margin);
		int height= (size.y - borderTop - borderBottom - 2*marginHeight- highlight_margin - tabHeight);
		return new Rectangle (xClient, yClient, width, height);	
	}
}
public STabItem getItem (int index) {
	if (!(0 <= index && index < items.length)) SWT.error (SWT.ERROR_INVALID_RANGE);
	return items [index];
}
public STabItem getItem (Point point) {
	if ( items.length == 0 ) 
		{
		return null;
		}
	// A folder no wider than its own borders has no room for tabs, so no hit is reported.
	if ( this.getSize().x <= borderLeft+borderRight )
	{
		return null;
	}
	
	// Returns the first tab whose bounds contain the point. Hidden tabs still have bounds from
	// layout, so callers that care also check isShowing.
	for ( int i = 0;  i < items.length; i ++) 
		{
		STabItem item = items[i];
		if (item.getBounds().contains(point))                                                                                                       
			return item;
		}
	return null;
}
public int getItemCount () {
	return items.length;
}
public STabItem [] getItems () {
	// Returns a copy, so callers cannot reorder or replace the folder's own array.
	STabItem [] result = new STabItem [items.length];
	System.arraycopy (items, 0, result, 0, items.length);
	return result;
}
/**
 * Returns the character after the first single '&', treating '&&' as a literal ampersand, or '\0'
 * if there is none. For "Save &&As &Now" the pair at 5 and 6 is skipped and 'N' at 11 is returned.
 */
char getMnemonic (String string) {
	int index = 0;
	int length = string.length ();
	do {
		while ((index < length) && (string.charAt (index) != '&')) index++;
		// A trailing '&' with nothing after it yields no mnemonic.
		if (++index >= length) return '\0';
		if (string.charAt (index) != '&') return string.charAt (index);
		index++;
	} while (index < length);
	return '\0';
	
}
/**
 * Vertical counterpart of getRightItemEdge. It subtracts from the folder height the trim buttons,
 * the top-right control, the close button area and, when the chevron is shown, its height and
 * area, leaving the lowest y a tab may reach.
 */
int getBottomItemEdge() {
	Skin skin = getSkin();
	AbstractSkinInfo info = new STabFolderSkinInfo();
	
	Rectangle trect = new Rectangle(0,0,0,0);
	Point closeButtonSize = new Point(0,0); 
	Rectangle chevAreaRect = new Rectangle(0,0,0,0);
	Rectangle minRect = minButton.getBounds();
	Rectangle maxRect = maxButton.getBounds();
	
	if(skin!=null) {

		int state = 0;

		/*
		 * Calculate custom button area
		 */
		
		if((showClose) && (!showCloseOnTabs)) {
			
			if(closeButtonState == SELECTED) {
				state = 2;
			}
			else if(closeButtonState == HOT) {
				state = 8;
			}
			info.part = 109;
			info.state = state;
			trect = skin.getRect( info );
			
			info.part = 1;
			info.state = state;
			closeButtonSize = styledCloseButtonSkin.getSize(info);
		}
		if(chevronRect.height>0) {
			state = 0;
			if (chevronImageState == SELECTED)
				state = 2;
			else if (chevronImageState == HOT)
				state = 8;
			
			info.part = 117;
			info.state = state;
			chevAreaRect = skin.getRect(info);
			
		}
	}
	
	// Rectangles that are not laid out or not used stay at zero size, so they subtract nothing.
	int nextEdge = getSize().y - borderBottom - minRect.height - maxRect.height - topRightRect.height - trect.y - trect.height - closeButtonSize.y;			

	if(this.chevronRect.height>0) {
		nextEdge -= chevronRect.height + chevAreaRect.y + chevAreaRect.height;
	}
	
	return nextEdge;	
}
/**
 * Lowest x a tab may not pass: the folder width minus the right border, trim button widths, the
 * top-right control, the folder close area and button, a 9-pixel margin, and the chevron and its
 * area when shown. For example, width 400, border 1, two 16-wide buttons and nothing else give 400
 * - 1 - 32 - 9 = 358.
 */
int getRightItemEdge () {
	Skin skin = getSkin();
	AbstractSkinInfo info = new STabFolderSkinInfo();
	
	Rectangle trect = new Rectangle(0,0,0,0);
	Point closeButtonSize = new Point(0,0); 
	Rectangle chevAreaRect = new Rectangle(0,0,0,0);
	Rectangle minRect = minButton.getBounds();
	Rectangle maxRect = maxButton.getBounds();
	
	if(skin!=null) {

		int state = 0;
		
		/*
		 * Calculate custom button area
		 */
		
		if((showClose) && (!showCloseOnTabs)) {
					
			if(closeButtonState == SELECTED) {
				state = 2;
			}
			else if(closeButtonState == HOT) {
				state = 8;
			}
			info.part = 109;
			info.state = state;
			trect = skin.getRect( info );
			
			info.part = 1;
			info.state = state;
			closeButtonSize = styledCloseButtonSkin.getSize(info);
			
		}
		if(chevronRect.width>0) {
			state = 0;
			if (chevronImageState == SELECTED)
				state = 2;
			else if (chevronImageState == HOT)
				state = 8;
			
			info.part = 117;
			info.state = state;
			chevAreaRect = skin.getRect(info);
			
		}
	}
	
	int nextEdge = getSize().x - borderRight - minRect.width - maxRect.width - topRightRect.width - trect.x - trect.width - closeButtonSize.x;
	nextEdge -= 9; // margin on right of tabItem;
	// setItemSizeHorizontally adds this chevron space back, so it can measure the tabs as if no
	// chevron were shown and subtract it again only when the tabs overflow.
	if(this.chevronRect.width>0) {
		nextEdge -= chevronRect.width + chevAreaRect.x       + chevAreaRect.width;
	}
	return nextEdge;	
	
}
Point getItemCloseSize() 
{
	// Size of a per-tab close button as reported by its skin, or (0, 0) when no item skin is
	// available.
	Point sz = new Point(0, 0);
	AbstractSkinInfo info=  new STabFolderSkinInfo();
	Skin skin = this.getItemSkin();
	
	if ( skin != null )
	{
		info.part = 1;
		sz = styledTabItemCloseButtonSkin.getSize(info);	
	}
	return sz;
}
/**
 * Returns the selection if there is one, or null otherwise.
 */
public STabItem getSelection () {
	// Relies on selectedIndex being kept valid by createItem, destroyItem and setSelection.
	if (selectedIndex == -1) return null;
	return items [selectedIndex];
}
public int getSelectionIndex () {
	return selectedIndex;
}
/**
 * Reports <code>SWT.BORDER</code> while the border is visible.
 */
public int getStyle() {
	int superStyle = super.getStyle();
	if (borderLeft != 0) {
		superStyle |= SWT.BORDER;
	}
	return superStyle;
}
public int getTabHeight () {
	checkWidget ();
	return tabHeight;
}

public int getTabWidth() {

	checkWidget();
	return tabWidth;
}

public boolean getShowCloseOnTabs() {

	checkWidget();
	return showCloseOnTabs; 
}

public int indexOf (STabItem item) {
	checkWidget ();
	if (item == null) SWT.error (SWT.ERROR_NULL_ARGUMENT);
	// Compares by identity, so only this exact item object matches; -1 means it is not in this
	// folder.
	for (int i=0; i<items.length; i++) {
		if (items[i] == item) return i;
	}
	return -1;
}
/**
 * Child IDs reported to accessibility are item indexes; ACC.CHILDID_SELF stands for the folder
 * itself.
 */
void initAccessible () {
	final Accessible accessible = getAccessible ();
	accessible.addAccessibleListener (new AccessibleAdapter () {
		public void getName (AccessibleEvent e) {
			String name = null;
			int childID = e.childID;
			if (childID >= 0 && childID < items.length) {
				name = items [childID].getText ();
				int index = name.indexOf ('&');
				if (index > 0) {
					name = name.substring (0, index) + name.substring (index + 1);
				}
			}
			e.result = name;
		}
		public void getHelp (AccessibleEvent e) {
			String help = null;
			int childID = e.childID;
			if (childID == ACC.CHILDID_SELF) {
				help = getToolTipText ();
			} else {
				if (childID >= 0 && childID < items.length) {
					help = items [childID].getToolTipText ();
				}
			}
			e.result = help;
		}
		public void getKeyboardShortcut (AccessibleEvent e) {
			String shortcut = null;
			int childID = e.childID;
			if (childID >= 0 && childID < items.length) {
				String text = items [childID].getText ();
				if (text != null) {
					char mnemonic = getMnemonic (text);
					if (mnemonic != '\0') {
						// The shortcut is built from the item's mnemonic character, for example
						// "Alt+N" for "&New".
						shortcut = "Alt+" + mnemonic; //$NON-NLS-1$
					}
				}
			}
			e.result = shortcut;
		}
	});

	accessible.addAccessibleControlListener (new AccessibleControlAdapter () {
		public void getChildAtPoint (AccessibleControlEvent e) {
			// Hit testing tries the tab bounds first. A miss inside the strip area above the
			// client area is reported as the folder itself, and anything else as no child.
			Point testPoint = toControl (new Point (e.x, e.y));
			int childID = ACC.CHILDID_NONE;
			for (int i = 0; i < items.length; i++) {
				if (items [i].getBounds ().contains (testPoint)) {
					childID = i;
					break;
				}
			}
			if (childID == ACC.CHILDID_NONE) {
				Rectangle location = new Rectangle (0, 0, getSize ().x, getSize ().y);
				// The area left after subtracting the client height is the tab strip plus the
				// borders.
				location.height = location.height - getClientArea ().height;
				if (location.contains (testPoint)) {
					childID = ACC.CHILDID_SELF;
				}
			}
			e.childID = childID;
		}		
		public void getLocation (AccessibleControlEvent e) {
			Rectangle location = null;
			int childID = e.childID;
			if (childID == ACC.CHILDID_SELF) {
				location = new Rectangle (0, 0, getSize ().x, getSize ().y);
			}
			if (childID >= 0 && childID < items.length) {
				location = items [childID].getBounds ();
			}
			if (location != null) {
				Point pt = toDisplay (new Point (location.x, location.y));
				e.x = pt.x;
				e.y = pt.y;
				e.width = location.width;
				e.height = location.height;
			}
		}		
		public void getChildCount (AccessibleControlEvent e) {
			e.detail = items.length;
		}		
		public void getDefaultAction (AccessibleControlEvent e) {
			String action = null;
			int childID = e.childID;
			if (childID >= 0 && childID < items.length) {
				action = "Switch";
			}
			e.result = action;
		}		
		public void getFocus (AccessibleControlEvent e) {
			int childID = ACC.CHILDID_NONE;
			// Goes through the overridden isFocusControl, so a hover or keyboard highlight on an
			// unselected tab reports no focus.
			if (isFocusControl ()) {
				if (selectedIndex == -1) {
					childID = ACC.CHILDID_SELF;
				} else {
					childID = selectedIndex;
				}
			}
			e.childID = childID;
		}		
		public void getRole (AccessibleControlEvent e) {
			int role = 0;
			int childID = e.childID;
			if (childID == ACC.CHILDID_SELF) {
				role = ACC.ROLE_TABFOLDER;
			}
			if (childID >= 0 && childID < items.length) {
				role = ACC.ROLE_TABITEM;
			}
			e.detail = role;
		}		
		public void getSelection (AccessibleControlEvent e) {
			e.childID = selectedIndex == -1 ? ACC.CHILDID_NONE : selectedIndex;
		}		
		public void getState (AccessibleControlEvent e) {
			int state = 0;
			int childID = e.childID;
			if (childID == ACC.CHILDID_SELF) {
				state = ACC.STATE_NORMAL;
			}
			if (childID >= 0 && childID < items.length) {
				state = ACC.STATE_SELECTABLE;
				if (isFocusControl ()) {
					state |= ACC.STATE_FOCUSABLE;
				}
				if (selectedIndex == childID) {
					state |= ACC.STATE_SELECTED;
					if (isFocusControl ()) {
						state |= ACC.STATE_FOCUSED;
					}
				}
			}
			e.detail = state;
		}		
		public void getChildren (AccessibleControlEvent e) {
			Object[] children = new Object [items.length];
			for (int i = 0; i < items.length; i++) {
				// Children are reported as Integer item indexes, matching the child IDs used
				// above.
				children[i] = new Integer (i);
			}
			e.children = children;
		}
	});
	
	// Keeps accessible focus on the selected tab whenever the selection changes while the folder
	// has focus.
	addListener (SWT.Selection, new Listener() {
		public void handleEvent(Event event) {
			if (isFocusControl ()) {
				if (selectedIndex == -1) {
					accessible.setFocus (ACC.CHILDID_SELF);
				} else {
					accessible.setFocus (selectedIndex);
				}
			}
			
		}
	});
	
	addListener (SWT.FocusIn, new Listener() {
		public void handleEvent(Event event) {
			if (selectedIndex == -1) {
				accessible.setFocus (ACC.CHILDID_SELF);
			} else {
				accessible.setFocus (selectedIndex);
			}
		}
	});
}
/**
 * Walks recursively by step, skipping tabs that are not showing or have zero height. Running off
 * either end returns items.length, even when going left, and a zero step returns -1. For example,
 * with 5 items, starting at 3 with step +1 and item 4 hidden, the result is 5.
 */
private int findNextVisibleTabIndex(int originalIndex, int step) {
	if (step == 0) return -1;
	int newIndex = originalIndex + step;
	if (newIndex >= items.length || newIndex < 0) return items.length;
	if (items[newIndex].isShowing() && items[newIndex].height > 0) return newIndex;
	return findNextVisibleTabIndex(newIndex, step);
}

boolean onArrowTraversal (Event event){
	int itemCount = items.length;
	if (itemCount == 0) return false;

	// Traversal continues from the highlighted tab if there is one, otherwise from the selection;
	// with neither, the arrow is not handled.
	int tempIndex = focusItem != null ? indexOf(focusItem) : selectedIndex;
	
	if (tempIndex == -1) return false;
	
	int detail = event.detail;
	int step = (detail == SWT.TRAVERSE_ARROW_NEXT) ?  1 : -1;
	
	tempIndex = findNextVisibleTabIndex(tempIndex, step);

	// Stepping past either end opens the chevron list only when some tabs are hidden and the
	// folder is not in single mode.
	boolean makeChevSelected =(tempIndex >= itemCount) && (displayedItemCount < items.length) && !single;
	
	if(tempIndex >= itemCount) {

		//Select the chevron and display the menu

		if (makeChevSelected) {
			// The chevron is highlighted and the tab highlight is removed, so only the chevron
			// looks active while its list is open.
			this.chevronImageState = HOT;
			if (focusItem != null) {
				focusItem.tabState = NORMAL;
				focusItem = null;
			}

			redraw(chevronRect.x,chevronRect.y, chevronRect.width, chevronRect.height, false);
		
			Rectangle bounds = new Rectangle(chevronRect.x, this.borderTop, chevronRect.width, this.tabHeight);
		
			STabFolderEvent tabFolderEvent = new STabFolderEvent(this);
			tabFolderEvent.widget = this;
			tabFolderEvent.time = event.time;
			
			tabFolderEvent.x = bounds.x;
			tabFolderEvent.y = bounds.y;
			tabFolderEvent.width = bounds.width;
			tabFolderEvent.height = bounds.height;
			tabFolderEvent.doit = true;
					
			// Every listener sees the showList request; any of them can clear doit to keep the
			// built-in list from opening.
			for (int i = 0; i < folderListeners.length; i++)
				folderListeners[i].showList(tabFolderEvent);
		
			if (tabFolderEvent.doit && !isDisposed())
				showList(bounds, 131072);
		
		}
		// Reaching either end returns false whether or not the list was shown, which onTraverse
		// stores into the event's doit.
		return false;
	}

	// Move the focus to the tab item and give the tab item the focus rectangle
	if (tempIndex < 0 || tempIndex >= items.length) return false;
	
	// get rid of the focus rectangle on any other tab items
	for(int i = 0;i < items.length; i++) 
	{
		// Clears the highlight on every tab so only the newly highlighted tab keeps it.
		if (items[i].tabState == HOT)
		{
			items[i].tabState = NORMAL;
		}
	}

	if(focusItem!=null) {
		focusItem.tabState = NORMAL;
		focusItem = null;
	}
	
	focusItem = items[tempIndex];
	items[tempIndex].tabState = HOT;
	
	// Moves accessibility focus to the highlighted tab so assistive tools follow arrow navigation.
	getAccessible().setFocus(tempIndex);

	redraw();
	return true;
}
public boolean isFocusControl () {
	// While a tab is highlighted, the folder counts as focused only if that tab is the selected
	// one. The accessibility getFocus and getState handlers rely on this.
	if (focusItem != null) {
		return (focusItem == getSelection());
	} else {
		return super.isFocusControl();
	}
}
void onDispose () {
	// Set before the items are disposed so their removal does not go through destroyItem's array
	// rebuild.
	inDispose = true;
	int itemCount = items.length;
	for (int i = 0; i < itemCount; i++) {
		if (items[i] != null) 
			items[i].dispose();
	}	
	// The folder owns all of its skins and disposes each one here.
	styledSkin.dispose();
	styledTabItemSkin.dispose();
	styledTabItemMenuSkin.dispose();
	styledTabItemCloseButtonSkin.dispose();
	styledCloseButtonSkin.dispose();
	styledMinButtonSkin.dispose();
	styledMaxButtonSkin.dispose();
	styledRestoreButtonSkin.dispose();
	styledChevronButtonSkin.dispose();
	
	if(dropTarget != null) {
		dropTarget.dispose();
		dropTarget = null;
	}
	
	if(this.dragSource != null) {
		dragSource.dispose();
		dragSource = null;
	}
	// The cached background image was created by updateBackground and belongs to the folder, so it
	// is released here.
	if (backgroundImage != null && !backgroundImage.isDisposed())
	{
		backgroundImage.dispose();
	}
}
/**
 * When focus changes and there is no selection yet, select the first item.
 * 
 * Redraw
 * 
 * We reset the focus Item because the focus rectangle is gone
 */
void onFocus( Event e ) {
	
	checkWidget ();
	boolean redraw = false;
	// With a selection only a repaint is needed. With none, the first tab is selected and
	// Selection listeners are notified; an empty folder is ignored by setSelection.
	if (selectedIndex >= 0) {
		// focus widget
		redraw = true;
	} else {
		// select first item
		setSelection(0, true);
	}

	// Any hover or keyboard highlight is dropped when focus changes.
	if (focusItem != null) {
		focusItem.tabState = NORMAL;
		focusItem = null;
		redraw = true;
	}

	if (redraw) redraw();
}
boolean onMnemonic (Event event) {
	char key = event.character;
	// Matching is case-insensitive and the first tab whose mnemonic matches wins; that tab is
	// selected with notification.
	for (int i = 0; i < items.length; i++) {
		if (items[i] != null) {
			char mnemonic = getMnemonic (items [i].getText ());				
			if (mnemonic != '\0') {
				if (Character.toUpperCase (key) == Character.toUpperCase (mnemonic)) {
					setSelection (i, true);
					return true;
				}
			}
		}
	}
	return false;
}
void onMouseDoubleClick (Event event) {
	// Only a plain button-1 double click fires DefaultSelection, and only when it lands on a tab.
	if (event.button != 1) return;
	if ((event.stateMask & SWT.BUTTON2) != 0) return;
	if ((event.stateMask & SWT.BUTTON3) != 0) return;
	Event e = new Event ();
	e.item = getItem (new Point (event.x, event.y));
	if (e.item != null) notifyListeners (SWT.DefaultSelection, e);
}

void onMouseHover (Event event) {
	// Only one tooltip shell exists at a time; its own listener updates it on later moves and
	// hovers.
	if (tipShowing) return;
	showToolTip (event.x, event.y);
}

/**
 * Handles the mouse events of the tab area.
 */
void onMouse (Event event) {
	// The folder close rectangle is recomputed on every event, so hit tests follow layout changes;
	// it is null when the folder close button is not shown.
	int x = event.x, y = event.y;
	Rectangle closeRect = getCloseRect();
	Rectangle minRect = minButton.getBounds();
	Rectangle maxRect = maxButton.getBounds();
	
	switch (event.type) {
		case SWT.MouseMove: {
			boolean overclose = false;
			boolean overmin = false;
			boolean overmax = false;
			boolean overchev = false;
			if( closeRect != null ) {				
				// Hovering the folder close button arms it only when a tab is selected, the button
				// is enabled, and the selected tab allows closing.
				if(closeRect.contains(x, y)) {
					// closeRect can contain the x,y coordinates even in a maximized layout
					// need to double-check if selectedIndex >=0						
					if ((selectedIndex >= 0) && (closeButtonState != DISABLED) && (items[ selectedIndex ].showClose) ) {  
						overclose = true;
						// Returning to a button that was pressed and then left (NORMAL_DOWN) shows
						// it pressed again; otherwise it becomes hot.
						if((closeButtonState != SELECTED) && (closeButtonState != HOT)) {
							if (closeButtonState == NORMAL_DOWN)
								closeButtonState = SELECTED;
							else
								closeButtonState = HOT;
							redraw(closeRect.x, closeRect.y, closeRect.width, closeRect.height, false);
						}
					}
				} 
				else if(closeButtonState == SELECTED) {
					// Moving off a pressed close button remembers the press as NORMAL_DOWN, so
					// releasing elsewhere does not close the tab.
					closeButtonState = NORMAL_DOWN;															
					redraw(closeRect.x, closeRect.y, closeRect.width, closeRect.height, false);
				}				
			}
			if(minRect.contains(x, y)) {
				overmin = true;
				// Trim buttons use 0 at rest, 8 when hot and NORMAL_DOWN when pressed. A pressed
				// button keeps that state while hovered.
				if(minButton.state!=NORMAL_DOWN && minButton.state != 8) {
					minButton.state = 8;
					redraw(minRect.x, minRect.y, minRect.width, minRect.height, false);
				}
			}						
			if(maxRect.contains(x, y)) {
				overmax = true;
				if(maxButton.state!=NORMAL_DOWN && maxButton.state != 8) {
					maxButton.state = 8;
					redraw(maxRect.x, maxRect.y, maxRect.width, maxRect.height, false);
				}
			}									
			if(chevronRect.contains(x, y)) {
				overchev = true;
				if (chevronImageState != SELECTED && chevronImageState != HOT) {
					if (chevronImageState == NORMAL_DOWN)
						chevronImageState = SELECTED;
					else
						chevronImageState = HOT;
					redraw(chevronRect.x, chevronRect.y,  chevronRect.width, chevronRect.height, false);
				}
			}
			
			// Leaving the folder close button clears the hot state but keeps a remembered press.
			if (closeRect != null) {
				if ((closeButtonState != NORMAL) && (closeButtonState != DISABLED) && ( !overclose))
				{					
					if (closeButtonState != NORMAL_DOWN)
						closeButtonState = NORMAL;
					redraw(closeRect.x, closeRect.y,  closeRect.width, closeRect.height, false);
				}
			}

			if ((minButton.state != 0) && !overmin) {
				minButton.state = 0;
				redraw(minRect.x, minRect.y, minRect.width, minRect.height, false);
			}
				
			if ((maxButton.state != 0) && !overmax) {
				maxButton.state = 0;
				redraw(maxRect.x, maxRect.y, maxRect.width, maxRect.height, false);
				}
				
			if ((chevronImageState != NORMAL) && !overchev) {
				if (chevronImageState == SELECTED)
					chevronImageState = NORMAL_DOWN;
				else if (chevronImageState != NORMAL_DOWN)
					 chevronImageState = NORMAL;
				redraw(chevronRect.x, chevronRect.y, chevronRect.width, chevronRect.height, false);
			}
			
			// For each tab, the old* locals start at the tab's current states and are changed to
			// the target states. Only states that actually change cause a repaint.
			for (int i = 0; i < items.length; i++) {
				STabItem tempItem = items[i];
				
				// Skips the tab displaced by an overflow swap, since it is not shown in the strip.
				if (lastDisplayedIndex != -1 && displayedItemCount - 1 == i) {
					continue;
				}
				
				int oldTabState = tempItem.tabState;
				int oldImgState = tempItem.closeImageState;
				int oldDDState = tempItem.dropDownState;
				
				if (tempItem.getBounds().contains(x, y)) {
					if (tempItem.closeRect.contains(x, y)) {
						if (tempItem.closeImageState == NORMAL_DOWN) {
							oldImgState = SELECTED;
						} else if (tempItem.closeImageState != SELECTED) {
							oldImgState = HOT;
						}
					} else if (tempItem.closeImageState != NORMAL) {
						if (tempItem.closeImageState == SELECTED) {
							oldImgState = NORMAL_DOWN;
						} else if (tempItem.closeImageState != NORMAL_DOWN) {
							oldImgState = NORMAL;
						}
					} 
					if (tempItem.hasDropDown && (tempItem.getMenuItemCount() > 0) && tempItem.dropDownRect.contains(x, y)) {
						if(tempItem.dropDownState == NORMAL_DOWN)
							oldDDState = SELECTED;
						else if(tempItem.dropDownState != SELECTED) {
							oldDDState = HOT;
						}
					}
					else if(tempItem.dropDownState != NORMAL)
					{
						if(tempItem.dropDownState == SELECTED)
							oldDDState = NORMAL_DOWN;
						else if(tempItem.dropDownState != NORMAL_DOWN) 
							oldDDState = NORMAL;
					}
					if (i != selectedIndex) {
						oldTabState = HOT;
						// Hovering an unselected tab highlights it and makes it the focus item, so
						// a following Return key selects it.
						focusItem = tempItem;
					} else if(tempItem.tabState != NORMAL) {
						// The selected tab never shows a hover highlight.
						oldTabState = NORMAL;
					}
				} else {
					if (i != selectedIndex) {
						oldTabState = NONE;
						if (tempItem.closeImageState == SELECTED) {
							oldImgState = NORMAL_DOWN;
						} else if (tempItem.closeImageState != NORMAL_DOWN) {
							oldImgState = NONE;
						}
						if (tempItem.dropDownState == SELECTED) {
							oldDDState = NORMAL_DOWN;
						} else if (tempItem.dropDownState != NORMAL_DOWN) {
							oldDDState = NONE;
						}
					} else {
						oldTabState = NORMAL;
						if (tempItem.closeImageState != NORMAL) {
							if (tempItem.closeImageState == SELECTED) {
								oldImgState = NORMAL_DOWN;
							} else if (tempItem.closeImageState != NORMAL_DOWN) {
								oldImgState = NORMAL;
							}
						}
						if (tempItem.dropDownState != NORMAL) {
							if (tempItem.dropDownState == SELECTED) {
								oldDDState = NORMAL_DOWN;
							} else if (tempItem.dropDownState != NORMAL_DOWN) {
								oldDDState = NORMAL;
							}
						}
					}
				}
				if (tempItem.tabState != oldTabState) {
					tempItem.tabState = oldTabState;
					redraw(tempItem.x, tempItem.y, tempItem.width, tempItem.height, false);
				}
				if (tempItem.closeImageState != oldImgState) {
					tempItem.closeImageState = oldImgState;
					redraw(tempItem.closeRect.x, tempItem.closeRect.y, tempItem.closeRect.width, tempItem.closeRect.height, false);
				}
				if (tempItem.dropDownState != oldDDState) {
					tempItem.dropDownState= oldDDState;
					redraw(tempItem.dropDownRect.x, tempItem.dropDownRect.y, tempItem.dropDownRect.width, tempItem.dropDownRect.height, false);
				}
				
				// Flushes pending paints on every pass, so the state changes become visible
				// immediately while the mouse moves.
				update();
			}
			break;
		}
		case SWT.MouseDown: {
			// Any press clears the hover or keyboard highlight.
			focusItem = null;
			
			if (event.button != 1) return;
			
			// check top right button areas
			
			if ((closeRect != null) && closeRect.contains(x, y)) {
				if( event.button != 1 || closeButtonState == DISABLED ) return;
				// The folder close button is pressed only if the selected tab allows closing;
				// otherwise the press falls through to the other hit tests.
				if ((selectedIndex >= 0) && (items[selectedIndex].showClose) ) { 
					closeButtonState = SELECTED;
					redraw(closeRect.x, closeRect.y, closeRect.width, closeRect.height, false);
					update();
					return;
				}
			}
			if (minRect.contains(x, y)) {
				if (event.button != 1) return;
				// The press is only recorded here; minimize or restore happens on release over the
				// same button.
				minButton.state = NORMAL_DOWN;
				redraw(minRect.x, minRect.y, minRect.width, minRect.height, false);
				update();
				return;
			}
			if (maxRect.contains(x, y)) {
				if (event.button != 1) return;
				maxButton.state = NORMAL_DOWN;
				redraw(maxRect.x, maxRect.y, maxRect.width, maxRect.height, false);
				update();
				return;
			}									
			if(chevronRect.contains(x, y)) {
				if(event.button!=1)
					return;
				
				// The list opens on release, and only if this press started on the chevron.
				chevronImageState = SELECTED;
				redraw(chevronRect.x, chevronRect.y, chevronRect.width, chevronRect.height, false);
				update();
				break;
			}
			
			STabItem item = null;
			for (int i = 0; i < items.length; i++) {
				if (items[i].getBounds().contains(x, y)) {
					item = items[i]; 
					break;
				}
			}
			if (item == null ) 
				break;
			
			
			// A press on a tab's drop-down arrow only counts when the tab has menu items; the menu
			// opens on release.
			if (item.hasDropDown && (item.getMenuItemCount() > 0) && item.dropDownRect.contains(x, y)) {
				if(event.button!=1)
					return;
				
				item.dropDownState = SELECTED;
				redraw(item.dropDownRect.x, item.dropDownRect.y, item.dropDownRect.width, item.dropDownRect.height, false);
				update();
				break;
			}

			if (item.closeRect.contains(x, y)) {
				if(event.button!=1)
					return;
				item.closeImageState = SELECTED;
				redraw(item.closeRect.x, item.closeRect.y, item.closeRect.width, item.closeRect.height, false);
				update();
				break;
			}
			// A press on a tab body just records the tab. Selection is deferred to MouseUp so a
			// drag from the tab can cancel it.
			if (item.isShowing()) {
				mouseDownItem = item;
			}
			break;
		}
		case SWT.MouseUp: {			
			if(event.button != 1)
				return;			
			
			if(chevronRect.contains(x,y)) {
				// A release on the chevron opens the list only if the matching press started
				// there; otherwise it only restores the hot look.
				boolean mouseDown = chevronImageState == SELECTED;					
				chevronImageState = HOT;
				redraw(chevronRect.x, chevronRect.y, chevronRect.width, chevronRect.height, false);
				
				if (! mouseDown)  
					break;

				Rectangle bounds = new Rectangle(chevronRect.x, this.borderTop, chevronRect.width, this.tabHeight);

				STabFolderEvent tabFolderEvent = new STabFolderEvent(this);
				tabFolderEvent.widget = this;
				tabFolderEvent.time = event.time;
				
				tabFolderEvent.x = bounds.x;
				tabFolderEvent.y = bounds.y;
				tabFolderEvent.width = bounds.width;
				tabFolderEvent.height = bounds.height;
				tabFolderEvent.doit = true;
						
				for (int i = 0; i < folderListeners.length; i++)
					folderListeners[i].showList(tabFolderEvent);
			
				if (tabFolderEvent.doit && !isDisposed())
					showList(bounds, 131072);
				break;
			}
			// Any release outside the chevron clears its pressed or hot state.
			chevronImageState = NORMAL;
			redraw(chevronRect.x, chevronRect.y, chevronRect.width, chevronRect.height, false);
			
			if (minRect.contains(x,y)) {
				boolean mouseDown = minButton.state == NORMAL_DOWN;					
				minButton.state = 8;
				redraw(minRect.x, minRect.y, minRect.width, minRect.height, false);
				
				if (!mouseDown) {
					break;
				}
				STabFolderEvent tabFolderEvent = new STabFolderEvent(this);
				tabFolderEvent.widget = this;
				tabFolderEvent.time = event.time;
				tabFolderEvent.doit = true;
						
				// The current state is copied before the listeners run, so each listener gets the
				// same minimize-or-restore call and the toggle goes from the state seen at
				// release.
				boolean minimized = this.minimized;
				for (int i = 0; i < folderListeners.length; i++) {
					if (minimized) {
						folderListeners[i].restore(tabFolderEvent);
					}
					else {
						folderListeners[i].minimize(tabFolderEvent);
					}
				}
				// A listener can cancel the change by clearing doit; the check on isDisposed
				// covers a listener that disposed the folder.
				if (tabFolderEvent.doit && !isDisposed())
					setMinimized(!minimized);					
				break;
			}
			if (maxRect.contains(x,y)) {
	
				boolean mouseDown = maxButton.state == NORMAL_DOWN;					
				maxButton.state = 8;
				redraw(maxRect.x, maxRect.y, maxRect.width, maxRect.height, false);
				if (!mouseDown)
					break;
				STabFolderEvent tabFolderEvent = new STabFolderEvent(this);
				tabFolderEvent.widget = this;
				tabFolderEvent.time = event.time;
				tabFolderEvent.doit = true;
						
				// Same pattern as minimize: the state is copied, listeners get maximize or
				// restore, and the state toggles unless vetoed.
				boolean maximized = this.maximized;
				for (int i = 0; i < folderListeners.length; i++) {
					if (maximized) {
						folderListeners[i].restore(tabFolderEvent);
					} else {
						folderListeners[i].maximize(tabFolderEvent);
					}
				}
				if (tabFolderEvent.doit && !isDisposed()) {
					setMaximized(!maximized);					
				}
				break;
			}
			// A completed press-and-release on the folder close button sends a close event for the
			// selected tab. closeItem only notifies the listeners; the tab is not removed here.
			if(closeRect != null  && closeRect.contains(x,y)) {
				if (closeButtonState == SELECTED  && (selectedIndex >= 0))
				{
					STabItem selection = items[selectedIndex];
					if( selection.showClose ) {
						closeButtonState = HOT;
						redraw(closeRect.x, closeRect.y, closeRect.width, closeRect.height, false);
						closeItem(selection, event.time, TAB_SELECTED_CLOSE_EVENT);
						break;
					}				
				}
				if (closeButtonState != DISABLED) {
					closeButtonState = NORMAL;
					redraw(closeRect.x, closeRect.y, closeRect.width, closeRect.height, false);
				}
			}
			STabItem item = null;
			// The loop does not stop at a hit, so the last tab whose bounds contain the point is
			// the one acted on. Every other tab's drop-down and per-tab close states go back to
			// rest.
			for (int i = 0; i< items.length; i++) {
				if (items[i].getBounds().contains(x, y)) {
					item = items[i];
				}
				else {
					int oldDDState = items[i].dropDownState;					
					if(i != selectedIndex) {
						items[i].dropDownState = NONE; 
					} else {
						items[i].dropDownState = NORMAL;
					}

					if(oldDDState != items[i].dropDownState)
						redraw(items[i].dropDownRect.x, items[i].dropDownRect.y, items[i].dropDownRect.width, items[i].dropDownRect.height, false);							

					if(items[i].showClose && showCloseOnTabs) {
						int oldCloseState = items[i].closeImageState;
						if(i != selectedIndex) {
							items[i].closeImageState = NONE; 
						} else {
							items[i].closeImageState = NORMAL;
						}

						if(oldCloseState != items[i].closeImageState)
							redraw(items[i].closeRect.x, items[i].closeRect.y, items[i].closeRect.width, items[i].closeRect.height, false);							
					}					
				}
			}
			if (item != null)
			{
				// A release on the drop-down arrow opens the tab's menu only if the press started
				// there, leaving the arrow in state NONE.
				if( item.dropDownRect.contains(x,y) ) {
					if(item.dropDownState == SELECTED) {
						item.dropDownState = NONE;
						redraw(item.dropDownRect.x, item.dropDownRect.y, item.dropDownRect.width, item.dropDownRect.height, false);
						update();
						item.activateMenu();
						break;
					}
				} else if(item.showClose && showCloseOnTabs && item.closeRect.contains(x, y))
				{
					// A per-tab close click tells listeners whether the tab being closed is
					// currently selected.
					int state = (getSelection() == item) ? TAB_SELECTED_CLOSE_EVENT : TAB_UNSELECTED_CLOSE_EVENT;
					closeItem(item, event.time, state);
				}
				
				// Selecting requires the release to land on the same showing tab that was pressed.
				// The folder takes focus, Selection is sent to the folder's listeners and then to
				// the item.
				if (item == mouseDownItem && item.isShowing()) {
					int index = indexOf(item);
					setFocus();
					setSelection(index,true);
					notifyItemSelection(index);
					mouseDownItem = null;
				}
			}
			break;					
		}
		case SWT.MouseExit: {
			// Leaving the folder turns any pressed button into NORMAL_DOWN, so coming back with
			// the button held shows it pressed again, and resets every hover state.
			if (closeRect != null && closeButtonState != NORMAL && closeButtonState != DISABLED) {
				if (closeButtonState == SELECTED)
					closeButtonState = NORMAL_DOWN;
				else
					closeButtonState = NORMAL;
				redraw(closeRect.x, closeRect.y, closeRect.width, closeRect.height, false);
			}
			if (minButton.state != 0) {
				minButton.state = 0;
				redraw(minRect.x, minRect.y, minRect.width, minRect.height, false);
			}
			if (maxButton.state != 0) {
				maxButton.state = 0;
				redraw(maxRect.x, maxRect.y, maxRect.width, maxRect.height, false);
			}
			if (chevronImageState != NORMAL) {
				if (chevronImageState == SELECTED)
					chevronImageState = NORMAL_DOWN;
				else if (chevronImageState != NORMAL_DOWN)
					chevronImageState = NORMAL;
				redraw(chevronRect.x, chevronRect.y, chevronRect.width, chevronRect.height, false);
			}
			for (int i = 0; i < items.length; i++) {
				STabItem tempItem = items[i];
				if (i != selectedIndex && tempItem.closeImageState != NONE) {
					if (tempItem.closeImageState == SELECTED)
						tempItem.closeImageState = NORMAL_DOWN;
					else if (tempItem.closeImageState != NORMAL_DOWN)
						tempItem.closeImageState = NONE;
					redraw(tempItem.closeRect.x, tempItem.closeRect.y, tempItem.closeRect.width, tempItem.closeRect.height, false);
				}
				if (i == selectedIndex && tempItem.closeImageState != NORMAL) {
					if (tempItem.closeImageState == SELECTED)
						tempItem.closeImageState = NORMAL_DOWN;
					else if (tempItem.closeImageState != NORMAL_DOWN)
						tempItem.closeImageState = NORMAL;
					redraw(tempItem.closeRect.x, tempItem.closeRect.y, tempItem.closeRect.width, tempItem.closeRect.height, false);
				}
				if (i != selectedIndex && tempItem.dropDownState != NONE) {
					if (tempItem.dropDownState == SELECTED)
						tempItem.dropDownState = NORMAL_DOWN;
					else if (tempItem.dropDownState != NORMAL_DOWN)
						tempItem.dropDownState = NONE;
					redraw(tempItem.dropDownRect.x, tempItem.dropDownRect.y, tempItem.dropDownRect.width, tempItem.dropDownRect.height, false);
				}
				if (i == selectedIndex && tempItem.dropDownState != NORMAL) {
					if (tempItem.dropDownState == SELECTED)
						tempItem.dropDownState = NORMAL_DOWN;
					else if (tempItem.dropDownState != NORMAL_DOWN)
						tempItem.dropDownState = NORMAL;
					redraw(tempItem.dropDownRect.x, tempItem.dropDownRect.y, tempItem.dropDownRect.width, tempItem.dropDownRect.height, false);
				}
				if (i != selectedIndex && tempItem.tabState != NONE) {
					tempItem.tabState = NONE;
					redraw(tempItem.x, tempItem.y, tempItem.width, tempItem.height, false);
				}
				if (i == selectedIndex && tempItem.tabState != NORMAL) {
					tempItem.tabState = NORMAL;
					redraw(tempItem.x, tempItem.y, tempItem.width, tempItem.height, false);
				}
			}
			break;
		}
		case SWT.DragDetect:
			// A drag that starts from a tab cancels the pending selection for that press.
			mouseDownItem = null;
			break;
	}
}

/**
 * Listeners are called in order until one clears doit; the returned value is the final doit, and
 * false for a null item. No listener is called for a null item.
 */
private boolean closeItem(STabItem item, int time, int detail) {

	boolean doit = false;
	if (item != null) {
		STabFolderEvent tabFolderEvent = new STabFolderEvent(this);
		tabFolderEvent.widget = this;
		tabFolderEvent.time = time;
		tabFolderEvent.item = item;
		tabFolderEvent.doit = true;
		tabFolderEvent.detail = detail;
		
		for (int i = 0; i < folderListeners.length; i++) {
			folderListeners[i].close(tabFolderEvent);
			if (!tabFolderEvent.doit) {
				break;
			}
		}
		doit = tabFolderEvent.doit;
	}										
	return doit;
}
boolean onPageTraversal (Event event){
	int itemCount = items.length;
	if (itemCount == 0) return false;
	int index = 0;
	if (selectedIndex == -1) {
		index = 0;
	} else {
		int increment = event.detail == SWT.TRAVERSE_PAGE_NEXT ? 1 : -1;
		// Selection wraps around both ends. For example, with 3 tabs and index 0 selected,
		// PAGE_PREVIOUS gives (0 - 1 + 3) % 3 = 2. With no selection the first tab is chosen.
		index = (selectedIndex + increment + itemCount) % itemCount;
	}
	setSelection (index, true);
	return true;
}

/*
 * Always repaints the whole folder, whatever area is requested.
 */
public void redraw(int x, int y, int width, int height, boolean all) {
	// The requested rectangle is ignored and the whole folder is repainted, so every targeted
	// redraw in this class refreshes everything.
	super.redraw();
}

void onPaint(Event event) {
	drawTabArea(event.gc, event);
}

private void updateBackground() {
	// getBackgroundImage may return an image the caller set. It is disposed only when it is the
	// same object this method created earlier.
	Image backgroundImage = getBackgroundImage();
	if ((getStyle() & SWT.NO_BACKGROUND) != 0) {
		if (backgroundImage != null && !backgroundImage.isDisposed() && backgroundImage == this.backgroundImage)  {
			backgroundImage.dispose();
			setBackgroundImage(null);
		}
		return;
	}
	
	Point size = getSize();
	if (size.x > 0 && size.y > 0 ) {
		if (backgroundImage != null && !backgroundImage.isDisposed() && backgroundImage == this.backgroundImage) backgroundImage.dispose();
		// The image covers the whole control and holds the strip background, which becomes the
		// control's background image.
		this.backgroundImage = new Image(null, size.x, size.y);
		GC gc = new GC(this.backgroundImage);		

		Skin skin = this.getSkin();
		AbstractSkinInfo info = new STabFolderSkinInfo();
		
		if(skin == null) {
			return;
		}
					
		Rectangle parentBgRect = new Rectangle( this.borderLeft, this.borderTop, size.x-this.borderLeft-this.borderRight, tabHeight);
			
		info.part = 113;
		skin.drawBackground(gc, parentBgRect ,info);
		
		// In single mode drawTabArea paints over the strip with the parent colour, so the selected
		// tab is also painted into the background image.
		if (single && selectedIndex!= - 1) {
			items[selectedIndex].onPaint(gc, true);
		}
		
		setBackgroundImage(this.backgroundImage);
		gc.dispose();
	}
}

void onResize () {
	// With no items only a repaint is needed.
	if (items.length == 0) {
		redraw ();
		return;
	}
	
	updateItems ();
	// Keeps the selected tab in the visible range after the width changes.
	showSelection ();
	updateBackground();
	redraw ();
	if (selectedIndex != -1 ) {
		Control control = items [selectedIndex].getControl ();
		if (control != null && !control.isDisposed ()) {
			// The selected tab's control is sized to fill the new client area.
			control.setBounds (getClientArea ());
		}
	}
}
void onTraverse (Event event) {
	switch (event.detail) {
		case SWT.TRAVERSE_ESCAPE:
		case SWT.TRAVERSE_TAB_PREVIOUS:
		case SWT.TRAVERSE_TAB_NEXT:
			// Tab, Escape and Return traversal keep their default behaviour. Return also selects
			// the highlighted tab first.
			event.doit = true;
			break;
		case SWT.TRAVERSE_RETURN:
			event.doit = true;
			if (focusItem != null )
				{
				setSelection(indexOf(focusItem), true);				
				}			
			break;
		case SWT.TRAVERSE_ARROW_PREVIOUS:
		case SWT.TRAVERSE_ARROW_NEXT:
			// Arrow keys move the highlight between tabs. The detail is set to TRAVERSE_NONE so
			// focus does not move to another control.
			event.doit = onArrowTraversal(event);
			event.detail = SWT.TRAVERSE_NONE;
			return;
		case SWT.TRAVERSE_MNEMONIC:
			// A matching mnemonic selects its tab and consumes the traversal; otherwise traversal
			// continues normally.
			event.doit = onMnemonic (event);
			if (event.doit) event.detail = SWT.TRAVERSE_NONE;
			return;
		case SWT.TRAVERSE_PAGE_PREVIOUS:
		case SWT.TRAVERSE_PAGE_NEXT:
			event.doit = onPageTraversal(event);
			event.detail = SWT.TRAVERSE_NONE;
			return;
	}
}

/** 
 * Handle a system settings change.
 * @see SWT#Settings
 */
void onSettings() {
	// In high-contrast mode setNative reloads the skin borders and rebuilds the background image.
	if (getDisplay().getHighContrast()) setNative(false);
}


/**
 * Removes the listener.
 * <p>
 *
 * @param listener the listener which should no longer be notified
 *
 * @exception IllegalArgumentException <ul>
 *    <li>ERROR_NULL_ARGUMENT - if the listener is null</li>
 * </ul>
 * @exception SWTException <ul>
 *    <li>ERROR_WIDGET_DISPOSED - if the control has been disposed</li>
 *    <li>ERROR_DEVICE_DISPOSED - if the device associated with the receiver has been disposed</li>
 *    <li>ERROR_THREAD_INVALID_ACCESS - if not called from the thread that created the receiver</li>
 * </ul>
 */
public void removeSTabFolderListener(STabFolderListener listener) {
	checkWidget ();
	if (listener == null) SWT.error (SWT.ERROR_NULL_ARGUMENT);
	if (folderListeners.length == 0) return;
	int index = -1;
	// Matches by identity; only the first occurrence is removed, and an unknown listener is
	// ignored.
	for (int i = 0; i < folderListeners.length; i++) {
		if (listener == folderListeners [i]){
			index = i;
			break;
		}
	}
	if (index == -1) return;	
	if (folderListeners.length == 1) {
		folderListeners = new STabFolderListener [0];
		return;
	}
	STabFolderListener[] newFolderListeners = new STabFolderListener [folderListeners.length - 1];
	System.arraycopy(folderListeners, 0, newFolderListeners, 0, index);
	System.arraycopy(folderListeners, index + 1, newFolderListeners, index, folderListeners.length - index - 1);
	folderListeners = newFolderListeners;
}
/**
 * Removes the listener.
 * <p>
 *
 * @param listener the listener which should no longer be notified
 *
 * @exception IllegalArgumentException <ul>
 *    <li>ERROR_NULL_ARGUMENT - if the listener is null</li>
 * </ul>
 * @exception SWTException <ul>
 *    <li>ERROR_WIDGET_DISPOSED - if the control has been disposed</li>
 *    <li>ERROR_DEVICE_DISPOSED - if the device associated with the receiver has been disposed</li>
 *    <li>ERROR_THREAD_INVALID_ACCESS - if not called from the thread that created the receiver</li>
 * </ul>
 */
public void removeSelectionListener (SelectionListener listener) {
	checkWidget ();
	if (listener == null) SWT.error (SWT.ERROR_NULL_ARGUMENT);
	removeListener (SWT.Selection, listener);		
	removeListener (SWT.DefaultSelection, listener);	
}
public void setBackground (Color color) {
	// A null colour restores the system widget background.
	if(color==null)
		color = getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
	
	super.setBackground (color);
	redraw();
}
public void setBorderVisible (boolean show) {
	checkWidget ();
	// All four borders always share one value, so the left border stands for the current setting.
	if ((borderLeft == 1) == show) return;
	int flag = show ? 1 : 0;
	borderTop = borderBottom = borderRight = borderLeft = flag; 	
	// The client area is read before and after updateItems, which recomputes its origin. If it
	// differs, a Resize is sent so onResize relays out the selected control.
	Rectangle oldBounds = getClientArea();
	updateItems ();
	if (!oldBounds.equals(getClientArea())) notifyListeners(SWT.Resize, new Event());
	redraw ();
}
/**
 * Fills the four rectangles passed in, working right to left from the close area: maximize, then
 * minimize, then the top-right control, then the chevron. Afterwards each is pushed right so none
 * overlaps the minimum width of the selected tab.
 */
private void computeButtonBounds(Rectangle maxRect, Rectangle minRect, Rectangle tripRect, Rectangle chevRect) {
	Point size = getSize();
	Rectangle closeRect = new Rectangle(0,0,0,0);
	Point closeSize = new Point(0,0);

	Skin skin = this.getSkin();
	AbstractSkinInfo info = new STabFolderSkinInfo();
	
	if(skin!=null) {

		// Compute the initial button area
		if( showClose && !showCloseOnTabs && (items.length > 0) ) {			
			// The folder close button reserves its skin inset plus its own width.
			info.part = 109;
			closeRect = skin.getRect( info );
						
			info.part = 1;
			closeSize = styledCloseButtonSkin.getSize(info);			
		}
		else if( single && showCloseOnTabs && items.length>0)
		{
			// In single mode with per-tab close buttons, the tab's close button plus a gap (3
			// pixels or the skin's spacing width) is reserved instead.
			if (styledTabItemCloseButtonSkin != null) {
				info.part = 1;
				closeSize = styledTabItemCloseButtonSkin.getSize(info);
			}
			if (closeSize == null) {
				closeSize = new Point(0, 0);
			} else {
				int gap = 3;
				Skin skins_tmp = getItemSkin();
				if (skins_tmp != null) {
					AbstractSkinInfo tmpInfo = new STabFolderSkinInfo();
					tmpInfo.part = 8;
					gap = skins_tmp.getRect(tmpInfo).width;
				}
				closeSize.x += gap;
			}						
		}
	}
	
	// Total room kept free at the right edge for whichever close button applies.
	int separation = closeRect.x + closeRect.width+closeSize.x;
	
	// calculate button positions
	Point minSize = minButton.computeSize(SWT.DEFAULT, SWT.DEFAULT);
	Point maxSize = maxButton.computeSize(SWT.DEFAULT, SWT.DEFAULT);
	
	// max button
	if(showMax) {
		// Example: width 400, right border 1, no separation and a 16-wide button give 400 - 1 - 0
		// - 16 - 3 = 380, then 381 because a border is present.
		maxRect.x = size.x-borderRight-separation-maxSize.x-CHEVRON_INNER_SPACING;
		if  (borderRight > 0)
			maxRect.x++;
		// Buttons are centred vertically in the tab strip.
		maxRect.y = borderTop + (tabHeight - maxSize.y) / 2;
		maxRect.width = maxSize.x;
		maxRect.height = maxSize.y;
	}
	
	// min button
	if(showMin) {
		// maxRect still has zero width when maximize is hidden, so minimize then sits where
		// maximize would be.
		minRect.x = size.x-borderRight-separation-maxRect.width-minSize.x-CHEVRON_INNER_SPACING;
		if  (borderRight > 0)
			minRect.x++;
		minRect.y = borderTop + (this.tabHeight - minSize.y) / 2;
		minRect.width = minSize.x;
		minRect.height = minSize.y;
	}
	
	// top right
	if(topRight!=null) {
		Point rightSize = topRight.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		tripRect.x = size.x-borderRight-separation-minRect.width-maxRect.width-rightSize.x-CHEVRON_INNER_SPACING;
		tripRect.y = borderTop + (tabHeight - rightSize.y) / 2;
		tripRect.width = rightSize.x;
		tripRect.height = rightSize.y;
		
	}

	
	// set chevron location
	if (displayedItemCount < items.length && !this.single) {
		
		AbstractSkinInfo sinfo = new STabFolderSkinInfo();
		
		if(skin!=null) {			

			sinfo.part = 117;
			Rectangle rect = skin.getRect(sinfo);
			
			sinfo.part = 512;
			Point btnsize = skin.getSize(sinfo);
			
			chevRect.width = btnsize.x;
			// The chevron fills the strip height minus the skin's top inset and height.
			chevRect.height = tabHeight - (rect.y + rect.height);
	
			chevRect.x = size.x - borderRight - minRect.width - maxRect.width - tripRect.width;
			chevRect.x = chevRect.x - (separation + rect.width + btnsize.x);					
			chevRect.y = borderTop + rect.y;			
		}
	}
	if (items.length > 0) {
		int prevRight = computeMinimumTabSize().x + 9; // tab width + margin
		if ( displayedItemCount < items.length && !single) {
			chevRect.x = Math.max (prevRight , chevRect.x);
			// prevRight starts after the minimum tab area plus a 9-pixel margin; each visible
			// element is moved right to at least that point, and the next one starts after it.
			prevRight += chevRect.width + 1;
		}
		if (topRight != null) {
			tripRect.x = Math.max (prevRight, tripRect.x);
			// The top-right control is positioned right here, as a side effect of computing
			// bounds.
			topRight.setBounds(tripRect);
			prevRight += tripRect.width;
		}
		if(showMin) {
			minRect.x = Math.max(prevRight, minRect.x);
			prevRight += minRect.width;
		}
		if(showMax) {
			maxRect.x = Math.max(prevRight, maxRect.x);
		}
	}
		
}

/**
 * Computes the location and size of the trim buttons and the chevron.
 * @return boolean true if any of the bounds changed
 */
boolean setButtonBounds() {
	// Compares fresh bounds with the stored ones and stores new rectangles, reporting whether
	// anything moved so callers know a relayout changed something.
	boolean dirty = false;
	Rectangle max = new Rectangle(0,0,0,0);
	Rectangle min = new Rectangle(0,0,0,0);
	Rectangle trip = new Rectangle(0,0,0,0);
	Rectangle chev = new Rectangle(0,0,0,0);
	computeButtonBounds(max, min, trip, chev);
		
	Rectangle rect = minButton.getBounds();
	
	if(!max.equals(maxButton.getBounds())) {
		dirty = true;
		maxButton.setBounds(max);
	}

	if(!min.equals(rect)) {
		dirty = true;
		minButton.setBounds(min);
	}

	if(!trip.equals(this.topRightRect)) {
		dirty = true;
		this.topRightRect = trip;
	}

	if(!chev.equals(this.chevronRect)) {
		dirty = true;
		this.chevronRect = chev;
	}
		
	return dirty;
}

public void setForeground (Color color) {
	// A null colour restores the system list foreground.
	if(color==null)
		
		color = getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND);
	
	super.setForeground (color);
	redraw();
}
/**
 * Set location for all items.
 * @param index int identifier for item that should stay displayed
 */
private boolean setItemLocation (int index) {
	// Places tabs left to right from the left border plus the skin spacing's x, with a gap of the
	// spacing's width between tabs. Positions come from the widths set by setItemSize, so that
	// must run first.
	if (items.length == 0) return false;
	Skin skin = getSkin();
	AbstractSkinInfo info = new STabFolderSkinInfo();
	if(skin==null) {
		return false;
	}
	
	int prevDisplayedItemCount = displayedItemCount;
	int prevLastDisplayedIndex = lastDisplayedIndex;	

	int prevRight = 0;
	Rectangle equalSpaces = null;
	Point closeSize = null;
	
	info.part = 111;		
	equalSpaces = skin.getRect(info);
	if (equalSpaces == null) {
		equalSpaces = new Rectangle(0, 0, 0, 0);
	}
	
	if(getItemSkin() != null) {
		info.part = 1;
		closeSize = styledTabItemCloseButtonSkin.getSize(info);
	}
	
	if (closeSize == null) {
		closeSize = new Point(0,0);
	}
	
	prevRight = borderLeft + equalSpaces.x;
	
	int prevLeft = borderTop;	
		
	for (int i = 0; i < items.length; i++) {

		STabItem item = items[i];
		
		item.x = prevRight;
		item.y = prevLeft;

		// We need to keep the item positioned in the same spot (taking into account 
		// the selection)
		if(i == selectedIndex) {
			// The selected tab is shifted left by the spacing's y when the spacing's height is
			// nonzero, but never past x 0.
			if(equalSpaces.height != 0) {
				item.x -= equalSpaces.y ;
				
				if(item.x<0) {
					item.x = 0;
				}
				
			}				
			// The close button sits at the tab's right edge, inside its padding, which differs for
			// the selected tab.
			item.closeRect.x = item.x + item.width - closeSize.x - item.paddingRight(true);
		}
		else {
			item.closeRect.x = item.x + item.width - closeSize.x - item.paddingRight(false);
		}
		
		prevRight += item.width + equalSpaces.width;
	}
		
	// Button bounds are refreshed and the requested index is swapped into the last visible slot.
	// Moving the swap counts as a change even if no sizes changed.
	boolean dirty = setButtonBounds();			
	updateLastDisplayedTab(index);
	
	if (prevDisplayedItemCount != displayedItemCount || prevLastDisplayedIndex != lastDisplayedIndex)
		dirty = true;
	
	return dirty;	
}

/**
 * Computes the minimum widths of all items.
 * @return x: total width, y: index of the last item that fits, width: the width up to that item
 */
private Rectangle computeMinimumWidths (GC gc, int rightItemEdge, int[] currentWidths, boolean minimumWidthWithIconOnly) {
	
	// Sums every tab's minimum width plus spacing and returns x = total, y = index of the last tab
	// that fits, width = running total at that tab. For example, an edge of 200, spacing x 2, gap
	// 1 and minimums 60, 70, 80 give totals 63, 134, 215, so (215, 1, 134).
	Rectangle equalSpaces = new Rectangle(0, 0, 0, 0);

	Skin skin = getSkin();
	Skin item_skin = getItemSkin();
	
	AbstractSkinInfo info = new STabFolderSkinInfo();
	
	info.part = 111;
	equalSpaces = skin.getRect(info);

		
	Font font = gc.getFont ();	

	int width = equalSpaces.x;
	
	int lastItemIndex = 0;
	int lastItemWidth = 0;
	int itemWidth = 0;
	
	// for each tab, make sure there is space for it
	for (int i = 0; i < items.length; i++) {
		
		// If the selected tab has a different font set it otherwise reset it to the current font
		if (getSelection() == items [i]) {
			// The selected tab is measured in the skin's font for its state, then the original
			// font is restored.
			info.part = 116;
			gc.setFont(item_skin.getFont(info));
		}			
		
		itemWidth = items [i].getMinimumWidth (gc, i == selectedIndex, minimumWidthWithIconOnly);
		currentWidths[i] = itemWidth;
	
		if (getSelection() == items [i]) {
			gc.setFont(font);
		}
			
		width += (itemWidth + equalSpaces.width);
			
		if (width <= rightItemEdge) {
			lastItemIndex = i;
			lastItemWidth = width;
		}
	}
	
	Rectangle rLightWeight = new Rectangle(0, 0, 0, 0);
	
	rLightWeight.x = width;
	rLightWeight.y = lastItemIndex;
	rLightWeight.width = lastItemWidth;
	
	return rLightWeight;
}

/**
 * Set size of this tabfolder's items.
 * @return boolean returns TRUE if size has changed.
 */
 boolean setItemSize () {
	// Always uses the horizontal layout.
	return setItemSizeHorizontally();
}

private boolean setItemSizeHorizontally() {
	
	if (isDisposed()) {
		return false;
	}
	
	Skin skin = getSkin();
	Skin item_skin = getItemSkin();
	AbstractSkinInfo info = new STabFolderSkinInfo();
	
	if(skin==null) {
		return false;
	}
	
	
	// reset the number of tabs that can be displayed in horizontal mode
	displayedItemCount = 0;
	// The client origin is set before the early return, so getClientArea stays consistent even
	// when there is nothing to size.
	xClient = borderLeft + marginWidth+highlight_margin;
	yClient = borderTop + tabHeight + marginHeight;
	
	Point size = getSize();
	if (size.x <= 0 || size.y <= 0 || items.length == 0) {
		return false;
	}
	
	boolean dirty = false;
	Rectangle equalSpaces = null;
	
	info.part = 111;
	equalSpaces = skin.getRect(info);
	
	info.part = 106;
	Rectangle r2 = skin.getRect(info);

	
	GC gc = new GC (this, getStyle());
	skin.checkGC(gc);

	
	int[] currentWidths = new int[items.length];
	int rightItemEdge = 0;
	
	try {

		Rectangle r1 = null;
		
		// Get the right hand edge of the tab folder (this is the edge that the tabs must fit into)
		info.part = 117;
		// Chevron area insets from the skin, used both to add the current chevron back and to
		// subtract it again if it is needed.
		r1 = skin.getRect( info );
		
		rightItemEdge = getRightItemEdge();
				
		if(this.chevronRect.width>0) {
			// Starts from the edge as if no chevron were shown; the chevron is subtracted again
			// below only if the tabs still overflow.
			rightItemEdge += (chevronRect.width + r1.x + r1.width);
		}
						
		int curRight = 0;

		info.part = 116;
		info.state = 0;
		Font font = item_skin.getFont(info);
		
		Point closeSize = getItemCloseSize();
		
		
		gc.setFont(font);

		curRight = equalSpaces.x;

		for (int i = 0; i < items.length; i++) {
			
			
			// If the selected tab has a different font set it otherwise reset it to the current font
			if (getSelection() == items[i]) {
				info.part = 116;
				info.state = 4;
				gc.setFont(item_skin.getFont(info));
			}			
			// Per-tab close boxes are sized before preferredWidth measures the tab. Unselected
			// tabs get none when showUnselectedClose is off.
			if( showCloseOnTabs && items[i].showClose )
			{
				if ((showUnselectedClose )|| (!showUnselectedClose && i == selectedIndex) )
				{
					items[i].closeRect.width = closeSize.x;
					items[i].closeRect.height = closeSize.y;
				}
				else if (!showUnselectedClose && i != selectedIndex) {
					items[i].closeRect.width = 0;
					items[i].closeRect.height = 0;
					
				}
			}
			currentWidths[i] = items[i].preferredWidth(gc, i == selectedIndex);
			curRight += currentWidths[i] + equalSpaces.width;
			
			if (getSelection() == items[i]) {
				gc.setFont(font);
			}
		}
		
		
		// Preferred widths overflow, so each tab is shrunk toward its minimum, with the selected
		// tab measured in its own font.
		if (curRight > rightItemEdge) {
			// the tabs do not fit... find the smallest width possible
			int [] lightWeightWidths = new int[items.length];
			gc.setFont(font);
			Rectangle rLightWeigth = computeMinimumWidths(gc, rightItemEdge, lightWeightWidths, false);
				
			int minWidth = rLightWeigth.x;
			int maxIndex = rLightWeigth.y;
			int fitted   = rLightWeigth.width;
			boolean allFit = false;
			
			if (minWidth <= rightItemEdge) {
				allFit = true;
			} else {
				// If minimums still overflow and minTabSize is (0, 0), icon-only minimums are
				// tried.
				if (enableMinimumWidthWithIconOnly()) {
					lightWeightWidths = new int[items.length];
					gc.setFont(font);
					rLightWeigth = computeMinimumWidths(gc, rightItemEdge, lightWeightWidths, true);
					
					minWidth = rLightWeigth.x;
					maxIndex = rLightWeigth.y;
					fitted   = rLightWeigth.width;					
				}
				
				// Still too wide: the chevron's width and area are taken from the edge and the
				// fitting count is redone with a strict comparison.
				if (minWidth > rightItemEdge) {
					// still too big.  Must show chevron, which also means we have to 
					// know the width of the chevron
					int lastIndex = maxIndex;
					int width = equalSpaces.x;
					
					info.part = 512;
					rightItemEdge -= skin.getSize(info).x + (r1.x + r1.width);

					for (int i = 0;  i <= lastIndex; i++) {
						width += lightWeightWidths[i] + equalSpaces.width;
						if (width < rightItemEdge) {
							maxIndex = i;
							fitted = width;
						}
					}
				}
			}
			
			// Only stretch out the tabs if there is space to fill			
			if ((allFit || !enableMinimumWidthWithIconOnly()) && fitted > 0 && fitted < rightItemEdge)  {
				// Leftover space is handed out in rounds of remaining / items.length per tab, up
				// to each tab's preferred width, until a round gives nothing. For example, 30
				// spare over 3 tabs needing 4, 20 and 0 gives +4 and +10, then +5, then +3, and so
				// on.
				int remaining = rightItemEdge - fitted;
				int previous;
				do {
					if (remaining <= 0) {
						break;
					}
					previous = remaining;
					int hint = remaining / items.length;
					for (int i = 0; i <= maxIndex && remaining > 0; i++) {
						if (lightWeightWidths[i] < currentWidths[i]) {
							int inc = Math.min (hint, currentWidths[i] - lightWeightWidths[i]);
							lightWeightWidths[i] += inc;
							remaining -= inc;
						}
					}
				} while (previous != remaining);
			}
			// The shrunk, possibly stretched widths replace the preferred widths for the final
			// pass.
			currentWidths = lightWeightWidths;
		}
		
		curRight = equalSpaces.x;
		
		for (int i = 0; i < items.length; i++) {
			
			STabItem item = items[i];
		
			// A change in any tab's size marks the layout dirty.
			if (item.height != tabHeight || item.width != currentWidths[i]) {
				dirty = true;
			}			
			item.height = tabHeight;
			item.width = currentWidths[i];
			item.closeRect.width = 0;
			item.closeRect.height = 0;
			if( showCloseOnTabs && item.showClose ) {
				if ( (i == selectedIndex) || showUnselectedClose) {
					
					Rectangle bounds = item.getBounds();
					bounds = item.computePaintBounds(bounds, i == selectedIndex);
					
					// The tabs have a fixed height so we can center the close box
					int diffY = bounds.height - (r2.width + r2.height);
					item.closeRect.y = bounds.y + r2.width + ((diffY / 2) - (closeSize.y / 2) );					
					item.closeRect.width = closeSize.x;
					item.closeRect.height = closeSize.y;				
				}
			}			
			
			// check if this tab will fit
			curRight += item.width  + equalSpaces.width;
			
			// Counts tabs whose right edge stays within the edge; this count drives the chevron
			// and the list.
			if((curRight <= rightItemEdge)) {				
				displayedItemCount++;				
			}
		}
		
		} finally {
			if(gc != null) {
				gc.dispose();
				gc = null;
			}
		}
	
	// At least one tab is always counted as displayed, even when none fits.
	if (displayedItemCount <= 0 && items.length > 0){
		displayedItemCount++;
	}
	return dirty;
}

/**
 * In single mode only the selected tab gets a size: the full width and the tab height plus the top
 * border. All others get zero size, and every tab is counted as displayed, so the chevron is never
 * shown.
 */
private boolean updateSingleItemBounds() {

	Point size = getSize();
	if (size.x <= 0 || size.y <= 0 || items.length == 0) {
		return false;
	}

	boolean dirty = false;
	
	Skin skin = getSkin();
	Skin item_skin = getItemSkin();
	AbstractSkinInfo info = new STabFolderSkinInfo();
	
	if(skin==null) {
		return false;
	}
	
	info.part = 106;
	Rectangle rBorder = skin.getRect( info );
	
	// Sets the same client origin as the horizontal layout.
	xClient = borderLeft + marginWidth+highlight_margin;
	yClient = borderTop + tabHeight + marginHeight;

	Point closeSize = null; 
	
	if(item_skin != null) {
		info.part = 1; 	
		closeSize = styledTabItemCloseButtonSkin.getSize(info);
	}
	
	if (closeSize == null) {
		closeSize = new Point(0,0);
	}
	
	int viewWidth = size.x;
	
	// only ever deal with the select item
	for (int i = 0; i < items.length; i++) {
		
		STabItem item = items[i];
		boolean selected = i == selectedIndex;
		
		if(selected) {
		
			if (item.height != tabHeight || item.width != viewWidth) {
				dirty = true;
			}		
			
			item.x = 0;
			item.y = 0;
			item.height = tabHeight + borderTop;
			item.width = viewWidth;
			
			Rectangle bounds = item.getBounds();
			bounds = item.computePaintBounds(bounds, selected);
			
			
			int diffY = bounds.height - (rBorder.width  + rBorder.height );
			if(showCloseOnTabs && item.showClose) {
				if(showUnselectedClose) {
					// The close box is right-aligned and vertically centred using the border
					// rectangle's insets.
					item.closeRect.x = item.width - (item.x + closeSize.x + item.paddingRight(false));
					item.closeRect.y = bounds.y + rBorder.width + (diffY / 2) - (closeSize.y / 2);
					item.closeRect.width = closeSize.x;
					item.closeRect.height = closeSize.y;
					
					if(item.closeRect.width>0) {						
						// There is a close button
						if(chevronRect.width > 0) {
							// The close box is pushed right past the chevron, the top-right
							// control and the trim buttons so it never overlaps them.
							item.closeRect.x = Math.max(item.closeRect.x, chevronRect.x + chevronRect.width + CHEVRON_INNER_SPACING);
						}
								
						if(this.topRight!=null) {
							item.closeRect.x = Math.max( item.closeRect.x, topRight.getBounds().x + topRight.getBounds().width + CHEVRON_INNER_SPACING);
						}
								
						if(this.showMin) {
							item.closeRect.x = Math.max( item.closeRect.x, this.minButton.getBounds().x + this.minButton.getBounds().width+ CHEVRON_INNER_SPACING);
						}
								
						if(this.showMax) {
							item.closeRect.x = Math.max( item.closeRect.x, this.maxButton.getBounds().x + maxButton.getBounds().width+ CHEVRON_INNER_SPACING);
						}					
					}							
				}				
			}
		} else {
			item.height = 0;
			item.width = 0;
			// Hidden tabs get a fresh empty close rectangle so no stale hit area remains.
			item.closeRect = new Rectangle(0,0,0,0);
		}
		displayedItemCount++;
	}
	return dirty;
}


/**
 * Vertical counterpart of the horizontal sizing, with tabs of a fixed tabWidth stacked downward
 * and heights shrunk toward their minimums when they overflow the bottom edge. The client area
 * starts to the right of the tabs.
 */
private boolean setItemSizeVertically() {
	
	if (isDisposed()) {
		return false;
	}
	
	Skin skin = getSkin();
	Skin item_skin = getItemSkin();
	AbstractSkinInfo info = new STabFolderSkinInfo();
	
	if(skin==null) {
		return false;
	}
	
	
	// reset the number of tabs that can be displayed in vertical mode
	displayedItemCount = 0;
	yClient = borderTop + marginHeight + highlight_margin;
	xClient = borderLeft + tabWidth + marginWidth;	
	Point size = getSize();
	if (size.x <= 0 || size.y <= 0 || items.length == 0) {
		return false;
	}
	
	boolean dirty = false;
	int index = 0;
	int fitted = 0;
	Rectangle equalSpaces = null;
	
	info.part = 111;
	equalSpaces = skin.getRect(info);
	
	info.part = 106;
	Rectangle r2 = skin.getRect(info);
	
	int[] currentHeights = new int[items.length];
	int bottomItemEdge = 0;
	GC gc = new GC (this, getStyle());	
	try {

		Rectangle cc_1 = null;
		
		info.part = 117;
		cc_1 = skin.getRect( info );
		
		bottomItemEdge = getBottomItemEdge();
		
		// Reserve room for the chevron plus padding
		if(chevronRect.width>0) {
			// Adds the current chevron space back before measuring, as the horizontal version does
			// with widths.
			bottomItemEdge += (chevronRect.height + cc_1.y + cc_1.height);
		}
		
		info.part = 116;
		info.state = 0;
		Font font = item_skin.getFont(info);

		gc.setFont(font);

		int curBottom = equalSpaces.y;

		for (int i = 0; i < items.length; i++) {
			
			// If the selected tab has a different font set it otherwise reset it to the current font
			if (getSelection() == items[i]) {
				info.part = 116; 
				info.state = 4;
				gc.setFont(item_skin.getFont(info));
			}	
			
			currentHeights[i] = items[i].preferredHeight(gc, i == selectedIndex);
			
			curBottom += currentHeights[i] + equalSpaces.height;
			
			if (getSelection() == items[i]) {
				gc.setFont(font);
			}
		}
		
		
		if (curBottom > bottomItemEdge) {
			// the tabs do not fit... find the smallest height possible
			int[] prevMinHeight = new int[items.length];
			gc.setFont(font);
			curBottom = equalSpaces.y;
			for (int i = 0; i < items.length; i++) {
				// If the selected tab has a different font set it otherwise reset it to the current font
				if (getSelection() == items [i]) {
					info.part = 116;
					gc.setFont(item_skin.getFont(info));
				}
				prevMinHeight[i] = items[i].getMinimumHeight (gc, i == selectedIndex);
				
				if (getSelection() == items[i]) {
					gc.setFont(font);
				}
				
				curBottom += prevMinHeight[i] + equalSpaces.height;
				if (curBottom < bottomItemEdge) {
					index = i;
					fitted = curBottom;
				}
			}
			
			if (curBottom > bottomItemEdge) {
				// still too big.  Must show chevron, which also means we have to 
				// know the size of the chevron
				int lastIndex = index;
				int height = equalSpaces.y;
				
				info.part = 512;
				// The chevron's height and area are subtracted when the minimum heights still
				// overflow.
				bottomItemEdge -= skin.getSize(info).y + (cc_1.y + cc_1.height);

				for (int i = 0; i <= lastIndex; i++) {
					height += prevMinHeight[i] + equalSpaces.height;
					if (height < bottomItemEdge) {
						index = i;
						fitted = height;
					}
				}
			}								
			
			if (fitted < bottomItemEdge) {
				int remaining = bottomItemEdge - fitted;
				int previous;
				do {
					if (remaining <= 0) {
						break;
					}
					previous = remaining;
					int hint = remaining / items.length;
					for (int i = 0; i <= index && remaining > 0; i++) {
						if (prevMinHeight[i] < currentHeights[i]) {
							int inc = Math.min (hint, currentHeights[i] - currentHeights[i]);
							currentHeights[i] += inc;
							remaining -= inc;
						}
					}
				} while (previous != remaining);
			}
			// The minimum heights become the final heights.
			currentHeights = prevMinHeight;
		}
		
		Point closeSize = null;
		if(item_skin != null) {
			info.part = 1;
			closeSize = styledTabItemCloseButtonSkin.getSize(info);
		}
		if (closeSize == null) {
			closeSize = new Point(0, 0);
		}
		
		curBottom = equalSpaces.y;
		
		for (int i = 0; i < items.length; i++) {
			
			STabItem item = items[i];
			if (item.width != tabWidth || item.height != currentHeights[i]) dirty = true;
			
			item.width = tabWidth;
			item.height = currentHeights[i];
			
			item.closeRect.width = 0;
			item.closeRect.height = 0;
			
			if(showCloseOnTabs && item.showClose) {
				if ((i == selectedIndex) || showUnselectedClose) {
					
					Rectangle bounds = item.getBounds();
					bounds = item.computePaintBounds(bounds, i == selectedIndex);
					
					// The tabs have a fixed width so we can center the close box
					int diffX = bounds.width - (r2.height + r2.width);
					// The close box is centred horizontally inside the paint bounds using the r2
					// insets.
					item.closeRect.x = bounds.x + r2.height + ((diffX / 2) - (closeSize.x / 2));					
					item.closeRect.width = closeSize.x;
					item.closeRect.height = closeSize.y;				
				}
			}
			curBottom += item.height  + equalSpaces.height;
			if (curBottom <= bottomItemEdge) {
				displayedItemCount++;
			}
		}
		return dirty;
	} finally {
		if(gc != null) {
			gc.dispose();
			gc = null;
		}
	}
}

/**
 * Indicate that only one item is shown
 * @param single boolean
 */
public void setSingle(boolean single) {
	// Switching modes changes which layout runs and how the background is drawn, so both are
	// rebuilt.
	this.single = single;
	updateItems();
	updateBackground();
	redraw();
}

/**
 * Sets whether the maximize button is visible.
 *
 * @param maximizeVisible whether or not to show the maximize button
 */
public void setMaximizeVisible(boolean maximizeVisible) {
	
	checkWidget ();
	// Showing or hiding the button changes the space left for tabs, hence the relayout.
	if( this.showMax == maximizeVisible)
		return;

	this.showMax = maximizeVisible;

	updateItems();
	redraw();			
}

public boolean getMaximizeVisible() {
		return this.showMax;
}

/**
 * Sets the control shown at the top right of the tab area.
 * 
 * @param topRight
 */
public void setTopRight(Control topRight) {
	
	checkWidget ();
	// The top-right control is positioned by computeButtonBounds during updateItems.
	this.topRight = topRight;
	
	// get the new layouts
	updateItems();
	redraw();			
}
/*
 * Returns the control shown at the top right of the tab area, or null.
 */
public Control getTopRight() {
	return topRight;
}	

/**
 * Sets the maximized state.
 * 
 * @param maximized
 */
public void setMaximized(boolean maximized) {
	checkWidget ();
	// Maximized and minimized are exclusive: maximizing first clears minimized. Only a repaint
	// follows; no layout runs and no listener is notified.
	if( this.maximized == maximized)
		return;
	if( maximized && minimized)
		setMinimized(false);
 
	this.maximized = maximized;

	Rectangle bounds = maxButton.getBounds();
	redraw(bounds.x, bounds.y, bounds.width, bounds.height, false);
}
	
public void setMinimizeVisible(boolean minimizeVisible) {

	checkWidget ();
	if( this.showMin == minimizeVisible)
		return;

	this.showMin = minimizeVisible;

	// get the new layouts
	updateItems();
	redraw();			
}
	
public boolean getMinimizeVisible() {
		return this.showMin;
}

/**
 * Sets the minimized state.
 */
public void setMinimized(boolean minimize) {	
	checkWidget ();
	// Minimizing first clears maximized. getClientArea and computeTrim read this flag, but only a
	// repaint is requested here.
	if( minimized == minimize)
		return;

	if( minimize && maximized)
		setMaximized(false);
		
	minimized = minimize;
	Rectangle bounds  = minButton.getBounds();
	redraw(bounds.x, bounds.y, bounds.width, bounds.height, false);
}

/**
 * Sets the selection to the given item.
 *
 * @param item the item to be selected
 *
 * @exception IllegalArgumentException <ul>
 *    <li>ERROR_NULL_ARGUMENT - if the item is null</li>
 * </ul>
 * @exception SWTException <ul>
 *    <li>ERROR_WIDGET_DISPOSED - if the control has been disposed</li>
 *    <li>ERROR_DEVICE_DISPOSED - if the device associated with the receiver has been disposed</li>
 *    <li>ERROR_THREAD_INVALID_ACCESS - if not called from the thread that created the receiver</li>
 * </ul>
 */
public void setSelection (STabItem item) {
	checkWidget ();
	if (item == null) SWT.error (SWT.ERROR_NULL_ARGUMENT);
	// An item that is not in this folder gives -1 from indexOf and is silently ignored.
	setSelection(indexOf(item));
}
/**
 * Sets the selection to the item in the receiver's list at the given
 * zero-relative index. Indexes out of range are ignored.
 *
 * @param index
 *            the index of the item to select
 *
 * @exception SWTException
 *                <ul>
 *                <li>ERROR_WIDGET_DISPOSED - if the control has been disposed</li>
 *                <li>ERROR_DEVICE_DISPOSED - if the device associated with the
 *                receiver has been disposed</li>
 *                <li>ERROR_THREAD_INVALID_ACCESS - if not called from the thread
 *                that created the receiver</li>
 *                </ul>
 */

public void setSelection(int index) {
	checkWidget();
	if (!(0 <= index && index < items.length))
		return;
	// Reselecting the current tab only makes sure it is in the visible range.
	if (selectedIndex == index) {
		showItem(items[index]);
		return;
	}
	int oldIndex = selectedIndex;
	selectedIndex = index;
	if (oldIndex != -1) {
		// The close box is shown in NORMAL on the selected tab and hidden (NONE) on the previous
		// one.
		items[oldIndex].closeImageState = NONE;
	}
	items[selectedIndex].closeImageState = NORMAL;
	Control control = items[index].control;
	if (control != null && !control.isDisposed()) {
		// The new control is sized to the client area and shown before the old one is hidden.
		control.setBounds(getClientArea());
		control.setVisible(true);

	}

	if (oldIndex != -1) {
		control = items[oldIndex].control;
		if (control != null && !control.isDisposed()) {
			control.setVisible(false);
		}
	}

	// Layout runs again because the selected tab may use a different font and width.
	updateItems();
	updateBackground();
	redraw();
}			
void setSelection (int index, boolean notify) {
	setSelection(index);
	// Selection listeners are notified only when asked and a tab is selected; the highlight is
	// cleared in every case.
	if (notify && selectedIndex != -1) {
		STabItem selection = getItem(selectedIndex);
		Event event = new Event ();
		event.item = selection;
		notifyListeners (SWT.Selection, event);
	}
 
 	focusItem = null;

}
void notifyItemSelection (int index) {
	// Sends Selection to the item's own listeners, separately from the folder's Selection event.
	if(index < 0 || getItemCount() <= index ) {
		return;
	}
	STabItem selection = getItem(index);
	if (selection != null) {
		Event event = new Event ();
		event.widget = selection;
		selection.notifyListeners (SWT.Selection, event);
	}
}
/**
 * Sets whether close buttons are shown on unselected tabs.
 *
 * @param show boolean
 *
 */ 
public void setUnselectedCloseVisible( boolean show ) {
	
	checkWidget ();
	// Changes which tabs reserve close-box space, so the layout is redone.
	if( showUnselectedClose == show )
		return;
			
	showUnselectedClose = show;
			
	// get the new layouts
	updateItems();
	redraw();			
}

/**
 * Sets the show image for unselected flag.
 *
 * @param show boolean
 *
 */ 
public void setUnselectedImageVisible(boolean show) {
	checkWidget ();
	// The image changes tab widths, so the layout is redone.
	if( showUnselectedImage == show )
		return;

	showUnselectedImage = show;

	// update the layout's tab sizes
	updateItems();
	redraw();
	
}

/*
 * Sets whether close buttons are shown on the tabs.
 */
public void setShowCloseOnTabsVisible(boolean showCloseOnTabs) {
	checkWidget();
	
	// Moves close buttons between the tabs and the folder corner, which changes both button bounds
	// and tab widths.
	if (this.showCloseOnTabs == showCloseOnTabs)
		return;
	
	this.showCloseOnTabs = showCloseOnTabs;
	
	updateItems();
	redraw();
}

/**
* Shows the item.  If the item is not showing, the tabs are laid out
* again so that it is displayed.
*
* @exception IllegalArgumentException <ul>
*    <li>ERROR_NULL_ARGUMENT - if the item is null</li>
*    <li>ERROR_INVALID_ARGUMENT - if the item has been disposed</li>
* </ul>
* @exception SWTException <ul>
*    <li>ERROR_WIDGET_DISPOSED - if the control has been disposed</li>
*    <li>ERROR_DEVICE_DISPOSED - if the device associated with the receiver has been disposed</li>
*    <li>ERROR_THREAD_INVALID_ACCESS - if not called from the thread that created the receiver</li>
* </ul>
*/
public void showItem(STabItem item) {
	checkWidget ();
	if (item == null) SWT.error (SWT.ERROR_NULL_ARGUMENT);
	if (item.isDisposed()) SWT.error(SWT.ERROR_INVALID_ARGUMENT);
	
	// A showing tab needs nothing. Otherwise the tab positions are rebuilt with this index swapped
	// into the last visible slot.
	if (item.isShowing ()) return;
	setItemLocation(indexOf(item));
	setButtonBounds();
	redraw();
}
/**
 * Example: 6 tabs with 4 fitting and a request for index 5 set lastDisplayedIndex to 5, and tabs 3
 * and 5 swap positions, sizes and close boxes, so tab 3 is hidden. Other requests leave the
 * previous value, whose swap is reapplied on the freshly computed positions.
 */
private void updateLastDisplayedTab(int index) {
	
	if (displayedItemCount >= items.length || (displayedItemCount == index+1)) {
		lastDisplayedIndex = -1;
	}
	
	if (displayedItemCount > 0 && displayedItemCount < items.length && index+1 > displayedItemCount) {
		lastDisplayedIndex = index;
	}
	
	if (lastDisplayedIndex != -1 && displayedItemCount > 0) {
		// swap the requested item into the last displayed slot
		STabItem lastDisplayedItem = items[displayedItemCount-1];
		STabItem theItem = items[lastDisplayedIndex];

		int tmp = theItem.x;
		int tmp2 = theItem.y;
		theItem.x = lastDisplayedItem.x;
		theItem.y = lastDisplayedItem.y;
		lastDisplayedItem.x = tmp;
		lastDisplayedItem.y = tmp2;
		
		tmp = theItem.width;
		tmp2 = theItem.height;
		theItem.width = lastDisplayedItem.width;
		theItem.height = lastDisplayedItem.height;
		lastDisplayedItem.width = tmp;
		lastDisplayedItem.height = tmp2;

		int closeX = theItem.closeRect.x;
		int closeY = theItem.closeRect.y;
		theItem.closeRect.x = lastDisplayedItem.closeRect.x;
		theItem.closeRect.y = lastDisplayedItem.closeRect.y;
		lastDisplayedItem.closeRect.x = closeX;
		lastDisplayedItem.closeRect.y = closeY;

		tmp = theItem.closeRect.width;
		tmp2 = theItem.closeRect.height;
		theItem.closeRect.width = lastDisplayedItem.closeRect.width;
		theItem.closeRect.height = lastDisplayedItem.closeRect.height;
		lastDisplayedItem.closeRect.width = tmp;
		lastDisplayedItem.closeRect.height = tmp2;
	}
	
}
void showList (Rectangle parentBounds, int keyboard) {
	// The list holds hidden tabs plus the tab displaced by a swap, and is not built when every tab
	// fits.
	if (items.length == 0) return;
	if (displayedItemCount >= items.length) return;
	Menu menu = new Menu (this);
	for (int i = 0; i < items.length; i++) {
			STabItem item = items [i];
		
			if (!item.isShowing() || 
                ( (lastDisplayedIndex != -1) && (displayedItemCount - 1) == i) ) {
				MenuItem menuItem = new MenuItem (menu, SWT.NONE);
				String name = item.getText ();
				// A tab without text is listed under its tooltip; with neither, the menu item has
				// no text.
				if(name == null || name.length()==0) {
					name = item.getToolTipText();					
				}
				if (name != null) menuItem.setText (name);					
				menuItem.setImage (item.getImage());
				// The menu item stores the tab itself rather than an index, so the handler finds
				// the tab's current index when it is chosen.
				menuItem.setData("LotusTabFolder_showList_Index", item);
				menuItem.addSelectionListener (new SelectionAdapter () {
					public void widgetSelected (SelectionEvent event) {
						MenuItem menuItem = (MenuItem) event.widget;
						int index = indexOf ((STabItem) menuItem.getData("LotusTabFolder_showList_Index"));
						setSelection (index, true);
						notifyItemSelection (index);
					}
				});
					
			}												
			
	}
	
	int x = parentBounds.x;
	int y = parentBounds.y + parentBounds.height;
	// The menu opens just below the given bounds, mapped to display coordinates.
	Point location = getDisplay().map(this, null, x, y);
	menu.setLocation (location.x, location.y);
	menu.setVisible (true);
	// keep dispatching events until the menu is closed
	Display display = getDisplay();
	// Runs a nested event loop until the menu closes, so this call returns only after the user
	// picks a tab or dismisses the menu.
	while (!menu.isDisposed () && menu.isVisible ()) {
		if (!display.readAndDispatch ()) display.sleep ();
	}
	menu.dispose ();
}
/**
 * Shows the selection.  If a selected STabItem is partially
 * visible, scrolls the selected STabItem until it is totally visible.
 *
 * @exception SWTException <ul>
 *    <li>ERROR_WIDGET_DISPOSED - if the control has been disposed</li>
 *    <li>ERROR_DEVICE_DISPOSED - if the device associated with the receiver has been disposed</li>
 *    <li>ERROR_THREAD_INVALID_ACCESS - if not called from the thread that created the receiver</li>
 * </ul>
 */
public void showSelection () {
	checkWidget ();
	if (selectedIndex != -1) 
		showItem(getSelection ());
}
void showToolTip (final int x, final int y) {
	// The tooltip is an on-top shell holding a centred text control in the system info colours.
	final Shell tip = new Shell (getShell (), SWT.ON_TOP);
	final Text textControl = new Text (tip, SWT.CENTER);
	Display display = tip.getDisplay();  
	textControl.setForeground (display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
	textControl.setBackground (display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
	
	// When there is no tooltip text for the point, the shell is disposed right away.
	if (!updateToolTip(x, y, textControl)) {
		tip.dispose();
		return;
	}
	
	final int[] events = new int[] {SWT.MouseExit, SWT.MouseHover, SWT.MouseMove, SWT.MouseDown, SWT.DragDetect, SWT.Dispose};
	// The listener is kept in a one-element array so the anonymous class can remove itself.
	final Listener[] listener = new Listener[1];
	listener[0] = new Listener() {
		public void handleEvent(Event event) {
			switch (event.type) {
				case SWT.MouseMove:
				case SWT.MouseHover:
					// A move or hover that still has text updates the tooltip; anything else
					// removes the listener from every event type and closes the tooltip.
					if (updateToolTip(event.x, event.y, textControl)) {
						break;
					}
					// fall through
				case SWT.MouseDown:
				case SWT.MouseExit:
				case SWT.Dispose:
				case SWT.DragDetect:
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
public void setBounds (int x, int y, int width, int height) {
	// Pending styling is applied once the folder gets a real size, before the superclass fires
	// Resize and the layout measures with the skins.
	if (width > 0 && height > 0) {
		updateStyle();
	}
	super.setBounds (x, y, width, height);
}
/**
 * setSize method
 */
public void setSize(int width, int height) {
	if (width > 0 && height > 0) {
		updateStyle();
	}
	super.setSize(width, height);
}

public void layout ()
{	
	// Relays out the tabs and buttons instead of laying out children; the selected control is
	// resized by onResize.
	updateItems();
	redraw();		
}
boolean updateItems () {
	// nothing to lay out while there are no items and no size
	if (getItemCount() == 0) {
		// An empty folder with no size has nothing to lay out.
		Rectangle bounds = getBounds();
		if (bounds.width == 0 || bounds.height == 0) return false;
	}
	boolean changed = false;
	if (single) {
		// Both modes place buttons first, because the tab sizing reads the chevron and button
		// bounds.
		if (setButtonBounds()) changed = true;
		if (updateSingleItemBounds ()) changed = true;
	} else {
		if (setButtonBounds()) changed = true;
		if (setItemSize()) changed = true;
		if (setItemLocation(selectedIndex)) changed = true;
		// Makes sure the selected tab is in the visible range, swapping it into the last slot if
		// needed.
		if (selectedIndex != -1) showItem (items [selectedIndex]);
	}
	return changed;
}
/**
 * Example: preferred heights (20, 22) and (18, 24) give 24, then minTabSize.y and maxTabSize.y
 * clamp it. A change, or none being true, fires Resize so onResize lays the folder out again.
 */
boolean updateTabHeight (int oldTabHeight, boolean none) {
	int height = 0;
	GC gc = new GC (this);
	for (int i = 0; i < items.length; i++) {
		int defaultHeight = items [i].preferredHeight(gc, false);
		int selectedHeight = items [i].preferredHeight(gc, true);
		height = Math.max (Math.max (height, defaultHeight), selectedHeight);
	}
	gc.dispose ();
	if (minTabSize.y != -1) height = Math.max (height, minTabSize.y);
	if (maxTabSize.y != -1) height = Math.min (height, maxTabSize.y);
	tabHeight = height;
	
	if(none==true || tabHeight != oldTabHeight) {
		notifyListeners(SWT.Resize, new Event());
		return true;
	}
	return false;	
}

boolean updateTabWidth(int oldTabWidth, boolean none) {
	int width = 0;
	
	GC gc = new GC(this);
	// Measures with the skin's GC setup, as computeSize does; min and max bounds of -1 are
	// ignored.
	getSkin().checkGC(gc);
	
	for(int i=0; i<items.length; ++i ) {
		int defaultWidth = items [i].preferredWidth(gc, false);
		int selectedWidth = items [i].preferredWidth(gc, true);
		width = Math.max (Math.max (width, defaultWidth), selectedWidth);
	}
	
	gc.dispose();
	if( minTabSize != null ) {
		if(minTabSize.x != -1) 
			width = Math.max(width, minTabSize.x);
	}
	
	if( maxTabSize != null ) {
		if (maxTabSize.x != -1) 			
			width = Math.min(width, maxTabSize.x);
	}
	
	this.tabWidth = width;

	if(none==true || tabWidth != oldTabWidth) {
		notifyListeners(SWT.Resize, new Event());
		return true;
	}
	
	return false;
}

boolean updateToolTip(int x, int y, Text textControl) {
	String toolTip = null;
	// Without a visible tooltip, the last-tooltip memory is reset so the first text is always
	// applied.
	if (!tipShowing) lastToolTipItem = null;
	// Lookup order: chevron, maximize, minimize, then the tab under the pointer (its close box or
	// its tooltip), then the folder close button.
	if (chevronRect.contains(x, y)) {
		lastToolTipItem = null;
		if (chevronToolTip == null) {
			chevronToolTipShowing = false;
			return false;
		}
		toolTip = chevronToolTip;
		// If the same text is already showing, the shell is left where it is so it does not jump
		// while the mouse moves.
		if (chevronToolTipShowing) {
			if (toolTip.equals(textControl.getText())) return true;
		} else {
			chevronToolTipShowing = true;
		}
	} else {
		// determine which tab the mouse was over		
		Point loc = new Point(x, y);	
		STabItem tab = getItem(loc);
		
		// determine which button the mouse was over, if any
		Rectangle minRect = minButton.getBounds();
		Rectangle maxRect = maxButton.getBounds();
		
		if (maxRect.contains (loc)) {
			if (!maximized) {
				// Maximize and minimize show Restore while the folder is already in that state.
				toolTip = SWT.getMessage("SWT_Maximize");
			} else {
				toolTip = SWT.getMessage("SWT_Restore");
			}								
		}
		else
		if (minRect.contains (loc)) {
			if (!minimized) {
				toolTip = SWT.getMessage("SWT_Minimize");
			} else {
				toolTip = SWT.getMessage("SWT_Restore");
			}							
		} else		
		if (tab != null && tab.isShowing()) {
			if (tab.closeRect.contains(loc)) {
				toolTip = SWT.getMessage("SWT_Close");
			} else {
				toolTip = tab.getToolTipText(); 	
			}						
		} else {
			lastToolTipItem = null;
			Rectangle closeRect = getCloseRect();
			if( closeRect == null || (!closeRect.contains(loc)) ) {
				return false;
			}
			
			String wintitle = null;
			STabItem sti = getSelection();
			Shell sh = null;
			if (sti != null && getShell() != null) {
				sh = getShell();
				wintitle = sh.getText();
				// The tooltip names the shell's title, falling back to the selected tab's text
				// only when the title is null.
				if( wintitle == null ) wintitle = sti.getText();
			}
			
			ResourceBundle messages = ResourceBundle.getBundle(SWTEX_RESOURCE_BUNDLE);
	
			if( wintitle != null )
				toolTip = MessageFormat.format(messages.getString("str.rcp.swtex.stabfolder.close.wintitle.tooltip"), new String[] {wintitle}).trim();				
			else 
				toolTip = messages.getString("str.rcp.swtex.stabfolder.close.tooltip");
		}
		
		// A tab with no tooltip still shows its full text when its title is truncated.
		if (toolTip == null && (tab != null && tab.isTitleTruncated())) {
			toolTip = tab.getText();
		}
		if (toolTip == null) {
			lastToolTipItem = null;
			return false;
		}
		if (lastToolTipItem == tab) {
			if (toolTip.equals(textControl.getText())) return true;
		} else {
			lastToolTipItem = tab;
		}
	}

	Shell tip = textControl.getShell ();
	textControl.setText(toolTip);
	Point pt = textControl.computeSize(SWT.DEFAULT, SWT.DEFAULT);
	// The text is padded by 2 pixels, the shell is packed, and the text is stretched to fill the
	// shell's client area.
	pt.x += 2;
	pt.y += 2;
	textControl.setSize(pt);

	tip.pack();
	Rectangle clArea = tip.getClientArea();
	textControl.setSize(clArea.width, clArea.height);
	
	Point loc = getDisplay().getCursorLocation();
	int xCursor = loc.x;
	int yCursor = loc.y;
	// Placed 23 pixels below the cursor, kept inside the monitor horizontally, and flipped above
	// the cursor if it would run off the bottom. For example, cursor y 1000, monitor height 1024
	// and tip height 20 give y 978.
	int yOffset = 21;
	Point sz = tip.getSize();
	Rectangle monitorBounds = getMonitor().getBounds();

	loc = new Point(xCursor, yCursor + yOffset + 2);
	loc.x = Math.max(loc.x, monitorBounds.x);
	
	if (loc.x + sz.x > monitorBounds.x + monitorBounds.width) {
		loc.x = monitorBounds.x + monitorBounds.width - sz.x;
	} 
	
	if (loc.y + sz.y > monitorBounds.y + monitorBounds.height) {
		loc.y = yCursor - 2 - sz.y;
	}
	
	tip.setLocation(loc);
	return true;
}
/**
 * Chevron tool tip
 * @param chevToolTip String
 */
public void setChevronToolTip(String chevToolTip) {
	// A null tooltip makes updateToolTip return false over the chevron, so no tooltip is shown
	// there.
	this.chevronToolTip = chevToolTip;
	return;
}

private void updateRects() {
	Skin skin = this.getSkin();
	Rectangle tempRect;
	if(skin!=null) {					
		AbstractSkinInfo info = new STabFolderSkinInfo();
		info.part = 32;
   
		// The skin's border rectangle supplies the four borders: x left, y top, width right,
		// height bottom. This replaces the 0 or 1 set from SWT.BORDER.
		tempRect = skin.getRect(info);
		borderLeft = tempRect.x;
		borderTop = tempRect.y;
		borderRight = tempRect.width;
		borderBottom = tempRect.height;
		
		// Borders and tab height feed the layout, so both are refreshed before items are laid out
		// again.
		updateTabHeight(tabHeight, false);
		updateItems();
		redraw();	
	}	
}
/**
 * Returns one folder element plus child elements for each skin in each state (normal, hover,
 * pressed, selected, disabled, and hover:selected for menus). This lets the style service style
 * each skin state separately.
 */
public StyledElement[] getStyledElements() {
	
	String wclass = DefaultStyledElement.getElementClassFromWidget(this);
	String wid = DefaultStyledElement.getElementIdFromWidget(this);
	DefaultStyledElement tabFolderElement = new DefaultStyledElement("tabfolder", null, wclass, null, wid, styledSkin, this) {
		public void setStyles( Map styles ) {
			super.setStyles(styles);
		}
	};

	StyledElement tabItemElementNormal = new DefaultStyledElement(tabFolderElement, "tabitem", null, null, "normal", wid, styledTabItemSkin, this);
	StyledElement tabItemElementHover = new DefaultStyledElement(tabFolderElement, "tabitem", null, null, "hover", wid, styledTabItemSkin, this);
	StyledElement tabItemElementPressed = new DefaultStyledElement(tabFolderElement, "tabitem", null, null, "pressed", wid, styledTabItemSkin, this);
	StyledElement tabItemElementSelected = new DefaultStyledElement(tabFolderElement, "tabitem", null, null, "selected", wid, styledTabItemSkin, this);
	
	StyledElement tabItemMenuElementNormal = new DefaultStyledElement(tabFolderElement, "tabitemMenu", null, null, "normal", wid, styledTabItemMenuSkin, this);
	StyledElement tabItemMenuElementHover = new DefaultStyledElement(tabFolderElement, "tabitemMenu", null, null, "hover", wid, styledTabItemMenuSkin, this);
	StyledElement tabItemMenuElementPressed = new DefaultStyledElement(tabFolderElement, "tabitemMenu", null, null, "pressed", wid, styledTabItemMenuSkin, this);
	StyledElement tabItemMenuElementSelected = new DefaultStyledElement(tabFolderElement, "tabitemMenu", null, null, "selected", wid, styledTabItemMenuSkin, this);
	StyledElement tabItemMenuElementHoverSelected = new DefaultStyledElement(tabFolderElement, "tabitemMenu", null, null, "hover:selected", wid, styledTabItemMenuSkin, this);
	
	StyledElement closeButtonElementNormal = new DefaultStyledElement(tabFolderElement, "button", null, "CloseButton", "normal", wid, styledCloseButtonSkin, this);
	StyledElement closeButtonElementHover = new DefaultStyledElement(tabFolderElement, "button", null, "CloseButton", "hover", wid, styledCloseButtonSkin, this);
	StyledElement closeButtonElementPressed = new DefaultStyledElement(tabFolderElement, "button", null, "CloseButton", "pressed", wid, styledCloseButtonSkin, this);
	StyledElement closeButtonElementSelected = new DefaultStyledElement(tabFolderElement, "button", null, "CloseButton", "selected", wid, styledCloseButtonSkin, this);
	StyledElement closeButtonElementDisabled = new DefaultStyledElement(tabFolderElement, "button", null, "CloseButton", "disabled", wid, styledCloseButtonSkin, this);
	
	StyledElement tabItemCloseButtonElementNormal = new DefaultStyledElement(tabFolderElement, "button", null, "TabCloseButton", "normal", wid, styledTabItemCloseButtonSkin, this);
	StyledElement tabItemCloseButtonElementHover = new DefaultStyledElement(tabFolderElement, "button", null, "TabCloseButton", "hover", wid, styledTabItemCloseButtonSkin, this);
	StyledElement tabItemCloseButtonElementPressed = new DefaultStyledElement(tabFolderElement, "button", null, "TabCloseButton", "pressed", wid, styledTabItemCloseButtonSkin, this);
	StyledElement tabItemCloseButtonElementSelected = new DefaultStyledElement(tabFolderElement, "button", null, "TabCloseButton", "selected", wid, styledTabItemCloseButtonSkin, this);
	StyledElement tabItemCloseButtonElementDisabled = new DefaultStyledElement(tabFolderElement, "button", null, "TabCloseButton", "disabled", wid, styledTabItemCloseButtonSkin, this);
		
	StyledElement minButtonElementNormal = new DefaultStyledElement(tabFolderElement, "button", null, "MinimizeButton", "normal", wid, styledMinButtonSkin, this);
	StyledElement minButtonElementHover = new DefaultStyledElement(tabFolderElement, "button", null, "MinimizeButton", "hover", wid, styledMinButtonSkin, this);
	StyledElement minButtonElementPressed = new DefaultStyledElement(tabFolderElement, "button", null, "MinimizeButton", "pressed", wid, styledMinButtonSkin, this);
	StyledElement minButtonElementSelected = new DefaultStyledElement(tabFolderElement, "button", null, "MinimizeButton", "selected", wid, styledMinButtonSkin, this);
	StyledElement minButtonElementDisabled = new DefaultStyledElement(tabFolderElement, "button", null, "MinimizeButton", "disabled", wid, styledMinButtonSkin, this);
	
	StyledElement maxButtonElementNormal = new DefaultStyledElement(tabFolderElement, "button", null, "MaximizeButton", "normal", wid, styledMaxButtonSkin, this);
	StyledElement maxButtonElementHover = new DefaultStyledElement(tabFolderElement, "button", null, "MaximizeButton", "hover", wid, styledMaxButtonSkin, this);
	StyledElement maxButtonElementPressed = new DefaultStyledElement(tabFolderElement, "button", null, "MaximizeButton", "pressed", wid, styledMaxButtonSkin, this);
	StyledElement maxButtonElementSelected = new DefaultStyledElement(tabFolderElement, "button", null, "MaximizeButton", "selected", wid, styledMaxButtonSkin, this);	
	StyledElement maxButtonElementDisabled = new DefaultStyledElement(tabFolderElement, "button", null, "MaximizeButton", "disabled", wid, styledMaxButtonSkin, this);
	
	StyledElement restoreButtonElementNormal = new DefaultStyledElement(tabFolderElement, "button", null, "RestoreButton", "normal", wid, styledRestoreButtonSkin, this);	
	StyledElement restoreButtonElementHover = new DefaultStyledElement(tabFolderElement, "button", null, "RestoreButton", "hover", wid, styledRestoreButtonSkin, this);	
	StyledElement restoreButtonElementPressed = new DefaultStyledElement(tabFolderElement, "button", null, "RestoreButton", "pressed", wid, styledRestoreButtonSkin, this);	
	StyledElement restoreButtonElementSelected = new DefaultStyledElement(tabFolderElement, "button", null, "RestoreButton", "selected", wid, styledRestoreButtonSkin, this);	
	StyledElement restoreButtonElementDisabled = new DefaultStyledElement(tabFolderElement, "button", null, "RestoreButton", "disabled", wid, styledRestoreButtonSkin, this);	
	
	StyledElement chevronButtonElementNormal = new DefaultStyledElement(tabFolderElement, "button", null, "ChevronButton", "normal", wid, styledChevronButtonSkin, this);	
	StyledElement chevronButtonElementHover = new DefaultStyledElement(tabFolderElement, "button", null, "ChevronButton", "hover", wid, styledChevronButtonSkin, this);	
	StyledElement chevronButtonElementPressed = new DefaultStyledElement(tabFolderElement, "button", null, "ChevronButton", "pressed", wid, styledChevronButtonSkin, this);	
	StyledElement chevronButtonElementSelected = new DefaultStyledElement(tabFolderElement, "button", null, "ChevronButton", "selected", wid, styledChevronButtonSkin, this);
	StyledElement chevronButtonElementDisabled = new DefaultStyledElement(tabFolderElement, "button", null, "ChevronButton", "disabled", wid, styledChevronButtonSkin, this);	
	
	StyledElement elements[] ={ tabFolderElement, tabItemElementNormal, tabItemElementHover, tabItemElementPressed,  
			tabItemElementSelected, 
			tabItemMenuElementNormal, tabItemMenuElementHover, tabItemMenuElementPressed, tabItemMenuElementSelected, tabItemMenuElementHoverSelected,		
			closeButtonElementNormal, closeButtonElementHover, closeButtonElementPressed, closeButtonElementSelected, closeButtonElementDisabled,
			tabItemCloseButtonElementNormal, tabItemCloseButtonElementHover, tabItemCloseButtonElementPressed, tabItemCloseButtonElementSelected, tabItemCloseButtonElementDisabled,
			minButtonElementNormal, minButtonElementHover, minButtonElementPressed, minButtonElementSelected, minButtonElementDisabled,
			maxButtonElementNormal, maxButtonElementHover, maxButtonElementPressed, maxButtonElementSelected, maxButtonElementDisabled,
			restoreButtonElementNormal, restoreButtonElementHover, restoreButtonElementPressed, restoreButtonElementSelected, restoreButtonElementDisabled,
			chevronButtonElementNormal, chevronButtonElementHover, chevronButtonElementPressed, chevronButtonElementSelected, chevronButtonElementDisabled
			};
			
	return elements;
}

public void setNative(boolean sysStyle) {
	// Reloads the skin borders and tab height, then rebuilds the background image.
	updateRects();
	updateBackground();
}

private void updateStyle() {
	if (updateStyle) {
		// The flag is cleared before styling, so any skin lookup made while styling runs does not
		// start it again. Without a StyleService registered on the display, nothing happens and
		// the flag stays cleared.
		updateStyle = false;
		StyleService styleService = (StyleService) getDisplay().getData(StyleService.class.getName());
		if (styleService != null) { 
			styleService.style(this, false, true);
		}
	}
}

/**
 * Same geometry as the folder close button in drawTabArea, so hit tests match what is painted;
 * null when that button is not shown.
 */
private Rectangle getCloseRect() {
	Skin skin = getSkin();
	AbstractSkinInfo info = new STabFolderSkinInfo();
	Rectangle closeRect = null;
	if (skin != null && showClose && (items.length > 0) && !showCloseOnTabs) {			
		closeRect = new Rectangle(0,0, this.getSize().x, tabHeight);
		info.part = 109;
		Rectangle clR = skin.getRect( info );			
		info.part = 1;
		Point sz = styledCloseButtonSkin.getSize(info);
		closeRect.x = ((closeRect.x + closeRect.width) - clR.x) - sz.x;
		closeRect.y += clR.y;
		closeRect.width = sz.x;
		closeRect.height = sz.y;
	}
	return closeRect;
}

private Point computeMinimumTabSize() {
	// always include the trim
	Rectangle trim = computeTrim (0, 0, 0, 0);
	
	// add the minimum width of the selected tab
	STabItem selectedItem = getSelection ();
	// Minimum tab size is the trim around an empty client area plus the minimum width of the
	// selected tab.
	if (selectedItem != null) {				
		GC gc = new GC(this, getStyle());
		trim.width += selectedItem.getMinimumWidth(gc, true, enableMinimumWidthWithIconOnly());
		gc.dispose();
	}
	
	return new Point(trim.width, trim.height);
}

public Point getMinimumSize() {
	// Adds the trim buttons whether or not they are visible, the top-right control, the chevron
	// and its area plus 12 pixels, and the folder close area.
	Point minTabPoint = computeMinimumTabSize();
	Point minButtonElementSize =  minButton.computeSize(SWT.DEFAULT, SWT.DEFAULT);
	Point maxButtonElementSize =  maxButton.computeSize(SWT.DEFAULT, SWT.DEFAULT);

	minTabPoint.x += minButtonElementSize.x + maxButtonElementSize.x;
	
	if(topRight!=null) {
		Point rightSize = topRight.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		
		minTabPoint.x += rightSize.x;
	}
	
	Skin skin = getSkin();
	if (skin != null) {
		Rectangle rect = null;
		AbstractSkinInfo info = new STabFolderSkinInfo();
		info.part = 117;
	
		rect = skin.getRect( info );
		
		info.part = 512;
		Point btnsize = skin.getSize(info);
		int w = (rect.x + rect.width) + btnsize.x;
		
		minTabPoint.x += w + 12;
		
		if (showClose && !showCloseOnTabs) {			
			int state = 0;
			if(closeButtonState == SELECTED) {
				state = 2;				
			}
			else if(closeButtonState == HOT) {
				state = 8;								
			}
			
			info.part = 109;
			info.state = state;
			Rectangle closeRect = skin.getRect( info );
			
			minTabPoint.x += (closeRect.x + closeRect.width);
			
			info.part = 1;
			info.state = state;
			Point pts = styledCloseButtonSkin.getSize(info);
			
			minTabPoint.x += pts.x;
		}
	}
	

	return minTabPoint;
}

public Point getMinimumTabSize() {
	// Returns the stored Point itself; changing its fields changes the folder's bound without
	// triggering a relayout.
	return minTabSize;
}

public void setMinimumTabSize(Point minimumTabSize) {
	this.minTabSize = minimumTabSize;
	// updateRects recomputes the tab height with the new minimum and lays the folder out again.
	updateRects();
}

/**
 * @return whether we check minimum width while using icon only
 */
boolean enableMinimumWidthWithIconOnly(){
	// True only when the minimum tab size equals (0, 0).
	return getMinimumTabSize().equals(new Point(0, 0));
}

/**
 * A minimize or maximize button drawn and hit-tested by the folder itself rather than a child
 * control. onMouse writes its state directly (0 rest, 8 hot, NORMAL_DOWN pressed), and the folder
 * assigns its bounds.
 */
class STrimItem {
	private int style, state;
	private Rectangle bounds;
	private StyledButtonSkin skin, secondSkin;

	public STrimItem(Composite parent, int style, StyledButtonSkin skin, StyledButtonSkin secondSkin) {
		super();
		// Only SWT.MAX and SWT.MIN are kept; isMax reads the result.
		this.style = checkStyle(style);
		this.skin = skin;
		this.secondSkin = secondSkin;
		bounds = new Rectangle(0, 0, 0, 0);
	}

	public int getStyle() {
		return style;
	}

	private int checkStyle(int style) {
		return style & (SWT.MAX | SWT.MIN);
	}

	public Rectangle getBounds() {
		return bounds;
	}

	public Point getSize() {
		return new Point(bounds.width, bounds.height);
	}

	
	/**
	 * While the folder is in the state this button toggles, the restore skin is used.
	 */
	private StyledButtonSkin getCurrentSkin() {
		if( isRestore() ) {
			return secondSkin;
		} 
		else {
			return skin;
		}
	}
	
	/**
	 * Asks the skin for the generic button size first. If that is (0, 0), it falls back to part
	 * 256 for maximize or 128 for minimize, adding 0x100 to the state while restoring.
	 */
	public Point computeSize(int wHint, int hHint) {
		StyledButtonSkin currentSkin = getCurrentSkin();
		
		Point size = new Point(0,0);
		SButtonSkinInfo info = new SButtonSkinInfo();		
		info.part = 1;
		info.state = state;
		size = currentSkin.getSize(info);	
		
		if (size.equals(new Point(0,0))) {
			info.part = isMax() ? 256 : 128;
			if (isRestore()) info.state |= 0x100;
			size = currentSkin.getSize(info);			
		}
		
		return size;
	}
	
	public void setBounds(Rectangle rect){
		this.bounds = rect;
	}

	/**
	 * Chooses the skin and part code the same way computeSize does, then draws at the bounds the
	 * folder assigned.
	 */
	public void draw(GC gc) {
		StyledButtonSkin currentSkin = getCurrentSkin();
		currentSkin.checkGC(gc);
		
		Point size = new Point(0,0);
		SButtonSkinInfo info = new SButtonSkinInfo();		
		info.part = 1;
		info.state = state;
		size = currentSkin.getSize(info);			
		
		if (size.equals(new Point(0,0))) {			
			info.part =  isMax() ? 256 : 128;			
			info.state = state;
			if (isRestore()) info.state |= 0x100;
        }

		currentSkin.drawDecoration(gc, getBounds(), info);
	}
	
	/**
	 * A maximize button restores while the folder is maximized; a minimize button restores while
	 * it is minimized.
	 */
	private boolean isRestore() {
		return isMax() ? STabFolder.this.maximized : STabFolder.this.minimized;
	}
	
	private boolean isMax() {
		if((getStyle() & SWT.MAX) == SWT.MAX) {
			return true;
		} else {
			return false;
		}
	}
}
}
