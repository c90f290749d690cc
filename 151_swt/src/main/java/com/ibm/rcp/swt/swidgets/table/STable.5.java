package com.ibm.rcp.swt.swidgets.table;
import com.ibm.rcp.swt.swidgets.StyledWidget;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TypedListener;

/**
 * Instances of this class represent a selectable user interface 
 * object that displays a tabular display of rows and columns.
 */
public class STable extends Canvas implements StyledWidget {

	private STableHeader _header;
	private STableBody _body;
	private STableItem _topItem;
	private List _fetchListeners;
	private List _quickFindListeners;

	private ArrayList _tableColumns;
	//List of lists, each representing row, to store contents of column indexes
	private ArrayList verticalLayout = new ArrayList();

	ArrayList _tableItemMap;
	int _cellPaddingLeft;
	int _cellPaddingRight;
	int _cellPaddingTop;
	int _cellPaddingBottom;
	int _columnMarginLeft;
	int _tallestRow;

	boolean _headerVisible;
	boolean _linesVisible;

	private boolean _virtualTable;

	private boolean verticalDisplay;

	private STableColumn _twistieColumn;
	private STableColumn[] _visualColumns;
	private STableColumn[] _columns;

	Rectangle bodyClientArea = new Rectangle(0, 0, 0, 0);

	boolean isFreezeLeft;
	boolean isFreezeRight;

	boolean isColumnMerged = false;

	ArrayList leftFreezes = new ArrayList();
	ArrayList rightFreezes = new ArrayList();

	/**
	 * Result of an internal justify: the last item laid out and
	 * the total height taken by the laid out items.
	 */
	private static class InternalJusitfyData {
		STableItem lastItem;
		int totalHeight;

		InternalJusitfyData(STableItem lastItem, int totalHeight) {
			this.lastItem = lastItem;
			this.totalHeight = totalHeight;
		}
	}

	/**
	 * With no item at the index, returns a row-high rectangle at y 0, shifted by the horizontal
	 * scroll. Under full row selection it is at least as wide as the body client area.
	 */
	Rectangle getItemBounds(int index) {
		STableItem item = getItem(index);
		if (item == null) {
			Rectangle clientArea = _body.getClientArea();
			int horizontalOrigin = getHorizontalOrigin();
			int max;
			if (getFullRowSelection()) {
				max = Math.max(clientArea.width, getWidth());
			} else {
				max = getWidth();
			}
			return new Rectangle(-horizontalOrigin, 0, max, getItemHeight());
		}
		return getItemBounds(item);
	}

	public Canvas getBody() {
		return _body;
	}

	public Canvas getHeader() {
		return _header;
	}

	/**
	 * Rebuilds _tableItemMap with only the rows that fit in bodyClientArea, starting at the top
	 * item. The caller must refresh bodyClientArea first. Returns the last item laid out and the
	 * pixel height used. With no iterator these are null and 0.
	 */
	private InternalJusitfyData internalJustify() {
		int tallestRow = 0;
		int shortestRow = 0, spacing = 0;
		int t0 = bodyClientArea.height;

		_tableItemMap.clear();
		cleanItemControls();
		STableItem topItem = getTopItemInternal();
		ListIterator iterator = getItemListIterator(topItem);
		// Screen indexes continue from the top item's own index, or from 0 when there is no usable
		// top item.
		int index = topItem == null || topItem.isDisposed() ? 0 : topItem._showIndex;
		STableItem item = null;

		if (iterator != null) {
			while (iterator.hasNext()) {
				item = (STableItem) iterator.next();

				if (item == null || !item.isVisible()) {
					continue;
				}

				adjustControlLocation(topItem, item, spacing);

				if (!item.isJustified() || item.getJustifyData() == null) {
					item.justify();
				}

				int itemHeight = item.getDisplayHeight();

				// Zero means "not set yet", so the first visible row seeds the shortest height.
				if (shortestRow == 0) {
					shortestRow = itemHeight;
				}

				if (itemHeight > tallestRow) {
					tallestRow = itemHeight;
				}

				if (itemHeight < shortestRow) {
					shortestRow = itemHeight;
				}

				item._showIndex = index++;
				_tableItemMap.add(item);

				spacing += itemHeight;

				//stop once the visible area is filled
				if (spacing >= t0) {
					break;
				}
			}
		}

		if (_topItem == null || _topItem.isDisposed()) {
			if (index > 0) {
				_topItem = getItem(0);
				setTopItemInternal(_topItem);
			}
		}

		// setTallestRow only ever raises the stored value, so the tallest row never shrinks across
		// justifies.
		setTallestRow(tallestRow);
		setShortestRow(shortestRow);
		setJustified(true);
		adjustScrollBars();

		return new InternalJusitfyData(item, spacing);

	}

