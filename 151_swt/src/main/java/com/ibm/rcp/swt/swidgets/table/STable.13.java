package com.ibm.rcp.swt.swidgets.table;
import com.ibm.rcp.swt.events.IMouseMoveListener;
import com.ibm.rcp.swt.swidgets.StyleService;
import com.ibm.rcp.swt.swidgets.StyledElement;
import com.ibm.rcp.swt.swidgets.StyledWidget;
import com.ibm.rcp.swt.swidgets.skins.Skin;
import com.ibm.rcp.swt.swidgets.skins.styled.DefaultStyledElement;
import com.ibm.rcp.swt.swidgets.skins.styled.StyledTableSkin;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ToolTip;

/**
 * STable is a spread sheet alternative for alphanumeric data with more
 * consistency in a structured manner. It can be expanded or reduced to
 * accommodate any Binary Data. It supports table resizing/styles, with display
 * of data in a well-defined structure with rows, columns and cells.
 */
public class STable extends Canvas implements StyledWidget {
	// Private Variables
	private STableBody _body;
	private STableMargin _margin; // Selection margin (gutter)
	private STableTitleBar _tableTitle; // Optional table title bar
	private STableItem _parentItem; // Parent item of this table
	private List _columnSelectionListeners;
	private List _controlListeners;
	/**
	 * Integer column indices, where -1 stands for all columns.
	 */
	private List _columnSelectable = new LinkedList();
	private List _mouseMoveListeners = new LinkedList();
	private ArrayList _tableColumns; // Columns info

	private Color _threadBackgroundColor;
	private Color _threadHeaderBackgroundColor;
	private Color _tableBorderColor;
	private Color shadowColor;
	/**
	 * A field initialiser runs after the Canvas constructor, so getDisplay() is available here.
	 */
	private StyledTableSkin styledSkin = new StyledTableSkin(getDisplay());
	int _indentMargin; // Same thread indent margin
	boolean isHighContrast;

	// Visuals types
	private boolean _indentLineVisible;
	private boolean _borderLineVisible;
	private boolean _cellHoverable;
	private boolean _titleVisible;
	private boolean _shadowVisible;

	private boolean _cellSelectionEnabled;

	private boolean _isThreadBorderVisible;
	/**
	 * Twistie visibility defaults to true.
	 */
	private boolean _twitieVisible = true; // Twistie visibility flag

	private boolean _isTextTruncation = true; // Text truncation flag

	private boolean gutterSelectionEnabled;
	private boolean showFocusBorder; // Whether to show border around a focused
										// table.

	private boolean selectionMarginBorderVisible;

	private boolean _showChildrenCount;

	// Flag for Tall Row Scrolling
	private boolean _tallRowScrollingEnabled;

	// Flag for Tall Row Scrolling is In progress
	private boolean isInTallRowScroll;
	private boolean _allowSelectionOnRightClick = true;
	private boolean _isNative = false;
	private STableColumn _twistieColumn; // Column showing the Twistie images
	private TableLayout _tableLayout; // Layout of Table object
	private Image _twitieImg; // twisty image
	private Image isSortableImage;
	private Image ascendingSortImage;
	private Image descendingSortImage;
	private Image minusImage;
	private Image plusImage;
	private Image selImage;
	private Image selectedImage;
	private IStatusChangeListener statusChangeListener;
	private STableCell _selectedCell;
	private STableCell _editCell;
	/**
	 * Only 0, 1 and 2 are accepted by setTableBorderStyle.
	 */
	private int _tableBorderStyle = 0; // Table border style (0, 1 or 2)
	private int _threadBorderMargin;
	private int shadowWidth;
	private SearchObject _searchObj;
	private String _separator = " "; // Symbol display for empty values (' ').
	/**
	 * Keys are item data objects, not items.
	 */
	private Hashtable expandedItems = new Hashtable(); // A table with references to the
										// expanded items.
	private ToolTip _tTip;

	// The bounds of the visible area of this table
	Rectangle bodyClientArea = new Rectangle(0, 0, 0, 0);

	public STableCell getEditCell() {
		return _editCell;
	}

	/**
	 * Sets the Left margin of the table
	 * 
	 * @param val
	 *            Left margin value
	 */
	public void setLeftMargin(int val) {
		// This writes straight into the layout and does not call layout() or redraw(). The same
		// holds for the other margin setters below.
		_tableLayout._leftMargin = val;
	}

	/**
	 * Sets the top margin of the table. This area is occupied by table column
	 * headers. Table headers may be invisible, but the margin would be present
	 * for that purpose.
	 * 
	 * @param val
	 *            - top margin value
	 */
	public void setTopMargin(int val) {
		_tableLayout._topMargin = val;
	}

	/**
	 * Sets the bottom margin of the table.
	 * 
	 * @param val
	 *            bottom margin
	 */
	public void setBottomMargin(int val) {
		_tableLayout._bottomMargin = val;
	}

	/**
	 * Sets the right margin of the table
	 * 
	 * @param val
	 *            right margin
	 */
	public void setRightMargin(int val) {
		_tableLayout._rightMargin = val;
	}

