/*
 * Relays selections between viewers and workbench listeners through two shared instances, keyed TM
 * for the topology view and CM for the case view. When registered as a viewer listener it records
 * each selection and forwards only non-empty ones. setSelection instead records the selection with
 * this provider as source and forwards it even when empty. Each dispatch walks a copy of the
 * listener list and continues past a listener that throws.
 */
package com.ibm.esupport.managers.ui;

import com.ibm.esupport.managers.ui.internal.nls.Messages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;

public class WrappedSelectionProvider implements ISelectionProvider, ISelectionChangedListener {

	public static final String TOPOLOGY_VIEW = "TM"; //$NON-NLS-1$
	public static final String CASE_VIEW = "CM"; //$NON-NLS-1$
	
	private final static String EXCEPTION_IN_SELECTION_LISTENER = Messages.WrappedSelectionProvider_SELECTION_LISTENER_EXCEPTION;
	private static final String className = "com.ibm.esupport.managers.ui.WrappedSelectionProvider"; //$NON-NLS-1$	
	private static final Logger logger = Logger.getLogger(className);
	
	/**
	 * Filled once in the static block; getInstance returns null for any key other than TM or CM.
	 */
	private static Map instances = new HashMap();
	
	static {
		instances.put(TOPOLOGY_VIEW, new WrappedSelectionProvider());
		instances.put(CASE_VIEW, new WrappedSelectionProvider());
	}
	
	public static WrappedSelectionProvider getInstance(String view) {
		return (WrappedSelectionProvider) instances.get(view);
	}
	
	/**
	 * Dispatch follows registration order; adding a listener already present, by equals, is
	 * ignored.
	 */
	List listeners;
	ISelection currentSelection;
	/**
	 * Only setNewSelection writes it, with the event source, which from setSelection is this
	 * provider; it stays null until the first setSelection.
	 */
	Object source;
	
	private WrappedSelectionProvider() {
		listeners = new ArrayList();
	}
	
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ISelectionProvider#addSelectionChangedListener(org.eclipse.jface.viewers.ISelectionChangedListener)
	 */
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
			
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}

	
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ISelectionProvider#getSelection()
	 */
	public ISelection getSelection() {
			return currentSelection;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ISelectionProvider#removeSelectionChangedListener(org.eclipse.jface.viewers.ISelectionChangedListener)
	 */
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		

			listeners.remove(listener);

	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ISelectionProvider#setSelection(org.eclipse.jface.viewers.ISelection)
	 */
	public void setSelection(ISelection selection) {
		SelectionChangedEvent event = new SelectionChangedEvent(this, selection);
		setNewSelection(event);
	}
	
	private void setNewSelection(SelectionChangedEvent event) {
		
		source = event.getSource();
		currentSelection = event.getSelection();
		fireNewSelectionEvent(event);
	}

	private void fireNewSelectionEvent(SelectionChangedEvent event) {
		
		// use a copy so we are safe when removing listener while iterating list
		final List copyOfListeners = new ArrayList(listeners);
		for (Iterator it = copyOfListeners.iterator(); it.hasNext(); ) {
			Object o = it.next();
			if (o instanceof ISelectionChangedListener) {
				ISelectionChangedListener sl = (ISelectionChangedListener) o;
				// The guard avoids building the parameter array when FINEST logging is off.
				if (logger.isLoggable(Level.FINEST)) {
					Object[] params = new Object[]{sl, sl.getClass().getName()}; 
					logger.logp(Level.FINEST, className, "fireNewSelectionEvent",  //$NON-NLS-1$
					"firing to selection listener, {0}, of type, {1}",  //$NON-NLS-1$
					params); 
				}
			
				try {
					// A throwing listener is logged at FINEST and the loop moves on, so the
					// listeners after it still receive the event.
					sl.selectionChanged(event);
				} catch (Throwable t) {
					// Maintain dispatching resiliency in the case of unexpected listener
					// problems.
					it.remove();
					Object[] params = new Object[]{sl.getClass().getName(), t};	 				
					logger.logp(Level.FINEST, className, "fireNewSelectionEvent", //$NON-NLS-1$
					EXCEPTION_IN_SELECTION_LISTENER, params);
				}	
				
			}	
		}
	}
	
	

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
	 */
	public void selectionChanged(SelectionChangedEvent event) {
		// The selection is stored even when empty, so getSelection may return a selection that was
		// never forwarded; source is left unchanged.
		currentSelection = event.getSelection();
		if (! currentSelection.isEmpty()) {
			fireNewSelectionEvent(event);
		}

	}


	public Object getSource() {
		return source;
	}
	
	
}