	private void hideBodyControls() {
		Control[] children = getBody().getChildren();

		if (children == null || children.length <= 0) {
			return;
		}

		for (int i = 0; i < children.length; i++) {
			children[i].setVisible(false);
		}
	}

	/**
	 * Causes a call to the justify method of all items
	 * setRejustifyAll set to true, and all table canvas controls hidden.
	 */
	public void justify() {
		justify(true);
	}

	/**
	 * Causes a call to the justify method of all items. 
	 * Used to tell the table to "fix" its screen layout.
	 * Hides all canvases first to prevent the drawing of cells 
	 * that have been recycled from overlapping. 
	 */
	public void justify(boolean rejustify) {
		if (getBody() == null || getBody().isDisposed()) {
			return;
		}

		bodyClientArea = getBody().getClientArea();

		int t0 = bodyClientArea.height;

		// Canvases are hidden before layout so recycled cells are not drawn over each other. The
		// visible ones are shown again during layout.
		hideAllCanvasControls();

		if (rejustify) {
			setRejustifyAll();
		}

		InternalJusitfyData data = internalJustify();

		int totalHeight = data.totalHeight;
		STableItem lastItem = data.lastItem;

		//Fetch more items when the known items do not fill the visible area
		//and the last item of the table has not been reached yet.
		if (getRootItem().getVirtualItemCount() > getItemCount() && totalHeight < t0 && !isLastestItem(lastItem, getRootItem())) {

			//determine start item
			STableItem startFetchItem = getStartFetchItem(lastItem);
			//find the number of items that need to be fetched
			int itemCount = convertPixelsToItems(t0);

			//fire fetch event
			fireFetchEvent(startFetchItem.getParent(), startFetchItem, itemCount, 1, null, new FetchCompleteListener() {
				// Fetched items may change row heights, so every item is rejustified before the
				// redraw. An interrupted fetch leaves the current layout as is.
				public void fetchComplete(Object data) {
					setRejustifyAll();
					internalJustify();
					redraw();
				}

				public void fetchInterruptted() {

				}
			});

		}

	}

	/**
	 * Hides every embedded STable that belongs to an item. adjustControlLocation then shows only
	 * the ones laid out in this pass.
	 */
	private void cleanItemControls() {
		Control[] children = getChildren();
		for (int i = 0; i < children.length; i++) {
			Control control = children[i];
			if ((control instanceof STable) && (control.getData("tableItem") != null)) {
				control.setVisible(false);
			}
		}
	}

	/**
	 * Only control items carry an embedded table. Only the top item keeps a scroll amount; every
	 * other item is reset to 0. A negative amount on the top item places the table above the body
	 * top instead of at the row's y. The parent table's header height is added in both cases.
	 */
	private void adjustControlLocation(STableItem topItem, STableItem item, int spacing) {
		int locationY;

		if (isControlItem(item)) {
			STable table = (STable) item.getData("table");
			int horizontalOrigin = getHorizontalOrigin();
			if (topItem != item) {
				item.setControlScrollAmount(0);
			}

			int locationYOffset = 0;
			if (item.getParentTable().getHeaderVisible()) {
				locationYOffset = item.getParentTable().getHeaderHeight();
			}

			if (item.getControlScrollAmount() < 0) {
				locationY = item.getControlScrollAmount();
				table.setLocation(-horizontalOrigin, locationY + locationYOffset);
			} else {
				table.setLocation(-horizontalOrigin, spacing + locationYOffset);
			}

			table.setVisible(true);
			// Raises the embedded table to the top of the sibling order so it paints above the
			// body.
			table.moveAbove(null);
		}
	}

	/**
	 * Climbs from the last laid-out item through ancestors whose fetch is complete. It stops at a
	 * root-level item or at the first parent still fetching, so the fetch resumes at the deepest
	 * incomplete level.
	 */
	private STableItem getStartFetchItem(STableItem lastItem) {

		//If the item is null there is no item to start the fetch from
		if (lastItem == null) {
			return null;
		}
		STableItem startItem = lastItem;

		STableItem rootItem = getRootItem();
		while (!rootItem.equals(startItem.getParent())) {
			//Parent is not root
			if (startItem.getParent().isFetchCompleted(true)) {
				startItem = startItem.getParent();
			} else {
				break;
			}
		}

		return startItem;
	}

