/*
 * Models one row of an STable as a node in a tree of items. Each node holds its parent, a list of
 * loaded children kept in order by the table's position comparator, and a CollectionPosition
 * (level, offset) that places it among its siblings. Constructors insert the new row into its
 * parent's child list, replacing a row already loaded at the same offset. They also widen the
 * parent's virtual child count and first/last positions, so the table knows how many rows may
 * exist beyond those loaded. Subclasses supply rendering, cells and layout through the abstract
 * methods, while this class keeps colors, fonts, expansion, selection-margin status and per-row
 * line settings. Two inner iterators walk the tree: TreeIterator over loaded rows, and
 * TreeVirtualIterator by virtual positions, which throws NoSuchTableItemException where an
 * expected row is not loaded.
 */
package com.ibm.rcp.swt.swidgets.table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;

public abstract class STableItem extends Item {
	/**
	 * Line-type names. setDrawLine stores one DrawLineAttributes per lineType string it is given,
	 * so using these constants keeps the top, bottom, left, right and box settings apart.
	 */
	public static final String TOP_LINE = "top";

	public static final String BOTTOM_LINE = "bottom";

	public static final String LEFT_LINE = "left";

	public static final String RIGHT_LINE = "right";

	public static final String BOX_LINE = "box";

	protected static final int CELLPADDING = 5;

	protected static final int CARDPADDING = 10;

	/**
	 * Virtual child count the package constructor gives the root item directly, without building
	 * first/last positions.
	 */
	private static int MAX_CHILDREN_COUNT = 100000;

	/**
	 * Owning table; every item below the root copies it from its parent, so a whole tree shares
	 * one table.
	 */
	STable _parentTable;

	/**
	 * Cached layout used by getHeight and getBaseline; getHeight trusts it only while the item is
	 * marked justified.
	 */
	private JustifyData _justifyData;
	private Font _font;

	private STableItem _parent;
	private Color _gradientFgColor;
	private Color _gradientBgColor;
	private Color _backgroundColor;
	private Color _foregroundColor;

	private Color _rowForeColor;
	private Color _rowBgColor;

	/**
	 * Number of children the item is expected to have, loaded or not; setVirtualItemCount keeps
	 * _firstPosition and _lastPosition in step with it, while removeAll and remove change only
	 * this count.
	 */
	private int _vChildrenCount;
	private int _fontStyle = -1;
	
	/**
	 * Values of 0 or below mean no explicit indent, and getIndentLevel then uses the tree depth.
	 */
	private int _indentLevel = -1;
	/**
	 * Extra vertical space added by getDisplayHeight; setting it re-runs justify.
	 */
	private int _controlScrollAmount;
	private int attachTextYPos = 0;
	private int maxAttachTextHeight = 0;

	private boolean _justified;
	private boolean _hasChildren;

	private boolean _twitieVisible;

	private boolean drawTopLine;

	private boolean drawBottomLine;

	private boolean _selectable = true;
	private boolean _visible = true;

	private boolean showDesc = true;

	private boolean _isExpanded;
	private boolean _hasExpandState;
	private boolean _selected;

	private boolean focused;

	/**
	 * Set only when the table accepts the event fired by initStatusFromApp; until then every
	 * initStatus call asks the app again.
	 */
	private boolean statusInited;
	private boolean isAlreadyExpanded;

	/**
	 * Per-row copies of the selection margin's status entries; null until setStatus runs with
	 * gutter selection on, and reset by clearStatus.
	 */
	private TableMarginStatus[] marginStatus = null;

	private LinkedArrayList _childrenList;

	/**
	 * Index into marginStatus of the entry that tracks selection (status 1 or 2); -1 until
	 * setStatus finds or appends one.
	 */
	private int selectionStatusIndex = -1;

	private STableMarginItem marginItem;
	/**
	 * Virtual range of child positions, offsets 0 to _vChildrenCount - 1 at level getLevel() + 1;
	 * both stay null until setVirtualItemCount is first called on this item.
	 */
	private CollectionPosition _firstPosition;

	private CollectionPosition _lastPosition;

	/**
	 * Own place among siblings: level is the parent's level plus one and offset the index used at
	 * construction; the root uses level -1.
	 */
	private CollectionPosition _pos;

	/**
	 * Created lazily by setDrawLine; while it is null getDrawLine hands out the shared empty map
	 * instead.
	 */
	private HashMap drawLineMap = null;

	private static final HashMap EMPTY_DRAW_LINE_MAP = new HashMap(0);

	private Rectangle scrolledBounds;

	protected int _showIndex;

	protected Image plusImage;
	protected Image minusImage;
	protected Image selImage;

	boolean useSkin = true;

	/**
	 * Set by setBackground or setGradientBackgroundColor and by setForeground; nothing in this
	 * class clears them.
	 */
	boolean isItemBackgroundChanged;
	boolean isItemForegroundChanged;

	/**
	 * Holds only the last value computed by getUniqueID.
	 */
	private int _uniqueID = -1;

	/**
	 * Forced to true by setSelectable(false); otherwise only setFocusable changes it.
	 */
	boolean _focusable;
	private IBorderPaintModifier borderPaintModifier;

	/**
	 * Snapshot of the item's own background and foreground fields, null where the item has none,
	 * taken by highlight and given back to unhighlight.
	 */
	public class TableItemUnhighlightedState {
		private Color _backgroundColor;
		private Color _foregroundColor;

		public TableItemUnhighlightedState() {
			_backgroundColor = STableItem.this._backgroundColor;
			_foregroundColor = STableItem.this._foregroundColor;
		}
	}

	/**
	 * Builds a table's root item: level -1, no parent, hidden, expanded, with the large default
	 * virtual child count and no first/last positions yet.
	 */
	STableItem(STable parentTable)
	{
		super(parentTable, 0);
		this._parentTable = parentTable;
		this._childrenList = new LinkedArrayList();
		this._isExpanded = true;
		this._visible = false;
		this._vChildrenCount = MAX_CHILDREN_COUNT;
		this._pos = new CollectionPosition(-1, 0);
	}

	/**
	 * Top-level rows are children of the table's root item, so both table constructors delegate to
	 * it.
	 */
	public STableItem(STable parentTable, int style, int index)
	{
		this(parentTable.getRootItem(), style, index);
	}

	public STableItem(STable parentTable, int style)
	{
		this(parentTable.getRootItem(), style);
	}

	/**
	 * Appends after the last loaded child: the offset is that child's offset + 1, or 0 when none
	 * is loaded. Example: loaded offsets 0, 1 and 5 give the new row offset 6.
	 */
	public STableItem(STableItem parent, int style)
	{
		super(parent, style);
		int offset = 0;
		if (parent.getItemCount() > 0) {
			offset = parent.getLast(true, false).getCollectionPosition()
					.getOffset() + 1;
		}
		this._parentTable = parent._parentTable;
		commonConstructorCode(parent, offset);
	}

	/**
	 * Places the row at the given offset, which may lie beyond the loaded children; the same index
	 * also goes to Item's indexed constructor.
	 */
	public STableItem(STableItem parent, int style, int index)
	{
		super(parent, style, index);

		this._parentTable = parent._parentTable;
		commonConstructorCode(parent, index);
	}

	/**
	 * The parent must already hold a position, since the new level is read from it. The row is put
	 * into the parent's list before the virtual range is widened. With no last position yet the
	 * parent's count becomes 1; otherwise the count only grows, to index + 1, when index lies past
	 * the last offset. Example: last offset 4 and index 7 give count 8 and last offset 7, while
	 * index 3 leaves the count alone. For a root parent the table's virtual range is copied from
	 * it.
	 */
	private void commonConstructorCode(STableItem parent, int index)
	{
		this._parent = parent;
		this._childrenList = new LinkedArrayList();
		this._pos = new CollectionPosition(this._parent
				.getCollectionPosition().getLevel() + 1, index);
		this._parent.addItem(this);
		CollectionPosition lastPosition = parent.getLastPosition();
		if (lastPosition != null) {
			if (index > lastPosition.getOffset()) {
				parent.setVitualItemCount(index + 1);
				if (!parent.isNotRoot())
					this._parentTable.setVirtualRange(
							parent.getFirstPosition(),
							parent.getLastPosition());
			}
		} else {
			parent.setVitualItemCount(1);
			if (!parent.isNotRoot())
				this._parentTable.setVirtualRange(parent.getFirstPosition(),
						parent.getLastPosition());
		}

		// Images and margin status are set up only after the row is in its parent's list.
		initStatus();
	}

