package com.ibm.rcp.swt.swidgets.table;
import com.ibm.rcp.swt.events.IFocusChangedListener;
import com.ibm.rcp.swt.swidgets.StyledWidget;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import org.eclipse.swt.accessibility.Accessible;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.accessibility.AccessibleListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;

public class STable extends Canvas implements StyledWidget {

	/**
	 * The header of this <code>STable</code>
	 */
	private STableHeader _header;

	/**
	 * The listeners that will be notified when focus in <code>STable</code>
	 * is changed.
	 */
	private List _focusChangedListeners;

	/**
	 * A flag indicating whether cell selection of this <code>STable</code>
	 * is enabled.
	 */
	private boolean _cellSelectionEnabled;

	/**
	 * A flag indicating whether item trimming of this <code>STable</code>
	 * is enabled.
	 */
	private boolean _itemTrimmingEnabled;

	/**
	 * Whether we are inside a fetch for a last page of items
	 */
	private boolean _inLoadingLastPage;

	/**
	 * Accessible listener for the body
	 */
	private AccessibleListener _bodyAccessibleListener;

	/**
	 * Accessible listener for the header
	 */
	private AccessibleListener _headerAccessibleListener;

	/**
	 * Accessible listener for the title bar
	 */
	private AccessibleListener _TitleBarAccessibleListener;
	
	/**
	 * array to store visual columns, including subcolumns
	 */
	private STableColumn[] _visualColumns;

	/**
	 * holds accessible cell
	 */
	private STableCell _accessibleCell;

	/**
	 * separator for item count string
	 */
	private String _countTag = "\\a";

	/**
	 * The bounds of the body's client area, which excluding titlebar and
	 * header.
	 */
	Rectangle bodyClientArea = new Rectangle(0, 0, 0, 0);
	
	/**
	 * Indicates this column is merged or not
	 */
	boolean isColumnMerged = false;