	/**
	 * Convenience method to check if the table is virtual.
	 * @return boolean whether or not the table is virtual
	 */
	private boolean isVirtualTable() {
		return _virtualTable;
	}

	/**
	 * Gets the left margin for column headers 
	 * and all items.
	 * @return column left margin
	 */
	public int getColumnMarginLeft() {
		return _columnMarginLeft;
	}

	/**
	 * Sets the left margin for column headers 
	 * and all items.
	 * @param columnMarginLeft
	 */
	public void setColumnMarginLeft(int columnMarginLeft) {
		_columnMarginLeft = columnMarginLeft;
	}

	/**
	 * Gets the padding length between the bottom of the cell and its contents.
	 * @return Padding amount in pixels
	 */
	public int getCellPaddingBottom() {
		return _cellPaddingBottom;
	}

	/**
	 * Gets the padding length between the left of the cell and its contents.
	 * @return Padding amount in pixels
	 */
	public int getCellPaddingLeft() {
		return _cellPaddingLeft;
	}

	/**
	 * Gets the padding length between the right of the cell and its contents.
	 * @return Padding amount in pixels
	 */
	public int getCellPaddingRight() {
		return _cellPaddingRight;
	}

	/**
	 * Gets the padding length between the top of the cell and its contents.
	 * @return Padding amount in pixels
	 */
	public int getCellPaddingTop() {
		return _cellPaddingTop;
	}

	/**
	 * Sets the padding length between the bottom of the cell and its contents.
	 * @param paddingAmount Padding amount in pixels
	 */
	public void setCellPaddingBottom(int paddingAmount) {
		_cellPaddingBottom = paddingAmount;
	}

	/**
	 * Sets the padding length between the left of the cell and its contents.
	 * @param paddingAmount Padding amount in pixels
	 */
	public void setCellPaddingLeft(int paddingAmount) {
		_cellPaddingLeft = paddingAmount;
	}

	/**
	 * Sets the padding length between the right of the cell and its contents.
	 * @param paddingAmount Padding amount in pixels
	 */
	public void setCellPaddingRight(int paddingAmount) {
		_cellPaddingRight = paddingAmount;
	}

	/**
	 * Sets the padding length between the top of the cell and its contents.
	 * @param paddingAmount Padding amount in pixels
	 */
	public void setCellPaddingTop(int paddingAmount) {
		_cellPaddingTop = paddingAmount;
	}

	/**
	 * @return Returns tallestRow.
	 */
	public int getTallestRow() {
		return _tallestRow;
	}

	/**
	 * Raises the tallest row to the given height if it is taller.
	 * @param tallestRow The tallestRow to set.
	 */
	private void setTallestRow(int tallestRow) {

		if (_tallestRow < tallestRow) {
			_tallestRow = tallestRow;
		}
	}

	/**
	 * Adds the listener to the collection of listeners who will
	 * be notified when a branch of the tree is collapsed or expanded,
	 * by sending it one of the messages defined in the TreeListener
	 * interface. A null listener is ignored.
	 *
	 * @param listener the listener which should be notified
	 * 
	 * @see TreeListener
	 */
	public void addTreeListener(TreeListener listener) {
		if (listener == null)
			return;
		// One typed listener is registered on the body for both events, so tree events come from
		// the body canvas, not the table itself.
		TypedListener typedListener = new TypedListener(listener);
		getBody().addListener(SWT.Expand, typedListener);
		getBody().addListener(SWT.Collapse, typedListener);
	}

	/**
	 * Adds the listener to the collection of listeners who will
	 * be notified when items need to be fetched, that is,
	 * details of the parent or visible children needed for display,
	 * by sending it one of the messages defined in the FetchListener
	 * interface.
	 *
	 * @param listener the listener which should be notified
	 * 
	 * @see FetchListener
	 */
	public void addFetchListener(FetchListener listener) {
		_fetchListeners.add(listener);
	}

	/**
	 * Adds the listener to the collection of listeners who will
	 * be notified when quick find is invoked. 
	 *
	 * @param listener the listener which should be notified
	 * 
	 * @see IQuickFindListener
	 */
	void addQuickFindListener(IQuickFindListener listener) {
		_quickFindListeners.add(listener);
	}

