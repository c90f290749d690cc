package com.ibm.esupport.browse.ui;

import org.eclipse.swt.widgets.Composite;

/**
 * Interface implemented by classes that provide "browse" dialog pages in
 * multi-browse dialogs.
 */

public interface IBrowseWidget {
    /**
     * Add Controls to the TabItem
     * 
     * @param root
     *            The Composite in which we can draw
     */
    public void addWidgets(final Composite root);
}
