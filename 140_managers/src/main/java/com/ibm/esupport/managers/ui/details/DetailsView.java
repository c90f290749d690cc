package com.ibm.esupport.managers.ui.details;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Widget;

/**
 * Abstract class that provides common functionality for details views. DetailsView is a ScrolledComposite with an enclosed (private)
 * group box. The keyboard handler allows the details view and associated widgets to be manipulated with a keyboard (up, down arrow,
 * pgup, pgdn, etc.)
 */

public abstract class DetailsView extends Composite {
	/**
	 * Left edge for widgets on the details view
	 */
	protected static int LEFT_EDGE = 2;
	
	/**
	 * Right edge for widgets on the details view
	 */
	protected static int RIGHT_EDGE = 99;
	
	/**
	 * Horizontal scroll increment. When scrolling left or right, the details view will scroll by this amount.
	 */
	final static int H_SCROLL_INCREMENT = 5;
	
	/**
	 * Vertical scroll increment. When scrolling up and down, the details view will scroll by this amount.
	 */
	final static int V_SCROLL_INCREMENT = 64;
	
	/**
	 * Keyboard handler. Manipulates the details view by capturing key events and passing the view to one of the scroll methods.
	 */
	protected KeyboardHandler keyboardHandler;
	
	/**
	 * The element whose details are being displayed: an incident, case, artifact, etc.
	 */
	protected Object selectedElement;
	
	/**
	 * Enclosing group box for details view. All details should be added to this group. It's parent, the ScrolledComposite provides for
	 * the scrolling.
	 */
	protected Group group;
	
	/**
	 * Composite that presents this details view with horizontal and vertical scroll bars. The group box contains the actual details.
	 */
	protected ScrolledComposite sc;

	/**
	 * @param parent
	 *            the parent for new view
	 * @param style
	 *            the style for new view
	 * @param selectedElement
	 *            the selected element
	 */
	public DetailsView(Composite parent, int style, Object selectedElement) {
		// The handler exists before any subclass builds widgets in updateDetails and attaches it
		// to them.
		super(parent, style);
		this.selectedElement = selectedElement;
		this.keyboardHandler = new KeyboardHandler();
	}

	/**
	 * @param selectedElement
	 *            the selection element
	 */
	public void setSelectedElement(Object selectedElement) {
		// Only updateDetails runs again; the scrolled composite and group from update are kept.
		this.selectedElement = selectedElement;
		updateDetails();
	}

	/**
	 * update details view
	 */
	public void update() {
		// Order matters: the scrolled composite and group are created first because updateDetails
		// adds its widgets to the group.
		setLayout(new FillLayout());
		// .. view
		this.sc = new ScrolledComposite(this, SWT.V_SCROLL | SWT.H_SCROLL);
		// .. group
		this.group = new Group(this.sc, SWT.NONE);

		updateDetails();

		// The content is set only after updateDetails, so the size computed below includes every
		// detail widget.
		this.sc.setContent(this.group);
		this.sc.setExpandHorizontal(true);
		this.sc.setExpandVertical(true);
		// The minimum size is the group's preferred size, so scroll bars appear whenever the view
		// is smaller than its details.
		Point pt = this.group.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		this.sc.setMinSize(pt);
		pack();
	}

	/**
	 * Update details
	 */
	protected abstract void updateDetails();

	/**
	 * KeyboardHandler. Class that links key events to the details view in order to manipulate (scroll) the view.
	 */
	private static class KeyboardHandler extends KeyAdapter {
		/**
		 * @see org.eclipse.swt.events.KeyAdapter#keyPressed(org.eclipse.swt.events.KeyEvent)
		 */
		public void keyPressed(KeyEvent event) {
			Widget wg = event.widget;
			// Ignores non-control widgets and key events that another listener has already vetoed
			// through doit.
			if (wg instanceof Control && event.doit) {
				processKey(event.keyCode, (Control) wg);
			}
		}
	}

