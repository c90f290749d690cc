package com.ibm.rcp.swt.swidgets.table;
import com.ibm.rcp.swt.swidgets.StyledWidget;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolTip;

/**
 * A scrollable control containing multiple columns of selectable text/image
 * cells.
 */
public class STable extends Canvas implements StyledWidget {
	
	private STableBody _body;

	private STableItem _movedInItem;

	// First Mouse click Item
	private STableItem firstMouseClickItem;

	private Point oldPt = null;

	private List _fetchListeners;
	
	private List _mouseMoveListeners = new LinkedList();

	private ArrayList _tableColumns;

	private ArrayList verticalLayout = new ArrayList();
	
	private Color _backgroundColor;
	
	private Color _foregroundColor;
	
	int _objectPadding;
	
	boolean isHighContrast;
	
	private boolean _cellHoverable;

	private boolean _cellSelectionEnabled;
	
	private boolean verticalDisplay;

	private boolean gutterSelectionEnabled;

	// Scroll the table for an item whose height is larger than table's height.
	private boolean isInTallRowScroll;

	private int highRowPos;
	//Whether is in the end process of expanding table items.
	private boolean _isExpandCompleted = true;

	private boolean _isTableVirtualCountChanged = false;
	
	private STableColumn[] _visualColumns;
	
	private STableColumn[] _columns;

	private long _lastMouseDownTime; // In millisecond

	private STableCell _hoverCell;

	// saved expanded items
	private Hashtable expandedItems = new Hashtable();

	private ToolTip _tTip;

	private boolean doubleClickHappened = false;

	private Point bodyStartPosition;

	Rectangle bodyClientArea = new Rectangle(0, 0, 0, 0);

	private boolean isItemVisible;

	boolean isColumnMerged = false;

	private KeyStatusUtil keySatus;

	private boolean isLastShiftArrowUpOrDown = false;
	
	//Whether the mouse's coordinates is on the plus or not
	public boolean isOverTwistie(STableItem item, Point pt) {
		// The hit test uses strict bounds. With a start of 20 and an image 9 wide, only x from 21
		// to 28 counts.
		return isInPlus(item, pt);
	}

	//Whether the mouse on the twistie or not
	private boolean isInPlus(STableItem item, Point pt) {
		if (item == null)
			return false;

		Image toUse = null;
		if (isTwistieVisible() && getTwistieImage() != null) {
			toUse = getTwistieImage();
		}

		// Per-item twistie images take priority over the table's twistie. Index 2 is used only for
		// a selected item in a three-image array, otherwise index 1.
		Image[] twistieImages = item.getTwistieImages();

		if (twistieImages != null && twistieImages.length >= 2) {
			if (item.isSelected() && twistieImages.length == 3
					&& twistieImages[2] != null) {
				toUse = twistieImages[2];
			} else {
				if (twistieImages[1] != null)
					toUse = twistieImages[1];
			}
		}
		int plusStartx = 0;
		if (item.hasExpandState() && item.isTwistieVisible()) {
			STableCell expcell = item.getExpanableCell();
			if (expcell != null) {
				plusStartx = expcell._twistleImageStartx;
				int plusWidth = toUse == null ? 0 : toUse.getBounds().width;
				if (pt.x > plusStartx && pt.x < plusStartx + plusWidth) {
					return true;
				}
				return false;
			}
			return false;
		} else {
			return false;
		}
	}

	//When twistie is clicked, the item is expanding or collapsing depending on its status.
	public void onHandleExpandEvent(STableItem item, Event e, int type,
			final boolean forceFetch) {
		// Expand and collapse do not nest. The flag stays false until expandEventCompleted or
		// fetchInterruptted clears it, and events in between are dropped.
		if (!_isExpandCompleted)
			return;
		try {
			_isExpandCompleted = false;
			if (item != null && !item.isDisposed()) {
				Object dataObj = item.getData();
				if (dataObj != null){
					if (type == SWT.Expand)
						expandedItems.put(dataObj, dataObj);
					else if (type == SWT.Collapse)
						expandedItems.remove(dataObj);
				}
				item.notifyExpandListeners(type, e);
			}
		} catch (NoSuchTableItemException ex) {
			doNoSuchTableItemException(item, e, type, ex, forceFetch);
			return;
		}
		expandEventCompleted(item);
	}
	
