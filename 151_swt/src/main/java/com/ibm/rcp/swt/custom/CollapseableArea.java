package com.ibm.rcp.swt.custom;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;

/**
 * An area at one side of its parent (SWT.BOTTOM, the default, SWT.TOP, SWT.LEFT or SWT.RIGHT in
 * the style) with a {@link GrabbyBar} on its inner edge. The area's children fill the rest of it.
 * Dragging the bar resizes the area through its layout data (GridData, FormData or RowData size
 * hint); a click on the bar collapses the area down to the bar, another expands it to its former
 * size.
 */
public class CollapseableArea extends Composite {

	private static final int SIDES = SWT.TOP | SWT.BOTTOM | SWT.LEFT | SWT.RIGHT;

	private final int side;

	private final GrabbyBar grabbyBar;

	private boolean collapsed = false;

	/** The size hint the area had before it collapsed. */
	private int expandedHint = SWT.DEFAULT;

	public CollapseableArea(Composite parent, int style) {
		super(parent, style & ~SIDES);
		if ((style & SWT.TOP) != 0)
			side = SWT.TOP;
		else if ((style & SWT.LEFT) != 0)
			side = SWT.LEFT;
		else if ((style & SWT.RIGHT) != 0)
			side = SWT.RIGHT;
		else
			side = SWT.BOTTOM;
		grabbyBar = new GrabbyBar(this, isVerticalSide() ? SWT.HORIZONTAL : SWT.VERTICAL);
		grabbyBar.setArrow(side);
		grabbyBar.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				if (event.detail == SWT.DRAG)
					onDrag(isVerticalSide() ? event.y : event.x);
				else
					setCollapsed(!collapsed);
			}
		});
		super.setLayout(new AreaLayout());
	}

	/** Whether the area sits at the top or bottom, so that it grows up or down. */
	private boolean isVerticalSide() {
		return side == SWT.TOP || side == SWT.BOTTOM;
	}

	public GrabbyBar getGrabbyBar() {
		checkWidget();
		return grabbyBar;
	}

	public boolean getCollapsed() {
		checkWidget();
		return collapsed;
	}

	/**
	 * Collapses the area down to its bar, hiding its children, or expands it to the size it had.
	 */
	public void setCollapsed(boolean collapsed) {
		checkWidget();
		if (this.collapsed == collapsed)
			return;
		this.collapsed = collapsed;
		if (collapsed) {
			expandedHint = getSizeHint();
			setSizeHint(SWT.DEFAULT);
		} else {
			setSizeHint(expandedHint);
		}
		Control[] children = getChildren();
		for (int i = 0; i < children.length; i++) {
			if (children[i] != grabbyBar)
				children[i].setVisible(!collapsed);
		}
		grabbyBar.setArrow(collapsed ? opposite(side) : side);
		relayoutParent();
	}

	private static int opposite(int side) {
		switch (side) {
		case SWT.TOP:
			return SWT.BOTTOM;
		case SWT.BOTTOM:
			return SWT.TOP;
		case SWT.LEFT:
			return SWT.RIGHT;
		default:
			return SWT.LEFT;
		}
	}

	/*
	 * Moves the inner edge of the area by delta pixels (positive is right or down).
	 */
	private void onDrag(int delta) {
		if (collapsed)
			return;
		Point size = getSize();
		int extent = isVerticalSide() ? size.y : size.x;
		// an area at the bottom or right grows when its top or left edge moves up or left.
		int newExtent = (side == SWT.BOTTOM || side == SWT.RIGHT) ? extent - delta : extent + delta;
		Rectangle parentArea = getParent().getClientArea();
		int max = isVerticalSide() ? parentArea.height : parentArea.width;
		newExtent = Math.max(GrabbyBar.SIZE, Math.min(newExtent, max));
		if (newExtent != extent) {
			setSizeHint(newExtent);
			relayoutParent();
		}
	}

	private void relayoutParent() {
		layout(true);
		getParent().layout(true);
	}

	/*
	 * The height (top or bottom area) or width (left or right area) the layout data asks for.
	 */
	private int getSizeHint() {
		Object data = getLayoutData();
		boolean vertical = isVerticalSide();
		if (data instanceof GridData)
			return vertical ? ((GridData) data).heightHint : ((GridData) data).widthHint;
		if (data instanceof FormData)
			return vertical ? ((FormData) data).height : ((FormData) data).width;
		if (data instanceof RowData)
			return vertical ? ((RowData) data).height : ((RowData) data).width;
		Point size = getSize();
		return vertical ? size.y : size.x;
	}

	private void setSizeHint(int hint) {
		Object data = getLayoutData();
		boolean vertical = isVerticalSide();
		if (data instanceof GridData) {
			if (vertical)
				((GridData) data).heightHint = hint;
			else
				((GridData) data).widthHint = hint;
		} else if (data instanceof FormData) {
			if (vertical)
				((FormData) data).height = hint;
			else
				((FormData) data).width = hint;
		} else if (data instanceof RowData) {
			if (vertical)
				((RowData) data).height = hint;
			else
				((RowData) data).width = hint;
		} else {
			Point size = computeSize(vertical ? SWT.DEFAULT : hint, vertical ? hint : SWT.DEFAULT);
			setSize(size);
		}
	}

	/**
	 * The bar along the inner edge, the other children over the rest.
	 */
	private class AreaLayout extends Layout {

		protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
			boolean vertical = isVerticalSide();
			int width = 0, height = 0;
			if (!collapsed) {
				int cw = wHint, ch = hHint;
				if (vertical && ch != SWT.DEFAULT)
					ch = Math.max(0, ch - GrabbyBar.SIZE);
				if (!vertical && cw != SWT.DEFAULT)
					cw = Math.max(0, cw - GrabbyBar.SIZE);
				Control[] children = getChildren();
				for (int i = 0; i < children.length; i++) {
					if (children[i] == grabbyBar)
						continue;
					Point size = children[i].computeSize(cw, ch, flushCache);
					width = Math.max(width, size.x);
					height = Math.max(height, size.y);
				}
			}
			if (vertical)
				height += GrabbyBar.SIZE;
			else
				width += GrabbyBar.SIZE;
			if (wHint != SWT.DEFAULT)
				width = wHint;
			if (hHint != SWT.DEFAULT)
				height = hHint;
			return new Point(width, height);
		}

		protected void layout(Composite composite, boolean flushCache) {
			Rectangle area = getClientArea();
			Rectangle bar, rest;
			int s = GrabbyBar.SIZE;
			switch (side) {
			case SWT.TOP:
				bar = new Rectangle(area.x, area.y + area.height - s, area.width, s);
				rest = new Rectangle(area.x, area.y, area.width, area.height - s);
				break;
			case SWT.LEFT:
				bar = new Rectangle(area.x + area.width - s, area.y, s, area.height);
				rest = new Rectangle(area.x, area.y, area.width - s, area.height);
				break;
			case SWT.RIGHT:
				bar = new Rectangle(area.x, area.y, s, area.height);
				rest = new Rectangle(area.x + s, area.y, area.width - s, area.height);
				break;
			default:
				bar = new Rectangle(area.x, area.y, area.width, s);
				rest = new Rectangle(area.x, area.y + s, area.width, area.height - s);
			}
			rest.width = Math.max(0, rest.width);
			rest.height = Math.max(0, rest.height);
			grabbyBar.setBounds(bar);
			Control[] children = getChildren();
			for (int i = 0; i < children.length; i++) {
				if (children[i] != grabbyBar)
					children[i].setBounds(rest);
			}
		}
	}
}
