/*
 * Shows LibraryItem rows as a scrollable, owner-drawn list that handles mouse and keyboard
 * selection, keyboard focus, hover tooltips and accessibility. Row geometry comes from list
 * position times getItemHeight, and calculateListSize sets the scrolled content's minimum size
 * from the widest item and the row count. Paint, mouse and resize events arrive on the inner
 * content composite, while key, traverse and focus events arrive on the list itself, and one
 * shared listener routes them all. Selection is held both in g_lstSelectedItems and in each item's
 * selected flag, and the helpers update the two together. Changes are reported as SWT.Selection
 * events, and double-clicks as SWT.DefaultSelection.
 */
package com.ibm.collaboration.realtime.persistentchat.files;

import com.ibm.collaboration.realtime.bcs.util.BCSActionUtil;
import com.ibm.collaboration.realtime.persistentchat.strings.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class LibraryList extends ScrolledComposite {

	/**
	 * Row heights: ITEM_HEIGHT is the photo-mode height used while content is still null, and
	 * TEXT_ITEM_HEIGHT is used when photos are hidden.
	 */
	private static final int ITEM_HEIGHT = 48;
	private static final int TEXT_ITEM_HEIGHT = 32;
	
	/**
	 * One static color on the default display, filled behind all rows by drawBackground.
	 */
	private static final Color PANEL_BACKGROUND_COLOR = new Color(Display.getDefault(), 241, 241, 241);
	
	/**
	 * Item drawn with the focus ring; arrow traversal moves from it, and the accessible name is
	 * read from it.
	 */
	private LibraryItem g_focusItem;
	/**
	 * Anchor for shift-click ranges; plain and ctrl clicks set it, shift clicks leave it in place.
	 */
	private LibraryItem g_lastSelectedItem;

	/**
	 * Selected items in the order they were added, not list order; each entry's selected flag must
	 * be true.
	 */
	private List<LibraryItem> g_lstSelectedItems = new ArrayList<LibraryItem>();
	private List<LibraryItem> items = new ArrayList<LibraryItem>(); 

	
	private Composite content;
	/**
	 * Widest item minimum width cached by calculateListSize; setItemBounds makes every row at
	 * least this wide.
	 */
	private int g_iItemShowWidth;
	
	private boolean g_bIsShowPhoto = true; 
	
	/**
	 * Tooltip shell created on hover and disposed by the next mouse move.
	 */
	Shell tip = null;
	Label label = null;

	public LibraryList(Composite parent, int style) {
        super(parent, style | SWT.V_SCROLL | SWT.H_SCROLL);
        setLayout(new FillLayout());
        setExpandHorizontal(true);
        setExpandVertical(true);
		content = new Composite(this, SWT.NONE);
		setContent(content);
        // One arrow click on the vertical bar scrolls one row.
        getVerticalBar().setIncrement(getItemHeight());
        getHorizontalBar().setIncrement(15);
		initListeners();
	}

		
	/**
	 * The index must be within 0..size or List.add throws. Bounds are not set here; onPaint meets
	 * the empty bounds and calls itemChanged.
	 */
	public void addItem(LibraryItem item, int index) {
		items.add(index, item);
		redraw();
	}
	
	/**
	 * Example: three items with minimum widths 120, 200 and 150 at row height 48 give (200, 144).
	 * The width is also cached in g_iItemShowWidth as a side effect.
	 */
	private Point calculateListSize() {
		Point size = new Point(0, 0);
		
		for (int i = 0; i < items.size(); i++) {
			size.x = Math.max(size.x, items.get(i).getItemMinWidth());
		}
		size.y = getItemHeight() * items.size();
		
	    g_iItemShowWidth = size.x;
		
	    
		return size;
	}
	
	/**
	 * Does not check for duplicates; callers test isSelectedItem first or clear the selection
	 * first.
	 */
	private void addSelectedItem(LibraryItem item) {
			item.setSelected(true);
			g_lstSelectedItems.add(item);
	}
	
	private void removeSelectedItem(LibraryItem item) {
			item.setSelected(false);
			g_lstSelectedItems.remove(item);
	}
	
	
	private void clearSelections() {
		for (int i = 0; i < g_lstSelectedItems.size(); i++) {
			g_lstSelectedItems.get(i).setSelected(false);
		}
		g_lstSelectedItems.clear();
	}
	
	/**
	 * Used when a plain click lands on an already selected item; that item keeps its flag and
	 * becomes the only entry.
	 */
	private void clearOtherSelections(LibraryItem item) {
		for (int i = 0; i < g_lstSelectedItems.size(); i++) {
			if (!g_lstSelectedItems.get(i).equals(item)) {
				g_lstSelectedItems.get(i).setSelected(false);
			}
		}
		g_lstSelectedItems.clear();
		g_lstSelectedItems.add(item);
	}
	
	/**
	 * With no anchor, the clicked item becomes the anchor, so only it is selected. Example: anchor
	 * at index 5 and a click at index 2 select indices 2 through 5. The anchor is not moved, so
	 * later shift-clicks extend from the same point.
	 */
	private void selectItemsBetweenCurAndLast(LibraryItem item) {
		
		if (g_lastSelectedItem == null) {
			g_lastSelectedItem = item;
		}
		

		clearSelections();
		
		int last = items.indexOf(g_lastSelectedItem);
		int current = items.indexOf(item);
		
		int min = Math.min(last, current);
		int max = Math.max(last, current);
		
		for(int i = min; i <= max; i++) {
			addSelectedItem(items.get(i));
		}
			
		
		
	}
	
	
	
	
	/**
	 * Each item is disposed before the composite itself.
	 */
	public void dispose() {
		for (int i = 0; i < items.size(); i++) {
			items.get(i).dispose();
		}
		super.dispose();
	}


	private void drawBackground(GC gc, Rectangle rect) {
		gc.setBackground(PANEL_BACKGROUND_COLOR);
		gc.fillRectangle(rect);
	}


	/**
	 * x and y are in content coordinates, since the mouse listeners sit on content. Returns the
	 * first row containing the point, or null for a point below the last row.
	 */
	public LibraryItem findFileItem(int x, int y) {
		for (int i = 0; i < getItemCount(); i++) {
			LibraryItem item = getItem(i);
			if (item.getBounds().contains(x, y)) {
				return item;
			}
		}
		return null;
	}


	/**
	 * Wraps around. With three items and focus at index 2, selection moves to index 0. Does
	 * nothing while no item has focus.
	 */
	private void selectNext() {
		int current = items.indexOf(g_focusItem); 
		int count = getItemCount();

		if (current < 0) {
			return;
		}
		if (current + 1 >= count) {
			setSelectedAndFocusItem(0);
		}
		else {
			setSelectedAndFocusItem(current + 1);
		}
	}


	/**
	 * Wraps from index 0 to the last item.
	 */
	private void selectPrevious() {
		int current = items.indexOf(g_focusItem); 
		int count = getItemCount();

		if (current < 0) {
			return;
		}
		if (current - 1 < 0) {
			setSelectedAndFocusItem(count-1);
		}
		else {
			setSelectedAndFocusItem(current - 1);
		}
	}


	/**
	 * Replaces the selection with this one item, reports it, then moves focus.
	 */
	private void setSelectedAndFocusItem(int index) {
		LibraryItem item = items.get(index); 
		
		clearSelections();
		addSelectedItem(item);
		
		notifySelectionChanged();
		setFocusItem(item);
		
		// Runs after setFocusItem so assistive tools read the name of the newly focused item.
		getAccessible().setFocus(ACC.CHILDID_SELF);
	}


	/**
	 * No-op when the item already has focus; focusItem must not be null.
	 */
	private void setFocusItem(LibraryItem focusItem) {
		if (g_focusItem != focusItem) {
			if (g_focusItem != null) {
				g_focusItem.setFocus(false);
			}
			focusItem.setFocus(true);
			g_focusItem = focusItem;
		}
	}

	/**
	 * Returns null out of range instead of throwing.
	 */
	public LibraryItem getItem(int index) {
		checkWidget();
		if (index < 0 || index >= items.size()) {
			return null;
		}
		return items.get(index);
	}

	public int getItemCount() {
		checkWidget();
		return items.size();
	}

	/**
	 * Returns an array copy, so callers can remove items while walking it.
	 */
	public LibraryItem [] getItems() {
		checkWidget();
		return items.toArray(new LibraryItem[0]);
	}

	
	/**
	 * In photo mode the height is the panel height from BCSActionUtil for content plus 15 pixels
	 * of padding.
	 */
	int getItemHeight() {
		if (g_bIsShowPhoto) {
			if(content != null) {
				return BCSActionUtil.getPanelHeight(content, new String(""))+ 15;
				
			}else
			return ITEM_HEIGHT;
		}
		else {
			return TEXT_ITEM_HEIGHT;
		}
	}

	/**
	 * Entries come in selection order, not list order.
	 */
	public Item[] getSelection() {
		return g_lstSelectedItems.toArray(new LibraryItem[0]);
	}

	public int indexOf(LibraryItem item) {
		return items.indexOf(item);
	}


	private void initListeners() {
		
		// One listener for all events; each case goes to its handler.
		Listener listener = new Listener() {
			public void handleEvent(Event event) {
		        switch (event.type) {
		            case SWT.MouseDown:
		            	onMouseDown(event);
		            	break;
		            case SWT.KeyDown:
		            	onKeyDown(event);
		            	break;
		            case SWT.Traverse:
		            	onTraverse(event);
		            	break;
		            case SWT.Resize:
		            	onResize(event);
		            	break;
		            case SWT.Paint:
		            	onPaint(event);
		            	break;
		            case SWT.Dispose:
		            	onDispose();
		            	break;
		            case SWT.FocusIn:
		            	onFocusIn(event);
		            	break;
		            case SWT.FocusOut:
		            	onFocusOut(event);
		            	break;
		            case SWT.MouseDoubleClick:
		            	onDoubleClick(event);
		            	break;
		            case SWT.MouseHover:
		            	onMouseHover(event);	            	
		            	break;
		            case SWT.MouseMove:
		            	onMouseMove(event);
		            	break;		            	

		        }		
			}
		};
		
		// Rows are drawn on content, so painting and pointer events are taken there, in content
		// coordinates.
		int[] events = new int[]{ SWT.Paint, SWT.Dispose, SWT.MouseDown, SWT.Resize, SWT.MouseDoubleClick , SWT.MouseHover ,SWT.MouseMove}; 
		for (int i = 0; i < events.length; i++) {
			content.addListener(events[i], listener);
		}
		// Keyboard events go to the scrolled composite, which receives focus through forceFocus in
		// onMouseDown.
		events = new int[]{ SWT.KeyDown, SWT.Traverse, SWT.FocusIn, SWT.FocusOut }; 
		for (int i = 0; i < events.length; i++) {
			addListener(events[i], listener);
		}
		
		initAccessible();
	}
	
	
	/**
	 * The name is the focused item's text and file details; with no focused item, the result is
	 * left unchanged. The role is always list.
	 */
	private void initAccessible() {
		getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				if (g_focusItem != null) {
					e.result = g_focusItem.getText() + ", " + g_focusItem.getFileDetails();
				}
			}
		});
			
		getAccessible().addAccessibleControlListener(new AccessibleControlAdapter() {
			public void getRole(AccessibleControlEvent e) {
				e.detail = ACC.ROLE_LIST;
			}
		});
	}
	

	/**
	 * Any pointer move closes the tooltip, so it shows only while the pointer rests.
	 */
	protected void onMouseMove(Event event) {
		if (tip != null) {
			tip.dispose();
			tip = null;
			label = null;
		}
		
	}

	
	/**
	 * The data is cast to FileItem, and a tooltip appears only when that data is non-null. Any
	 * earlier tooltip is disposed first, and the new one is sized to its label and placed at the
	 * item's bounds origin mapped through toDisplay.
	 */
	protected void onMouseHover(Event event) {
		
		LibraryItem fileItem = findFileItem(event.x, event.y);
		if (fileItem != null) {
			FileItem fileObj = (FileItem) fileItem.getData();
			
			if(fileObj != null) {
				if (tip != null && !tip.isDisposed())
					tip.dispose();
				tip = new Shell(getParent().getShell(), SWT.ON_TOP | SWT.NO_FOCUS | SWT.TOOL);
				tip.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
				FillLayout layout = new FillLayout();
				layout.marginWidth = 2;
				tip.setLayout(layout);
				label = new Label(tip, SWT.NONE);
				label.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_INFO_FOREGROUND));
				label.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
				// The text is the original file name, then " - ", then FilenameTooltip bound with
				// size, owner and timestamp.
				label.setText(fileObj.getOriginalname().concat(" - ").concat(NLS.bind(Messages.FilenameTooltip, new String[] { fileObj.getSize(), fileObj.owner, fileObj.timestamp })));
				label.addListener(SWT.MouseExit, labelListener);
				label.addListener(SWT.MouseDown, labelListener);	
				Point size = tip.computeSize(SWT.DEFAULT, SWT.DEFAULT);
				Rectangle rect = fileItem.getBounds();
				Point pt = this.toDisplay(rect.x, rect.y);
				tip.setBounds(pt.x, pt.y, size.x, size.y);
				tip.setVisible(true);
			}
		}
	
	}
	
	/**
	 * Disposes the tooltip shell when the pointer leaves its label; MouseDown reaches the default
	 * case and does nothing.
	 */
	final Listener labelListener = new Listener() {
		public void handleEvent(Event event) {
			Label label = (Label)event.widget;
			Shell shell = label.getShell();
			switch (event.type) {
			case SWT.MouseExit:
				shell.dispose();
				break;

			default:
				break;
			}
		}
	};
	private boolean isSelectedItem(LibraryItem item) {
		return g_lstSelectedItems.contains(item);
	}

	/**
	 * Recomputes bounds for every row, since each row's y depends on its index and its width on
	 * the list width.
	 */
	private void itemChanged(LibraryItem item) {
		for (int i = 0; i < items.size(); i++) {
			setItemBounds(items.get(i));
		}
		redraw();
	}
	
	/**
	 * Lets SWT.Selection listeners, such as the hooked viewer, read the new selection.
	 */
	private void notifySelectionChanged() {
		Event event = new Event();
		event.type = SWT.Selection;
		event.widget = this;
		notifyListeners(SWT.Selection, event);
	}

	
	private void notifyDefaultSelectionChanged() {
		Event event = new Event();
		event.type = SWT.DefaultSelection;
		event.widget = this;
		notifyListeners(SWT.DefaultSelection, event);
	}
	
	protected void onDispose() {
		dispose();
	}

	/**
	 * Selection is not changed here; the MouseDown before the double-click has already handled it.
	 */
	protected void onDoubleClick(Event event) {
		LibraryItem item = findFileItem(event.x, event.y);
		if (event.button == 1 && item != null && !item.isDisposed()) {
			notifyDefaultSelectionChanged();
		}		
	}
	
	
	/**
	 * With no focused item, the first row gets focus; only the flag is set, and the rest of the
	 * selection is untouched.
	 */
	protected void onFocusIn(Event event) {
		if (g_focusItem == null && items.size() > 0) {
			g_focusItem = items.get(0); 
		}
		if (g_focusItem != null) {
			g_focusItem.setFocus(true);
		}
	}
	
	
	protected void onFocusOut(Event event) {
		if (g_focusItem != null) {
			g_focusItem.setFocus(false);
		}
	}
	
	
	/**
	 * Ctrl+A adds each unselected item. The mask must equal CTRL exactly, so Ctrl+Shift+A is not
	 * matched.
	 */
	protected void onKeyDown(Event event) {
		if((event.keyCode == 'a' || event.keyCode == 'A') && event.stateMask == SWT.CTRL) {
			//select all
			for (int i = 0; i < items.size(); i++) {
				if (!isSelectedItem(items.get(i))) {
					addSelectedItem(items.get(i));
				}
			}    			
			return;
		}
		
	}


	/**
	 * The stateMask checks use equality, so a click with both Ctrl and Shift takes the plain-click
	 * branch.
	 */
	protected void onMouseDown(Event event) {
		LibraryItem item = findFileItem(event.x, event.y);

		/**
		 *  left click: selection
		 */
		if (event.button == 1 && item != null && !item.isDisposed()) {
			// in case the CTRL was pressed (toggle the item in a multi-selection)
			if (event.stateMask == SWT.CTRL) {
				if (isSelectedItem(item)) {
					removeSelectedItem(item);
				} else {
					addSelectedItem(item);
				}
				g_lastSelectedItem = item;
			} 
			else if (event.stateMask == SWT.SHIFT) {
				selectItemsBetweenCurAndLast(item);
			}
			else {
				if (isSelectedItem(item)) {
					clearOtherSelections(item);
				}
				else {
					clearSelections(); 
					addSelectedItem(item);
				}
				g_lastSelectedItem = item;
			}
		}

		/*  
		 *  Focus (keyboard)
		 */
		if (event.button == 1) {
			// Taking focus lets later key and traverse events reach the list; the focus item
			// follows clicks with or without modifiers.
			forceFocus();
			if (item != null && !item.isDisposed()) {
				setFocusItem(item);
			}
		}
		
		/**
		 *  right click 
		 *   
		 */
		if (event.button == 3 && item != null && !item.isDisposed()) {
			// The data is cast to FileItem, and the menu is assumed to have at least three items.
			FileItem fileObject = (FileItem) item.getData();
			if (!fileObject.isDeleteAllowed()) {
				getMenu().getItem(2).setEnabled(false); // Delete Menu item set to disabled
			} else {
				getMenu().getItem(2).setEnabled(true);  // Delete Menu item in enabled	
			}
			setFocusItem(item);
			getMenu().setVisible(true);
		}
		// Fires on every mouse down, including right clicks and clicks on empty space.
		notifySelectionChanged();
		
	}

	
	/**
	 * The background covers the whole client area, but only rows meeting the damaged rectangle are
	 * painted.
	 */
	protected void onPaint(Event e) {
		GC gc = e.gc;
		Rectangle clientArea = getClientArea();
		if (clientArea.width == 0 || clientArea.height == 0) {
			return;
		}
		drawBackground(gc, clientArea);
		if (getItemCount() <=0 ) {
			return;
		}
		
		Rectangle rect = new Rectangle(e.x, e.y, e.width, e.height);
		
	   	LibraryItem item;
    	for (int index = 0; index < getItemCount(); index++) {
    		item = getItem(index);
			Rectangle itemRect = item.getBounds();
			// A newly added row still has empty bounds; all bounds are laid out and a redraw is
			// queued, so the next paint draws every row.
			if (itemRect.isEmpty()) {
				itemChanged(item);
				return;
			}
			if (!itemRect.isEmpty() && rect.intersects(itemRect)) {
				item.onPaint(gc);
			}
		}
		
	}
		
	
	/**
	 * Row width depends on the list width, so bounds are rebuilt on each resize.
	 */
	protected void onResize(Event event) {
		itemChanged(null);
	}

	/**
	 * Tab keys keep the default traversal; arrow keys move selection and focus, wrapping at both
	 * ends.
	 */
	protected void onTraverse(Event event) {
		switch (event.detail) {
			case SWT.TRAVERSE_TAB_NEXT:
			case SWT.TRAVERSE_TAB_PREVIOUS:
				event.doit = true;
				break;
			case SWT.TRAVERSE_ARROW_NEXT:
				selectNext();
				break;
			case SWT.TRAVERSE_ARROW_PREVIOUS:
				selectPrevious();
				break;
		}
	}


	/**
	 * Also resets the minimum size so the scroll bars follow the item count and width.
	 */
	public void redraw() {
		content.redraw();
		setMinSize(calculateListSize());
	}
	
	/**
	 * Region redraws only repaint content; sizes are not recalculated.
	 */
	public void redraw(int x, int y, int width, int height, boolean all) {
		content.redraw(x, y, width, height, all);
	}


	public void resize() {
		setMinSize(calculateListSize());
	}


	/**
	 * Rows stack from content's origin: index 2 at height 48 gives y = 96. Width is
	 * at least the widest item so horizontal scrolling reaches it.
	 */
	private void setItemBounds(LibraryItem item) {
		// Rows are at least as wide as the list's own bounds, so they fill the visible width.
		Rectangle rect = this.getBounds();
		int index = items.indexOf(item);
		int x = 0;
		int y = index * getItemHeight();
		int width = Math.max(rect.width, g_iItemShowWidth);
		int height = getItemHeight(); 
		item.setBounds(new Rectangle(x, y, width, height));
	}


	/**
	 * Clears the selection, anchor and focus references so a removed item is never used again. The
	 * item is not disposed here; LibraryListViewer disposes it after this call.
	 */
	public void removeItem(LibraryItem item) {
		items.remove(item);
		g_lstSelectedItems.remove(item);
		if (g_lastSelectedItem == item) {
			g_lastSelectedItem = null;
		}
		if (g_focusItem == item) {
			g_focusItem = null;
		}
		redraw();
		if(items.size()>0) {
			pack(true);
			layout(true);
		}
		
	
	}


	/**
	 * The keyboard-focused item, or null before any focus or after it is removed.
	 */
	public LibraryItem getCurrentItem() {
		return g_focusItem;
	}

}
