// Stand-in for the platform layer's styled cool bar manager (not served by any registry): the
// members the client calls. Builds a styled cool bar (com.ibm.rcp.swt) holding one cool item per
// tool bar item.
package com.ibm.rcp.jface.action;

import com.ibm.rcp.swt.swidgets.SCoolBar;
import com.ibm.rcp.swt.swidgets.SCoolItem;

import org.eclipse.jface.action.ContributionManager;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

/**
 * A contribution manager whose {@link SToolBarContributionItem}s become the items of an
 * {@link SCoolBar}.
 */
public class SCoolBarManager extends ContributionManager {

	private int style;

	private SCoolBar coolBar;

	public SCoolBarManager(int style) {
		this.style = style;
	}

	/** Makes the cool bar in the parent, once, and fills it. */
	public SCoolBar createControl2(Composite parent) {
		if (coolBar == null || coolBar.isDisposed()) {
			coolBar = new SCoolBar(parent, style);
			update(true);
		}
		return coolBar;
	}

	/** The cool bar made by {@link #createControl2(Composite)}; null before. */
	public SCoolBar getControl2() {
		return coolBar;
	}

	public void update(boolean force) {
		if (coolBar == null || coolBar.isDisposed() || (!force && !isDirty())) {
			return;
		}
		SCoolItem[] old = coolBar.getItems();
		for (int i = 0; i < old.length; i++) {
			old[i].dispose();
		}
		IContributionItem[] items = getItems();
		for (int i = 0; i < items.length; i++) {
			if (items[i] instanceof SToolBarContributionItem && items[i].isVisible()) {
				SToolBarManager manager = ((SToolBarContributionItem) items[i]).getToolBarManager();
				SCoolItem coolItem = new SCoolItem(coolBar, SWT.NONE);
				coolItem.setData(items[i]);
				coolItem.setChevronEnabled(((SToolBarContributionItem) items[i]).isContextMenuOnChevronEnabled());
				if (manager.getControl2() == null || manager.getControl2().isDisposed()) {
					manager.createControl2(coolBar);
				} else {
					manager.update(true);
				}
				coolItem.setControl(manager.getControl2());
				Point size = manager.getControl2().computeSize(SWT.DEFAULT, SWT.DEFAULT);
				coolItem.setSize(coolItem.computeSize(size.x, size.y));
				coolItem.setPreferredSize(coolItem.getSize());
			}
		}
		setDirty(false);
		coolBar.layout();
	}

	public void dispose() {
		if (coolBar != null && !coolBar.isDisposed()) {
			coolBar.dispose();
		}
		coolBar = null;
	}
}
