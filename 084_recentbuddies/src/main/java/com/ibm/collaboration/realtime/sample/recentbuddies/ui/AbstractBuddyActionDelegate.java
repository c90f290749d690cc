package com.ibm.collaboration.realtime.sample.recentbuddies.ui;

import com.ibm.collaboration.realtime.sample.recentbuddies.RecentBuddy;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * A base class for menu actions that are performed on recent-buddy entries.
 */
public abstract class AbstractBuddyActionDelegate implements IObjectActionDelegate, IActionDelegate2 {

	/**
	 * Starts as an empty array, so code reading it before any selection sees zero entries, not
	 * null.
	 */
	RecentBuddy[]	recentBuddies = new RecentBuddy[0];
	protected IAction proxyAction;	
	
	public AbstractBuddyActionDelegate() {
		super();
	}
	
	public abstract String getName();
	
	public void run(IAction action) {
	}

	public void selectionChanged(IAction proxyAction, ISelection selection) {
		// Every selected element must be a RecentBuddy, or the array copy throws
		// ArrayStoreException.
		IStructuredSelection itemsSel = (IStructuredSelection) selection;	
		recentBuddies = new RecentBuddy[itemsSel.size()];
		System.arraycopy(itemsSel.toArray(), 0, recentBuddies, 0, recentBuddies.length);
		// Subclasses are called after the field is replaced, so they see the same array that run
		// will use.
		processRecentBuddySelection(recentBuddies);
	}
	
	/**
	 * Subclass to do something once it knows what items are selected for this action.
	 * @param recentBuddies the selected recent buddies
	 */
	protected void processRecentBuddySelection(RecentBuddy[] recentBuddies) {
		// Do nothing by default.
	}
	
	/**
	 * Saves the caller's action object as our proxy.
	 * @param action the caller's action 
	 */
	public void init(IAction action) {
		action.setText(getName());
		// proxyAction stays null until init runs, so subclasses that enable or disable it depend
		// on init coming before selectionChanged.
		proxyAction = action;
	}

	public void dispose() {
	}

	public void runWithEvent(IAction action, Event event) {
		// Both entry points end in run, so subclasses only override run.
		run(action);
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		// do nothing
	}
}