	/**
	 * Removes the listener from the quick find listeners.
	 * 
	 * @param listener the listener which should no longer be notified
	 */
	void removeQuickFindListener(IQuickFindListener listener) {
		if (listener != null) {
			_quickFindListeners.remove(listener);
		}
	}

	/**
	 * Removes all the columns from the list of 
	 * available columns.
	 */
	public void removeAllColumns() {
		// Nulling the cached arrays makes getVisualColumn return null until columns are set up
		// again.
		_tableColumns.clear();
		_columns = null;
		_twistieColumn = null;
		_visualColumns = null;
	}

	/**
	 * Adds the listener to the collection of listeners who will
	 * be notified when items are selected in the table, or when
	 * default selection occurs. A null listener is ignored.
	 *
	 * @param listener the listener which should be notified
	 *
	 * @see SelectionListener
	 */
	public void addSelectionListener(SelectionListener listener) {
		if (listener == null)
			return;
		// As with tree listeners, selection events are registered on and sent from the body.
		TypedListener typedListener = new TypedListener(listener);
		getBody().addListener(SWT.Selection, typedListener);
		getBody().addListener(SWT.DefaultSelection, typedListener);
	}

	/**
	 * Deselects an item of the receiver.  If the item was already
	 * deselected, it remains deselected.
	 *
	 * @param item the item to be deselected
	 */
	public void deselect(STableItem item) {
		removeFromSelection(item);
	}

	/**
	 * Deselects the given items in the receiver. If an item is not
	 * selected, it remains deselected. A null array is ignored.
	 *
	 * @param items the array of items to remove from the selection
	 */
	public void deselect(STableItem[] items) {
		for (int i = 0; (items != null) && (i < items.length); i++) {
			deselect(items[i]);
		}
	}

	/**
	 * Deselects an item of the receiver.  If the item at the given
	 * zero-relative index in the receiver is selected, it is
	 * deselected.  If the item was already deselected, it remains
	 * deselected.  An index that is out of range is ignored.
	 *
	 * @param index the index of the item to deselect
	 */
	public void deselect(int index) {
		if ((index >= 0) && (index < getItemCount())) {
			removeFromSelection(getItem(index));
		}
	}

	/**
	 * Deselects the items at the given zero-relative indices in the receiver.
	 * If the item at the given zero-relative index in the receiver is selected,
	 * it is deselected.  If the item at the index was already deselected, it remains
	 * deselected.  Indices that are out of range are ignored.
	 *
	 * @param indices the array of indices for the items to deselect
	 */
	public void deselect(int[] indices) {
		// Each index goes through deselect(int), which ignores values out of range.
		for (int i = 0; i < indices.length; i++) {
			deselect(indices[i]);
		}
	}

	/**
	 * Deselects the items in the range specified by the given zero-relative
	 * indices in the receiver.  The range of indices is inclusive.
	 * <p>
	 * Indices that are out of range are ignored and no items will be deselected
	 * if start is greater than end.
	 *
	 * @param start the start index of the items to deselect
	 * @param end the end index of the items to deselect
	 *
	 */
	public void deselect(int start, int end) {
		for (int index = start; index <= end; index++) {
			deselect(index);
		}
	}

	/**
	 * Deselects all selected items in the receiver.
	 */
	public void deselectAll() {
		clearSelection();
		// The body may already be disposed during teardown. The gutter is redrawn in either case.
		if (!getBody().isDisposed()) {
			getBody().redraw();
		}
		redrawGutter();
	}

	public STableColumn getColumn(int logicalIndex) {
		if ((logicalIndex < 0) || (logicalIndex >= _tableColumns.size())) {
			SWT.error(SWT.ERROR_INVALID_RANGE);
		}
		if (logicalIndex > _tableColumns.size() - 1) {
			return (STableColumn) _tableColumns.get(_tableColumns.size() - 1);
		}
		return (STableColumn) _tableColumns.get(logicalIndex);
	}

	
	/**
	 * Gets the column at the specified visual index in the receiver.
	 * @param visualIndex the visual index of the column to return, which must be greater than or equal to 0 and less than the number of columns
	 * @return the column at the specified visual index
	 */
	public STableColumn getVisualColumn(int visualIndex) {
		checkWidget();
		if ((visualIndex < 0) || (visualIndex >= _tableColumns.size())) {
			SWT.error(SWT.ERROR_INVALID_RANGE);
		}

		// Returns null after removeAllColumns has cleared the column arrays, even for an index
		// that passed the range check.
		if (_columns == null) {
			return null;
		}

		return _visualColumns[visualIndex];
	}
	