	/**
	 * Sets the header margin of the table
	 * 
	 * @param val
	 *            header margin value
	 */
	public void setBelowHeaderMargin(int val) {
		_tableLayout._belowHeader = val;
	}

	/**
	 * Sets the color of the table margin
	 * 
	 * @param color
	 *            color to be set
	 * 
	 */
	public void setMarginColor(Color color) {
		// The margin color is the canvas background, which shows around the body.
		setBackground(color);
	}

	/**
	 * Sets the background color of the Table
	 * 
	 * @param color
	 *            background color to be set for the table
	 */
	public void setBodyBackground(Color color) {

		// In high contrast the requested color is ignored and the system list background is used
		// instead.
		if (isHighContrast) {
			_body.setBackground(getDisplay().getSystemColor(
					SWT.COLOR_LIST_BACKGROUND));
		} else {
			_body.setBackground(color);
		}

	}

	/**
	 * Sets the twistie visible/invisible.
	 * 
	 * @param val
	 *            is true when twistie is to be visible else false.
	 */
	public void setTwistieVisible(boolean val) {
		_twitieVisible = val;
	}

	/**
	 * Returns the twistie visibilty
	 * 
	 * @return boolean - returns either true or false.
	 * 
	 */
	public boolean isTwistieVisible() {
		return _twitieVisible;
	}

	/**
	 * Specifies the image to be used for resolved column, which will indicate
	 * whether that row is a parent or a child.
	 * 
	 * @param img
	 *            Twistie image.
	 */
	public void setTwistieImage(Image img) {
		_twitieImg = img;
	}

	/**
	 * Returns the twistie Image
	 * 
	 * @return image
	 * 
	 */
	public Image getTwistieImage() {
		return _twitieImg;
	}

	/**
	 * Sets the thread line visible / invisible
	 * 
	 * @param val
	 *            - Whether to make the line visible or invisible
	 */
	void setThreadLineVisible(boolean val) {
		_indentLineVisible = val;
	}

	/**
	 * Indicates whether the thread line (indent line) is visible or not.
	 * 
	 * @return Whether the thread line is visible or not.
	 */
	boolean isThreadLineVisible() {
		return _indentLineVisible;
	}

	/**
	 * Sets the indent margin value
	 * 
	 * @param value
	 */
	public void setIndentMargin(int value) {
		_indentMargin = value;
	}

	/**
	 * Gets the indent margin value
	 * 
	 * @return int indent margin
	 */
	public int getIndentMargin() {
		return _indentMargin;
	}

	/**
	 * Sets the status line information on the TableMargin objects.
	 * 
	 * @param data
	 *            Array of status info objects to be set on a table margin
	 *            object.
	 */
	public void setStatus(TableMarginStatus[] data) {
		// This does nothing while gutter selection is disabled or no margin exists. The data is
		// given to the margin first, so each item's initStatus() runs after the margin already
		// holds it. Layout and redraw run after all items are re-initialised.
		if (!gutterSelectionEnabled)
			return;
		if (_margin != null) {
			_margin.setStatus(data);

			for (ListIterator vl = this.getItemListIterator(); vl.hasNext();) {
				STableItem item = (STableItem) vl.next();
				item.initStatus();
			}

			layout();
			redraw();
		}
	}

	/**
	 * Returning early when the value is unchanged keeps a second margin from being created over
	 * the first, and keeps a disable call from reaching dispose() on a null margin.
	 */
	public void setGutterSelection(boolean gutterSelectionEnabled) {
		if (this.gutterSelectionEnabled == gutterSelectionEnabled)
			return;
		this.gutterSelectionEnabled = gutterSelectionEnabled;

		// The new margin copies the header visibility. Existing items are then pointed at it, so
		// items created before gutter selection was turned on use this margin.
		if (gutterSelectionEnabled) {
			_margin = new STableMargin(this, 1310728);
			if (getHeaderVisible()) {
				_margin.setTableMarginHeaderVisible(true);
			}

			hookMarginItemStatus();

			layout();
			redraw();
		} else {
			// The margin is disposed and then nulled, so getSelectionMargin() and
			// getSelectionMarginBounds() return null afterwards. Item status is cleared after
			// that.
			_margin.dispose();
			_margin = null;

			removeItemStatus();
			layout();
			redraw();
		}
	}

	/**
	 * Method to set Tall Row Scrolling Enable/Disable
	 * 
	 * @param value
	 *            boolean to indicate whether Tall row scrolling is enabled or
	 *            disabled
	 */
	public void setTallRowScrolling(boolean value) {
		if (_tallRowScrollingEnabled != value)
			_tallRowScrollingEnabled = value;
	}

	/**
	 * Method to check if Tall row Scrolling enabled or not. Default is disabled
	 * 
	 * @return true if enabled, else false
	 */
	public boolean isTallRowScrolling() {
		return _tallRowScrollingEnabled;
	}

	/**
	 * Sets whether TallRowScrolling is in progress
	 * 
	 * @param value whether tall row scrolling is in progress
	 */
	void setInTallRowScroll(boolean value) {
		this.isInTallRowScroll = value;
	}
	
