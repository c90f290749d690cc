package com.ibm.rcp.swt.swidgets.table;
import com.ibm.rcp.swt.swidgets.StyledWidget;
import com.ibm.rcp.swt.swidgets.skins.Skin;
import com.ibm.rcp.swt.swidgets.skins.styled.StyledTableSkin;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.TypedListener;

public class STable extends Canvas implements StyledWidget {
	private STableHeader _header;

	private STableItem _focusItem;

	private List _fetchListeners;

	private LinkedList _selectionList;

	ArrayList _tableItemMap;

	private Listener _headerListener;

	private Color _lineColor;

	boolean _headerVisible;

	boolean isHighContrast;

	boolean _linesVisible;

	private CollectionPosition _firstPosition;

	CollectionPosition _lastPosition;

	private boolean _virtualTable;

	private boolean verticalDisplay;

	private boolean gutterSelectionEnabled;
	private boolean horizontalBarVisible = true;
	private int _lineStyle = SWT.LINE_SOLID;

	private int _deltaVirtualCount;
	private int _horizontalOrigin;
	private int _adjustScrollBarsDepth;

	private int verticalBarCurrentSelection = -1;
	private boolean isWidthDirty = true;
	private int tableWidth;

	Rectangle bodyClientArea = new Rectangle(0, 0, 0, 0);

	boolean isColumnMerged = false;

	private KeyStatusUtil keySatus;

	/**
	 * Get a iterator of the table items given a starting point.
	 */
	ListIterator getItemListIterator(STableItem startingPoint,
			boolean includetreeCollapsed, boolean includeFilteroutItems) {
		return getRootItem().getTreeIterator(startingPoint,
				includetreeCollapsed, includeFilteroutItems);
	}

	/**
	 * Get a iterator of the table items starting at the first item.
	 */
	ListIterator getItemListIterator(boolean includetreeCollapsed,
			boolean includeFilteroutItems) {
		return getItemListIterator(getRootItem().getItem(0),
				includetreeCollapsed, includeFilteroutItems);
	}

	/**
	 * Get a iterator of the table items.
	 */
	public ListIterator getItemIterator() {
		return getItemListIterator(true, true);
	}

	private STableItem[] getSelectionItem() {
		STableItem[] result = new STableItem[_selectionList.size()];
		return (STableItem[]) _selectionList.toArray(result);
	}

	/**
	 * Get an array of items that are selected.
	 */
	public STableItem[] getSelection() {
		STableItem[] selection = getSelectionItem();
		// with gutter selection enabled, hand back an empty array rather than
		// an empty or missing selection
		if (getGutterSelectionEnabled()) {
			if (selection != null && selection.length > 0) {
				return selection;
			} else {
				return new STableItem[0];
			}
		}
		return selection;
	}

	/**
	 * Get the number of items that are currently selected.
	 * 
	 * <p>
	 * This call is performance sensitive, and should be used instead of
	 * <code>getSelection().length</code>.
	 * </p>
	 */
	public int getSelectionCount() {
		return _selectionList.size();
	}

	/**
	 * Get the index of the focused selected item, or of the first selected
	 * item.
	 */
	public int getSelectionIndex() {
		if (getSelectionCount() > 0) {
			// The focus item is preferred when it is selected; otherwise the earliest item added
			// to the selection list is used.
			STableItem tableItem = getFocusItem();
			if (tableItem != null && tableItem.isSelected()) {
				return indexOfScreen(tableItem);
			} else {
				return indexOfScreen((STableItem) _selectionList.get(0));
			}
		} else {
			return -1;
		}
	}

	/**
	 * Get the index of all selected items.
	 */
	public int[] getSelectionIndices() {
		int[] retArray = new int[_selectionList.size()];
		ListIterator listIterator = _selectionList.listIterator();
		int arrayCount = 0;
		while (listIterator.hasNext()) {
			retArray[arrayCount++] = indexOfScreen((STableItem) listIterator
					.next());
		}
		return retArray;
	}

	/**
	 * Get the index of first visible item in the table.
	 */
	public int getTopIndex() {
		STableItem item = getTopItemInternal();
		// When there is no top item, the result is 0.
		return (item != null) ? indexOfScreen(item) : 0;
	}