	/**
	 * Only one slot is written. Moving a column needs a matching call for the column it displaces,
	 * so that each column keeps exactly one slot.
	 */
	void updateVisualIndex(STableColumn column, int visualIndex){
		_visualColumns[visualIndex] = column;
	}
	
	/**
	 * Gets the column at the given point in the receiver, or null if there is none.
	 * @param point the point used to locate the column, in the coordinate system of the receiver.
	 * @return the column at the given point
	 */
	public STableColumn getColumn(Point point) {
		checkWidget();
		if (point == null) {
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		}

		int columnCount = getColumnCount();

		int position = -getHorizontalOrigin();
		STableColumn[] visualColumns = getVisualColumns();

		//check frozen columns first
		if (isFreezeLeft || isFreezeRight) {
			// Frozen columns are measured from fixed edges and take priority over the scrolling
			// columns under them. Their right edges are inclusive, unlike the strict < used for
			// scrolling columns.
			if (isFreezeLeft && point.x >= 0 && point.x <= getLeftFreezeColumnWidth()) {
				ArrayList leftFreezes = getLeftFreezes();
				int w = 0;
				for (Iterator iterator = leftFreezes.iterator(); iterator.hasNext();) {
					STableColumn column = (STableColumn) iterator.next();
					if (!column.isHidden()) {
						w += column.getWidth();
					} else {
						continue;
					}

					if (w >= point.x) {
						return column;
					}

				}
			}

			if (isFreezeRight) {
				// The right-frozen block ends at the narrower of the table width and the body
				// client width, and extends left by its total width.
				int end = Math.min(getWidth(), bodyClientArea.width);
				int start = end - getRightFreezeColumnWidth();

				if (point.x >= start && point.x <= end) {
					ArrayList rightFreezes = getRightFreezes();
					int w = start;
					for (Iterator iterator = rightFreezes.iterator(); iterator.hasNext();) {
						STableColumn column = (STableColumn) iterator.next();
						if (!column.isHidden()) {
							w += column.getWidth();
						} else {
							continue;
						}

						if (w >= point.x) {
							return column;
						}

					}
				}
			}
			for (int index = 0; index < columnCount; index++) {
				if (!visualColumns[index].isHidden()) {
					if (visualColumns[index].childrenColumn != null) {
						position += visualColumns[index].getMergedWidth();

						if (point.x < position) {
							return visualColumns[index];
						} else {
							// A merged column covers its children's width, so their indexes are
							// skipped once the point lies past it.
							index += visualColumns[index].childrenColumn.size();
						}
					} else {
						position += visualColumns[index].getWidth();
						if (point.x < position) {
							return visualColumns[index];
						}
					}
				}
			}
		} else {
			for (int index = 0; index < columnCount; index++) {
				if (!visualColumns[index].isHidden()) {
					if (visualColumns[index].childrenColumn != null) {
						position += visualColumns[index].getMergedWidth();
						if (point.x < position) {
							return visualColumns[index];
						} else {
							index += visualColumns[index].childrenColumn.size();
						}
					} else {
						position += visualColumns[index].getWidth();
						if (point.x < position) {
							return visualColumns[index];
						}
					}
				} else if (isColumnMerged && (visualColumns[index].childrenColumn != null) && visualColumns[index].getFirstMergedVisualIndex() != -1) {
					//the column is hidden, but its child is visual
					position += visualColumns[index].getMergedWidth();
					if (point.x < position) {
						return visualColumns[index];
					} else {
						index += visualColumns[index].childrenColumn.size();
					}
				}
			}
		}
		return null;
	}

