// Stand-in for the platform layer's styled tool bar item of a cool bar (not served by any
// registry): the members the client calls.
package com.ibm.rcp.jface.action;

import org.eclipse.jface.action.ContributionItem;

/**
 * Puts the tool bar of an {@link SToolBarManager} into an {@link SCoolBarManager}.
 */
public class SToolBarContributionItem extends ContributionItem {

	private SToolBarManager toolBarManager;

	private boolean chevronMenu = true;

	public SToolBarContributionItem(SToolBarManager toolBarManager) {
		this.toolBarManager = toolBarManager;
	}

	public SToolBarManager getToolBarManager() {
		return toolBarManager;
	}

	public void setContextMenuOnChevronEnabled(boolean enabled) {
		this.chevronMenu = enabled;
	}

	public boolean isContextMenuOnChevronEnabled() {
		return chevronMenu;
	}
}
