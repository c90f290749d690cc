// Stand-in for the platform layer's window personality API (not served by any registry): the
// members the client's window advisor implements.
package com.ibm.rcp.platform.personality;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.swt.widgets.Control;

import com.ibm.rcp.ui.shelf.ShelfPage;

/**
 * What a window personality tells the platform about its window: shelves, banner, switcher,
 * tool bar, status line and menu.
 */
public interface IPlatformPersonality {

	void addPropertyChangeListener(IPropertyChangeListener listener);

	void removePropertyChangeListener(IPropertyChangeListener listener);

	ShelfPage[] getAllShelves();

	ShelfPage getShelfPage(String shelfId);

	boolean getBannerExists();

	IContributionItem getDockLauncherActionContribution();

	boolean getKioskMode();

	Control getPageComposite();

	IAction getResizeShelfAction(Control control, String shelfId);

	boolean getShelfExists();

	boolean getShowBanner();

	boolean getShowShelf();

	boolean getShowStatusLine();

	boolean getShowSwitcher();

	boolean getShowToolBar();

	boolean getToolbarExists();

	boolean getWindowMenuExists();

	void setShelfCollapsed(String shelfId, boolean collapsed);

	void setShelfMaximized(String shelfId, boolean maximized);

	void setShowBanner(boolean show);

	void setShowShelf(boolean show);

	void setShowStatusLine(boolean show);

	void setShowSwitcher(boolean show);

	void setShowToolBar(boolean show);

	void toggleShelfVisibility(String shelfId);
}