	//Fetches the missing items before the expand/collapse is completed.
	void doNoSuchTableItemException(
		STableItem item,
		Event e,
		int type,
		NoSuchTableItemException ex, 
		boolean forceFetch) {
		int fetchEventType = 0; 
		int startIndex = 0;
		// When the exception names the last loaded item, fetching continues from that item with a
		// start index of -1 instead of from the clicked item.
		if (ex.lastItem instanceof STableItem) {
			item = (STableItem) ex.lastItem;
			startIndex = -1;
		}

		// With no fetch listeners nothing can load the missing items, so the expansion is
		// completed at once to release the guard flag.
		if (_fetchListeners == null || _fetchListeners.size() == 0) {
			expandEventCompleted(item);
			return;
		}

		if (type == SWT.Expand) {
			// These event type constants are passed through to fireFetchEvent unchanged.
			fetchEventType = -2147483647;

			fireFetchEvent(item, item.getFirstPosition(), startIndex,
					fetchEventType, item, forceFetch,
					new FetchCompleteListener() {
						public void fetchComplete(Object data) {
							STableItem targetItem = (STableItem) data;
							expandEventCompleted(targetItem);
						}
						public void fetchInterruptted() {
							_isExpandCompleted = true;
						}
					});
		} else if (type == SWT.Collapse) {
			fetchEventType = 32;

			fireFetchEvent(item, item.getFirstPosition(), startIndex,
					fetchEventType, item, forceFetch,
					new FetchCompleteListener() {
						public void fetchComplete(Object data) {
							STableItem targetItem = (STableItem) data;
							expandEventCompleted(targetItem);
						}
						public void fetchInterruptted() {
							_isExpandCompleted = true;
						}
					});
		}
	}

	private void expandEventCompleted(STableItem item) {
		_isExpandCompleted = true;
		_isTableVirtualCountChanged = true;
		// The item count may have changed, so the view is first scrolled to keep the last position
		// at the bottom, then justified and redrawn in the UI job.
		ensureLastPositionAtBottom(0, new DisplayUIJob("expandEventCompletedPostUIJob") {
			public void runInUIThread() {
				justify();
				redraw();
			}
		});
	}

	//When mouse move over.
	private void onBodyMove(Event e) {
		Point pt = new Point(e.x, e.y);
		if (_mouseMoveListeners.size() > 0) {
			STableItem _item = getItem(pt);
			if (_item == null)
				return;
			fireMouseMoveListener(_movedInItem, _item);
			_movedInItem = _item;
		}
		if (_cellHoverable) {
			STableCell cell = getCell(pt);
			if (cell == _hoverCell) {
				return;
			}
			if (_tTip != null && !_tTip.isDisposed())
				_tTip.setVisible(false);
		}	
	}