	/**
	 * Returns isInTallRowScroll flag
	 * 
	 * @return boolean isInTallRowScroll flag
	 */
	boolean isInTallRowScroll() {
		return isInTallRowScroll;
	}

	private void hookMarginItemStatus() {
		for (ListIterator vl = this.getItemListIterator(); vl.hasNext();) {
			STableItem item = (STableItem) vl.next();

			STableMarginItem marginItem = item.getMarginItem();
			// Items without a margin item are skipped rather than given one.
			if (marginItem == null)
				continue;

			marginItem.setParentMargin(_margin);
		}
	}

	private void removeItemStatus() {
		for (ListIterator vl = this.getItemListIterator(); vl.hasNext();) {
			STableItem item = (STableItem) vl.next();

			item.clearStatus();
		}
	}

	public boolean getGutterSelectionEnabled() {
		return gutterSelectionEnabled;
	}

	/**
	 * Returns the selection margin for the table.
	 * 
	 * @return Selection margin for the table.
	 */
	STableMargin getSelectionMargin() {
		return _margin;
	}

	/**
	 * Return the bounds that the selection margin occupies.
	 * 
	 * @return Bounds that the selection margin occupies.
	 */
	public Rectangle getSelectionMarginBounds() {
		// This returns null while gutter selection is disabled.
		if (_margin != null)
			return _margin.getBounds();
		return null;
	}

	public void setSelectionMarginBorderVisible(boolean value) {
		selectionMarginBorderVisible = value;
	}

	/**
	 * Check wether the selection margin border is visible
	 * 
	 * @return Border visible
	 */
	boolean getSelectionMarginBorderVisible() {
		return selectionMarginBorderVisible;
	}

	/**
	 * Get the image for the selected row.
	 * 
	 * @return Image for the selected row
	 */
	Image getSelectedImage() {
		return selectedImage;
	}

	/**
	 * This is ignored while gutter selection is disabled, so gutter selection has to be turned on
	 * before a listener is registered. Unlike setStatus, it calls layout() but not redraw().
	 */
	public void setStatusListener(IStatusChangeListener value) {
		if (!gutterSelectionEnabled)
			return;
		statusChangeListener = value;
		for (ListIterator vl = this.getItemListIterator(); vl.hasNext();) {
			STableItem item = (STableItem) vl.next();
			item.initStatus();
		}
		layout();
	}

	/**
	 * Compares two instances of TableMarginStatus[].
	 * 
	 * @param a
	 *            Array 1
	 * @param b
	 *            Array 2
	 * @return True if the same.
	 */
	boolean equalsTableMarginStatus(TableMarginStatus[] a, TableMarginStatus[] b) {
		// Null on either side counts as not equal, even when both are null. Arrays of different
		// length are never equal. The elements of a must be non-null, because each is compared
		// with equals(). The result is false if any single pair differs.
		if (a == null || b == null)
			return false;
		if (a.length != b.length)
			return false;
		boolean same = true;
		for (int i = 0; i < a.length; i++) {
			if (a[i].equals(b[i]) == false) {
				same = false;
			}
		}
		return same;
	}

	/**
	 * This always returns true, whether or not the status changed. With no listener, or when the
	 * listener returns null, the item keeps its current status. The item is only updated and
	 * redrawn when the returned array differs from the current one. A null current status never
	 * compares equal, so any non-null result is applied in that case. e.item must be an
	 * STableItem, or the cast fails.
	 */
	boolean fireStatusChangeEvent(Event e) {
		if (statusChangeListener == null) {
			return true;
		}
		boolean applied = false;
		STableItem item = (STableItem) e.item;
		TableMarginStatus[] before = item.getStatus();
		TableMarginStatus[] after = statusChangeListener.StatusChanged(e);
		if (after == null) {
			return true;
		}
		applied = !equalsTableMarginStatus(before, after);
		if (applied) {
			item.setStatus(after);
			item.redraw();
		}
		return true;
	}

	/**
	 * Sets whether focus border should be drawn around selected cells.
	 * 
	 * @param value
	 *            Flag to indicate whether to draw the focus border or not.
	 */
	public void setShowFocusBorder(boolean value) {
		showFocusBorder = value;
	}

	/**
	 * Returns whether focus border should be drawn around selected cells.
	 * 
	 * @return Flag to indicate whether to draw the focus border or not.
	 */
	boolean getShowFocusBorder() {
		return showFocusBorder;
	}

	/**
	 * Returns the status change listener for the table.
	 * 
	 * @return the status change listener for the table. Could be null if none
	 *         registered.
	 */
	IStatusChangeListener getStatusChangeListener() {
		return statusChangeListener;
	}

	/**
	 * Sets the thread visible / invisible. Currently the thread is mean to draw
	 * the border of the thread
	 * 
	 * @param val
	 *            - Whether to make the line visible or invisible
	 */
	void setThreadBorderVisible(boolean val) {
		_isThreadBorderVisible = val;
	}

	/**
	 * Sets the background color of the thread.
	 * 
	 * @param color
	 * 
	 */
	void setThreadBackgroundColor(Color color) {
		_threadBackgroundColor = color;

	}

