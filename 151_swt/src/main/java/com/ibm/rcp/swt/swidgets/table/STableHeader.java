/*
 * Draws and drives the column header strip above an STable's body. It paints each column's
 * background, border, icon, text and sort image, and it handles hover, click-to-select, edge-drag
 * resizing and drag-and-drop reordering. A single Listener sends mouse events into a state machine
 * kept in _mouseState. A press and release on the same column fires SWT.Selection on that column.
 * A press near a column's right edge starts a resize: the guide line is handed to the body for
 * drawing, and the new width is applied on release. Reordering uses a DragSource and a DropTarget
 * on the header itself, with a feedback bar during dragOver and a moveColumn call on drop. Frozen
 * left and right columns are painted after the scrolling ones and are kept out of resizing and
 * reordering.
 */
package com.ibm.rcp.swt.swidgets.table;

import com.ibm.rcp.swt.swidgets.skins.AbstractSkinInfo;
import com.ibm.rcp.swt.swidgets.skins.STableSkinInfo;
import com.ibm.rcp.swt.swidgets.skins.Skin;
import com.ibm.rcp.swt.swidgets.skins.styled.StyledTableSkin;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class STableHeader extends Canvas {
	private static final int HEADER_HEIGHT = 21;

	/**
	 * drawColumnBackground and drawColumnBorder receive STableColumn.STATUS_* values but switch on
	 * these, so the two sets must hold the same numbers. A state that matches no case leaves the
	 * GC colours as they were before the gradient fill.
	 */
	private static final int STATUS_NORMAL = 0;
	private static final int STATUS_MOUSEDOWN = 1;
	private static final int STATUS_HOVER = 2;

	/**
	 * inResizeArea accepts new_x within this many pixels of (right edge - 1), a five-pixel band.
	 * For an edge at 100 the band covers x from 97 to 101.
	 */
	private static final int RESIZE_TOLERANCE = 2;
	/**
	 * doResizeOver applies a width only when it is strictly greater than this. A release that
	 * yields 20 or less leaves every width unchanged.
	 */
	private static final int _columnMinimalWidth = 20;

	/**
	 * Values for _mouseState, switched on by onMouseMove, onMouseDown and onMouseUp. A press over
	 * a column goes from idle to selected. Hovering an edge goes from idle to pre-resize, a press
	 * then goes to resize, the first move goes to resize-hover, and a release returns to
	 * pre-resize.
	 */
	private static final int MS_IDLE = 0;
	private static final int MS_PRERESIZE = 1;
	private static final int MS_SELECTED = 2;
	private static final int MS_DRAG = 3;
	private static final int MS_DRAG_HOVER = 4;
	private static final int MS_RESIZE = 5;
	private static final int MS_RESIZE_HOVER = 6;

	private final int _paddingTop = 1;
	private final int _paddingBottom = 1;
	/**
	 * Set only by computeSize. Until the first computeSize it stays 0, and paint returns at once.
	 */
	private int _height;

	/**
	 * Multiplier applied to computeHeight in computeSize, so two lines double the header height.
	 */
	private int _lines = 1;
	/**
	 * Both borders are added to the height in computeHeight and removed again in getContentBounds.
	 */
	private int _borderBottom = 1;
	private int _borderTop = 1;

	private int _mouseState;
	/**
	 * Only stored and returned through setHeaderStyle/getHeaderStyle.
	 */
	private int _style = 2;
	/**
	 * Column under the last press. dragOver, handleDrop and getTargetColumnBounds read it to know
	 * which column is being dragged, because the drag payload does not carry it. undoSelect and
	 * doResizeOver clear it.
	 */
	private STableColumn _mouseDownColumn;
	/**
	 * Column whose width a resize changes. It is picked in onMouseMove when the pointer enters the
	 * edge band.
	 */
	private STableColumn _resizingColumn;
	/**
	 * Column under the pointer, updated on every move and cleared on exit. isHoverColumn compares
	 * against it while painting.
	 */
	private STableColumn _mouseHoverColumn;
	private STableColumn _oldMouseHoverColumn;
	/**
	 * Read by isSortedColumn, hasSortedColumn and by paint when choosing the sort image of a
	 * hovered column.
	 */
	private STableColumn _sortColumn;
	private boolean move_to_left = true;
	private boolean move_in_canvas = true;
	private boolean inOperation;
	private boolean drawLeft;
	/**
	 * Bounds of the last sort image painted. Each column overwrites it, so after a paint it holds
	 * the last column drawn with a sort image.
	 */
	private Rectangle sorterArea = new Rectangle(0, 0, 0, 0);
	/**
	 * Computed in paint and also read by paintFreezeColumnsHeader, which therefore relies on paint
	 * having set it first.
	 */
	private Rectangle contentRect;
	/**
	 * Press position relative to the pressed column's left edge, recorded in onMouseDown.
	 */
	private Point offset = new Point(0, 0);
	private Image rect;
	/**
	 * inResizeArea refuses any resize while this equals 2.
	 */
	private int operation = 0;
	/**
	 * Previous (old_*) and current (new_*) pointer positions, shifted by saveLocation. All are -1
	 * before the first mouse event.
	 */
	private int old_x = -1;
	private int old_y = -1;
	private int new_x = -1;
	private int new_y = -1;
	private STable _parent;
	private Listener _listener;
	private Font _font;
	private Color _background;
	/**
	 * Per-header source of header colours. It is disposed together with the header in dispose.
	 */
	private STableConstants _tableConstants = new STableConstants();
	/**
	 * Rectangle of the drop-position bar in header coordinates. paint fills it dark grey last, so
	 * it sits on top of the columns; paintSolidLine(false) clears it and repaints the area.
	 */
	private Rectangle feedback;
	/**
	 * Resize guide line in body coordinates. The same rectangle is passed to the body through
	 * setResizeLineOfHeader, and the body does the drawing.
	 */
	private Rectangle resizeLine;
	/**
	 * Set by dragEnter and cleared on the next mouse press. On GTK, onMouseUp uses it to skip
	 * firing Selection after a drag.
	 */
	private boolean isInDND;

	public STableHeader(Composite parent, int style) {
		super(parent, style);
		// The parent must be an STable: the cast throws ClassCastException for any other
		// Composite.
		_parent = (STable) parent;
		hookHeaderListeners();
		// Nothing has assigned _background at this point, so the table constants' normal header
		// colour becomes the default until setBackground replaces it.
		if (_background == null)
			_background = _tableConstants.getTableHeaderNormalBKColor();

	}

	void setSortColumn(STableColumn sortColumn) {
		_sortColumn = sortColumn;
	}

	public STableColumn getSortColumn() {
		return this._sortColumn;
	}

	private void hookHeaderListeners() {

		// One listener serves every registered event type and dispatches on event.type.
		_listener = new Listener() {
			public void handleEvent(Event event) {
				switch (event.type) {
				case SWT.MouseMove:
					onMouseMove(event);
					break;
				case SWT.MouseDown:
					onMouseDown(event);
					break;
				case SWT.MouseUp:
					onMouseUp(event);
					break;
				case SWT.MouseHover:
					onMouseHover(event);
					break;
				case SWT.Dispose:
					onDispose(event);
					break;

				case SWT.MouseEnter:
					onMouseEnter(event);
					break;

				case SWT.MouseExit:
					onMouseExit(event);
					break;
				default:
					break;
				}
			}

		};

		// MouseHover is included so that onMouseHover can set the tooltip of the column under the
		// pointer.
		int[] eventTypes = { SWT.MouseMove, SWT.MouseDown, SWT.MouseUp,
				SWT.MouseHover, SWT.Dispose, SWT.MouseEnter, SWT.MouseExit };

		for (int i = 0; i < eventTypes.length; i++)
			addListener(eventTypes[i], _listener);

		// The header acts as both drag source and drop target for its own transfer type, allowing
		// copy, move and link.
		int operations = DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK;
		Transfer[] transfers = new Transfer[] { STableHeaderTransfer
				.getInstance() };

		// configure source
		addDragSupport(operations, transfers, new DragSourceAdapter() {

			// The payload is a fixed marker object. The drop side learns which column moves from
			// _mouseDownColumn, not from this data.
			@Override
			public void dragSetData(DragSourceEvent event) {
				STableHeaderTransfer.MyType type = new STableHeaderTransfer.MyType();
				type.dragType = "AAA";
				event.data = type;
			}

			// Erases any drop bar still shown once the drag ends, whether or not a drop happened.
			@Override
			public void dragFinished(DragSourceEvent event) {
				paintSolidLine(false);
			}

		});

		// configure target
		addDropSupport(operations, transfers, new DropTargetAdapter() {

			// oldColumn is the column the bar was last computed for. It lets dragOver return early
			// while the pointer stays over the same column.
			private STableColumn oldColumn = null;
			private STableColumn newColumn = null;

			@Override
			public void dragEnter(DropTargetEvent event) {
				isInDND = true;
			}

			// Erases the bar and forgets oldColumn, so the next dragOver recomputes from scratch.
			@Override
			public void dragLeave(DropTargetEvent event) {
				paintSolidLine(false);
				oldColumn = null;
			}

			// Drop-target coordinates are display-relative, so the point is mapped into header
			// coordinates before the hit test.
			@Override
			public void dragOver(DropTargetEvent event) {
				Point p = getDisplay().map(null, STableHeader.this,
						new Point(event.x, event.y));
				newColumn = getParentTable().getVisualColumn(p);

				// Past the last column there is no hit. The target then becomes the column just
				// before the right-frozen block, or else the last non-hidden visual column. When
				// that column is a merged child, its parent is used instead.
				if (newColumn == null) {
					if (_parent.isFreezeRight && _parent.rightFreezeIndex > 0)
						newColumn = getParentTable().getVisualColumn(
								_parent.rightFreezeIndex - 1);
					else if (newColumn == null)
						for (int i = getParentTable().getColumnCount() - 1; i >= 0; i--)
							if (!getParentTable().getVisualColumn(i)
									.isHidden())
								if (getParentTable().getVisualColumn(i).parentColumn == null) {
									newColumn = getParentTable()
											.getVisualColumn(i);
									break;
								}
								else {
									newColumn = getParentTable().getVisualColumn(i).parentColumn;
									break;
								}

				}

				// If the visual index is unchanged since the last event, nothing is erased or
				// repainted, which avoids flicker. On the first event oldColumn is only
				// initialised and processing continues.
				if (oldColumn != null) {
					if (oldColumn.getVisualIndex() == newColumn
							.getVisualIndex())
						return;
				} else {
					oldColumn = newColumn;
				}
				// The previous bar is always erased before any of the early returns below. This
				// nulls feedback, so a return leaves no bar shown.
				STableHeader.this.paintSolidLine(false);

				// No bar is shown when no column was pressed in this header, for example when the
				// drag came from elsewhere.
				if (_mouseDownColumn == null)
					return;

				// disable freezeColumns drag
				if ((_parent.isFreezeLeft || _parent.isFreezeRight)
						&& (_parent.leftFreezes.contains(_mouseDownColumn) || _parent.rightFreezes
								.contains(_mouseDownColumn))) {
					return;
				}

				// A frozen target gets no bar. Recording it in oldColumn stops repeated work while
				// the pointer stays there.
				if ((_parent.isFreezeLeft || _parent.isFreezeRight)
						&& (_parent.leftFreezes.contains(newColumn) || _parent.rightFreezes
								.contains(newColumn))) {
					oldColumn = newColumn;
					return;
				}

				// Over a merged child, only the last child accepts a bar: its visual index must
				// sit exactly childrenColumn.size() after the parent. For a parent at 3 with two
				// children, only the child at 5 qualifies.
				if (getParentTable().isColumnMerged
						&& newColumn.parentColumn != null) {
					STableColumn parentColumn = newColumn.parentColumn;
					int childrenColNums = parentColumn.childrenColumn.size();
					if (newColumn.getVisualIndex() - parentColumn.getVisualIndex() != childrenColNums)
						return;
				}
				// Dragging leftwards puts the bar at the target's left edge, and dragging
				// rightwards puts it at the right edge. When the indexes are equal, feedback stays
				// null, so nothing is painted.
				if (_mouseDownColumn.getVisualIndex() > newColumn
						.getVisualIndex()) {
					feedback = getSolidLine(newColumn, true);
				} else {
					if (_mouseDownColumn.getVisualIndex() < newColumn
							.getVisualIndex()) {
						feedback = getSolidLine(newColumn, false);
					}
				}

				// Invalidates the new bar's area; paint then fills it.
				STableHeader.this.paintSolidLine(true);
				oldColumn = newColumn;

			}

			@Override
			public void drop(DropTargetEvent event) {
				handleDrop(event);
			}

		});
	}

	/**
	 * With b false the bar is forgotten, so the redraw erases it; with b true the redraw lets
	 * paint draw it again. The area is taken before feedback is nulled so the old region still
	 * gets invalidated.
	 */
	private void paintSolidLine(boolean b) {
		if (feedback != null) {
			int x = feedback.x;
			int y = feedback.y;
			int w = feedback.width;
			int h = feedback.height;
			if (!b)
				feedback = null;
			redraw(x, y, w, h, true);
		}
	}

	private void onMouseEnter(Event event) {
		redraw();
	}

	/**
	 * Clearing the hover column and repainting drops the hover highlight once the pointer leaves
	 * the header.
	 */
	private void onMouseExit(Event event) {
		this._mouseHoverColumn = null;
		redraw();
	}

	private void onMouseHover(Event event) {
		// The tooltip follows the column under the pointer and is reset to empty over the area
		// right of the last column.
		STableColumn hitColumn = getParentTable().getVisualColumn(new Point(event.x,event.y));
		if (hitColumn != null) {
			setToolTipText(hitColumn.getToolTipText());
		} else {
			setToolTipText("");
		}
	}

	/**
	 * Returns the visual index of the nearest non-hidden column before visualIndex, or 0 when
	 * there is none. For indexes 0 and 1 it returns 0 without checking. With columns 0–3 and
	 * column 2 hidden, input 3 skips 2 and returns 1.
	 */
	int getPreVisualColumnIndexBy(int visualIndex) {
		if (visualIndex <= 1)
			return 0;
		STableColumn[] columns = getParentTable().getVisualColumns();
		for (int i = visualIndex - 1; i >= 0; i--) {

			if (!columns[i].isHidden())
				return columns[i].getVisualIndex();

		}
		return 0;
	}

	private void onMouseMove(Event event) {

		// vertical mode
		if (getParentTable().isVerticalDisplay()) {
			// In vertical display the header ignores moves entirely, so there is no hover and no
			// resize.
			return;
		}

		boolean hoverChanged = false;

		// Must run before inResizeArea, which reads new_x rather than the event coordinates.
		saveLocation(event);
		move_to_left = old_x > new_x;
		if (inCanvas(event.x, event.y)) {
			move_in_canvas = true;
			STableColumn tmp = this.getParentTable().getVisualColumn(
					new Point(event.x, event.y));
			// The hover changes when the hovered column differs, appears or disappears. Only then
			// does the idle or pre-resize state repaint, which keeps plain moves cheap.
			if (((tmp != null) && (_mouseHoverColumn != null) && !tmp
					.equals(_mouseHoverColumn))
					|| ((tmp == null) && (_mouseHoverColumn != null))
					|| ((tmp != null) && (_mouseHoverColumn == null)))
				hoverChanged = true;
			_mouseHoverColumn = tmp;
		} else {
			move_in_canvas = false;
			_mouseHoverColumn = null;
		}

		switch (getMouseState()) {
		case MS_IDLE:
			// On entering the edge band, the state becomes pre-resize and the cursor becomes the
			// east-west arrow. The pressed column is then chosen.
			if (inResizeArea(event.x, event.y)) {
				setMouseState(MS_PRERESIZE);
				setCursor(STableConstants.sizewe);
				_resizingColumn = getParentTable().getVisualColumn(
						new Point(event.x, event.y));
				// Beyond the last column, the hit test gives null and the last visual column is
				// used.
				if (_resizingColumn == null) {
					_resizingColumn = getParentTable().getLastVisualColumn();
				}
				// Near the left part of a column, the edge belongs to the previous visible column.
				// For a column starting at 100 with width 80, x = 101 is left of 140, so the
				// previous column is resized.
				if (event.x < getParentTable().getColumnStart(
						_resizingColumn.getVisualIndex())
						+ _resizingColumn.getWidth() / 2)
					_resizingColumn = getParentTable().getVisualColumn(
							getPreVisualColumnIndexBy(_resizingColumn
									.getVisualIndex()));
			}
			if (hoverChanged)
				redraw();
			break;

		case MS_PRERESIZE:
			// Leaving the band restores the arrow cursor, so a later press selects instead of
			// resizing.
			if (!inResizeArea(event.x, event.y)) {
				setMouseState(MS_IDLE);
				undoPreResize();
			}
			if (hoverChanged)
				redraw();
			break;
		// Any move after a press leaves the selected state. The later mouse-up then fires no
		// Selection, and _mouseDownColumn stays set for a drag.
		case MS_SELECTED:
			setMouseState(MS_IDLE);
			break;

		// The first move after a press in the band draws the guide line at new_x and switches to
		// resize-hover. Later moves keep redrawing it.
		case MS_RESIZE:
			doResize();
			setMouseState(MS_RESIZE_HOVER);
			break;

		case MS_RESIZE_HOVER:
			doResize();
			break;

		}
	}

	/**
	 * Tests local coordinates against the header's current size, ignoring its position in the
	 * parent.
	 */
	private boolean inCanvas(int x, int y) {
		Rectangle rect = new Rectangle(0, 0, getBounds().width,
				getBounds().height);
		return rect.contains(x, y);
	}

	/**
	 * Shifts the current position into old_* before storing the event's position. doResize depends
	 * on both to erase and redraw the guide line.
	 */
	private void saveLocation(Event event) {
		old_x = new_x;
		old_y = new_y;
		new_x = event.x;
		new_y = event.y;
	}

	private void onMouseDown(Event event) {

		// A new press ends any earlier drag, so GTK selection works again.
		isInDND = false;
		// vertical mode
		if (getParentTable().isVerticalDisplay()) {
			// In vertical display a press always selects the first vertical column, wherever it
			// lands.
			setMouseState(MS_SELECTED);
			_mouseDownColumn = getParentTable().getVerticalColumns()[0];
			return;
		}

		_mouseDownColumn = getParentTable().getVisualColumn(
				new Point(event.x, event.y));

		// A right-button press records the column but changes no state.
		if (event.button == 3)
			return;
		STableColumn tmp = _mouseDownColumn;

		saveLocation(event);
		switch (getMouseState()) {
		case MS_IDLE:
			if (tmp != null) {
				_mouseDownColumn = tmp;
				offset.x = event.x
						- _parent.getColumnStart(tmp.getVisualIndex());
				offset.y = event.y;
				doSelect();
				setMouseState(MS_SELECTED);
			} else {
				_mouseDownColumn = null;
			}
			break;

		// A press while the cursor shows the resize arrow starts the resize.
		case MS_PRERESIZE:
			initResize();
			setMouseState(MS_RESIZE);
			break;

		}
	}

	private void doSelect() {
		redraw();
	}

	private void onMouseUp(Event event) {
		// On GTK _mouseDownColumn survives the release, and Selection is skipped after a drag.
		// Elsewhere undoSelect clears the column first.
		boolean isGTK = SWT.getPlatform().equals("gtk");
		inOperation = false;
		saveLocation(event);
		switch (getMouseState()) {

		case MS_SELECTED:
			// fire STableColumn event
			STableColumn tmp = _mouseDownColumn;
			STableColumn column = null;
			if (!isGTK) {
				undoSelect();
			}
			setMouseState(MS_IDLE);
			Point p = new Point(event.x, event.y);
			if (getParentTable().isVerticalDisplay())
				column = getParentTable().getVerticalColumns()[0];
			else
				column = getParentTable().getVisualColumn(p);

			// Selection fires only if press and release hit the same column and the state is still
			// selected. The column becomes event.item so listeners can tell which header was
			// clicked.
			if ((column != null) && (column == tmp)) {
				if (!isGTK || !isInDND) {
					event.item = column;
					column.notifyListeners(SWT.Selection, event);
				}
			}
			break;
		// A release with no move since the press erases the line and changes no width.
		case MS_RESIZE:
			undoInitResize();
			setMouseState(MS_PRERESIZE);
			break;

		// After the line has moved, the release applies the new width. The state returns to
		// pre-resize because the pointer is still on an edge.
		case MS_RESIZE_HOVER:
			doResizeOver(event);
			setMouseState(MS_PRERESIZE);
			break;
		}
	}

	private void undoPreResize() {
		setCursor(STableConstants.arrow);
	}

	/**
	 * A mode below 2 maps old_x into the body, and a mode above 0 maps new_x into the
	 * body. Mode 1 does both, and the new_x result wins. The line spans the body's full client
	 * height and is handed to the body, which draws it.
	 */
	private void setVerticalLine(int mode) {

		org.eclipse.swt.graphics.Point pos = new org.eclipse.swt.graphics.Point(
				0, 0);
		if (mode < 2) {
			pos = getDisplay().map(this,
					(STableBody) getParentTable().getBody(), old_x, getHeight());
		}
		if (mode > 0) {
			pos = getDisplay().map(this,
					(STableBody) getParentTable().getBody(), new_x, getHeight());
		}
		// Only the mapped x is used; the line always runs from the body's top over its full client
		// height.
		resizeLine = new Rectangle(pos.x, 0, 1, getParentTable().getBody()
				.getClientArea().height);
		((STableBody) getParentTable().getBody())
				.setResizeLineOfHeader(resizeLine);
	}

	/**
	 * paintResizeLine(false) drops the line from the body. setVerticalLine(0) then invalidates the
	 * old_x strip, and setVerticalLine(2) installs and invalidates the new_x line. After this
	 * order the body repaints the old strip clean and draws the line at new_x.
	 */
	private void doResize() {
		paintResizeLine(false);
		setVerticalLine(0);
		paintResizeLine(true);
		setVerticalLine(2);
		paintResizeLine(true);
	}

	/**
	 * Capture keeps move and up events arriving while the pointer leaves the header during a
	 * resize. The line starts at the press position.
	 */
	private void initResize() {
		setCapture(true);
		setVerticalLine(2);
		paintResizeLine(true);
	}

	/**
	 * With b false the line is dropped from both the header and the body before its old area is
	 * invalidated, which erases it. With true, the area is only repainted with the line still
	 * installed.
	 */
	private void paintResizeLine(boolean b) {
		if (resizeLine != null) {
			int x = resizeLine.x;
			int y = resizeLine.y;
			int w = resizeLine.width;
			int h = resizeLine.height;
			if (!b) {
				resizeLine = null;
				((STableBody) getParentTable().getBody())
						.setResizeLineOfHeader(resizeLine);
			}
			((STableBody) getParentTable().getBody()).redraw(x, y, w, h, true);
		}
	}

	/**
	 * Builds a 4-pixel-wide, (height - 2)-tall bar at the left or right edge of hoverColumn in
	 * header coordinates. It returns null for a disposed column or one lying partly outside the
	 * client area.
	 */
	private Rectangle getSolidLine(STableColumn hoverColumn, boolean left) {
		Rectangle rect = null;
		if (hoverColumn != null && !hoverColumn.isDisposed()) {
			STableColumn column = hoverColumn;
			Point p = new Point(getParentTable().getColumnStart(column
					.getVisualIndex()), 0);

			// The left edge is kept clear of the left-frozen block, so the bar never lands over
			// frozen columns.
			p.x = Math.max(p.x, _parent.leftFreezeColumnWidth);

			int w = column.childrenColumn != null ? column.getMergedWidth()
					: column.getWidth();
			Rectangle clientArea = this.getClientArea();
			Point upperRight = new Point(clientArea.width, 0);
			Point lowerLeft = new Point(clientArea.x, 0);
			// The width is capped so the column ends before the right-frozen block, measured
			// against the body's width.
			w = Math.min(w, _parent.bodyClientArea.width - p.x
					- _parent.rightFreezeColumnWidth);
			if (lowerLeft.x > p.x || p.x + w > upperRight.x)
				return null;
			// On the client's very left the bar sits 4 pixels inside; elsewhere it straddles the
			// edge at x-2. For a column starting at 100, a left bar is (98, 1, 4, h-2).
			if (left) {
				if (lowerLeft.x == p.x) {
					rect = new Rectangle(p.x + 4, p.y + 1, 4, p.y + getHeight()
							- 1 - 1);
				} else {
					rect = new Rectangle(p.x - 2, p.y + 1, 4, p.y + getHeight()
							- 1 - 1);
				}

			} else {
				// True only when the right edge equals the client width exactly. Then the bar sits
				// just inside the edge; otherwise it straddles it. Start 100 and width 80 give
				// (178, 1, 4, h-2).
				if (p.x + w >= upperRight.x && p.x + w <= upperRight.x) {
					rect = new Rectangle(p.x + w - 4, p.y + 1, 4, p.y
							+ getHeight() - 1 - 1);
				} else {
					rect = new Rectangle(p.x + w - 2, p.y + 1, 4, p.y
							+ getHeight() - 1 - 1);
				}
			}
		} else
			return null;
		return rect;
	}
	
	boolean inResizeArea(int x, int y) {
		// Right edges are built by summing visible widths from -horizontalOrigin, so they match
		// the scrolled drawing. The test uses new_x, so saveLocation must have run first.
		int start = -getParentTable().getHorizontalOrigin();
		STableColumn[] columns = getParentTable().getVisualColumns();

		for (int i = 0; i < columns.length; i++) {

			if (columns[i].isHidden())
				continue;
			start += columns[i].getWidth();

			// An edge counts only if new_x is in the band and the column is resizable and not
			// frozen.
			if ((new_x >= start - 1 - RESIZE_TOLERANCE)
					&& (new_x <= start - 1 + RESIZE_TOLERANCE)
					&& (columns[i].isResizable() && operation != 2
							&& !_parent.leftFreezes.contains(columns[i]) && !_parent.rightFreezes
							.contains(columns[i]))) {

				// A merged parent with at least one visible child gives no resize edge here.
				if (columns[i].childrenColumn != null) {
					for (STableColumn iterable_element : (ArrayList<STableColumn>) columns[i].childrenColumn) {
						if (iterable_element.isHidden())
							continue;
						return false;
					}
				} else if (columns[i].parentColumn != null) {
					// For a merged child, only the child with the highest visual index counts,
					// skipping hidden ones after the first list entry. Only the right edge of the
					// group can be dragged.
					ArrayList node = columns[i].parentColumn.childrenColumn;
					STableColumn tmp = null;
					for (Iterator iterator = node.iterator(); iterator
							.hasNext();) {
						STableColumn iterable_element = (STableColumn) iterator
								.next();

						if (tmp == null) {
							tmp = iterable_element;
							continue;
						}
						if (iterable_element.getVisualIndex() > tmp
								.getVisualIndex()
								&& !iterable_element.isHidden())
							tmp = iterable_element;
					}
					if (columns[i].getVisualIndex() != tmp.getVisualIndex())
						return false;
				}

				for (; i + 1 < columns.length; i++) {
					if (((columns[i + 1].isResizable()) && (columns[i + 1]
							.getWidth() == 0))) {
					} else {
						break;
					}
				}

				if (i + 1 < columns.length) {
					int start2 = start + columns[i + 1].getWidth();
					if (new_x >= start2 - 1 - RESIZE_TOLERANCE
							&& new_x <= start2 - 1 + RESIZE_TOLERANCE) {
						if (Math.abs(start2 - 1 - new_x) <= Math.abs(start - 1
								- new_x)) {
							i = i + 1;
						}
					}
				}
				return true;
			}
		}

		return false;
	}

	/**
	 * Releases capture and erases the guide line at old_x before measuring. The new width runs
	 * from the column's start to new_x; for a merged child it runs from the parent's start.
	 */
	private void doResizeOver(Event event) {
		setCapture(false);
		setVerticalLine(0);
		paintResizeLine(false);
		int width2 = -1;
		if(this._resizingColumn.parentColumn != null)
			width2 = new_x -
			  getParentTable().getColumnStart( _resizingColumn.parentColumn.getVisualIndex());
		else
			 width2 = new_x -
			  getParentTable().getColumnStart( _resizingColumn.getVisualIndex());
		if (width2 > _columnMinimalWidth) {
			// For a merged group, the new width is shared out in proportion. Let the parent be 50
			// wide with visible children 40 and 60, so w = 150. A release at width2 = 300 gives
			// 100, 80 and 120. Integer division can lose a pixel per column.
			if (_resizingColumn.parentColumn != null) {
				STableColumn parent = _resizingColumn.parentColumn;
				ArrayList collumns = parent.childrenColumn;
				int w = parent.getWidth();
				for (Iterator iterator = collumns.iterator(); iterator.hasNext();) {
					STableColumn iterable_element = (STableColumn) iterator.next();
					if(iterable_element.isHidden())
						continue;
					w += iterable_element.getWidth();
				}
				int oldParentWidth = parent.getWidth();
				oldParentWidth = oldParentWidth * width2 / w;
				parent.setWidth(oldParentWidth);
				for (Iterator iterator = collumns.iterator(); iterator.hasNext();) {
					STableColumn iterable_element = (STableColumn) iterator.next();
					int width = iterable_element.getWidth();
					iterable_element.setWidth(width * width2 / w );
				}
			}
			else
				_resizingColumn.setWidth(width2);
			// After a width change, scrollbars are recomputed and every column is rejustified
			// before the table repaints.
			getParentTable().adjustScrollBars();
			if (this.needJustifyOnResize()) {
				getParentTable().setRejustifyAll();
				getParentTable().justify();
			}
			getParentTable().redraw();
		}
		_mouseDownColumn = null;

		// Each ControlListener gets controlResized with the column's current width and index, even
		// when the width was rejected as too small.
		if (getParentTable().getControlListeners() != null) {
			ControlListener[] control_listeners = getParentTable().getControlListeners();

			for (int i = 0; i < control_listeners.length; i++) {
				ColumnChangeObj obj = new ColumnChangeObj();
				obj.setWidth(_resizingColumn.getWidth());
				obj.setFrom(_resizingColumn.getIndex());
				ControlEvent controlEvent = new ControlEvent(event);
				controlEvent.data = obj;
				control_listeners[i].controlResized(controlEvent);
			}
		}
	}

	/**
	 * Always true, so every accepted resize rejustifies all columns.
	 */
	private boolean needJustifyOnResize() {

		return true;
	}

	private void undoInitResize() {
		paintResizeLine(false);
	}

	/**
	 * Forgetting the pressed column and repainting removes the selected look.
	 */
	private void undoSelect() {
		_mouseDownColumn = null;
		redraw();
	}

	/**
	 * Returns early on a second call, then disposes the header-owned resources before the widget
	 * itself.
	 */
	public void dispose() {

		if (isDisposed())
			return;

		_tableConstants.dispose();

		if (rect != null)
			rect.dispose();
		super.dispose();
	}

	private void onDispose(Event event) {

	}

	/**
	 * Returns the longest prefix whose extent fits within width, measuring one prefix per
	 * character. If "Na" fits and "Nam" does not, "Na" is returned. A text that fits whole comes
	 * back unchanged; null text or GC gives null, and width 0 or less gives "".
	 */
	private String trimColumnText(String text, GC gc, int width) {
		if (text == null || gc == null)
			return null;
		if (width <= 0)
			return "";
		String result = "";
		int i;
		for (i = 1; i <= text.length(); i++) {
			if (gc.textExtent(text.substring(0, i)).x <= width) {

				continue;
			} else {
				break;
			}
		}
		result = text.substring(0, i - 1);
		return result;

	}

	private org.eclipse.swt.graphics.Color getSystemColor(int id) {
		return this.getDisplay().getSystemColor(id);
	}

	/**
	 * Paints in this order: the whole damaged area, the scrolling columns, the frozen columns over
	 * them, the filler right of the last column, and finally the drop bar on top. Nothing is drawn
	 * for an empty damage area or a zero-height header.
	 */
	void paint(Event event) {

		if (event.width == 0 || event.height == 0 || this.getHeight() == 0)
			return;
		GC gc = event.gc;
		Skin skin = getParentTable().getSkin();
		AbstractSkinInfo info = new STableSkinInfo();
		// High contrast disables the skin, so every part uses the plain drawing with system
		// colours.
		if (_parent.isHighContrast)
			skin = null;

		Rectangle clip = new Rectangle(event.x, event.y, event.width,
				event.height);
		boolean useBuffer = false;
		Rectangle bufferBounds = null;
		Image buffer = null;
		GC bufferGC = null;

		if (useBuffer) {
			bufferBounds = new Rectangle(0, 0, event.x + event.width, this
					.getHeight());
			buffer = new Image(this.getDisplay(), bufferBounds.width,
					bufferBounds.height);
			bufferGC = new GC(buffer);
			gc = bufferGC;

			clip.x = 0;
			clip.y = 0;
			clip.width = bufferBounds.width;
			clip.height = bufferBounds.height;
		}

		gc.setForeground(STableConstants.black);
		gc.setBackground(STableConstants.white);

		// The skin background uses the event's GC directly, so it would skip a buffer if one were
		// in use.
		if (skin != null) {

			info.part = STableSkinInfo.HEADER_REGION;
			info.state = STableSkinInfo.NORMAL;

			Rectangle newRect = new Rectangle(event.x, event.y, event.width,
					event.height);
			skin.drawBackground(event.gc, newRect, info);

		} else {
			gc.fillRectangle(event.x, event.y, event.width, event.height);
		}

		STableColumn[] columns = getParentTable().getVisualColumns();

		// vertical mode
		if (getParentTable().isVerticalDisplay())
			columns = getParentTable().getVerticalColumns();

		Rectangle bounds = this.getBounds();
		bounds.x = 0;
		bounds.y = 0;
		int imageMargin = getParentTable().getColumnMarginLeft();
		// Column edges start at -horizontalOrigin, so scrolled-away columns fall at negative x.
		int start = -getParentTable().getHorizontalOrigin();
		bounds.x = start;
		// Only the vertical extent of contentRect is used: it centres icons, text and sort images
		// inside the paddings and borders.
		contentRect = getContentBounds(bounds);
		org.eclipse.swt.graphics.Color foreground = gc.getForeground();

		org.eclipse.swt.graphics.Color color;
		if (_parent.isHighContrast)
			color = event.display.getSystemColor(SWT.COLOR_LIST_FOREGROUND);
		else
		color = event.display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
		gc.setForeground(color);

		gc.setForeground(foreground);

		gc.setFont(getEffectiveFont());

		int end = -getParentTable().getHorizontalOrigin();

		for (int i = 0; i < columns.length; i++) {

			// Merged children are not drawn separately; their parent draws across the merged
			// width.
			if (getParentTable().isColumnMerged && columns[i].parentColumn != null && !getParentTable().isVerticalDisplay() ) {
				continue;
			}

			// set vertical display column width
			if (getParentTable().isVerticalDisplay()) {
				// if no cursor setting, then vertical display header and body
				// can't hover
				this.setCursor(null);
				int width = getClientArea().width;
				// avoid set width equal to clienArea width
				if (getParentTable().getBody().getHorizontalBar() != null
						&& getParentTable().getBody().getHorizontalBar()
								.isVisible()) {
					width = getParentTable().getWidth();
				}
				columns[i].setWidth(width);
			}
			
			// A merged parent whose getFirstMergedVisualIndex is -1 is skipped along with its
			// children by advancing i past them. A hidden parent is not skipped by this branch.
			if (_parent.isColumnMerged) {
				if (columns[i].childrenColumn != null) {
					if (columns[i].getFirstMergedVisualIndex() == -1) {
						i += columns[i].childrenColumn.size();
						continue;
					}
				}else {
					if (columns[i].isHidden()) {
						continue;
					}
				}
			} else {
				if (columns[i].isHidden()) {
					continue;
				}
			}

			int w = columns[i].getWidth();
			if (getParentTable().isColumnMerged
					&& columns[i].childrenColumn != null)
				w = columns[i].getMergedWidth();
			end += w;
			int width = w;

			int dx = 0;
			int dy = 0;
			int tmp1 = start;
			int tmp2 = width;

			// In vertical display, each column is drawn pressed whenever any column is sorted, and
			// normal otherwise. Hover is not shown.
			if (getParentTable().isVerticalDisplay()) {
				if (hasSortedColumn()) {
					columns[i].setColumnStatus(STableColumn.STATUS_DOWN);

					if (skin != null) {
						info.part = STableSkinInfo.HEADER_BACKGROUND;
						info.state = STableSkinInfo.DOWN;

						Rectangle newRect = new Rectangle(tmp1, 1, tmp2, bounds.height - 2);
						skin.drawBackground(gc, newRect, info);
						

						info.part = STableSkinInfo.HEADER_BORDER_BACKGROUND;
						info.state = STableSkinInfo.DOWN;
						
						Rectangle newRect2 = new Rectangle(start, 0, width - 1, this.getHeight() - 1);
						skin.drawBorder(gc, newRect2, info);

					} else {
						drawColumnBackground(gc, STableColumn.STATUS_DOWN,
								new Rectangle(tmp1, 0, tmp2, bounds.height - 1));
						drawColumnBorder(gc, STableColumn.STATUS_DOWN,
								new Rectangle(tmp1, 0, tmp2, this.getHeight()));
					}
				} else {

					if (skin != null) {
						columns[i].setColumnStatus(STableColumn.STATUS_NORMAL);
						info.part = STableSkinInfo.HEADER_BACKGROUND;
						info.state = STableSkinInfo.NORMAL;

						Rectangle newRect = new Rectangle(tmp1, 1, tmp2, bounds.height - 1);
						skin.drawBackground(gc, newRect, info);

						info.part = STableSkinInfo.HEADER_BORDER_BACKGROUND;
						Rectangle newRect2 = new Rectangle(start, 0, width, this.getHeight() - 1);
						skin.drawBorder(gc, newRect2, info);

					} else {
						drawColumnBackground(gc, STableColumn.STATUS_NORMAL,
								new Rectangle(tmp1, 0, tmp2, bounds.height - 1));
						drawColumnBorder(gc, STableColumn.STATUS_NORMAL,
								new Rectangle(tmp1, 0, tmp2, this.getHeight()));
					}
				}
			} else { // not vertical mode, draw normal, hover or sorted state

				// Hover wins over sorted, which wins over normal. The chosen status is stored on
				// the column and later picks the text colour and sort image.
				if (skin != null) {
					if (isHoverColumn(columns[i])) {
						columns[i].setColumnStatus(STableColumn.STATUS_HOWER);
						info.state = STableSkinInfo.HOWER;

					} else if (isSortedColumn(columns[i])) {
						columns[i].setColumnStatus(STableColumn.STATUS_DOWN);
						info.state = STableSkinInfo.DOWN;
					} else {
						columns[i].setColumnStatus(STableColumn.STATUS_NORMAL);
						info.state = STableSkinInfo.NORMAL;
					}

					info.part = STableSkinInfo.HEADER_BACKGROUND;
					Rectangle newRect = new Rectangle(tmp1, 1, tmp2, bounds.height - 2);
					skin.drawBackground(gc, newRect, info);

					info.part = STableSkinInfo.HEADER_BORDER_BACKGROUND;
					Rectangle newRect2 = new Rectangle(start, 0, width - 1, this.getHeight() - 1);
					skin.drawBorder(gc, newRect2, info);

				} else

				if (isHoverColumn(columns[i])) {
					columns[i].setColumnStatus(STableColumn.STATUS_HOWER);
					drawColumnBackground(gc, STableColumn.STATUS_HOWER,
							new Rectangle(tmp1, 0, tmp2, bounds.height - 1));
					drawColumnBorder(gc, STableColumn.STATUS_HOWER,
							new Rectangle(tmp1, 0, tmp2, this.getHeight()));
				} else if (isSortedColumn(columns[i])) {
					columns[i].setColumnStatus(STableColumn.STATUS_DOWN);
					drawColumnBackground(gc, STableColumn.STATUS_DOWN,
							new Rectangle(tmp1, 0, tmp2, bounds.height - 1));
					drawColumnBorder(gc, STableColumn.STATUS_DOWN,
							new Rectangle(tmp1, 0, tmp2, this.getHeight()));

				} else {
					columns[i].setColumnStatus(STableColumn.STATUS_NORMAL);
					drawColumnBackground(gc, STableColumn.STATUS_NORMAL,
							new Rectangle(tmp1, 0, tmp2, bounds.height - 1));
					drawColumnBorder(gc, STableColumn.STATUS_NORMAL,
							new Rectangle(tmp1, 0, tmp2, this.getHeight()));
				}
				if (_parent.isHighContrast){
					gc.setForeground(event.display.getSystemColor(SWT.COLOR_LIST_BACKGROUND));
					gc.setBackground(event.display.getSystemColor(SWT.COLOR_LIST_BACKGROUND));
				}
			}

			int tmp_tmp = start;
			// Contents are drawn only for columns whose right edge lies past the damaged area's
			// left edge.
			if (start + width > event.x) {
				int nextLeft = start + imageMargin;

				Font font = getColumnFont(columns[i]);
				if (font != null && !font.isDisposed()) {
					gc.setFont(font);
				}

				int align = columns[i].getHeaderAlignment();
				if (align != SWT.LEFT) {
					// remain is the free space after the content and both margins. With width 100,
					// content 60 and margin 4, remain is 32: centring adds 16 and right alignment
					// adds 32. Content wider than the column stays left-aligned.
					int remain = width - measureContent(gc, columns[i]) - 2
							* imageMargin;
					if (remain > 0) {
						if (align == SWT.CENTER)
							nextLeft += remain / 2;
						else if (align == SWT.RIGHT)
							nextLeft += remain;
					}
				}

				Image image = columns[i].getImage();
				if (image != null) {
					if (skin != null) {
						info.part = STableSkinInfo.HEADER_ICON;
						info.state = STableSkinInfo.NORMAL;
						Rectangle newRect = new Rectangle(nextLeft + dx,
								contentRect.y
										+ (contentRect.height - image
												.getBounds().height) / 2 + dy,
								0, 0);
						skin.drawImage(gc, newRect, image, info);

					} else {
						if (_parent.isHighContrast)
							gc.setAlpha(230);
						gc.drawImage(image, nextLeft + dx, contentRect.y
								+ (contentRect.height - image.getBounds().height) / 2
								+ dy);
					}
					// nextLeft moves past the icon and one padding so the text follows it.
					nextLeft += image.getBounds().width
							+ getParentTable().getObjectPadding();
				}

				String text = columns[i].getText();
				Image imageSort = columns[i].getSortImage();

				// Sort image choice: a normal column shows the table's None image, and a pressed
				// column its own. A hovered column shows its own unless it is not the sort column
				// but has an ascending or descending indicator; then it shows the table's
				// IsSortable image.
				if (columns[i].getColumnStatus() == STableColumn.STATUS_NORMAL) {
					imageSort = getParentTable().getSortImage(
							SortIndicator.None);
				}
				if (columns[i].getColumnStatus() == STableColumn.STATUS_DOWN) {
					imageSort = columns[i].getSortImage();
				}
				if (columns[i].getColumnStatus() == STableColumn.STATUS_HOWER) {
					imageSort = columns[i].getSortImage();
					if (columns[i] != getSortColumn()) {
						if (columns[i].getSortIndicator() == SortIndicator.Ascending
								|| columns[i].getSortIndicator() == SortIndicator.Descending) {
							imageSort = getParentTable().getSortImage(
									SortIndicator.IsSortable);
						}
					}
				}

				// Text space is the column width minus the sort image, two paddings and one
				// margin.
				int allowedWidth = columns[i].getWidth();
				if (imageSort != null) {
					allowedWidth = allowedWidth
							- imageSort.getBounds().width
							- getParentTable().getObjectPadding() * 2
							- imageMargin;
				}
				text = trimColumnText(text, gc, allowedWidth);

				if (text != null && !"".equals(text)) {
					Color textColor = columns[i].getHeaderFontColor();
					boolean normalUseSkinText = true;
					// A usable custom header colour on a normal column forces plain text drawing
					// even when a skin is present.
					if (columns[i].getColumnStatus() == STableColumn.STATUS_NORMAL
							&& textColor != null && !textColor.isDisposed()) {
						normalUseSkinText = false;
					}

					int fontHeight = gc.getFontMetrics().getHeight();

					if (skin == null || !normalUseSkinText) {
						switch (columns[i].getColumnStatus()) {
						case STableColumn.STATUS_NORMAL:
							if (_parent.isHighContrast)
								gc.setForeground(getSystemColor(SWT.COLOR_LIST_FOREGROUND));
							else if (textColor == null || textColor.isDisposed())
								gc.setForeground(_tableConstants
										.getTableHeaderNormalFontColor()); // default
							else
								gc.setForeground(textColor);
							break;
						case STableColumn.STATUS_DOWN:
							if (_parent.isHighContrast)
								gc.setForeground(getSystemColor(SWT.COLOR_LIST_FOREGROUND));
							else
								gc.setForeground(_tableConstants
									.getTableHeaderSortFontColor());
							break;
						case STableColumn.STATUS_HOWER:
							if (_parent.isHighContrast)
								gc.setForeground(getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
							else
								gc.setForeground(_tableConstants
									.getTableHeaderHoverFontColor());
							break;
						}
						gc.drawText(text, nextLeft + dx, contentRect.y
								+ (contentRect.height - fontHeight) / 2 + dy, SWT.DRAW_TRANSPARENT);
						// The foreground is reset after the text so later drawing does not inherit
						// the state colour.
						gc.setForeground(_tableConstants
								.getTableHeaderFontFgColor());

					} else {
						switch (columns[i].getColumnStatus()) {
						case STableColumn.STATUS_NORMAL:
							info.part = STableSkinInfo.COLUMN_TEXT;
							info.state = STableSkinInfo.NORMAL;
							Rectangle newRect = new Rectangle(nextLeft + dx,
									contentRect.y
											+ (contentRect.height - fontHeight)
											/ 2 + dy, 0, 0);
							skin.drawText(gc, newRect, text, SWT.DRAW_TRANSPARENT, info);
							break;
						case STableColumn.STATUS_DOWN:
							info.part = STableSkinInfo.COLUMN_TEXT;
							info.state = STableSkinInfo.DOWN;
							Rectangle newRect2 = new Rectangle(nextLeft + dx,
									contentRect.y
											+ (contentRect.height - fontHeight)
											/ 2 + dy, 0, 0);
							skin.drawText(gc, newRect2, text, SWT.DRAW_TRANSPARENT, info);
							break;
						case STableColumn.STATUS_HOWER:
							info.part = STableSkinInfo.COLUMN_TEXT;
							info.state = STableSkinInfo.HOWER;
							Rectangle newRect3 = new Rectangle(nextLeft + dx,
									contentRect.y
											+ (contentRect.height - fontHeight)
											/ 2 + dy, 0, 0);
							skin.drawText(gc, newRect3, text, SWT.DRAW_TRANSPARENT, info);

							break;
						}

					}
					nextLeft += measureText(gc, text)
							+ getParentTable().getObjectPadding();
				}

				if (imageSort != null) {
					imageSort.setBackground(STableConstants.white);
					int left = nextLeft + dx;
					// An odd gap is pushed one pixel away from zero before halving. Content height
					// 17 and image height 12 give a gap of 5, rounded to 6, so the image sits 3
					// pixels down.
					int extra = contentRect.height
							- imageSort.getBounds().height;
					if (extra % 2 != 0)
						if (extra > 0)
							extra++;
						else if (extra < 0)
							extra--;

					if (skin != null) {
						info.part = STableSkinInfo.HEADER_ICON;
						info.state = STableSkinInfo.NORMAL;
						Rectangle newRect = new Rectangle(left, contentRect.y
								+ extra/2 + dy, 0, 0);
						skin.drawImage(gc, newRect, imageSort, info);
					} else {
						if (_parent.isHighContrast)
							gc.setAlpha(230);
						gc.drawImage(imageSort, left, contentRect.y + extra / 2
								+ dy);
					}

					// Records where the sort image was drawn, in header coordinates.
					sorterArea = imageSort.getBounds();
					sorterArea.x = left;
					sorterArea.y = contentRect.y + extra / 2 + dy;
				}

			}

			org.eclipse.swt.graphics.Color systemColor;
			org.eclipse.swt.graphics.Color tempForeground = gc.getForeground();
			if (_parent.isHighContrast)
				systemColor = event.display.getSystemColor(SWT.COLOR_LIST_FOREGROUND);
			else
				systemColor = event.display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
			gc.setForeground(systemColor);
			gc.setForeground(tempForeground);

			// The next column starts at this one's left edge plus its drawn width, the merged
			// width for merged parents.
			start = tmp_tmp + width;
		}

		// Frozen headers are painted after the scrolling ones, so they cover whatever scrolled
		// underneath.
		if (_parent.isFreezeLeft) {
			paintFreezeColumnsHeader(_parent.getLeftFreezes(), gc, event, true);
		}
		if (_parent.isFreezeRight)
			paintFreezeColumnsHeader(_parent.getRightFreezes(), gc, event,
					false);
		Rectangle parentBounds = getParent().getClientArea();

		if (!getParentTable().isVerticalDisplay()){
			// The filler starts no further right than the body's width.
			if (start > getParentTable().getBody().getClientArea().width)
			start = getParentTable().getBody().getClientArea().width;
		}
		
		// Fills from the last column's edge to the parent's client width so no unpainted gap
		// remains.
		int lastWidth = parentBounds.width - start;

		if (lastWidth > 0) {
			if (skin != null) {
				info.part = STableSkinInfo.HEADER_BACKGROUND;
				info.state = STableSkinInfo.NORMAL;
				Rectangle newRect = new Rectangle(start, 1, lastWidth,
						bounds.height - 2);
				skin.drawBackground(gc, newRect, info);

				info.part = 4;
				info.state = STableSkinInfo.NORMAL;
				Rectangle newRect2 = new Rectangle(start, 0, lastWidth, this
						.getHeight());
				skin.drawBorder(gc, newRect2, info);
			} else {
				if (_parent.isHighContrast) {
					gc.setForeground(event.display.getSystemColor(SWT.COLOR_LIST_BACKGROUND));
					gc.setBackground(event.display.getSystemColor(SWT.COLOR_LIST_BACKGROUND));
				}
				else {
					gc.setBackground(this.getBackground());
					gc.setForeground(this.getBackground());
				}
				// Plain mode uses the same colour at both gradient ends for a flat fill, then
				// draws the top and bottom edge lines like a normal column.
				gc.fillGradientRectangle(start, 1, lastWidth, bounds.height - 1,
						true);

				if (_parent.isHighContrast)
					gc.setForeground(event.display.getSystemColor(SWT.COLOR_LIST_FOREGROUND));
				else
					gc.setForeground(_tableConstants
							.getTableHeaderNormalTopEdgeColor());
				gc.drawLine(start, 0, start + lastWidth, 0);

				if (_parent.isHighContrast)
					gc.setForeground(event.display.getSystemColor(SWT.COLOR_LIST_FOREGROUND));
				else
					gc.setForeground(_tableConstants
							.getTableHeaderNormalBottomEdgeColor());
				gc.drawLine(start, this.getHeight() - 1, start + lastWidth, this
						.getHeight() - 1);
			}
		}

		if (useBuffer) {
			event.gc.drawImage(buffer, event.x, 0, event.width,
					bufferBounds.height, event.x, 0, event.width,
					bufferBounds.height);
		}

		if (useBuffer) {
			if (bufferGC != null)
				bufferGC.dispose();
			if (buffer != null)
				buffer.dispose();
		}
		// The drop bar is drawn last so it stays on top of columns and filler.
		if (feedback != null) {
			gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			gc.fillRectangle(feedback);
		}
		return;
	}

	/**
	 * Paints one frozen block using paint's contentRect and the same state rules as the scrolling
	 * columns. The left block starts at x = 0. The right block starts at min(body width, table
	 * width) minus the right-frozen width, but never left of the left-frozen block. For example,
	 * body 500 and right block 120 start at 380.
	 */
	private void paintFreezeColumnsHeader(ArrayList freezeColumns, GC gc,
			Event event, boolean isLeft) {
		int start = 0;
		int tmp = 0;
		if (!isLeft) {
			start = Math.min(_parent.bodyClientArea.width, _parent.getWidth())
					- _parent.getRightFreezeColumnWidth();
			if (_parent.isFreezeLeft)
				tmp = Math.max(start, _parent.getLeftFreezeColumnWidth());
			else
				tmp = Math.max(start, 0);
		}

		Skin skin = getParentTable().getSkin();
		AbstractSkinInfo info = new STableSkinInfo();

		Rectangle bounds = this.getBounds();

		int imageMargin = getParentTable().getColumnMarginLeft();

		for (int i = 0; i < freezeColumns.size(); i++) {
			STableColumn column = (STableColumn) freezeColumns.get(i);

			// Vertical display forces frozen widths the same way as the scrolling columns.
			if (getParentTable().isVerticalDisplay()) {

				this.setCursor(null);
				int width = getClientArea().width;
				// avoid set width equal to clienArea width
				if (getParentTable().getBody().getHorizontalBar() != null
						&& getParentTable().getBody().getHorizontalBar()
								.isVisible()) {
					width = getParentTable().getWidth();
				}
				column.setWidth(width);
			}

			if (column.isHidden())
				continue;
			int w1 = column.getWidth();
			start += w1;
			int width = w1;

			int dx = 0;
			int dy = 0;
			int tmp1 = tmp;
			int tmp2 = width;

			if (getParentTable().isVerticalDisplay()) {
				if (hasSortedColumn()) {
					column.setColumnStatus(STableColumn.STATUS_DOWN);

					if (skin != null) {
						info.part = STableSkinInfo.HEADER_BACKGROUND;
						info.state = STableSkinInfo.DOWN;

						Rectangle newRect = new Rectangle(tmp1, 1, tmp2, bounds.height - 2);
						skin.drawBackground(gc, newRect, info);
						

						info.part = STableSkinInfo.HEADER_BORDER_BACKGROUND;
						info.state = STableSkinInfo.DOWN;
						
						Rectangle newRect2 = new Rectangle(tmp, 0, width - 1, this.getHeight() - 1);
						skin.drawBorder(gc, newRect2, info);

					} else {
						drawColumnBackground(gc, STableColumn.STATUS_DOWN,
								new Rectangle(tmp1, 0, tmp2, bounds.height - 1));
						drawColumnBorder(gc, STableColumn.STATUS_DOWN,
								new Rectangle(tmp1, 0, tmp2, this.getHeight()));
					}
				} else {

					if (skin != null) {
						column.setColumnStatus(STableColumn.STATUS_NORMAL);
						info.part = STableSkinInfo.HEADER_BACKGROUND;
						info.state = STableSkinInfo.NORMAL;

						Rectangle newRect = new Rectangle(tmp1, 1, tmp2, bounds.height - 1);
						skin.drawBackground(gc, newRect, info);

						info.part = STableSkinInfo.HEADER_BORDER_BACKGROUND;
						Rectangle newRect2 = new Rectangle(tmp, 0, width, this.getHeight() - 1);
						skin.drawBorder(gc, newRect2, info);

					} else {
						drawColumnBackground(gc, STableColumn.STATUS_NORMAL,
								new Rectangle(tmp1, 0, tmp2, bounds.height - 1));
						drawColumnBorder(gc, STableColumn.STATUS_NORMAL,
								new Rectangle(tmp1, 0, tmp2, this.getHeight()));
					}
				}
			} else { // not vertical mode, draw normal, hover or sorted state

				if (skin != null) {
					if (isHoverColumn(column)) {
						column.setColumnStatus(STableColumn.STATUS_HOWER);
						info.state = STableSkinInfo.HOWER;

					} else if (isSortedColumn(column)) {
						column.setColumnStatus(STableColumn.STATUS_DOWN);
						info.state = STableSkinInfo.DOWN;
					} else {
						column.setColumnStatus(STableColumn.STATUS_NORMAL);
						info.state = STableSkinInfo.NORMAL;
					}

					info.part = STableSkinInfo.HEADER_BACKGROUND;
					Rectangle newRect = new Rectangle(tmp1, 1, tmp2, bounds.height - 2);
					skin.drawBackground(gc, newRect, info);

					info.part = STableSkinInfo.HEADER_BORDER_BACKGROUND;
					Rectangle newRect2 = new Rectangle(tmp, 0, width - 1, this.getHeight() - 1);
					skin.drawBorder(gc, newRect2, info);

				} else

				if (isHoverColumn(column)) {
					column.setColumnStatus(STableColumn.STATUS_HOWER);
					drawColumnBackground(gc, STableColumn.STATUS_HOWER,
							new Rectangle(tmp1, 0, tmp2, bounds.height - 1));
					drawColumnBorder(gc, STableColumn.STATUS_HOWER,
							new Rectangle(tmp1, 0, tmp2, this.getHeight()));
				} else if (isSortedColumn(column)) {
					column.setColumnStatus(STableColumn.STATUS_DOWN);
					drawColumnBackground(gc, STableColumn.STATUS_DOWN,
							new Rectangle(tmp1, 0, tmp2, bounds.height - 1));
					drawColumnBorder(gc, STableColumn.STATUS_DOWN,
							new Rectangle(tmp1, 0, tmp2, this.getHeight()));

				} else {
					column.setColumnStatus(STableColumn.STATUS_NORMAL);
					drawColumnBackground(gc, STableColumn.STATUS_NORMAL,
							new Rectangle(tmp1, 0, tmp2, bounds.height - 1));
					drawColumnBorder(gc, STableColumn.STATUS_NORMAL,
							new Rectangle(tmp1, 0, tmp2, this.getHeight()));
				}
				if (_parent.isHighContrast){
					gc.setForeground(event.display.getSystemColor(SWT.COLOR_LIST_BACKGROUND));
					gc.setBackground(event.display.getSystemColor(SWT.COLOR_LIST_BACKGROUND));
				}
			}

			int tmp_tmp = tmp;
			// Contents are drawn only when the column's right edge lies past the damaged area's
			// left edge; tmp is the column's left x.
			if (tmp + width > event.x) {
				int nextLeft = tmp + imageMargin;
				Font font = getColumnFont(column);
				if (font != null && !font.isDisposed()) {
					gc.setFont(font);
				}

				int align = column.getHeaderAlignment();
				if (align != SWT.LEFT) {
					int remain = width - measureContent(gc, column) - 2
							* imageMargin;
					if (remain > 0) {
						if (align == SWT.CENTER)
							nextLeft += remain / 2;
						else if (align == SWT.RIGHT)
							nextLeft += remain;
					}
				}

				Image image = column.getImage();
				if (image != null) {
					if (skin != null) {
						info.part = STableSkinInfo.HEADER_ICON;
						info.state = STableSkinInfo.NORMAL;
						Rectangle newRect = new Rectangle(nextLeft + dx,
								contentRect.y
										+ (contentRect.height - image
												.getBounds().height) / 2 + dy,
								0, 0);
						skin.drawImage(gc, newRect, image, info);

					} else {
						if (_parent.isHighContrast)
							gc.setAlpha(230);
						gc.drawImage(image, nextLeft + dx, contentRect.y
								+ (contentRect.height - image.getBounds().height) / 2
								+ dy);
					}
					nextLeft += image.getBounds().width
							+ getParentTable().getObjectPadding();
				}

				String text = column.getText();
				Image imageSort = column.getSortImage();

				if (column.getColumnStatus() == STableColumn.STATUS_NORMAL) {
					imageSort = getParentTable().getSortImage(
							SortIndicator.None);
				}
				if (column.getColumnStatus() == STableColumn.STATUS_DOWN) {
					imageSort = column.getSortImage();
				}
				if (column.getColumnStatus() == STableColumn.STATUS_HOWER) {
					imageSort = column.getSortImage();
					if (column != getSortColumn()) {
						if (column.getSortIndicator() == SortIndicator.Ascending
								|| column.getSortIndicator() == SortIndicator.Descending) {
							imageSort = getParentTable().getSortImage(
									SortIndicator.IsSortable);
						}
					}
				}

				int allowedWidth = column.getWidth();
				if (imageSort != null) {
					allowedWidth = allowedWidth
							- imageSort.getBounds().width
							- getParentTable().getObjectPadding() * 2
							- imageMargin;
				}
				text = trimColumnText(text, gc, allowedWidth);

				if (text != null && !"".equals(text)) {
					Color textColor = column.getHeaderFontColor();
					boolean normalUseSkinText = true;
					if (column.getColumnStatus() == STableColumn.STATUS_NORMAL
							&& textColor != null && !textColor.isDisposed()) {
						normalUseSkinText = false;
					}

					int fontHeight = gc.getFontMetrics().getHeight();

					if (skin == null || !normalUseSkinText) {
						switch (column.getColumnStatus()) {
						case STableColumn.STATUS_NORMAL:
							if (_parent.isHighContrast)
								gc.setForeground(getSystemColor(SWT.COLOR_LIST_FOREGROUND));
							else if (textColor == null || textColor.isDisposed())
								gc.setForeground(_tableConstants
										.getTableHeaderNormalFontColor()); // default
							else
								gc.setForeground(textColor);
							break;
						case STableColumn.STATUS_DOWN:
							if (_parent.isHighContrast)
								gc.setForeground(getSystemColor(SWT.COLOR_LIST_FOREGROUND));
							else
								gc.setForeground(_tableConstants
									.getTableHeaderSortFontColor());
							break;
						case STableColumn.STATUS_HOWER:
							if (_parent.isHighContrast)
								gc.setForeground(getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
							else
								gc.setForeground(_tableConstants
									.getTableHeaderHoverFontColor());
							break;
						}
						gc.drawText(text, nextLeft + dx, contentRect.y
								+ (contentRect.height - fontHeight) / 2 + dy, SWT.DRAW_TRANSPARENT);
						gc.setForeground(_tableConstants
								.getTableHeaderFontFgColor());

					} else {
						switch (column.getColumnStatus()) {
						case STableColumn.STATUS_NORMAL:
							info.part = STableSkinInfo.COLUMN_TEXT;
							info.state = STableSkinInfo.NORMAL;
							Rectangle newRect = new Rectangle(nextLeft + dx,
									contentRect.y
											+ (contentRect.height - fontHeight)
											/ 2 + dy, 0, 0);
							skin.drawText(gc, newRect, text, SWT.DRAW_TRANSPARENT, info);
							break;
						case STableColumn.STATUS_DOWN:
							info.part = STableSkinInfo.COLUMN_TEXT;
							info.state = STableSkinInfo.DOWN;
							Rectangle newRect2 = new Rectangle(nextLeft + dx,
									contentRect.y
											+ (contentRect.height - fontHeight)
											/ 2 + dy, 0, 0);
							skin.drawText(gc, newRect2, text, SWT.DRAW_TRANSPARENT, info);
							break;
						case STableColumn.STATUS_HOWER:
							info.part = STableSkinInfo.COLUMN_TEXT;
							info.state = STableSkinInfo.HOWER;
							Rectangle newRect3 = new Rectangle(nextLeft + dx,
									contentRect.y
											+ (contentRect.height - fontHeight)
											/ 2 + dy, 0, 0);
							skin.drawText(gc, newRect3, text, SWT.DRAW_TRANSPARENT, info);

							break;
						}

					}
					nextLeft += measureText(gc, text)
							+ getParentTable().getObjectPadding();
				}

				if (imageSort != null) {
					imageSort.setBackground(STableConstants.white);
					int left = nextLeft + dx;
					int extra = contentRect.height
							- imageSort.getBounds().height;
					if (extra % 2 != 0)
						if (extra > 0)
							extra++;
						else if (extra < 0)
							extra--;

					if (skin != null) {
						info.part = STableSkinInfo.HEADER_ICON;
						info.state = STableSkinInfo.NORMAL;
						Rectangle newRect = new Rectangle(left, contentRect.y
								+ extra/2 + dy, 0, 0);
						skin.drawImage(gc, newRect, imageSort, info);
					} else {
						if (_parent.isHighContrast)
							gc.setAlpha(230);
						gc.drawImage(imageSort, left, contentRect.y + extra / 2
								+ dy);
					}

					sorterArea = imageSort.getBounds();
					sorterArea.x = left;
					sorterArea.y = contentRect.y + extra / 2 + dy;
			}
			}

			org.eclipse.swt.graphics.Color systemColor;
			org.eclipse.swt.graphics.Color tempForeground = gc.getForeground();
			if (_parent.isHighContrast)
				systemColor = event.display.getSystemColor(SWT.COLOR_LIST_FOREGROUND);
			else
				systemColor = event.display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
			gc.setForeground(systemColor);
			gc.setForeground(tempForeground);

			// The next frozen column starts right after this one.
			tmp = tmp_tmp + width;
		}
	}

	/**
	 * Sets the GC colours for the state and fills r with a vertical gradient from foreground to
	 * background. In the normal state both colours match, so the fill is flat.
	 */
	private void drawColumnBackground(GC gc, int state, Rectangle r) {
		switch (state) {
		case STATUS_NORMAL: // normal

			gc.setBackground(this.getBackground());
			gc.setForeground(this.getBackground());
			if(_parent.isHighContrast){
				gc.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
				gc.setBackground(this.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
			}
			break;
		case STATUS_MOUSEDOWN: // pressed

			gc.setBackground(_tableConstants.getTableHeaderDownBKColor());
			gc.setForeground(_tableConstants.getTableHeaderDownFRColor());
			if(_parent.isHighContrast){
				gc.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
				gc.setBackground(this.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
			}
			break;
		case STATUS_HOVER: // hover

			gc.setBackground(_tableConstants.getTableHeaderHoverBKColor());
			gc.setForeground(_tableConstants.getTableHeaderHoverFRColor());
			if(_parent.isHighContrast){
				gc.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
				gc.setBackground(this.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
			}
			break;
		}
		gc.fillGradientRectangle(r.x, r.y, r.width, r.height, true);
	}

	/**
	 * The normal state draws top and bottom edges, pressed draws all four, and hover draws top and
	 * bottom with hover side lines. High contrast uses the list foreground for every line.
	 */
	private void drawColumnBorder(GC gc, int state, Rectangle r) {

		switch (state) {
		case STATUS_NORMAL: // normal

			if(_parent.isHighContrast)
				gc.setForeground(this
						.getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
			else
				gc.setForeground(_tableConstants
					.getTableHeaderNormalTopEdgeColor());
			gc.drawLine(r.x, r.y, r.x + r.width - 1, r.y);
			if(_parent.isHighContrast)
				gc.setForeground(this
						.getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
			else
				gc.setForeground(_tableConstants
					.getTableHeaderNormalBottomEdgeColor());
			gc.drawLine(r.x, r.y + r.height - 1, r.x + r.width - 1, r.y
					+ r.height - 1);

			break;
		case STATUS_MOUSEDOWN: // pressed

			if(_parent.isHighContrast)
				gc.setForeground(this
						.getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
			else
				gc.setForeground(_tableConstants
					.getTableHeaderSortTopEdgeColor());
			gc.drawLine(r.x, r.y, r.x + r.width - 1, r.y);
			if(_parent.isHighContrast)
				gc.setForeground(this
						.getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
			else
				gc.setForeground(_tableConstants
					.getTableHeaderSortBottomEdgeColor());
			gc.drawLine(r.x, r.y + r.height - 1, r.x + r.width - 1, r.y
					+ r.height - 1);
			if(_parent.isHighContrast)
				gc.setForeground(this
						.getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
			else
				gc.setForeground(_tableConstants
					.getTableHeaderSortLeftEdgeColor());
			gc.drawLine(r.x, r.y + 1, r.x, r.y + r.height - 1);
			if(_parent.isHighContrast)
				gc.setForeground(this
						.getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
			else
				gc.setForeground(_tableConstants
					.getTableHeaderSortRightEdgeColor());
			gc.drawLine(r.x + r.width - 1, r.y + 1, r.x + r.width - 1, r.y
					+ r.height - 1);

			break;
		case STATUS_HOVER: // hover

			if(_parent.isHighContrast)
				gc.setForeground(this
						.getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
			else
				gc.setForeground(_tableConstants
					.getTableHeaderNormalTopEdgeColor());

			gc.drawLine(r.x, r.y, r.x + r.width - 1, r.y);
			if(_parent.isHighContrast)
				gc.setForeground(this
						.getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
			else
				gc.setForeground(_tableConstants
					.getTableHeaderNormalBottomEdgeColor());
			gc.drawLine(r.x, r.y + r.height - 1, r.x + r.width - 1, r.y
					+ r.height - 1);
			if(_parent.isHighContrast)
				gc.setForeground(this
						.getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
			else
				gc.setForeground(_tableConstants
					.getTableHeaderHoverLeftEdgeColor());
			gc.drawLine(r.x, r.y + 1, r.x, r.height - 1);
			if(_parent.isHighContrast)
				gc.setForeground(this
						.getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
			else
				gc.setForeground(_tableConstants
					.getTableHeaderHoverRightEdgeColor());
			gc.drawLine(r.x + r.width - 1, r.y + 1, r.x + r.width - 1, r.height
					- 1);

			break;
		}

	}

	/**
	 * Return true if there is a sorted column.
	 * 
	 * @return <code>true</code> if there is a sorted column,
	 *         <code>false</code> otherwise
	 */
	protected boolean hasSortedColumn() {
		// A sort column counts only while its indicator is ascending or descending.
		boolean result = false;
		if (getSortColumn() != null) {
			result = (getSortColumn().getSortIndicator() == SortIndicator.Ascending || getSortColumn()
					.getSortIndicator() == SortIndicator.Descending);
		}
		return result;
	}

	protected boolean isSortedColumn(STableColumn column) {
		// Requires the same ascending/descending test as hasSortedColumn; then only the sort
		// column itself returns true.
		boolean hasSortedColumn = false;
		if (getSortColumn() != null) {
			hasSortedColumn = getSortColumn().getSortIndicator() == SortIndicator.Ascending
					|| getSortColumn().getSortIndicator() == SortIndicator.Descending;
		}
		if ((column != null) && hasSortedColumn) {
			if (column.equals(getSortColumn()))
				return true;
		}
		return false;
	}

	private boolean isHoverColumn(STableColumn column) {
		boolean result = false;
		// A child is hovered when the pointer is on its parent or on any sibling, so a merged
		// group highlights together. A top-level column is hovered when the pointer is on one of
		// its children, or on itself if it is not the sorted column and has an indicator other
		// than None.
		if (column != null && !column.isDisposed()) {
			if (column.parentColumn != null) {
				if (_mouseHoverColumn != null
						&& (_mouseHoverColumn.equals(column.parentColumn)
						|| column.parentColumn
								.equals(_mouseHoverColumn.parentColumn)))
					result = true;
			} else {
				if (_mouseHoverColumn != null
						&& _mouseHoverColumn.parentColumn != null
						&& column.equals(_mouseHoverColumn.parentColumn))
					result = true;

				else if (column.equals(_mouseHoverColumn)
						&& !this.isSortedColumn(column) && column.getSortIndicator() != SortIndicator.None)
					result = true;
			}
		}
		return result;
	}

	public Point computeSize(int widthHint, int heightHint) {
		// The three-argument form always recomputes the stored height.
		return this.computeSize(widthHint, heightHint, true);
	}

	public Point computeSize(int widthHint, int heightHint, boolean changed) {
		// The height hint is ignored. The height becomes computeHeight times the line count, and
		// the width hint is passed back unchanged.
		setHeight(computeHeight() * getLines());
		return new Point(widthHint, getHeight());
	}

	public void setFont(Font font) {
		// In high contrast the header font cannot change; getFont returns the table's font
		// instead.
		if (_parent.isHighContrast)
			return;
		_font = font;

		if (this.getParentTable() != null) {
			Skin skin = getParentTable().getSkin();
			// A styled skin also receives the font so its header drawing matches.
			if (skin != null && skin instanceof StyledTableSkin) {
				((StyledTableSkin) skin).setTableHeaderColumnFont(font);
			}
		}
	}

	public Font getFont() {
		Font headerColumnFont = null;
		// Lookup order: the table font in high contrast, then a usable font from a styled skin,
		// then the font stored by setFont.
		if (_parent.isHighContrast){
			return getParentTable().getFont();
		}
		
		Skin skin = getParentTable().getSkin();
		if (skin != null && skin instanceof StyledTableSkin) {
			headerColumnFont = ((StyledTableSkin) skin).getTableHeaderColumnFont();
		}

		if (headerColumnFont != null && !headerColumnFont.isDisposed())
			return headerColumnFont;

		return _font;
	}

	public Font getEffectiveFont() {
		Font result = null;

		// Falls back to the table's font when the header has no usable font, and returns null when
		// neither is usable.
		result = this.getFont();
		if (result != null && !result.isDisposed()) {
			return result;
		}

		result = this.getParentTable().getFont();
		if (result != null && !result.isDisposed()) {
			return result;
		}

		return null;
	}

	public int getHeight() {
		return this._height;
	}

	private void setHeight(int height) {
		this._height = height;
	}

	public STable getParentTable() {
		return _parent;
	}

	public int computeHeight() {
		STable parent = getParentTable();
		// A fixed 18 plus cell paddings and both borders. Paddings of 2 and 2 give 18 + 2 + 2 + 1
		// + 1 = 24.
		return 18
				+ parent.getCellPaddingTop() + parent.getCellPaddingBottom()
				+ _borderTop + _borderBottom;
	}

	private int measureContent(GC gc, STableColumn column) {

		// Sums icon, text and sort image widths. A padding is added between icon and text when
		// both exist, and before the sort image when icon or text exists.
		int marginImageText = 0;
		int marginTextIcon = 0;

		if (column.getImage() != null && column.getText() != null
				&& !"".equals(column.getText()))
			marginImageText = getParentTable().getObjectPadding();
		if ((column.getImage() != null || (column.getText() != null && !""
				.equals(column.getText())))
				&& column.getSortImage() != null) {
			marginTextIcon = getParentTable().getObjectPadding();
		}
		return measureImage(gc, column.getImage()) + marginImageText
				+ measureText(gc, column.getText()) + marginTextIcon
				+ measureImage(gc, column.getSortImage());

	}

	private int measureImage(GC gc, Image img) {
		if (img != null) {
			return img.getBounds().width;
		}
		return 0;
	}

	private int measureText(GC gc, String text) {
		if (text != null) {
			return gc.textExtent(text).x;
		}
		return 0;
	}

	public Rectangle getContentBounds(Rectangle bounds) {
		Rectangle result = new Rectangle(bounds.x, bounds.y, bounds.width,
				bounds.height);
		STable parent = getParentTable();

		// Moves the top down by the top padding and border and shrinks the height by all four. A
		// height of 24 with paddings 2 and 2 gives y + 3 and height 18.
		result.height = result.height - parent.getCellPaddingTop()
				- parent.getCellPaddingBottom() - _borderTop - _borderBottom;
		result.y = result.y + parent.getCellPaddingTop() + _borderTop;
		return result;
	}

	private int getMouseState() {
		return _mouseState;
	}

	private void setMouseState(int state) {
		_mouseState = state;
	}

	void setHeaderStyle(int style) {
		_style = style;
	}

	int getHeaderStyle() {
		return _style;
	}

	void setLines(int lines) {
		_lines = lines;
	}

	int getLines() {
		return _lines;
	}

	public void setBackground(Color color) {
		// In high contrast any colour is replaced by the list background. The value is stored
		// here, and getBackground returns it instead of the widget's own background.
		if (_parent.isHighContrast){
			_background = this.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
			return;
		}
		
		_background = color;

		if (this.getParentTable() != null) {
			Skin skin = getParentTable().getSkin();
			// A styled skin also receives the colour so skinned drawing matches.
			if (skin != null && skin instanceof StyledTableSkin) {
				((StyledTableSkin) skin).setTableHeaderBackgroundColor(color);
			}
		}
	}

	public Color getBackground() {
		if (_parent.isHighContrast)
			return this.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
		return this._background;
	}

	private Font getColumnFont(STableColumn column) {
		Font font = null;
		// A column's own header font wins if usable; otherwise the header's effective font is
		// used. A disposed column gives null.
		if (column != null && !column.isDisposed()) {
			font = column.getHeaderFont();
			if (font == null || font.isDisposed()) {
				font = this.getEffectiveFont();
			}
		}
		return font;
	}

	/**
	 * Returns the dragged column's bounds in header coordinates, or null when nothing was pressed
	 * or the column is frozen.
	 */
	Rectangle getTargetColumnBounds() {
		if (this._mouseDownColumn == null)
			return null;
		if ((_parent.isFreezeLeft || _parent.isFreezeRight)
				&& (_parent.leftFreezes.contains(_mouseDownColumn) || _parent.rightFreezes
						.contains(_mouseDownColumn))) {
			return null;
		}
		int i = getParentTable().getColumnStart(this._mouseDownColumn.getVisualIndex());
		int w = this._mouseDownColumn.getWidth();

		if (_parent.isFreezeLeft || _parent.isFreezeRight) {

			int rightFreezeBorder = Math.min(_parent.bodyClientArea.width,
					_parent.getWidth())
					- _parent.getRightFreezeColumnWidth();
			int leftFreezeBorder = _parent.getLeftFreezeColumnWidth();

			// Clipping keeps the bounds between the frozen blocks. With a left block 100 wide, a
			// column at 80 of width 60 becomes x = 100, w = 40.
			if (i < leftFreezeBorder) {// only left
				// freeze
				w = (i + w - leftFreezeBorder);
				i = leftFreezeBorder;
			}

			if (i + w > rightFreezeBorder) {
				w = rightFreezeBorder - Math.max(i, leftFreezeBorder);
			}
		}

		boolean isGTK = SWT.getPlatform().equals("gtk");

		// In GTK right-to-left mode the column's right edge is used, so right - i mirrors it
		// below.
		if (isGTK && (getParentTable().getStyle() & SWT.RIGHT_TO_LEFT) != 0) {
			i = i + this._mouseDownColumn.getWidth();
		}

		Rectangle clientArea = this.getClientArea();
		int right = clientArea.x + clientArea.width;
		int x = clientArea.x;

		int wm = w;

		// The clipped width is replaced for merged columns. A parent spans its merged width. A
		// child spans its parent plus visible siblings, starting at the parent's x, so the whole
		// group is dragged together.
		if (this._mouseDownColumn.childrenColumn != null)
			wm = this._mouseDownColumn.getMergedWidth();

		if (this._mouseDownColumn.parentColumn != null) {
			STableColumn p =this._mouseDownColumn.parentColumn;
			wm = p.getWidth();
			for (Iterator iterator = p.childrenColumn.iterator(); iterator
					.hasNext();) {
				STableColumn iterable_element = (STableColumn) iterator.next();
				if (iterable_element.isHidden())
					continue;
				wm += iterable_element.getWidth();
			}
			i = (getParentTable().getColumnStart(
							(this._mouseDownColumn.parentColumn.getVisualIndex())
									));

		}

		if (isGTK) {
			if ((getParentTable().getStyle() & SWT.RIGHT_TO_LEFT) != 0) {
				return new Rectangle(right - i, 0, wm, this.getHeight());
			} else {
				return new Rectangle(i, 0, wm, this.getHeight());
			}

		} else {
			return new Rectangle(i, 0, wm, this.getHeight());
		}
	}
	private void addDragSupport(int operations, Transfer[] transferTypes,
			DragSourceListener listener) {

		// Drags start from the header itself, with a custom source effect built from this header.
		DragSource dragSource = new DragSource(this, operations);
		dragSource.setTransfer(transferTypes);
		dragSource.addDragListener(listener);
		dragSource.setDragSourceEffect(new STableHeaderDragSourceEffect(this));
	}

	private void addDropSupport(int operations, Transfer[] transferTypes,
			DropTargetListener listener) {

		DropTarget dropTarget = new DropTarget(this, operations);
		dropTarget.setTransfer(transferTypes);
		dropTarget.addDropListener(listener);
	}

	/*
	 * Handle the 'drop' event by moving the dragged column to the drop
	 * location.
	 */
	private void handleDrop(DropTargetEvent e) {

		// disable freeze columns DND
		if ((_parent.isFreezeLeft || _parent.isFreezeRight)
				&& (_parent.leftFreezes.contains(_mouseDownColumn) || _parent.rightFreezes
						.contains(_mouseDownColumn))) {
			return;
		}

		// Only the first offered data type is checked; any other transfer is ignored.
		if (!STableHeaderTransfer.getInstance().isSupportedType(
				e.dataTypes[0]))
			return;
		STableColumn column = null;

		// Drop coordinates are display-relative and are mapped to header coordinates before the
		// hit test.
		Point p = getDisplay().map(null, this, new Point(e.x, e.y));
		STableColumn hit = getParentTable().getVisualColumn(p);

		// Past the last column, the target is the column before the right-frozen block, or else
		// the last visual column even if it is hidden.
		if (hit == null) {
			if (_parent.isFreezeRight && _parent.rightFreezeIndex > 0)
				hit = getParentTable().getVisualColumn(
						_parent.rightFreezeIndex - 1);
			else
				hit = getParentTable().getVisualColumn(
						getParentTable().getColumnCount() - 1);
		}
		
		// Dropping onto a frozen column is ignored.
		if ((_parent.isFreezeLeft || _parent.isFreezeRight)
				&& (_parent.leftFreezes.contains(hit) || _parent.rightFreezes
						.contains(hit))) {
			return;
		}

		// Drops outside the header's bounds, or without a press in this header, do nothing.
		if (inCanvas(p.x, p.y)) {

			if (_mouseDownColumn == null)
				return;

			int from, to;
			from = _mouseDownColumn.getVisualIndex();

			to = -1;

			column = hit;

			if (column != null)
				to = column.getVisualIndex();
			else
				to = getParentTable().getColumnCount()-1;

			// Moving right onto a merged parent targets its last child, so the group stays
			// contiguous. With children at 5 and 6, a drag from 2 gives to = 6. Moving left onto a
			// merged child is refused.
			if (column != null) {
				if (_mouseDownColumn.getVisualIndex() < to
						&& column.childrenColumn != null) {
					ArrayList node = column.childrenColumn;
					to = ((STableColumn) node.get(node.size() - 1))
							.getVisualIndex();
				} else if (_mouseDownColumn.getVisualIndex() > to
						&& column.parentColumn != null)
					return;
			}
			if (from == to)
				return;
			// After moving, each ControlListener gets controlMoved with the from and to visual
			// indexes in a ColumnChangeObj. The event is built fresh with this header as its
			// widget.
			getParentTable().moveColumn(from, to);
			if (getParentTable().getControlListeners() != null) {
				ControlListener[] control_listeners = getParentTable()
						.getControlListeners();

				for (int i = 0; i < control_listeners.length; i++) {
					ColumnChangeObj obj = new ColumnChangeObj();
					obj.setFrom(from);
					obj.setTo(to);
					Event tmp = new Event();
					tmp.display = getDisplay();
					tmp.widget = this;

					ControlEvent controlEvent = new ControlEvent(tmp);
					controlEvent.data = obj;
					control_listeners[i].controlMoved(controlEvent);
				}
			}
		}
	}

}
