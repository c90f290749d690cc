/*
 * Draws the rows of an STable into the scrollable body area and keeps the left and right freeze
 * canvases matched to it. paint and paintFreeze both walk the parent's _tableItemMap under its
 * lock, adding up display heights to find the rows that meet the damaged rectangle. They hand each
 * such row to STableItem's paint methods and then fill the space below the last row with the skin
 * or the background colour. paint also lays the freeze canvases over the body's edges and raises
 * them, while paintFreeze fills those canvases with the frozen columns. The redraw, listener and
 * menu overrides pass each call on to both freeze canvases, so the three canvases act as one
 * surface.
 */
package com.ibm.rcp.swt.swidgets.table;

import com.ibm.rcp.swt.swidgets.skins.AbstractSkinInfo;
import com.ibm.rcp.swt.swidgets.skins.STableSkinInfo;
import com.ibm.rcp.swt.swidgets.skins.Skin;
import com.ibm.rcp.swt.swidgets.skins.styled.StyledTableSkin;

import java.util.ListIterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.DragDetectListener;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;

/**
 * Body canvas of an STable; its parent must be an STable, and the left and right freeze canvases
 * it reaches through _parent are drawn on top of its edges.
 */
class STableBody extends Canvas {
	/**
	 * Owning table, cast from the constructor's parent; supplies item list, freeze widths, skin,
	 * high-contrast flag and the freeze canvases.
	 */
	private STable _parent;
	/**
	 * Colour stored by setBackground and returned by getBackground unless the table is in
	 * high-contrast mode.
	 */
	private Color _background = null; //no background by default
	/**
	 * Column-resize feedback rectangle in body coordinates, set from outside through
	 * setResizeLineOfHeader; when non-null, paint fills it after everything else.
	 */
	private Rectangle resizeLineOfHeader;//It used to draw resize line of column by data which come from external

	/**
	 * Creates the body canvas of the given STable.
	 * 
	 * @param parent
	 *            org.eclipse.swt.widgets.Composite
	 * @param style
	 *            int
	 */
	public STableBody(Composite parent, int style) {
		super(parent, style);
		// _parent must be assigned before the setBackground call below, because the overridden
		// setBackground reads _parent.isHighContrast and _parent.getSkin().
		_parent = (STable) parent;
		// _background is still null here, so the body always starts with the system list
		// background colour.
		setBackground(_background == null ? getDisplay().getSystemColor(
				SWT.COLOR_LIST_BACKGROUND) : _background);
	}

