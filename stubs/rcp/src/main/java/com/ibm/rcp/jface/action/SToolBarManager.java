// Stand-in for the platform layer's styled tool bar manager (not served by any registry): the
// members the client calls. Builds a styled tool bar (com.ibm.rcp.swt) from its items.
package com.ibm.rcp.jface.action;

import com.ibm.rcp.swt.swidgets.SToolBar;
import com.ibm.rcp.swt.swidgets.SToolItem;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.ContributionManager;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * A contribution manager whose items fill an {@link SToolBar}.
 */
public class SToolBarManager extends ContributionManager implements IToolBarManager {

	private int style;

	private SToolBar toolBar;

	public SToolBarManager() {
		this(SWT.NONE);
	}

	public SToolBarManager(int style) {
		this.style = style;
	}

	/** A manager that fills the given tool bar. */
	public SToolBarManager(SToolBar toolBar) {
		this(toolBar.getStyle());
		this.toolBar = toolBar;
	}

	/** Makes the tool bar in the parent, once, and fills it. */
	public SToolBar createControl2(Composite parent) {
		if (toolBar == null || toolBar.isDisposed()) {
			toolBar = new SToolBar(parent, style);
			update(true);
		}
		return toolBar;
	}

	/** The tool bar made by {@link #createControl2(Composite)}; null before. */
	public SToolBar getControl2() {
		return toolBar;
	}

	/** The number of items contributed. */
	public int getItemCount() {
		return getSize();
	}

	/** True when the tool bar is made and shown. */
	public boolean isToolBarVisible() {
		return toolBar != null && !toolBar.isDisposed() && toolBar.isVisible();
	}

	public void update(boolean force) {
		if (toolBar == null || toolBar.isDisposed() || (!force && !isDirty())) {
			return;
		}
		SToolItem[] old = toolBar.getItems();
		for (int i = 0; i < old.length; i++) {
			old[i].dispose();
		}
		IContributionItem[] items = getItems();
		for (int i = 0; i < items.length; i++) {
			IContributionItem item = items[i];
			if (!item.isVisible()) {
				continue;
			}
			if (item instanceof SActionContributionItem) {
				((SActionContributionItem) item).fill(toolBar, -1);
			} else if (item instanceof ActionContributionItem) {
				new SActionContributionItem((ActionContributionItem) item).fill(toolBar, -1);
			} else if (item.isSeparator()) {
				new SToolItem(toolBar, SWT.SEPARATOR);
			}
		}
		setDirty(false);
		toolBar.layout();
	}

	public void dispose() {
		IContributionItem[] items = getItems();
		for (int i = 0; i < items.length; i++) {
			items[i].dispose();
		}
		if (toolBar != null && !toolBar.isDisposed()) {
			toolBar.dispose();
		}
		toolBar = null;
	}
}
