package com.ibm.collaboration.realtime.ui.widgets;

import org.eclipse.jface.action.Action;

/**
 * A button of the ribbon strip above the window's views, contributed to the extension point
 * com.ibm.collaboration.realtime.ui.ribbonActions. The page hands itself to the action before
 * showing it; buttons are shown by display order, the lower first.
 */
public abstract class RibbonAction extends Action {

	/** The order of actions that name none: after those that do. */
	public static final int DEFAULT_DISPLAY_ORDER = 100;

	private RibbonPage page;

	public RibbonAction() {
		super();
	}

	public void setPage(RibbonPage page) {
		this.page = page;
	}

	public RibbonPage getRibbonPage() {
		return page;
	}

	public int getDisplayOrder() {
		return DEFAULT_DISPLAY_ORDER;
	}
}
