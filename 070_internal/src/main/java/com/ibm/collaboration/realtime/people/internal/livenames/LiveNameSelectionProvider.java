/*
 * Keeps one selection and pushes each new one to the registered listeners as a
 * SelectionChangedEvent whose source is this provider.
 */
package com.ibm.collaboration.realtime.people.internal.livenames;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * Holds the live name selection (person or group selections) a menu or action works on, and tells
 * its listeners when it changes.
 */
public class LiveNameSelectionProvider implements ISelectionProvider {

	/**
	 * Never null: it starts empty, and setSelection maps null to the empty selection.
	 */
	private ISelection selection = StructuredSelection.EMPTY;

	/**
	 * A list, so a listener added twice is told twice, and a remove drops one entry.
	 */
	private final List<ISelectionChangedListener> listeners = new ArrayList<ISelectionChangedListener>();

	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		listeners.add(listener);
	}

	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		listeners.remove(listener);
	}

	public ISelection getSelection() {
		return selection;
	}

	public void setSelection(ISelection selection) {
		this.selection = selection != null ? selection : StructuredSelection.EMPTY;
		SelectionChangedEvent event = new SelectionChangedEvent(this, this.selection);
		// Listeners are called on a snapshot, so one may add or remove listeners while being
		// notified; every call notifies, even when the selection is unchanged.
		for (ISelectionChangedListener listener : new ArrayList<ISelectionChangedListener>(listeners)) {
			listener.selectionChanged(event);
		}
	}
}
