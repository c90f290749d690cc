package com.ibm.collaboration.realtime.filteredbuddies;

import com.ibm.collaboration.realtime.imhub.workbench.ISelectionProviderProxy;

import java.util.Hashtable;
import java.util.Map;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;

/**
 * Routes selection calls to whichever registered view's provider is current, so one site provider
 * can serve several views.
 */
public class MultiViewSelectionProviderProxy 
implements ISelectionProvider, ISelectionProviderProxy {

	private ListenerList selectionChangedListeners = 
		new ListenerList();	
	private Hashtable<String, ISelectionProvider> delegates = null;
	private ISelectionProvider currentDelegate = null;
	
	
	public MultiViewSelectionProviderProxy() {
	}	
	
	/**
	 * A duplicate id is ignored and leaves the current delegate unchanged. A new delegate receives
	 * every queued listener and becomes current.
	 */
	public synchronized void addSelectionProviderDelegate(String id, 
			ISelectionProvider selProviderDelegate) {

		//adds selection provider delegate if it is not added already. view part
		//id is used as the key.
		if (!getDelegates().containsKey(id)) {
			getDelegates().put(id, selProviderDelegate);
			
			//add selection changed listeners to delegates.
			Object[] listeners = selectionChangedListeners.getListeners();
			
			for (int i = 0; i < listeners.length; i++) {
				selProviderDelegate.addSelectionChangedListener(
						(ISelectionChangedListener)listeners[i]);
			}
			
			currentDelegate = selProviderDelegate;
		}
	}
	
	/**
	 * 
	 * @return the currently active selection provider delegate.  This can be
	 * null.
	 */
	public ISelectionProvider getCurrentSelectionProvider() {
		return currentDelegate;
	}
	
	/**
	 * 
	 * Set one of the selection provider delegates as the current active delegate.
	 * @param id
	 * 
	 */
	public void setCurrentSelectionProviderDelegate(String id) {
		
		// An unknown id, or no delegates yet, leaves the current delegate unchanged.
		if (delegates != null) {
			ISelectionProvider newProvider = delegates.get(id);
			
			//make sure the current delegate hasn't already been set to the new selection 
			//provider.
			if (newProvider != null && newProvider != currentDelegate) {
				currentDelegate = newProvider;
			}			
		}
	}	

	
	/**
	 * Creates the map on first use, so calling this makes later listener calls go to delegates
	 * instead of the queue.
	 */
	public Map<String, ISelectionProvider> getDelegates() {
		
		if (delegates == null) {
			delegates = new Hashtable<String, ISelectionProvider>();
		}
		
		return delegates;
	}
	
	public void addSelectionChangedListener(
			ISelectionChangedListener listener) {

		// Listeners are queued only until delegates exist. After that they go straight to the
		// delegates registered at that moment.
		if (delegates != null) {
			//add listener to all the delegates.
			for (ISelectionProvider delegate : delegates.values()) {
				delegate.addSelectionChangedListener(listener);
			}
		} else {
			selectionChangedListeners.add(listener);
		}
	}

	/**
	 * Returns null when no delegate has been made current.
	 */
	public ISelection getSelection() {
					
		ISelection selection = null;		
		
		if (currentDelegate != null) {
			selection = currentDelegate.getSelection();
		}
		
		return selection;
	}
	
	public void removeSelectionChangedListener(
			ISelectionChangedListener listener) {
		
		if (delegates != null) {
			//remove listener from all the delegates.
			for (ISelectionProvider delegate : delegates.values()) {
				delegate.removeSelectionChangedListener(listener);
			}
		}
		selectionChangedListeners.remove(listener);
	}

	/**
	 * Does nothing when there is no current delegate.
	 */
	public void setSelection(ISelection selection) {		
		if (currentDelegate != null) {
			currentDelegate.setSelection(selection);
		}
	}	
}