	//When selected the items on the canvas will be selection model.
	//The function including multi-selection will make an effect.
	private void onBodyMouseDown(Event e) {
		doubleClickHappened = false;
		// Clicks on the right frozen canvas arrive in that canvas's coordinates. Shifting by the
		// visible body width less the frozen width maps them into body coordinates. For example,
		// width 500 with 100 frozen adds 400 to x.
		if (e.widget == getRightCanvas()) {
			e.x = e.x
					+ Math.min(bodyClientArea.width, getWidth())
					- getRightFreezeColumnWidth();
		}
		Point pt = new Point(e.x, e.y);
		STableItem item = getItem(pt);
		if (item == null)
			return;
		// The flag is set whenever the pressed item equals the previous click's item, whatever the
		// timing.
		if (item.equals(firstMouseClickItem))
			doubleClickHappened = true;
		if (e.button == 1) { // Left-clicking
			// The int event time is read as an unsigned 32-bit count so that it stays comparable
			// with the stored time across the sign boundary.
			long currentTime = e.time & 0xFFFFFFFFL;
			long diff = currentTime - _lastMouseDownTime;
			long swtClickTime = currentTime;
			// the event time wrapped around
			if (diff < 0) {
				diff = swtClickTime + (0xFFFFFFFFL - _lastMouseDownTime);
			}
			// A second click within the double-click time on the same item or at the same point
			// returns early, so the first click's item and point are kept.
			if (diff < Display.getCurrent().getDoubleClickTime()) {
				if (item.equals(firstMouseClickItem)){
					return;
				}
				if (pt.equals(oldPt))
					return;
			}
		}
		firstMouseClickItem = item;
		oldPt = pt;

		if (!item.isSelectable() && !item.isFocusable())
			return;
		//Select it even when user right clicked, if allowed.
		if ((e.button != 3 && (262144 == SWT.MOD1 
				|| (e.stateMask & SWT.CTRL) == 0 || e.button != 1))
				|| isAllowSelectionOnRightClick()) {
			//Expand or Collapse twistie has higher presence than select the items.
			if (isInPlus(item, pt)) {
				if(getGutterSelectionEnabled()){
					setFocusItem(item);
				}
				if (isChangeSelectionOnClickPlus()) {
					deselectAll();
					select(item);
					setFocusItem(item);
				}
				Event clickEvent = new Event();
				clickEvent.button = e.button;
				clickEvent.time = e.time;
				//click on collapse, it is expand
				int toggleType = SWT.Expand;
				//click on expand, it is collapse
				if (item.isExpanded())
					toggleType = SWT.Collapse;
				onHandleExpandEvent(item, clickEvent, toggleType, true);
				clickEvent.item = item;
				if (clickEvent.item != null) {
					clickEvent.data = clickEvent.item.getData();
				}
				if (isChangeSelectionOnClickPlus()) {
					getBody().notifyListeners(SWT.Selection, clickEvent);
				}
				return;
			}
			//Cell selection mode: select the clicked cell
			if (_cellSelectionEnabled) {
				STableCell selCell = getCell(pt);
				if (selCell == null)
					return;
				if (isCellSelectable(selCell)) {
					if (!selCell.isSelected()) {
						setSelectedCell(selCell);

						// XXX move this into setSelectedCell
						int oldType = e.type;
						e.type = SWT.Selection;
						notifyCellListener(e, item);
						e.type = oldType;
					}
				}
				return;
			}
			//Shift is pressed, then run the selection code
			boolean shift = (e.stateMask & SWT.MOD2) != 0;
			//Control is pressed, then run the selection code
			boolean control = (e.stateMask & SWT.MOD1) != 0;
			// Shift keeps an existing anchor, or takes the focus item as the new one. Any other
			// click drops the anchor.
			if (shift) {
				if (getAnchorItem() == null)
					setAnchorItem(getFocusItem());
			} else
				setAnchorItem(null);
			//If the current item is selected
			if (item.isSelected() && !gutterSelectionEnabled) {
				setFocusItem(item);
				setMouseDownItem(item);
				_lastMouseDownTime = e.time;
				return;
			}

			_lastMouseDownTime = e.time;

			if (!isControlItem(item))
				mouseDownAction(e, item, shift, control);
		} else {
			//setFocusItem () does not cause selection to be refreshed, 
			//but just switch the "selected" state
			setFocusItem(item);
		}
	}