	/**
	 * Returns the width of the table.
	 */
	public int getWidth() {
		// In vertical display the width is the body's client width, and it is pushed to the layout
		// data as the wrap width on every call; the column sum and its cache are skipped.
		if (verticalDisplay) {
			int wrapWidth = bodyClientArea.width;
			getVerticalLayoutData().setWrapWidth(wrapWidth);
			return wrapWidth;
		}
		// The cached sum is reused until isWidthDirty is set again; this method only ever clears
		// it.
		if (!isWidthDirty)
			return tableWidth;
		int width = 0;
		STableColumn tablecolumns[] = getColumns();
		for (int i = 0; i < tablecolumns.length; i++) {
			if (tablecolumns[i].isHidden())
				continue;
			// Hidden columns count nothing. With merged columns, a column with children adds its
			// merged width, a column under a parent adds nothing, and any other column adds its
			// own width. For example, unmerged widths 100, hidden 50 and 80 give 180.
			if (!isColumnMerged) {
				width += tablecolumns[i].getWidth();
			} else {
				if (tablecolumns[i].childrenColumn != null)
					width += tablecolumns[i].getMergedWidth();
				else if (tablecolumns[i].parentColumn == null)
					width += tablecolumns[i].getWidth();
			}
		}
		tableWidth = width;
		isWidthDirty = false;
		return width;
	}

	/**
	 * Returns the height of this Table.
	 */
	int getHeight() {
		ListIterator iter = getItemListIterator();
		int height = 0;
		while (iter.hasNext()) {
			STableItem item = (STableItem) iter.next();
			height += item.getDisplayHeight();
		}
		return height;
	}

	/**
	 * Returns the zero-relative index of the given column, or -1 if the
	 * column is disposed.
	 */
	public int indexOf(STableColumn column) {
		checkWidget();
		if (column == null)
			SWT.error(SWT.ERROR_INVALID_ARGUMENT);
		// A disposed column gives -1, but a null column raises an error.
		if (column.isDisposed())
			return -1;
		return column.getIndex();
	}

	/**
	 * Returns the zero-relative index of the given item within the root item.
	 */
	public int indexOf(STableItem item) {
		checkWidget();
		if (item == null)
			SWT.error(SWT.ERROR_INVALID_ARGUMENT);
		return getRootItem().indexOf(item);
	}

	public int indexOf(CollectionPosition position) {
		return getRootItem().indexOf(position);
	}

	/**
	 * A null or disposed item gives 0, as does any table mode other than 0, 1 or 2.
	 */
	int indexOfScreen(STableItem item) {
		if (item == null || item.isDisposed()) {
			return 0;
		}
		int index = 0;
		switch (getTableMode()) {
		case 0:
		case 2:
			index = item.getCollectionPosition().getOffset();
			break;
		case 1:
			// hierarchical: add up the rows shown above the item
			ListIterator iter = getItemListIterator(false, true);
			while (iter.hasNext()) {
				STableItem currentItem = (STableItem) iter.next();

				if (currentItem.equals(item))
					return index
							+ currentItem.getCollectionPosition().getOffset();
				// Each ancestor of the item adds its offset plus one for its own row. Each
				// expanded row that is not an ancestor adds its virtual child count.
				if (item.isOffspring(currentItem)) {
					index += currentItem.getCollectionPosition().getOffset() + 1;
				} else if (currentItem.isExpanded()) {
					index += currentItem.getVirtualItemCount();
				}
			}
		}

		return index;
	}

	/**
	 * Removes the given item from the receiver.
	 */
	public void remove(STableItem removeItem) {

		if (removeItem == null)
			SWT.error(SWT.ERROR_INVALID_ARGUMENT);
		if (removeItem.isDisposed())
			SWT.error(SWT.ERROR_INVALID_ARGUMENT);

		STableItem topItem = null;

		// find the next sibling if one exists
		topItem = removeItem.getNextSibling(false, false);

		//if the next item(sibling) didn't exist,get the previous one
		if (topItem == null) {
			topItem = removeItem.getPreviousSibling(false, false);
		}

		if (removeItem.getParent() != null) {
			removeItem.getParent().remove(removeItem);
		} else {
			getRootItem().remove(removeItem);
		}

		// remove the item from the select list
		if (removeItem.isSelected())
			removeFromSelection(removeItem);

		if (removeItem == null || removeItem.equals(getTopItemInternal())) {
			setTopItemInternal(topItem);
		}
		// move the focus off the removed item
		if (removeItem == null || removeItem.equals(getFocusItem())) {
			setFocusItem(topItem);
		}

		// Anchor and mouse-down item are cleared on every removal, not only when they pointed at
		// the removed item.
		setAnchorItem(null);
		setMouseDownItem(null);
		justify();

		//calling redraw on the table to reset the view correctly.
		redraw();
	}