	/**
	 * Sets the background color of the thread header.
	 * 
	 * @param color
	 * 
	 */
	void setThreadHeaderBackgroundColor(Color color) {
		_threadHeaderBackgroundColor = color;

	}

	/**
	 * Sets the margin of a thread border
	 * 
	 * @param value
	 */
	void setThreadBorderMargin(int value) {
		_threadBorderMargin = value;
	}

	/**
	 * Gets the thread border margin value
	 * 
	 * @return int Thread border margin
	 */
	int getThreadBorderMargin() {
		return _threadBorderMargin;
	}

	/**
	 * This method indicates whether the thread is visible or not.
	 * 
	 * @return Whether the thread is visible or not.
	 */
	boolean isThreadBorderVisible() {
		return _isThreadBorderVisible;
	}

	/**
	 * @return Color Returns color used in background of the Thread.
	 */
	Color getThreadBackgroundColor() {
		return _threadBackgroundColor;
	}

	/**
	 * @return Color Returns color used in background of the Thread headers
	 */
	Color getThreadHeaderBackgroundColor() {
		return _threadHeaderBackgroundColor;
	}

	/**
	 * Determines whether this table uses text truncation.
	 * 
	 * @return boolean True if text would be truncated.
	 */
	public boolean isTextTruncation() {
		return _isTextTruncation;
	}

	/**
	 * Sets whether this table uses text truncation.
	 * 
	 * @param value
	 *            True if text would be truncated.
	 */
	public void setTextTruncation(boolean value) {
		_isTextTruncation = value;
	}

	/**
	 * Verifies if the cell passed is selectable or not.
	 * 
	 * @param tableCell
	 *            Cell to be verified.
	 * @return Whether the cell is selectable or not.
	 */
	private boolean isCellSelectable(STableCell tableCell) {
		// _columnSelectable holds Integer column indices. An entry of -1 makes every column
		// selectable wherever it appears in the list. An empty list means no cell is selectable.
		int cellIndex = tableCell._parentColumn.getIndex();
		int listSize = _columnSelectable.size();
		for (int i = 0; i < listSize; i++) {
			Integer intObject = (Integer) _columnSelectable.get(i);
			if (intObject.intValue() == cellIndex)
				return true;
			else if (intObject.intValue() == -1) // Check if all columns are
													// selectable was set
				return true;
		}
		return false;

	}

	/**
	 * Calls for re-rendering the cell that has been selected.
	 * 
	 * @param tableCell
	 *            Cell to redraw.
	 */
	private void setSelectedCell(STableCell tableCell) {
		// The previous cell is deselected, and its row redrawn, before the new one is marked.
		// Passing the currently selected cell leaves it selected. tableCell must not be null.
		if (_selectedCell != null) {
			_selectedCell.setSelected(false);
			_selectedCell.getParentRow().redraw();
		}
		_selectedCell = tableCell;
		tableCell.setSelected(true);
		tableCell.getParentRow().redraw();

		// fire Focus accessibility event
		fireFocusAccessibilityEvent();
	}

	/**
	 * Method to check if Cell Selection is enabled or not.
	 * 
	 * @return true if enabled, else false
	 */
	public boolean isCellSelectionEnabled() {
		return _cellSelectionEnabled;
	}

	/**
	 * Method to disable Cell selection
	 * 
	 */
	public void disableCellSelection() {
		_cellSelectionEnabled = false;
	}

	/**
	 * Method to disable cell hover
	 * 
	 */
	public void disableCellHover() {
		_cellHoverable = false;
	}

	/**
	 * Sets whether cells can be hovered.
	 * 
	 * @param value
	 *            boolean to indicate value that cellhover should be set
	 */
	public void setCellHoverable(boolean value) {
		_cellHoverable = value;
	}

	/**
	 * Sets the images to be displayed in the header of a sort enabled column.
	 * 
	 * @param img1
	 *            Image to be shown when column is clickable but not sorted
	 * @param img2
	 *            Image to be shown when column is sorted (ASCENDING)
	 * @param img3
	 *            Image to be shown when column is sorted (DESCENDING)
	 */
	public void setSortIndicatorImage(Image img1, Image img2, Image img3) {
		// A null argument keeps the previous image, so a single sort image can be replaced on its
		// own.
		if (img1 != null)
			isSortableImage = img1;
		if (img2 != null)
			ascendingSortImage = img2;
		if (img3 != null)
			descendingSortImage = img3;
	}

	/**
	 * Sets the type of the twistie image to be used.
	 * 
	 * @param img1
	 *            Minus twistie image
	 * @param img2
	 *            Plus twistie image
	 */
	public void setTwistieImages(Image img1, Image img2) {
		// A null argument keeps the previous twistie image.
		if (img1 != null)
			minusImage = img1;
		if (img2 != null)
			plusImage = img2;
	}

	/**
	 * Sets the type of the twistie image to be used.
	 * 
	 * @param img1
	 *            Minus twistie image
	 * @param img2
	 *            Plus twistie image
	 * @param img3
	 *            Twistie image for the selection
	 */
	public void setTwistieImages(Image img1, Image img2, Image img3) {
		setTwistieImages(img1, img2);
		// Unlike the other two images, the selection image is assigned even when it is null.
		selImage = img3;
	}