	private void onBodyMouseUp(Event e) {
		STableItem item = getMouseDownItem();
		if (item != null && !item.isSelectable())
			return;
		// only Mouse with Button 1 here
		if ((e.stateMask & SWT.BUTTON1) != 0 && item != null) {
			boolean shift = (e.stateMask & SWT.MOD2) != 0;
			boolean control = (e.stateMask & SWT.MOD1) != 0;
			STableItem current = getItem(new Point(e.x, e.y));
			// Releasing over another item, or over one that is no longer the focus item, cancels
			// the deferred action.
			if (current == null || current != item || current != getFocusItem()){
				setMouseDownItem(null);
				return;
			}
			if (!isControlItem(item))
				mouseDownAction(e, current, shift, control);
		}
		setMouseDownItem(null);
		if ((e.stateMask & SWT.BUTTON3) != 0) {
			Event me = new Event();
			me.button = e.button;
			me.stateMask = e.stateMask;
			me.x = e.x;
			me.y = e.y;
			me.widget = this;
			me.time = e.time;
			Menu m = getMenu();
			if (m != null)
				m.setVisible(true);
		}

	}
	void mouseDownAction(
		final Event e,
		final STableItem item,
		final boolean shift,
		final boolean control) {

		if (control && e.button == 1 && !shift) {
			toggleSelectionState(e, item);
			//setFocusItem () does not cause selection to be refreshed, but just switch the "selected" state
			setFocusItem(item);
		} else if (shift && e.button == 1) {
			// A shift range can reach items that are not yet loaded. The items between the two
			// positions are ensured first, and the selection runs in the job afterwards.
			CollectionPosition p1 = item.getCollectionPosition();
			CollectionPosition p2 =
				getAnchorItem().getCollectionPosition();

			DisplayUIJob ddjob1 =
				new DisplayUIJob("onBodyKeyDownPostUIJob") {
				public void runInUIThread() {
					// Without Ctrl the old selection is cleared before the range is selected. With
					// Ctrl the range is added to it.
					if (!control) {
						internalSelect(
							e,
							item,
							shift,
							true,
							true,
							true);
					} else {
						internalSelect(
							e,
							item,
							shift,
							false,
							true,
							true);
					}
				}
			};
			ensureItems(p1, p2, ddjob1);

		} else {
			if (gutterSelectionEnabled) {
				STableItem previousFocusItem = null;
				if (getFocusItem() != null)
					previousFocusItem = getFocusItem();
				setFocusItem(item);
				setAnchorItem(null);
				if(previousFocusItem!=item){
					//Redraw the previous focus item and current focus item
					item.redraw();
					if(previousFocusItem!=null)
						previousFocusItem.redraw();
				}
			} else {
				internalSelect(e, item, shift, true, true, true);
			}
		}
	}

	// Whether targetItem lies within the area height, starting from topItem
	private boolean isItemVisibleInTable(
		STableItem targetItem,
		STableItem topItem,
		Rectangle area) {
		int bodyHeight = area.height;

		if (topItem == null)
			return false;
		int totalHeight = 0;

		ListIterator itr =
			getItemListIterator(topItem, false);

		// An item counts as visible if it starts above the area's bottom edge, even if only partly
		// shown. With 20-pixel rows and a 50-pixel area, the rows at offsets 0, 20 and 40 match.
		while (totalHeight < bodyHeight && itr.hasNext()) {
			STableItem element =
				(STableItem) itr.next();
			if (element.equals(targetItem)) {
				return true;
			}

			totalHeight += element.getHeight();
		}
		return false;
	}

	public boolean isFocusItemVisibleBeforeResize() {
		return isItemVisible;
	}

	void onBodyResize(Event e) {
		// This must run before bodyClientArea is updated, so that isFocusItemVisibleBeforeResize
		// reports the pre-resize state.
		isItemVisible =
			isItemVisibleInTable(
				getFocusItem(),
				getTopItem(),
				bodyClientArea);
		bodyClientArea = getBody().getClientArea();
		isHighContrast = getDisplay().getHighContrast();

		Object callerobj = getData("tableItem");
		if(callerobj !=null && callerobj instanceof STableItem){
			((STableItem)callerobj).justify();
		}
		
		//If it's not resize, but move
		Point ptLeft = getBody().toDisplay(0, 0);

		// An unchanged origin means a true resize. If that leaves spare space below the last row,
		// the table scrolls to fill it and the job does the layout.
		if (ptLeft.equals(bodyStartPosition)) {
			if(isSpaceLargerThanOneLineAtBottom()){
				ensureLastPositionAtBottom(0,
						new DisplayUIJob("verticalScrollCompletePostUIJob") {
							public void runInUIThread() {
								if (getBody() != null
										&& !getBody().isDisposed()) {
									justify(false);
									redraw();
								}
							}
						});
				return;
			}
		} else {
			bodyStartPosition = ptLeft;
		}

		if (isInTallRowScroll()) {
			isInTallRowScroll = false;
			highRowPos = 0;
		}

		justify(false);
		redraw();
	}

