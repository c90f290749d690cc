package com.ibm.rcp.swt.swidgets.table;

import com.ibm.rcp.swt.events.CellEvent;
import com.ibm.rcp.swt.events.ICellListener;
import com.ibm.rcp.swt.swidgets.StyledWidget;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Widget;

/**
 * Instances of this class implement a Table.
 */
public class STable extends Canvas implements StyledWidget {
	private STableItem _topItem;
	
	private STableItem _focusItem;
	private STableItem _anchor;
	private STableItem _mouseDownItem;
	private STableItem _editItem;
	
	private List _columnSelectable = new LinkedList();
	private List _columnHoverable = new LinkedList();
	
	private LinkedList _selectionList; // List<STableItem> of selected items
	private ArrayList _tableColumns;
	private ArrayList _verticalColumns;
	private ArrayList verticalLayout = new ArrayList();
	private Color[] _highlightColors;
	private Color[] _alternateColor = new Color[2];
	
	int _tallestRow;
	private CollectionPosition _firstPosition;
	CollectionPosition _lastPosition;
	
	private boolean _justified;
	private boolean _alternating;
	private boolean _cellHoverable;
	private boolean _cellSelectionEnabled;
	private boolean _caretOn;
	private boolean verticalDisplay;
	private boolean _isHighlighting;
	
	private boolean gutterSelectionEnabled;
	
	private Control _editControl;
	private STableColumn _editColumn;
	private ControlEditorLayoutData _ceLayoutData;
    
	private CellListenerHashTable cellListenerMap;
	private STableCell _editCell;
	
	private int _deltaVirtualCount;
	
	private SearchObject _searchObj;
	
	private boolean altBgColorDiff;
	
	Rectangle bodyClientArea = new Rectangle(0,0,0,0); 
	boolean isFreezeLeft;
	boolean isFreezeRight;
	
	boolean isColumnMerged = false;
	ArrayList leftFreezes = new ArrayList();
	ArrayList rightFreezes = new ArrayList();
	
	/**
	 * Trimming is all or nothing. If any item in the pool is selected, focused, pressed, the top
	 * item, or expanded with children, nothing is disposed and false is returned. Otherwise every
	 * item is removed from the pool and disposed, and the table is marked not justified. An empty
	 * pool returns true and changes nothing.
	 */
	private boolean trimItems(ArrayList pool) {
		// never throw out "special" items, i.e. selected or focused
		if (hasSpecialItem(pool)) {
			return false;
		}
		for (ListIterator iter = pool.listIterator(); iter.hasNext(); ) {
			STableItem item = (STableItem) iter.next();
			iter.remove();
			
			item.removeAll();
			item.dispose();
			setJustified(false);
		}
		return true;
	}
	
	private boolean hasSpecialItem(ArrayList items) {
		for (int i = 0; i < items.size(); i++) {
			if (isSpecialItem((STableItem)items.get(i))) {
				return true;
			}
		}
		
		return false;
	}
	
	private boolean isSpecialItem(STableItem item) {
		boolean result = false;
		
		if (item.isSelected() || item.isFocused() || item.equals(getMouseDownItem()) || item.equals(getTopItemInternal()) || (item.isExpanded() && item.hasChildren())) {
			result = true;
		}
		
		return result;    
	}
	
	@Override
	public void update() {
		if (getHeaderVisible()) {
			getHeader().update();
		}
		
		getBody().update();
	}

	/**
	 * Sets the table item that is used to specify the editor associated with the control.
	 * @param editControl The editor control.
	 * @param layoutData The layout data of the editor.
	 * @param editItem The table item to edit.
	 * @param editColumn The column in which to edit
	 */
	public void setEditor(Control editControl, ControlEditorLayoutData layoutData, STableItem editItem, int editColumn) {
		_editControl = editControl;
		_ceLayoutData = layoutData;
		_editItem = editItem;
		_editColumn = getColumn(editColumn);
		
		adjustEditControl();
		
		if (editControl != null && !editControl.isDisposed()) {
			editControl.setVisible(true);
			ensureEditorIsVisible();
		}
	}