	/**
	 * Paint the containers/CellViews visible for the given rectangle in the
	 * given GC.
	 */
	void paint(Event event) {
		// Rows must have layout data before their bounds and heights are read below, so the table
		// is justified even when the damage area turns out to be empty.
		if (!_parent.isJustified()) {
			_parent.justify();
		}
		if (event.width == 0 || event.height == 0) {
			return;
		}

		// The left freeze canvas covers the body's first columns, so the damaged area is moved to
		// start at its right edge; e.g. freeze width 80 and event.x 20 give event.x 80.
		if (getParentTable().isFreezeLeft
				&& event.x < getParentTable().getLeftFreezeColumnWidth()) {
			//Because the painting of freeze columns is moved to freeze canvas,
			//we need reset the painting point x.
			event.x = getParentTable().getLeftFreezeColumnWidth();
		}
		// The right freeze strip starts at min(client width, table width) minus its width; e.g.
		// client 500, table 520, freeze 100 give 400, so an event at x 350 and width 100 is cut to
		// width 50.
		if (getParentTable().isFreezeRight) {
			//Because the painting of freeze columns is moved to freeze canvas,
			//we need reset the painting area.
			int rightFreezeMinX = Math.min(getClientArea().width, _parent
					.getWidth())
					- getParentTable().getRightFreezeColumnWidth();
			if (event.x + event.width > rightFreezeMinX) {
				event.width = rightFreezeMinX - event.x;
			}
		}

		Skin skin = _parent.getSkin();
		Image image = null;
		GC gc = null;
		boolean hBuffer = false;
		// Rows are drawn into eventGC, which is the event's own GC unless the buffered path below
		// points it at an off-screen image.
		GC eventGC = event.gc;
		// Reused at the end as the rectangle for the fill below the last row.
		Rectangle imageRect = new Rectangle(event.x, event.y, event.width,
				event.height);

		int clientWidth = getClientArea().width;
		//we want horizontal buffering only if we have rows taller than the default height;
		if (_parent.getTallestRow() == 0) {
			hBuffer = false;
		}

		// The buffered path renders into an image running from the origin to the event's
		// bottom-right corner, at least as tall as the tallest row, and copies each painted row
		// back to the event's GC.
		if (hBuffer) {
			int height = event.height;
			if (_parent.getTallestRow() > height) {
				height = _parent.getTallestRow();
			}
			//make sure we include the current event, but otherwise
			//minimize our image size to save memory
			Rectangle result = new Rectangle(0, 0, event.x + event.width,
					event.y + height);
			image = new Image(getDisplay(), result.width, result.height);
			if (SWT.RIGHT_TO_LEFT == (getStyle() & SWT.RIGHT_TO_LEFT)) {
				gc = new GC(image, SWT.RIGHT_TO_LEFT);
			} else {
				gc = new GC(image);
			}
			eventGC = gc;
			//change the image rectangle to draw to the whole of this image
			imageRect.x = 0;
			imageRect.y = 0;
			imageRect.width = result.width;
			imageRect.height = result.height;
		}

		// hide any not display item control
		hideNotDisplayItemControls();
		// Captured before the loop and used for the bottom fill; in high-contrast mode this is the
		// system list colour.
		Color bgcolor = getBackground();
		// Top edge, in body coordinates, of the next visible row: the sum of the display heights
		// of the visible, undisposed items before it, in list order.
		int y = 0;
		Point containerOrigin = new Point(0, 0);
		Rectangle eventRect = new Rectangle(event.x, event.y, event.width,
				event.height);

		// Holding the item list's lock keeps the iteration from running at the same time as other
		// code that locks the same list.
		synchronized (_parent._tableItemMap) {
			ListIterator containerIterator = _parent._tableItemMap
					.listIterator();
			// while containers remain
			while (containerIterator.hasNext()) {
				STableItem container = (STableItem) containerIterator.next();
				// Hidden or disposed items take no vertical space, so y is not advanced for them.
				if (!container.isVisible() || container.isDisposed())
					continue;
				// Rows are stacked top to bottom, so once a row starts below the damaged area no
				// later row can meet it; e.g. event.y 100 and height 50 stop the loop when y
				// passes 150.
				if (y > event.y + event.height) {
					break;
				}
				/*
				 * normally, justify is called when a Table Model is
				 * created, unless the model is related to a virtual table of
				 * items. In this case, if the user code does not call
				 * justifyVirtualItem(), we can end up here with no
				 * Justify_Data.
				 * 
				 * As a work around, we can justify here.
				 */
				if (container.getJustifyData() == null) {
					// Items with no layout data yet are justified here so getDisplayHeight and the
					// paint calls have data to work with.
					container.justify();
				}
				int width = 0;
				int height = 0;
				height += container.getDisplayHeight();
				// Rows that end at or above event.y only add their height; e.g. a row at y 80 with
				// height 20 is skipped for event.y 100, while one with height 21 is painted.
				if ((y + height) > event.y) {
					Image unusedCumulativeImage = null;
					Image unusedOldImage = null;
					Rectangle rectUnionResult = getParentTable().getItemBounds(
							container);
					Rectangle bounds = new Rectangle(rectUnionResult.x,
							rectUnionResult.y, rectUnionResult.width,
							rectUnionResult.height);
					// The row is widened to at least the client width, so its background covers
					// the visible width even when the columns are narrower.
					bounds.width = Math.max(clientWidth, rectUnionResult.width);
					// Only the part of the row inside the damaged area is repainted.
					Rectangle intersectRect = eventRect.intersection(bounds);

					//Normal painting
					if (!hBuffer) {
						// Without buffering, the row is drawn at the top-left corner of its
						// damaged part in body coordinates.
						containerOrigin.x = intersectRect.x;
						containerOrigin.y = intersectRect.y;
					}
					// The clip is turned into row-relative coordinates unless the row's y is 0 or
					// an extreme int value; e.g. row y 120 and clip y 130 give clip y 10.
					if (rectUnionResult.y != 0
							&& rectUnionResult.y != Integer.MAX_VALUE
							&& rectUnionResult.y != Integer.MIN_VALUE) {
						intersectRect.y -= rectUnionResult.y;
					}

					// A control item hosts a nested STable stored under the "table" data key; that
					// table paints itself and the row only gets a background here.
					boolean isControlItem = getParentTable().isControlItem(
							container);
					STable widget = null;
					if (isControlItem) {
						widget = (STable) container.getData("table");
					}

					// Rows without a nested table, or whose nested table has no height, draw their
					// own cells in either the horizontal or the vertical layout.
					if (widget == null || widget.getSize().y <= 0) {
						// paint the horizontal or vertical display items
						if (!getParentTable().isVerticalDisplay()) {
							container.paint(eventGC, containerOrigin,
									intersectRect, bounds, container
											.getIndentLevel(), container
											.getVirtualItemCount(), container
											.isExpanded(), 0);
						} else {
							container.paintVertical(eventGC, containerOrigin,
									intersectRect, bounds, container
											.getIndentLevel(), container
											.getVirtualItemCount(), container
											.isExpanded(), 0);
						}

						if (hBuffer && image != null && !image.isDisposed()) {

							// The copied area is clamped to the image size so drawImage never
							// reads outside the buffer.
							int paintHeight = height;
							if (paintHeight > image.getBounds().height) {
								paintHeight = image.getBounds().height;
							}
							int paintWidth = event.width;
							if (paintWidth > image.getBounds().width) {
								paintWidth = image.getBounds().width;
							}
							if (paintWidth > 0 && paintHeight > 0
									&& event.width > 0 && height > 0) {
								event.gc.drawImage(image, 0, 0, paintWidth,
										paintHeight, event.x, y
												+ intersectRect.y,
										event.width, height);
							}
						}
					} else {
						// A nested table placed partly above or left of the body is clipped at 0;
						// e.g. y -30 with height 100 gives a fill from y 0 with height 70.
						int widgetY = widget.getLocation().y;
						int widgetHeight = widget.getSize().y;
						if (widgetY < 0) {
							widgetHeight += widgetY;
							widgetY = 0;
						}
						int widgetX = widget.getLocation().x;
						int widgetDrawWidth = clientWidth;
						if (widgetX < 0) {
							widgetDrawWidth += widgetX;
							widgetX = 0;
						}

						// These fills go straight to the event's GC, covering the row's bounds and
						// the area of the nested table behind it.
						event.gc.setBackground(getBackground());
						event.gc.fillRectangle(bounds);
						event.gc
								.fillRectangle(widgetX, widgetY, widgetDrawWidth,
										widgetHeight);
					}

				}

				// y advances for every visible row, painted or not, so it always holds the top of
				// the next row.
				y += height;
			}
		}

		// The GC is disposed before the image it draws on; both hold native resources.
		if (hBuffer) {
			if (gc != null) {
				gc.dispose();
			}
			if (image != null) {
				image.dispose();
			}
		}
		//Fill in the bottom here.
		if (event.y + event.height >= y) {
			event.gc.setBackground(bgcolor);
			imageRect.x = event.x;
			imageRect.y = Math.max(event.y, y);
			imageRect.width = event.width;
			if (event.y >= y) {
				imageRect.height = event.height;
			} else {
				imageRect.height = event.height - (y - event.y);
			}
			// With a skin, the empty area is drawn by the skin's background routine using the part
			// and state values shown; without one it is filled with bgcolor.
			if (skin != null) {
				AbstractSkinInfo info = new STableSkinInfo();
				info.part = 14;
				info.state = 0;
				skin.drawBackground(event.gc, imageRect, info);
			} else
				event.gc.fillRectangle(imageRect);
		}
		//paint resize line of column
		if (resizeLineOfHeader != null) {
			if (SWT.getPlatform().equals("carbon")) {
				event.gc.setForeground(getDisplay().getSystemColor(
						SWT.COLOR_CYAN));
			} else {
				event.gc.setXORMode(true);
				event.gc.setBackground(getDisplay().getSystemColor(
						SWT.COLOR_RED));
				event.gc.setForeground(getDisplay().getSystemColor(
						SWT.COLOR_BLUE));
			}
			event.gc.fillRectangle(resizeLineOfHeader);
		}
		// The left freeze canvas is kept at the body's left edge, as wide as the frozen columns
		// and as tall as the body client area, and raised above its siblings so it covers the body
		// there.
		if (_parent.isFreezeLeft) {
			_parent.leftCanvas.setBounds(new Rectangle(0, 0, _parent
					.getLeftFreezeColumnWidth(), _parent.bodyClientArea.height));
			_parent.leftCanvas.moveAbove(null);
		}
		if (_parent.isFreezeRight) {
			// Right canvas x is min(table width, body client width) minus the freeze width; e.g.
			// 600, 580 and 100 give 480.
			int rightFreezeTopX = Math.min(_parent.getWidth(),
					_parent.bodyClientArea.width)
					- _parent.getRightFreezeColumnWidth();
			// The right canvas is never placed to the left of the left freeze strip; with a left
			// width of 500 and a computed x of 480, it goes to 500.
			if (_parent.isFreezeLeft) {
				_parent.rightCanvas.setBounds(new Rectangle(Math.max(_parent
						.getLeftFreezeColumnWidth(), rightFreezeTopX), 0,
						_parent.getRightFreezeColumnWidth(),
						_parent.bodyClientArea.height));
			} else {
				// Without a left freeze, x is clamped at 0 so a right freeze wider than the body
				// still starts at the left edge.
				_parent.rightCanvas.setBounds(new Rectangle(Math.max(0,
						rightFreezeTopX), 0, _parent
						.getRightFreezeColumnWidth(),
						_parent.bodyClientArea.height));
			}
			_parent.rightCanvas.moveAbove(null);
		}
		return;
	}