	void internalSelect(
		final STableItem item,
		final boolean shift,
		final boolean ctrlKey,
		final boolean reveal,
		final boolean notify) {
			internalSelect(null, item, shift, ctrlKey, reveal, notify);
	}

	private void internalSelect(
		Event trigger,
		final STableItem item,
		final boolean shift,
		final boolean ctrlKey,
		final boolean reveal,
		final boolean notify) {
		
		// A non-null keySatus marks a keyboard-driven call. It is cleared at the end, so it
		// affects only this one call.
		int stateKey = 0;
		if(keySatus != null){
			stateKey = 1;
		}else{
			stateKey = 0;
		}
			
		if (ctrlKey|| 
			!allowsMultipleSelection()) {
			// After a keyboard Shift+Up/Down call, the next keyboard call keeps the current
			// selection instead of clearing it.
			if(!(stateKey == 1 && isLastShiftArrowUpOrDown))
				//Clean all the items which are in selected status
				clearSelection();
		}
		Event newTrigger = null;
		
		if (notify && item != null) {
			newTrigger = new Event();
			if(trigger != null){
				newTrigger.detail = trigger.button;
				newTrigger.x = trigger.x;
				newTrigger.y = trigger.y;
				newTrigger.stateMask = trigger.stateMask;
			}
			
			newTrigger.item = item;
			if( shift == true )
			{
				newTrigger.stateMask |= SWT.MOD2;
			}
			if( newTrigger.item != null )
			{
				newTrigger.data = newTrigger.item.getData();				
			}
			// In gutter mode listeners are notified before the selection changes. Otherwise they
			// are notified after, at the end of this method.
			if (gutterSelectionEnabled) {
			getBody().notifyListeners(SWT.Selection, newTrigger);
			}
		}
		
		if (item != null && shift && allowsMultipleSelection()) {
			STableItem anchor = getAnchorItem();
			if (anchor != null ) {
				//Select the range of elements anchor-item
				if(stateKey == 1 && isLastShiftArrowUpOrDown){
					select(item, anchor, true);					
				}else{
					select(item, anchor);					
				}
			}
			setFocusItem(item);
			if (reveal)
				showSelection();
		} else if (item != null) {
			select(item);
			setFocusItem(item);
			if (reveal)
				showSelection();
		}
		if(!gutterSelectionEnabled){
			if(newTrigger!=null){
				getBody().notifyListeners(SWT.Selection, newTrigger);
			}
		}
		if(stateKey == 1){
			isLastShiftArrowUpOrDown = true;
		}else {
			isLastShiftArrowUpOrDown = false;
		}
		if(keySatus != null){
			keySatus = null;
		}
	}

	void gutterToggleState(Event trigger, final STableItem item) {
		if (item == null || item.isDisposed())
			return;
		if (!item.isSelected()) {
			addToSelection(item);
			item.redraw();
		} else {
			removeFromSelection(item);
			item.redraw();
		}
		Event notifyTrig = new Event();
		if(trigger != null){
			notifyTrig.detail = trigger.button;
			notifyTrig.x = trigger.x;
			notifyTrig.y = trigger.y;
			notifyTrig.stateMask = trigger.stateMask;
		}
		notifyTrig.item = item;
		// MOD1 is added so listeners see the toggle as a Ctrl-modified selection.
		notifyTrig.stateMask |= SWT.MOD1;
		if( notifyTrig.item != null )
		{
			notifyTrig.data = notifyTrig.item.getData();				
		}			
		getBody().notifyListeners(SWT.Selection, notifyTrig);
	}
	