	/**
	 * Removes all of the items from the receiver.
	 */
	public void removeAll() {
		checkWidget();
		getRootItem().removeAll();
		_tableItemMap.clear();
		setJustified(false);

		redraw();
	}

	/**
	 * Removes the listener.
	 * 
	 * @param listener
	 *            the listener to remove
	 */
	public void removeFetchListener(FetchListener listener) {
		if (_fetchListeners != null)
			_fetchListeners.remove(listener);
	}

	/**
	 * Removes the listener.
	 * 
	 * @param listener
	 *            the listener to remove
	 */
	public void removeSelectionListener(SelectionListener listener) {
		TypedListener internalListener = new TypedListener(listener);
		getBody().removeListener(SWT.Selection, internalListener);
		getBody().removeListener(SWT.DefaultSelection, internalListener);
	}

	/**
	 * Adds the given item to the selection.
	 */
	public void select(STableItem item) {
		checkWidget();
		if (item == null)
			SWT.error(SWT.ERROR_INVALID_ARGUMENT);
		if (item.isDisposed())
			SWT.error(SWT.ERROR_INVALID_ARGUMENT);
		select(item, true);
	}

	private void unselect(STableItem item) {
		checkWidget();

		if (item == null)
			SWT.error(SWT.ERROR_INVALID_ARGUMENT);
		if (item.isDisposed())
			SWT.error(SWT.ERROR_INVALID_ARGUMENT);
		select(item, false);
	}

	private void select(STableItem item, boolean select) {
		if (item != null) {
			if (select)
				addToSelection(item);
			else
				removeFromSelection(item);
		}
	}

	private void select(STableItem startItem, STableItem endItem, boolean select) {
		STableItem start = startItem;
		STableItem end = endItem;
		if (start.isDisposed() || end.isDisposed() || keySatus == null)
			return;

		// This extends a keyboard range selection from the current focus item. It depends on the
		// arrow direction and on whether the focus item is first or last among its siblings.
		boolean rangedown = keySatus.isArrowDown();
		STableItem currentAnchor = getFocusItem();
		boolean startItemIsFirst = isFirstItem(currentAnchor, currentAnchor
				.getParent());
		boolean endItemIsLast = isLastestItem(currentAnchor, currentAnchor
				.getParent());

		if (start.isBefore(end)) {
			if (rangedown || start.equals(end)) {
				if (!endItemIsLast) {
					if (!(startItemIsFirst && start.equals(end)))
						unselect(currentAnchor);
				}
			} else {
				// going from end to start
				if (!start.isSelected())
					select(start);
			}
		} else { // start is after end.
			if (rangedown) {

				if (!start.isSelected())
					select(start);

			} else if (!startItemIsFirst)
				unselect(currentAnchor);

		}
	}

	private void select(STableItem startItem, STableItem endItem) {
		STableItem start = startItem;
		STableItem end = endItem;

		// start from the other end when the start item is gone
		if (start.isDisposed()) {
			STableItem tempItem = start;
			start = end;
			end = tempItem;
		}
		if (start.isDisposed())
			return;

		ListIterator iter;
		if (start.isBefore(end)) {
			iter = getItemListIterator(start, true, true);
			while (iter.hasNext()) {
				STableItem theItem = (STableItem) iter.next();
				select(theItem);
				if (theItem.equals(end))
					break;
			}
		} else {
			iter = getItemListIterator(start, true, true);
			while (iter.hasPrevious()) {
				STableItem theItem = (STableItem) iter.previous();
				select(theItem);
				if (theItem.equals(end))
					break;
			}
		}
	}