	/**
	 * Returns the column of the given item at the given point in the receiver
	 * or null if no such column exists. The point is in the
	 * coordinate system of the receiver.
	 *
	 * @param stableItem the item whose cells are used to locate the column
	 * @param point the point used to locate the column
	 * @return the column at the given point
	 */
	public STableColumn getColumn(STableItem stableItem, Point point) {

		int position = -getHorizontalOrigin();
		STableCell[] stableCells = stableItem.getCells();

		if (verticalDisplay == false) {
			if (isFreezeLeft && point.x >= 0 && point.x <= getLeftFreezeColumnWidth()) {
				ArrayList leftFreezes = getLeftFreezes();
				int w = 0;
				for (Iterator iterator = leftFreezes.iterator(); iterator.hasNext();) {
					STableColumn column = (STableColumn) iterator.next();
					if (!column.isHidden()) {
						w += column.getWidth();
					} else {
						continue;
					}

					if (w >= point.x) {
						return column;
					}

				}
			}

			if (isFreezeRight) {
				int end = Math.min(getWidth(), bodyClientArea.width);
				int start = end - getRightFreezeColumnWidth();

				if (point.x >= start && point.x <= end) {
					ArrayList rightFreezes = getRightFreezes();
					int w = start;
					for (Iterator iterator = rightFreezes.iterator(); iterator.hasNext();) {
						STableColumn column = (STableColumn) iterator.next();
						if (!column.isHidden()) {
							w += column.getWidth();
						} else {
							continue;
						}

						if (w >= point.x) {
							return column;
						}

					}
				}
			}

			for (int index = 0; index < stableCells.length; index++) {
				STableColumn column = stableCells[index]._parentColumn;

				if (!column.isHidden()) {
					// Inside a merged span the parent wins up to its own cell end. After that, the
					// child cells are searched by their end positions.
					if (isColumnMerged && column.childrenColumn != null) {
						int mergedEnd = position + column.getMergedWidth();
						if (point.x < mergedEnd) {
							if (point.x < stableCells[index].endPosition) {
								return stableCells[index]._parentColumn;
							} else {
								// The child cell list is built once from the children's visual
								// indexes and cached on the cell.
								if (stableCells[index].childCellList == null) {
									ArrayList childrenColumn = column.childrenColumn;
									ArrayList list = new ArrayList();
									for (int i = 0; i < childrenColumn.size(); i++) {//children columns are linked list
										STableCell cell = stableCells[((STableColumn) childrenColumn.get(i)).getVisualIndex()];
										list.add(cell);
									}

									stableCells[index].childCellList = list;
								}
								for (Iterator iterator = stableCells[index].childCellList.iterator(); iterator.hasNext();) {
									STableCell cell = (STableCell) iterator.next();
									if (point.x < cell.endPosition) {
										return cell.getParentColumn();
									}
								}
								//no child cell matched, fall through to the plain column width
							}
						} else {
							position = mergedEnd;
							index += column.childrenColumn.size();
							continue;
						}
					}

					position += column.getWidth();

					// Following spanned cells widen this cell's hit area by their columns' widths.
					int j = 1;
					while (index + j < stableCells.length) {
						STableCell cell = stableCells[index + j];
						if (cell.isSpanned()) {
							position += cell._parentColumn.getWidth();
							j++;
						} else {
							break;
						}
					}

					if (point.x < position) {
						return stableCells[index]._parentColumn;
					}
				}
			}
			return null;
		} else {
			int rows = verticalLayout.size();
			boolean found = false;
			List cellList = null;
			Rectangle bounds = getItemBounds(stableItem);
			int xOffset = 0;
			//Get row offset for y coordinate
			int rowHeight = stableItem.getHeight() / rows;
			int row = (point.y - bounds.y) / rowHeight;

			if (row < 0 || row >= rows) {
				return null;
			}

			cellList = (List) verticalLayout.get(row);
			int colsOnLine = cellList.size();
			int xPos = -getHorizontalOrigin();

			for (int i = 0; i < colsOnLine; i++) {
				STableColumn col = stableCells[((Integer) cellList.get(i)).intValue()]._parentColumn;
				if (col.isHidden()) {
					continue;
				}
				xPos += col.getWidth();

				// A right-aligned last column on a line also takes any point beyond its edge.
				if ((point.x < xPos) || ((i == (colsOnLine - 1)) && (col.getAlignment() == SWT.RIGHT))) {
					return col;
				}
			}
			return null;
		}
	}

	/**
	 * Returns the column at the given id.
	 * @param id the id string of the column which to be returned
	 * @return the column by the given id
	 */
	public STableColumn getColumn(String id) {
		STableColumn stableColumn = null;
		STableColumn[] columns = getColumns();

		for (int i = 0; i < columns.length; i++) {
			STableColumn column = columns[i];
			// Every column needs a non-null id. The first match wins, and a null id matches
			// nothing.
			if (column.getId().equals(id)) {
				stableColumn = column;
				break;
			}
		}

		return stableColumn;
	}

	/**
	 * Returns the number of columns contained in the receiver.
	 *
	 * @return the number of columns
	 */
	public int getColumnCount() {
		return _tableColumns.size();
	}