	/**
	 * Takes plus, minus and selection images from the table; with twisties on and a twistie image
	 * set, plus and minus both use that single image. With gutter selection on and no answer from
	 * the app yet, it copies the margin's default status if none is held, asks the app, and
	 * creates or rebinds the margin item. The margin bounds are set only when the row is already
	 * justified.
	 */
	void initStatus()
	{
		this.plusImage = _parentTable.getPlusImage();
		this.minusImage = _parentTable.getMinusImage();
		this.selImage = _parentTable.getSelImage();

		setTwistieVisible(_parentTable.isTwistieVisible());
		if ((_parentTable.isTwistieVisible()) &&
				(_parentTable.getTwistieImage() != null)) {
			this.plusImage = _parentTable.getTwistieImage();
			this.minusImage = _parentTable.getTwistieImage();

			this.selImage = _parentTable.getSelImage();
		}

		if ((_parentTable.getGutterSelectionEnabled()) && (!this.statusInited))
		{
			if (marginStatus == null) {
				setStatus(_parentTable.getSelectionMargin().getStatus());
			}
			initStatusFromApp();

			if (marginItem == null) {
				marginItem = new STableMarginItem( _parentTable.getSelectionMargin(), 0);
			}
			if (_justified) {
				marginItem.setBounds(new Rectangle(0, getBounds().y,
						_parentTable.getSelectionMargin().getWidth(), getHeight()));
			}
			marginItem.setTableItem(this);
		}
	}

	/**
	 * Fires an event of type 9 carrying this item through the table; without a status listener
	 * nothing is fired, and only a true result stops initStatus from asking again.
	 */
	private void initStatusFromApp()
	{
		Event statusEvent = new Event();
		statusEvent.type = 9;
		statusEvent.item = this;

		if ((_parentTable.getStatusChangeListener() != null) &&
				(this._parentTable.fireStatusChangeEvent(statusEvent))) {
			this.statusInited = true;
		}
	}

	/**
	 * Returns null instead of a display once the table or its body canvas is missing or disposed;
	 * createImage checks for that null before drawing.
	 */
	public Display getDisplay()
	{
		STable parent = this._parentTable;
		if ((parent == null) || (parent.isDisposed())) {
			return null;
		}
		if ((parent.getBody() == null) || (parent.getBody().isDisposed())) {
			return null;
		}
		return parent.getBody().getDisplay();
	}

	public STable getParentTable()
	{
		return this._parentTable;
	}

	protected abstract void paint(GC gc, Point origin, Rectangle bounds, Rectangle clipArea, int gap, int lastpaint, boolean isSel, int itemIndex);

	abstract void paintFreezeColumns(boolean isLeft, ArrayList elements, int columnCount, Rectangle clientArea, GC gc, Point origin, boolean gridLineVisible, Rectangle bounds, int gridLineWidth);

	protected abstract void paintVertical(GC gc, Point origin, Rectangle bounds, Rectangle clipArea, int gap, int lastpaint, boolean isSel, int itemIndex);

	public abstract Rectangle getImageBounds(int index);

	public abstract int getCellCount();

	public abstract STableCell getCell(int index);

	public abstract STableCell[] getCells();

	/**
	 * Subclasses compute the layout here; getHeight calls it whenever the row is not justified,
	 * and setControlScrollAmount calls it directly.
	 */
	public abstract JustifyData justify();

	public abstract void setText(int index, String value, boolean isVertical);

	public abstract void setText(int index, String value);

	public abstract String getText(int index);

	public abstract void setImage(int index, Image image);

	public abstract Image getImage(int index);

	public abstract void setData(int index, Object data);

	public abstract Object getData(int index);

	abstract boolean isCollapseEvent(Point point);

	abstract boolean isHotEvent(Point point);

	abstract boolean isPopUpEvent(Point point);

	abstract FontMetrics getFontMetrics();

	/**
	 * Uses the cached layout only while the item is marked justified; otherwise it runs justify()
	 * on every call and reads the height from the result.
	 */
	public int getHeight()
	{
		if ((this._justifyData != null) && (isJustified())) {
			return this._justifyData.getHeight();
		}
		JustifyData data = justify();
		return data.getHeight();
	}

	/**
	 * Row height plus the amount set through setControlScrollAmount.
	 */
	public int getDisplayHeight() {
		return getHeight() + this._controlScrollAmount;
	}

	private Canvas getCanvas() {
		return this._parentTable.getBody();
	}

	/**
	 * The item's own color wins when set; otherwise the table background is used, in high contrast
	 * or not.
	 */
	public Color getBackground() {
		if ((_parentTable.isHighContrast) && (this._backgroundColor == null)) {
			return _parentTable.getBackground();
		}
		if (this._backgroundColor != null) {
			return this._backgroundColor;
		}
		return _parentTable.getBackground();
	}

	public Color getForeground() {
		if (this._foregroundColor != null) {
			return this._foregroundColor;
		}
		return _parentTable.getForeground();
	}

	/**
	 * Null is ignored, so this cannot clear a color. A solid color drops any gradient pair, after
	 * which getGradientBackgroundColor returns null outside high contrast.
	 */
	public void setBackground(Color backgroundColor)
	{
		if (backgroundColor == null) {
			return;
		}
		this.isItemBackgroundChanged = true;
		this._gradientFgColor = null;
		this._gradientBgColor = null;
		this._backgroundColor = backgroundColor;
	}

	/**
	 * Null is ignored, so an item foreground once set cannot be reset to the table default here.
	 */
	public void setForeground(Color foregroundColor) {
		if (foregroundColor == null) {
			return;
		}
		this.isItemForegroundChanged = true;
		this._foregroundColor = foregroundColor;
	}

	public Rectangle getBounds()
	{
		return this._parentTable.getItemBounds(this);
	}

	public void setAttachedText(int column, String[] values)
	{
	}

	public void setAttachedImage(int column, Image[] images)
	{
	}

	public void setText(String value) {
		setText(0, value);
	}

	public String getText() {
		return getText(0);
	}

	public void setImage(Image image)
	{
		setImage(0, image);
	}

	/**
	 * Returns quietly when the item, the table or the body is disposed. Repaints the item's bounds
	 * on the body canvas, and the margin cell as well when gutter selection is on and a margin
	 * item exists.
	 */
	public void redraw() {
		if ((isDisposed()) || (this._parentTable.isDisposed()) ||
				(getCanvas().isDisposed())) {
			return;
		}
		Rectangle bound = getBounds();
		getCanvas().redraw(bound.x, bound.y, bound.width, bound.height, true);
		if ((this._parentTable.getGutterSelectionEnabled()) &&
				(this.marginItem != null)) {
			this.marginItem.redraw();
		}
	}

	/**
	 * Repaints the item's bounds shifted down by y pixels; unlike redraw(), it makes no disposal
	 * checks and leaves the margin alone.
	 */
	void redraw(int y) {
		Rectangle bound = getBounds();
		getCanvas().redraw(bound.x, y+bound.y, bound.width, bound.height, true);
	}

	public boolean isJustified()
	{
		return this._justified;
	}

	/**
	 * Clearing the flag also clears the table's justified flag; setting it to true affects only
	 * this item.
	 */
	public void setJustified(boolean justified) {
		this._justified = justified;

		if (!justified)
			this._parentTable.setJustified(false);
	}

	public CollectionPosition getCollectionPosition()
	{
		return this._pos;
	}

	public void setCollectionPosition(CollectionPosition pos)
	{
		this._pos = pos;
	}

	/**
	 * Reads the cached layout directly, so justify data must have been set before this is called.
	 */
	public int getBaseline()
	{
		return this._justifyData.getBaseline();
	}

	public int getVerticalAlignment()
	{
		return this._parentTable.getVerticalAlignment();
	}

	JustifyData getJustifyData()
	{
		return this._justifyData;
	}

	/**
	 * Looks the item up with the table's position comparator; -1 when no children are loaded.
	 */
	public int indexOf(STableItem item)
	{
		if ((this._childrenList == null) || (this._childrenList.size() == 0)) {
			return -1;
		}
		return this._childrenList.quickIndexOf(item,
				this._parentTable.getCpComparator());
	}

	public int indexOf(CollectionPosition pos) {
		if ((this._childrenList == null) || (this._childrenList.size() == 0)) {
			return -1;
		}
		return this._childrenList.quickIndexOf(pos,
				this._parentTable.getCpComparator());
	}

	public void setJustifyData(JustifyData justifyData)
	{
		this._justifyData = justifyData;
	}

	public int getFontStyle()
	{
		return this._fontStyle;
	}

	public void setFontStyle(int fontStyle)
	{
		this._fontStyle = fontStyle;
	}