	/**
	 * Sets the image to be displayed as highlighted for the selected rows in
	 * the margin.
	 * 
	 * @param img
	 *            Image to be shown as the highlight.
	 */
	public void setSelectedImage(Image img) {
		// Null is ignored, and the previous image is kept.
		if (img != null)
			selectedImage = img;
	}

	/**
	 * Returns the minus twistie image.
	 * 
	 * @return Minus twistie image.
	 */
	Image getMinusImage() {
		return minusImage;
	}

	/**
	 * Returns the plus twistie image.
	 * 
	 * @return Plus twistie image.
	 */
	Image getPlusImage() {
		return plusImage;
	}

	/**
	 * Returns the twistie image for the selection.
	 * 
	 * @return Twistie image for the selection.
	 */
	Image getSelImage() {
		return selImage;
	}

	/**
	 * Adds the listener to the collection of listeners who will be notified
	 * when a column is changed, by sending it one of the messages defined in
	 * the listener interface.
	 * 
	 * @param listener
	 *            Listener to be notified
	 */
	@SuppressWarnings("unchecked")
	void addColumnSelectionListener(Listener listener) {
		// The list is created on first use, so it stays null until a listener is added.
		if (_columnSelectionListeners == null)
			_columnSelectionListeners = new LinkedList();

		_columnSelectionListeners.add(listener);
	}

	/**
	 * This method sets the table title visible/invisible.
	 * 
	 * @param val
	 *            Whether to make the table title visible or invisible
	 */
	public void setTitleVisible(boolean val) {
		_titleVisible = val;

		// Each call with true creates a new title bar. False only changes the flag and the redraw,
		// so getTitleBar() still returns any existing bar.
		if (val == true) {
			_tableTitle = new STableTitleBar(this, 0);
		}
		redraw();
	}

	/**
	 * Sets the table border style. Valid styles are 0, 1 and 2; other values
	 * are ignored.
	 * 
	 * @param style
	 *            Table border style.
	 */
	public void setTableBorderStyle(int style) {
		// Any other value leaves the current border style unchanged.
		if (style == 0 || style == 1 || style == 2) {
			_tableBorderStyle = style;
		}
	}

	/**
	 * Determines whether the table shadow effect is on or off.
	 * 
	 * @return boolean True if shadow effect is on.
	 */
	boolean getShadowVisible() {
		return _shadowVisible;
	}

	/**
	 * Makes a request to set the table style as 3D.
	 * 
	 * @param val
	 *            Whether 3D style is required or not.
	 */
	public void setShadowVisible(boolean val) {
		_shadowVisible = val;
	}

	/**
	 * Returns the STableTitleBar item. If titlebar is not visible then a null
	 * is returned.
	 * 
	 * @return title bar for the table.
	 */
	public STableTitleBar getTitleBar() {
		return _tableTitle;
	}

	/**
	 * Returns the table border style as an integer.
	 * 
	 * @return Table border style as an integer.
	 */
	int getBorderStyle() {
		return _tableBorderStyle;
	}

	/**
	 * This method adds the listener to the collection of listeners who will be
	 * notified when a mouse over happens on Table Item
	 * 
	 * @param listener
	 *            listener to be added.
	 * 
	 */
	public void addMouseMoveListener(IMouseMoveListener listener) {
		_mouseMoveListeners.add(listener);
	}

	/**
	 * This method removes the listener to the collection of listeners who will
	 * be notified when a mouse over happens on Table Item
	 * 
	 * @param listener
	 *            listener to be removed.
	 */
	public void removeMouseMoveListener(IMouseMoveListener listener) {
		_mouseMoveListeners.remove(listener);
	}

	/**
	 * This method sends the mouse enter and exit events to the listeners
	 * 
	 * @param exitedItem
	 *            Table Item that lost the focus.
	 * @param enteredItem
	 *            Table Item that was hovered.
	 */
	private void fireMouseMoveListener(STableItem exitedItem,
			STableItem enteredItem) {
		// fire the listeners mouseEnter() and mouseExit() to the registered
		// listeners.
		Event enterEvent = new Event();
		enterEvent.item = enteredItem;

		Event exitEvent = new Event();
		exitEvent.item = exitedItem;

		// Each listener gets the enter event and then the exit event in the same pass, before the
		// next listener is called. Each event's item is whatever was passed in, null included.
		for (int i = 0; i < _mouseMoveListeners.size(); i++) {
			IMouseMoveListener listener = (IMouseMoveListener) _mouseMoveListeners
					.get(i);
			listener.mouseEnter(enterEvent);
			listener.mouseExit(exitEvent);
		}
	}

