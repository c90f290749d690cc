/*
 * Stands in as a selection provider whose real provider can be swapped at run time. Calls are
 * forwarded to the current delegate; listeners added while none is set are kept in a list,
 * attached when a delegate is set and moved off the old one when it is replaced. Without a
 * delegate, getSelection returns null and setSelection does nothing.
 */
package com.ibm.collaboration.realtime.imhub.workbench;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;

public class SelectionProviderProxy implements ISelectionProvider,
        ISelectionProviderProxy {

    private ListenerList selectionChangedListeners = new ListenerList();

    private ISelectionProvider delegate = null;

    /**
     * Listeners added while a delegate was already set never entered the list, so a switch does
     * not move them to the new delegate.
     */
    public synchronized void setSelectionProviderDelegate(ISelectionProvider delegate) {
        if (this.delegate != null) {
            for (Object listener : selectionChangedListeners.getListeners()) {
                this.delegate.removeSelectionChangedListener((ISelectionChangedListener) listener);
            }
        }
        for (Object listener : selectionChangedListeners.getListeners()) {
            delegate.addSelectionChangedListener((ISelectionChangedListener) listener);
        }
        this.delegate = delegate;
    }

    @Override
    public ISelectionProvider getCurrentSelectionProvider() {
        return delegate;
    }

    @Override
    public void addSelectionChangedListener(ISelectionChangedListener listener) {
        if (delegate != null)
            delegate.addSelectionChangedListener(listener);
        else
            selectionChangedListeners.add(listener);
    }

    @Override
    public ISelection getSelection() {
        ISelection selection = null;
        if (delegate != null)
            selection = delegate.getSelection();
        return selection;
    }

    @Override
    public void removeSelectionChangedListener(ISelectionChangedListener listener) {
        if (delegate != null)
            delegate.removeSelectionChangedListener(listener);
        // Removed from the list in every case, so a buffered listener is not attached to a later
        // delegate.
        selectionChangedListeners.remove(listener);
    }

    @Override
    public void setSelection(ISelection selection) {
        if (delegate != null)
            delegate.setSelection(selection);
    }

}
