package com.ibm.rtc.meetings.ui.custom;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

/**
 * Composite for hosting embedded components that are drop shadow on the
 * parent
 */
public class DropShadowComposite extends Composite {

	private DropShadow dShadow = null;
	private Composite interiorComposite = null;

	/**
	 * Creates the drop shadow composite. A drop shadow is painted around the
	 * widget, with the default colors, which can easily be changed through
	 * the DropShadow class instance.
	 */
	public DropShadowComposite(Composite parent, int style) {
		// Painting through an off-screen buffer keeps the shadow from flickering on redraw.
		super(parent, style | SWT.DOUBLE_BUFFERED);

		// Create the interior composite, it will be visible through the
		// paint events
		interiorComposite = new Composite(this, SWT.NONE);

		// Creating a drop shadow widget, it will be responsible for
		// registering for the paint events
		dShadow = new DropShadow(this);
	}

	/**
	 * Retrieve the composite that is to be embedded on top of this
	 * parent widget
	 */
	public Composite getInteriorComposite() {
		return interiorComposite;
	}

	@Override
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);

		// Set the bounds for the interior widget to accommodate the 
		// drop shadow. Only adjust the width and height, but leave the 
		// x/y to the upper left, because the whole of the interior widget is 
		// drawn in front of the drop shadow region
		int rectSize = dShadow.getGradientSize();
		// The interior keeps 0,0 and gives up the shadow depth on each axis. For example, 100x50
		// with 6 layers gives 94x44.
		interiorComposite.setBounds(0, 0, width - rectSize, height - rectSize);
	}

	@Override
	public void setBounds(Rectangle rect) {
		super.setBounds(rect);
		// Set the bounds for the interior widget to accommodate the 
		// drop shadow

		int rectSize = dShadow.getGradientSize();

		// A copy of rect is adjusted to the interior bounds, so the caller's rectangle
		// is left as it was passed.
		rect = new Rectangle(rect.x, rect.y, rect.width, rect.height);
		rect.width -= rectSize;
		rect.height -= rectSize;
		rect.x = 0;
		rect.y = 0;

		interiorComposite.setBounds(rect);
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		int rectSize = dShadow.getGradientSize();
		Point interiorSize = interiorComposite.computeSize(wHint, hHint, changed);
		// The preferred size is the interior's plus the shadow depth on each axis, matching the
		// shrink applied in setBounds.
		interiorSize.x += rectSize;
		interiorSize.y += rectSize;
		return interiorSize;
	}

	/**
	 * This form passes changed as false.
	 */
	public Point computeSize(int wHint, int hHint) {
		return computeSize(wHint, hHint, false);
	}

}