	/**
	 * This method will create a twistie column at the specified position, the
	 * twistie event is handled and the expand / collapse are the operations
	 * which are performed internally on the click on a Column Header of this
	 * certain column
	 * 
	 * @param colNum
	 *            int This is the column number where the twistie column has to
	 *            be inserted.
	 * 
	 */
	public void createTwistieColumn(int colNum) {
		// insert column only if colNum is between 0 to aboundary
		if (_tableColumns != null && colNum >= 0
				&& colNum <= _tableColumns.size()) {
			// set the twistie column attributes like width, height etc.
			_twistieColumn = new STableColumn(this,
					"ID_TWISTIE_RESOLVED", SWT.NONE,
					colNum);
			// This block only runs when colNum is from 0 to the current column count inclusive.
			// Passing the count appends the twistie column. Out-of-range values, or no column
			// list, leave _twistieColumn as it was.
			_twistieColumn.setExpandable(true); // set whether the twistie column
												// is expandable (to show or
												// hide children)
			_twistieColumn.setHidden(false);
			_twistieColumn.setIndentable(true);
			// The initial width is 50 pixels. The header is not clickable, but the user can still
			// resize the column.
			_twistieColumn.setWidth(50);
			_twistieColumn.setClickable(false);
			_twistieColumn.setResizable(true);
			_twistieColumn.setText("");
		}
	}

	/**
	 * @return Returns the search object associated with this table.
	 */
	SearchObject getSearchObject() {
		return _searchObj;
	}

	/**
	 * Returns the maximum allowed height of the container for a new control in
	 * this table.
	 * 
	 * @return Maximum allowed height of the container for a new control in this
	 *         table.
	 */
	int getMaxControlHeight() {
		// Body height - current row height.
		return bodyClientArea.height - getItemHeight();
	}

	/**
	 * Call for displaying children count for a root level row instead of twisty
	 * image.
	 * 
	 * @param value
	 *            boolean to indicate value for Whether to display children or
	 *            not.
	 */
	public void showChildrenCount(boolean value) {
		_showChildrenCount = value;
	}

	/**
	 * Determines whether to show children count instead of twisty image for a
	 * root level row.
	 * 
	 * @return Whether to show the count of children or not.
	 */
	public boolean isShowChildrenCount() {
		return _showChildrenCount;
	}

	/**
	 * Method which sets data for the table. Especially used for setting class
	 * and ID for CSS styling.
	 * 
	 * @see org.eclipse.swt.widgets.Widget#setData(java.lang.String,
	 *      java.lang.Object)
	 */
	@Override
	public void setData(String key, Object value) {
		super.setData(key, value);
		// The key is matched case-insensitively, so "Class" and "ID" also restyle the table. Only
		// String values update the skin's top item. Other keys are just stored by the superclass.
		if ("class".equalsIgnoreCase(key) || "id".equalsIgnoreCase(key)) {
			if (styledSkin != null && value instanceof String) {
				styledSkin.setTopItem((String) value);
			}

			// The StyleService is looked up by its class name in the display's data. Without one,
			// nothing is restyled.
			StyleService styleService = (StyleService) getDisplay().getData(
					StyleService.class.getName());
			if (styleService != null) {
				styleService.style(this, false, true);
			}
		}

	}
	
	/**
	 * Returns all styled elements within this table.
	 * 
	 * @return all styled elements within this table.
	 */
	public StyledElement[] getStyledElements() {
		// Get the class and id from this table (if set).
		String topItemCls = DefaultStyledElement.getElementClassFromWidget(this);
		String topItemId = DefaultStyledElement.getElementIdFromWidget(this);

		String topPseudoClass = null;
		if (styledSkin != null) {
			topPseudoClass = styledSkin.getTopItem();
		}
		// When the skin has no top item, "table" is used as the top-level element name.
		if (topPseudoClass == null) {
			topPseudoClass = "table";
		}

		final DefaultStyledElement topItem = new DefaultStyledElement(
				topPseudoClass, null, topItemCls, "normal", topItemId, styledSkin,
				this);
		final DefaultStyledElement rowItem = new DefaultStyledElement(topItem,
				"row", null, topItemCls, "normal", topItemId,
				styledSkin, this);
		final DefaultStyledElement rowItemFocus = new DefaultStyledElement(
				topItem, "row", null, topItemCls, "focus",
				topItemId, styledSkin, this);
		final DefaultStyledElement selectionItem = new DefaultStyledElement(
				rowItem, "primarySelection", null,
				topItemCls, "normal", topItemId, styledSkin, this);
		final DefaultStyledElement selectionItemSecondary = new DefaultStyledElement(
				rowItem, "secondarySelection", null,
				topItemCls, "normal", topItemId, styledSkin, this);
		final DefaultStyledElement gutterSelectionItem = new DefaultStyledElement(
				rowItem, "gutterPrimarySelection", null,
				topItemCls, "normal", topItemId, styledSkin, this);
		final DefaultStyledElement gutterSelectionItemSecondary = new DefaultStyledElement(
				rowItem, "gutterSecondarySelection", null,
				topItemCls, "normal", topItemId, styledSkin, this);
		final DefaultStyledElement rowHoverItem = new DefaultStyledElement(
				topItem, "row", null, topItemCls,
				"hover", topItemId, styledSkin,
				this);
		final DefaultStyledElement separatorItem = new DefaultStyledElement(
				topItem, "separator", null, topItemCls,
				"normal", topItemId, styledSkin, this);
		final DefaultStyledElement columnHeaderItem = new DefaultStyledElement(
				topItem, "columnheader", null, topItemCls,
				"normal", topItemId, styledSkin, this);
		final DefaultStyledElement columnItem = new DefaultStyledElement(
				columnHeaderItem, "column", null,
				topItemCls, "normal", topItemId, styledSkin, this);
		final DefaultStyledElement columnHoverItem = new DefaultStyledElement(
				columnHeaderItem, "column", null,
				topItemCls, "hover", topItemId,
				styledSkin, this);
		final DefaultStyledElement columnSortedItem = new DefaultStyledElement(
				columnItem, "sorted", null, topItemCls,
				"normal", topItemId, styledSkin, this);

		// These elements form a tree through their parent arguments. Row, separator and
		// column-header elements hang under topItem, selection elements under rowItem, column
		// elements under columnHeaderItem, and sorted under columnItem.
		return new StyledElement[] { topItem, rowItem, rowItemFocus,
				selectionItem, selectionItemSecondary, gutterSelectionItem,
				gutterSelectionItemSecondary, rowHoverItem, separatorItem,
				columnHeaderItem, columnItem, columnHoverItem, columnSortedItem };
	}

