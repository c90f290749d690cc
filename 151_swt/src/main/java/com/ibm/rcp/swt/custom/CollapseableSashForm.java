package com.ibm.rcp.swt.custom;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * A sash form whose children (panes) share its space by weight, with a {@link GrabbyBar} between
 * the collapsible pane and its neighbour. The style names the collapsible pane: SWT.RIGHT (the
 * default) or SWT.LEFT for panes side by side, SWT.BOTTOM or SWT.TOP for panes one above the
 * other; RIGHT and BOTTOM pick the last pane, LEFT and TOP the first. Dragging the bar moves space
 * between the two panes beside it; a click on it collapses the pane or expands it again.
 */
public class CollapseableSashForm extends Composite {

	private static final int SIDES = SWT.TOP | SWT.BOTTOM | SWT.LEFT | SWT.RIGHT;

	private final int side;

	private final boolean sideBySide;

	private final GrabbyBar grabbyBar;

	private int[] weights = new int[0];

	private boolean collapsed = false;

	private boolean windowResizeOnCollapse = false;

	private boolean sashVisibleOnCollapse = false;

	/** The pixels the window shrank by on collapse, given back on expand. */
	private int windowShrink = 0;

	public CollapseableSashForm(Composite parent, int style) {
		super(parent, style & ~SIDES);
		if ((style & SWT.LEFT) != 0)
			side = SWT.LEFT;
		else if ((style & SWT.TOP) != 0)
			side = SWT.TOP;
		else if ((style & SWT.BOTTOM) != 0)
			side = SWT.BOTTOM;
		else
			side = SWT.RIGHT;
		sideBySide = side == SWT.LEFT || side == SWT.RIGHT;
		grabbyBar = new GrabbyBar(this, sideBySide ? SWT.VERTICAL : SWT.HORIZONTAL);
		grabbyBar.setArrow(side);
		grabbyBar.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				if (event.detail == SWT.DRAG)
					onDrag(sideBySide ? event.x : event.y);
				else
					setCollapsed(!collapsed);
			}
		});
		setLayout(new SashLayout());
	}

	public GrabbyBar getGrabbyBar() {
		checkWidget();
		return grabbyBar;
	}

	/**
	 * Whether collapsing the pane shrinks the window by the pane's size (and expanding grows it
	 * back), instead of giving the space to the other panes.
	 */
	public void setWindowResizeOnCollapse(boolean windowResizeOnCollapse) {
		checkWidget();
		this.windowResizeOnCollapse = windowResizeOnCollapse;
	}

	/**
	 * Whether the bar stays visible while the pane is collapsed, so that it can be expanded again.
	 */
	public void setSashVisibleOnCollapse(boolean sashVisibleOnCollapse) {
		checkWidget();
		this.sashVisibleOnCollapse = sashVisibleOnCollapse;
		layout(true);
	}

	/**
	 * Sets the relative sizes of the panes, in the order they were created.
	 */
	public void setWeights(int[] weights) {
		checkWidget();
		if (weights == null)
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		this.weights = weights.clone();
		layout(true);
	}

	boolean getCollapsed() {
		return collapsed;
	}

	void setCollapsed(boolean collapse) {
		if (collapsed == collapse)
			return;
		Control[] panes = getPanes();
		if (panes.length < 2)
			return;
		Control pane = panes[collapsibleIndex(panes)];
		int paneSize = along(pane.getSize());
		if (collapse) {
			collapsed = true;
			pane.setVisible(false);
			if (windowResizeOnCollapse) {
				windowShrink = paneSize + (sashVisibleOnCollapse ? 0 : GrabbyBar.SIZE);
				resizeWindow(-windowShrink);
			}
		} else {
			collapsed = false;
			pane.setVisible(true);
			if (windowResizeOnCollapse && windowShrink > 0) {
				resizeWindow(windowShrink);
				windowShrink = 0;
			}
		}
		grabbyBar.setArrow(collapsed ? opposite(side) : side);
		layout(true);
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

	private void resizeWindow(int delta) {
		Shell shell = getShell();
		Point size = shell.getSize();
		if (sideBySide)
			shell.setSize(Math.max(1, size.x + delta), size.y);
		else
			shell.setSize(size.x, Math.max(1, size.y + delta));
		shell.layout(true, true);
	}

	private int along(Point p) {
		return sideBySide ? p.x : p.y;
	}

	private Control[] getPanes() {
		Control[] children = getChildren();
		ArrayList panes = new ArrayList();
		for (int i = 0; i < children.length; i++) {
			if (children[i] != grabbyBar)
				panes.add(children[i]);
		}
		return (Control[]) panes.toArray(new Control[panes.size()]);
	}

	private int collapsibleIndex(Control[] panes) {
		return (side == SWT.RIGHT || side == SWT.BOTTOM) ? panes.length - 1 : 0;
	}

	/** The index of the pane before the bar. */
	private int barIndex(Control[] panes) {
		return (side == SWT.RIGHT || side == SWT.BOTTOM) ? panes.length - 2 : 0;
	}

	private int weight(int i) {
		return i < weights.length ? weights[i] : 1;
	}

	/*
	 * Moves delta pixels from the pane after the bar to the pane before it, and keeps the pane
	 * sizes as the new weights.
	 */
	private void onDrag(int delta) {
		if (collapsed)
			return;
		Control[] panes = getPanes();
		if (panes.length < 2)
			return;
		int k = barIndex(panes);
		int[] sizes = new int[panes.length];
		for (int i = 0; i < panes.length; i++)
			sizes[i] = along(panes[i].getSize());
		int pair = sizes[k] + sizes[k + 1];
		sizes[k] = Math.max(0, Math.min(pair, sizes[k] + delta));
		sizes[k + 1] = pair - sizes[k];
		weights = sizes;
		layout(true);
	}

	private class SashLayout extends Layout {

		protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
			Control[] panes = getPanes();
			int length = 0, breadth = 0;
			for (int i = 0; i < panes.length; i++) {
				if (collapsed && i == collapsibleIndex(panes))
					continue;
				Point size = panes[i].computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache);
				length += along(size);
				breadth = Math.max(breadth, sideBySide ? size.y : size.x);
			}
			if (panes.length > 1 && (!collapsed || sashVisibleOnCollapse))
				length += GrabbyBar.SIZE;
			int width = sideBySide ? length : breadth;
			int height = sideBySide ? breadth : length;
			if (wHint != SWT.DEFAULT)
				width = wHint;
			if (hHint != SWT.DEFAULT)
				height = hHint;
			return new Point(width, height);
		}

		protected void layout(Composite composite, boolean flushCache) {
			Rectangle area = getClientArea();
			Control[] panes = getPanes();
			boolean barVisible = panes.length > 1 && (!collapsed || sashVisibleOnCollapse);
			grabbyBar.setVisible(barVisible);
			if (panes.length == 0)
				return;
			int total = sideBySide ? area.width : area.height;
			int space = Math.max(0, total - (barVisible ? GrabbyBar.SIZE : 0));
			int hidden = collapsed ? collapsibleIndex(panes) : -1;
			long weightSum = 0;
			int lastShown = -1;
			for (int i = 0; i < panes.length; i++) {
				if (i != hidden) {
					weightSum += weight(i);
					lastShown = i;
				}
			}
			int k = barIndex(panes);
			int pos = 0, given = 0;
			for (int i = 0; i < panes.length; i++) {
				int size = 0;
				if (i != hidden) {
					size = i == lastShown || weightSum == 0 ? space - given
							: (int) (space * (long) weight(i) / weightSum);
					given += size;
				}
				if (sideBySide)
					panes[i].setBounds(area.x + pos, area.y, size, area.height);
				else
					panes[i].setBounds(area.x, area.y + pos, area.width, size);
				pos += size;
				if (i == k && barVisible) {
					if (sideBySide)
						grabbyBar.setBounds(area.x + pos, area.y, GrabbyBar.SIZE, area.height);
					else
						grabbyBar.setBounds(area.x, area.y + pos, area.width, GrabbyBar.SIZE);
					pos += GrabbyBar.SIZE;
				}
			}
		}
	}
}