	/**
	 * Returns an array of the columns contained in the receiver.
	 *
	 * @return the columns of the receiver
	 */
	public STableColumn[] getColumns() {
		// Returns a new array on each call, so changing it does not change the table's columns.
		STableColumn[] setColumns = new STableColumn[_tableColumns.size()];
		setColumns = (STableColumn[]) _tableColumns.toArray(setColumns);
		return setColumns;
	}

	/**
	 * Returns the width in pixels of a grid line.
	 *
	 * @return the width of a grid line in pixels
	 */
	public int getGridLineWidth() {
		return 1;
	}

	/**
	 * Returns the height of the receiver's header 
	 *
	 * @return the height of the header or zero if the header is not visible
	 * 
	 */
	public int getHeaderHeight() {
		if ((_headerVisible) && (_header != null)) {
			return _header.getHeight();
		} else {
			return 0;
		}
	}

	/**
	 * Returns <code>true</code> if the receiver's header is visible,
	 * and <code>false</code> otherwise.
	 * <p>
	 * If one of the receiver's ancestors is not visible or some
	 * other condition makes the receiver not visible, this method
	 * may still indicate that it is considered visible even though
	 * it may not actually be showing.
	 * </p>
	 *
	 * @return the receiver's header's visibility state
	 */
	public boolean getHeaderVisible() {
		return _headerVisible;
	}

	/**
	 * Returns the item at the given, zero-relative index in the
	 * receiver, or null if there are no items or the index is
	 * past the last item.
	 *
	 * @param index the index of the item to return
	 *
	 */
	public STableItem getItem(int index) {
		if ((getRootItem().getItemCount() == 0) || (index >= getRootItem().getItemCount())) {
			return null;
		} else {
			return getRootItem().getItem(index);
		}
	}

	STableItem getItem(CollectionPosition position) {
		return getRootItem().getItem(position);
	}

	/**
	 * Maps a row number on screen to an item by walking the loaded items in tree order. It assumes
	 * nesting shallower than the 100 preallocated parent slots.
	 */
	private STableItem getItemByScreenIndex(int screenIndex, CollectionPosition position) {
		ListIterator iterator = getItemListIterator(false, true);
		int addLevel = 0;
		int index = 0;
		STableItem item = null;
		ArrayList parents = new ArrayList();

		//ensure enough space for entries
		int i;
		for (i = 0; i < 100; i++) {
			parents.add(null);
		}

		while (iterator.hasNext()) {
			int parentIndex = 0;

			item = (STableItem) iterator.next();

			int itemLevel = item.getCollectionPosition().getLevel();

			// When an item arrives at level L, every open entry at L or deeper is closed. Each
			// closed expanded item adds its virtual child count, so rows of children not yet
			// loaded are still counted.
			i = itemLevel;
			while (parents.get(i) != null) {
				STableItem parentItem = (STableItem) parents.get(i);
				if (parentItem.isExpanded()) {
					addLevel += parentItem.getVirtualItemCount();
				}
				parents.set(i, null);
				i++;
			}

			parents.set(itemLevel, item);

			for (i = 0; i < itemLevel; i++) {
				STableItem parentItem = (STableItem) parents.get(i);
				parentIndex += parentItem.getCollectionPosition().getOffset() + 1;
			}

			// Row = sum over ancestors of (offset + 1) + own offset + rows of closed expanded
			// subtrees. With root items 0..3 and item 1 expanded with two children, root item 3
			// lands on row 0 + 3 + 2 = 5, and child 1 of item 1 on row (1 + 1) + 1 = 3.
			index = parentIndex + item.getCollectionPosition().getOffset();
			index += addLevel;

			// check if the index has been reached
			if (index == screenIndex) {
				return item;
			} else if (index > screenIndex) {
				break;
			}
		}

		//If the search stopped before the end and expanded items were passed,
		//return the top level ancestor of the last item reached.
		if (iterator.hasNext() && addLevel > 0) {
			while (item.getParent() != getRootItem()) {
				item = item.getParent();
			}
			return item;
		}

		//Set item to null and leave position
		item = null;
		position.setOffset(screenIndex - addLevel);
		position.setLevel(0);

		return item;
	}