	/**
	 * initialize accessible header
	 * 
	 */
	private void initAccessibleHeader() {
		initHeaderAccessibleListener();
		getHeader().getAccessible().addAccessibleControlListener(
				new AccessibleControlAdapter() {
					// In vertical display the header is reported as a single child, the first
					// vertical column.
					public void getChildAtPoint(AccessibleControlEvent e) {
						STableColumn column = null;

						if (isVerticalDisplay()) {
							STableColumn[] cols = getVerticalColumns();
							if (cols != null && cols.length > 0) {
								column = cols[0];
							}
						} else {
							Point pt = getHeader().toControl(
									new Point(e.x, e.y));
							column = getColumn(pt);
						}

						if (column != null && !column.isDisposed()) {
							e.childID = column.getIndex();
						} else {
							e.childID = -1;
						}
					}

					public void getLocation(AccessibleControlEvent e) {
						Rectangle location = getHeader().getBounds();
						// In vertical display the whole header is reported, or an empty rectangle
						// when the header is hidden; an out-of-range childID also falls back to
						// the header bounds.
						if (isVerticalDisplay()) {
							if (!getHeader().isVisible())
								location = new Rectangle(0, 0, 0, 0);
						} else {
							if (e.childID >= 0
									&& e.childID < getColumnCount()) {
								location = getColumnBounds(e.childID);
							}
						}
						Point pt = getHeader().toDisplay(
								new Point(location.x, location.y));
						e.x = pt.x;
						e.y = pt.y;
						e.width = location.width;
						e.height = location.height;
					}

					public void getChildCount(AccessibleControlEvent e) {
						if (isVerticalDisplay()) {
							STableColumn cols[] = getVerticalColumns();
							if (cols != null) {
								e.detail = cols.length;
							}
						} else {
							e.detail = getColumnCount();
						}
					}

					public void getDefaultAction(AccessibleControlEvent e) {
						if (e.childID >= 0 && e.childID < getColumnCount()) {
							STableColumn column = getColumn(e.childID);
							if (column.isClickable()) {
								e
										.result = Messages
										.getString("str.stable.accessibility.result.click");
							}
						}
					}

					public void getRole(AccessibleControlEvent e) {
						// A negative childID is the header itself and gets a different role from
						// its columns.
						if (e.childID < 0) {
							e.detail = 33;
						} else
							e.detail = 25;
					}

					public void getState(AccessibleControlEvent e) {
						if (e.childID < 0)
							return;

						STableColumn column = null;
						if (isVerticalDisplay()) {
							STableColumn[] cols = getVerticalColumns();
							if (cols != null && cols.length > 0) {
								column = cols[0];
							}

							if (column == null || column.isDisposed()) {
								return;
							}

							// In vertical display the sort state reflects whether the header has
							// any sorted column, not one column.
							if (_header.hasSortedColumn()) {
								e.detail = 2097154;
							} else if (column.getSortIndicator() != SortIndicator.None) {
								e.detail = 2097152;
							} else {
								e.detail = 64;
							}
						} else {
							column = getColumn(e.childID);

							if (column == null || column.isDisposed()) {
								return;
							}

							if (_header.isSortedColumn(column)) {
								e.detail = 2097154;
							} else if (column.getSortIndicator() != SortIndicator.None) {
								e.detail = 2097152;
							} else {
								e.detail = 64;
							}
						}
					}

					public void getChildren(AccessibleControlEvent e) {
						STableColumn[] columns = null;

						if (isVerticalDisplay()) {
							columns = getVerticalColumns();
						} else {
							columns = getColumns();
						}

						if (columns != null) {
							e.children = new Object[columns.length];
							for (int i = 0; i < columns.length; i++) {
								// Children are reported as their positions 0 to n-1.
								e.children[i] = new Integer(i);
							}
							return;
						}

					}

					public void getValue(AccessibleControlEvent e) {
						if (e.childID < 0) {
							return;
						}

						STableColumn column = null;

						if (isVerticalDisplay()) {
							STableColumn[] cols = getVerticalColumns();
							if (cols != null && cols.length > 0) {
								column = cols[0];
							}

							if (column == null || column.isDisposed()) {
								return;
							}

							// A sorted column whose indicator is neither ascending nor descending
							// leaves the result unchanged.
							if (_header.hasSortedColumn()) {
								if (column.getSortIndicator() == SortIndicator.Ascending) {
									e
											.result = Messages
											.getString("str.stable.accessibility.result.ascending.sorted");
								} else if (column.getSortIndicator() == SortIndicator.Descending) {
									e
											.result = Messages
											.getString("str.stable.accessibility.result.descending.sorted");
								}
							} else {
								e
										.result = Messages
										.getString("str.stable.accessibility.result.unsorted");
							}
						} else {
							column = getColumn(e.childID);
							if (column == null || column.isDisposed()) {
								return;
							}

							if (_header.isSortedColumn(column)) {

								if (column.getSortIndicator() == SortIndicator.Ascending) {
									e
											.result = Messages
											.getString("str.stable.accessibility.result.ascending.sorted");
								} else if (column.getSortIndicator() == SortIndicator.Descending) {
									e
											.result = Messages
											.getString("str.stable.accessibility.result.descending.sorted");
								}
							} else {
								e
										.result = Messages
										.getString("str.stable.accessibility.result.unsorted");
							}
						}
					}

				});
	}

	/**
	 * initialize accessible listener for titlebar
	 * 
	 */
	private void initTitleBarAccessibleListener() {
		Accessible acc = getTitleBar().getAccessible();
		_TitleBarAccessibleListener = new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				e.result = getTitleBar().getTitle();
			}

