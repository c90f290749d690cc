/*
 * Shows a one-item context menu over an SWT tree and opens an information dialog about the first
 * selected item. The constructor builds the menu once. Each menu request only positions and shows
 * that menu.
 */
package com.ibm.esupport.media.iea.listeners;

import com.ibm.esupport.internal.media.iea.nls.UIStrings;
import com.ibm.esupport.media.iea.core.IEANavRefElement;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;

/**
 * Internal tree MenuDetectListener.
 * 
 */
public class TreeMenuDetectListener implements MenuDetectListener {

	private Menu menu;

	public Tree tree;

	/**
	 * Constructor
	 * @param tree
	 */
	public TreeMenuDetectListener(Tree tree) {
		this.tree = tree;
		menu = new Menu(this.tree);
		MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText(UIStrings.PROPERTIES);
		item.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// A plain click and a default selection both lead to the same dialog.
				widgetDefaultSelected(e);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				if (TreeMenuDetectListener.this.tree.getSelectionCount() > 0) {
					// Each tree item's data must be an IEANavRefElement, or this cast throws.
					showPropertiesDialog((IEANavRefElement) TreeMenuDetectListener.this.tree.getSelection()[0]
							.getData());
				}
			}
		});
	}

	@Override
	public void menuDetected(MenuDetectEvent menuDetectEvent) {
		// The menu is skipped when another listener has cleared doit or nothing is selected.
		if (menuDetectEvent.doit && tree.getSelectionCount() > 0) {
			menu.setLocation(menuDetectEvent.x, menuDetectEvent.y);
			menu.setVisible(true);
		}
	}
	
	private void showPropertiesDialog(IEANavRefElement data) {
		// The title joins the item's name and the properties label with no separator.
		MessageDialog.openInformation(Display.getDefault().getActiveShell(), data.getName()+UIStrings.PROPERTIES, data.toString());
	}
}
