package com.ibm.collaboration.realtime.ui.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

/**
 * A page that scrolls its body: the controls go into {@link #getBody()}; scroll bars appear when
 * the body needs more room than the page has. Call {@link #reflow(boolean)} after the body's
 * content changed.
 */
public class ScrolledPage extends ScrolledComposite {

	private final Composite body;
	private int minWidth;
	private int minHeight;

	public ScrolledPage(Composite parent) {
		this(parent, SWT.H_SCROLL | SWT.V_SCROLL);
	}

	public ScrolledPage(Composite parent, int style) {
		super(parent, style);
		body = new Composite(this, SWT.NONE);
		setContent(body);
		setExpandHorizontal(true);
		setExpandVertical(true);
		addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				reflow(false);
			}
		});
	}

	/** The composite that holds the page's controls. */
	public Composite getBody() {
		return body;
	}

	/** The page scrolls horizontally when narrower than this. */
	public void setMinWidth(int width) {
		minWidth = width;
		super.setMinWidth(width);
	}

	/** The page scrolls vertically when lower than this, even if the body needs less. */
	public void setMinHeight(int height) {
		minHeight = height;
		super.setMinHeight(height);
	}

	/**
	 * Lays the body out again and sets the size from which the page scrolls: the body's width
	 * follows the page's (down to the minimum width), its height is what the body needs at that
	 * width (at least the minimum height).
	 */
	public void reflow(boolean flushCache) {
		if (isDisposed())
			return;
		Rectangle area = getClientArea();
		int width = Math.max(area.width, minWidth);
		Point size = body.computeSize(width > 0 ? width : SWT.DEFAULT, SWT.DEFAULT, flushCache);
		setMinSize(minWidth, Math.max(size.y, minHeight));
		body.layout(flushCache);
	}
}