	public void setEditor(Control editControl, ControlEditorLayoutData ceLayoutData, STableItem editItem, STableCell editCell) {
		_editControl = editControl;
		_ceLayoutData = ceLayoutData;
		_editItem = editItem;
		_editCell = editCell;
		
		adjustEditControl();
		
		if (editControl != null && !editControl.isDisposed()) {
			editControl.setVisible(true);
			ensureEditorIsVisible();
		}
	}
	
	public void setEditCell(STableCell editCell) {
		_editCell = editCell;
	}
	
	/**
	 * For cell editing, make sure that the editor is always visible.
	 */
	private void ensureEditorIsVisible() {
		if (_editControl == null || _editColumn == null ||_editItem == null) {
			return;
		}
	
		Rectangle editorBounds = _editControl.getBounds();
		int targetX = 0;

		boolean scroll = false;
		Rectangle clientArea = getCopy(bodyClientArea);		

		if (editorBounds.x < 0) {
			Rectangle cellBounds = getCellBounds(_editItem, _editColumn);

			scroll = true;
			if (editorBounds.width > clientArea.width || cellBounds.width > clientArea.width) {
				// For super wide columns, line up the left edges.
				targetX = editorBounds.x;
			} else {
				// Use the minimum and take the blank space on the right if possible.
				targetX = Math.min(editorBounds.x, cellBounds.x);
			}
		} else {
			Rectangle cellBounds = getCellBounds(_editItem, _editColumn);
			
			if (((editorBounds.x + editorBounds.width) > clientArea.width) || ((cellBounds.x + cellBounds.width) > clientArea.width)) {
				scroll = true;
				if (editorBounds.width > clientArea.width || cellBounds.width > clientArea.width) {
					// Prefer showing the left edge.
					targetX = editorBounds.x;
				} else {
					// Use the maximum so that the right edges become visible.
					int rightSide = Math.max(editorBounds.x + editorBounds.width, cellBounds.x + cellBounds.width);
					targetX = rightSide - clientArea.width;
				}
			}
		}
		
		// After scrolling, the horizontal origin has changed, so the editor must be laid out again
		// before the scroll bars are updated.
		if (scroll) {
			scrollHorizontal(targetX, true);
			adjustEditControl();
			adjustScrollBars();
		}
	}
	