	/**
	 * A second call returns at once; disposeResources runs after the widget itself has been
	 * disposed.
	 */
	public void dispose()
	{
		if (isDisposed()) {
			return;
		}
		super.dispose();
		disposeResources();
	}

	public void disposeResources()
	{
	}

	public boolean isSelected() {
		return this._selected;
	}

	/**
	 * Redraws only when the table reports that redraw is on; the margin status is not changed
	 * here, which is setStatusSelected's job.
	 */
	void setSelected(boolean selected) {
		this._selected = selected;
		if (getParentTable().isTableRedraw())
			redraw();
	}

	public void setColumnSpan(int column, int span)
	{
	}

	/**
	 * Always 1 here, so isSpanned stays false unless this is overridden.
	 */
	public int getColumnSpan(int column)
	{
		return 1;
	}

	public boolean isSpanned(int column) {
		return getColumnSpan(column) == -1;
	}

	public boolean isColumnSpanSupported() {
		return true;
	}

	/**
	 * Null is ignored; a new font marks the row unjustified, which also clears the table's flag.
	 */
	public void setFont(Font newFont) {
		if (newFont == null) {
			return;
		}
		this._font = newFont;
		setJustified(false);
	}

	public void setFont(int columnIndex, Font newFont)
	{
	}

	/**
	 * In high contrast this returns the table font and ignores the item's own; otherwise it
	 * returns the item font, which may be null.
	 */
	public Font getFont() {
		if (this._parentTable.isHighContrast) {
			return _parentTable.getFont();
		}
		return this._font;
	}