			public void getDescription(AccessibleEvent e) {
				e.result = getTitleBar().getTitle();
			}
		};
		acc.addAccessibleListener(_TitleBarAccessibleListener);
	}

	/**
	 * set accessible control listener for accessibility
	 * 
	 */
	private void initAccessibleTitleBar() {
		initTitleBarAccessibleListener();
		getTitleBar().getAccessible().addAccessibleControlListener(
				new AccessibleControlAdapter() {
					public void getLocation(AccessibleControlEvent e) {
						Rectangle location = getTitleBar().getBounds();
						Point pt = getTitleBar().toDisplay(
								new Point(location.x, location.y));
						e.x = pt.x;
						e.y = pt.y;
						e.width = location.width;
						e.height = location.height;
					};

					public void getRole(AccessibleControlEvent e) {
						e.detail = 25;
					}

					public void getState(AccessibleControlEvent e) {
						e.detail = 64;
					}
				});
	}

	/**
	 * return item string for accessible
	 * 
	 * @param item
	 * @return
	 */
	private String getItemText(STableItem item) {
		StringBuffer sbResult = new StringBuffer("");
		STableCell[] cells = item.getCells();
		String result = "";

		for (int i = 0; i < cells.length; i++) {
			if (cells[i] == null || cells[i].isDisposed()) {
				continue;
			}

			if (cells[i].isThreadCell()) {
				// Thread cells of expandable rows with a visible twistie are prefixed by " - "
				// when expanded and " + " when collapsed.
				if (cells[i].getParentRow().hasExpandState()
						&& cells[i].getParentRow().isTwistieVisible()) {
					if (cells[i].getParentRow().isExpanded()) {
						sbResult.append(" - ");
					} else {
						sbResult.append(" + ");
					}
				}
			}

			if (cells[i].getText() == null || cells[i].getText().equals("")) {
				continue;
			}

			// Count texts hold _countTag after the last separator; the tag is dropped and the
			// count kept, so the reader hears the number without the marker.
			if (cells[i].getText().indexOf(_countTag) > -1) {
				String s = cells[i].getText().trim();
				String count = s.substring(s.lastIndexOf(getSeparator()) + 1);
				if (count != null && count.startsWith(_countTag)) {
					sbResult
							.append(cells[i].getText().substring(
									0,
									cells[i].getText()
											.lastIndexOf(count)).concat(
									count.substring(_countTag.length())));
				} else {
					sbResult.append(cells[i].getText());
				}
			} else {
				sbResult.append(cells[i].getText());
			}
			if (i < cells.length - 1) {
				sbResult.append(" ");
			}
		}

		if (sbResult.toString() != null) {
			// Every backspace character is removed by splitting on it and joining the pieces.
			if (sbResult.indexOf("\b") > -1) {
				String[] split = sbResult.toString().split("\b");
				for (int i = 0; i < split.length; i++) {
					result += split[i];
				}
			} else
				result = sbResult.toString();
		}
		return result;
	}

	/**
	 * initialize body accessible listener
	 * 
	 */
	private void initBodyAccessibleListener() {
		final Accessible acc = getBody().getAccessible();
		_bodyAccessibleListener = new AccessibleAdapter() {
			/*
			 * <p>Return the name that a screen reader will speak for the
			 * table or for one of its items.</p>
			 */
			public void getName(AccessibleEvent e) {
				// childID -1 is the table itself, -2 is skipped; other IDs map to items.
				if (e.childID == -1) {
					e.result = Messages
							.getString("str.stable.accessibility.table.widget");
				} else if (e.childID != -2) {
					STableItem item = getItemByACCId(e.childID);
					if (item == null || item.isDisposed()) {
						return;
					}
					// With cell selection on, only the accessible cell's text is spoken; without
					// such a cell the result is left unset.
					if (isCellSelectionEnabled() && _accessibleCell != null) {
						e.result = _accessibleCell.getText();
					} else {
						if (!_cellSelectionEnabled) {
							e.result = getItemText(item);
						}
					}
				}
			}

			/*
			 * <p>Return the description that a screen reader will speak for
			 * the table or for one of its items.</p>
			 */
			public void getDescription(AccessibleEvent e) {
				if (e.childID == -1) {
					e.result = Messages
							.getString("str.stable.accessibility.table.widget");
				} else if (e.childID != -2) {
					STableItem item = getItemByACCId(e.childID);
					if (item == null || item.isDisposed()) {
						return;
					}
					if (isCellSelectionEnabled() && _accessibleCell != null) {
						e.result = _accessibleCell.getText();
					} else {
						if (!_cellSelectionEnabled) {
							e.result = getItemText(item);
						}
					}
				}
			}
		};

		acc.addAccessibleListener(_bodyAccessibleListener);
	}

	/**
	 * set header's accessible listener for accessibility
	 * 
	 */
	private void initHeaderAccessibleListener() {
		Accessible acc = getHeader().getAccessible();
		_headerAccessibleListener = new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				STableColumn column = null;
				if (isVerticalDisplay()) {
					STableColumn[] cols = getVerticalColumns();
					if (cols != null && cols.length > 0) {
						column = getVerticalColumns()[0];
					}
				} else {
					if (e.childID >= 0 && e.childID < getColumnCount()) {
						column = getColumn(e.childID);
					}
				}

				// Hidden or disposed columns get no name.
				if (column == null || column.isDisposed() || column.isHidden()) {
					return;
				}

				e.result = column.getText(false);
			};

		};
		acc.addAccessibleListener(_headerAccessibleListener);
	}

	/**
	 * Get the bounds of the specified column
	 * 
	 * @param columnIndex
	 * @return
	 */
	public Rectangle getColumnBounds(int columnIndex) {
		// y and height come from the header, or are zero when it is hidden; width is the column's
		// only for a valid index, else the header's width stays.
		int start = getColumnStart(columnIndex);
		Rectangle headerBounds = null;
		if (getHeaderVisible())
			headerBounds = getHeader().getBounds();
		else
			headerBounds = new Rectangle(0, 0, 0, 0);
		headerBounds.x = start;
		if (columnIndex >= 0 && columnIndex < getColumnCount()) {
			headerBounds.width = getColumn(columnIndex).getWidth();
		}
		return headerBounds;
	}

	/**
	 * Return the starting point of the specified column
	 * 
	 * @param columnIndex
	 * @return
	 */
	int getColumnStart(int columnIndex) {
		// The result is in scrolled coordinates: with origin 10 and earlier visible widths 50 and
		// 80 the start is -10 + 50 + 80 = 120.
		int start = -getHorizontalOrigin();
		STableColumn[] columns = _visualColumns;
		if (columns == null)
			columns = getVisualColumns();

		for (int i = 0; i < columns.length && i != columnIndex; i++) {
			if (!columns[i].isHidden()) {
				// A merged parent contributes its merged width once and its children are skipped,
				// so they are not counted twice.
				if (columns[i].childrenColumn != null) {
					start += columns[i].getMergedWidth();
					i += columns[i].childrenColumn.size();
				} else {
					start += columns[i].getWidth();
				}
			} else{
				// A hidden merged parent still takes space when merging is on and it has a first
				// merged visual index.
				if (isColumnMerged && columns[i].childrenColumn!=null && columns[i].getFirstMergedVisualIndex()!=-1){
					start += columns[i].getMergedWidth();
					i += columns[i].childrenColumn.size();
				}
			}
		}
		return start;
	}

	int getVerticalColumnStart(int columnIndex) {
		int start = -getHorizontalOrigin();
		int alignedWidth = 0;
		int alignIndex = -1;
		STableColumn[] columns = getColumns();
		STableColumn alignColumn = getVerticalLayoutData().getAlignColumn();
		if (alignColumn != null) {
			alignIndex = alignColumn.getIndex();
		}
		// Each row of the vertical layout starts again at the left edge; rows after the first are
		// shifted by alignedWidth.
		for (int k = 0; k < getVerticalLayout().size(); k++) {
			List columnsList = (List) getVerticalLayout().get(k);
			Integer[] colsIndices = (Integer[]) columnsList
					.toArray(new Integer[columnsList.size()]);
			start = -getHorizontalOrigin();
			for (int i = 0; i < colsIndices.length; i++) {
				int index = colsIndices[i];
				if (columnIndex == index) {
					if (k > 0) {
						start += alignedWidth;
					}
					return start;
				}
				// alignedWidth is taken only from the first row: the align column's start plus the
				// align offset.
				if (alignIndex == index && k == 0) {
					alignedWidth = start + getVerticalLayoutData().getAlignOffset();
				}
				if (!columns[index].isHidden()) {
					start += columns[index].getWidth();
				}
			}
		}
		// A column in no row gets the end of the last row.
		return start;
	}

	/**
	 * Returns the column with the given visual index, or <code>null</code> if
	 * an error occurs.
	 * 
	 * @param visualIndex
	 *            the visual index of a column, <code>visualIndex</code>
	 * @return the column with the given visual index, or <code>null</code> if
	 *         an error occurs
	 */
	private STableColumn getColumnByVisualIndex(int visualIndex) {
		STableColumn[] columns = getColumns();
		// Linear scan; returns null when no column has that visual index.
		for (int index = 0; index < columns.length; index++) {
			if (columns[index].getVisualIndex() == visualIndex) {
				return columns[index];
			}
		}
		return null;
	}

	/**
	 * Set the explicit listener
	 * 
	 * @param body
	 * @param header
	 */
	public void setDefaultAccessibleListener(boolean body, boolean header) {

		// Listeners are created only when absent, so repeated calls never register one twice.
		if (body) {
			if (_bodyAccessibleListener == null) {
				initBodyAccessibleListener();
			}
		} else {
			if (_bodyAccessibleListener != null) {
				getBody().getAccessible().removeAccessibleListener(
						_bodyAccessibleListener);
				_bodyAccessibleListener = null;
			}
		}

		if (header) {
			if (_headerAccessibleListener == null) {
				initHeaderAccessibleListener();
			}
		} else {
			if (_headerAccessibleListener != null) {
				getHeader().getAccessible().removeAccessibleListener(
						_headerAccessibleListener);
				_headerAccessibleListener = null;
			}
		}
	}

	/**
	 * Make sure the last item is properly positioned at the bottom of the list
	 * but not go before the top item. <br>
	 * Since this method runs across turn of the event loop by the definition of
	 * fireFetchEvent signature, the caller of this method has to pass the
	 * postUIJob which will be executed in synchronized mode after the in-order
	 * fetches is done.
	 * 
	 */
	void ensureLastPositionAtBottom(int requestedLoadingPageNumber,
			DisplayUIJob postUIJob) {

		if (_inLoadingLastPage)
			return;

		// Only page 1 may start a fetch. fetchComplete calls back with the page number it receives
		// plus one, so when that equals the page passed in, the second call lands here, runs
		// postUIJob and stops, so there is at most one extra fetch round.
		if (requestedLoadingPageNumber > 1) {
			if (postUIJob != null)
				postUIJob.scheduleSync();
			return;
		}
		STableItem topItem = getTopItemInternal();

		if (topItem != null && !isFirstItem(topItem, getRootItem())) {
			STableItem bottomItem = getBottomItem(false);
			if (bottomItem == null) {
				if (postUIJob != null)
					postUIJob.scheduleSync();
				return;
			}
			if (isLastestItem(bottomItem, getRootItem())
					&& isSpaceLargerThanOneLineAtBottom()) {
				// try to see if there is more items to load
				STableItem lastItem = null;
				// numRows is a pixel height, not a row count: calcDestItem gets it negated to walk
				// upward from the bottom item, and convertPixelsToItems turns it into the item
				// count asked from the fetch.
				int numRows = bodyClientArea.height;
				try {
					lastItem = calcDestItem(bottomItem, -numRows, false);
				} catch (NoSuchTableItemException ex) {
					// fire event to try loading more items
					_inLoadingLastPage = true;
					int numItems = convertPixelsToItems(numRows);
					fireFetchEvent(ex.parent, ex.lastItem, numItems, ex.type,
							new Integer(requestedLoadingPageNumber),
							new FetchCompleteListener() {
								public void fetchInterruptted() {
									_inLoadingLastPage = false;
								}

								public void fetchComplete(Object data) {
									_inLoadingLastPage = false;
									Integer pageNuber = (Integer) data;
									ensureLastPositionAtBottom(
											pageNuber.intValue() + 1,
											postUIJob);
								}
							});
					return;
				}

				// Only move the top upward, so the last item sits at the bottom without scrolling
				// past the current top.
				if (lastItem != null && lastItem.isBefore(topItem)) {
					setTopItemInternal(lastItem);
				}
			}
			// Every path that does not hand postUIJob to a fetch callback runs it here or in the
			// branches above.
			if (postUIJob != null)
				postUIJob.scheduleSync();
		} else {
			if (postUIJob != null)
				postUIJob.scheduleSync();
		}
	}

	/**
	 * Add focus changed listener, which will be notified when focus in
	 * <code>STable</code> is changed.
	 * 
	 * @param listener
	 *            The focus changed listener
	 */
	public void addFocusChangedListener(IFocusChangedListener listener) {
		// The list is created on first use; the same listener added twice is kept twice.
		if (_focusChangedListeners == null) {
			_focusChangedListeners = new LinkedList();
		}
		_focusChangedListeners.add(listener);
	}

	/**
	 * Remove focus changed listener, which will no longer be notified when
	 * focus in <code>STable</code> is changed.
	 * 
	 * @param listener
	 *            The focus changed listener
	 */
	public void removeFocusChangedListener(IFocusChangedListener listener) {
		if (_focusChangedListeners != null) {
			_focusChangedListeners.remove(listener);
		}
	}

	/**
	 * @param itemTrimming
	 */
	public void setItemTrimming(boolean itemTrimming) {
		_itemTrimmingEnabled = itemTrimming;
	}

	/**
	 * 
	 * @return boolean
	 */
	public boolean getItemTrimming() {
		return _itemTrimmingEnabled;
	}

	/**
	 * Trim all items after the given item from its parent's children.
	 * @param item
	 */
	public void trimItems(STableItem item) {
		if (item == null || item.isDisposed())
			return;
		// Children are held as a linked list of ArrayList groups; the running sum of group sizes
		// locates the group at the item's flat index.
		int index = item.getParent().indexOf(item);

		ListIterator iter = item.getParent().getChildrenList().getLinkedList()
				.listIterator();
		int sum = 0;
		ArrayList group = null;
		while (iter.hasNext()) {
			group = (ArrayList) iter.next();
			sum += group.size();
			if (sum >= index) {
				break;
			}
		}
		// drop the groups following the one holding the item
		while (iter.hasNext()) {
			iter.next();
			iter.remove();
		}
		if (group != null && group.size() > 0) {
			int groupIndex = group.indexOf(item);
			int size = group.size();
			// Removes at the fixed position groupIndex + 1 because ArrayList shifts the remaining
			// elements left; with a group of 5 and groupIndex 1, three removals leave 2 items.
			for (int i = groupIndex + 1; i < size; i++) {
				group.remove(groupIndex + 1);
			}
		}
	}

	/**
	 * Trim items from start to end.
	 * @param start
	 * @param end
	 */
	private synchronized void trimItems(STableItem start, STableItem end) {
		if (end == null || start == null)
			return;
		int startIndex = start.getParent().indexOf(start);
		int endIndex = end.getParent().indexOf(end);

		ListIterator iter = end.getParent().getChildrenList().getLinkedList()
				.listIterator();
		int sum = 0;
		ArrayList group = null;
		while (iter.hasNext()) {
			group = (ArrayList) iter.next();
			sum += group.size();
			// Stops on the group holding end: with group sizes 3 and 4 and endIndex 4, the sum
			// reaches 7 > 4 on the second group.
			if (sum > endIndex) {
				break;
			}
		}
		// Groups after end's group are candidates; trimItems(group) decides whether each is
		// dropped.
		if (iter.hasNext()) {
			STableItem last = (STableItem) group.get(group.size() - 1);
			CollectionPosition lastCP = last.getCollectionPosition();

			boolean firstOne = true;

			while (iter.hasNext()) {
				group = (ArrayList) iter.next();
				if (firstOne) {
					firstOne = false;
					
					STableItem item = (STableItem) group.get(0);
					CollectionPosition position = item.getCollectionPosition();
					
					// The group right after end's group is trimmed only when the comparator result
					// for its first position against end's group's last position is not +1 or -1.
					if (Math.abs(getCpComparator().compare(position, lastCP)) != 1) {
						if (trimItems(group)) {
							iter.remove();
						}
					}
				} else {
					if (trimItems(group)) {
						iter.remove();
					}
				}
			}
		}

		iter = start.getParent().getChildrenList().getLinkedList()
				.listIterator();
		
		sum = 0;
		int count = 0;
		group = null;
		while (iter.hasNext()) {
			group = (ArrayList) iter.next();
			sum += group.size();
			if (sum > startIndex) {
				break;
			}
			count++;
		}
		// count is the number of groups wholly before start's group; with none there is nothing
		// above to trim.
		if (count < 1) {
			return;
		}
		// Steps back over start's group so the backward walk begins with the group before it.
		iter.previous();

		STableItem first = (STableItem) group.get(0);
		CollectionPosition firstCP = first.getCollectionPosition();
		boolean firstOne = true;

		while (iter.hasPrevious()) {
			group = (ArrayList) iter.previous();
			if (firstOne) {
				firstOne = false;
				
				STableItem item = (STableItem) group.get(group.size() - 1);
				CollectionPosition position = item.getCollectionPosition();
				
				// Mirror of the rule above: the group just before start's group is kept when its
				// last position compares as +1 or -1 against start's group's first position.
				if (Math.abs(getCpComparator().compare(firstCP, position)) != 1) {
					if (trimItems(group)) {
						iter.remove();
					}
				}
			} else {
				if (trimItems(group)) {
					iter.remove();
				}
			}
		}
	}

	/**
	 * Trim items from top to bottom.
	 */
	public void trimItems() {
		// Only virtual tables with trimming enabled drop items; everything outside the visible
		// top-to-bottom range is a candidate.
		if (!isVirtualTable() || !_itemTrimmingEnabled)
			return;

		STableItem top = getTopItem();
		STableItem bottom = getBottomItem(true);
		trimItems(top, bottom);
		
		// Layout is recomputed after the child lists may have shrunk.
		internalJustify();
	}
}
