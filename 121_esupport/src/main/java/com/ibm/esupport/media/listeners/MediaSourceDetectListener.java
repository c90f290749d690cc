/*
 * Supplies a right-click menu for a tree of media source elements. The constructor builds a popup
 * menu on the tree with one Properties item; menuDetected shows it at the pointer only when the
 * tree has a selection, and choosing the item opens an information dialog for the first selected
 * element.
 */
package com.ibm.esupport.media.listeners;

import com.ibm.esupport.internal.media.ui.nls.UIStrings;
import com.ibm.esupport.media.source.IMediaSourceElement;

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

public class MediaSourceDetectListener
	implements MenuDetectListener
{
	private Menu menu;
	public Tree tree = null;

	public MediaSourceDetectListener(Tree tree)
	{
        super();
        this.tree = tree;
        menu = new Menu(this.tree);       
        MenuItem item;
        item = new MenuItem(menu, SWT.PUSH);
        item.setText(UIStrings.PROPERTIES);
        
        item.addSelectionListener(new SelectionListener()
		{
			public void widgetDefaultSelected(SelectionEvent evt)
			{
				if (MediaSourceDetectListener.this.tree.getSelectionCount()>0)
				{
                    // Only the first selected item is shown, and its data must be an
                    // IMediaSourceElement.
                    showPropertiesDialog((IMediaSourceElement) MediaSourceDetectListener.this.tree.getSelection()[0].getData());
				}
			}
	
			public void widgetSelected(SelectionEvent evt)
			{
				widgetDefaultSelected(evt);
			}
		});
	}

	public void menuDetected(MenuDetectEvent evt)
	{
		// A doit flag cleared by another listener suppresses the menu.
		if (evt.doit)
		{
			if (tree.getSelectionCount()>0)
			{
                menu.setLocation(evt.x, evt.y);
                menu.setVisible(true);
			}
		}
	}

    private void showPropertiesDialog(IMediaSourceElement element)
    {
        // The title binds the element name and the Properties label into TREE_PROPERTIES, and the
        // dialog body is the element's toString text.
        String title = UIStrings.bind(UIStrings.TREE_PROPERTIES, element.getName(), UIStrings.PROPERTIES);
        MessageDialog.openInformation(Display.getDefault().getActiveShell(), title, element.toString());
    }
}