	/**
	 * Captures the current own colors first, then applies the system list-selection text and
	 * background colors; setBackground also drops any gradient.
	 */
	public TableItemUnhighlightedState highlight()
	{
		TableItemUnhighlightedState state = new TableItemUnhighlightedState();
		setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));

		setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_SELECTION));

		return state;
	}

	/**
	 * Puts back the colors saved by highlight; a null state throws NullPointerException.
	 */
	public void unhighlight(TableItemUnhighlightedState state)
	{
		if (state == null) {
			throw new NullPointerException();
		}

		setForeground(state._foregroundColor);
		setBackground(state._backgroundColor);
	}

	public void setVisible(boolean visible)
	{
		this._visible = visible;
	}

	public boolean isVisible()
	{
		return this._visible;
	}

	public void setTwistieVisible(boolean twistieVisible) {
		this._twitieVisible = twistieVisible;
	}

	public boolean isTwistieVisible()
	{
		return this._twitieVisible;
	}

	boolean isShowDesc()
	{
		return this.showDesc;
	}

	/**
	 * Showing or hiding the description changes the layout, so the row is marked unjustified.
	 */
	void setShowDesc(boolean showDesc) {
		this.showDesc = showDesc;
		setJustified(false);
	}

	/**
	 * Draws a plus box and a minus box, iconSize pixels square, into plusImage and minusImage,
	 * replacing whatever those fields held. The border shrinks from 6 so that a 9-pixel box fits,
	 * and the box is at least 10 pixels, rounded up to an even size.
	 */
	protected void createImage(int iconSize, Color foreColor, Color backColor) {
		if (getDisplay() == null) {
			return;
		}

		int maxBoxSize = 9;
		int border = 6;
		int gcSymbol = 2;

		// Example: iconSize 16 gives border min(6, 3) = 3, boxSize (max(10, 10) + 1) / 2 * 2 = 10
		// and mid 3 + 5 = 8, so the box spans 3 to 13 and both strokes run from 5 to 11.
		border = Math.max(0, Math.min(border, (iconSize - maxBoxSize) / 2));
		int boxSize = (Math.max(10, iconSize - 2 * border) + 1) / 2 * 2;
		int mid = border + boxSize / 2;

		Color iconCornerColor = getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);

		// Palette index 0 is the foreground, 1 the background and 2 the shadow color for the
		// outline; index 1 is marked transparent.
		ImageData sourceData = new ImageData(iconSize, iconSize, 4,
				new PaletteData(new RGB[] { foreColor.getRGB(),
						backColor.getRGB(), iconCornerColor.getRGB() }));
		sourceData.transparentPixel = 1;
		this.plusImage = new Image(getDisplay(), sourceData);
		GC gc = new GC(this.plusImage);

		gc.setBackground(backColor);
		gc.fillRectangle(0, 0, iconSize, iconSize);

		gc.setForeground(iconCornerColor);
		gc.drawRectangle(border, border, boxSize, boxSize);

		gc.setForeground(foreColor);
		// Only the plus image gets the vertical stroke; the minus image below draws the horizontal
		// stroke alone.
		gc.drawLine(mid, border + gcSymbol, mid, border + boxSize - gcSymbol);

		gc.drawLine(border + gcSymbol, mid, border + boxSize - gcSymbol, mid);

		// Each GC is disposed once drawing ends; the images stay in the fields.
		gc.dispose();

		ImageData sourceData2 = new ImageData(iconSize, iconSize, 4,
				new PaletteData(new RGB[] { foreColor.getRGB(),
						backColor.getRGB(), iconCornerColor.getRGB() }));
		sourceData2.transparentPixel = 1;
		this.minusImage = new Image(getDisplay(), sourceData2);
		GC gc2 = new GC(this.minusImage);

		gc2.setBackground(backColor);
		gc2.fillRectangle(0, 0, iconSize, iconSize);

		gc2.setForeground(iconCornerColor);
		gc2.drawRectangle(border, border, boxSize, boxSize);

		gc2.setForeground(foreColor);
		gc2.drawLine(border + gcSymbol, mid, border + boxSize - gcSymbol, mid);

		gc2.dispose();
	}

	/**
	 * Debug summary with position, virtual child count, expansion, visibility and show index.
	 */
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("Index:").append(getCollectionPosition().toString());

		buffer.append(" children ?").append(getVirtualItemCount());
		buffer.append(" is expanded? ").append(isExpanded());
		buffer.append(" is visible? ").append(isVisible());

		buffer.append("VChildren Count: ").append(this._vChildrenCount);

		buffer.append("show index:").append(this._showIndex);
		return buffer.toString();
	}

	/**
	 * Tries getFont() (the table font in high contrast), then the table font, skipping any that is
	 * disposed; null when neither can be used.
	 */
	protected Font getEffectiveFont() {
		if ((getFont() != null) && (!getFont().isDisposed())) {
			return getFont();
		}
		if (this._parentTable != null) {
			Font tableFont = this._parentTable.getFont();

			if ((tableFont != null) && (!tableFont.isDisposed())) {
				return tableFont;
			}
		}

		return null;
	}

	/**
	 * Does nothing when gutter selection is off or status is null. Copies each entry and records
	 * the last one whose status is 1 or 2 as the selection entry. If the index is still -1
	 * afterwards, one extra entry with status 2 is appended and used. Example: three entries where
	 * only the second has status 2 give index 1; with no match and no earlier index, the array
	 * grows to four and index 3 is used.
	 */
	void setStatus(TableMarginStatus[] status) {
		if ((!this._parentTable.getGutterSelectionEnabled()) || (status == null)) {
			return;
		}
		this.marginStatus = new TableMarginStatus[status.length];
		for (int i = 0; i < status.length; i++)
		{
			this.marginStatus[i] = new TableMarginStatus(status[i]);

			if ((this.marginStatus[i].getStatus() != 2) &&
					(this.marginStatus[i].getStatus() != 1)) {
				continue;
			}
			this.selectionStatusIndex = i;
		}
		if (this.selectionStatusIndex == -1)
		{
			TableMarginStatus[] newStatus = new TableMarginStatus[this.marginStatus.length + 1];
			for (int i = 0; i < this.marginStatus.length; i++) {
				newStatus[i] = this.marginStatus[i];
			}
			newStatus[this.marginStatus.length] = new TableMarginStatus(2, null, this._parentTable);

			this.marginStatus = newStatus;
			this.selectionStatusIndex = (this.marginStatus.length - 1);
		}
		// Selected rows get status 1 with the table's selected image; all other rows get status 2
		// with no image.
		if (!isSelected()) {
			this.marginStatus[this.selectionStatusIndex].setStatus(2, null);
		}
		else
			this.marginStatus[this.selectionStatusIndex].setStatus(1, this._parentTable.getSelectedImage());
	}

	public TableMarginStatus[] getStatus()
	{
		return this.marginStatus;
	}

	/**
	 * Builds the status array from the margin defaults on first use, and returns quietly if there
	 * is still none (gutter off or no defaults). It then updates the selection entry as setStatus
	 * does and repaints the margin item when there is one.
	 */
	void setStatusSelected(boolean selected) {
		if (this.marginStatus == null) {
			setStatus(this._parentTable.getSelectionMargin().getStatus());
		}
		if (this.marginStatus == null) {
			return;
		}
		if (!selected) {
			this.marginStatus[this.selectionStatusIndex].setStatus(2, null);
		}
		else
			this.marginStatus[this.selectionStatusIndex].setStatus(1, this._parentTable.getSelectedImage());

		if (this.marginItem != null)
			this.marginItem.redraw();
	}

	STableMarginItem getMarginItem()
	{
		return this.marginItem;
	}

	void setMarginItem(STableMarginItem marginItem) {
		this.marginItem = marginItem;
	}

	public void setFocused(boolean focused) {
		this.focused = focused;
		redraw();
	}

	boolean isFocused() {
		return this.focused;
	}

	/**
	 * Fills in the item and its widget data, then sends Expand or Collapse on the body according
	 * to the current state; an item with no expand flag, no children and a virtual count of 0
	 * sends nothing.
	 */
	void notifyExpandEvent(Event event)
	{
		if (isDisposed()) {
			return;
		}
		event.item = this;
		event.data = getData();
		if (hasExpandState())
			if (isExpanded())
				this._parentTable.getBody().notifyListeners(SWT.Expand, event);
			else
				this._parentTable.getBody().notifyListeners(SWT.Collapse, event);
	}

	public void setExpanded(boolean expanded)
	{
		setExpanded(expanded, true);
	}

	/**
	 * The state is stored first, so listeners see it; passing false changes the state without any
	 * event.
	 */
	public void setExpanded(boolean expanded, boolean sendEvt) {
		this._isExpanded = expanded;
		if (sendEvt) {
			Event event = new Event();
			notifyExpandEvent(event);
		}
	}

	public boolean isExpanded()
	{
		return this._isExpanded;
	}

	/**
	 * Counts ancestors and subtracts one, so the root is -1 and its direct children 0, matching
	 * CollectionPosition levels. Example: a row two steps below the root has two ancestors and
	 * level 1.
	 */
	private int getLevel()
	{
		STableItem tempItem = this;
		int count = 0;
		while (tempItem._parent != null) {
			tempItem = tempItem._parent;
			count++;
		}
		return count - 1;
	}

	/**
	 * Values of 0 or below fall back to the tree depth, so setIndentLevel(0) cannot force zero
	 * indent on a nested row.
	 */
	public int getIndentLevel()
	{
		if (this._indentLevel > 0) {
			return this._indentLevel;
		}
		return getLevel();
	}

	public void setIndentLevel(int indentLevel) {
		this._indentLevel = indentLevel;
	}

	/**
	 * Drops the margin status and the app-answered flag, so the next initStatus or
	 * setStatusSelected builds them again.
	 */
	void clearStatus() {
		this.marginStatus = null;
		this.statusInited = false;
	}

	public Color getRowForeColor()
	{
		return this._rowForeColor;
	}

	void setRowForeColor(Color color) {
		this._rowForeColor = color;
	}

	public Color getRowBgColor()
	{
		return this._rowBgColor;
	}

	void setRowBgColor(Color rowbColor) {
		this._rowBgColor = rowbColor;
	}

	public Font getRowFont()
	{
		return getEffectiveFont();
	}

	boolean useSkin()
	{
		return this.useSkin;
	}

	boolean isItemBackgroundChanged() {
		return this.isItemBackgroundChanged;
	}

	boolean isItemForegroundChanged() {
		return this.isItemForegroundChanged;
	}

	/**
	 * Ignored when getCell returns null for the column.
	 */
	public void setExpandable(int columnIndex, boolean thread) {
		STableCell cell = getCell(columnIndex);
		if (cell != null)
			cell.setExpandable(thread);
	}

	public void setExpandState(boolean expand)
	{
		this._hasExpandState = expand;
	}

	/**
	 * True when flagged, when children are loaded or flagged, or when the virtual count is
	 * positive; the root starts with a large count, so it reports true.
	 */
	public boolean hasExpandState() {
		return (this._hasExpandState) || (hasChildren()) || (getVirtualItemCount() > 0);
	}

	/**
	 * Returns the first cell marked as a thread cell, or null when no cell is marked.
	 */
	STableCell getExpanableCell() {
		for (int i = 0; i < getCellCount(); i++) {
			if (getCell(i).isThreadCell())
				return getCell(i);
		}
		return null;
	}

	/**
	 * Takes a list index, not an offset; an empty list or an index out of range gives null.
	 */
	public STableItem getItem(int index) {
		if ((this._childrenList != null) && (!this._childrenList.isEmpty()) &&
				(index < this._childrenList.size()) && (index >= 0)) {
			return (STableItem)this._childrenList.get(index);
		}

		return null;
	}

	/**
	 * Finds the loaded child whose position matches pos under the table comparator; null when pos
	 * is null, the list is empty or no child is loaded there. The virtual lookups in getFirst and
	 * getLast rely on that null.
	 */
	public STableItem getItem(CollectionPosition pos) {
		if ((this._childrenList != null) && (!this._childrenList.isEmpty()) && (pos != null))
		{
			LinkedArrayList.ObjectPosition objPos = this._childrenList.get(pos, this._parentTable.getCpComparator());

			if ((objPos != null) && (objPos.getObject() != null))
				return (STableItem)objPos.getObject();
			return null;
		}

		return null;
	}

	public int getItemCount() {
		return this._childrenList == null ? 0 : this._childrenList.size();
	}

	public void setVitualItemCount(int count) {
		setVirtualItemCount(count);
	}

	/**
	 * Marks the table's virtual count as changed only when the value differs, but always rebuilds
	 * the first and last child positions. Example: count 5 gives offsets 0 to 4 at level
	 * getLevel() + 1; count 0 gives a last offset of -1.
	 */
	public void setVirtualItemCount(int count) {
		if (this._vChildrenCount != count) {
			this._parentTable.setTableVirtualCountChanged(true);
		}
		this._vChildrenCount = count;
		this._firstPosition = new CollectionPosition(getLevel() + 1, 0);
		this._lastPosition = new CollectionPosition(getLevel() + 1, this._vChildrenCount - 1);
	}

	public int getVirtualItemCount()
	{
		return this._vChildrenCount;
	}

	/**
	 * Copies the loaded children, in list order, into a new array.
	 */
	public STableItem[] getItems() {
		List items = new ArrayList();
		ListIterator it = this._childrenList.listIterator();
		while (it.hasNext())
			items.add(it.next());
		STableItem[] rets = new STableItem[items.size()];

		items.toArray(rets);

		return rets;
	}

	public STableItem getParent()
	{
		return this._parent;
	}

	/**
	 * Inserts item at the place the list reports under the table comparator; a null report means
	 * nothing is inserted and the flags at the end are not set. When the object found there has
	 * the same offset, the new item takes over the old one's selection, expansion, visibility,
	 * focus, top-item and anchor roles; the old one's children are removed and it is replaced in
	 * place.
	 */
	private void addItem(STableItem item)
	{
		LinkedArrayList.ObjectPosition pos = this._childrenList.getFirstObjAfter(item,
				this._parentTable.getCpComparator());
		if (pos == null) {
			return;
		}
		int addIndex = pos.getIndex();
		// No object found after the item, so it goes at the end.
		if (pos.getObject() == null) {
			this._childrenList.add(getItemCount(), item,
					this._parentTable.getCpComparator());
		} else if (((STableItem)pos.getObject()).getCollectionPosition()
				.getOffset() == item.getCollectionPosition().getOffset())
		{
			STableItem oldItem = (STableItem)pos.getObject();

			item.copyStatus(oldItem);
			if (oldItem == getParentTable().getTopItem())
				getParentTable().setTopItem(item);
			if ((this._parentTable.isAnchorItemSetted()) && (oldItem == this._parentTable.getAnchorItem()))
			{
				this._parentTable.setAnchorItem(item);
			}
			this._childrenList.remove(addIndex);
			oldItem.removeAll();
			this._childrenList.add(addIndex, item,
					this._parentTable.getCpComparator());
		}
		else {
			this._childrenList.add(addIndex, item,
					this._parentTable.getCpComparator());
		}
		// Any insertion marks children as present and makes the row, and so the table,
		// unjustified.
		setHasChildren(true);
		setJustified(false);
	}

	/**
	 * Takes over state from a row being replaced. A selected old row makes the new one join the
	 * table selection, and anchor and focus references move over when they pointed at the old row.
	 */
	void copyStatus(STableItem oldItem) {
		this._selected = oldItem.isSelected();
		this._isExpanded = oldItem.isExpanded();
		this._visible = oldItem.isVisible();
		this.focused = oldItem.isFocused();
		if (this._selected) {
			this._parentTable.addToSelection(this);
		}
		if (this._parentTable.isAnchorItemSetted()) {
			STableItem anchorItem = this._parentTable.getAnchorItem();

			if ((anchorItem != null) && (anchorItem.equals(oldItem))) {
				this._parentTable.setAnchorItem(this);
			}
		}
		STableItem focuseItem = this._parentTable.getFocusItem();
		if ((focuseItem != null) && (focuseItem.equals(oldItem)))
			this._parentTable.setFocusItem(this);
	}

	/**
	 * Type 17 with button 1 expands the row and fires the event first. If, after the listeners
	 * have run, the row is still expanded but has no loaded children, it throws
	 * NoSuchTableItemException for this row. Type 18 collapses and always throws; other types do
	 * nothing.
	 */
	void notifyExpandListeners(int type, Event event)
			throws NoSuchTableItemException
	{
		switch (type) {
		case 17:
			if (event.button == 1) {
				setExpanded(true);
				if ((isFetchFirstPageCompleted()) ||
						(!isExpanded()))
					break;
				throw new NoSuchTableItemException(this);
			}
			break;
		case 18:
			setExpanded(false);
			throw new NoSuchTableItemException(this);
		}
	}

	/**
	 * True only when the children flag is set and at least one child is loaded.
	 */
	boolean isFetchFirstPageCompleted()
	{
		if ((!this._hasChildren) || (this._childrenList.isEmpty())) {
			return false;
		}
		return true;
	}

	LinkedArrayList getChildrenList()
	{
		return this._childrenList;
	}

	/**
	 * True when any child is loaded or setHasChildren(true) was called.
	 */
	public boolean hasChildren() {
		if ((this._childrenList.isEmpty()) && (!this._hasChildren)) {
			return false;
		}
		return true;
	}

	public void setHasChildren(boolean hasChildren)
	{
		this._hasChildren = hasChildren;
	}

	TreeIterator getTreeIterator(boolean allItems)
	{
		return new TreeIterator(allItems);
	}

	TreeIterator getTreeIterator(STableItem current, boolean allItems) {
		return new TreeIterator(current, allItems);
	}

	TreeIterator getTreeIterator(STableItem current, boolean allItems, boolean nonConsecutive){
		return new TreeIterator(current, allItems, nonConsecutive);
	}

	TreeVirtualIterator getTreeVirtualIterator(STableItem current, boolean allItems){
		return new TreeVirtualIterator(current, allItems);
	}

	/**
	 * Recursively removes and disposes every loaded descendant, then empties the list and sets the
	 * virtual count to 0; the first and last positions keep their old values.
	 */
	public void removeAll()
	{
		if ((this._childrenList == null) || (this._childrenList.size() == 0)) {
			return;
		}
		ListIterator iterator = this._childrenList.listIterator(0);
		while (iterator.hasNext()) {
			STableItem child = (STableItem)iterator.next();
			child.removeAll();
			child.dispose();
		}
		this._childrenList.clear();
		this._vChildrenCount = 0;
	}
	
	/**
	 * Ignores items that are not direct children of this item. After disposing the item and its
	 * subtree, it lowers by one the offset of each later list entry, starting at the list index
	 * equal to the removed offset. Example: removing offset 2 from children 0 to 4 renumbers the
	 * entries now at indexes 2 and 3 from 3 and 4 to 2 and 3. The last position and the virtual
	 * count then drop by one, and for the root outside tree mode so does the table's last
	 * position.
	 */
	public void remove(STableItem item)
	{
		if ((this._childrenList == null) || (this._childrenList.size() == 0)) {
			return;
		}
		if ((!contains(item)) || (item._parent != this))
			return;
		item.removeAll();
		item.dispose();
		this._childrenList.remove(item);
		int offset = item.getCollectionPosition().getOffset();
		for (int i = offset; i < this._childrenList.size(); i++) {
			STableItem tempItem = (STableItem)this._childrenList.get(i);
			CollectionPosition pos = tempItem.getCollectionPosition();
			pos.setOffset(pos.getOffset() - 1);
			tempItem.setCollectionPosition(pos);
		}

		if ((this._parentTable.getTableMode() != STable.TREE_MODE) && (this == this._parentTable.getRootItem())) {
			this._parentTable.setTableVirtualCountChanged(true);
			this._parentTable._lastPosition.setOffset(this._lastPosition.getOffset() - 1);
		}
		this._lastPosition.setOffset(this._lastPosition.getOffset() - 1);
		this._vChildrenCount -= 1;
	}

	/**
	 * Removes by list index and disposes the subtree; only the list and the virtual count change,
	 * and no offsets or positions are touched.
	 */
	public void remove(int index) {
		if ((this._childrenList == null) || (this._childrenList.size() == 0)) {
			return;
		}
		STableItem item = (STableItem)this._childrenList.get(index);
		this._childrenList.remove(index);
		item.removeAll();
		item.dispose();
		this._vChildrenCount -= 1;
	}

	/**
	 * True when this item is item itself or one of its ancestors; a null or disposed item gives
	 * false.
	 */
	private boolean contains(STableItem item)
	{
		if ((item == null) || (item.isDisposed())) {
			return false;
		}
		for (STableItem pItem = item; pItem != null; pItem = pItem._parent) {
			if (pItem.equals(this)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Orders two rows as a depth-first display would: an ancestor, or the item itself, comes
	 * first. Otherwise the deeper row is lifted to the other's level, both climb until they share
	 * a parent, and the lower offset comes first. Example: a grandchild of the sibling at offset 3
	 * is before the sibling at offset 5, since lifting it to offset 3 compares 3 < 5.
	 */
	boolean isBefore(STableItem item)
	{
		STableItem currentItem = this;
		STableItem paramItem = item;
		if (currentItem.contains(paramItem)) {
			return true;
		}
		if (paramItem.contains(currentItem)) {
			return false;
		}

		for (;;) {
			int currentLevel = currentItem.getLevel();
			int paramLevel = paramItem.getLevel();
			if ((currentLevel > paramLevel) &&
					(currentItem._parent != null)) {
				currentItem = currentItem._parent;
			}
			else {
				if ((currentLevel >= paramLevel) ||
						(paramItem._parent == null)) {
					break;
				}

				paramItem = paramItem._parent;
			}
		}

		if (currentItem.getLevel() == paramItem.getLevel())
		{
			// Climbing in step keeps the two levels equal until both rows share a parent.
			while (!currentItem._parent.equals(paramItem._parent))
			{
				currentItem = currentItem._parent;
				paramItem = paramItem._parent;
			}
			if (currentItem.getCollectionPosition().getOffset() < paramItem.getCollectionPosition().getOffset())
				return true;
			return false;
		}

		return false;
	}

	/**
	 * True when this is a strict descendant of item: the root is nobody's offspring, no item is
	 * its own, and every other item is offspring of the root.
	 */
	boolean isOffspring(STableItem item) {
		if ((this == this._parentTable.getRootItem()) || (this == item)) {
			return false;
		}
		if (item == this._parentTable.getRootItem()) {
			return true;
		}
		STableItem temp = this;
		while (temp != this._parentTable.getRootItem()) {
			if (temp == item) {
				return true;
			}
			temp = temp._parent;
		}

		return false;
	}

	/**
	 * ListIterator over an item's subtree. In tree mode it walks loaded rows depth first, entering
	 * children when allItems is set or the row is expanded; in other modes it steps through
	 * siblings by offset within the parent's list segments. The index methods return 0, and
	 * remove, set and add do nothing.
	 */
	class TreeIterator
			implements ListIterator
	{
		STableItem currentItem = null;

		boolean allItems = true;

		boolean iNonConsecutive = false;
		boolean isTreeMode;

		/**
		 * Starts at the owning item itself, which the first next() returns.
		 */
		public TreeIterator(boolean allItems) {
			this.currentItem = STableItem.this;
			this.allItems = allItems;
			this.isTreeMode = (STableItem.this.getParentTable().getTableMode() == STable.TREE_MODE);
		}

		public TreeIterator(STableItem current, boolean allItems) {
			this(current, allItems, false);
		}

		/**
		 * Outside tree mode a null start means the owner's first child when the owner is the root,
		 * and the owner otherwise. In tree mode a start that is null or outside the owner's
		 * subtree falls back to the owner, or to the root's first loaded child; a hidden start
		 * with allItems false leaves the iterator empty.
		 */
		public TreeIterator(STableItem current, boolean allItems, boolean nonConsecutive) {
			this.isTreeMode = (STableItem.this.getParentTable().getTableMode() == STable.TREE_MODE);
			if (!this.isTreeMode) {
				if (current == null) {
					if (STableItem.this.getCollectionPosition().getLevel() == -1)
						this.currentItem = STableItem.this.getItem(0);
					else
						this.currentItem = STableItem.this;
				}
				else {
					this.currentItem = current;
				}
			}
			else if ((!STableItem.this.contains(current)) || (current == null)) {
				if (STableItem.this.isNotRoot())
					this.currentItem = STableItem.this;
				else if ((STableItem.this.hasChildren()) &&
						(STableItem.this.getItem(0) != null)) {
					this.currentItem = STableItem.this.getItem(0);
				}
			}
			else if (allItems) {
				this.currentItem = current;
			}
			else if ((current != null) && (current.isVisible())) {
				this.currentItem = current;
			}
			else {
				this.currentItem = null;
			}
			this.allItems = allItems;
			this.iNonConsecutive = nonConsecutive;
		}

		/**
		 * hasNext and hasPrevious both just test whether a current row remains.
		 */
		public boolean hasNext() {
			return this.currentItem != null ? true : false;
		}

		public Object next()
		{
			if (!this.isTreeMode)
			{
				STableItem result = this.currentItem;
				STableItem parent = this.currentItem.getParent();
				if (parent == null)
				{
					this.currentItem = null;
					return result;
				}
				boolean hasNext = false;

				// The parent's children are held as a linked list of array segments. A segment
				// matches when the current offset lies between one before its first offset and,
				// exclusive, its last offset, and the next row is read by offset arithmetic.
				// Example: a segment holding offsets 10 to 14 with current 12 yields index 3, the
				// entry for offset 13 when the segment is contiguous; current 9 yields index 0,
				// offset 10.
				LinkedList outerList = parent.getChildrenList().getLinkedList();
				for (int i = 0; i < outerList.size(); i++) {
					ArrayList subList = (ArrayList)outerList.get(i);
					int min = ((STableItem)subList.get(0)).getCollectionPosition().getOffset();
					int curIndex = this.currentItem.getCollectionPosition().getOffset();
					if ((curIndex >= min - 1) &&
							(curIndex < ((STableItem)subList.get(subList.size() - 1)).getCollectionPosition().getOffset()))
					{
						this.currentItem = ((STableItem)subList.get(curIndex - min + 1));
						hasNext = true;

						break;
					}
				}
				// No segment matched: fall back to the owner's list, skip one entry, and take the
				// next visible row; finding none ends the iteration.
				if (!hasNext) {
					LinkedArrayList.ObjectPosition pos = null;
					ListIterator it;
					if (this.iNonConsecutive)
						it = STableItem.this._childrenList.listIterator(result, null);

					else {
						it = STableItem.this._childrenList.listIterator(result, STableItem.this._parentTable.getCpComparator());
					}
					if (it != null)
					{
						if (it.hasNext())
							it.next();
						while (it.hasNext()) {
							STableItem item = (STableItem)it.next();
							if (!item.isVisible()) continue;
							this.currentItem = item;
							hasNext = true;
							break;
						}
					}

					if (!hasNext)
						this.currentItem = null;
				}
				return result;
			}
			// Depth-first order: descend to the first child when allowed, else move to the next
			// sibling, else climb to the nearest ancestor that has a next sibling, staying below
			// the owner.
			STableItem result = this.currentItem;
			if (result == null)
				return null;

			if (((this.allItems) || (result.isExpanded()))
					&& (result.getFirst(this.allItems, false) != null))
			{
				this.currentItem = result.getFirst(this.allItems, false);
			}
			else
			{
				// If the owner itself has no child to enter, the walk ends instead of moving on to
				// the owner's siblings.
				if (this.currentItem.equals(STableItem.this))
				{
					this.currentItem = null;
					return result;
				}
				this.currentItem = result.getNextSibling(this.allItems, this.iNonConsecutive);
			}

			if ((this.currentItem == null) && (result._parent != null))
			{
				// Climbs no higher than the owner; if no ancestor inside the subtree has a next
				// sibling, currentItem stays null and the iteration ends.
				for (STableItem parent = result._parent; ; parent = parent._parent) {
					if (STableItem.this.equals(parent)) {
						break;
					}
					if ((this.currentItem = parent.getNextSibling(this.allItems, this.iNonConsecutive)) != null)
						break;
				}
			}

			return result;
		}

		public int nextIndex()
		{
			return 0;
		}

		public boolean hasPrevious()
		{
			return this.currentItem != null ? true : false;
		}

		public Object previous()
		{
			if (!this.isTreeMode)
			{
				STableItem result = this.currentItem;
				STableItem parent = this.currentItem.getParent();
				if (parent == null)
				{
					this.currentItem = null;
					return result;
				}
				boolean hasNext = false;

				// Mirror of next(): a segment matches when the current offset lies after its first
				// offset and at most one past its last. Example: offsets 10 to 14 with current 15
				// give index 4 (offset 14); current 11 gives index 0 (offset 10).
				LinkedList outerList = parent.getChildrenList().getLinkedList();
				for (int i = 0; i < outerList.size(); i++) {
					ArrayList subList = (ArrayList)outerList.get(i);
					int min = ((STableItem)subList.get(0)).getCollectionPosition().getOffset();
					int curIndex = this.currentItem.getCollectionPosition().getOffset();
					if ((curIndex > min) &&
							(curIndex <= ((STableItem)subList.get(subList.size() - 1)).getCollectionPosition().getOffset() + 1))
					{
						this.currentItem = ((STableItem)subList.get(curIndex - min - 1));
						hasNext = true;
						break;
					}
				}

				if (!hasNext) {
					LinkedArrayList.ObjectPosition pos = null;
					ListIterator it;
					if (this.iNonConsecutive)
						it = STableItem.this._childrenList.listIterator(result, null);

					else {
						it = STableItem.this._childrenList.listIterator(result, STableItem.this._parentTable.getCpComparator());
					}
					if (it != null)
					{
						if (it.hasPrevious())
							it.previous();
						while (it.hasPrevious()) {
							STableItem item = (STableItem)it.previous();
							if (!item.isVisible()) continue;
							this.currentItem = item;
							hasNext = true;
							break;
						}
					}

					if (!hasNext)
						this.currentItem = null;
				}
				return result;
			}
			// Reverse depth-first order: take the previous sibling and then its deepest last
			// descendant that may be entered. With no previous sibling, move to the parent, unless
			// that parent is the owner, in which case the iteration ends.
			STableItem result = this.currentItem;
			if (result == null)
				return null;
			if (this.currentItem.equals(STableItem.this)) {
				this.currentItem = null;
				return result;
			}
			this.currentItem = result.getPreviousSibling(this.allItems, this.iNonConsecutive);

			if ((this.currentItem == null) && (result._parent != null) && (!result._parent.equals(STableItem.this)))
				this.currentItem = result._parent;
			else if (this.currentItem != null)
			{
				STableItem temp = this.currentItem;
				while ((temp.getItemCount() > 0) && ((this.allItems) || (temp.isExpanded()))) {
					if ((temp = temp.getLast(this.allItems, false)) != null)
						this.currentItem = temp;
					else {
						// A row with children of which none qualifies stops the descent at the
						// deepest row found so far.
						return result;
					}
				}
			}
			return result;
		}

		public int previousIndex()
		{
			return 0;
		}

		public void remove()
		{
		}

		public void set(Object o)
		{
		}

		public void add(Object o)
		{
		}
	}

	/**
	 * Tells whether the loaded children already reach the end of the virtual range in the given
	 * direction; without positions it reports true. Forward, the last loaded child's offset must
	 * reach the last position's offset; backward, a child must be loaded at the first position.
	 * Example: last position 9 and last loaded offset 7 give false.
	 */
	protected boolean isFetchCompleted(boolean goForeward)
	{
		if ((getLastPosition() == null) || (getFirstPosition() == null)) {
			return true;
		}
		if (goForeward) {
			STableItem last = getLast(true, false);
			if (last == null)
				return false;
			if (getLastPosition().getOffset() <= last.getCollectionPosition().getOffset())
				return true;
			return false;
		}

		STableItem first = getFirst(true, true);
		if (first == null)
			return false;
		if (getFirstPosition().getOffset() >= first.getCollectionPosition().getOffset())
			return true;
		return false;
	}

	/**
	 * Walks the subtree by virtual positions instead of loaded rows. The first call returns the
	 * starting row; later calls step to the row at the first or next position and throw
	 * NoSuchTableItemException, carrying the parent and the position or neighbour involved, when
	 * that row is not loaded.
	 */
	class TreeVirtualIterator
	{
		STableItem currentItem = null;

		boolean allItems = true;

		boolean isFirst = true;

		public TreeVirtualIterator(boolean allItems) {
			this.currentItem = STableItem.this;
			this.allItems = allItems;
		}

		/**
		 * Chooses the start the same way TreeIterator does in tree mode.
		 */
		public TreeVirtualIterator(STableItem current, boolean allItems) {
			if ((!STableItem.this.contains(current)) || (current == null))
			{
				if (STableItem.this.isNotRoot())
					this.currentItem = STableItem.this;
				else if ((STableItem.this.hasChildren()) &&
						(STableItem.this.getItem(0) != null)) {
					this.currentItem = STableItem.this.getItem(0);
				}
			}
			else if (allItems) {
				this.currentItem = current;
			}
			else if ((current != null) && (current.isVisible())) {
				this.currentItem = current;
			}
			else {
				this.currentItem = null;
			}
			this.allItems = allItems;
		}

		/**
		 * Always true before the first call; after that it asks the owner whether the current row
		 * is last by position.
		 */
		public boolean hasNext()
		{
			if (this.isFirst)
				return true;
			if (!STableItem.this.isLastItem(this.currentItem))
				return true;
			return false;
		}

		public Object next()
				throws NoSuchTableItemException
		{
			if (this.isFirst) {
				this.isFirst = false;
				return this.currentItem;
			}
			if (this.currentItem == null)
				return null;
			STableItem next = this.currentItem;
			STableItem parent = this.currentItem._parent;
			// Descend when children are expected (virtual count above 0), the row may be entered
			// and the table does not count it as a control item; the child must be loaded at the
			// first position.
			if (((this.allItems) || (next.isExpanded())) &&
					(next.getVirtualItemCount() > 0) &&
					(!next._parentTable.isControlItem(next))) {
				STableItem temp = next.getFirst(this.allItems, true);

				if (temp != null) {
					next = temp;
				}
				else {
					// Reported with the current row and its first position.
					throw new NoSuchTableItemException(
							this.currentItem,
							this.currentItem.getFirstPosition(),
							-2147483647);
				}
			}
			else {
				// Otherwise take the next loaded sibling. If none is loaded but the parent says
				// current is not its last, throw with code 1. At the owner the walk ends with
				// null; otherwise climb one level and try again from the parent.
				for (;;)
				{
					STableItem temp = parent.getNext(next, this.allItems, false);
					if (temp != null) {
						next = temp;
						break;
					}
					if (!parent.isLastItem(this.currentItem)) {
						throw new NoSuchTableItemException(parent, this.currentItem, 1);
					}

					if (STableItem.this.equals(parent)) {
						next = temp;

						break;
					}
					next = parent;
					parent = parent._parent;
				}
			}
			this.currentItem = next;

			return this.currentItem;
		}

		public boolean hasPrevious()
		{
			if (this.isFirst)
				return true;
			if (!STableItem.this.isFirstItem(this.currentItem))
				return true;
			return false;
		}

		public Object previous()
				throws NoSuchTableItemException
		{
			if (this.isFirst) {
				this.isFirst = false;
				return this.currentItem;
			}
			if (this.currentItem == null)
				return null;
			STableItem prev = null;
			STableItem parent = this.currentItem._parent;
			// Previous loaded sibling. If there is none, throw with code 2 unless current is first
			// by position; then move up to the parent, or end with null when the parent is the
			// owner.
			STableItem temp = parent.getPrevious(this.currentItem, this.allItems,false);

			if (temp == null) {
				if (!parent.isFirstItem(this.currentItem)) {
					throw new NoSuchTableItemException(parent, this.currentItem, 2);
				}
				if (!STableItem.this.equals(parent))
				{
					this.currentItem = parent;
					return this.currentItem;
				}
				prev = temp;
			}
			else {
				prev = temp;
			}
			this.currentItem = prev;
			if (this.currentItem == null) {
				return this.currentItem;
			}
			// Descend to the last child by position while children are expected; a missing one
			// throws with that row and its last position.
			prev = this.currentItem;
			while ((prev.getVirtualItemCount() > 0) &&
					((this.allItems) || (prev.isExpanded())) &&
					(!prev._parentTable.isControlItem(prev))) {
				temp = prev.getLast(this.allItems, true);
				if (temp != null) {
					prev = temp;
				}
				else {
					throw new NoSuchTableItemException(prev, prev.getLastPosition(), -2147483646);
				}
			}
			this.currentItem = prev;

			return this.currentItem;
		}

		public void remove()
		{
		}

		public void set(Object o)
		{
		}

		public void add(Object o)
		{
		}
	}

	/**
	 * With isClient false, returns the first loaded child in list order that is visible, or any
	 * child when allItemsFlag is set. With isClient true, returns the loaded child at the first
	 * virtual position whatever its visibility; null when none is loaded there or no position
	 * exists.
	 */
	STableItem getFirst(boolean allItemsFlag, boolean isClient) {
		if (!isClient) {
			if (this._childrenList.isEmpty()) {
				return null;
			}
			STableItem resultItem = null;
			for (int i = 0; i < this._childrenList.size(); i++) {
				STableItem cItem = (STableItem)this._childrenList.get(i);
				if ((allItemsFlag) || (cItem.isVisible())) {
					resultItem = cItem;

					break;
				}
				resultItem = null;
			}

			return resultItem;
		}

		return getItem(getFirstPosition());
	}

	/**
	 * Delegates to the parent; the root has no siblings.
	 */
	STableItem getNextSibling(boolean allItemsFlag, boolean nonCoflag)
	{
		if (this._parent != null) {
			return this._parent.getNext(this, allItemsFlag, nonCoflag);
		}
		return null;
	}

	/**
	 * Opens the list at current (with no comparator when the flag is set) and consumes one entry
	 * before scanning, so the search starts past that entry. Returns the first later child that is
	 * visible, or any when allItemsFlag is set.
	 */
	private STableItem getNext(STableItem current, boolean allItemsFlag, boolean NonCoflag)
	{
		if (this._childrenList.isEmpty()) {
			return null;
		}
		STableItem resultItem = null;
		LinkedArrayList.ObjectPosition pos = null;
		ListIterator it;
		if (NonCoflag)
			it = this._childrenList.listIterator(current, null);

		else {
			it = this._childrenList.listIterator(current, this._parentTable.getCpComparator());
		}
		if (it != null)
		{
			if (it.hasNext())
				it.next();
			while (it.hasNext()) {
				STableItem item = (STableItem)it.next();
				if ((allItemsFlag) || (item.isVisible())) {
					resultItem = item;
					break;
				}
			}

		}

		return resultItem;
	}

	/**
	 * Mirror of getFirst from the end: the last qualifying loaded child, or the loaded child at
	 * the last virtual position.
	 */
	STableItem getLast(boolean allItemsFlag, boolean isClient) {
		if (!isClient) {
			if (this._childrenList.isEmpty()) {
				return null;
			}
			STableItem resultItem = null;
			for (int i = this._childrenList.size() - 1; i >= 0; i--) {
				STableItem cItem = (STableItem)this._childrenList.get(i);
				if ((allItemsFlag) || (cItem.isVisible())) {
					resultItem = cItem;

					break;
				}
				resultItem = null;
			}

			return resultItem;
		}

		return getItem(getLastPosition());
	}

	/**
	 * Tells whether current is at or past the end of the owner's subtree by position; null, the
	 * owner itself or a collapsed owner count as last. Otherwise it descends through the children
	 * at the last position while rows are expanded and carry no "table" data. If the descent
	 * stopped on an unloaded child, returnItem is the deepest row reached; if it stopped at a
	 * collapsed or "table" row, temp is that row. Current is last when it is a sibling of that row
	 * with an equal or greater offset.
	 */
	boolean isLastItem(STableItem current)
	{
		if ((current == null) || (current.equals(this)) || (!isExpanded()))
		{
			return true;
		}
		STableItem temp = this;

		STableItem returnItem = this;
		boolean flag = false;

		while ((temp != null) && (temp.isExpanded()) &&
				(temp.getData("table") == null)) {
			if (temp.getLevel() != -1) {
				flag = true;
				returnItem = temp;
			}
			if ((temp = temp.getLast(true, true)) != null)
				flag = false;
		}
		if ((flag) && (temp == null) && (returnItem != null) &&
				(returnItem._parent.equals(current._parent)) &&
				(returnItem.getCollectionPosition().getOffset() <= current.getCollectionPosition().getOffset()))
		{
			return true;
		}
		if ((temp != null) && (temp._parent.equals(current._parent)) &&
				(temp.getCollectionPosition().getOffset() <= current.getCollectionPosition().getOffset()))
		{
			return true;
		}
		return false;
	}

	/**
	 * True for null, or when current is a sibling of the owner's child at the first position with
	 * an offset no greater; false when that child is not loaded.
	 */
	boolean isFirstItem(STableItem current)
	{
		if (current == null)
			return true;
		STableItem temp = getFirst(true, true);
		if ((temp != null) && (temp._parent.equals(current._parent)) &&
				(temp.getCollectionPosition().getOffset() >= current.getCollectionPosition().getOffset()))
		{
			return true;
		}
		return false;
	}

	STableItem getPreviousSibling(boolean allItemsFlag, boolean noncoFlag)
	{
		if (this._parent != null) {
			return this._parent.getPrevious(this, allItemsFlag, noncoFlag);
		}
		return null;
	}

	/**
	 * Unlike getNext, consumes no entry before scanning backward from where the list is opened at
	 * current, and returns the first earlier child that qualifies.
	 */
	private STableItem getPrevious(STableItem current, boolean allItemsFlag, boolean noncoFlag)
	{
		if (this._childrenList.isEmpty()) {
			return null;
		}
		STableItem resultItem = null;
		LinkedArrayList.ObjectPosition pos = null;
		ListIterator it;
		if (noncoFlag)
			it = this._childrenList.listIterator(current, null);

		else
			it = this._childrenList.listIterator(current,
					this._parentTable.getCpComparator());

		while (it.hasPrevious()) {
			STableItem item = (STableItem)it.previous();
			if ((allItemsFlag) || (item.isVisible())) {
				resultItem = item;
				break;
			}
		}

		return resultItem;
	}

	/**
	 * The root has level -1; every child has its parent's level plus one, so 0 or more.
	 */
	boolean isNotRoot()
	{
		return getCollectionPosition().getLevel() >= 0;
	}

	public CollectionPosition getFirstPosition()
	{
		return this._firstPosition;
	}

	public CollectionPosition getLastPosition() {
		return this._lastPosition;
	}

	/**
	 * Stores the amount and runs justify() at once, so the layout reflects it.
	 */
	void setControlScrollAmount(int amount)
	{
		this._controlScrollAmount = amount;
		justify();
	}

	int getControlScrollAmount()
	{
		return this._controlScrollAmount;
	}

	protected boolean isAlreadyExpandable()
	{
		return this.isAlreadyExpanded;
	}

	protected void setAlreadyExpandable(boolean executed) {
		this.isAlreadyExpanded = executed;
	}

	/**
	 * Making a row unselectable also makes it focusable; making it selectable again leaves
	 * focusability as it is.
	 */
	public void setSelectable(boolean selectable)
	{
		this._selectable = selectable;
		if (!selectable) {
			this._focusable = true;
		}
	}

	/**
	 * Separators are never selectable, whatever the flag says.
	 */
	public boolean isSelectable()
	{
		if (isSeparator())
			return false;
		return this._selectable;
	}

	public void setFocusable(boolean focusable) {
		this._focusable = focusable;
	}

	public boolean isFocusable() {
		return this._focusable;
	}

	public boolean isDrawTopLine() {
		return this.drawTopLine;
	}

	public void setDrawTopLine(boolean drawTopLine)
	{
		this.drawTopLine = drawTopLine;
	}

	public boolean isDrawBottomLine() {
		return this.drawBottomLine;
	}

	public void setDrawBottomLine(boolean drawBottomLine)
	{
		this.drawBottomLine = drawBottomLine;
	}

	/**
	 * Returns the shared empty map when no line was ever set, so callers must only read the
	 * result.
	 */
	public HashMap getDrawLine()
	{
		return this.drawLineMap == null ? EMPTY_DRAW_LINE_MAP : this.drawLineMap;
	}

	/**
	 * Keyed by lineType: true stores new attributes built from color, size, begin, end and
	 * lineType2, replacing any earlier ones; false removes the entry. The map is created on the
	 * first call even when the call only removes.
	 */
	public void setDrawLine(boolean bDraw, String lineType, Color color,
		int size, int lineBegin, int lineEnd, int lineType2)
	{
		if (this.drawLineMap == null) {
			this.drawLineMap = new HashMap();
		}

		DrawLineAttributes attributes = new DrawLineAttributes(color, 
				size, lineBegin, lineEnd, lineType2);
		if (bDraw) {
			this.drawLineMap.remove(lineType);
			this.drawLineMap.put(lineType, attributes);
		}
		else
		{
			this.drawLineMap.remove(lineType);
		}
	}

	/**
	 * Disposal is checked first, because SWT widgets refuse style reads once disposed.
	 */
	public boolean isSeparator()
	{
		return (!isDisposed()) && ((getStyle() & SWT.SEPARATOR) != 0);
	}

	/**
	 * Changes expansion without the event that setExpanded sends.
	 */
	public void setExpandStatus(boolean expanded)
	{
		this._isExpanded = expanded;
	}

	/**
	 * Both colors are stored as given; getGradientBackgroundColor returns them only while both are
	 * set and not disposed.
	 */
	public void setGradientBackgroundColor(Color fgColor, Color bgColor)
	{
		this._gradientFgColor = fgColor;
		this._gradientBgColor = bgColor;
		this.isItemBackgroundChanged = true;
	}

	/**
	 * In high contrast this returns the system list foreground and background instead of the
	 * item's pair; otherwise null when either color is unset or disposed.
	 */
	public Color[] getGradientBackgroundColor() {
		if (this._parentTable.isHighContrast) {
			return new Color[] { getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND),
					getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND) };
		}

		if ((this._gradientFgColor == null) || (this._gradientFgColor.isDisposed()) ||
				(this._gradientBgColor == null) || (this._gradientBgColor.isDisposed())) {
			return null;
		}
		return new Color[] { this._gradientFgColor, this._gradientBgColor };
	}

	/**
	 * Recomputed from the table's screen index on every call; the field only keeps the last
	 * answer.
	 */
	protected int getUniqueID()
	{
		this._uniqueID = this._parentTable.indexOfScreen(this);

		return this._uniqueID;
	}

	/**
	 * Order is minus, then plus, then the selection image when one exists and is not disposed.
	 */
	protected Image[] getTwistieImages() {
		Image[] twistieImages = null;

		if ((this.selImage == null) || (this.selImage.isDisposed())) {
			twistieImages = new Image[2];
			twistieImages[0] = this.minusImage;
			twistieImages[1] = this.plusImage;
		}
		else
		{
			twistieImages = new Image[3];
			twistieImages[0] = this.minusImage;
			twistieImages[1] = this.plusImage;
			twistieImages[2] = this.selImage;
		}

		return twistieImages;
	}

	/**
	 * Columns outside 0 to getCellCount() - 1 are ignored.
	 */
	public void setAttachedSpan(int columnindex, boolean spanned)
	{
		if ((columnindex >= 0) && (columnindex < getCellCount()))
			getCell(columnindex).setAttachedSpan(spanned);
	}

	/**
	 * False when no cell exists for the column.
	 */
	public boolean getAttachedSpan(int columnindex)
	{
		boolean issTrue = false;
		STableCell modifyCell = getCell(columnindex);
		if (modifyCell != null)
			issTrue = modifyCell.getAttachedSpan();
		return issTrue;
	}

	protected void setAttachTextYpos(int attachTextYpos)
	{
		this.attachTextYPos = attachTextYpos;
	}

	protected int getAttachTextYpos()
	{
		return this.attachTextYPos;
	}

	protected int getMaxAttachTextHeight() {
		return this.maxAttachTextHeight;
	}

	protected void setMaxAttachTextHeight(int maxAttachTextheight)
	{
		this.maxAttachTextHeight = maxAttachTextheight;
	}

	public Image getImage() {
		return getImage(0);
	}

	Rectangle getScrolledBounds() {
		return this.scrolledBounds;
	}

	void setScrolledBounds(Rectangle scrolledBounds) {
		this.scrolledBounds = scrolledBounds;
	}

	public void setBorderPaintModifier(IBorderPaintModifier modifier) {
		this.borderPaintModifier = modifier;
	}

	public IBorderPaintModifier getBorderPaintModifer() {
		return this.borderPaintModifier;
	}
}
