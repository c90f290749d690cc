/*
 * Keeps a set of listable items and tells every registered BCSListModelListener, with a null
 * event, after addItem, addAllItems, clearAllItems or remove. A plain inherited add does not
 * notify. addItem swaps out an equal element and points the item back at this set. Listeners are
 * held in an Eclipse ListenerList that a clone shares with its source.
 */
package com.ibm.collaboration.realtime.bcs.model;

import com.ibm.collaboration.realtime.bcs.util.BCSListModelListener;
import com.ibm.collaboration.realtime.bcs.util.BCSListable;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.SortedSet;

import org.eclipse.core.runtime.ListenerList;

public class BCSListModel extends HashSet {

	private static final long serialVersionUID = 7650208059132046698L;

	protected ListenerList listenerList = new ListenerList();

	public BCSListModel(){
		super();
	}
	
	public BCSListModel(SortedSet s){
		super(s);
	}
	
	/**
	 * When an equal element is already present, add returns false, so it is removed and the new
	 * instance added in its place. The overridden remove fires too, so a replacement notifies
	 * listeners twice.
	 */
	public synchronized void addItem(BCSListable him) {
		if (!add(him)) {
			remove(him);
			add(him);
		}

		him.setList(this);

		fireBCSListChanged(null);
	}

	public synchronized void addAllItems(Collection c, boolean skipNew) {
		Iterator i = c.iterator();

		while (i.hasNext()) {
			// Each element must be a Community; any other type throws ClassCastException partway
			// through, and no event fires.
			Community g = (Community) i.next();
			if(skipNew){
				if(!contains(g)){
					add(g);
				}
			}
			else{
				// super.remove skips the per-element event, so only the one event after the loop
				// fires. Removing first makes the given instance the stored one.
				super.remove(g);
				add(g);
			}
		}
		fireBCSListChanged(null);
	}

	public synchronized void clearAllItems() {
		clear();
		fireBCSListChanged(null);
	}

	public void addBCSListModelListener(
			BCSListModelListener l) {
		listenerList.add(l);
	}

	public void removeBCSListModelListener(
			BCSListModelListener l) {
		try {
			listenerList.remove(l);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void fireBCSListChanged(BCSListModelEvent e) {
		Object[] listeners = listenerList.getListeners();
		for (int i = 0; i < listeners.length; i++) {
			if (listeners[i] instanceof BCSListModelListener) {
				((BCSListModelListener) listeners[i]).listChanged(e);
			}
		}
	}

	public Object clone() {
		BCSListModel copy = new BCSListModel();
		Iterator iter = this.iterator();
		// The copy shares this listener list, so a listener added to either set hears changes to
		// both, while the elements themselves are cloned.
		copy.listenerList = listenerList;
		while (iter.hasNext()) {
			BCSListable thing = (BCSListable) ((BCSListable) iter.next()).clone();
			copy.add(thing);
			thing = null;
		}
		return copy;
	}

	/**
	 * Listeners are notified even when nothing was removed.
	 */
	public boolean remove(Object o) {
		boolean result = super.remove(o);
		fireBCSListChanged(null);
		return result;
	}
}