	/**
	 * Selects all of the items in the receiver.
	 */
	public void selectAll() {
		// In single-selection mode selectAll does nothing at all.
		if (!allowsMultipleSelection())
			return;
		if (isVirtualTable()) {
			int firstIndex = getFirstCollectionPosition().getOffset();
			int lastIndex = getLastCollectionPosition().getOffset();
			// For example, first and last offsets 10 and 59 request 50 items.
			int fetchCount = lastIndex - firstIndex + 1;
			fireFetchEvent(getRootItem(), getRootItem().getFirst(false, false),
					fetchCount, -2147483647, null, new FetchCompleteListener() {

						public void fetchComplete(Object context) {
							setSelection(getRootItem().getFirst(false, false),
									getRootItem().getLast(false, false));
						}

						public void fetchInterruptted() {
						}

					});
			// The selection is applied now and again when the fetch completes, so that fetched
			// items are included.
			setSelection(getRootItem().getFirst(false, false), getRootItem().getLast(
					false, false));
		} else
			setSelection(getRootItem().getFirst(false, false), getRootItem().getLast(
					false, false));
	}

	/**
	 * Passes the focus on to the table body.
	 */
	public boolean forceFocus() {
		return getBody().forceFocus();
	}

	/**
	 * Overriding Control.setFont() to trigger table rejustification
	 */
	public void setFont(Font font) {
		
		// In high-contrast mode the font cannot be changed, and getFont always returns the system
		// font.
		if (isHighContrast)
			return;
		
		super.setFont(font);
		Skin skin = getSkin();
		if (skin != null  && skin instanceof StyledTableSkin)
			((StyledTableSkin) skin).setTableCellFont(font);
		setRejustifyAll();
	}

	/**
	 * Overriding Control.getFont() to provide intelligent default.
	 */
	public Font getFont() {
		if (isHighContrast)
			return getDisplay().getSystemFont();
		Font font = null;
		Skin skin = getSkin();
		// The skin's cell font takes precedence over the control's own font.
		if (skin != null  && skin instanceof StyledTableSkin)
			font = ((StyledTableSkin) skin).getTableCellFont();
		if (font == null)
			font = super.getFont();
		return font;
	}

	void setRejustifyAll() {
		setJustified(false);
		//need to set the status for each item
		ListIterator iter = getItemIterator();
		if (iter != null) {
			STableItem item = null;
			while (iter.hasNext()) {
				item = (STableItem) iter.next();
				item.setJustified(false);
			}
		}
	}

	/**
	 * This is used to show the table header.
	 */
	public void setHeaderVisible(boolean show) {
		if (show != _headerVisible) {

			if (show) {
				// A new header is created each time it is shown and disposed when hidden, so the
				// header listener is hooked again each time.
				_header = new STableHeader(this, 538705928);
				_headerVisible = true;
				hookHeaderListeners();
				initAccessibleHeader();
			} else {
				_header.dispose();
				_header = null;
				_headerVisible = false;
			}
			// set the table margin header visibility.
			if (gutterSelectionEnabled)
				getSelectionMargin().setTableMarginHeaderVisible(show);

			layout(false);
		}
	}

	public void setVirtualRange(CollectionPosition firstPosition,
			CollectionPosition secondPosition) {
		// When the range is reversed only the item count is zeroed. The stored positions and the
		// virtual flag keep their previous values.
		if (firstPosition.compareTo(secondPosition) > 0) {
			// first should not be greater than second; set the size to 0
			getRootItem().setVirtualItemCount(0);
			return;
		}

		_virtualTable = true;
		_firstPosition = firstPosition;
		_lastPosition = secondPosition;
		_deltaVirtualCount = 0;

		// The range is inclusive. For example, offsets 5 and 14 give 10 virtual items.
		getRootItem().setVirtualItemCount(
				_lastPosition.getOffset() - _firstPosition.getOffset() + 1);
	}

