package com.ibm.rcp.swt.custom;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * The bar between a collapsible area and the rest of its window: dragging it resizes the area, a
 * click (or Enter or Space while it has focus) collapses or expands the area, and the arrow keys
 * move it by a few pixels. SWT.HORIZONTAL makes a bar that lies across and moves up and down,
 * SWT.VERTICAL one that stands upright and moves left and right.
 * <p>
 * The bar tells its owner through SWT.Selection events: detail SWT.DRAG with the move in x and y
 * (pixels since the last event), detail SWT.NONE for a collapse or expand.
 * </p>
 */
public class GrabbyBar extends Canvas {

	/**
	 * The thickness of the bar in pixels.
	 */
	public static final int SIZE = 7;

	/** Pixels the arrow keys move the bar. */
	private static final int KEY_STEP = 10;

	/** Mouse moves shorter than this are a click, not a drag. */
	private static final int DRAG_THRESHOLD = 3;

	private final boolean horizontal;

	/** The way the arrow points (SWT.UP, DOWN, LEFT, RIGHT) or SWT.NONE for no arrow. */
	private int arrow = SWT.NONE;

	private Point downAt;

	private Point lastAt;

	private boolean dragged;

	public GrabbyBar(Composite parent, int style) {
		super(parent, (style & ~(SWT.HORIZONTAL | SWT.VERTICAL)) | SWT.NO_BACKGROUND);
		horizontal = (style & SWT.VERTICAL) == 0;
		setCursor(getDisplay().getSystemCursor(horizontal ? SWT.CURSOR_SIZENS : SWT.CURSOR_SIZEWE));
		Listener listener = new Listener() {
			public void handleEvent(Event event) {
				switch (event.type) {
				case SWT.Paint:
					onPaint(event.gc);
					break;
				case SWT.MouseDown:
					if (event.button == 1) {
						downAt = lastAt = toDisplay(event.x, event.y);
						dragged = false;
					}
					break;
				case SWT.MouseMove:
					onMouseMove(toDisplay(event.x, event.y));
					break;
				case SWT.MouseUp:
					if (event.button == 1 && downAt != null) {
						downAt = null;
						if (!dragged)
							notifySelection(SWT.NONE, 0);
					}
					break;
				case SWT.KeyDown:
					onKeyDown(event);
					break;
				case SWT.FocusIn:
				case SWT.FocusOut:
					redraw();
					break;
				}
			}
		};
		int[] eventTypes = { SWT.Paint, SWT.MouseDown, SWT.MouseMove, SWT.MouseUp, SWT.KeyDown,
				SWT.FocusIn, SWT.FocusOut };
		for (int i = 0; i < eventTypes.length; i++)
			addListener(eventTypes[i], listener);
	}

	private void onMouseMove(Point at) {
		if (downAt == null || isDisposed())
			return;
		int moved = horizontal ? at.y - downAt.y : at.x - downAt.x;
		if (!dragged && Math.abs(moved) < DRAG_THRESHOLD)
			return;
		dragged = true;
		int delta = horizontal ? at.y - lastAt.y : at.x - lastAt.x;
		lastAt = at;
		if (delta != 0)
			notifySelection(SWT.DRAG, delta);
	}

	private void onKeyDown(Event event) {
		switch (event.keyCode) {
		case SWT.ARROW_UP:
			if (horizontal)
				notifySelection(SWT.DRAG, -KEY_STEP);
			break;
		case SWT.ARROW_DOWN:
			if (horizontal)
				notifySelection(SWT.DRAG, KEY_STEP);
			break;
		case SWT.ARROW_LEFT:
			if (!horizontal)
				notifySelection(SWT.DRAG, -KEY_STEP);
			break;
		case SWT.ARROW_RIGHT:
			if (!horizontal)
				notifySelection(SWT.DRAG, KEY_STEP);
			break;
		case SWT.CR:
		case SWT.KEYPAD_CR:
		case ' ':
			notifySelection(SWT.NONE, 0);
			break;
		}
	}

	private void notifySelection(int detail, int delta) {
		Event e = new Event();
		e.detail = detail;
		if (horizontal)
			e.y = delta;
		else
			e.x = delta;
		notifyListeners(SWT.Selection, e);
	}

	/**
	 * Sets the way the arrow on the bar points: where a click moves the area's edge.
	 */
	void setArrow(int arrow) {
		if (this.arrow != arrow) {
			this.arrow = arrow;
			redraw();
		}
	}

	boolean isHorizontal() {
		return horizontal;
	}

	private void onPaint(GC gc) {
		Rectangle client = getClientArea();
		gc.setBackground(getBackground());
		gc.fillRectangle(client);
		if (client.width == 0 || client.height == 0)
			return;
		Color shadow = getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);
		gc.setBackground(shadow);
		int cx = client.x + client.width / 2;
		int cy = client.y + client.height / 2;
		// five grip dots along the bar, the arrow beyond them.
		for (int i = -2; i <= 2; i++) {
			if (horizontal)
				gc.fillRectangle(cx + i * 4 - 1, cy - 1, 2, 2);
			else
				gc.fillRectangle(cx - 1, cy + i * 4 - 1, 2, 2);
		}
		int ax = horizontal ? cx + 16 : cx;
		int ay = horizontal ? cy : cy + 16;
		int[] shape = null;
		switch (arrow) {
		case SWT.UP:
			shape = new int[] { ax - 3, ay + 1, ax + 3, ay + 1, ax, ay - 2 };
			break;
		case SWT.DOWN:
			shape = new int[] { ax - 3, ay - 1, ax + 3, ay - 1, ax, ay + 2 };
			break;
		case SWT.LEFT:
			shape = new int[] { ax + 1, ay - 3, ax + 1, ay + 3, ax - 2, ay };
			break;
		case SWT.RIGHT:
			shape = new int[] { ax - 1, ay - 3, ax - 1, ay + 3, ax + 2, ay };
			break;
		}
		if (shape != null)
			gc.fillPolygon(shape);
	}

	public Point computeSize(int wHint, int hHint, boolean changed) {
		int width = horizontal ? (wHint == SWT.DEFAULT ? 64 : wHint) : SIZE;
		int height = horizontal ? SIZE : (hHint == SWT.DEFAULT ? 64 : hHint);
		Rectangle trim = computeTrim(0, 0, width, height);
		return new Point(trim.width, trim.height);
	}
}
