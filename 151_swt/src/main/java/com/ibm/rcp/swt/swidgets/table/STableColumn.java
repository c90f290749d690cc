/*
 * Represents one column of an STable and holds its display settings: width, alignment, fonts,
 * padding, sort images, tooltip and freeze state. Where a field is -1 or unset, or the table is in
 * high contrast, the getters fall back to the table's own values. The constructor registers the
 * column with the table through addColumn and takes the table's sort images. Child columns built
 * from a parent join the parent's childrenColumn list and mark the table as merged. appendFormat
 * and setColumnFormat write and read a "table-column" DOM element, while the freeze setters change
 * the table's freeze index, freeze lists and canvas paint listeners.
 */
package com.ibm.rcp.swt.swidgets.table;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TypedListener;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class STableColumn extends Item {

	public final static int HEADER_FLAT = 0;
	public final static int HEADER_SIMPLE = 1;
	public final static int HEADER_BEVELED = 2;

	/**
	 * setColumnFormat clamps restored widths to 0..1000 with a literal upper bound equal to
	 * MAXIMUM_WIDTH; setWidth itself applies neither bound.
	 */
	public final static int MINIMUM_WIDTH = 20;
	public final static int MAXIMUM_WIDTH = 1000;

	/**
	 * These equal the SWT style bits, so the value stored by setAlignment can be compared with
	 * them directly, as appendAlignmentFormat does.
	 */
	public static final int HORZ_ALIGNMENT_LEFT = SWT.LEFT;
	public static final int HORZ_ALIGNMENT_CENTER = SWT.CENTER;
	public static final int HORZ_ALIGNMENT_RIGHT = SWT.RIGHT;

	/**
	 * Element names written by appendFormat and looked up by tag name in setColumnFormat, setId
	 * and setAlignment.
	 */
	public static final String TABLE_COLUMN_TAG = "table-column"; //$NON-NLS-1$
	public static final String ID_TAG = "id"; //$NON-NLS-1$
	public static final String WIDTH_TAG = "width"; //$NON-NLS-1$
	public static final String CLICKABLE_TAG = "clickable"; //$NON-NLS-1$

	public static final String ALIGNMENT_TAG = "alignment"; //$NON-NLS-1$
	public static final String ALIGNMENT_LEFT_TAG = "left"; //$NON-NLS-1$
	public static final String ALIGNMENT_RIGHT_TAG = "right"; //$NON-NLS-1$
	public static final String ALIGNMENT_CENTER_TAG = "center"; //$NON-NLS-1$
	public static final String RESIZABLE_TAG = "resizable"; //$NON-NLS-1$
	public static final String HIDDEN_TAG = "hidden"; //$NON-NLS-1$

	public static final String EXPANDABLE_TAG = "expandable"; //$NON-NLS-1$
	public static final String INDENT_TAG = "indentable";

	private STable _parentTable;
	/**
	 * Merged-header grouping: a child points to its parent, and the parent's childrenColumn stays
	 * null until the first child is added; it holds STableColumn entries.
	 */
	STableColumn parentColumn;
	ArrayList childrenColumn;
	
	/**
	 * -1 means no merged width was set, so getMergedWidth returns _width instead.
	 */
	int mergedWidth = -1;
	
	/**
	 * The constructor sets each padding to -1, and -1 makes the getTableCellPadding getters return
	 * the table's padding.
	 */
	int _cellPaddingLeft;
	int _cellPaddingRight;
	int _cellPaddingTop;
	int _cellPaddingBottom;
	
	/**
	 * Both start at the constructor's index; setIndex also resets visualIndex, and every visual
	 * index change is reported to the table.
	 */
	private int index, visualIndex;
	private int _width = 0;
	private int _horzAlignment;
	
	private int headerAlignment;
	/**
	 * Values kept in _columnStatus through the package-private getColumnStatus and
	 * setColumnStatus.
	 */
	static final int STATUS_NORMAL = 0;
	static final int STATUS_DOWN = 1;
	static final int STATUS_HOWER = 2;

	private int _columnStatus = 0;
	/**
	 * The constructor sets -1, meaning getTableVerticalAlignment defers to the table.
	 */
	private int _verticalAlignment;
	/**
	 * Starts at 1; any change through setRowLines asks the table to rejustify all rows.
	 */
	private int _rowLines = 1;
	
	/**
	 * When false, getText() returns null while getLabel() and getText(false) still return the
	 * stored text.
	 */
	private boolean _displayTextVisible = true;
	private boolean isExpandable;
	private boolean _isIndentable;
	private boolean _isClickable = true;
	private boolean _isResizable;
	private boolean _isHidden;
	
	// related to the mask coded color
	private boolean maskCodedColorWithSelection = true;
	private boolean leftAlighedImagesInTwistieColumn;
	private boolean columnTextStrikeThrough;
	private boolean columnTextUnderLine;
	private Font _font;
	private Font _columnFont;
	private IPaintModifier _cellPaintModifier;
	/**
	 * Selects which of the three sort images getSortImage returns; None yields no image.
	 */
	private SortIndicator _sortIndicator = SortIndicator.None;
	private Image _isSortableImage;
	private Image _ascendingSortImage;
	private Image _descendingSortImage;
	private Color foregroundColor;
	private Color headerFontColor;
	private String _toolTipTxt;
	/**
	 * Kept non-null: the constructor and setId both replace null with the empty string.
	 */
	private String _id = ""; //$NON-NLS-1$
	private ITwistieImageModifier twistieImageModifier;

	
	/**
	 * Package-private so setLeftFreeze and setRightFreeze can reset the flag on every column of
	 * the table.
	 */
	boolean isLeftFreeze;
	boolean isRightFreeze;
	/**
	 * Kept so that disabling the left freeze can remove this listener from the left canvas.
	 */
	private Listener leftFreezePaintListener;
	/**
	 * Cache for getFirstMergedVisualIndex; -1 means not yet computed, and setHidden resets it when
	 * a merged column's visibility changes.
	 */
	private int firstMergedVisualColumnIndex = -1;
	
	public boolean isLeftFreeze() {
		return isLeftFreeze;
	}

	public boolean isRightFreeze() {
		return isRightFreeze;
	}
	
	/**
	 * Every call, except disabling on a column right of the freeze index, first zeroes the
	 * table's left freeze width and clears its left freeze list.
	 * Enabling sets the table's freeze index to this column's index; disabling clears the freeze
	 * flag on every column. The table then applies setLeftColumnsFreeze with the new flag.
	 */
	public void setLeftFreeze(boolean isLeftFreeze) {
		// Example: with leftFreezeIndex 2, calling setLeftFreeze(false) on column 4 returns here
		// and leaves the table's freeze state untouched.
		if(!isLeftFreeze && this.index > _parentTable.leftFreezeIndex){
			return;
		}
		
		_parentTable.leftFreezeColumnWidth = 0;
		_parentTable.leftFreezes.clear();
		
		// When this column is already frozen, neither branch runs, so no second paint listener is
		// added; the lists are still cleared and setLeftColumnsFreeze(true) is called again.
		if(isLeftFreeze && !this.isLeftFreeze){
			_parentTable.setLeftFreezeIndex(index);
			// The listener paints the frozen columns through the table body, and it is stored in
			// this column's field so the disable branch can find and remove it.
			_parentTable.getLeftCanvas().addListener(SWT.Paint, leftFreezePaintListener = new Listener(){
				public void handleEvent(Event event) {
					STableBody _tableBody = (STableBody)_parentTable.getBody();
					_tableBody.paintFreeze(event, true);
				}
			});	
			this.isLeftFreeze = isLeftFreeze;
		}
		else if(!isLeftFreeze){
			
			// Collapses the left canvas and resets the freeze index to -1 before each column's
			// flag and listener are cleared.
			_parentTable.leftCanvas.setSize(0, 0);
			_parentTable.leftFreezeColumnWidth = 0;
			_parentTable.leftFreezeIndex = -1;
			_parentTable.leftFreezes.clear();
			
			STableColumn[] columns = _parentTable.getColumns();
			for (int i = 0; i < columns.length ; i++){
				columns[i].isLeftFreeze = isLeftFreeze;
				if(columns[i].leftFreezePaintListener != null){
					_parentTable.getLeftCanvas().removeListener(SWT.Paint, columns[i].leftFreezePaintListener);
					columns[i].leftFreezePaintListener = null;
				}
			}
		}
		getParentTable().setLeftColumnsFreeze(isLeftFreeze);
	}
	
	/**
	 * Same as setLeftFreeze, for the right canvas and the right freeze fields, except that a
	 * column left of the freeze index returns after the clearing, and the paint listener added
	 * here is never removed.
	 */
	public void setRightFreeze(boolean isRightFreeze) {
		
		// The clearing runs before the index check below, so an early return still leaves the
		// right freeze width at 0 and the list empty.
		_parentTable.rightFreezeColumnWidth = 0;
		_parentTable.rightFreezes.clear();
		if(isRightFreeze && !this.isRightFreeze){
			
			_parentTable.setRightFreezeIndex(index);		
			// The listener is not stored, so every transition from unfrozen to frozen adds one
			// more paint listener to the right canvas.
			_parentTable.getRightCanvas().addListener(SWT.Paint, new Listener(){
				public void handleEvent(Event event) {
					STableBody _tableBody = (STableBody)_parentTable.getBody();
					_tableBody.paintFreeze(event, false);
				}
			});
			this.isRightFreeze = isRightFreeze;
		}
		else if(!isRightFreeze){
			
			// Example: with rightFreezeIndex 5, setRightFreeze(false) on column 3 returns here and
			// setRightColumnsFreeze is not called for it.
			if(this.index < _parentTable.rightFreezeIndex){
				return;
			}
			_parentTable.rightCanvas.setSize(0, 0);
			_parentTable.rightFreezeColumnWidth = 0;
			_parentTable.rightFreezeIndex = -1;
			_parentTable.rightFreezes.clear();
			
			STableColumn[] columns = _parentTable.getColumns();
			for (int i = 0; i < columns.length ; i++){
				columns[i].isRightFreeze = isRightFreeze;
			}
		}
		getParentTable().setRightColumnsFreeze(isRightFreeze);
	}	
	
	/**
	 * Appends the column after the existing ones by using the current column count as its index.
	 */
	public STableColumn(STable table, int alignment) {
		this(table, alignment, table.getColumnCount());
	}
	
	public STableColumn(STable table, int alignment, int index) {
		this(table, null, alignment, index);
	}

	/**
	 * The alignment argument is passed to Item as its style and also becomes both the cell and the
	 * header alignment.
	 */
	public STableColumn(STable table, String id, int alignment, int index) {
		super(table, alignment, index);
		
		// Left alignment is in place while table.addColumn runs below; the requested alignment is
		// applied only afterwards.
		_horzAlignment = SWT.LEFT;
		headerAlignment = SWT.LEFT;
		
		_cellPaddingLeft = -1;
		_cellPaddingRight = -1;
		_cellPaddingTop = -1;
		_cellPaddingBottom = -1;
		_verticalAlignment = -1;
		
		_sortIndicator = SortIndicator.None;
		
		this.firstMergedVisualColumnIndex = -1;
		
		_parentTable = table;
		_id = id;
		
		if(_id == null)
			_id = ""; //$NON-NLS-1$
		
		this.index = index;
		this.visualIndex = index;
		
		// Registration with the table happens before the alignments and sort images are set, so
		// the table sees the column with its defaults at this point.
		table.addColumn(this, index);
		
		setAlignment(alignment);
		setHeaderAlignment(alignment);

		// Takes the table's current sort images; setSortIndicatorImage can later replace them for
		// this column only.
		setDefaultSortImage();
	}
	
	/**
	 * The child is appended as the table's last column first, then linked to its parent.
	 */
	public STableColumn(STableColumn parentColumn, String id, int alignment) {
		this(parentColumn.getParentTable(), id, alignment, parentColumn.getParentTable().getColumnCount());
		this.parentColumn = parentColumn;
		
		// The parent's list is created on the first child and written back to the parent after
		// this column is added.
		ArrayList childerenColumn = parentColumn.childrenColumn;
		if(childerenColumn == null){
			childerenColumn = new ArrayList();
		}
		childerenColumn.add(this);
		parentColumn.childrenColumn = childerenColumn;
		
		getParentTable().isColumnMerged = true;
	}
	
	/**
	 * Appends to the new parent's list without checking for an existing entry, so each call adds
	 * this column once more; the table is flagged as merged.
	 */
	public void setParentColumn(STableColumn parentColumn){
		this.parentColumn = parentColumn;
		ArrayList<STableColumn> childerenColumn = parentColumn.childrenColumn;
		
		if(childerenColumn == null){
			childerenColumn = new ArrayList<STableColumn>();
		}
		childerenColumn.add(this);
		parentColumn.childrenColumn = childerenColumn;
		
		getParentTable().isColumnMerged = true;
	}
	
	public STableColumn getParentColumn() {
		return this.parentColumn;
	}
	
	/**
	 * One TypedListener wraps the listener for both Resize and Move events.
	 */
	public void addControlListener (ControlListener listener) {
		checkWidget ();
		TypedListener typedListener = new TypedListener (listener);
		addListener (SWT.Resize, typedListener);
		addListener (SWT.Move, typedListener);
	}
	
	/**
	 * A disposed column returns quietly here instead of reaching checkWidget.
	 */
	public void addSelectionListener (SelectionListener listener) {
		if (isDisposed()) return;
		checkWidget ();
		TypedListener typedListener = new TypedListener (listener);
		addListener (SWT.Selection,typedListener);
		addListener (SWT.DefaultSelection,typedListener);		
	}	
	
	/**
	 * Display comes from the parent table; null is returned once the table is missing or disposed.
	 */
	@Override
	public Display getDisplay() {
		STable table = _parentTable;
		if (table == null || table.isDisposed()) return null;
		return table.getDisplay();
	}
	
	public Image getImage() {
		return super.getImage();
	}
	public String getText() {
		return getText(true);
	}

	/**
	 * Example: after setText("Name", false), getText() returns null but getText(false) returns
	 * "Name".
	 */
	public String getText(boolean c) {
		if ((c && _displayTextVisible) || !c)
			return super.getText();
		else
			return null;
	}

	/**
	 * Returns the stored text whatever the visibility flag says, and null once the column is
	 * disposed.
	 */
	public String getLabel() {
		if (isDisposed()) return null;
		return super.getText();
	}

	/**
	 * In high contrast the table's font replaces the column's own font.
	 */
	public Font getFont() {
		if(_parentTable.isHighContrast) {
			return _parentTable.getFont();
	}
		return _font;
	}

	public int getAlignment() {
		return _horzAlignment;
	}

	public boolean isResizable() {
		return _isResizable;
	}

	public boolean isClickable() {
		return _isClickable;
	}

	public STable getParentTable() {
		return _parentTable;
	}

	public int getWidth() {
		return _width;
	}
	/**
	 * Removes the listener from the collection of listeners that will
	 * be notified when the control is moved or resized.
	 *
	 * @param listener the listener which should no longer be notified
	 *
	 * @exception SWTException <ul>
	 *    <li>ERROR_WIDGET_DISPOSED - if the receiver has been disposed</li>
	 *    <li>ERROR_THREAD_INVALID_ACCESS - if not called from the thread that created the receiver</li>
	 * </ul>
	 * @exception SWTError <ul>
	 *    <li>ERROR_NULL_ARGUMENT - if the listener is null</li>
	 *    <li>ERROR_WIDGET_DISPOSED - if the receiver has been disposed</li>
	 * </ul>
	 *
	 * @see ControlListener
	 * @see #addControlListener
	 */
	public void removeControlListener (ControlListener listener) {
		checkWidget();
		removeListener(SWT.Move, listener);
		removeListener(SWT.Resize, listener);
	}
	public void removeSelectionListener (SelectionListener listener) {
		checkWidget();
		removeListener(SWT.Selection, listener);
		removeListener(SWT.DefaultSelection, listener);
	}
	public void setImage(Image image){
		if(this.isDisposed()) return;
		super.setImage(image);
	}

	public void setText(String text) {
		setText(text, true);
	}

	/**
	 * Null text is stored as the empty string; the flag decides what getText() later returns.
	 */
	public void setText(String text, boolean visible) {
		if (text == null)	
			text = ""; //$NON-NLS-1$
		super.setText(text);
		_displayTextVisible = visible;
	}

	public void setFont(Font font) {
		_font = font;
	}

	public void setAlignment(int style) {
		_horzAlignment = style;
	}

	public void setResizable(boolean resizable) {
		_isResizable = resizable;
	}

	public void setClickable(boolean clickable) {
		_isClickable = clickable;
	}

	/**
	 * Marks the table's widths dirty only when they are not dirty already; the width is stored
	 * without clamping.
	 */
	public void setWidth(int width) {
		if (_parentTable.isWidthDirty() == false) {
			_parentTable.setWidthDirty(true);
		}
		_width = width;

	}
	/**
	 * Falls back to the table's font when no column font is set; in high contrast getFont already
	 * returns the table's font.
	 */
	public Font getEffectiveFont(){
		if (getFont() != null)	return getFont();
		return _parentTable.getFont();
	}
	
	public int getIndex(){
		return this.index;
	}
	
	/**
	 * Package-private; it also moves the visual index to the same value, which notifies the table
	 * through setVisualIndex.
	 */
	void setIndex(int newIndex){
		this.index = newIndex;
		setVisualIndex(index);
	}
	
	public int getVisualIndex(){
		return this.visualIndex;
	}
	
	void setVisualIndex(int index){
		this.visualIndex = index;
		this._parentTable.updateVisualIndex(this, this.visualIndex);
	}

	public String getId() {
		return _id;
	}

	public void setId(String id) {
		_id = id;
		if (_id == null) {
			_id = ""; //$NON-NLS-1$
		}
	}

	/**
	 * Writes id, width, alignment and the five boolean flags as children of a new table-column
	 * element; setColumnFormat finds them by tag name, not by order.
	 */
	public void appendFormat(Document document, Node parent) {
		Element root = document.createElement(TABLE_COLUMN_TAG);
		parent.appendChild(root);
		appendIdNode(document, root);
		STable.appendIntegerLengthValue(document, root, WIDTH_TAG,
				new Integer(getWidth()));
		appendAlignmentFormat(document, root);
		STable.appendBoolean(document, root, CLICKABLE_TAG, isClickable());
		STable.appendBoolean(document, root, RESIZABLE_TAG, isResizable());
		STable.appendBoolean(document, root, HIDDEN_TAG, isHidden());
		STable.appendBoolean(document, root, EXPANDABLE_TAG, isExpandable());
		STable.appendBoolean(document, root, INDENT_TAG, isIndentable());
	}
	
	
	
	/**
	 * An alignment that is not one of the three constants leaves the element empty; reading it
	 * back then returns false and keeps the current alignment.
	 */
	private void appendAlignmentFormat(Document document, Node root) {
		Element aligmentValue = document.createElement(ALIGNMENT_TAG);
		root.appendChild(aligmentValue);
		int alignment = getAlignment();

		String alignValue = null;
		if (alignment == HORZ_ALIGNMENT_LEFT) {
			alignValue = ALIGNMENT_LEFT_TAG;
		} else if (alignment == HORZ_ALIGNMENT_CENTER) {
			alignValue = ALIGNMENT_CENTER_TAG;
		} else if (alignment == HORZ_ALIGNMENT_RIGHT) {
			alignValue = ALIGNMENT_RIGHT_TAG;
		}
		if (alignValue != null) {
			aligmentValue.appendChild(document.createTextNode(alignValue));
		}
	}

	private void appendIdNode(Document document, Node root) {
		Element id = document.createElement(ID_TAG);
		root.appendChild(id);
		id.appendChild(document.createTextNode(getId()));
	}

	/**
	 * Only a missing or malformed id makes the restore fail; the width, alignment and flags are
	 * applied with whatever the STable helpers return.
	 */
	public boolean setColumnFormat(Document document, Node root) {
		if (setId(document, root) == false) { return false; }
		
		int width = STable.getIntegerLengthValue(document, root, WIDTH_TAG);
		
		// Example: a stored width of -5 becomes 0 and 1500 becomes 1000; going through setWidth
		// also marks the table's widths dirty.
		setWidth(Math.min(Math.max(0,width), 1000));
		
		setAlignment(document, root);
		setClickable(STable.getBoolean(document, root, CLICKABLE_TAG));
		setResizable(STable.getBoolean(document, root, RESIZABLE_TAG));
		setHidden(STable.getBoolean(document, root, HIDDEN_TAG));
		setExpandable(STable.getBoolean(document, root, EXPANDABLE_TAG));
		setIndentable(STable.getBoolean(document, root, INDENT_TAG));
		
		return true;
	}
	/**
	 * Needs an element root with exactly one id descendant, since getElementsByTagName searches
	 * the whole subtree; an empty id element gives the empty string.
	 */
	private boolean setId(Document document, Node root) {
		if (root.getNodeType() != Node.ELEMENT_NODE) { return false; }
		Element rootElement = (Element) root;

		NodeList idList = rootElement.getElementsByTagName(ID_TAG);
		if (idList.getLength() != 1) { return false; }
		Node value = idList.item(0).getFirstChild();
		if (value == null) { setId(""); return true; } //$NON-NLS-1$
		if (value.getNodeType() != Node.TEXT_NODE) { return false; }
		String _id = ((Text) value).getData();
		setId(_id);
		return true;
	}

	/**
	 * Recognized values set both the cell and the header alignment; any other text changes nothing
	 * but still returns true.
	 */
	private boolean setAlignment(Document document, Node root) {
		if (root.getNodeType() != Node.ELEMENT_NODE) { return false; }
		Element rootElement = (Element) root;

		NodeList alignmentList = rootElement
				.getElementsByTagName(ALIGNMENT_TAG);
		if (alignmentList.getLength() != 1) { return false; }
		Node alignmentValue = alignmentList.item(0).getFirstChild();
		if (alignmentValue == null || alignmentValue.getNodeType() != Node.TEXT_NODE) { return false; }
		String alignment = ((Text) alignmentValue).getData();

		if (ALIGNMENT_LEFT_TAG.equals(alignment)) {
			setAlignment(HORZ_ALIGNMENT_LEFT);
			setHeaderAlignment(HORZ_ALIGNMENT_LEFT);
		} else if (ALIGNMENT_CENTER_TAG.equals(alignment)) {
			setAlignment(HORZ_ALIGNMENT_CENTER);
			setHeaderAlignment(HORZ_ALIGNMENT_CENTER);
		} else if (ALIGNMENT_RIGHT_TAG.equals(alignment)) {
			setAlignment(HORZ_ALIGNMENT_RIGHT);
			setHeaderAlignment(HORZ_ALIGNMENT_RIGHT);
		}
		return true;
	}
	
	public IPaintModifier getCellPaintModifier() {
		return this._cellPaintModifier;
	}

	/**
	 * The previous modifier is disposed before being replaced, so passing the current modifier
	 * again disposes it before it is stored back.
	 */
	public void setCellPaintModifier(IPaintModifier cellModifier) {
		if (_cellPaintModifier != null) _cellPaintModifier.dispose();
		_cellPaintModifier = cellModifier;
	}

	/**
	 * The guard makes repeated calls harmless; the cell paint modifier is disposed after the Item
	 * itself.
	 */
	public void dispose() {
		if(isDisposed()) return;
		
		super.dispose();
		
		if (_cellPaintModifier != null) _cellPaintModifier.dispose();
	}

	Image getSortImage() {
		if (_sortIndicator == SortIndicator.IsSortable) {
			return _isSortableImage;
		} else if (_sortIndicator == SortIndicator.Ascending) {
			return _ascendingSortImage;
		} else if (_sortIndicator == SortIndicator.Descending) {
			return _descendingSortImage;
		} else return null;
	}
	
	/**
	 * The indicator is always stored; the header is told this is the sort column and redrawn only
	 * when it is visible and not disposed.
	 */
	public void setSortIndicator(SortIndicator sortIndicator) {
		this._sortIndicator = sortIndicator;
		if (_parentTable.getHeaderVisible()) {
			STableHeader header = (STableHeader) _parentTable.getHeader();
			if (header == null || header.isDisposed()) return;
			header.setSortColumn(this);
			header.redraw();
		}
	}

	public SortIndicator getSortInidcator() {
		return getSortIndicator();
	}


	public SortIndicator getSortIndicator() {
		return this._sortIndicator;
	}
	

	public boolean isHidden() {
		return _isHidden;
	}
	
	/**
	 * Example: hiding a visible child column of a merged table marks the widths dirty and clears
	 * the cached first visible index on both the child and its parent.
	 */
	public void setHidden(boolean hidden) {
		if (!_parentTable.isWidthDirty() && _isHidden != hidden) {
			_parentTable.setWidthDirty(true);
		}
		
		if(_parentTable.isColumnMerged && (getParentColumn() != null || childrenColumn != null) && _isHidden != hidden){
			firstMergedVisualColumnIndex = -1;
			if(getParentColumn() != null){
				getParentColumn().firstMergedVisualColumnIndex = -1;
			}
		}
		_isHidden = hidden;
	}	
	
	int getColumnStatus() {
		return _columnStatus;
	}
	

	void setColumnStatus(int status) {
		_columnStatus = status;
	}
	
	public void setExpandable(boolean expandable) {
		this.isExpandable = expandable;
	}
	
	public boolean isExpandable() {
		return isExpandable;
	}
	
	public void setIndentable(boolean indentable) {
		this._isIndentable  = indentable;
	}
	
	public boolean isIndentable() {
		return this._isIndentable;
	}
	
	public void setSortIndicatorImage(Image isSortableImage, Image ascendingSortImage, 
			Image descendingSortImage) {
		this._isSortableImage = isSortableImage;
		this._ascendingSortImage = ascendingSortImage;
		this._descendingSortImage = descendingSortImage;
	}
	
	private void setDefaultSortImage() {
		this._isSortableImage = _parentTable.getSortImage(SortIndicator.IsSortable);
		this._ascendingSortImage = _parentTable.getSortImage(SortIndicator.Ascending);
		this._descendingSortImage = _parentTable.getSortImage(SortIndicator.Descending);
	}
	
	/**
	 * Rejustifying is requested only when the count actually changes; setting the same value again
	 * does nothing else.
	 */
	public void setRowLines(int rowLines) {
		boolean rejustifyAll = false;
		if (_rowLines != rowLines) {
			rejustifyAll = true;
		}
		_rowLines = rowLines;
		if (rejustifyAll) {
			_parentTable.setRejustifyAll();
		}
	}

	int getRowLines() {
		return _rowLines;
	}
	
	public String getToolTipText(){
		return _toolTipTxt;
	}
	
	public void setToolTipText(String toolTipTxt){
		this._toolTipTxt = toolTipTxt;
	}
	
	public boolean isMaskCodedColorWithSelection() {
		return maskCodedColorWithSelection;
	}
	public void setMaskCodedColorWithSelection(boolean maskCodedColor) {
		this.maskCodedColorWithSelection = maskCodedColor;
	}
	public ITwistieImageModifier getTwistieImageModifier() {
		return twistieImageModifier;
	}
	public void setTwistieImageModifier(ITwistieImageModifier modifier) {
		this.twistieImageModifier = modifier;
	}
	
	boolean isLeftAlighedImagesInTwistieColumn(){
		return leftAlighedImagesInTwistieColumn;
	}
	
	public void setLeftAlighedImagesInTwistieColumn(boolean aligned) {
		this.leftAlighedImagesInTwistieColumn = aligned;
	}
	
	public void setLeftAlignedImagesInTwistieColumn(boolean aligned) {
		this.leftAlighedImagesInTwistieColumn = aligned;
	}
	
	public void setForeground(Color color){
		this.foregroundColor = color;
	}
	
	/**
	 * In high contrast the system list foreground from getDisplay replaces the column's own color.
	 */
	Color getForeground(){
		if(_parentTable.isHighContrast) {
			return getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND);
		}
		return foregroundColor;
	}
	
	/**
	 * -1 is the inherit value: once it is set, the table's vertical alignment applies again.
	 */
	public int getTableVerticalAlignment() {
		if (_verticalAlignment != -1) {
			return _verticalAlignment;
		}
		
		return _parentTable.getVerticalAlignment();
	}

	public void setTableVerticalAlignment(int verticalAlignment) {		
		_verticalAlignment = verticalAlignment;
	}

	/**
	 * The same -1 rule applies to all four paddings, each read through the table's matching
	 * getter.
	 */
	public int getTableCellPaddingTop(){
		if(_cellPaddingTop != -1){
			return _cellPaddingTop;
		}
		
		return _parentTable.getCellPaddingTop();
	}
	
	public void setTableCellPaddingTop(int padding){
		_cellPaddingTop = padding;
	}

	public int getTableCellPaddingBottom(){
		if(_cellPaddingBottom != -1){
			return _cellPaddingBottom;
		}
		
		return _parentTable.getCellPaddingBottom();
	}
	
	public void setTableCellPaddingBottom(int padding){
		_cellPaddingBottom = padding;
	}

	public int getTableCellPaddingLeft(){
		if(_cellPaddingLeft != -1){
			return _cellPaddingLeft;
		}
		
		return _parentTable.getCellPaddingLeft();
	}
	
	public void setTableCellPaddingLeft(int padding){
		_cellPaddingLeft = padding;
	}

	public int getTableCellPaddingRight(){
		if(_cellPaddingRight != -1){
			return _cellPaddingRight;
		}
		
		return _parentTable.getCellPaddingRight();
	}
	
	public void setTableCellPaddingRight(int padding){
		_cellPaddingRight = padding;
	}

	/**
	 * Writes the same field as setFont, so header font and column font from getFont are one
	 * setting; getColumnFont reads a separate field.
	 */
	public void setHeaderFont(Font font) {
		_font = font;
	}

	public Font getHeaderFont() {
		if(_parentTable.isHighContrast) {
			return _parentTable.getFont();
		}
		return _font;
	}

	/**
	 * @return the headerFontColor
	 */
	public Color getHeaderFontColor() {
		return headerFontColor;
	}
	/**
	 * @param headerFontColor the headerFontColor to set
	 */
	public void setHeaderFontColor(Color headerFontColor) {
		this.headerFontColor = headerFontColor;
	}
	
	public Font getColumnFont() {
		if(_parentTable.isHighContrast) {
			return _parentTable.getFont();
		}
		return _columnFont;
	}

	/**
	 * Null clears the column font, and a disposed font raises ERROR_INVALID_ARGUMENT.
	 */
	public void setColumnFont(Font font) {
		checkWidget ();
		if (font != null && font.isDisposed()) SWT.error (SWT.ERROR_INVALID_ARGUMENT);
		
		_columnFont = font;
	}
	
	boolean isColumnTextStrikeThrough() {
		return columnTextStrikeThrough;
	}
	
	public void setColumnTextStrikeThrough(boolean columnTextStrikeThrough) {
		this.columnTextStrikeThrough = columnTextStrikeThrough;
	}
	
	boolean isColumnTextUnderLine() {
		return columnTextUnderLine;
	}
	
	public void setColumnTextUnderLine(boolean columnTextUnderLine) {
		this.columnTextUnderLine = columnTextUnderLine;
	}

	public int getHeaderAlignment() {
		return headerAlignment;
	}

	public void setHeaderAlignment(int headerAlignment) {
		this.headerAlignment = headerAlignment;
	}

	/**
	 * Falls back to the plain width while mergedWidth is still -1.
	 */
	public int getMergedWidth() {
		if(mergedWidth == -1){
			return this._width;
		}
		return mergedWidth;
	}

	public void setMergedWidth(int mergedWidth) {
		this.mergedWidth = mergedWidth;
	}
	
	/**
	 * Example: for a hidden parent whose children are hidden column 3 and visible column 4, the
	 * result is 4 and is cached; with no visible child it stays -1 and is recomputed on the next
	 * call.
	 */
	int getFirstMergedVisualIndex(){
		if(firstMergedVisualColumnIndex != -1){
			return firstMergedVisualColumnIndex;
		}
		
		if(!isHidden()){
			firstMergedVisualColumnIndex = getIndex();
		}
		else{
			ArrayList<STableColumn> _childrenColumn;
			if(childrenColumn != null){
				_childrenColumn = (ArrayList<STableColumn>) childrenColumn;
			
				for(int i=0; i<_childrenColumn.size(); i++){
					STableColumn _column = _childrenColumn.get(i);
					if(!_column.isHidden()){
						firstMergedVisualColumnIndex = _column.getIndex();
						break;
					}
				}
			}
		}
		return firstMergedVisualColumnIndex;
	}
	
}