	/**
	 * Function to set whether native table used or not
	 * 
	 * @param value
	 *            boolean to indicate whether native or not
	 */
	public void setNative(boolean value) {
		// Only the flag is stored. Nothing else is changed here.
		_isNative = value;

	}

	@Override
	public void setVisible(boolean value) {
		// The parent item's justified flag is cleared before the visibility changes, whichever way
		// it changes.
		if (_parentItem != null) {
			_parentItem.setJustified(false);
		}
		super.setVisible(value);
	}

	/**
	 * Accessor method to get the column which has isExpandale as true.
	 * 
	 * @return STableColumn that is expandable, else null if none of the column
	 *         is expandable
	 */
	STableColumn getExpandedColumn() {
		// This returns the first expandable, non-hidden column in getColumns() order, so a hidden
		// expandable column is passed over.
		STableColumn columns[] = this.getColumns();
		for (int i = 0; i < columns.length; i++) {
			if (columns[i].isExpandable() && !columns[i].isHidden())
				return columns[i];
		}
		return null;
	}

	/**
	 * Method to return Twistie Column
	 * 
	 * @return STableColumn
	 */
	public STableColumn getTwistieColumn() {
		return this._twistieColumn;
	}

	/**
	 * Enable/Disable making visible Horizontal bottom line for each row of table
	 * 
	 * @param val
	 *            true/false to enable/disable horizontal bottom line
	 */
	public void setBottomLineVisible(boolean val) {
		_borderLineVisible = val;
	}

	/**
	 * Gives status of Visible/Invisible
	 * 
	 * @return <code>true</code> if a horizontal bottom line is set visible
	 *         <code>false</code> if a horizontal bottom line is set invisible
	 */
	boolean getBottomLineVisible() {
		return _borderLineVisible;
	}

	/**
	 * Returns the string used to display an empty value. A default string value
	 * ' ' (Empty Space) is set by default.
	 * 
	 * @return This method returns the empty value String of the table else, no
	 *         value ' ' is returned in case of none.
	 */
	public String getSeparator() {
		return _separator;
	}

	/**
	 * Sets the string which is to be used for easy readability to fill values
	 * of cells supposedly 'empty'. A default String is set by default (One " "
	 * Character). Using this methods allows more than one character String to
	 * be named.
	 * 
	 * @param sep
	 *            String that is to be used for presentation.
	 */
	public void setSeparator(String sep) {
		_separator = sep;
	}

	/**
	 * Returns whether this table allows table selection on right click or not.
	 * 
	 * @return Whether this table allows table selection on right click or not.
	 */
	public boolean isAllowSelectionOnRightClick() {
		return _allowSelectionOnRightClick;
	}

	/**
	 * Sets whether this table allows table selection on right click or not.
	 * 
	 * @param value
	 *            Whether this table allows table selection on right click or
	 *            not.
	 */
	public void setAllowSelectionOnRightClick(boolean value) {
		_allowSelectionOnRightClick = value;
	}
	
	/**
	 * Attempts to display the specified text in the tool tip.
	 * 
	 * @param str
	 *            String to be displayed.
	 * @param style
	 *            Style of the tool tip. Valid styles are ICON_ERROR,
	 *            ICON_WARNING, ICON_INFORMATION, and none.
	 *            e.g. SWT.ICON_ERROR
	 */
	public void displayToolTipText(String str, int style) {
		this.displayToolTipText(str, style, null);
	}
	
