package com.ibm.esupport.remoteinstall.ui.cas;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.dialogs.ContainerCheckedTreeViewer;

/**
 * Container checked tree viewer that also notifies check-state listeners
 * when a whole subtree is checked or unchecked.
 */
public class RIContainerCheckedTreeViewer extends ContainerCheckedTreeViewer
{
    Display display;
    /**
     * @param parent
     */
    public RIContainerCheckedTreeViewer(Composite parent)
    {
        super(parent);
        display = parent.getDisplay();
    }
    
    /**
     * @param tree
     */
    public RIContainerCheckedTreeViewer(Tree tree)
    {
        super(tree);
        display = tree.getDisplay();
    }
    
    /**
     * @param parent
     * @param style
     */
    public RIContainerCheckedTreeViewer(Composite parent, int style)
    {
        super(parent, style);
        display = parent.getDisplay();
    }
    
    /**
     * After the subtree is checked or unchecked, one event for the root element with the new state
     * is fired. It is sent even when super returns false.
     */
    public boolean setSubtreeChecked(Object element, boolean state)
    {
        boolean rv = super.setSubtreeChecked(element, state);
        fireCheckStateChanged(new CheckStateChangedEvent(this, element, state));
        return rv;
    }
}
