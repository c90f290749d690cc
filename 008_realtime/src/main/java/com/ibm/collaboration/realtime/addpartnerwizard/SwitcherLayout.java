package com.ibm.collaboration.realtime.addpartnerwizard;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

/**
 * Layout that shows only the top control, making it fill the client area of the composite,
 * like a Card Layout. It must be told which control is the one to make visible.
 *
 */
public class SwitcherLayout extends Layout {

	/**
	 * Must be a child of the laid-out composite. Otherwise every child is hidden and the size is
	 * 1x1.
	 */
	public Control topControl;

	protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
		Control[] children = composite.getChildren();

		// 1x1 is the size when no top control is set or it is not a child.
		Point p = new Point(1,1);
		if(topControl != null)	{
			int size=children.length;
			for (int i = 0; i < size; i++) {
				if(topControl.equals(children[i]))	{
					// Only the top control's size counts, since the other children are hidden.
					p = children[i].computeSize(wHint, hHint, flushCache);
					break;
				}
			}
		}
		
		return p;
	}

	protected void layout(Composite composite, boolean flushCache) {
		Control[] children = composite.getChildren();

		for (int i = 0; i < children.length; i++) {
			if(topControl != null && topControl.equals(children[i])) {	//make the control that we are told visible and fill the client area
				children[i].setVisible(true);
				// The top control fills the whole client area. The others are hidden but keep
				// their old bounds.
				children[i].setBounds(composite.getClientArea());
			}
			else
				children[i].setVisible(false);
		}

	}

}