	/**
	 * Attempts to display the specified text in the tool tip.
	 * 
	 * @param str
	 *            String to be displayed.
	 * @param style
	 *            Style of the tool tip. Valid styles are ICON_ERROR,
	 *            ICON_WARNING, ICON_INFORMATION, and none.
	 *            e.g. SWT.ICON_ERROR
	 * @param tipLocation
	 *            Point at which the tooltip should be located. Can be null.
	 */
	public void displayToolTipText(String str, int style, Point tipLocation) {
		// The tooltip is created lazily and recreated only after it has been disposed. The style
		// is fixed when it is created, so a different style passed later is ignored while the same
		// tooltip lives.
		if (_tTip == null || _tTip.isDisposed()) {
			_tTip = new ToolTip(getShell(), style);
		}
		// While the tooltip is showing, new text and location are dropped rather than queued.
		if (_tTip.isVisible()) {
			return;
		}
		
		// A null location keeps whatever location the tooltip already had.
		if (tipLocation != null) {
			_tTip.setLocation(tipLocation);
		}
		_tTip.setMessage(str);
		_tTip.setVisible(true);
	}
	
	/**
	 * Get control listeners added for this table.
	 * 
	 * @return control listeners added for this table.
	 */
	public ControlListener[] getControlListeners() {
		// This returns an empty array, never null, when no listener was ever added.
		if (_controlListeners == null) {
			return new ControlListener[0];
		}
		
		return (ControlListener[]) _controlListeners.toArray(new ControlListener[0]);
	}

	/**
	 * Adds ControlListener to the table
	 * 
	 * @param listener
	 *            listener to be added
	 */
	@Override
	public void addControlListener(ControlListener listener) {
		// The list is created on first use. The remove methods check for null because of this.
		if (_controlListeners == null) {
			_controlListeners = new LinkedList();
		}

		_controlListeners.add(listener);
	}

	/**
	 * Removes ControlListener from the table
	 * 
	 * @param listener
	 *            listener to be removed
	 */
	@Override
	public void removeControlListener(ControlListener listener) {
		if (_controlListeners != null)
			_controlListeners.remove(listener);
	}

	/**
	 * Adds ColumnLayoutListener to the table
	 * 
	 * @param listener
	 *            listener to be added
	 */
	public void addColumnLayoutListener(ControlListener listener) {
		// Column layout listeners go into the same list as control listeners. getControlListeners
		// therefore returns both kinds, and removing a listener through either remove method takes
		// it out of that shared list.
		if (_controlListeners == null) {
			_controlListeners = new LinkedList();
		}

		_controlListeners.add(listener);
	}

	/**
	 * Removes ColumnLayoutListener from the table
	 * 
	 * @param listener
	 *            listener to be removed
	 */
	public void removeColumnLayoutListener(ControlListener listener) {
		if (_controlListeners != null)
			_controlListeners.remove(listener);
	}

	/**
	 * Check if the item is expanded or collapsed
	 * 
	 * @param item
	 *            the item to be checked for collapsed/expanded
	 * @return true if the item is expanded, false otherwise
	 */
	public boolean isExpanded(STableItem item) {
		// Expansion state is keyed by the item's data object, not by the item itself. An item with
		// null data always reports collapsed. Two items whose data objects are equal under
		// equals() and hashCode() share one expansion state.
		if (item == null || item.isDisposed() || item.getData() == null) {
			return false;
		}

		Object obj = item.getData();
		return expandedItems.containsKey(obj);
	}

	/**
	 * Sets the color to be used for table borders.
	 * 
	 * @param color
	 *            Color of the table.
	 */
	public void setTableBorderColor(Color color) {
		this._tableBorderColor = color;
		Skin skin = getSkin();
		// The color is stored in the field either way. The skin is only updated when it is a
		// StyledTableSkin.
		if (skin != null && skin instanceof StyledTableSkin) {
			StyledTableSkin styledTableSkin = (StyledTableSkin) skin;
			styledTableSkin.setTableBorderColor(color);
		}
	}

	/**
	 * Gets the shadow width for this table.
	 * 
	 * @return Shadow width, in pixels.
	 */
	public int getShadowWidth() {
		// This returns 8 only while no width has been set. setShadowWidth maps any value of 0 or
		// less to 4. For example, a table that was never set reports 8, setShadowWidth(-3) then
		// makes it report 4, and setShadowWidth(12) makes it report 12.
		if (shadowWidth > 0) {
			return shadowWidth;
		}
		return 8;
	}

	/**
	 * Sets the shadow width for this table.
	 * 
	 * @param value
	 *            Shadow width, in pixels.
	 */
	public void setShadowWidth(int value) {
		if (value <= 0) {
			shadowWidth = 4;
		} else {
			shadowWidth = value;
		}

		// The skin is told the normalised width, for example 4 rather than -3.
		Skin skin = getSkin();
		if (skin != null && skin instanceof StyledTableSkin) {
			StyledTableSkin styledTableSkin = (StyledTableSkin) skin;
			styledTableSkin.setShadowWidth(shadowWidth);
		}
	}

	/**
	 * Sets the color to be used for drawing the shadow.
	 * 
	 * @param color
	 *            Shadow color.
	 */
	public void setShadowColor(Color color) {
		this.shadowColor = color;
		Skin skin = getSkin();
		if (skin != null && skin instanceof StyledTableSkin) {
			StyledTableSkin styledTableSkin = (StyledTableSkin) skin;
			styledTableSkin.setTableShadowBackgroundColor(color);
		}
	}
}