	/**
	 * Adjust scrollbars.
	 * 
	 * <p>
	 * Adjust the max, min, thumb and page increments.
	 */
	public void adjustScrollBars() {
		// guard against deeply re-entrant adjustment
		if (_adjustScrollBarsDepth > 2) {
			return;
		}

		ScrollBar verticalBar = getBody().getVerticalBar();
		boolean showVBar = false;
		ScrollBar horizontalBar = getBody().getHorizontalBar();
		boolean showHBar = false;

		// Adjust the HBar: show it when the table is wider than the body.
		if ((horizontalBar) != null) {
			//get the width of the table header.
			int headerWidth = bodyClientArea.width;
			// get the total width of the table.
			int totlTableWidth = getWidth();

			if (totlTableWidth > headerWidth) {
				showHBar = true;
			}

			if (showHBar && horizontalBarVisible) {
				if (horizontalBar.isEnabled() == false) {
					horizontalBar.setEnabled(true);
				}
				int maxWidth = totlTableWidth;
				//if horizontal offset + presently displayed width is
				// greater than the new width
				//then scroll left to show the rightmost column of the
				// table.
				int displayStartX = getHorizontalOrigin();
				int minimum = 0;
				int maximum = maxWidth; // total table width
				int thumb = headerWidth;
				int increment = 50;// default increment.
				int pageIncrement = headerWidth;
				// If the visible window would run past the table's right edge, scroll by the gap
				// between the bar's current selection and the stored origin.
				if ((displayStartX + pageIncrement) > maximum) {
					scrollHorizontal(horizontalBar.getSelection()
							- getHorizontalOrigin());
				}
				horizontalBar.setValues(displayStartX, minimum, maximum,
						thumb, increment, pageIncrement);

				if (!horizontalBar.getVisible()) {
					horizontalBar.setVisible(true);
				}
			}
			else if (horizontalBar != null && horizontalBar.getVisible()) {
				// Scroll back by one page increment before hiding the bar.
				scrollHorizontal(-horizontalBar.getPageIncrement());
				horizontalBar.setVisible(false);
			}
		}
		// An inactive table only disables the vertical bar and skips all vertical sizing below.
		if (isTableActive() == false && getBody().getVerticalBar() != null) {
			getBody().getVerticalBar().setEnabled(false);
			return;
		}

		STableItem topChild = getTopItemInternal();
		STableItem bottomChild = getBottomItem(false);
		int rowCount = getVirtualTableCount(false);
		int topIndex = getTopIndex();
		int presentlyDisplayedRows = bodyClientArea.height;

		if(getTallestRow()==0) {
			if (verticalBar != null && !verticalBar.isDisposed() && verticalBar.isVisible()) {
				verticalBar.setVisible(false);
			}
			return;
		}

		if (topChild == null || topChild.isDisposed() || bottomChild == null
				|| bottomChild.isDisposed()) {
			if (verticalBar != null && !verticalBar.isDisposed()) {
				verticalBar.setVisible(false);
			}
			return;
		}

		// getTallestRow() cannot be zero here because that case returned above. For example, a 200
		// pixel body with a tallest row of 20 gives a pageSize of 10.
		int pageSize = presentlyDisplayedRows / getTallestRow();

		// This is the number of rows from the top item to the bottom item inclusive. For example,
		// show indices 4 to 13 give 10; the same value is used below as both the thumb and the
		// page increment.
		int count = bottomChild._showIndex - topChild._showIndex + 1;

		int bottomRowCount = rowCount - count;

		if (verticalBar == null && horizontalBar == null)
			return;

		// This is raised only after every early return above, so it stays balanced. Any call that
		// re-enters while it is raised sees the higher depth, and the check at the top stops
		// nesting past depth 2.
		_adjustScrollBarsDepth++;

		// show the VBar when there are rows beneath the viewable area or the
		// table is scrolled down.
		if (verticalBar != null && bottomRowCount > 0 && count > 0
				&& (rowCount > pageSize || topIndex > 0))
			showVBar = true;
		if (showVBar) {

			//make sure the vertical bar is enabled.
			if (verticalBar.isEnabled() == false) {
				verticalBar.setEnabled(true);
			}
			int displayStartY = Math.max(count, 0);
			int newSelect = topIndex;
			int minimum = 0;

			int maximum = rowCount;
			int thumb = displayStartY;
			int increment = 1;
			int pageIncrement = displayStartY;

			verticalBarCurrentSelection = newSelect;
			verticalBar.setValues(newSelect, minimum, maximum, thumb,
					increment, pageIncrement);
			if (verticalBar.getVisible() == false) {
				verticalBar.setVisible(true);
			}

		} else {
			if (verticalBar != null && verticalBar.getVisible()) {
				verticalBar.setVisible(false);
			}
			// Without a vertical bar the view always starts at the first item.
			topChild = getRootItem().getFirst(false, false);
			setTopItemInternal(topChild);
		}
		_adjustScrollBarsDepth--;
	}