	/**
	 * Paints one freeze canvas (left when left is true) with the same row walk and bottom fill as
	 * paint, but each row is drawn only through paintFreezeColumns, with no buffering and no
	 * resize line.
	 */
	void paintFreeze(Event event, boolean left) {
		if (event.width == 0 || event.height == 0) {
			return;
		}

		Skin skin = _parent.getSkin();
		boolean hBuffer = false;
		GC eventGC = event.gc;
		Rectangle imageRect = new Rectangle(event.x, event.y, event.width,
				event.height);

		// The width comes from the table's body client area, since this body's own client area is
		// not the freeze canvas being painted.
		int clientWidth = _parent.bodyClientArea.width;
		//we want horizontal buffering only if we have rows taller than the default height;
		if (_parent.getTallestRow() == 0) {
			hBuffer = false;
		}

		Color bgcolor = getBackground();
		int y = 0;
		Point containerOrigin = new Point(0, 0);
		Rectangle eventRect = new Rectangle(event.x, event.y, event.width,
				event.height);

		synchronized (_parent._tableItemMap) {
			ListIterator containerIterator = _parent._tableItemMap
					.listIterator();
			// while containers remain
			while (containerIterator.hasNext()) {
				STableItem container = (STableItem) containerIterator.next();
				if (!container.isVisible() || container.isDisposed())
					continue;
				if (y > event.y + event.height) {
					break;
				}
				if (container.getJustifyData() == null) {
					container.justify();
				}
				int width = 0;
				int height = 0;
				height += container.getDisplayHeight();
				if ((y + height) > event.y) {
					Image unusedCumulativeImage = null;
					Rectangle rectUnionResult = getParentTable().getItemBounds(
							container);
					// A frozen row is as wide as the freeze strip and starts at x 0 of the freeze
					// canvas, whatever its x and width in the body.
					rectUnionResult.width = left ? _parent
							.getLeftFreezeColumnWidth() : _parent
							.getRightFreezeColumnWidth();
					rectUnionResult.x = 0;
					Rectangle bounds = rectUnionResult;

					Rectangle intersectRect = eventRect.intersection(bounds);

					//Normal painting
					if (!hBuffer) {
						containerOrigin.x = intersectRect.x;
						containerOrigin.y = intersectRect.y;
					}
					if (rectUnionResult.y != 0
							&& rectUnionResult.y != Integer.MAX_VALUE
							&& rectUnionResult.y != Integer.MIN_VALUE) {
						// Same row-relative clip adjustment as in paint, skipping y 0 and the
						// extreme int values.
						intersectRect.y -= rectUnionResult.y;
					}

					boolean isControlItem = getParentTable().isControlItem(
							container);
					STable widget = null;
					if (isControlItem) {
						widget = (STable) container.getData("table");
					}

					if (widget == null || widget.getSize().y <= 0) {
						// paint the horizontal display items
						if (!getParentTable().isVerticalDisplay()) {
							Image unusedFreezeImage = null;
							if (left) {
								// The left frozen columns from the table are drawn into the strip
								// using the row's indent, expansion state and virtual item count.
								container
										.paintFreezeColumns(
												true,
												_parent.getLeftFreezes(),
												container.getIndentLevel(),
												bounds, eventGC,
												containerOrigin, container
														.isExpanded(),
												intersectRect, container
														.getVirtualItemCount());
							} else {
								container
										.paintFreezeColumns(
												false,
												_parent.getRightFreezes(),
												container.getIndentLevel(),
												bounds, eventGC,
												containerOrigin, container
														.isExpanded(),
												intersectRect, container
														.getVirtualItemCount());
							}
						}
					} else {
						// Nested-table rows get only the background fills, clipped at 0 as in
						// paint.
						int widgetY = widget.getLocation().y;
						int widgetHeight = widget.getSize().y;
						if (widgetY < 0) {
							widgetHeight += widgetY;
							widgetY = 0;
						}
						int widgetX = widget.getLocation().x;
						int widgetDrawWidth = clientWidth;
						if (widgetX < 0) {
							widgetDrawWidth += widgetX;
							widgetX = 0;
						}

						event.gc.setBackground(getBackground());
						event.gc.fillRectangle(bounds);
						event.gc
								.fillRectangle(widgetX, widgetY, widgetDrawWidth,
										widgetHeight);
					}
				}
				y += height;
			}
		}
		//Fill in the bottom here.
		if (event.y + event.height >= y) {
			event.gc.setBackground(bgcolor);
			imageRect.x = event.x;
			imageRect.y = Math.max(event.y, y);
			imageRect.width = event.width;
			if (event.y >= y) {
				imageRect.height = event.height;
			} else {
				imageRect.height = event.height - (y - event.y);
			}
			if (skin != null) {
				AbstractSkinInfo info = new STableSkinInfo();
				info.part = 14;
				info.state = 0;
				skin.drawBackground(event.gc, imageRect, info);
			} else
				event.gc.fillRectangle(imageRect);
		}
		return;
	}