	private void internalDeselect(Event trigger,
			final STableItem item,
			final boolean notify) {
		if (item == null)
			return;
		if (!item.isSelected())
			return;
		removeFromSelection(item);
		item.redraw();
		if (notify) {
			Event newTrigger = new Event();
			newTrigger.item = item;
			if( trigger != null )
			{
				newTrigger.detail = trigger.button;
				newTrigger.x = trigger.x;
				newTrigger.y = trigger.y;
				newTrigger.stateMask = trigger.stateMask;				
			}
			if( newTrigger.item != null )
			{
				newTrigger.data = newTrigger.item.getData();				
			}			
			getBody().notifyListeners(SWT.Selection, newTrigger);
		}
	}

	void addColumn(STableColumn tableColumn, int columnIndex) {
		//Directly return, not insert to list
		if ("ID_VERTICAL_RESOLVED".equals(tableColumn.getId())) {
			return;
		}
		_tableColumns.add(columnIndex, tableColumn);
		_visualColumns = getVisualColumns();
		_columns = getColumns();
		// Columns after the insertion point shift by one, so their indices are rewritten to match
		// their list positions.
		for(int i = columnIndex + 1; i < _tableColumns.size(); i++) {
			STableColumn col = (STableColumn)_tableColumns.get(i);
			col.setIndex(i);
		}
		setJustified(false);
		
	}