	/**
	 * Returns the item at the given point in the receiver
	 * or null if no such item exists. The point is in the
	 * coordinate system of the receiver.
	 *
	 * @param point the point used to locate the item
	 * @return the item at the given point
	 *
	 * @exception IllegalArgumentException <ul>
	 *    <li>ERROR_NULL_ARGUMENT - if the point is null</li>
	 * </ul>
	 */
	public STableItem getItem(Point point) {
		checkWidget();
		if (point == null) {
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		}

		int spacing = 0;
		STableItem item = null;

		ListIterator iterator = getItemListIterator(getTopItemInternal());

		// The y values are summed from 0 at the top item, skipping hidden rows. A point exactly on
		// a boundary belongs to the lower row. A point below the last row gives null.
		while (iterator.hasNext()) {
			STableItem next = (STableItem) iterator.next();

			if (!next.isVisible()) {
				continue;
			}

			int height = next.getDisplayHeight();
			if ((spacing + height) > point.y) {
				item = next;
				break;
			}

			spacing += height;
		}
		return item;
	}

	/**
	 * Returns the cell at the given point in the receiver
	 * or null if no such cell exists. The point is in the
	 * coordinate system of the receiver.
	 *
	 * @param point the point used to locate the cell
	 * @return the cell at the given point
	 *
	 * @exception IllegalArgumentException <ul>
	 *    <li>ERROR_NULL_ARGUMENT - if the point is null</li>
	 * </ul>
	 */
	public STableCell getCell(Point point) {
		checkWidget();
		if (point == null) {
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		}

		//first get item, then the column within it
		STableItem item = getItem(point);
		if (item == null) {
			return null;
		}

		STableColumn column = getColumn(item, point);
		if (column == null) {
			return null;
		}

		int index = -1;
		// Cells are indexed by logical column index in vertical display and by visual index
		// otherwise, matching how getColumn located the column.
		if (isVerticalDisplay()) {
			index = column.getIndex();
		} else {
			index = column.getVisualIndex();
		}

		return item.getCell(index);
	}

	/**
	 * Returns the number of items contained in the receiver
	 * that are at the root level in the tree.
	 *
	 * @return the number of items
	 */
	public int getItemCount() {
		return getRootItem().getItemCount();
	}

	/**
	 * Returns the height of the area which can be used by a cell.
	 *
	 * @return the height of a row of a cell in the receiver
	 */
	public int getItemHeight() {
		int height = 0;

		// The metrics are read before the GC is disposed. The height is font height plus top and
		// bottom padding, e.g. 15 + 2 + 3 = 20.
		GC gc = new GC(getBody());

		FontMetrics fontMetrics = gc.getFontMetrics();

		if (gc != null) {
			gc.dispose();
		}

		height = fontMetrics.getHeight();
		return height + getCellPaddingTop() + getCellPaddingBottom();
	}

	/**
	 * Returns an array of the items in the receiver.
	 *
	 * @return the items in the receiver 
	 */
	public STableItem[] getItems() {
		ArrayList children = new ArrayList(0);
		// Lists every item in iteration order, not only the root-level ones counted by
		// getItemCount.
		ListIterator iterator = getItemListIterator(true, true);

		while (iterator.hasNext()) {
			children.add(iterator.next());
		}

		STableItem[] items = new STableItem[children.size()];
		children.toArray(items);
		return items;
	}

	/**
	 * Returns <code>true</code> if the receiver's lines are visible,
	 * and <code>false</code> otherwise.
	 * <p>
	 * If one of the receiver's ancestors is not visible or some
	 * other condition makes the receiver not visible, this method
	 * may still indicate that it is considered visible even though
	 * it may not actually be showing.
	 * </p>
	 *
	 * @return the visibility state of the widget
	 */
	public boolean getLinesVisible() {
		return _linesVisible;
	}

	/**
	 * Returns an iterator through the items in the receiver with 
	 * real and virtual items.
	 *
	 * @param startItem first item in the iterator, or null for the first item of the table
	 * @param allVirtual passed on to the root item's virtual iterator
	 * @return item iterator of the table
	 */
	STableItem.TreeVirtualIterator getItemVirtualIterator(STableItem startItem, boolean allVirtual) {
		// A null start begins at the first root item.
		if (startItem == null) {
			startItem = getRootItem().getItem(0);
		}
		return getRootItem().getTreeVirtualIterator(startItem, allVirtual);
	}

	ListIterator getItemListIterator() {
		return getItemListIterator(getRootItem().getItem(0));
	}

	ListIterator getItemListIterator(STableItem startItem) {
		return getItemListIterator(startItem, false);
	}

	/**
	 * Returns a list iterator through the items in the receiver
	 * starting at the given item.
	 *
	 * @param startItem first item in the iterator
	 * @return item iterator of the table 
	 */
	ListIterator getItemListIterator(STableItem startItem, boolean allItems) {
		return getItemListIterator(startItem, allItems, false);
	}

}