	/** 
	 * Return the STable that this BodyCanvas belongs to.
	 */
	public STable getParentTable() {
		return _parent;
	}

	/**
	 * Returns the given width and height hints as the preferred size.
	 */
	public Point computeSize(int wHint, int hHint, boolean changed) {
		return new Point(wHint, hHint);
	}

	/**
	 * Stores the colour in _background and passes it to a StyledTableSkin if one is set;
	 * super.setBackground is not called, so paint and bottom fill pick the colour up through
	 * getBackground.
	 */
	public void setBackground(Color background) {
		// In high-contrast mode the requested colour is dropped, _background is set to the system
		// list colour and the skin is left unchanged.
		if (_parent.isHighContrast) {
			_background = getDisplay().getSystemColor(
					SWT.COLOR_LIST_BACKGROUND);
			return;
		}
		_background = background;
		
		Skin skin = _parent.getSkin();
		if(skin != null) {
			if(skin instanceof StyledTableSkin) {
				((StyledTableSkin)skin).setTableBackgroundColor(background);
			}
		}
	}

	/**
	 * High-contrast mode always wins over the stored colour.
	 */
	public Color getBackground() {
		if (_parent.isHighContrast)
			return getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
		return _background;
	}

	/**
	 * If it is an item control but does not display, this method is used to
	 * hide it.
	 */
	private void hideNotDisplayItemControls() {
		STable table = getParentTable();
		Control[] children = getChildren();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof STable || children[i].isDisposed()
					|| !children[i].isVisible()
					|| children[i].getData("tableItem") == null)
				continue;
			STableItem item = (STableItem) children[i].getData("tableItem");
			// A control whose item is no longer in the table's item list is hidden, not disposed.
			if (!table._tableItemMap.contains(item)) {
				children[i].setVisible(false);
			}
		}
	}

	/**
	 * This method overrides the standard setFocus() in order to pass the
	 * focus to any currently focused nested table when the parent table is
	 * not active.
	 * 
	 * This method returns true is focus was successfully set, false otherwise.
	 * 
	 */
	public boolean setFocus() {
		if (isDisposed())
			return false;
		// When the table is not active, focus goes to the nested table that holds it, and true is
		// returned whatever that body's setFocus reports.
		boolean isActive = this.getParentTable().isTableActive();
		STable ft;
		if (!isActive) {
			// we need to pass the focus on to the table that does have it now.
			ft = getParentTable().getFocusedNestedTable();
			if (ft != null) {
				//pass focus on to the nested table.
				ft.getBody().setFocus();
				return true;
			} else // there is no one to pass focus to, 
			{
				return forceFocus(); // get it and forward it on from there
			}
		} else {
			return forceFocus(); // get focus!
		}
	} // end setFocus

	/**
	 * Overriding redraw method to redraw the body and freeze columns of Table.
	 * 
	 */
	public void redraw() {
		//only redraw when table redraw is enabled.
		if (this.getParentTable().isTableRedraw()) {
			super.redraw();
			if (_parent.isFreezeLeft) {
				_parent.getLeftCanvas().redraw();
			}
			if (_parent.isFreezeRight) {
				_parent.getRightCanvas().redraw();
			}
		}
	}

	/**
	 * Overriding redraw method to redraw part of the body and freeze columns
	 * of Table.
	 * 
	 */
	public void redraw(int x, int y, int width, int height, boolean all) {
		Rectangle leftFreezeRedraw = new Rectangle(0, 0, 0, 0);
		Rectangle rightFreezeRedraw = new Rectangle(0, 0, 0, 0);

		// The left strip shares the body's coordinates from x 0, so its overlap can be passed to
		// the left canvas unchanged.
		if (_parent.isFreezeLeft) {
			Rectangle redraw = new Rectangle(x, y, width, height);
			leftFreezeRedraw = redraw.intersection(new Rectangle(0, 0, _parent
					.getLeftFreezeColumnWidth(), height));
		}
		// Uses the same strip start as paint; e.g. a 500-wide body with a 100-wide freeze gives
		// 400, so a request at x 350 and width 100 overlaps 400 to 450.
		if (_parent.isFreezeRight) {
			int rightFreezeMinX = Math.min(_parent.getWidth(),
					_parent.bodyClientArea.width)
					- _parent.getRightFreezeColumnWidth();
			Rectangle redraw = new Rectangle(x, y, width, height);
			rightFreezeRedraw = redraw.intersection(new Rectangle(
					rightFreezeMinX, 0, _parent.getRightFreezeColumnWidth(),
					height));
		}
		if (this.getParentTable().isTableRedraw())
			super.redraw(x, y, width, height, all);
		if (!leftFreezeRedraw.isEmpty()) {
			_parent.getLeftCanvas().redraw(leftFreezeRedraw.x,
					leftFreezeRedraw.y, leftFreezeRedraw.width,
					leftFreezeRedraw.height, true);
		}
		// An empty intersection has x 0, so only a real overlap inside the body is mapped into the
		// right canvas's coordinates and redrawn there.
		if (rightFreezeRedraw.x > 0) {
			rightFreezeRedraw = getDisplay().map(this,
					_parent.getRightCanvas(), rightFreezeRedraw);
			_parent.getRightCanvas().redraw(rightFreezeRedraw.x,
					rightFreezeRedraw.y, rightFreezeRedraw.width,
					rightFreezeRedraw.height, true);
		}
	}

	/**
	 * @param rectangle
	 *            the resize line of the column to paint, or null for none
	 */
	void setResizeLineOfHeader(Rectangle rectangle) {
		resizeLineOfHeader = rectangle;
	}

	/**
	 * Overriding remove methods to remove listeners from body and freeze
	 * columns.
	 * 
	 */
	public void removeControlListener(ControlListener listener) {
		super.removeControlListener(listener);
		_parent.getLeftCanvas().removeControlListener(listener);
		_parent.getRightCanvas().removeControlListener(listener);
	}

	public void removeDragDetectListener(DragDetectListener listener) {
		super.removeDragDetectListener(listener);
		_parent.getLeftCanvas().removeDragDetectListener(listener);
		_parent.getRightCanvas().removeDragDetectListener(listener);
	}

	public void removeFocusListener(FocusListener listener) {
		super.removeFocusListener(listener);
		_parent.getLeftCanvas().removeFocusListener(listener);
		_parent.getRightCanvas().removeFocusListener(listener);
	}

	public void removeHelpListener(HelpListener listener) {
		super.removeHelpListener(listener);
		_parent.getLeftCanvas().removeHelpListener(listener);
		_parent.getRightCanvas().removeHelpListener(listener);
	}

	public void removeKeyListener(KeyListener listener) {
		super.removeKeyListener(listener);
		_parent.getLeftCanvas().removeKeyListener(listener);
		_parent.getRightCanvas().removeKeyListener(listener);
	}

	public void removeMenuDetectListener(MenuDetectListener listener) {
		super.removeMenuDetectListener(listener);
		_parent.getLeftCanvas().removeMenuDetectListener(listener);
		_parent.getRightCanvas().removeMenuDetectListener(listener);
	}

	public void removeMouseListener(MouseListener listener) {
		super.removeMouseListener(listener);
		_parent.getLeftCanvas().removeMouseListener(listener);
		_parent.getRightCanvas().removeMouseListener(listener);
	}

	public void removeMouseMoveListener(MouseMoveListener listener) {
		super.removeMouseMoveListener(listener);
		_parent.getLeftCanvas().removeMouseMoveListener(listener);
		_parent.getRightCanvas().removeMouseMoveListener(listener);
	}

	public void removeMouseTrackListener(MouseTrackListener listener) {
		super.removeMouseTrackListener(listener);
		_parent.getLeftCanvas().removeMouseTrackListener(listener);
		_parent.getRightCanvas().removeMouseTrackListener(listener);
	}

	public void removeMouseWheelListener(MouseWheelListener listener) {
		super.removeMouseWheelListener(listener);
		_parent.getLeftCanvas().removeMouseWheelListener(listener);
		_parent.getRightCanvas().removeMouseWheelListener(listener);
	}

	public void removePaintListener(PaintListener listener) {
		super.removePaintListener(listener);
		_parent.getLeftCanvas().removePaintListener(listener);
		_parent.getRightCanvas().removePaintListener(listener);
	}

	public void removeTraverseListener(TraverseListener listener) {
		super.removeTraverseListener(listener);
		_parent.getLeftCanvas().removeTraverseListener(listener);
		_parent.getRightCanvas().removeTraverseListener(listener);
	}

	public void removeDisposeListener(DisposeListener listener) {
		super.removeDisposeListener(listener);
		_parent.getLeftCanvas().removeDisposeListener(listener);
		_parent.getRightCanvas().removeDisposeListener(listener);
	}

	/**
	 * Returns at once if the table is disposed; if either freeze canvas is disposed, only the
	 * body's listener is removed.
	 */
	public void removeListener(int eventType, Listener handler) {
		if (_parent.isDisposed())
			return;
		super.removeListener(eventType, handler);
		if (_parent.getLeftCanvas().isDisposed()
				|| _parent.getRightCanvas().isDisposed())
			return;
		_parent.getLeftCanvas().removeListener(eventType, handler);
		_parent.getRightCanvas().removeListener(eventType, handler);
	}

	/**
	 * Overriding add methods to add listeners to body and freeze columns.
	 * 
	 */
	public void addDisposeListener(DisposeListener listener) {
		super.addDisposeListener(listener);
		_parent.getLeftCanvas().addDisposeListener(listener);
		_parent.getRightCanvas().addDisposeListener(listener);
	}

	/**
	 * Typed listeners go to all three canvases except Resize and Paint, which stay on the body
	 * only; addPaintListener, by contrast, also adds to the freeze canvases.
	 */
	public void addListener(int eventType, Listener handler) {
		super.addListener(eventType, handler);
		// Resize and Paint listeners stay on the body only.
		if (eventType == SWT.Resize || eventType == SWT.Paint)
			return;
		_parent.getLeftCanvas().addListener(eventType, handler);
		_parent.getRightCanvas().addListener(eventType, handler);
	}

	public void addControlListener(ControlListener listener) {
		super.addControlListener(listener);
		_parent.getLeftCanvas().addControlListener(listener);
		_parent.getRightCanvas().addControlListener(listener);
	}

	public void addDragDetectListener(DragDetectListener listener) {
		super.addDragDetectListener(listener);
		_parent.getLeftCanvas().addDragDetectListener(listener);
		_parent.getRightCanvas().addDragDetectListener(listener);
	}

	public void addFocusListener(FocusListener listener) {
		super.addFocusListener(listener);
		_parent.getLeftCanvas().addFocusListener(listener);
		_parent.getRightCanvas().addFocusListener(listener);
	}

	public void addHelpListener(HelpListener listener) {
		super.addHelpListener(listener);
		_parent.getLeftCanvas().addHelpListener(listener);
		_parent.getRightCanvas().addHelpListener(listener);
	}

	public void addKeyListener(KeyListener listener) {
		super.addKeyListener(listener);
		_parent.getLeftCanvas().addKeyListener(listener);
		_parent.getRightCanvas().addKeyListener(listener);
	}

	public void addMenuDetectListener(MenuDetectListener listener) {
		super.addMenuDetectListener(listener);
		_parent.getLeftCanvas().addMenuDetectListener(listener);
		_parent.getRightCanvas().addMenuDetectListener(listener);
	}

	public void addMouseListener(MouseListener listener) {
		super.addMouseListener(listener);
		_parent.getLeftCanvas().addMouseListener(listener);
		_parent.getRightCanvas().addMouseListener(listener);
	}

	public void addMouseMoveListener(MouseMoveListener listener) {
		super.addMouseMoveListener(listener);
		_parent.getLeftCanvas().addMouseMoveListener(listener);
		_parent.getRightCanvas().addMouseMoveListener(listener);
	}

	public void addMouseTrackListener(MouseTrackListener listener) {
		super.addMouseTrackListener(listener);
		_parent.getLeftCanvas().addMouseTrackListener(listener);
		_parent.getRightCanvas().addMouseTrackListener(listener);
	}

	public void addMouseWheelListener(MouseWheelListener listener) {
		super.addMouseWheelListener(listener);
		_parent.getLeftCanvas().addMouseWheelListener(listener);
		_parent.getRightCanvas().addMouseWheelListener(listener);
	}

	public void addPaintListener(PaintListener listener) {
		super.addPaintListener(listener);
		_parent.getLeftCanvas().addPaintListener(listener);
		_parent.getRightCanvas().addPaintListener(listener);
	}

	public void addTraverseListener(TraverseListener listener) {
		super.addTraverseListener(listener);
		_parent.getLeftCanvas().addTraverseListener(listener);
		_parent.getRightCanvas().addTraverseListener(listener);
	}

	/**
	 * setMenu on body and freeze columns.
	 */
	public void setMenu(Menu menu) {
		super.setMenu(menu);
		if (getParentTable().isFreezeLeft) {
			Canvas leftCanvas = _parent.getLeftCanvas();
			if (leftCanvas != null && !leftCanvas.isDisposed())
				leftCanvas.setMenu(menu);
		}
		if (getParentTable().isFreezeRight) {
			Canvas rightCanvas = _parent.getRightCanvas();
			if (rightCanvas != null && !rightCanvas.isDisposed())
				rightCanvas.setMenu(menu);
		}
	}
}