	/**
	 * Answer the color used for the receiver's foreground.
	 *
	 * @return a Color representing the foreground color of the receiver.
	 */
	public Color getForeground(){
		if(_foregroundColor!=null)
			return _foregroundColor;
		return getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND);
	}

	/**
	 * Set the color used for the foreground of the composite.
	 */
	public void setForeground(Color color){
		_foregroundColor=color;
		super.setForeground(color);
	}
	
	/**
	 * Answer the color used for the receiver's background.
	 *
	 * @return a Color representing the background color of the receiver.
	 */
	public Color getBackground(){
		// High contrast ignores any custom background.
		if(isHighContrast)
		{
			return getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
		}
		else
		{
			if(_backgroundColor!=null)
				return _backgroundColor;
			return getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
		}
	}

	/**
	 * Set the color used for the background of the composite and its body.
	 * In high contrast mode the system list background is used instead.
	 */
	public void setBackground(Color color) {
		// In high contrast the given color is not stored, so getBackground cannot return it later.
		if(isHighContrast)
		{
			_body.setBackground(this.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
			super.setBackground(this.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		}
		else
		{
			_backgroundColor=color;
			_body.setBackground(color);
			super.setBackground(color);
		}
	}
	
	Font getTableFont(){
		return this.getParent().getFont();
	}

	/** 
	 * Get the currently set object padding
	 * @return int the object padding
	 */
	public int getObjectPadding() {
		return _objectPadding;
	}

	/** 
	* Sets the object padding.
	* @param padding the number of pixels to be buffered around the table
	*/
	public void setObjectPadding(int padding) {
		_objectPadding = padding;
	}
	
	/**
	 * Return the bounds of a table cell with respect to the
	 * origin of the table.
	 */
	public Rectangle getCellBounds(STableItem item, STableColumn column) {
		Rectangle itemBounds = getItemBounds(item);
		
		//Ensure that item has been justified.
		if(item .isJustified()){
			itemBounds.height = item.getJustifyData().getHeight();
		} else {
			itemBounds.height = item.justify ().getHeight();
		}
		
		if(verticalDisplay){
			int i = column.getIndex();
			int n = verticalLayout.size();
			if(n == 0)
				return itemBounds;
			
			int x;
			int y = 0;
			int width = 0;
			int height;
			int maxColumn;
			List columnIndex;
			columnIndex = null;
			for(int j = 0; j < n; j++){
				columnIndex = (List)verticalLayout.get(j);
				maxColumn = columnIndex.size();
				for(int k = 0; k < maxColumn; k++){
					if(i==((Integer)columnIndex.get(k)).intValue()){
						// Each vertical layout row gets an equal band of the item height. With a
						// height of 60 and 3 rows, (60 + 3) / 3 = 21, so a column in row 1 starts
						// 21 pixels down. A column found in no row keeps y = 0.
						height = (itemBounds.height + n) / n;
						y = j * height;
					}
				}
			}	
			x = getVerticalColumnStart(column.getIndex());
			height = (itemBounds.height + n) / n;
			width = column.getWidth();
			itemBounds.x = x;
			itemBounds.y += y;
			itemBounds.height = height;
			itemBounds.width = width;
		} else {
			int endPosition;
			int startColumnIndex;
			int endColumnIndex;
			int x;
			int j;
			STableColumn column_;
			if(isColumnMerged && column.parentColumn!=null){//resolved column
				// A resolved column starts where the cell in the previous visual column ends.
				endColumnIndex = column.getVisualIndex()-1;
				endPosition = item.getCell(endColumnIndex).endPosition;
				x = endPosition;
				itemBounds.width = column.getWidth();
				itemBounds.x = x ;
			}else if(isColumnMerged && column.childrenColumn!=null){//merged column
				startColumnIndex = column.getVisualIndex();
				x = getColumnStart(startColumnIndex);
				itemBounds.width = column.getMergedWidth();
				itemBounds.x = x ;
			} else {
				startColumnIndex = column.getVisualIndex();
				x = getColumnStart(startColumnIndex);

				endColumnIndex = item.getColumnSpan(startColumnIndex) - 1;
				int width = 0;
				// A spanning cell's width is the sum of the non-hidden columns it covers. The
				// first of them is the given column itself.
				for(j = 0; j <= endColumnIndex; j++) {
					column_ = (j == 0) ? column : getColumn(startColumnIndex + j);
					
					if(column_ != null && !column_.isHidden())
						width += column_.getWidth();
				}
				itemBounds.width = width ;
				itemBounds.x = x ;
			}
		}
		return itemBounds;
	}
	
	/**
	 * Return the bounds of the column with respect to the
	 * table.
	 */
	public Rectangle getCellBounds(STableColumn column) {
		Rectangle cellB = new Rectangle(0, 0, 0 ,0);
		int x = 0;
		
		if(isVerticalDisplay())
			x = x + getVerticalColumnStart(column.getIndex() );
		else
			x = x + getColumnStart(column.getVisualIndex());
		cellB.width = column.getWidth();
		cellB.x = x ;
		return cellB;
	}
	
	/**
	 * Return the bounds of a table item relative to the current
	 * top item of the table.
	 */
	public Rectangle getItemBounds(STableItem item) {
		Rectangle clientA = _body.getClientArea();
		// x is shifted by the horizontal scroll origin, so bounds follow horizontal scrolling.
		int x = - getHorizontalOrigin();
		int y = 0;
		
		int width;
		if (getFullRowSelection()) {
			width = Math.max(clientA.width, getWidth());
		} else {
			width = getWidth();
		}
		int height = item.getHeight();
		Rectangle itemBounds = new Rectangle(x, y, width, height);
		
		int distance = 0;
		STableItem topItem = getTopItemInternal();
		try {
			distance = calcDistance(topItem, item, false);
		} catch (NoSuchTableItemException e) {
			// An item that cannot be reached from the top item is placed at Integer.MAX_VALUE or
			// MIN_VALUE, after or before the top item, so it lies outside any visible area.
			if(topItem == null){
				y = 0;
			} else {
				CPComparator cmp = getCpComparator();
				if(cmp.compare(item, topItem) >= 0) {
					y = Integer.MAX_VALUE;
				} else {
					y = Integer.MIN_VALUE;
				}
			}
			itemBounds.y = y;
			return itemBounds;
		} 
		
		// For items above the top item, the distance is corrected by the difference in height
		// between the two items. For example, -30 with heights 20 and 25 gives -25.
		if(distance < 0){
			distance -= item.getHeight();
			distance += topItem.getHeight();
		}
		y = distance;
		itemBounds.y = y;
		return itemBounds;
	}

}