	/**
	 * Check if the table has an editor.
	 */
	public boolean hasEditor() {
		if (_editControl != null) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns the editor control.
	 */
	public Control getEditor() {
		return _editControl;
	}
	
	/**
	 * Returns the control editor layout data.
	 */
	ControlEditorLayoutData getControlEditorLayoutData() {
		return _ceLayoutData;
	}
	
	/**
	 * Adjusts editor.
	 */
	void adjustEditControl() {
		if (_editControl == null || _editControl.isDisposed() || _editItem == null || _editItem.isDisposed() || _ceLayoutData == null) {
			return;
		}

		STableCell cell = _editItem.getCell(_editColumn.getVisualIndex());
		if (cell == null) {
			return;
		}
		Rectangle contentBounds = cell.getContentBounds(getCellBounds(_editItem, _editColumn));
		Rectangle clientArea = getCopy(bodyClientArea);

		// Support offsetting editor from image.
		if (getControlEditorLayoutData().isOffsetFromImage()) {
			Object nullImage = null;
			Rectangle imageSize = _editItem.getImageBounds(_editColumn.getIndex());
			if (!imageSize.isEmpty()) {
				// Starts the editor after the image. For example, content x 10 and width 100 with
				// image x 12 and width 16 give an offset of 2, a new x of 28 and a width of 82.
				int imageOffset = imageSize.x - contentBounds.x;
				contentBounds.x = contentBounds.x + imageOffset + imageSize.width;
				contentBounds.width = contentBounds.width - imageOffset - imageSize.width;
			}
		}
		
		// Vertical shifting.
		if (isVerticalDisplay()) {
			int offset = 0;
			Integer offsetInt = (Integer)cell.getData("v_offset");
			if (offsetInt != null) {
				offset = offsetInt.intValue();
			}
			contentBounds.x = contentBounds.x + offset;
			contentBounds.height = contentBounds.height + getCellPaddingBottom() + getCellPaddingTop();
		}
		
		// Clip to the client area.
		if ((contentBounds.x + contentBounds.width) > clientArea.width) {
		    contentBounds.width = Math.max(0, clientArea.width - contentBounds.x);
		}
		if ((contentBounds.y + contentBounds.height) > clientArea.height) {
		    contentBounds.height = Math.max(0, clientArea.height - contentBounds.y);
		}
			
		// Set the layout x,y to the current loc.
		Rectangle newBounds = new Rectangle(contentBounds.x, contentBounds.y, _ceLayoutData.getMinimumWidth(), _ceLayoutData.getMinimumHeight());
		// A minimum of SWT.DEFAULT means the editor's preferred size is used in that dimension.
		if (newBounds.width == SWT.DEFAULT || newBounds.height == SWT.DEFAULT) {			
			Point prefSize = _editControl.computeSize(newBounds.width, newBounds.height);
			if (newBounds.width == SWT.DEFAULT) {
				newBounds.width = prefSize.x;
			}
			if (newBounds.height == SWT.DEFAULT) {
				newBounds.height = prefSize.y;
			}
		}
		
		// Grabbing fills the content area but never shrinks below the minimum, so the editor can
		// still extend past the clipped area.
		if (_ceLayoutData.getGrabHorizontal()) {
			newBounds.width = Math.max(contentBounds.width, _ceLayoutData.getMinimumWidth());
		}
		
		if (_ceLayoutData.getGrabVertical()) {
			newBounds.height = Math.max(contentBounds.height, _ceLayoutData.getMinimumHeight());
		}
		
		// When the editor is wider than the content, RIGHT and CENTER move x left of the content.
		// CENTER uses integer division, so an odd remainder is dropped.
		if (_ceLayoutData.getHorizontalAlignment() != SWT.LEFT) {
			if (_ceLayoutData.getHorizontalAlignment() == SWT.RIGHT) {
				newBounds.x = contentBounds.x + contentBounds.width - newBounds.width;
			} else if (_ceLayoutData.getHorizontalAlignment() == SWT.CENTER) {
				newBounds.x = contentBounds.x + (contentBounds.width - newBounds.width) / 2;
			}
		}
		// Any other vertical alignment keeps the editor at the content's top.
		if (_ceLayoutData.getVerticalAlignment() == SWT.CENTER) {
			newBounds.y = contentBounds.y + (contentBounds.height - newBounds.height) / 2;
		} else if (_ceLayoutData.getVerticalAlignment() == SWT.BOTTOM) {
			newBounds.y = contentBounds.y + contentBounds.height - newBounds.height;
		}
		
		_editControl.setBounds(newBounds);
	}
	
	/**
	 * Get the table item being edited.
	 * @return the STableItem of the cell being edited.
	 */
	public STableItem getEditItem() {
		return _editItem;
	}
	
	/**
	 * Get the column being edited.
	 */
	public int getEditColumn() {
		// Returns -1 when no column is being edited or that column is disposed.
		if (_editColumn == null || _editColumn.isDisposed()) {
			return -1;
		}
		return _editColumn.getIndex();
	}
	
	private STableItem getMouseDownItem() {
        return _mouseDownItem;
    }

    private void setMouseDownItem(STableItem mouseDownItem) {
        _mouseDownItem = mouseDownItem;
    }

    /**
     * Returns whether or not the table uses the vertical display.
     */
    public boolean isVerticalDisplay() {
    	return verticalDisplay;
    }

	private void initSelectedCell() {
		if (_focusItem != null && !_focusItem.isDisposed()) {
			setSelectedCell(_focusItem.getCell(0));
		}
	}
	
	/**
	 * Registers a listener for the specified user event targeted at a certain column in the table.
	 * @param eventType SWT.MouseEnter, SWT.MouseExit, SWT.MouseHover, SWT.Selection
	 * @param columnIndex The column to which the event should listen, -1 if the event is for any column.
	 * @param data An object to associate with the listener.
	 * @param listener The cell listener to call back when the defined cell event is fired.
	 */
	public void addCellListener(int eventType, int columnIndex, Object data, ICellListener listener) {
		if (cellListenerMap == null) {
			cellListenerMap = new CellListenerHashTable();
		}
		
		// Selection and hover listeners also record which columns react to them. For -1, this is
		// every column that exists at the time of the call; columns added later are not included.
		// Repeated calls add duplicate entries.
		cellListenerMap.addCellListener(columnIndex, eventType, data, listener);
		if (eventType == SWT.Selection) {
			_cellSelectionEnabled = true;
			// Enabling cell selection selects the first cell of the focused item, if there is one.
			initSelectedCell();
			if (columnIndex == -1) {
				for (int i = 0 ; i < getColumnCount(); i++) {
					_columnSelectable.add(new Integer(i));
				}
			} else {
				_columnSelectable.add(new Integer(columnIndex));
			}
		} 		
		if (eventType == SWT.MouseHover) {
			_cellHoverable = true;
			if (columnIndex == -1) {
				for (int i = 0 ; i < getColumnCount(); i++) {
					_columnHoverable.add(new Integer(i));
				}
			} else {
				_columnHoverable.add(new Integer(columnIndex));
			}
		}
	}
	
	/**
	 * Removes a listener from the cell listener list.
	 * @param listener The listener to remove.
	 */
	public void removeCellListener(ICellListener listener) {
		if (cellListenerMap != null) {
			cellListenerMap.remove(listener);
		}
	}

	// Given the Event and the widget the event is being sent to, this method creates the CellEvent and
	// send it to the interested listener.
	void notifyCellListener(Event event, Widget widget) {
		// On carbon, an event whose location lies outside the body bounds is dropped.
		if (SWT.getPlatform().equals("carbon")) { //$NON-NLS-1$
			Point eventLoc = getDisplay().map(getBody(), this, new Point(event.x, event.y));
			if (eventLoc != null && !getBody().getBounds().contains(eventLoc)) {
				// when event is over the edge, do not send cell property
				return;
			}
		}
		
		if (cellListenerMap != null) {
			STableColumn column = null;		
			if (widget == null || widget.isDisposed() || (!(widget instanceof STableItem))) {
				// For a header check-box event, the target item is taken from the table's
				// "tableItem" data.
				if (event.widget instanceof STableTitleBar) {
					// special handling of header mouse events on check box itself
					if (getData("tableItem") != null) {
						widget = (Widget)getData("tableItem");
						column = getColumn((STableItem)widget, new Point(event.x, event.y));
					}
				} else {
					column = getColumn(new Point(event.x, event.y));
				}
			} else {
				column = getColumn((STableItem)widget, new Point(event.x, event.y));
			}
			
			if (column == null)
				return;

			CellEvent cellEvent = new CellEvent(event, column.getIndex(), widget, widget.getData());
			
			// Listeners are called only when the target is an STableItem.
			if (widget instanceof STableItem) {
				ICellListener listeners[] = cellListenerMap.getCellListener(cellEvent.column, cellEvent.data, event.type);
				for (int i = 0; i < listeners.length; i++) {
					listeners[i].cellResponse(cellEvent);
				}
			} else {
				// If it's not STableItem or it's disposed.
				return;
			}
		}
	}
	
    /**
     * Moves a given column from a current visual (not index) position to another visual position.
     * This does not change the index of the StableColumn.
     * 
     * @param sourceIndex The current visual position viz. current visual order, of the column to move
     * @param targetIndex The new visual position of the column
     * 
     */
    void moveColumn(int sourceIndex, int targetIndex) {      
        STableColumn[] visualColumns = getVisualColumns();
        
        // A child of a merged group is never moved alone; the move is redirected to its parent so
        // the whole group travels together.
        if (visualColumns[sourceIndex].parentColumn != null) {
        	sourceIndex = visualColumns[sourceIndex].parentColumn.getVisualIndex();
        }

        // A merged group occupies childrenSize + 1 consecutive slots starting at sourceIndex.
        // Moving right, targetIndex is the group's last slot. For example, source 1 with 2
        // children and target 5: columns at 4 and 5 shift to 1 and 2, and the group takes 3, 4 and
        // 5.
        if (visualColumns[sourceIndex].childrenColumn != null) {
			int childrenSize = visualColumns[sourceIndex].childrenColumn.size();
			if (sourceIndex < targetIndex) {
				for (int i = sourceIndex+childrenSize+1; i <= targetIndex; i++) {
					visualColumns[i].setVisualIndex(i-childrenSize-1);
				}
				for (int i = childrenSize; i >=0; i--) {
					visualColumns[sourceIndex+i].setVisualIndex(targetIndex+i-childrenSize);
				}
			} else {
				// Moving left, targetIndex is the group's first slot. For example, source 4 with 1
				// child and target 1: columns 1..3 shift to 3..5, and the group takes 1 and 2.
				for (int i = targetIndex; i < sourceIndex; i++) {
					visualColumns[i].setVisualIndex(i+childrenSize+1);
				}
				for (int i = 0; i <= childrenSize; i++) {
					visualColumns[sourceIndex+i].setVisualIndex(targetIndex+i);
				}				
			}			
		} else {
	        // visualColumns is a snapshot taken before any index changes, so the order of the
	        // setVisualIndex calls does not matter. For example, source 1 and target 3: columns 2
	        // and 3 become 1 and 2, and the source becomes 3.
	        if (sourceIndex < targetIndex) {
	            for (int i = sourceIndex; i < targetIndex; i++) {
	                visualColumns[i+1].setVisualIndex(i);
	            }
	        } else {
	            for (int i = targetIndex; i < sourceIndex; i++) {
	                visualColumns[i].setVisualIndex(i+1);
	            }
	        }
	        visualColumns[sourceIndex].setVisualIndex(targetIndex);
		}
        redraw();
    }
    
	public STableColumn[] getVerticalColumns() {
		// Returns an empty array unless the vertical display is on.
		if (isVerticalDisplay()) {
			STableColumn[] verticalColumns = new STableColumn[_verticalColumns.size()];
			_verticalColumns.toArray(verticalColumns);
			return verticalColumns;
		} else {
			STableColumn[] verticalColumns = new STableColumn[0];
			return verticalColumns;
		}
	}
	
	public STableColumn[] getVisualColumns() {
		STableColumn[] visualColumns = new STableColumn[_tableColumns.size()];
		// The array always has one entry per column, filled by visual position.
		for (int i = 0; i < visualColumns.length; i++) {
			STableColumn column = getColumnByVisualIndex(i);
			visualColumns[i] = column;
		}
		return visualColumns;
	}

	public STableColumn getVisualColumn(Point loc) {
		int numColumns = getColumnCount();
		int x = -getHorizontalOrigin();
		
		STableColumn[] columns = getVisualColumns();
		
		// Frozen areas are checked first, in body coordinates that are not shifted by the
		// horizontal origin. The right frozen area starts at the narrower of the client width and
		// the table width, minus the right freeze width.
		if (isFreezeLeft || isFreezeRight) {
			int rightStart = (Math.min(bodyClientArea.width, getWidth()) - getRightFreezeColumnWidth());
			// check to see whether the loc is in left freeze columns
			if (loc.x >= 0 && loc.x <= getLeftFreezeColumnWidth()) {
				ArrayList columnList = getLeftFreezes();
				int xx = 0;
				for (int i=0; i<columnList.size(); i++) {
					STableColumn column = (STableColumn)columnList.get(i);
					// Hidden frozen columns take no space. A point past all visible frozen columns
					// gives null.
					if (!column.isHidden()) {
						xx += column.getWidth();
						if (loc.x < xx) {
							return column;
						}
					}
				}
				return null;
			} else if (loc.x >= rightStart && loc.x <= (Math.min(bodyClientArea.width, getWidth()))) {
				ArrayList columnList = getRightFreezes();
				int xx = (Math.min(bodyClientArea.width, getWidth()) - getRightFreezeColumnWidth());
				for (int i=0; i<columnList.size(); i++) {
					STableColumn column = (STableColumn)columnList.get(i);
					if (!column.isHidden()) {
						xx += column.getWidth();
						if (loc.x < xx) {
							return column;
						}
					}
				}
				return null;
			}
			x = -getHorizontalOrigin();
			for (int i = 0; i < numColumns; i++) {
				if (!columns[i].isHidden()) {
				// A merged parent covers its merged width, and its children are skipped so they
				// are never returned on their own.
				if (columns[i].childrenColumn != null) {
					x += columns[i].getMergedWidth();
					if (loc.x < x) {
						return columns[i];
					}
					i += columns[i].childrenColumn.size();
				} else {				
					x += columns[i].getWidth();								
					if (loc.x < x) {
						return columns[i];
					}
				}
			}
			}
			// if loc is not within displayable space do nothing
			return null;
		}
		
		for (int i = 0; i < numColumns; i++) {
			if (!columns[i].isHidden()) {
				if (columns[i].childrenColumn != null) {
					x += columns[i].getMergedWidth();
					if (loc.x < x) {
						return columns[i];
					}
					i += columns[i].childrenColumn.size();
				} else {				
					x += columns[i].getWidth();								
					if (loc.x < x) {
						return columns[i];
					}
				}
			} else if (isColumnMerged && columns[i].childrenColumn != null && columns[i].getFirstMergedVisualIndex() != -1) {
				x += columns[i].getMergedWidth();
				if (loc.x < x) {
					return columns[i];
				}
				i += columns[i].childrenColumn.size();
			}
		}
		
		// No column matches the given location.
		return null;
	} 

    /**
     * Returns the last column in terms of visual ordering.
     * 
     * @return STableColumn
     */
	STableColumn getLastVisualColumn() {
		// Requires at least one column; with none, the array index is -1 and an exception is
		// thrown.
		return getVisualColumns()[getColumnCount() - 1];
	}
	
	// keep track the order of all columns in a vertical grid in bottom up
	public ArrayList getVerticalLayout() {
		return verticalLayout;
	}
    
	// Clear all GUI items, selections, and focus. All other states, such as
	// column width, are maintained.
	public void init() {
		// Clear selection items.
		_topItem = null;
		_firstPosition = null;
		_lastPosition = null;
		_focusItem = null;
		_anchor = null;
		_mouseDownItem = null;
		_caretOn = false;
		_deltaVirtualCount = 0;
		_justified = false;
		_tallestRow = 0;
		
		// The fields above are reset even when there is no selection list. Items in the list lose
		// their selected and focused state, and their gutter state when gutter selection is on.
		if (_selectionList == null) {
			return;
		}
		
		for (ListIterator iter = _selectionList.listIterator(); iter.hasNext(); ){
			STableItem item = (STableItem) iter.next();
			item.setSelected(false);
			item.setFocused(false);
			if (gutterSelectionEnabled) {
				item.setStatusSelected(false);
			}
		}
		_selectionList.clear();			
	}
	
	/**
	 * Sets the alternate background color to be used when drawing table rows.
	 * @param color1 The color to use for even rows.
	 * @param color2 The color to use for odd rows.
	 * @param alternating whether rows are drawn in alternating colors
	 */
	public void setAlternateBackgroundColor(Color color1, Color color2, boolean alternating) {
		_alternateColor[0] = color1;
		_alternateColor[1] = color2;
		// True only when both colors are set and differ.
		altBgColorDiff = ((color1 != null) && (color2 != null) && !color1.equals(color2));
		_alternating = alternating;
	}
	
	/**
	 * Returns true if the table is drawing rows alternating colors.
	 * @return boolean
	 */
	public boolean isAlternateBackground() {
		return _alternating;
	}
	
	/**
	 * Returns the alternate color for the specified row.
	 * @param row The row for which to query the alternate color.
	 * @return Color
	 */
	public Color getAlternateColor(int row) {
		// Only rows 0 and 1 have colors; any other row returns null.
		if ((row <= 1) && (row >= 0)) {
			return _alternateColor[row];
		} else {
			return null;
		}
	}
	
	/**
	 * Sets if table cells should be highlighted by search.
	 * @param on boolean
	 */
	public void setHighlighting(boolean on) {
		_isHighlighting = on;
		// Only switching highlighting off repaints; switching it on waits for the next
		// highlighting call, which repaints.
		if (!_isHighlighting) {
			redraw();
		}
	}

	/**
	 * Returns true if table cells can be highlighted by search.
	 * @return boolean
	 */
	public boolean isHightlighting() {
		return _isHighlighting;
	}

	/**
	 * Sets the foreground colors for highlighting.
	 * @param colors Color[]
	 */
	public void setHightlightingColor(Color[] colors) {
		_highlightColors = colors;
	}

	/**
	 * Sets the search filter string.
	 * @param hltStrs String[]
	 */
	public void highlighting(String[] hltStrs) {
    	// default behaviour is a case independent search
		highlighting(hltStrs, true);
	}

    /**
     * Requires setHightlightingColor to have been called, because the color array is read here.
     * Null strings are skipped, and a repeated string keeps the color of its last occurrence.
     */
    public void highlighting(String[] hltStrs, boolean ignoreCase) {
    	HashMap newStrTbl = new HashMap();
    	
    	// associate the highlighting colors with the filter strings
    	int minLen = Math.min(hltStrs.length, _highlightColors.length);    	
		for (int i = 0; i < minLen; i++) {
			if (hltStrs[i] != null) {
				newStrTbl.put(hltStrs[i], _highlightColors[i]);
			}
		}
		
		// If there are more hltStrs than specified Colors, the remaining strings
		// take the colors from the start of _highlightColors[]
		for (int i = 0; i < (hltStrs.length - minLen); i++) {
			if (hltStrs[minLen + i] != null) {
				newStrTbl.put(hltStrs[minLen + i], _highlightColors[i]);
			}
		}

		_isHighlighting = true;
    	highlighting(newStrTbl, ignoreCase);
    }

    void highlighting(HashMap newStrTbl, boolean ignoreCase) {
    	// The map is copied so later changes by the caller do not alter the active keywords. The
    	// flag is passed through unchanged as the ignore-case setting.
    	HashMap keywords = (HashMap)newStrTbl.clone();
   	
		boolean matchCase = ignoreCase;

		if (_searchObj == null) {
			_searchObj = new SearchObject(keywords, matchCase);
		} else {
			_searchObj.setKeywords(keywords);
			_searchObj._ignoreCase = matchCase;
		}
		
		redraw();
    }
    
    /**
     * Find the given keyboard data in the given TableItem.
     * 
     * @param findColumns columns to search in by STableColumn ID
     * @param findString The string, characters, or numbers to look for (cannot be <code>null</code>).
     * @param searchRoot Initial STableItem from which to begin search (can be <code>null</code>).
     * @param goForward The direction of the search.
     * @param findOnce <code>true</code> if need to find once, <code>false</code> otherwise.   
     * @return the next STableItem whose text (or that of its subitems) matches the first given searchString
     * 
     */
    public STableItem doQuickFind(String[] findColumns, String findString, STableItem searchRoot, boolean goForward, boolean findOnce) 
		throws NoSuchTableItemException {
    	STableItem result = searchRoot;
		STableItem.TreeVirtualIterator iterator = getItemVirtualIterator(searchRoot, false);
		
		boolean noMoreItems;
		// check to start
		if (goForward) {
			if (findOnce) {
				if (iterator.hasNext()) {
					iterator.next();
				}		
			}
			noMoreItems = iterator.hasNext() ? false : true;
		} else {
			if (findOnce) {
				if (iterator.hasPrevious()) {
					iterator.previous();
				}		
			}
			noMoreItems = iterator.hasPrevious() ? false : true;
		}
		
		while (!noMoreItems) {
			if (goForward) {
				result = (STableItem) iterator.next();
			} else {
				result = (STableItem) iterator.previous();
			}
			STableItem item = result;
			
			// When no columns are given, the list is built from all column ids on the first item
			// and reused for the rest.
			if (findColumns == null) {
				// all columns will be searched
				STableColumn[] columns = getColumns();
				if (columns == null) {
					return null;
				}
				findColumns = new String[columns.length];
				for (int i = 0; i < columns.length; i++) {
					findColumns[i] = (columns[i] == null) ? null : columns[i].getId();
				}
			}

			boolean found = false;
			for (int i = 0; i < findColumns.length; i++) {
				// An id with no matching column becomes -1, which searches every cell of the item.
				int column = -1;
				if (findColumns[i] != null) {
					STableColumn stableColumn = getColumn(findColumns[i]);
					if (stableColumn != null) {
						column = stableColumn.getIndex();
					}
				}
				
				// Matching here is always case-insensitive and starts at offset 0 of the cell
				// text.
				found = doItemQuickFind(item, column, findString, true, 0);
				if (found) {
					return item;
				}
			}

			// prepare to go to next item
			if (goForward) {
				noMoreItems = iterator.hasNext() ? false : true;	
			} else {
				noMoreItems = iterator.hasPrevious() ? false : true;	
			}
		}

		// When nothing matches, this returns the last item visited, or searchRoot if none was
		// visited, not null.
		return result;
    }

    // find the given string in the given TableItem
    private boolean doItemQuickFind(STableItem item, int searchColumn, String findString, 
            boolean ignoreCase, int keyPressCount) {
		if (findString == null) {
			return false;
		}
		// never search an entirely null item
		if (item == null) {
			return false;
		}
		
		boolean found = false;
		
		// search all columns
		if (searchColumn < 0) {
			for (int colIndex=0 ; colIndex < item.getCellCount(); colIndex++) {
				STableCell cell = item.getCell(colIndex);
				
				found = doCellQuickFind(cell, findString, ignoreCase, keyPressCount);
				if (found) {
					break;
				}
			}
		} else {
			STableCell cell = item.getCell(searchColumn);
			
			found = doCellQuickFind(cell, findString, ignoreCase, keyPressCount);
		}
		
		return found;
	}

	private boolean doCellQuickFind(STableCell cell, String findString, boolean ignoreCase, int keyPressCount) {
		if (cell == null) {
			return false;
		}
		
		String cellSrc = cell.getText();
		String searchSrc = findString;
		if (ignoreCase) {
			searchSrc = findString.toUpperCase();
			cellSrc = cellSrc.toUpperCase();
		}
		
		// keyPressCount is the offset in the cell text where the substring search begins.
		// Upper-casing uses the default locale.
		if (cellSrc.indexOf(searchSrc, keyPressCount)!=-1) {
			return true;
		}
		
		return false;		
	}

}