	/**
	 * Gets the horizontal offset.
	 * 
	 * @return the horizontal offset
	 */
	public int getHorizontalOrigin() {
		return _horizontalOrigin;
	}

	/**
	 * Gives the bottom-most item within the table. If the items overflow the
	 * visible area and allowPartial is false, the item is moved back by up to
	 * two rows.
	 */
	public STableItem getBottomItem(boolean allowPartial) {
		int h = bodyClientArea.height;
		STableItem top = getTopItem();
		if (top == null) {
			return null;
		}
		ListIterator iter = getItemListIterator(top, false);
		int height = 0;
		STableItem item = top;
		while (height < h && iter.hasNext()) {
			item = (STableItem) iter.next();
			height += item.getHeight();
		}
		// When the last counted row overflows the body and partial rows are not allowed, the
		// iterator steps back by calling previous() at most twice.
		if (item != top && !allowPartial && height > h) {
			iter = getItemListIterator(item, false);
			int count = 0;
			while (iter.hasPrevious() && count < 2) {
				item = (STableItem) iter.previous();
				count++;
			}
		}
		return item;
	}

	//-----------------------------------------------------------------------------
	// OnHeader methods start
	//-----------------------------------------------------------------------------

	private void hookHeaderListeners() {
		_headerListener = new Listener() {
			/**
			 * Dispatches the events of the table header.
			 */
			public void handleEvent(Event event) {
				switch (event.type) {
				case SWT.Paint:
					onHeaderPaint(event);
					break;
				default:
				}
			}
		};
		
		int[] headerEvents = new int[] { SWT.Paint };
		for (int i = 0; i < headerEvents.length; i++) {
			_header.addListener(headerEvents[i], _headerListener);
		}
	}

	/** Notification that header needs to be displayed. */
	protected void onHeaderPaint(Event event) {
		// call STableHeader paint.
		if (getHeaderVisible()) {
			((STableHeader) getHeader()).paint(event);
		}
	}

	/**
	 * This is used to show the lines that surround the table items.
	 */
	public void setLinesVisible(boolean show) {

		_linesVisible = show;
	}

	/**
	 * Specifies the line style of Table header border.<br>
	 * Only SWT.LINE_SOLID or SWT.LINE_DOT is supported. DotForm can be only
	 * used when rowTemplate is not used.
	 */
	public void setLineStyle(int style) {
		_lineStyle = style;
		Skin skin = getSkin();
		if (skin != null  && skin instanceof StyledTableSkin)
			((StyledTableSkin) skin).setTableRowBorderStyle(style);
	}

	/**
	 * Provides the style of line which surrounds table items.
	 */
	public int getLineStyle() {
		return _lineStyle;
	}

	/**
	 * Sets the color of the lines surrounding table items.
	 * 
	 * @param c
	 *            the color of the lines surrounding table items.
	 */
	public void setLineColor(Color c) {
		_lineColor = c;
		Skin skin = getSkin();
		if (skin != null  && skin instanceof StyledTableSkin) {
			((StyledTableSkin) skin).setTableCellBorderColor(c);
		}
	}

	/**
	 * Provides the color of lines which surrounds table items;
	 */
	public Color getLineColor() {
		if (_lineColor == null)
			return getDisplay().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW);