	/**
	 * Handles scrolling of details view.
	 * 
	 * @param keyCode
	 *            Arrow keyup; down; left; right (page up; page down)
	 * @param control
	 *            Details view
	 */
	static void processKey(int keyCode, Control control) {
		// Keys from controls outside any scrolled composite do nothing.
		ScrolledComposite sc = getScrolledComposite(control);
		if (sc != null) {
			// .. ignore Combo keys
			if (control instanceof Combo)
				return;

			switch (keyCode) {
			case SWT.ARROW_UP:
				// Setting data "novarrows" on the scrolled composite turns off up and down arrow
				// scrolling only; left, right and page keys still scroll.
				if (sc.getData("novarrows") == null) //$NON-NLS-1$
					scrollVertical(sc, true);
				break;
			case SWT.ARROW_DOWN:
				if (sc.getData("novarrows") == null) //$NON-NLS-1$
					scrollVertical(sc, false);
				break;
			case SWT.ARROW_LEFT:
				scrollHorizontal(sc, true);
				break;
			case SWT.ARROW_RIGHT:
				scrollHorizontal(sc, false);
				break;
			case SWT.PAGE_UP:
				scrollPage(sc, true);
				break;
			case SWT.PAGE_DOWN:
				scrollPage(sc, false);
				break;
			}
		}
	}

	/**
	 * Get parent scrolled composite. Searches up the list of parents for the scrolled composite. On exit, parent composite is the scrolled
	 * composite (or null if no scrolled composite found).
	 * 
	 * @param ctl
	 *            Control (text box, etc.)
	 * @return ScrolledComposite (or null if none found)
	 */
	static ScrolledComposite getScrolledComposite(Control ctl) {
		// The search starts at the parent, so the control itself is never returned.
		Composite par = ctl.getParent();
		while (par != null) {
			if (par instanceof ScrolledComposite)
				break;
			par = par.getParent();
		}
		return (ScrolledComposite) par;
	}

	/**
	 * Handle vertical scroll. Scrolls the details vertically (up or down)
	 * 
	 * @param sc
	 *            Scrolled composite (i.e., the composite that contains the group box with the details)
	 * @param verticalUp
	 *            True moves the view upwards (false moves it down)
	 */
	static void scrollVertical(ScrolledComposite sc, boolean verticalUp) {

		scroll(sc, 0, verticalUp ? -V_SCROLL_INCREMENT : V_SCROLL_INCREMENT);
	}

	/**
	 * Handle horizontal scroll. Scrolls the details horizontally (left or right)
	 * 
	 * @param sc
	 *            Scrolled composite (i.e., the composite that contains the group box with the details)
	 * @param horizontalLeft
	 *            True moves the view to the left (false moves it to the right)
	 */
	static void scrollHorizontal(ScrolledComposite sc, boolean horizontalLeft) {
		scroll(sc, horizontalLeft ? -H_SCROLL_INCREMENT : H_SCROLL_INCREMENT, 0);
	}

	/**
	 * Handle page up/down. Scrolls the details by an amount equal to the height of the entire scrolled composite.
	 * 
	 * @param sc
	 *            Scrolled composite (i.e., the composite that contains the group box with the details)
	 * @param pageUp
	 *            True moves the view up
	 */
	static void scrollPage(ScrolledComposite sc, boolean pageUp) {
		Rectangle r = sc.getClientArea();
		// One page is the visible client height, so page down on a 300 pixel high view moves the
		// origin down 300.
		scroll(sc, 0, pageUp ? -r.height : r.height);
	}

	/**
	 * Scrolls the details view (horizontally and/or vertically). The new origin is clamped to the bounds of the content.
	 * 
	 * @param sc
	 *            Scrolled composite (i.e., the composite that contains the group box with the details)
	 * @param dx
	 *            Horizontal scroll amount
	 * @param dy
	 *            Vertical scroll amount
	 */
	static void scroll(ScrolledComposite sc, int dx, int dy) {
		Point ptTopLeft = sc.getOrigin();
		Point szComposite = sc.getContent().getSize();
		dx += ptTopLeft.x;
		dy += ptTopLeft.y;
		// Clamps each axis to 0 through size minus one; with content 500 high, origin y 480 and dy
		// 64, y becomes 499.
		sc.setOrigin(Math.min(Math.max(dx, 0), szComposite.x - 1), Math.min(Math.max(dy, 0), szComposite.y - 1));
	}
}
