/*
 * Exposes a ToolBar's ToolItems to assistive technology as children whose IDs are their item
 * indexes. The constructor registers two listeners on the toolbar's Accessible, and they answer
 * all queries live from the toolbar. Names come from item text with a tooltip fallback, locations
 * are reported in display coordinates, and roles and states differ for items and the bar. Each
 * per-child callback applies the same range check, so any ID outside 0..itemCount-1 is answered
 * for the toolbar itself.
 */
package com.ibm.rcp.swt.accessibility;

import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.Accessible;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class ToolbarAccessibleHelper {

	private final ToolBar tb;

	public ToolbarAccessibleHelper(ToolBar tb) {
		this.tb = tb;
		Accessible acc = this.tb.getAccessible();

		acc.addAccessibleListener(new AccessibleAdapter() {

			public void getName(AccessibleEvent event) {
				// The name is set only for an index within the current item count; for the toolbar
				// itself, the event result is left as it was.
				if (event.childID != ACC.CHILDID_NONE && event.childID >= 0
						&& event.childID < tb.getItemCount()) {
					ToolItem item = tb.getItem(event.childID);
					event.result = item.getText();
					// An icon-only item has empty text, so its tooltip is used as the name
					// instead.
					if (event.result == null || event.result.length() == 0)
						event.result = item.getToolTipText();
				}
			}

			public void getHelp(AccessibleEvent event) {
				if (event.childID != ACC.CHILDID_NONE && event.childID >= 0
						&& event.childID < tb.getItemCount())
					event.result = tb.getItem(event.childID).getToolTipText();
				else
					event.result = tb.getToolTipText();
			}

		});

		// Handle the client area accessible children.
		acc.addAccessibleControlListener(new AccessibleControlAdapter() {

			public void getChildren(AccessibleControlEvent e) {
				int itemCount = tb.getItemCount();
				// With no items, e.children is left unset rather than given an empty array.
				if (itemCount > 0) {
					e.children = new Integer[itemCount];
					for (int i = 0; i < itemCount; i++)
						e.children[i] = new Integer(i);
				}
			}

			public void getChildAtPoint(AccessibleControlEvent e) {
				// The event point arrives in display coordinates, so it is converted to
				// toolbar-relative coordinates before the item hit test.
				Point doc = tb.toControl(new Point(e.x, e.y));
				ToolItem item = tb.getItem(doc);
				e.childID = item != null ? tb.indexOf(item) : ACC.CHILDID_NONE;
			}

			public void getLocation(AccessibleControlEvent e) {
				Rectangle location = null;
				if (e.childID != ACC.CHILDID_NONE && e.childID >= 0
						&& e.childID < tb.getItemCount()) {
					location = tb.getItem(e.childID).getBounds();
				} else
					location = new Rectangle(0, 0, tb.getSize().x, tb.getSize().y);
				Point pt = tb.toDisplay(new Point(location.x, location.y));
				e.x = pt.x;
				e.y = pt.y;
				e.width = location.width;
				e.height = location.height;
			}

			public void getChildCount(AccessibleControlEvent e) {
				e.detail = tb.getItemCount();
			}

			public void getRole(AccessibleControlEvent e) {
				if (e.childID != ACC.CHILDID_NONE && e.childID >= 0
						&& e.childID < tb.getItemCount())
					e.detail = ACC.ROLE_PUSHBUTTON;
				else
					e.detail = ACC.ROLE_TOOLBAR;
			}

			public void getState(AccessibleControlEvent e) {
				e.detail = ACC.STATE_NORMAL;
				// Only enabled items gain FOCUSABLE; disabled items and the toolbar itself report
				// STATE_NORMAL alone.
				if (e.childID != ACC.CHILDID_NONE && e.childID >= 0
						&& e.childID < tb.getItemCount()
						&& tb.getItem(e.childID).getEnabled())
					e.detail |= ACC.STATE_FOCUSABLE;
			}

		});
	}

}