		return _lineColor;
	}	

	/**
	 * Sets the number of lines in the table header.<br>
	 * 
	 * @param n
	 *            the number of lines in the table header.
	 */
	public void setHeaderLines(int n) {
		// Requires the header to be visible, because _header is null while it is hidden. The same
		// applies to the other header accessors below.
		_header.setLines(n);
	}

	/**
	 * Provides the number of lines in the table header;
	 */
	public int getHeaderLines() {
		return _header.getLines();
	}

	/**
	 * Sets the style of the table header. Only SWT.NONE, SWT.HEAVY or
	 * SWT.COLOR_LIST_BACKGROUND are supported.<br>
	 * 
	 * @param n
	 *            the style of the table header.
	 */
	public void setHeaderStyles(int n) {
		_header.setHeaderStyle(n);
	}

	/**
	 * Provides the style of the table header.
	 */
	public int getHeaderStyles() {
		return _header.getHeaderStyle();
	}

	/**
	 * Sets the background color of the table header.<br>
	 * Only native color is supported.
	 * 
	 * @param c
	 *            the background color of the table header.
	 */
	public void setHeaderBackground(Color c) {
		_header.setBackground(c);
		Skin skin = getSkin();
		if (skin != null   && skin instanceof StyledTableSkin)
			((StyledTableSkin) skin).setTableHeaderBackgroundColor(c);
		
	}

	/**
	 * Selects only the item at the given index and gives it the focus.
	 */
	public void select(int index) {
		deselectAll();
		select(getItem(index));
		// An index of -1 clears the selection and leaves the focus unchanged.
		if (index != -1)
			setFocusItem(getItem(index));
		showSelection();
	}

	private void setSelection(STableItem startItem, STableItem endItem) {
		STableItem start = startItem;
		STableItem end = endItem;

		deselectAll();
		select(start, end);
		// In single-selection mode the focus goes to the end item.
		if (!allowsMultipleSelection())
			start = end;
		if (start != null)
			setFocusItem(start);
		showSelection();
	}

	/**
	 * Selects an array of table items, optionally showing the selection.
	 */
	public void select(STableItem[] itemsToSelect, boolean setTopIndex) {
		select(itemsToSelect);
		if (setTopIndex) {
			showSelection();
		}
	}

	/**
	 * Adds an array of table items to be selected
	 */
	public void addSelection(STableItem[] itemsToSelect) {
		if (itemsToSelect == null)
			return;
		int length = itemsToSelect.length;
		if (length == 0)
			return;

		// In single-selection mode nothing is added if anything is already selected, and only the
		// first array entry is considered.
		if (!allowsMultipleSelection()) {
			if (_selectionList != null && _selectionList.size() > 0)
				return;
			length = 1;
		}

		STableItem firstItem = null;
		// The array is walked backwards so that firstItem ends as the lowest-index non-null entry.
		for (int i = length - 1; i >= 0; --i) {
			if (itemsToSelect[i] != null) {
				firstItem = itemsToSelect[i];
				select(itemsToSelect[i]);
			}
		}

		// Focus and anchor move only when there is no live focus item.
		if ((_focusItem == null || _focusItem.isDisposed()) && firstItem != null
				&& !firstItem.isDisposed()) {
			setFocusItem(firstItem);
			setAnchorItem(firstItem);
		}
	}

	/**
	 * Replaces the selection with the given array of table items.
	 */
	public void select(STableItem[] itemsToSelect) {
		if (itemsToSelect == null)
			return;
		//first unselect all old selections.
		deselectAll();

		int length = itemsToSelect.length;
		if (length == 0)
			return;

		// In single-selection mode only the entry at index 0 is used; if it is null, nothing is
		// selected.
		if (!allowsMultipleSelection()) {
			length = 1;
		}

		STableItem firstItem = null;

		for (int i = 0; i < length; ++i) {
			if (itemsToSelect[i] != null) {
				if (firstItem == null)
					firstItem = itemsToSelect[i];
				select(itemsToSelect[i]);
			}
		}

		// With gutter selection enabled the focus and anchor are never moved here.
		if (firstItem != null && !firstItem.isDisposed()
				&& (_focusItem == null || _focusItem.isDisposed())
				&& !gutterSelectionEnabled) {
			setFocusItem(firstItem);
			setAnchorItem(firstItem);
		}
	}

	public void setTopIndex(int i) {
		setTopItem(getItem(i));
	}

	public void setTopItem(STableItem item) {
		setTopItemInternal(item);
		
	}

	/**
	 * shows the table item if it is not visible, and resets the top index.
	 */
	public void showItem(STableItem showItem) {
		showItem(showItem, 0);
	}

}
